/*
 * Tree node pairing a ResourceWrapper with its ModelWrapper; the tree shows the wrapper's
 * toString, and the property table calls getResource when the node is selected.
 */
package fi.alrezo.cs.seco.onki.editor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A TreeNode that holds a wrapped RDF resource
 *
 */
public class RDFResourceTreeNode extends DefaultMutableTreeNode {


    private ResourceWrapper m_resource;
    private ModelWrapper m_model;


    private RDFResourceTreeNode() {
    }

    public RDFResourceTreeNode(ResourceWrapper resource, ModelWrapper model) {
        super();

        m_resource = resource;
        m_model = model;

    }


    public ResourceWrapper getResource() {
        return m_resource;
    }


    public String toString() {
        return m_resource.toString();
    }


}
