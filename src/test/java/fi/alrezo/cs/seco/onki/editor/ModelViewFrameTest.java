/*
 * Checks the editor's Swing models and frame against a small labelled class tree that zooFile
 * writes to a temporary RDF/XML file. The tree test drives TripleViewTreeModel only through
 * PropertyChangeEvents, setting "root" before any "branch", and reads the children that result.
 * The selector test wires JTreeProjectionSelector to the tree model as its listener, so a choice
 * in its first combo box reaches the tree the same way. The last tests append to a combo box model
 * under a JList, and save a frame back over the file it loaded.
 */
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
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTree;

import junit.framework.TestCase;

public class ModelViewFrameTest extends TestCase {

	private static final String NS = "http://example.org/zoo#";

	/** animal, with cat and dog as its subclasses, each labelled. */
	private File zooFile() throws IOException {
		Model m = ModelFactory.createDefaultModel();
		m.createResource(NS + "animal").addProperty(RDFS.label, "animal");
		m.createResource(NS + "cat").addProperty(RDFS.label, "cat").addProperty(RDFS.subClassOf, m.createResource(NS + "animal"));
		m.createResource(NS + "dog").addProperty(RDFS.label, "dog").addProperty(RDFS.subClassOf, m.createResource(NS + "animal"));
		// createTempFile gives each call its own name, and deleteOnExit removes the file when the
		// JVM ends.
		File file = File.createTempFile("zoo", ".rdf");
		file.deleteOnExit();
		// Jena writes RDF/XML by default, which ModelWrapper.read and Model.read below parse with
		// an empty base.
		m.write(new FileOutputStream(file));
		return file;
	}

	public void testTreeFollowsRootAndBranch() throws IOException {
		ModelWrapper model = new ModelWrapper();
		model.read(new FileInputStream(zooFile()), "");
		TripleViewTreeModel tree = new TripleViewTreeModel(model);
		// An event needs a non-null source, since EventObject rejects null, so any fresh object
		// serves here.
		Object source = new Object();
		tree.propertyChange(new PropertyChangeEvent(source, "root", null,
				new ResourceWrapper(model.getResource(NS + "animal"))));
		ResourceWrapper subClassOf = new ResourceWrapper(model.createProperty(RDFS.subClassOf.getURI()));
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null, subClassOf));
		// The two children are the subjects cat and dog, whose subClassOf statements point at the
		// root animal.
		assertEquals(2, tree.getChildCount(tree.getRoot()));
		// the same branch again, then another one: only the current branch's children show
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null, subClassOf));
		// The count stays 2 rather than growing to 4, so setting an equal branch must not add
		// children on top of the old ones.
		assertEquals(2, tree.getChildCount(tree.getRoot()));
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null,
				new ResourceWrapper(model.createProperty(RDFS.label.getURI()))));
		// No statement has animal as the object of rdfs:label, because labels are literals, so the
		// root has no children.
		assertEquals(0, tree.getChildCount(tree.getRoot()));

		// a cycle along the branch: a resource met again on its own path is not expanded again
		model.add(model.createStatement(model.getResource(NS + "dog"), model.createProperty(RDFS.subClassOf.getURI()),
				model.getResource(NS + "dog")));
		tree.propertyChange(new PropertyChangeEvent(source, "branch", null, subClassOf));
		// The test fixes no order among the children, so it finds dog by the text its node shows.
		Object dog = tree.getChild(tree.getRoot(), 0);
		if (!"dog".equals(dog.toString()))
			dog = tree.getChild(tree.getRoot(), 1);
		// dog now has one child, itself, through the added dog subClassOf dog statement; that
		// inner copy must be a leaf.
		assertEquals(1, tree.getChildCount(dog));
		assertTrue(tree.isLeaf(tree.getChild(dog, 0)));
	}

	/** Clearing the selector's choices, as opening a file does, empties the tree view. */
	public void testClearedSelectionEmptiesTheTree() throws IOException {
		ModelWrapper model = new ModelWrapper();
		model.read(new FileInputStream(zooFile()), "");
		TripleViewTreeModel treeModel = new TripleViewTreeModel(model);
		JTreeProjectionSelector selector = new JTreeProjectionSelector(model);
		selector.addPropertyChangeListener(treeModel);
		JTree view = new JTree(treeModel);
		((JComboBox) selector.getComponent(0)).setSelectedIndex(0);
		// One row is the new root with its children still collapsed.
		assertEquals(1, view.getRowCount());

		selector.clearSelection();
		assertNull(treeModel.getRoot());
		assertEquals(0, view.getRowCount());
	}

	/** Items appended to a box that holds some are added after them, in the box's list view too. */
	public void testAppendKeepsTheSelectedRow() {
		DynamicBackendComboBoxModel box = new DynamicBackendComboBoxModel();
		box.append(Arrays.asList(new String[] {"a", "b", "c"}));
		JList view = new JList(box);
		view.setSelectedIndex(2);
		box.append(Arrays.asList(new String[] {"d", "e"}));
		// Index 2 still holds "c" after d and e land at indexes 3 and 4, and the JList keeps that
		// row selected through the model's change events.
		assertEquals("c", view.getSelectedValue());
	}

	public void testSaveWithNoFileOpenedFails() {
		try {
			// A new frame has loaded no file, so saveFile is expected to throw IOException.
			new ModelViewFrame().saveFile();
			fail("a frame with no file saved");
		} catch (IOException expected) {
		}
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
		// Five statements are exactly the zoo's: three labels plus two subClassOf links, with
		// nothing added by the load.
		assertEquals(5, saved.size());
	}
}
