/*
 * Writes one RDF file and maps it to the root animal in the authoritative properties. It then has
 * BranchCombiner follow rdfs:subClassOf both below and above the root. Last it reads the saved
 * result to check that each statement appears just once.
 */
package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import junit.framework.TestCase;

public class BranchCombinerTest extends TestCase {

	private static final String NS = "http://example.org/zoo#";

	/**
	 * Followed both ways from animal, the branch of cat is combined once, with the blank
	 * restriction cat is a subclass of and animal's Finnish label.
	 */
	public void testCombinesBothWays() throws IOException {
		Model m = ModelFactory.createDefaultModel();
		Resource animal = m.createResource(NS + "animal").addProperty(RDFS.label, m.createLiteral("eläin", "fi"));
		Resource restriction = m.createResource().addProperty(OWL.onProperty, m.createResource(NS + "eats"));
		// cat is linked both to animal and to a blank restriction, so the restriction is reached
		// only through cat.
		m.createResource(NS + "cat").addProperty(RDFS.subClassOf, animal).addProperty(RDFS.subClassOf, restriction);
		File in = File.createTempFile("zoo", ".rdf");
		in.deleteOnExit();
		m.write(new FileOutputStream(in));
		File out = File.createTempFile("combined", ".rdf");
		out.deleteOnExit();

		Properties mapping = new Properties();
		// The authoritative mapping is from the file's path to the root resource its branch starts
		// at.
		mapping.setProperty(in.getPath(), NS + "animal");
		Properties branching = new Properties();
		branching.setProperty("file.order", in.getPath());
		branching.setProperty("branches.below", RDFS.subClassOf.getURI());
		branching.setProperty("branches.above", RDFS.subClassOf.getURI());
		BranchCombiner combiner = new BranchCombiner();
		combiner.setAuthoritativeProperties(mapping);
		combiner.setBranchingProperties(branching);
		combiner.performCombination();
		combiner.saveModelTo(out.getPath());

		Model combined = ModelFactory.createDefaultModel();
		combined.read(new FileInputStream(out), "");
		assertTrue(combined.contains(combined.getResource(NS + "animal"), RDFS.label, combined.createLiteral("eläin", "fi")));
		// The restriction is blank, so it is found by its onProperty statement rather than by URI.
		Resource combinedRestriction = combined.listSubjectsWithProperty(OWL.onProperty).nextResource();
		assertTrue(combined.contains(combined.getResource(NS + "cat"), RDFS.subClassOf, combinedRestriction));
		// Four statements: animal's label, cat's two subClassOf links and the restriction's
		// onProperty. Following both ways must not add them twice.
		assertEquals(4, combined.size());
	}
}
