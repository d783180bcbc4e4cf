package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Resource;

import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A simple GUI component showing the URI of the resource
 * selected in a tree.
 * 
 */

public class JURITextField extends JTextField implements TreeSelectionListener
{
	/**
	 * the version id string
	 */
	private static final String m_CVS_ID = "$Id: JURITextField.java,v 1.3 2005/04/01 15:37:41 devuser Exp $";
	
	private ModelWrapper m_model;
	private Resource m_resource;
	
	private TripleViewTreeModel m_treeModel;

	/**
	 * Creates a new instance of JURITextField
	 * @param model the <code>ModelWrapper</code> of this view
	 * @param treeModel the <code>TripleViewTreeModel</code> which this generated view
	 * should connect to.
	 */
	public JURITextField ( ModelWrapper model, TripleViewTreeModel treeModel )
	{
		m_model = model;
		m_treeModel = treeModel;
	}
	
	/**
	 * A text field is normally a validate root; this one is not, so that revalidate() lays its
	 * container out again and the field takes the width of the URI it shows.
	 */
	public boolean isValidateRoot ()
	{
		return false;
	}
	
	// implementation of TreeSelectionListener:
	public void valueChanged ( TreeSelectionEvent e )
	{
		TreePath newPath = e.getNewLeadSelectionPath();
		// A null lead path means the selection was cleared; the field keeps the last URI shown.
		if ( null == newPath ) {
			// the selection was cleared
			return;
		}

		Object lastPathComponent = newPath.getLastPathComponent();
		if ( null == lastPathComponent ) {
			return;
		}
		
		// Path objects that are not RDFResourceTreeNodes are mapped back to their node through the
		// tree model; when that lookup gives null the field stays unchanged.
		RDFResourceTreeNode node = null;
		if ( lastPathComponent instanceof RDFResourceTreeNode ) {
			node = (RDFResourceTreeNode) lastPathComponent;
		} else {
			// if so, get a SUBJECT tree node corresponding to the
			// selected item from the JTree:
			node = (RDFResourceTreeNode)m_treeModel.getNodeForObject ( lastPathComponent );
			System.out.println ( "ROOT/JURIText node got: " + node );
		}
		
		if ( node == null ) {
			return;
		}
		
		// Updated only when a node was found, so the field and m_resource always show the same,
		// most recently selected URI.
		m_resource = node.getResource().getResource();
		
		setText ( m_resource.toString() );
		
		System.out.println ( "JURITextField URI updated to " + m_resource.toString() );
		
		revalidate();
		repaint();
	}

}
