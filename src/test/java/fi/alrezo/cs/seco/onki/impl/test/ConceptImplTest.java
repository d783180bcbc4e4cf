/*
 * JUnit tests for concepts in a database-backed repository. setUp reinitializes the storage and
 * opens a fresh repository, and each test creates concepts through it. One test checks stored
 * versions by reopening the database; the other checks home-group assignment and membership.
 */
package fi.alrezo.cs.seco.onki.impl.test;

import fi.alrezo.cs.seco.onki.ONKI;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.impl.JenaDBRepositoryImpl;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.Repository;

import junit.framework.TestCase;

public class ConceptImplTest extends TestCase {

	/**
	 * Replaced in setUp before every test, so no test sees another's repository instance.
	 */
	public Repository repo;
	
	public ConceptImplTest(String name) {
		super(name);
	}
	
	/**
	 * Runs before each test, so each test gets a repository built right after
	 * initializeRepository.
	 */
	public void setUp() throws OnkiException {
		JenaDBRepositoryImpl.initializeRepository();
		repo = ONKI.constructDBRepository();
	}

	public void tearDown() {
	}

	public void testCreation() throws OnkiException {
		String uri = "http://foo.bar/zyx/test#concept1";
		Concept concept = repo.createConcept(uri);
		// With only this version created, it must also be the concept's last version.
		concept.createVersion("1.0");
		// A repository opened afresh reads the concept and its version from the database.
		Concept stored = ONKI.constructDBRepository().getConcept(uri);
		assertEquals(uri, stored.getOriginalURI());
		assertTrue(stored.hasVersion("1.0"));
		assertEquals("1.0", stored.getLastVersionId());
	}
	
	public void testSettingHomeGroup() throws OnkiException {
		Group group = repo.createGroup("First Group");
		Concept concept = repo.createConcept("http://foo.bar/zyx/test#concept1");
		// A freshly created concept starts without a home group.
		assertNull(concept.getHomeGroup());
		concept.setHomeGroup(group);
		assertEquals("First Group", concept.getHomeGroup().getName());
		// Setting the home group must add the concept's latest version to the group's latest
		// version, not just record the group on the concept.
		GroupVersion groupVersion = (GroupVersion) group.getVersion(group.getLastVersionId());
		assertTrue(groupVersion.hasConcept(concept.getVersion(concept.getLastVersionId())));
	}
	
}
