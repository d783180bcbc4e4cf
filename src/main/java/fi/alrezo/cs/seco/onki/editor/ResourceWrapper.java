package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

/* a class that wraps a Jena Resource, caching the value of rdfs:label, etc.
 *
 */
public class ResourceWrapper implements Comparable{

    static private final String m_CVS_ID = "$Id: ResourceWrapper.java,v 1.2 2005/04/07 12:03:59 jdoe Exp $";


    private Resource m_resource;
    private String m_rdfsLabel;

    private boolean m_cachesDirty;


    public ResourceWrapper(Resource resource) {
        super();
        m_resource = resource;
        m_cachesDirty = true;
    }


    public String getURI() {
        return m_resource.getURI();
    }


    public StmtIterator listProperties() {
        return m_resource.listProperties();
    }


    /**
     * Resources are ordered by display label, not by URI, so two resources with the same label
     * compare as equal. A null argument throws NullPointerException.
     */
    public int compareTo(Object o) {
        return this.toString().compareTo(o.toString());
    }

    public Resource getResource() {
        return m_resource;
    }

    public String toString() {
        if (m_cachesDirty) {
            // clear cache
            m_rdfsLabel = null;
            // we have to get a new one; find it
            StmtIterator iter = m_resource.listProperties();
            while (iter.hasNext()) {
                Statement stmt = iter.nextStatement();
                Property prop = stmt.getPredicate();
                // Both rdfs namespaces count as a label. With several labels, the last one the
                // iterator returns wins. A label whose object is not a Literal throws
                // ClassCastException.
                if (prop.getURI().equals("http://www.w3.org/2000/01/rdf-schema#label")
                 || prop.getURI().equals("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#label")) {
                    m_rdfsLabel = ((Literal) stmt.getObject()).getString();
                }
            }
            // if nothing was found, output the URI but get only the part beyond the last slash (we hope it's there!)
            if (null == m_rdfsLabel) {
                m_rdfsLabel = m_resource.getURI();
                // A blank node has no URI. The placeholder text is returned without being stored
                // in m_rdfsLabel.
                if (null == m_rdfsLabel) {
                    System.err.println("NO URI: "+m_resource);
                    return "[something odd: there was no URI! please report to developers!]";
                } else {
                    // A URI ending in onto/Person gives "Person". With no slash, lastIndexOf
                    // returns -1 and the whole URI is kept. Fragments stay attached, so a URI
                    // ending in ns#Person gives "ns#Person".
                    int lastSlash = m_rdfsLabel.lastIndexOf("/");
                    m_rdfsLabel = m_rdfsLabel.substring(lastSlash+1);
                }
            }

        }

        return m_rdfsLabel;
    }


}
