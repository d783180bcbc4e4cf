package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * An internal frame for showing one Jena model.
 *
 */
public class ModelViewFrame extends JInternalFrame {

    static private final String m_CVS_ID = "$Id: ModelViewFrame.java,v 1.2 2005/04/07 12:03:59 jdoe Exp $";

    /**
     * This counter is shared by all frames and goes up once per constructor. It is never
     * decremented, so titles and cascade offsets keep growing.
     */
    static private int openFrameCount = 0;
    static private final int xOffset = 30, yOffset = 30;

    /** The RDF Schema vocabulary, shipped on the classpath: preloaded, and left out on save. */
    static private final String RDF_SCHEMA_RESOURCE = "/rdf-schema.rdf";

    private JTree m_tree;


    private TripleViewTreeModel m_treeModel;
    private JTreeProjectionSelector m_treeSelector;

    private JPanel m_conceptPanel;

    private JTable m_propTable;

    private JPopupMenu m_propTablePopupMenu;

    private JURITextField m_conceptURIField;

    private String m_sourceString;
    private ModelWrapper m_model;


    public ModelViewFrame() {
        // The prefix increment makes the first frame "Model View #1". The four flags make it
        // resizable, closable, maximizable and iconifiable.
        super("Model View #" + (++openFrameCount), true, true, true, true);

        m_model = new ModelWrapper();

        Container contentPane = this.getContentPane();

        // create the tree that'll represent the model
        m_treeModel = new TripleViewTreeModel(m_model);
        m_tree = new JTree(m_treeModel);
        JScrollPane treeView = new JScrollPane(m_tree);

        // create the container for the tree controls
        m_treeSelector = new JTreeProjectionSelector(m_model);
        // The tree model receives the selector's property change events.
        m_treeSelector.addPropertyChangeListener(m_treeModel);

        // create the components for concept view
        m_conceptURIField = new JURITextField(m_model, m_treeModel);
        m_conceptPanel = new JPanel();
        m_conceptPanel.add(m_conceptURIField);

        // create the table that will showcase the current concept
        RDFPropertyTableModel propTableModel = new RDFPropertyTableModel(null, m_treeModel);
        m_propTable = new JTable(propTableModel);
        // Columns 0 and 1 always exist because RDFPropertyTableModel reports exactly two columns.
        m_propTable.getColumnModel().getColumn(0).setHeaderValue("Property");
        m_propTable.getColumnModel().getColumn(1).setHeaderValue("Value");

        JScrollPane propsView = new JScrollPane(m_propTable);


        // Set up a popup menu for the properties table:
        //Create the popup menu.
        m_propTablePopupMenu = new JPopupMenu();

        JMenuItem modifyPropItem = new JMenuItem("Modify property");
        modifyPropItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
                System.err.println("NO ACTION IN ACTIONPERFORMED: modifyPropItem");} } );
        JMenuItem deletePropItem = new JMenuItem("Remove property");
        deletePropItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
                System.err.println("NO ACTION IN ACTIONPERFORMED: deletePropItem"); } } );
        JMenuItem multiplyPropItem = new JMenuItem("Multiply property");
        multiplyPropItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
                System.err.println("NO ACTION IN ACTIONPERFORMED: multiplyPropItem"); } } );

        m_propTablePopupMenu.add(modifyPropItem);
        m_propTablePopupMenu.add(multiplyPropItem);
        m_propTablePopupMenu.add(deletePropItem);

        //Add listener to the table so the popup menu can come up.
        MouseListener propsPopupListener = new PopupListener(m_propTablePopupMenu);
        m_propTable.addMouseListener(propsPopupListener);


        // and now just assemble the window
        JSplitPane treeSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_treeSelector, treeView);
        JSplitPane propSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_conceptPanel, propsView);
        JSplitPane horizSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSplit, propSplit);
        contentPane.add(horizSplit);
        this.setMinimumSize(new Dimension(600,400));

        // create the connections among all the elements
        m_tree.addTreeSelectionListener(propTableModel);
        m_tree.addTreeSelectionListener(m_conceptURIField);

        //Set the offset and the size.
        this.setSize(700,500);
	// Frames cascade by 30 pixels per frame. For example, the third frame is placed at (90,90).
	this.setLocation(xOffset*openFrameCount, yOffset*openFrameCount);

        //to start with, load rdf-schema into the model
        m_model.read(getClass().getResourceAsStream(RDF_SCHEMA_RESOURCE), "");
        m_treeSelector.updateSelectors();
    }


    /**
     * Reading adds statements to the existing model, so repeated loads merge. m_sourceString
     * always names the last file loaded, and saveFile writes back to that file.
     */
    public void loadFile(File source) throws IOException {
        m_sourceString = source.getPath();
        InputStream in = new FileInputStream(source);
        try {
            m_model.read(in, "");
        } finally {
            in.close();
        }
        m_treeSelector.clearSelection();
        m_treeSelector.updateSelectors();
        this.setTitle(m_sourceString);
    }

    /**
     * Writes a new model, the loaded statements minus the schema statements, over the last loaded
     * file. m_model itself is left unchanged. A user statement identical to a schema statement is
     * also left out of the file. A frame with no file loaded has nowhere to write and throws.
     */
    public void saveFile() throws IOException {
        if (null == m_sourceString) {
            throw new IOException("No file has been opened in this frame");
        }
        Model model = m_model.m_model;
        // we must calculate difference with rdfs
        Model rdfsModel = ModelFactory.createDefaultModel();
        InputStream in = getClass().getResourceAsStream(RDF_SCHEMA_RESOURCE);
        try {
            rdfsModel.read(in, "");
        } finally {
            in.close();
        }
        model = model.difference(rdfsModel);
        // and save
        OutputStream out = new FileOutputStream(m_sourceString);
        try {
            model.write(out);
        } finally {
            out.close();
        }
    }

    public JTreeProjectionSelector getTreeProjectionSelector() {
        return m_treeSelector;
    }

    protected JPopupMenu getPropTablePopupMenu() {
        return m_propTablePopupMenu;
    }
}
