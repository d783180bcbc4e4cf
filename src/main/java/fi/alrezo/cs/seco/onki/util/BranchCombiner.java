/*
 * Builds one RDF model from chosen parts of several RDF files. A mapping from file name to root
 * URIs decides where each walk starts and which file owns each listed URI; a second property set
 * names the properties to follow downward and upward. performCombination reads each file into a
 * fresh work model and walks from its roots, copying every reached resource's statements into a
 * shared full model, and saveModelTo writes that model out. Both property setters must run before
 * performCombination, and the walk state in m_workModel, m_fileInProcess and m_traversed belongs
 * to the file being read.
 */
package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Combine ontology branches from several RDF files into one file.
 */

public class BranchCombiner
{
    private final static String m_CVS_ID = "$Id: BranchCombiner.java,v 1.1 2005/07/05 15:17:18 jdoe Exp $";
    /**
     * Collects statements from every file; a Jena model holds each statement once, so repeated
     * copies merge.
     */
    private Model m_fullModel;
    /**
     * Holds only the file currently read and is replaced for each file, so a walk never follows
     * links found in another file.
     */
    private Model m_workModel;
    private Properties m_authProps;
    private Properties m_branchProps;
    private HashMap m_uri2file;     // avoid double inclusion
    private String m_fileInProcess; // for optim and avoiding traversals in case a node is non-authorized
    private HashSet m_traversed = new HashSet(); // resources already traversed in the file in process
    
    public BranchCombiner() {
        m_fullModel = ModelFactory.createDefaultModel();
    }

    public void setAuthoritativeProperties(Properties more) {
        m_authProps = more;
        
        // optimization to avoid reading the same URI from different files
        m_uri2file = new HashMap();
        // Inverts the mapping so each whitespace-separated URI points to the file listing it, e.g.
        // a.rdf=X Y gives X to a.rdf and Y to a.rdf; a URI listed under two files keeps whichever
        // file the enumeration reaches last.
        Enumeration en = m_authProps.propertyNames();
        while (en.hasMoreElements()) {
            String fileName = (String) en.nextElement();
            StringTokenizer st = new StringTokenizer(m_authProps.getProperty(fileName));
            while (st.hasMoreTokens()) {
                m_uri2file.put(st.nextToken(), fileName);
            }
        }        
    }
    
    public void setBranchingProperties(Properties props) {
        m_branchProps = props;
    }

    public void performCombination() throws IOException {
        // file.order is a whitespace-separated list of file names; each must also be a key in the
        // mapping properties, since readFile tokenizes that key's value.
        String fileOrder = m_branchProps.getProperty("file.order");        
        if (null == fileOrder) {
            System.out.println("No order defined, performing a semi-random walk.");
            // Without file.order, files come in whatever order the Properties enumeration yields.
            Enumeration en = m_authProps.propertyNames();
            while (en.hasMoreElements()) {
                String fileName = (String) en.nextElement();            
                readFile(fileName);
            }
        }
        else {
            System.out.println("Using defined order: "+fileOrder);
            StringTokenizer st = new StringTokenizer(fileOrder);
            while (st.hasMoreElements()) {
                String fileName = st.nextToken();            
                readFile(fileName);
            }
        }
        
    }

    protected void readFile(String fileName) throws IOException {
        m_fileInProcess = fileName;
        System.out.println("Processing file: "+fileName);
        // A fresh work model and an emptied traversed set keep each file's walk apart from earlier
        // files, so a resource owned by no file may be copied again from a later one.
        m_workModel = ModelFactory.createDefaultModel();
        m_traversed.clear();
        FileInputStream in = new FileInputStream(fileName);
        try {
            // Parsed as RDF/XML, the default for Model.read, with an empty base URI.
            m_workModel.read(in, "");
        } finally {
            in.close();
        }
        StringTokenizer st = new StringTokenizer(m_authProps.getProperty(fileName));
        while(st.hasMoreTokens()) {
            String uri = st.nextToken();
            // getResource yields a node even if the file never mentions the URI; such a root
            // copies nothing and finds no branches.
            Resource rootRes = m_workModel.getResource(uri);
            traverseBranches(rootRes);            
        }
    }

    /**
     * Copies only statements with r as subject. Nodes are copied as they are, so a literal keeps
     * its language tag or datatype and a blank node stays the same node.
     */
    protected void copyResource(Resource r, Model sourceModel, Model targetModel) {
        System.out.println("  - copying resource "+r.getURI());
        StmtIterator stmtIter = sourceModel.listStatements(r, null, (RDFNode) null);
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            
            Resource subj = stmt.getSubject();
            Property pred = stmt.getPredicate();
            RDFNode obj = stmt.getObject();
            
            Resource newSubj = (Resource) subj.inModel(targetModel);
            Property newPred = targetModel.createProperty(pred.getURI());
            RDFNode newObj = obj.inModel(targetModel);
            
            targetModel.add(targetModel.createStatement(newSubj, newPred, newObj));
        }
        stmtIter.close();
    }

    protected void traverseBranches(Resource r) {
        System.out.println("  - working on: "+r.getURI());
        
        // avoid double-copying and traversal due to authoritative file selection
        String mapping4URI = (String) m_uri2file.get(r.getURI());
        if (null != mapping4URI) {
            // not self = not authoritative
            if (!(mapping4URI.equals(m_fileInProcess))) {
                System.out.println("  - traversal stopped: "+r.getURI()+" non-authorized in "+m_fileInProcess);
                return;
            }
        }
        // a resource already traversed from this file is not copied or followed again, so
        // traversal ends in cycles and where both directions are followed
        if (!m_traversed.add(r)) {
            return;
        }
 
        // The copy comes before branches are followed, so a resource reaches the full model even
        // when every branch from it is cut off.
        copyResource(r, m_workModel, m_fullModel);

        String branches;
        
        // Both directions are applied at every reached node, so with both keys set traversal
        // climbs and descends from each one, once per resource.
        branches = m_branchProps.getProperty("branches.below");
        if (null != branches) {
            traverseProperties(r, branches, true);
        }
        
        branches = m_branchProps.getProperty("branches.above");
        if (null != branches) {
            traverseProperties(r, branches, false);
        }
        
    }

    protected void traverseProperties(Resource r, String props, boolean below) {
        StringTokenizer st = new StringTokenizer(props);
        while (st.hasMoreTokens()) {
            String uri = st.nextToken();
            // Created in the work model only to serve as a query pattern; just its URI matters.
            Property prop = m_workModel.createProperty(uri);
            ArrayList subURIs = new ArrayList();
            StmtIterator stmtIter = null;
            // Below lists statements whose object is r and follows their subjects, e.g. with the
            // subclass property and root A, the statement B subClassOf A leads to B; above follows
            // the objects of r's own statements instead, from B up to A.
            if (below) {
                stmtIter = m_workModel.listStatements(null, prop, r);
            }
            else {
                stmtIter = m_workModel.listStatements(r, prop, (RDFNode) null);
            }
            while (stmtIter.hasNext()) {
                Statement stmt = stmtIter.nextStatement();
                if (below) {
                   subURIs.add(stmt.getSubject());
                }
                else {
                   subURIs.add(stmt.getObject());
                }                
            }
            // Targets are gathered first and the iterator closed before recursing, so no iterator
            // over the work model stays open while deeper calls query it.
            stmtIter.close();
            
            Iterator iter = subURIs.iterator();
            while(iter.hasNext()) {
                RDFNode node = (RDFNode) iter.next();
                
                // Only the upward direction can meet a literal, since statement subjects are
                // always resources.
                if (node instanceof Literal) {
                    System.out.println("  - warning: cannot traverse a literal: [" + r.getURI() + ", " + uri + ", " + ((Literal) node).getString() + "]");
                    continue;
                }
                
                Resource objRes = (Resource) node;
                
                // Only a statement that links a resource to itself is skipped here; nodes are
                // compared, as a blank node has no URI.
                if (objRes.equals(r)) {
                    System.out.println("  - self-ref, stopping traversal");
                    continue;
                }
                
                traverseBranches(objRes);
            }
        }        
    }    

    protected void saveModelTo(String fileName) throws IOException {
        // Gives that namespace a prefix so the output abbreviates its URIs, then writes RDF/XML,
        // the default for Model.write.
        m_fullModel.setNsPrefix("YSO", "http://ontology.example/ns/2004/04/YSO#");
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            m_fullModel.write(out);
        } finally {
            out.close();
        }
    }
    
    public static void main(String[] args) throws IOException {
	    // Arguments are the mapping properties, the branching properties and the output file; any
	    // other count exits with status 1.
	    if (args.length!=3) {
	        System.out.println("Call me with 3 params: mapping-props-file branching-props-file result-owl-file");
	        System.exit(1);
	    }
	    
        BranchCombiner bc = new BranchCombiner();

        Properties mappingProps = new Properties();
        Properties branchingProps = new Properties();
	    
        try {
            mappingProps.load(new FileInputStream(args[0]));
            branchingProps.load(new FileInputStream(args[1]));
        }
        catch (IOException ioe) {
            System.err.println("Cannot read properties file!");
            ioe.printStackTrace();
            // Unreadable property files end the run with status 2, while IO errors during
            // combining or saving leave main as exceptions.
            System.exit(2);
        }
        
        bc.setAuthoritativeProperties(mappingProps);
	    bc.setBranchingProperties(branchingProps);
        bc.performCombination();
        bc.saveModelTo(args[2]);
    }

}
