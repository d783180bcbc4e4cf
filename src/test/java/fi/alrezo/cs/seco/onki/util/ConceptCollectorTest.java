/*
 * Builds a file where cat sits below animal, kitten below cat, and dog has no link to animal. It
 * has ConceptCollector move the branch under animal into a new file. The test then reads both
 * files: the new one must hold cat and kitten, marked with the source file's name, and not dog.
 * The source must mark cat with the target file's name.
 */
package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class ConceptCollectorTest extends TestCase {

	private static final String NS = "http://example.org/zoo#";

	/** cat and its subclass kitten move below animal into the new file; dog stays. */
	public void testCollectsTheSubclasses() throws IOException {
		Model m = ModelFactory.createDefaultModel();
		Resource animal = m.createResource(NS + "animal").addProperty(RDFS.label, "animal");
		Resource cat = m.createResource(NS + "cat").addProperty(RDFS.subClassOf, animal)
				.addProperty(RDFS.label, m.createLiteral("kissa", "fi"));
		// kitten reaches animal only through cat, so collecting it needs more than one step down.
		m.createResource(NS + "kitten").addProperty(RDFS.subClassOf, cat);
		m.createResource(NS + "dog").addProperty(RDFS.label, "dog");
		File source = File.createTempFile("zoo", ".rdf");
		source.deleteOnExit();
		m.write(new FileOutputStream(source));
		File target = File.createTempFile("cats", ".rdf");
		target.deleteOnExit();

		ConceptCollector collector = new ConceptCollector();
		collector.setMoveRootURI(NS + "animal");
		collector.setNewOntologyFileName(target.getPath());
		collector.addOntologyFileName(source.getPath());
		collector.performCollection();

		Model moved = ModelFactory.createDefaultModel();
		moved.read(new FileInputStream(target), "");
		assertTrue(moved.contains(moved.getResource(NS + "cat"), RDFS.label, moved.createLiteral("kissa", "fi")));
		assertTrue(moved.contains(moved.getResource(NS + "kitten"), RDFS.subClassOf, moved.getResource(NS + "cat")));
		// The moved cat records, under PROP_PROXYINFILE, the bare name of the file it came from,
		// not its path.
		assertTrue(moved.contains(moved.getResource(NS + "cat"), moved.createProperty(ConceptCollector.PROP_PROXYINFILE), source.getName()));
		// dog has no subClassOf path to animal, so nothing about it moves.
		assertFalse(moved.containsResource(moved.getResource(NS + "dog")));
		Model marked = ModelFactory.createDefaultModel();
		marked.read(new FileInputStream(source), "");
		// The source file is rewritten so that cat points, under PROP_PROXYORIGINALINFILE, to the
		// new file's name.
		assertTrue(marked.contains(marked.getResource(NS + "cat"),
				marked.createProperty(ConceptCollector.PROP_PROXYORIGINALINFILE), target.getName()));
	}
}
