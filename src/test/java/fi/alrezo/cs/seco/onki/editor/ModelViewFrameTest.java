package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class ModelViewFrameTest extends TestCase {

	private static final String NS = "http://example.org/zoo#";

	/** animal, with cat and dog as its subclasses, each labelled. */
	private File zooFile() throws IOException {
		Model m = ModelFactory.createDefaultModel();
		m.createResource(NS + "animal").addProperty(RDFS.label, "animal");
		m.createResource(NS + "cat").addProperty(RDFS.label, "cat").addProperty(RDFS.subClassOf, m.createResource(NS + "animal"));
		m.createResource(NS + "dog").addProperty(RDFS.label, "dog").addProperty(RDFS.subClassOf, m.createResource(NS + "animal"));
		File file = File.createTempFile("zoo", ".rdf");
		file.deleteOnExit();
		m.write(new FileOutputStream(file));
		return file;
	}

	public void testTreeFollowsRootAndBranch() throws IOException {
		ModelWrapper model = new ModelWrapper();
		model.read(new FileInputStream(zooFile()), "");
		TripleViewTreeModel tree = new TripleViewTreeModel(model);
		Object source = new Object();
		tree.propertyChange(new PropertyChangeEvent(source, "root", null,
				new ResourceWrapper(model.getResource(NS + "animal"))));
		ResourceWrapper subClassOf = new ResourceWrapper(model.createProperty(RDFS.subClassOf.getURI()));
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null, subClassOf));
		assertEquals(2, tree.getChildCount(tree.getRoot()));
		// the same branch again, then another one: only the current branch's children show
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null, subClassOf));
		assertEquals(2, tree.getChildCount(tree.getRoot()));
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null,
				new ResourceWrapper(model.createProperty(RDFS.label.getURI()))));
		assertEquals(0, tree.getChildCount(tree.getRoot()));
	}

	public void testSaveLeavesOutTheVocabulary() throws IOException {
		File file = zooFile();
		ModelViewFrame frame = new ModelViewFrame();
		frame.loadFile(file);
		frame.saveFile();

		Model saved = ModelFactory.createDefaultModel();
		saved.read(new FileInputStream(file), "");
		assertTrue(saved.contains(saved.getResource(NS + "cat"), RDFS.subClassOf, saved.getResource(NS + "animal")));
		assertTrue(saved.contains(saved.getResource(NS + "dog"), RDFS.label, "dog"));
		assertFalse(saved.contains(RDFS.subClassOf, RDF.type, RDF.Property));
		assertEquals(5, saved.size());
	}
}
