package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Utility for collecting concepts to a separate ontology.
 * Given a Root URI and list of ontology files, collects all the concept
 * definitions, whose "ancestor" in some rdfs(s):subClassOf chain is the
 * root URI. All found concepts are marked in the original source ontology
 * files with a proxy property naming the new file, and a new file is
 * generated with the concept definitions collected.
 * <p>
 * This utility can be used, for example, to divide a large ontology into
 * a number of separate ontology files.
 * <p>
 * Statistics of the collection are displayed in standard output.
 * <p>
 * Command line syntax:<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;
 * java ConceptCollector rootURI newFileName ontoFiles...<br/>
 * where rootURI is the URI of the concept whose children
 * will be placed to a new file, newFileName is the filename
 * (path, probably) of the new file to be generated, and ontoFiles
 * is a (space separated) list of the file names (path) of the
 * source files.
 * <p>
 * WARNING: Use only with disposable data. The code is not truly tested
 * for that kind of processing, the tool is more of a prototype than
 * a finalized one.
 */
public class ConceptCollector {
    // referencing versioning info
    private static final String m_CVS_ID = "$Id: ConceptCollector.java,v 1.2 2005/04/11 14:04:49 devuser Exp $";
    /** URI of the proxy property naming the file in which the concept originally was. */
    public final static String PROP_PROXYINFILE = "http://pro.xy/proxy#proxyInFile";
    /** URI of the proxy property naming the file to which the concept was moved. WORKS IN THE OTHER DIRECTION. */
    public final static String PROP_PROXYORIGINALINFILE = "http://pro.xy/proxy#proxyOriginalInFile";
    private String m_newOntologyFileName;
    private ArrayList m_ontologyFileNames;
    private String m_moveRootURI;
    private HashSet m_urisToMove;
    private Model m_model;
    private Model m_modelUnderWork;


    public ConceptCollector() {
        m_model = ModelFactory.createDefaultModel();
        m_modelUnderWork = ModelFactory.createDefaultModel();
        m_ontologyFileNames = new ArrayList();
        m_urisToMove = new HashSet(1000);
    }


    public String getMoveRootURI() {
        return m_moveRootURI;
    }
    public String getNewOntologyFileName() {
        return m_newOntologyFileName;
    }

    public void setMoveRootURI(String moveRoot) {
        m_moveRootURI = moveRoot;
    }
    public void setNewOntologyFileName(String fileName) {
        m_newOntologyFileName = fileName;
    }

    public void addOntologyFileName(String fileName) {
        m_ontologyFileNames.add(fileName);
    }
    public List listOntologyFileNames() {
        return m_ontologyFileNames;
    }


    public void performCollection() {
        // Only the root URI is needed for matching below. This call adds no statement, so nothing
        // about the root reaches the new file unless it is itself collected.
        m_model.createResource(m_moveRootURI);
        String[] branchPropertyNames = {
            "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#subClassOf",
            "http://www.w3.org/2000/01/rdf-schema#subClassOf"
        };

        int newCount = 0;
        // Passes over all files repeat until a pass adds no new URI. A subclass may be met before
        // its parent has been collected, in the same file or in a later one, and the next pass
        // then picks it up. This ends because the set only grows and the files are finite.
        do {
            Iterator filenameIterator = m_ontologyFileNames.iterator();
            newCount = 0;
            while (filenameIterator.hasNext()) {
                String filename = (String)filenameIterator.next();
                System.out.println("  - looking for URIs to move in " + filename);
                try {
                    // The working model is empty here because each file's statements are cleared
                    // after use. If the read fails, this file adds nothing in this pass.
                    FileInputStream in = new FileInputStream(filename);
                    try {
                        m_modelUnderWork.read(in, "");
                    } finally {
                        in.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                // build property placeholders
                Property[] localBranchProps = new Property[branchPropertyNames.length];
                // Properties are created in the model being scanned, so each name is recognized in
                // both the old PR and the current rdf-schema namespace.
                for (int i=0; i<branchPropertyNames.length; i++) {
                    localBranchProps[i] = m_modelUnderWork.createProperty(branchPropertyNames[i]);
                }

                // look for the concepts below the root
                ResIterator resIterator = m_modelUnderWork.listSubjects();
                while (resIterator.hasNext()) {
                    Resource res = resIterator.nextResource();
                    for (int i=0; i<localBranchProps.length; i++) {
                        Property prop = localBranchProps[i];
                        StmtIterator propIter = res.listProperties(prop);
                        while (propIter.hasNext()) {
                            Statement stmt = propIter.nextStatement();
                            RDFNode object = stmt.getObject();
                            // Literal objects cannot name a parent class and are skipped, which
                            // keeps the cast below valid.
                            if (! (object instanceof Literal)){
                                Resource objRes = (Resource) object;
                                String objURI = objRes.getURI();
                                // blank nodes have no URI
                                if (objURI != null && (objURI.equals(m_moveRootURI) || m_urisToMove.contains(objURI))) {
                                    // A subject already in the set is neither re-added nor
                                    // counted, so a pass that finds only known concepts lets the
                                    // loop stop.
                                    if (m_urisToMove.contains(res.getURI())) {
                                        System.out.println("  - already found: "+res.getURI());
                                    } else {
                                        System.out.println("  - adding: "+res.getURI());
                                        m_urisToMove.add(res.getURI());
                                        newCount++;
                                    }
                                }
                            }
                        } // while props
                    } // for props
                } // while subjects

                // The model is cleared so the next file is matched on its own statements and the
                // second phase starts empty.
                m_modelUnderWork.removeAll();

            } // while files
        } while (newCount > 0);



        // list the URIs to move
        int conceptCount = 0;
        Iterator uriiter = m_urisToMove.iterator();
        while (uriiter.hasNext()) {
            System.out.println("to move: " + uriiter.next().toString());
            conceptCount++;
        }
        System.out.println("Altogether " + conceptCount + " URIs");



        // find the LAST part (READ PATH) of the newOntologyFileName, so as to get its name only
        String originalInFileName;
        // Only '/' is treated as a separator. For example "out/sub/new.rdf" gives "new.rdf".
        int lastSlashIndex = m_newOntologyFileName.lastIndexOf("/");
        if (lastSlashIndex >= 0) {
            originalInFileName = m_newOntologyFileName.substring(lastSlashIndex + 1);
        } else {
            originalInFileName = m_newOntologyFileName;
        }

        Property proxyInProp = m_model.createProperty(PROP_PROXYINFILE);


        // copy the statements of the concepts to move into the new model
        Iterator filenameIterator = m_ontologyFileNames.iterator();
        while (filenameIterator.hasNext()) {
            String filename = (String)filenameIterator.next();
            System.out.println("  - actually moving from " + filename);
            try {
                FileInputStream in = new FileInputStream(filename);
                try {
                    m_modelUnderWork.read(in, "");
                } finally {
                    in.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // A file that cannot be read is left as it is: nothing is moved from it, and it is
                // not rewritten.
                continue;
            }


            // find the LAST part (READ PATH) of an existing filename, so as to get its name only
            String proxyInFileName;
            lastSlashIndex = filename.lastIndexOf("/");
            if (lastSlashIndex >= 0) {
                proxyInFileName = filename.substring(lastSlashIndex + 1);
            } else {
                proxyInFileName = filename;
            }


            // A concept not defined in this file has no statements here, so nothing is copied or
            // marked for it.
            Iterator uriIter = m_urisToMove.iterator();
            while (uriIter.hasNext()) {
                String uri = (String)uriIter.next();
                Resource localRes = m_modelUnderWork.createResource(uri);
                StmtIterator stmtIter = localRes.listProperties();
                if (stmtIter.hasNext()) {
                    System.out.println("    - " + uri);
                    // copy the properties to the new model
                    Resource oldRes = null;
                    Resource newRes = null;
                    while (stmtIter.hasNext()) {
                        Statement oldStmt = stmtIter.nextStatement();
                        // oldRes keeps the last subject seen. It is used below to mark the concept
                        // in the source model.
                        oldRes = oldStmt.getSubject(); // will be same as 'localRes' !
                        Property oldProp = oldStmt.getPredicate();
                        String oldPropURI = oldProp.getURI();
                        RDFNode oldObj = oldStmt.getObject();
                        // map properties of the old PR rdf-schema namespace to the current one
                        if (oldPropURI.startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#")) {
                            oldPropURI = "http://www.w3.org/2000/01/rdf-schema#" + oldPropURI.substring(oldPropURI.lastIndexOf("#") + 1);
                        }
                        newRes = m_model.createResource(oldRes.getURI()); // rebuild...
                        Property newProp = m_model.createProperty(oldPropURI);
                        RDFNode newObj;
                        if (oldObj instanceof Literal) {
                            // The literal is copied as it is, with its language tag or datatype.
                            newObj = oldObj.inModel(m_model);
                        } else {
                            newObj = m_model.createResource(((Resource)oldObj).getURI());
                        }
                        Statement newStmt = m_model.createStatement(newRes, newProp, newObj);
                        m_model.add(newStmt);

                    }

                    // instead of *removing* old statements, add proxy-moved property
                    Property proxyOriginalInFile = m_modelUnderWork.createProperty(PROP_PROXYORIGINALINFILE);
                    Literal proxyOriginalLiteral = m_modelUnderWork.createLiteral(originalInFileName);
                    Statement pr1Stmt = m_modelUnderWork.createStatement(oldRes, proxyOriginalInFile, proxyOriginalLiteral);
                    m_modelUnderWork.add(pr1Stmt);

                    // also add reference to where it came from :)
                    Literal proxyInFileLiteral = m_model.createLiteral(proxyInFileName);
                    Statement pr2Stmt = m_model.createStatement(newRes, proxyInProp, proxyInFileLiteral);
                    m_model.add(pr2Stmt);

                }
            }

            // now save the file
            try {
                // The source file is overwritten in place with the marked model.
                FileOutputStream out = new FileOutputStream(filename);
                try {
                    m_modelUnderWork.write(out);
                } finally {
                    out.close();
                }
            } catch (IOException ioe) {
                System.err.println("Could not re-save changed ontology " + filename);
                ioe.printStackTrace();
            }

            // The model is cleared so statements from this file are not written into the next one.
            m_modelUnderWork.removeAll();

        }

        // now create a new ontology file
        m_model.setNsPrefix("YSO", "http://www.cs.alrezo.fi/group/seco/ns/2004/04/YSO#");
        m_model.setNsPrefix("YSAterms", "http://www.cs.alrezo.fi/group/seco/ns/2004/04/YSAterms#");
        m_model.setNsPrefix("YSAgroups", "http://www.cs.alrezo.fi/group/seco/ns/2004/04/YSAgroups#");
        m_model.setNsPrefix("proxy", "http://pro.xy/proxy#");
        try {
            // m_model holds the copies from all files. A statement copied twice is stored once,
            // since a Jena model is a set of statements.
            FileOutputStream out = new FileOutputStream(m_newOntologyFileName);
            try {
                m_model.write(out);
            } finally {
                out.close();
            }
        } catch (IOException ioe) {
            System.err.println("Could not create new ontology " + m_newOntologyFileName);
            ioe.printStackTrace();
        }

    } // end performCollection



    /**
     * Simple program for actual usage, provides a quick and
     * dirty way of handling data.
     * <p>
     * Call syntax: java ConceptCollector rootURI newFileName ontoFiles
     */
    public static void main(String[] args) {

        // Arguments from the third onward are all source files, processed in the order given.
        if (args.length < 3) {
            System.err.println("Call me with at least 3 params: rootURI newOntoFileName ontoFileNames");
            return;
        }

        ConceptCollector c = new ConceptCollector();
        // set parameters
        c.setMoveRootURI(args[0]);
        c.setNewOntologyFileName(args[1]);
        for (int i=2; i<args.length; i++) {
            c.addOntologyFileName(args[i]);
        }

        System.out.println("Root URI: " + c.getMoveRootURI());
        System.out.println("New onto: " + c.getNewOntologyFileName());
        System.out.println("Following ontology files will be processed:");
        List ontoFiles = c.listOntologyFileNames();
        Iterator fileIter = ontoFiles.iterator();
        while (fileIter.hasNext()) {
            System.out.println("To use ontology: "+fileIter.next());
        }
        System.out.println("Starting collecting ...");
        c.performCollection();
    }





}
