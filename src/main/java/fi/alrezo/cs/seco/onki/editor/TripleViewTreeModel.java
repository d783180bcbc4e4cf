/*
 * Presents an RDF model as a Swing tree, where each child of a node is a subject that points at
 * that node's resource through one of the branch properties. Root and branch changes arrive as
 * property-change events. Each event rebuilds the whole node tree and then tells every registered
 * listener that the structure changed. The TreeModel queries accept either a tree node or a
 * wrapped resource value. A value is looked up in a map filled during the rebuild; anything not
 * found there is treated as the node itself.
 */
package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TripleViewTreeModel implements TreeModel, PropertyChangeListener
{
    private static final String m_CVS_ID =
    "$Id: TripleViewTreeModel.java,v 1.6 2005/04/07 12:03:59 devuser Exp $";

    private ModelWrapper m_model;
    private RDFResourceTreeNode m_root;
    private ArrayList m_branchProps;
    private HashMap m_valueToNodeMap;
    /**
     * Listeners are keyed by themselves, so adding one twice registers it once, and a single
     * removal drops it.
     */
    private HashMap m_treeModelListeners;

    public TripleViewTreeModel(ModelWrapper model)
    {
        m_model = model;
        m_root = null;
        m_branchProps = new ArrayList();
        // The root is still null here, so this returns at once, before the node map below exists;
        // it only does work once a root is set.
        updateBranches();
        m_valueToNodeMap = new HashMap();
        m_treeModelListeners = new HashMap();
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        m_treeModelListeners.put(l, l);
    }

    public Object getChild(Object parent, int index)
    {
        if (null == parent || index < 0)
        {
            return null;
        }
        // A resource value placed by the last rebuild resolves to its node; anything else must
        // itself be a DefaultMutableTreeNode, or the cast throws ClassCastException.
        DefaultMutableTreeNode node =
        (DefaultMutableTreeNode) m_valueToNodeMap.get(parent);
        if (null == node)
        {
            node = (DefaultMutableTreeNode) parent;
        }
        // An index at or past the child count makes DefaultMutableTreeNode throw
        // ArrayIndexOutOfBoundsException.
        return node.getChildAt(index);
    }

    public int getChildCount(Object parent)
    {
        if (null == parent)
        {
            return -1;
        }

        DefaultMutableTreeNode node =
        (DefaultMutableTreeNode) m_valueToNodeMap.get(parent);

        if (null == node)
        {
            node = (DefaultMutableTreeNode) parent;
        }

        return node.getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        DefaultMutableTreeNode parentNode =
        (DefaultMutableTreeNode) m_valueToNodeMap.get(parent);

        DefaultMutableTreeNode childNode =
        (DefaultMutableTreeNode) m_valueToNodeMap.get(child);

        if (null == parentNode)
        {
            parentNode = (DefaultMutableTreeNode) parent;
        }

        if (null == childNode)
        {
            childNode = (DefaultMutableTreeNode) child;
        }

        // Returns -1 when childNode is not a child of parentNode.
        return parentNode.getIndex(childNode);
    }

    public Object getRoot()
    {
        return m_root;
    }

    public boolean isLeaf(Object node)
    {
        if (null == node)
        {
            return false;
        }
        DefaultMutableTreeNode theNode =
        (DefaultMutableTreeNode) m_valueToNodeMap.get(node);

        if (null == theNode)
        {
            theNode = (DefaultMutableTreeNode) node;
        }

        // A node is a leaf whenever it has no children, including a resource left unexpanded
        // because it already lies on its own path.
        if (theNode.getChildCount() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        m_treeModelListeners.remove(l);
    }

    /** Not implemented.
      */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        System.err.println("valueForPathChanged called yet not implemented ATM");
    }

    /** Implementation of the PropertyChangeListener interface. Handles
      * "root" events, which set a new root resource, and "branch" events,
      * which set the property used to build the branches of the tree.
      */
    public void propertyChange(PropertyChangeEvent event)
    {
        String propName = event.getPropertyName();
        System.out.println("  - propchg: " + event.toString());
        Object newValue = event.getNewValue();
        if (propName.equals("root"))
        {
            // newValue must be a ResourceWrapper or null; with a null root the rebuild does
            // nothing and getRoot returns null.
            setRoot((ResourceWrapper) newValue);
            updateBranches();
            fireTreeModelEvent();
        }
        else if (propName.equals("branch"))
        {
            // A branch event replaces the list with at most one property; a null value leaves no
            // branch properties, so the rebuilt root has no children.
            clearBranchPredicates();
            if (null != newValue)
            {
                // The wrapped resource must be a Jena Property object, or this cast throws
                // ClassCastException.
                addBranchProperty(( Property )( (ResourceWrapper) newValue) . getResource());
            }
            updateBranches();
            fireTreeModelEvent();
        }
        else
        {
            System.err.println("Got weird PropChgEvent: " + event.toString());
        }
    }

    /**
     * Only replaces the root node; the caller must run updateBranches and notify listeners
     * afterwards, as propertyChange does.
     */
    public void setRoot(ResourceWrapper root)
    {
        if (null == root)
        {
            m_root = null;
        }
        else
        {
            m_root = new RDFResourceTreeNode(root, m_model);
        }
    }

    /**
     * Like clearBranchPredicates, this changes only the list; the tree keeps its old children
     * until updateBranches runs.
     */
    public void addBranchProperty(Property prop)
    {
        m_branchProps.add(prop);
    }

    public void clearBranchPredicates()
    {
        m_branchProps.clear();
    }

    public void updateBranches()
    {
        if (null == m_root)
        {
            return;
        }
        // The children are rebuilt from scratch for the current root and branches.
        m_root.removeAllChildren();
        m_valueToNodeMap.clear();
        m_valueToNodeMap.put(m_root.getResource(), m_root);
        updateBranches(m_root, m_root.getResource());
    }

    /**
     * Returns null for any value not placed in the tree by the last rebuild.
     */
    public DefaultMutableTreeNode getNodeForObject(Object obj)
    {
        return (DefaultMutableTreeNode) m_valueToNodeMap.get(obj);
    }

    /**
     * Depth first: each subject s with a statement (s, prop, rootRes) becomes a child of root and
     * is expanded the same way, unless s is already on the path from the root.
     */
    private void updateBranches(RDFResourceTreeNode root,
    ResourceWrapper rootRes)
    {
        if (null == root || null == rootRes || m_branchProps.size() == 0)
        {
            return;
        }

        // The path from the tree root to this node, with this node included, is taken once and
        // used for the cycle check below, so a subject equal to this node's own resource is also
        // left unexpanded.
        TreeNode[] path = root.getPath();
        Iterator iter = m_branchProps.iterator();
        while (iter.hasNext())
        {
            Property prop = (Property) iter.next();
            // Subjects are collected and the statement iterator is closed before any recursion, so
            // no iterator stays open while deeper levels query the model again.
            List foundRess = new ArrayList();
            StmtIterator stmtIter = m_model.listStatements(null,
            prop, rootRes.getResource());
            while (stmtIter.hasNext())
            {
                Statement stmt = stmtIter.nextStatement();
                foundRess.add(stmt.getSubject());
            }
            stmtIter.close();
            Iterator resIter = foundRess.iterator();
            while (resIter.hasNext())
            {
                Resource res = (Resource) resIter.next();
                // Each found subject gets a fresh node, so a resource reached along several paths
                // appears once per path. Example: B and C both point at A, and D points at both B
                // and C; D then shows under B and again under C.
                ResourceWrapper resWrap = new ResourceWrapper(res);
                RDFResourceTreeNode node =
                new RDFResourceTreeNode(resWrap, m_model);
                root.add(node);
                m_valueToNodeMap.put(resWrap, node);
                // A resource already on the path from the root is shown but not expanded again,
                // so a cycle along the branch property ends there.
                boolean onPath = false;
                for (int i = 0; i < path.length; i++)
                {
                    // Example: B points at A, so B is a child of root A; if A also points at B,
                    // then under B the subject A is found, the path A, B contains it, and A is
                    // added as a leaf where the recursion stops.
                    onPath |= ((RDFResourceTreeNode) path[i]).getResource().getResource().equals(res);
                }
                if (!onPath)
                {
                    updateBranches(node, resWrap);
                }
            }
        }
    }

    private void fireTreeModelEvent()
    {
        // treeStructureChanged on the root path makes listeners reload the whole tree; with no
        // root the path is null, and listeners then clear the tree.
        TreeModelEvent event =
        new TreeModelEvent(this, null == m_root ? null : new TreePath(m_root));
        Iterator keys = m_treeModelListeners.keySet().iterator();
        while (keys.hasNext())
        {
            ((TreeModelListener) keys.next()).
            treeStructureChanged(event);
        }
    }
}
