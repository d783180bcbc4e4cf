/*
 * Exercises the database-backed Repository and its groups, versions, concepts and change requests
 * through the public ONKI entry points. setUp initialises the repository and opens it again before
 * every test. testRemovals starts by expecting no "Zoo" group, even though other tests create one,
 * so each test relies on that reset. Concepts are looked up by their original URI, or by the
 * internal URI that the repository's URIMaster assigns. Imports and publishing yield GroupVersions
 * that hold the concept versions.
 */
package fi.alrezo.cs.seco.onki.impl.test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import fi.alrezo.cs.seco.onki.ONKI;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.ConceptVersion;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.Repository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

public class GroupImplTest extends TestCase {

	private static final String NS = "http://example.org/zoo#";

	public Repository repo;

	public void setUp() throws OnkiException {
		ONKI.initializeRepository();
		repo = ONKI.constructDBRepository();
	}

	/** animal, with cat and dog as its subclasses, each labelled. */
	private Model zoo() {
		Model m = ModelFactory.createDefaultModel();
		Resource animal = m.createResource(NS + "animal").addProperty(RDFS.label, "animal");
		m.createResource(NS + "cat").addProperty(RDFS.label, "cat").addProperty(RDFS.subClassOf, animal);
		m.createResource(NS + "dog").addProperty(RDFS.label, "dog").addProperty(RDFS.subClassOf, animal);
		return m;
	}

	public void testImportThenExport() throws OnkiException {
		// importGroup creates the group and its first version in one call and returns that
		// version, as testRemovals uses it.
		repo.importGroup("YSO 04", zoo());
		// read back through a repository opened afresh, as GroupExporter does
		Group group = ONKI.constructDBRepository().getGroup("YSO 04");
		// After a single import, the last version id names the version that import made.
		GroupVersion version = (GroupVersion) group.getVersion(group.getLastVersionId());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The version is written as RDF/XML, which the lines below parse back with an empty base.
		version.exportForDevelopment(out);

		Model exported = ModelFactory.createDefaultModel();
		exported.read(new ByteArrayInputStream(out.toByteArray()), "");
		Resource animal = exported.getResource(NS + "animal");
		assertTrue(exported.contains(animal, RDFS.label, "animal"));
		assertTrue(exported.contains(exported.getResource(NS + "cat"), RDFS.label, "cat"));
		assertTrue(exported.contains(exported.getResource(NS + "cat"), RDFS.subClassOf, animal));
		assertTrue(exported.contains(exported.getResource(NS + "dog"), RDFS.subClassOf, animal));
	}

	/** A later import links to the version that an object imported earlier has. */
	public void testImportLinksTheObjectsLatestVersion() throws OnkiException {
		Group group = repo.createGroup("Zoo");
		Model first = ModelFactory.createDefaultModel();
		first.createResource(NS + "animal").addProperty(RDFS.label, "animal");
		// Import 1.0 holds only animal. Import 2.0 then mentions animal only as the object of
		// cat's subClassOf.
		group.importVersion(first, "1.0");
		Model second = ModelFactory.createDefaultModel();
		second.createResource(NS + "cat").addProperty(RDFS.subClassOf, second.createResource(NS + "animal"));
		group.importVersion(second, "2.0");

		Resource cat = repo.getConcept(NS + "cat").getVersion("2.0").getResource();
		Resource animal = repo.getConcept(NS + "animal").getVersion("1.0").getResource();
		// cat's 2.0 resource must link to animal's 1.0 resource, since import 2.0 gave animal no
		// version of its own.
		assertTrue(cat.hasProperty(repo.getContext().getModel().createProperty(RDFS.subClassOf.getURI()), animal));
	}

	public void testPublishedVersionRefusesChanges() throws OnkiException {
		Group group = repo.createGroup("Zoo");
		// publishVersion both imports the model and publishes it, giving each concept the version
		// id 2.0.
		GroupVersion published = group.publishVersion(zoo(), "2.0");
		Concept cat = repo.getConcept(NS + "cat");
		// cat has exactly one version, the published one.
		assertEquals(Arrays.asList(new String[] {"2.0"}), cat.listVersionIds());
		try {
			published.addConcept((ConceptVersion) cat.getVersion("2.0"));
			fail("a published version took a concept");
		} catch (OnkiException expected) {
		}
		try {
			published.removeConcept(cat);
			fail("a published version gave up a concept");
		} catch (OnkiException expected) {
		}
		// Both refused calls leave the version unchanged, so cat is still in it.
		assertTrue(published.hasConcept(NS + "cat"));
	}

	public void testChangeRequests() throws OnkiException {
		Group group = repo.createGroup("Zoo");
		// The request is added through a second handle to the group, so the counts below check
		// that both handles see the same stored requests.
		String id = repo.getGroup("Zoo").addChangeRequest().getID().getInternalURI();
		assertEquals(1, group.listChangeRequestIds().size());
		// The ids come back as Strings, and the only one must resolve to the request just added.
		String crId = (String) group.listChangeRequestIds().get(0);
		assertEquals(id, group.getChangeRequest(crId).getID().getInternalURI());
		assertEquals(1, group.listChangeRequests().size());

		group.removeChangeRequest(crId);
		assertEquals(0, group.listChangeRequestIds().size());
	}

	public void testRemovals() throws OnkiException {
		// Removing a group that does not exist reports false rather than throwing.
		assertFalse(repo.removeGroup("Zoo"));
		GroupVersion version = repo.importGroup("Zoo", zoo());
		Concept cat = repo.getConcept(NS + "cat");
		URIMaster u = repo.getContext().getURIMaster();
		// hasConcept accepts the internal URI from the URIMaster here and the original URI below.
		assertTrue(version.hasConcept(u.getConceptId(NS + "cat").getInternalURI()));

		version.removeConcept(cat);
		assertFalse(version.hasConcept(NS + "cat"));
		assertTrue(version.hasConcept(NS + "dog"));
		// The two ids left are those of animal and dog.
		assertEquals(2, version.listConceptIds().size());

		// removeConcept returns the removed concept's id, whose original URI is the one passed in.
		assertEquals(NS + "cat", repo.removeConcept(NS + "cat").getOriginalURI());
		// The repository's concept bag loses cat but still holds dog.
		assertFalse(repo.getContext().getModel().getBag(URIMaster.CONCEPT_BAG_URI).contains(cat.getResource()));
		assertTrue(repo.getContext().getModel().getBag(URIMaster.CONCEPT_BAG_URI)
				.contains(repo.getConcept(NS + "dog").getResource()));

		assertTrue(repo.removeGroup("Zoo"));
		assertFalse(repo.hasGroup("Zoo"));
		assertEquals(0, repo.listGroupNames().size());
	}
}
