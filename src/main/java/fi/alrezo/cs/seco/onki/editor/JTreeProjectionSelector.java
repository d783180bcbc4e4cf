package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A simple GUI view, which gives the user the possibility to decide
 * which property will act as the tree branch property, and from
 * which "root level" in the model the branching should start
 * 
 */
public class JTreeProjectionSelector extends JPanel implements ActionListener
{
	/**
	 * version id string
	 */
	private static final String m_CVS_ID = "$Id: JTreeProjectionSelector.java,v 1.3 2005/03/22 15:21:54 devuser Exp $";
	
	private ModelWrapper m_model;
	private JComboBox m_rootSelectionComboBox;
	private JComboBox m_branchSelectionComboBox;
	private DynamicBackendComboBoxModel m_rootBoxModel;
	private DynamicBackendComboBoxModel m_branchBoxModel;
	
	
	/**
	 * Creates a new view, embedding a combo box -controlled model observer.
	 * @param model The model to be observed. May contain no data yet,
	 * the view will operate on dataless models without a problem.
	 */
	public JTreeProjectionSelector ( ModelWrapper model )
	{
		//------ INIT -----------------------------------------------
		m_model = model;
		setLayout ( new FlowLayout ( FlowLayout.LEFT ));

		m_model.listUniqueSubjects();
		m_model.listUniqueProperties();

		// generate updateable ComboBoxModels:
		m_rootBoxModel = new DynamicBackendComboBoxModel();
		m_rootSelectionComboBox = new JComboBox(m_rootBoxModel);
		
		m_branchBoxModel = new DynamicBackendComboBoxModel();
		m_branchSelectionComboBox = new JComboBox ( m_branchBoxModel );
	
		// and put the ones needed to be shown into this panel:
		add ( m_rootSelectionComboBox );
		add ( m_branchSelectionComboBox );
		setMinimumSize ( new Dimension ( 200, 50 ));
		
		//-------------------------------------------------------------
		
		// LISTENERS
		m_rootSelectionComboBox.addActionListener ( this );
		m_branchSelectionComboBox.addActionListener ( this );
		
		// fill in the selector's listbox contents
		updateSelectors();
		
		m_rootSelectionComboBox.setMinimumSize ( new Dimension ( 170, 20 ));
		m_rootSelectionComboBox.setPreferredSize ( new Dimension ( 250, 20 ));
		m_branchSelectionComboBox.setMinimumSize ( new Dimension ( 170, 20 ));
		m_branchSelectionComboBox.setPreferredSize ( new Dimension ( 250, 20 ));
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//////			IMPLEMENTATION OF ActionListener				////////////////
	public void actionPerformed ( ActionEvent e ) {
		System.out.println ( "  - actionperfd: " + e.toString() );
		JComboBox cb = (JComboBox)e.getSource();
		
		// announce possible new choices for root/branch property to listeners
		if ( cb == m_rootSelectionComboBox ) {
			// A null old value makes the event fire even when the same item is picked again, since
			// PropertyChangeSupport skips only equal non-null values.
			firePropertyChange ( "root", null, m_rootSelectionComboBox.getSelectedItem() ); 
		} else if ( cb == m_branchSelectionComboBox ) {
			firePropertyChange ( "branch", null, m_branchSelectionComboBox.getSelectedItem() );
		} else {
			System.err.println ( "WARNING from JtreeProjSel: Weird event: " + e.toString() );
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The method which actually creates and fills in the contents of
	 * the <code>JComboBox</code>es in this selector class.
	 * This may be called by any object, usually the ModelWrapper
	 * of this view.
	 *
	 */
	public void updateSelectors()
	{
		// Clearing first makes the boxes show exactly the model's current subjects and properties,
		// with nothing left from an earlier call.
		m_rootBoxModel.clear();
		m_branchBoxModel.clear();
		
		List uniqueSubjects = m_model.listUniqueSubjects();
		// Sorting happens in place, so the wrapper must return modifiable lists whose elements are
		// mutually Comparable, or a ClassCastException is thrown.
		Collections.sort ( uniqueSubjects );
		List uniqueProperties = m_model.listUniqueProperties();
		Collections.sort ( uniqueProperties );
		
		// Appending an empty list sends no event, so a model without data leaves the boxes empty.
		m_rootBoxModel.append ( uniqueSubjects );
		m_branchBoxModel.append ( uniqueProperties );
		
		// explicitly revalidate the view, to update sizes etc:
		revalidate();
		repaint();
	}

	
	/**
	 * Returns null when nothing is selected; the cast expects the root box to hold Resources only.
	 */
	public Resource getSelectedRootResource()
	{
		return (Resource)m_rootSelectionComboBox.getSelectedItem();
	}
	/**
	 * Returns null when nothing is selected; the cast expects the branch box to hold Properties
	 * only.
	 */
	public Property getSelectedBranchProperty()
	{
		return (Property)m_branchSelectionComboBox.getSelectedItem();
	}

	/**
	 * Resets the selections. The boxes are told of it and send the empty choices on to the
	 * property listeners, as a choice made in them does.
	 */
	public void clearSelection()
	{
		m_rootBoxModel.setSelectedItem ( null );
		m_branchBoxModel.setSelectedItem ( null );
	}
	
}
