package fi.alrezo.cs.seco.onki.impl;

import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.OnkiId;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Builds internal URIs as a fixed prefix plus URL-encoded parts, and parses them back. Each
 * builder has a matching reader, so a change to a prefix, a separator ("_v", "_c") or a marker
 * letter must be made on both sides.
 */
public class URIMasterImpl implements URIMaster {

    private static final String m_CVS_ID = "$Id: URIMasterImpl.java,v 1.8 2005/03/22 15:22:49 devuser Exp $";
    
	public URIMasterImpl() {}
	
	/**
	 * Produces the OnkiId instance representing the URI of a Group with the given name.
	 */
	public OnkiId getGroupId(String groupName) {
		String internalURI = NS_GROUP + "g" + URLEncoder.encode(groupName);
		return new OnkiIdImpl(groupName, null, internalURI);
	}
	
	/** 
	 * Returns the OnkiId instance representing the URI of a GroupVersion with the given
	 * group name and version.
	 * @param groupName - The name of the group (*not* the URI)
	 * @param versionId - The to-be-version of the group
	 * @return the OnkiId holding the internal URI to be used for persistence within RDFDB 
	 */
	public OnkiId getGroupVersionId(String groupName, String versionId) {
		// Note that groupName and versionId may have characters that are
		// invalid URI parts and thus we need to encode them
		String group = URLEncoder.encode(groupName);
		String version = URLEncoder.encode(versionId);
		String internalURI = NS_VERSION + group + "_v" + version;
		return new OnkiIdImpl(groupName, versionId, internalURI);
	}

	/** 
	 * Produces the OnkiId instance representing the URI of a Concept with the given original URI.
	 * @param originalURI - the original concept URI
	 * @return the OnkiId holding the internal URI to be used for persistence within RDFDB
	 */
	public OnkiId getConceptId(String originalURI) {
		// Encoding turns the ":", "/" and "#" of the original URI into %XX escapes, so the whole
		// original URI fits in one fragment.
		String internalURI = NS_CONCEPT + URLEncoder.encode(originalURI);
		return new OnkiIdImpl(originalURI, null, internalURI);
	}
	
	/**
	 * Produces the OnkiId instance representing the URI of a Concept version with the given
	 * original URI and version.
	 * @param conceptOriginalURI
	 * @param versionId
	 * @return the OnkiId holding the internal URI to be used for persistence within RDFDB
	 */
	public OnkiId getConceptVersionId(String conceptOriginalURI, String versionId) {
		// Note that conceptOriginalURI and versionId may have characters that are invalid
		// in URI parts and need to be encoded
		String concept = URLEncoder.encode(conceptOriginalURI);
		String version = URLEncoder.encode(versionId);
		// The "p" after the fragment mark is skipped again by getProxiedURIFromConceptVersionURI.
		// The "_v" rule of getGroupVersionId applies here too.
		String internalURI = NS_PROXY + "p" + concept + "_v" + version;
		return new OnkiIdImpl(conceptOriginalURI, versionId, internalURI);
	}
	
	/** 
	 * Produces an OnkiId instance representing the URI of a Change with the given
	 * parameters. 
	 * @param groupName
	 * @param currentVersionId
	 * @param changeId
	 * @return the OnkiId holding the internal URI to be used for persistence within RDFDB
	 */
	public OnkiId getChangeId(String groupName, String currentVersionId, String changeId) {
		String group = URLEncoder.encode(groupName);
		String currentVersion = URLEncoder.encode(currentVersionId);
		// changeId is appended without encoding and is the last part. getChangeIdFromChangeURI
		// takes what follows the last "_c", so changeId must not contain "_c". The returned OnkiId
		// carries the group name and version, not changeId.
		String internalURI = NS_CHANGE + group + "_v" + currentVersion + "_c" + changeId;
		return new OnkiIdImpl(groupName, currentVersionId, internalURI);
	}
	
	/** 
	 * Produces an OnkiId instance representing the URI of a ChangeRequest with the given
	 * parameters. 
	 * @param groupName
	 * @param currentVersionId
	 * @param crId
	 * @return the OnkiId holding the internal URI to be used for persistence within RDFDB
	 */
	public OnkiId getChangeRequestId(String groupName, String currentVersionId, String crId) {
		String group = URLEncoder.encode(groupName);
		String currentVersion = URLEncoder.encode(currentVersionId);
		// Same layout as getChangeId under a different prefix; it is read back by
		// getCRIDFromCRURI.
		String internalURI = NS_CHANGEREQUEST + group + "_v" + currentVersion + "_c" + crId;
		return new OnkiIdImpl(groupName, currentVersionId, internalURI);
	}
	
	/**
	 * Returns the internal URI of the Seq containing all versions, given the value returned from
	 * the getId method.
	 * @param id - The id which was used, or will be used, for constructing the Seq.
	 * @return the URI of the Seq containing the versions.
	 */
	public String getVersionSeqURI(OnkiId id) {
		return id.getInternalURI() + "____VERSIONSEQ";
	}

	/**
	 * Returns the internal URI of the Seq containing all change requests, given the value returned from
	 * the getId method.
	 * @param id - The id which was used, or will be used, for constructing the Seq.
	 * @return the URI of the Seq containing the change requests.
	 */
	public String getChangeRequestSeqURI(OnkiId id) {
		return id.getInternalURI() + "____CRSEQ";
	}

	/**
	 * Returns the internal URI of the Bag containing all concepts in the given group version.
	 * This may return the same URI for all concept versions within the same group version.
	 * @param id - The Id field for a group version
	 * @return the URI of the Bag containing all concepts in the given version.
	 */
	public String getGroupVersionConceptBagURI(OnkiId id) {
		return id.getInternalURI() + "____CONCEPTBAG";
	}
	
	/**
	 * Returns the internal URI of the Seq containing all changes, given the Id of a GroupVersion.
	 * @param id
	 * @return the URI of the Seq containing the changes.
	 */
	public String getChangeSeqURI(OnkiId id) {
		return id.getInternalURI() + "____CHANGESEQ";
	}
	
	/**
	 * VersionableImpl.getLastVersionId creates this version when an object has none.
	 */
	public String getDefaultFirstVersionId() {
		return "1.0";
	}

	/**
	 * Returns the potential name of the group that's identified by the given group URI.
	 * Note that this information is not guaranteed to be up-to-date, as the group URI
	 * contains a name essentially at the time of group creation - and name changes may
	 * mean the name it contains is not the same as the name currently used.
	 * @param groupURI - The group URI that is expected to contain the group name
	 * @return the potential name of the group that the given group URI identifies
	 */
	public String getGroupNameFromGroupURI(String groupURI) {
		int uriLen = groupURI.length();
		// Skip the prefix and the "g" that precedes the encoded name
		int startIdx = NS_GROUP.length() + 1;
		// The prefix itself is not checked, so any string of at least 19 characters loses its
		// first 19. A shorter string comes back unchanged, and one of exactly 19 gives an empty
		// name.
		if (startIdx > uriLen) {
			return groupURI;
		}
		String thisName = groupURI.substring(startIdx, uriLen);
		return URLDecoder.decode(thisName);
	}
	
	/**
	 * Returns the group URI part of the Group Version URI - which can be used to find 
	 * out all the versions of a group that are stored in the repository.
	 * @param groupVersionURI
	 * @return the Group URI part of the Group Version URI
	 */
	public String getGroupURIFromGroupVersionURI(String groupVersionURI) {
		// Returns the decoded group name, not a group URI. This prefix is 17 characters long and,
		// unlike the group URI, has no marker letter after it.
		int startIdx = NS_VERSION.length();
		int endIdx = groupVersionURI.lastIndexOf("_v");
		// The last "_v" must lie after the prefix. If it falls within the first 17 characters,
		// substring throws StringIndexOutOfBoundsException.
		if ((endIdx < 0) || (startIdx > groupVersionURI.length())) {
			return groupVersionURI;
		} else {
			String encodedGroupURI = groupVersionURI.substring(startIdx, endIdx);
			return URLDecoder.decode(encodedGroupURI);
		}
	}
	
	/**
	 * Returns the id of the version that the group version has, as encoded in its URI
	 * @param groupVersionURI - The group version URI containing the version id
	 * @return the version id of the group version URI
	 */
	public String getVersionIdFromGroupVersionURI(String groupVersionURI) {
		int uriLen = groupVersionURI.length();
		// The +2 skips the "_v" itself, and the version is everything after the last "_v".
		// Example: "...#Group+One_v5.3" gives "5.3".
		int startIdx = groupVersionURI.lastIndexOf("_v") + 2;
		if ((startIdx < 0) || (startIdx > uriLen)) {
			return groupVersionURI;
		}
		String thisVersionStr = groupVersionURI.substring(startIdx, 
				uriLen);
		return URLDecoder.decode(thisVersionStr);
	}

	/**
	 * Returns the original concept URI from a concept's proxy URI.
	 * @param conceptVersionURI - The concept version URI containing the original concept URI
	 * @return the original concept URI
	 */
	public String getProxiedURIFromConceptVersionURI(String conceptVersionURI) {
		int uriLen = conceptVersionURI.length();
		// Skip the prefix and the "p" that precedes the encoded concept URI
		int startIdx = NS_PROXY.length()+1;
		int endIdx = conceptVersionURI.lastIndexOf("_v");
		// endIdx < startIdx covers both a missing "_v" (-1) and one inside the 21 characters of
		// prefix plus "p". In those cases the input comes back unchanged.
		if ((endIdx < startIdx) || (startIdx > uriLen) || (endIdx > uriLen)) {
			System.out.println("  - no version to rip out: " + conceptVersionURI);
			return conceptVersionURI;
		} else {
			String encodedConceptURI = conceptVersionURI.substring(startIdx, endIdx);
			return URLDecoder.decode(encodedConceptURI);
		}
	}

	/**
	 * Returns the id of the version that the collapsed concept has, as encoded in its URI.
	 * @param conceptVersionURI - The concept version URI containing the version id
	 * @return the version id of the concept version URI
	 */
	public String getVersionIdFromConceptVersionURI(String conceptVersionURI) {
		int uriLen = conceptVersionURI.length();
		int startIdx = conceptVersionURI.lastIndexOf("_v") + 2;
		if ((startIdx < 0) || (startIdx > uriLen)) {
			return conceptVersionURI;
		}
		String thisVersionStr = conceptVersionURI.substring(startIdx, 
				uriLen);
		return URLDecoder.decode(thisVersionStr);
	}

	/**
	 * Returns the change id from a Change URI.
	 * @param changeURI
	 * @return the change id
	 */
	public String getChangeIdFromChangeURI(String changeURI) {
		int uriLen = changeURI.length();
		int startIdx = changeURI.lastIndexOf("_c") + 2;
		if ((startIdx < 0) || (startIdx > uriLen)) {
			return changeURI;
		}
		String thisChangeStr = changeURI.substring(startIdx, uriLen);
		return URLDecoder.decode(thisChangeStr);
	}

	/**
	 * Returns the CR id from a CR URI.
	 * @param crURI
	 * @return the CR id
	 */
	public String getCRIDFromCRURI(String crURI) {
		int uriLen = crURI.length();
		int startIdx = crURI.lastIndexOf("_c") + 2;
		if ((startIdx < 0) || (startIdx > uriLen)) {
			return crURI;
		}
		String thisCRStr = crURI.substring(startIdx, uriLen);
		return URLDecoder.decode(thisCRStr);
	}

	/**
	 * Checks whether a URI is one the user should have difficulty messing up with.
	 * @param uri
	 * @return true if the URI's namespace should be protected, otherwise false.
	 */
	public boolean hasUntouchableNamespace(String uri) {
		// These are the RDF, RDF Schema, Dublin Core element and XML Schema namespaces. Matching
		// is by prefix only.
		if (uri.startsWith(NS_RDF) ||
			uri.startsWith("http://www.w3.org/2000/01/rdf-schema#") ||
			uri.startsWith("http://purl.org/dc/elements/1.1/") ||
			uri.startsWith("http://www.w3.org/2001/XMLSchema#")
		) {
			return true;
		}
		return false;
	}

}
