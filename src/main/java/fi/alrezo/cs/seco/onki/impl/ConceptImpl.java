/*
 * Stores a concept as an RDF resource in the context model, together with its original URI. Its
 * home group is held in one homegroup statement, which setHomeGroup replaces before linking the
 * concept's latest version into the group's latest version. createVersion adds a typed
 * concept-version resource that names the original URI and the version id, then appends it to the
 * version sequence. If a version with that id already exists, createVersion reuses it instead.
 */
package fi.alrezo.cs.seco.onki.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.ConceptVersion;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.Identifiable;
import fi.alrezo.cs.seco.onki.model.OnkiId;

public class ConceptImpl
    extends VersionableImpl
    implements Concept
{

    protected String m_originalURI;

    public ConceptImpl(OnkiContext context, OnkiId id, String originalURI)
        throws OnkiException
    {
        super(context, id);
        m_originalURI = originalURI;
    }

    public String getOriginalURI()
        throws OnkiException
    {
        return m_originalURI;
    }

    public Group getHomeGroup()
        throws OnkiException
    {
        Model m = m_context.getModel();
        Property homeGroupProp =
            m.createProperty(URIMaster.PROP_CONCEPT_HOMEGROUP);

        // Reads a single homegroup statement; setHomeGroup removes older ones before adding, so at
        // most one is kept. A concept with none has no home group.
        Statement stmt = m_resource.getProperty(homeGroupProp);
        if (stmt == null)
        {
            return null;
        }
        // The homegroup object is read as a resource, and setHomeGroup always writes the group's
        // resource there.
        Resource homeGroupRes = (Resource)(stmt.getObject());

        return m_context.getRepository().getGroup(homeGroupRes);
    }

    public void setHomeGroup(Group group)
        throws OnkiException
    {
        Model m = m_context.getModel();
        Property homeGroupProp =
            m.createProperty(URIMaster.PROP_CONCEPT_HOMEGROUP);

        // Removing older homegroup statements before adding leaves exactly one, which is the
        // single statement getHomeGroup reads.
        if (m_resource.hasProperty(homeGroupProp))
        {
            m_resource.removeAll(homeGroupProp);
        }

        m_resource.addProperty(homeGroupProp, group.getResource());

        // Pairs the latest versions of both: the group's last version receives the concept's last
        // version through addConcept.
        String lastVerId = group.getLastVersionId();
        String myLastVerId = getLastVersionId();

        ((GroupVersion)group.getVersion(lastVerId)).
            addConcept((ConceptVersion)getVersion(myLastVerId));

    }

    public Identifiable createVersion(String versionId)
        throws OnkiException
    {
        Model m = m_context.getModel();
        URIMaster u = m_context.getURIMaster();
        OnkiId id = u.getConceptVersionId(m_originalURI, versionId);
        String uri = id.getInternalURI();

        // When hasVersion reports the id, the existing version is returned and nothing new is
        // added, so repeated calls with one id create no duplicate statements.
        if (hasVersion(versionId) == true)
        {
            return getVersion(versionId);
        }

        Resource conceptVerRes = m.createResource(uri);

        Property rdfTypeProp =
            m.createProperty(URIMaster.PROP_RDF_TYPE);
        Resource typeRes =
            m.createResource(URIMaster.TYPE_CONCEPTVERSION);
        conceptVerRes.addProperty(rdfTypeProp, typeRes);
        
        Property proxyForProp =
            m.createProperty(URIMaster.PROP_PROXY_PROXYFOR);
        // The original URI is stored as a plain literal, not as a resource; the group import query
        // matches proxyfor against a quoted string literal.
        conceptVerRes.addProperty(proxyForProp, m_originalURI);

        Property versionIdProp =
            m.createProperty(URIMaster.PROP_PROXY_VERSIONID);
        conceptVerRes.addProperty(versionIdProp, versionId);

        ConceptVersionImpl verImpl =
            new ConceptVersionImpl(m_context, id, m_originalURI);

        // Appending keeps the concept's versions in creation order in its version sequence.
        m_versionSeq.add(conceptVerRes);
        
        return verImpl;
    }
}
