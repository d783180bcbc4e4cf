package fi.alrezo.cs.seco.onki.impl;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.Identifiable;
import fi.alrezo.cs.seco.onki.model.OnkiId;
import fi.alrezo.cs.seco.onki.model.Versionable;

import java.util.ArrayList;
import java.util.List;

/**
 * Versions of a Group or Concept, kept as members of an RDF Seq. getVersion and hasVersion handle
 * only those two types and throw for any other subclass.
 */
public abstract class VersionableImpl extends IdentifiableImpl implements Versionable  {

    private static final String m_CVS_ID = "$Id: VersionableImpl.java,v 1.2 2005/03/22 15:22:49 devuser Exp $";
    
	protected Seq m_versionSeq;

	/** Creates a new instance of VersionableImpl */
	public VersionableImpl(OnkiContext context, OnkiId id) {
		// The Seq URI comes from getVersionSeqURI, so every instance with the same id works on the
		// same Seq in the model.
		super(context, id);
		
		// Creating some conceptual identity related instances here
		m_versionSeq = m_context.getModel().getSeq(m_context.getURIMaster().getVersionSeqURI(id));
	}

	/**
	 * Returns a List of the Strings of all the versions of this object.
	 * @return a Java List of Strings of the the versions of this object 
	 */
	public List listVersionIds() throws OnkiException {
		NodeIterator iter = m_versionSeq.iterator();
		Property verIdProp = versionIdProperty();
		ArrayList list = new ArrayList();
		while (iter.hasNext()) {
			// Every Seq member must be a resource carrying the versionid property with a literal
			// value; any other member makes the casts fail.
			Resource verNodeRes = (Resource) iter.next();
			Statement verStmt = verNodeRes.getProperty(verIdProp);
			list.add(((Literal) verStmt.getObject()).getString());
		}
		return list;
	}
	
	/** 
	 * Returns the collection of all versions of this object.
	 * @return an ONKI-API interface implementing instance that is capable of
	 * navigating the versions of the group.
	 */
	public Seq listVersions() throws OnkiException {
		return m_versionSeq;
	}
	
	/**
	 * Returns the Identifiable that represents the version of this object identified
	 * by the parameter string.
	 * @param wantedVersionId The String identifying the version to return
	 * @return an ONKI-API interface implementing instance that represents the
	 * requested version of the object.
	 */
	public Identifiable getVersion(String wantedVersionId) 
		throws OnkiException {
		// Instantiate wanted version
		if (this instanceof Group) {
			// The version URI is built from the group name, as getGroupVersionId expects.
			String thisGroupStr = ((Group)this).getName();
			OnkiId id = m_context.getURIMaster().getGroupVersionId(thisGroupStr,
					wantedVersionId);
			return new GroupVersionImpl(m_context, id, thisGroupStr);
		}
		if (this instanceof Concept) {
			String thisConceptStr = ((Concept)this).getOriginalURI();
			OnkiId id = m_context.getURIMaster().getConceptVersionId(thisConceptStr,
					wantedVersionId);
			return new ConceptVersionImpl(m_context, id, thisConceptStr);
		}
		throw new OnkiException("Getting version " + wantedVersionId + " for "
				+ m_uri + " failed critically.");
	}
	
	/**
	 * Returns a boolean indicating whether the version requested belongs to
	 * this object or not.
	 * @param wantedVersionId
	 * @return true if a version belonging to this object exists with this
	 * version, otherwise false
	 */
	public boolean hasVersion(String wantedVersionId) throws OnkiException {
		OnkiId verId;
		if (this instanceof Group) {
			verId = m_context.getURIMaster().getGroupVersionId(m_uri, 
					wantedVersionId);
		} else if (this instanceof Concept) {
			verId = m_context.getURIMaster().getConceptVersionId(m_uri, 
					wantedVersionId);
		} else {
			throw new OnkiException("Unknown instance type (not Group or Concept): " + this.getClass().toString());
		}
		String verURI = verId.getInternalURI();
		Resource verRes = m_context.getModel().createResource(verURI);
		// Membership is by resource URI, so the version URI must be built exactly as it was when
		// the version was added.
		return m_versionSeq.contains(verRes);
	}
	
	/**
	 * Returns the version of the entity (Versionable) with the "latest" version.
	 * If for some reason (e.g. invalid input data) the latest version (=last statement in versionSeq) 
	 * does not actually have a version literal attached, this call will fail with an exception
	 * - this needs to be left up to the code using this method in order to handle the situation
	 * appropriately...
	 * @return the last version identifier of the entity
	 * @throws OnkiException
	 */
	public String getLastVersionId() throws OnkiException {
		// Reading the last version id has a side effect here. With no versions yet, it creates
		// version getDefaultFirstVersionId ("1.0") and returns that.
		if (m_versionSeq.size() == 0) {
			// No versions yet - so, make it with a default version id
			String versionStr = m_context.getURIMaster().getDefaultFirstVersionId();
			createVersion(versionStr);
			return versionStr;
		} 
		// Seq indices are 1-based, so size() is the index of the last member.
		Resource lastVersion = (Resource) m_versionSeq.getObject(m_versionSeq.size());
		Property versionProp = versionIdProperty();
		Statement versionStmt = lastVersion.getProperty(versionProp);
        String versionStr = ((Literal) versionStmt.getObject()).getString();
        return versionStr;
	}

	/**
	 * The property that holds a version's id: groups and concepts store it under different ones.
	 */
	private Property versionIdProperty() {
		if (this instanceof Group) {
			return m_context.getModel().createProperty(URIMaster.PROP_VERSION_VERSIONID);
		}
		return m_context.getModel().createProperty(URIMaster.PROP_PROXY_VERSIONID);
	}
	
}
