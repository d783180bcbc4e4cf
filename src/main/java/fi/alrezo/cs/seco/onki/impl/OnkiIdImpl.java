/*
 * Holds a public URI, a version id and an internal URI, set once by the constructor;
 * IdentifiableImpl reads the protected m_internalURI field directly to find the model resource.
 */
package fi.alrezo.cs.seco.onki.impl;

import fi.alrezo.cs.seco.onki.model.OnkiId;

public class OnkiIdImpl implements OnkiId {

	private String m_uri;
	private String m_versionId;
	protected String m_internalURI;

	public OnkiIdImpl(String uri, String versionId, String internalURI) {
		m_uri = uri;
		m_versionId = versionId;
		m_internalURI = internalURI;
	}

	public String getURI() {
		return m_uri;
	}

	public String getVersionId() {
		return m_versionId;
	}

	public String getInternalURI() {
		return m_internalURI;
	}

}
