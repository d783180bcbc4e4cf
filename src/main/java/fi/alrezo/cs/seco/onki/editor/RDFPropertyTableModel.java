/*
 * Feeds the property table. On each tree selection it resolves the chosen resource node, lists
 * every statement that has that resource as subject, and fires a whole-table change. Column 0
 * shows each statement's predicate URI and column 1 its object as a string.
 */
package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model listing the properties of the currently selected resource.
 */
public class RDFPropertyTableModel extends AbstractTableModel implements TreeSelectionListener {

    static private final String m_CVS_ID = "$Id: RDFPropertyTableModel.java,v 1.4 2005/03/22 15:21:54 jdoe Exp $";


    private ResourceWrapper m_resource;
    /**
     * Holds the Statement objects for m_resource; updatePropList refills it each time.
     */
    private ArrayList       m_propList;


    private TripleViewTreeModel m_treeModel;

    //************* private methods *****************

    private RDFPropertyTableModel() {
    }


    //************* public methods *****************

    public RDFPropertyTableModel(ResourceWrapper res, TripleViewTreeModel treeModel) {
        super();
        m_resource = res;
        m_propList = new ArrayList();
        // Runs before m_treeModel is assigned, which works because updatePropList does not use it;
        // a null res leaves the list empty.
        updatePropList();

        m_treeModel = treeModel;
    }

    public int getRowCount() {
        // For example, a resource with three statements gives four rows, with row 3 as the blank
        // padding row; with no resource the table has a single blank row.
        return m_propList.size()+1; // one extra for when resource is null, so the table is not empty
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        if (0 == column) {
            // A row equal to the list size is the padding row.
            if (row == m_propList.size())
                return "";
            else
                return ((Statement) (m_propList.get(row))).getPredicate().getURI();
        } else if (1 == column) {
            if (row == m_propList.size())
                return "";
            else
                return ((Statement) (m_propList.get(row))).getObject().toString();
        } else {
            // getColumnCount reports 2, so a table using this model asks only for columns 0 and 1.
            System.err.println("RDFPropTableModel.getValueAt column: " + column);
            return null;
        }
    }

    public void valueChanged(TreeSelectionEvent e) {
        TreePath newPath = e.getNewLeadSelectionPath();
        if (null == newPath) // a null newPath is what happens when the selection goes away
            return;
        Object lastPathComponent = newPath.getLastPathComponent();
        if (null == lastPathComponent) // a null component is very weird
            return;
        RDFResourceTreeNode node = null;
        if (lastPathComponent instanceof RDFResourceTreeNode)
            node = (RDFResourceTreeNode) lastPathComponent;
        else
            node = (RDFResourceTreeNode) m_treeModel.getNodeForObject(lastPathComponent);
        if (null == node) // this happens when the user selects a sorting node
            return; // that one's just a holder, not an RDFResourceTreeNode

        ResourceWrapper conceptRes = node.getResource();
        setResource(conceptRes);
    }

    protected void setResource(ResourceWrapper resource) {
        // The resource must be non-null, because its URI is read before anything else.
        System.out.println("Resource set to: "+resource.getURI());
        m_resource = resource;
        updatePropList();
        TableModelEvent event = new TableModelEvent(this);
        // A TableModelEvent built from just the source marks all rows as changed, so the table
        // re-reads the row count.
        fireTableChanged(event);
    }

    private void updatePropList() {
        // The list is cleared before the null check, so a null resource leaves only the padding
        // row.
        m_propList.clear();
        if (null == m_resource)
            return;

        StmtIterator propStmtIterator = m_resource.listProperties();
        while (propStmtIterator.hasNext())
            m_propList.add(propStmtIterator.next());
    }

}
