/*
 * Common base for the model objects: stores the id and context, caches the id's public URI and the
 * model resource at the id's internal URI, and reads or replaces a single state literal on that
 * resource. isModifiable compares the state with the published state, and subclasses call it
 * before changing their containers.
 */
package fi.alrezo.cs.seco.onki.impl;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.alrezo.cs.seco.onki.OnkiConfig;
import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.Identifiable;
import fi.alrezo.cs.seco.onki.model.OnkiId;

public abstract class IdentifiableImpl implements Identifiable {

	private static final String m_CVS_ID = "$Id: IdentifiableImpl.java,v 1.3 2005/03/22 15:22:49 devuser Exp $";

	protected OnkiId m_id;
	protected OnkiContext m_context;
	protected Resource m_resource;

	protected String m_uri;



	public IdentifiableImpl(OnkiContext context, OnkiId id) {

		m_context = context;
		m_id = id;

		m_uri = m_id.getURI();

		// The internal URI is read straight from the field, so the id must be an OnkiIdImpl or the
		// cast throws ClassCastException.
		m_resource = context.getModel().getResource(
			((OnkiIdImpl)id).m_internalURI);
	}



	public OnkiId getID() {

		return m_id;
	}
	public String getURI() {

		return m_uri;
	}


	public Resource getResource() throws OnkiException {
		return m_resource;
	}
	


	public OnkiContext getContext() {
		return m_context;
	}



	public String getState() throws OnkiException {

		Property stateProp = m_context.getModel().createProperty(
				URIMaster.PROP_VERSION_STATE);

		Statement stateStmt = m_resource.getProperty(stateProp);
		return ((Literal)stateStmt.getObject()).getString();
	}
	public void setState(String state) throws OnkiException {

		Property stateProp = m_context.getModel().createProperty(
				URIMaster.PROP_VERSION_STATE);

		// Removing every state statement first leaves exactly one, so getState, which reads a
		// single statement, sees the new value.
		m_resource.removeAll(stateProp);
		m_resource.addProperty(stateProp, state);
	}



	public boolean isModifiable() throws OnkiException {

		// Any state other than published counts as modifiable, including one the configuration
		// does not define.
		if (getState().equals(OnkiConfig.STATE_PUBLISHED)) {
			return false;
		} else return true;
	}
}
