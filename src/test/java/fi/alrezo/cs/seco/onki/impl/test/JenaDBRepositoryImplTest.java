package fi.alrezo.cs.seco.onki.impl.test;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Model;

import fi.alrezo.cs.seco.onki.ONKI;
import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.impl.JenaDBRepositoryImpl;
import fi.alrezo.cs.seco.onki.model.Repository;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class JenaDBRepositoryImplTest extends TestCase {

	public JenaDBRepositoryImplTest(String name) {
		super(name);
	}

	public void setUp() throws OnkiException {
		JenaDBRepositoryImpl.initializeRepository();
	}

	public void tearDown() {
	}

	public void testCoreProperties() throws OnkiException {
		Repository repo = ONKI.constructDBRepository();
		assertTrue(repo != null);

		// Only context and model just for sanity's sake
		OnkiContext c = repo.getContext();
		assertTrue(c != null);
		Model m = c.getModel();
		assertTrue(m != null);
		Repository r = c.getRepository();
		assertTrue(r != null);
		// The context must point back to the very same repository instance, not merely an equal
		// one.
		assertTrue(r == repo);
	}
	
	public void testListingGroups() throws OnkiException {
		Repository repo = ONKI.constructDBRepository();
		// First, list the groups in the repository and the group id's
		Bag groups = repo.listGroups();
		// Relies on setUp leaving the repository without groups.
		assertTrue(groups.size() == 0);
		List groupIds = repo.listGroupNames();
		assertTrue(groupIds.size() == 0);
	}


	public void testCreatingAndGettingGroups() throws OnkiException {
		Repository repo = ONKI.constructDBRepository();
		// First, list the groups in the repository and the group id's
		Bag groups = repo.listGroups();
		assertTrue(groups.size() == 0);
		// Create the groups
		String group1Name = "First Group";
		String group2Name = "Second Group";
		String group3Part1 = "First ";
		String group3Part2 = "Second Group";
		repo.createGroup(group1Name);
		// The Bag was fetched before createGroup, so it must reflect later additions rather than
		// hold a snapshot.
		assertTrue(groups.size() == 1);
		assertTrue(repo.listGroupNames().size() == 1);
		repo.createGroup(group2Name);
		assertTrue(groups.size() == 2);
		assertTrue(repo.listGroupNames().size() == 2);
		// List group ids
		System.out.println("Listing group Ids in repository:");
		List groupIdList = repo.listGroupNames();
		Iterator groupIdIter = groupIdList.iterator();
		while (groupIdIter.hasNext()) {
			String groupIdStr = (String) groupIdIter.next();
			System.out.println("  - group: " + groupIdStr);
		}
		// Check that can't add groups with previous name
		try {
			repo.createGroup(group1Name);
			// Reached only if creating a group with a name already in use does not throw.
			assertTrue(false);
		} catch (OnkiException oe) {
			// No problem
		}
		// Check that can't get that other group that did not exist especially even though it could be
		// assembled from a couple of group's names
		assertFalse(repo.hasGroup(group3Part1 + group3Part2));
		assertTrue(groups.size() == 2);
		assertTrue(repo.listGroupNames().size() == 2);
	}
	
	public void testAddingConceptsToEmptyGroup() throws OnkiException {
		Repository repo = ONKI.constructDBRepository();
		// First, list the groups in the repository and the group id's
		Bag groups = repo.listGroups();
		assertTrue(groups.size() == 0);
		// Create a group
		String group1Name = "First Group";
		String concept1URIStr = "http://foo.bar/zyx/test#concept1";
		String versionIdStr = "LAT/EST/";
		repo.createGroup(group1Name);
		assertTrue(groups.size() == 1);
	}
	
}
