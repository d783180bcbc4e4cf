/*
 * Round-trip test of URIMasterImpl with no repository or model behind it, so setUp and tearDown
 * stay empty. It builds internal URIs for a group, a group version, a concept, a concept version,
 * a change and a change request from fixed inputs. Each URI is then passed to the matching parsing
 * method, and the test asserts that the original name, URI or id comes back unchanged.
 */
package fi.alrezo.cs.seco.onki.impl.test;

import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.impl.URIMasterImpl;
import fi.alrezo.cs.seco.onki.model.OnkiId;

import junit.framework.TestCase;

public class URIMasterImplTest extends TestCase {

	public URIMasterImplTest(String name) {
		super(name);
	}

	public void setUp() throws OnkiException {
	}

	public void tearDown() {
	}

	public void testCreatingAndRevertingURIs() throws OnkiException {
		URIMaster u = new URIMasterImpl();
		// The space in this name becomes "+" under URLEncoder, so the group round trip also checks
		// that URLDecoder turns it back into a space.
		String group1Name = "Group One";
		String versionIdStr = "5.3";
		// ":", "/" and "#" are percent-escaped in the concept version URI and must be decoded back
		// by getProxiedURIFromConceptVersionURI for the equality check to pass.
		String concept1URIStr = "http://example.org/test/uris#concept1";
		
		String changeIdStr = "1";
		String crIdStr = "2";
		
		// Produce stuff
		OnkiId group1id = u.getGroupId(group1Name);
		System.out.println("Internal URI for " + group1Name + ": " + group1id.getInternalURI());
		OnkiId group1versionId = u.getGroupVersionId(group1Name, versionIdStr);
		System.out.println("Internal URI for " + group1Name + ", v " + versionIdStr + ": " + group1versionId.getInternalURI());
		OnkiId concept1id = u.getConceptId(concept1URIStr);
		System.out.println("Internal URI for " + concept1URIStr + ": " + concept1id.getInternalURI());
		OnkiId concept1versionId = u.getConceptVersionId(concept1URIStr, versionIdStr);
		System.out.println("Internal URI for " + concept1URIStr + ", v " + versionIdStr + ": " + concept1versionId.getInternalURI());
		
		// Revert the group and group version stuff
		String g1Name = u.getGroupNameFromGroupURI(group1id.getInternalURI());
		System.out.println("  - reverted from group: " + g1Name);
		assertTrue(g1Name.equals(group1Name));
		// This returns the decoded text between NS_VERSION and the last "_v", which here is the
		// plain group name rather than a group URI, so it is compared with group1Name.
		String g1vName = u.getGroupURIFromGroupVersionURI(group1versionId.getInternalURI());
		String g1vId = u.getVersionIdFromGroupVersionURI(group1versionId.getInternalURI());
		System.out.println("  - reverted from group version: " + g1vName + ", v" + g1vId);
		assertTrue(group1Name.equals(g1vName));
		assertTrue(versionIdStr.equals(g1vId));
		// Revert the concept and concept version stuff
		String c1vName = u.getProxiedURIFromConceptVersionURI(concept1versionId.getInternalURI());
		String c1vId = u.getVersionIdFromConceptVersionURI(concept1versionId.getInternalURI());
		System.out.println("  - reverted from concept version: " + c1vName + ", v" + c1vId);
		assertTrue(concept1URIStr.equals(c1vName));
		assertTrue(versionIdStr.equals(c1vId));
		// Change id stuff
		OnkiId changeId = u.getChangeId(group1Name, versionIdStr, changeIdStr);
		System.out.println("Internal Change URI: " + changeId.getInternalURI());
		// The change URI ends in "Group+One_v5.3_c1", and the text after the last "_c" is "1".
		String changeName = u.getChangeIdFromChangeURI(changeId.getInternalURI());
		System.out.println("  - reverted from Change id: " + changeName);
		assertTrue(changeIdStr.equals(changeName));
		// ChangeRequest id stuff
		OnkiId crId = u.getChangeRequestId(group1Name, versionIdStr, crIdStr);
		System.out.println("Internal CR URI: " + crId.getInternalURI());
		String crName = u.getCRIDFromCRURI(crId.getInternalURI());
		System.out.println("  - reverted from CR id: " + crName);
		assertTrue(crIdStr.equals(crName));
	}
	
}
