package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.awt.Container;
import java.awt.FlowLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Frame that reads two RDF Schema files from fixed paths and shows, as a tree, every resource
 * reachable from an RDFS Resource root by the chosen properties.
 */
public class Editor extends JFrame {

    JTree m_tree;
    JTextField m_rootURITextField;
    JTextField m_branchURIEntryTextField;
    JList m_branchURIList;
    Model m_model;
    
    public Editor() throws IOException {
        super();
        m_model = ModelFactory.createDefaultModel();
        // The paths are absolute; a missing file throws FileNotFoundException, an IOException, out
        // of the constructor.
        Reader in = new InputStreamReader(new FileInputStream("/home/devuser/devel/ontologies/owlontologies/ysa/YSO.rdfs"));
        try {
            m_model.read(in, "");
        } finally {
            in.close();
        }
        in = new InputStreamReader(new FileInputStream("/home/devuser/devel/ontologies/owlontologies/ysa/YSO_37.rdfs"));
        try {
            m_model.read(in, "");
        } finally {
            in.close();
        }
        
        // Only statements using exactly these URIs are followed; rdf:type lives in the RDF syntax
        // namespace, which files of either schema namespace use.
        String rootURIStr = "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#Resource";
        String propertyURIStr = "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#subClassOf";
        String rdfTypeURIStr = "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#type";
        String rdfTypeURI2Str = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
        
        m_rootURITextField = new JTextField ( rootURIStr  );
        m_branchURIEntryTextField = new JTextField();
        m_branchURIList = new JList();
        
        Resource rootRes = m_model.createResource(rootURIStr);
        Property prop = m_model.createProperty(propertyURIStr);
        Property prop2 = m_model.createProperty(rdfTypeURIStr);
        Property prop3 = m_model.createProperty ( rdfTypeURI2Str );
        
        List propList = new ArrayList();
        propList.add(prop);
        propList.add(prop2);
        propList.add(prop3);

        // The same three properties as propList, shown in the list only; the tree is built from
        // propList.
        Object[] branches = new Object[3]; 
        branches[0] = prop;
        branches[1] = prop2;
        branches[2] = prop3;
        
        m_branchURIList = new JList(branches);
        
        DefaultMutableTreeNode top =
            new DefaultMutableTreeNode(rootURIStr);
        
        // Each found subject is expanded again, unless it is already on the path from the root.
        createSubclassTree ( top, rootRes, propList );
        
        
        Container contentPane = getContentPane();
        m_tree = new JTree(top);
        JScrollPane treeView = new JScrollPane(m_tree);
        
        JLabel label1 = new JLabel ( "groups here" );
        JPanel groupPanel = new JPanel();
        groupPanel.add ( label1 );
        
        JLabel label2 = new JLabel ( "concepts here" );
        JPanel conceptPanel = new JPanel();
        conceptPanel.add ( label2 );
        
        JPanel treePanel = new JPanel();
        treePanel.setLayout ( new FlowLayout() );
        
        treePanel.add ( m_rootURITextField );
        treePanel.add ( m_branchURIEntryTextField );
        treePanel.add ( new JScrollPane ( m_branchURIList ) );
        
        treePanel.add ( treeView );
        
        JSplitPane horizSplit = new JSplitPane(
                        JSplitPane.HORIZONTAL_SPLIT, 
                        treePanel, 
                        conceptPanel);
        JSplitPane vertSplit = new JSplitPane(
                        JSplitPane.VERTICAL_SPLIT,
                        groupPanel,
                        horizSplit);
        
        contentPane.add(vertSplit);
    }

    /**
     * For each property p, adds a child under top for every subject s with a statement (s, p,
     * rootRes), then repeats from s. A subject reached by two properties or from two parents
     * appears once per path; one already on the path is shown but not expanded again, so a cycle
     * ends there.
     */
    private void createSubclassTree ( DefaultMutableTreeNode top, Resource rootRes, List propList ) {
        
        Iterator iter = propList.iterator();
        while ( iter.hasNext() ) {
            Property prop = (Property)iter.next();
            // get all subjects linked to rootRes by this property:
            List foundRess = new ArrayList();
            // Subjects are collected and the iterator closed before recursing, so only one
            // statement iterator over the model is open at a time.
            StmtIterator stmtIter = m_model.listStatements ( null, prop, rootRes );
            while ( stmtIter.hasNext() ) {
                Statement stmt = stmtIter.nextStatement();
                System.out.println ( stmt );
                foundRess.add (stmt.getSubject());
            }
            stmtIter.close();
            // create new tree structures for all found Ress:
            Iterator resIter = foundRess.iterator();
            while ( resIter.hasNext() ) {
                Resource res = (Resource)resIter.next();
                DefaultMutableTreeNode node = new DefaultMutableTreeNode ( res );
                System.out.println ( "Got node: " + res.getURI() );
                top.add (node);   //next level: rootRes: child res
                if ( ! res.equals ( rootRes ) && ! Arrays.asList ( top.getUserObjectPath() ).contains ( res ) ) {
                    createSubclassTree ( node, res, propList );
                }
            }
        }
    }
    
    private static void createAndShowGUI() throws IOException {
        //Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame("TreeDemo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) throws IOException {
        Editor ed = new Editor();
        ed.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // sized to its contents, as a frame with no size shows nothing
        ed.pack();
        ed.setVisible(true);
    }
}
