/*
 * Tests SemanticUtils against an in-memory Protégé Frames knowledge base that createZoo builds.
 * Its project file location is a fresh temporary directory, where proxy updates look for the files
 * they read. The operations are split, merge, move, proxy creation and update, and marking a class
 * deleted. Each is checked for the classes it creates or changes, and for the one instance it adds
 * to the matching ysochanges class, whose before and after slots hold the affected frames. A class
 * marked deleted gets a "___DELETED " label and proxy:Proxy as its only direct superclass. Without
 * proxy:Proxy, creating a proxy or marking a class deleted is expected to fail.
 */
package fi.alrezo.cs.seco.onki.protege;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;

import fi.alrezo.cs.seco.onki.OnkiException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import junit.framework.TestCase;

public class SemanticUtilsTest extends TestCase {

	private File m_dir;
	private KnowledgeBase m_kb;
	private SemanticUtils m_utils;

	public void setUp() throws IOException {
		// createTempFile reserves a unique name. Deleting that file and making a directory under
		// the same name gives the test a private folder.
		m_dir = File.createTempFile("zoo", "");
		m_dir.delete();
		m_dir.mkdir();
		m_kb = createZoo(m_dir, true);
		m_utils = new SemanticUtils(m_kb);
	}

	/**
	 * A Frames knowledge base with the classes and slots that SemanticUtils and the tabs look up,
	 * and animal with its subclasses cat and dog, all of metaclass YSOconcept. The project file
	 * is zoo.pprj in dir; withProxyCls false leaves out proxy:Proxy.
	 */
	static KnowledgeBase createZoo(File dir, boolean withProxyCls) {
		// The list passed in is where project creation collects its errors; the test does not read
		// it.
		Project project = Project.createNewProject(null, new ArrayList());
		// Setting the project URI places zoo.pprj in dir, and the test later writes zoo.rdfs in
		// that same folder for updateProxies to read.
		project.setProjectURI(new File(dir, "zoo.pprj").toURI());
		KnowledgeBase kb = project.getKnowledgeBase();
		Collection standardClass = Collections.singleton(kb.getCls(":STANDARD-CLASS"));
		Collection thing = Collections.singleton(kb.getRootCls());

		// YSOconcept is a metaclass, so its template slots become own slots of its instance
		// classes. That is why animal, cat, dog and proxies can carry a label, proxyFor and
		// proxyOriginalInFile.
		Cls ysoConcept = metaCls(kb, "YSOconcept", new String[] {"label", "proxy:proxyFor", "proxy:proxyOriginalInFile"});
		if (withProxyCls) {
			// testMissingClasses passes false to get a knowledge base without this class.
			kb.createCls("proxy:Proxy", thing, ysoConcept);
		}
		String[] changeSlots = {"ysochanges:before", "ysochanges:after"};
		String[] changes = {"ysochanges:split", "ysochanges:merged", "ysochanges:propertyValueChange"};
		for (int i = 0; i < changes.length; i++) {
			Cls change = kb.createCls(changes[i], thing);
			for (int j = 0; j < changeSlots.length; j++) {
				// All three change classes share the same two slots, so each slot is made once and
				// then looked up.
				Slot slot = kb.getSlot(changeSlots[j]) != null ? kb.getSlot(changeSlots[j]) : kb.createSlot(changeSlots[j]);
				// The after slot must take several frames, as split records two fragments there,
				// and ANY lets it hold classes.
				slot.setAllowsMultipleValues(true);
				slot.setValueType(ValueType.ANY);
				change.addDirectTemplateSlot(slot);
			}
		}
		Cls versioning = metaCls(kb, "versioning:Versioning", new String[] {"versioning:title", "versioning:identifier"});
		Cls zooVersion = kb.createCls("ZooVersion", thing, versioning);
		zooVersion.setOwnSlotValue(kb.getSlot("versioning:title"), "Zoo");
		zooVersion.setOwnSlotValue(kb.getSlot("versioning:identifier"), "1.0");

		// animal and its subclasses are instances of YSOconcept, with label values equal to their
		// names.
		Cls animal = kb.createCls("animal", thing, ysoConcept);
		animal.setOwnSlotValue(kb.getSlot("label"), "animal");
		String[] subclasses = {"cat", "dog"};
		for (int i = 0; i < subclasses.length; i++) {
			kb.createCls(subclasses[i], Collections.singleton(animal), ysoConcept)
				.setOwnSlotValue(kb.getSlot("label"), subclasses[i]);
		}
		return kb;
	}

	private static Cls metaCls(KnowledgeBase kb, String name, String[] slotNames) {
		// Subclassing :STANDARD-CLASS makes the instances of this class classes themselves.
		Cls metaCls = kb.createCls(name, Collections.singleton(kb.getCls(":STANDARD-CLASS")));
		for (int i = 0; i < slotNames.length; i++) {
			metaCls.addDirectTemplateSlot(kb.createSlot(slotNames[i]));
		}
		return metaCls;
	}

	private Object value(Frame frame, String slotName) {
		return frame.getOwnSlotValue(m_kb.getSlot(slotName));
	}

	/** The one instance of a change class. */
	private Instance change(String clsName) {
		Collection instances = m_kb.getCls(clsName).getDirectInstances();
		// Exactly one instance means the test's operation recorded a single change of this kind.
		assertEquals(1, instances.size());
		return (Instance) instances.iterator().next();
	}

	private void assertDeleted(Cls cls) {
		assertEquals("___DELETED " + cls.getName(), value(cls, "label"));
		assertEquals(Collections.singletonList(m_kb.getCls("proxy:Proxy")), new ArrayList(cls.getDirectSuperclasses()));
	}

	public void testSplit() throws OnkiException {
		Cls cat = m_kb.getCls("cat");
		// Splitting into 2 gives two fragment classes. The first is named cat_zoo_1, the second is
		// labelled "cat 2", and both keep cat's superclass animal.
		Frame[] fragments = m_utils.split(cat, 2);
		assertEquals("cat_zoo_1", fragments[0].getName());
		assertEquals("cat 2", value(fragments[1], "label"));
		assertTrue(((Cls) fragments[1]).getDirectSuperclasses().contains(m_kb.getCls("animal")));
		assertDeleted(cat);
		Instance split = change("ysochanges:split");
		assertEquals(cat, value(split, "ysochanges:before"));
		// The split change records cat as before and both fragments as after.
		assertEquals(2, split.getOwnSlotValues(m_kb.getSlot("ysochanges:after")).size());
	}

	public void testMerge() throws OnkiException {
		Cls cat = m_kb.getCls("cat");
		Cls dog = m_kb.getCls("dog");
		// The merged class takes the first class's label, "cat", keeps the shared superclass
		// animal, and records itself as after in the merged change.
		Cls merged = (Cls) m_utils.merge(Arrays.asList(new Cls[] {cat, dog}));
		assertEquals("mergedEntity_zoo_1", merged.getName());
		assertEquals("cat", value(merged, "label"));
		assertTrue(merged.getDirectSuperclasses().contains(m_kb.getCls("animal")));
		assertDeleted(cat);
		assertDeleted(dog);
		assertEquals(merged, value(change("ysochanges:merged"), "ysochanges:after"));

		try {
			// Merging needs at least two classes, so a one-element list throws OnkiException.
			m_utils.merge(Collections.singletonList(merged));
			fail("merged a single class");
		} catch (OnkiException expected) {
		}
	}

	public void testMove() throws OnkiException {
		Cls cat = m_kb.getCls("cat");
		Cls dog = m_kb.getCls("dog");
		// Moving cat under dog replaces animal, so dog is its only direct superclass, and the
		// change records animal as before and dog as after.
		m_utils.move(Collections.singletonList(cat), dog);
		assertEquals(Collections.singletonList(dog), new ArrayList(cat.getDirectSuperclasses()));
		Instance move = change("ysochanges:propertyValueChange");
		assertEquals(m_kb.getCls("animal"), value(move, "ysochanges:before"));
		assertEquals(dog, value(move, "ysochanges:after"));
	}

	public void testCreateProxyThenUpdateItFromItsFile() throws OnkiException, IOException {
		// With no label given, the proxy still gets the label "cat". Its file name is the URI
		// path's last segment, zoo, plus ".rdfs".
		Cls proxy = (Cls) m_utils.createProxy("http://example.org/zoo#cat", null);
		assertEquals("cat_zoo_1", proxy.getName());
		assertEquals(m_kb.getCls("YSOconcept"), proxy.getDirectType());
		assertTrue(proxy.getDirectSuperclasses().contains(m_kb.getCls("proxy:Proxy")));
		assertEquals("http://example.org/zoo#cat", value(proxy, "proxy:proxyFor"));
		assertEquals("cat", value(proxy, "label"));
		assertEquals("zoo.rdfs", value(proxy, "proxy:proxyOriginalInFile"));
		// a dated file name: proxyFor drops the date, keeping the slash before the name
		Cls eagle = (Cls) m_utils.createProxy("http://example.org/onto/Birds_2005#eagle", "golden eagle");
		// Birds_2005 stays whole in the file name, Birds_2005.rdfs.
		assertEquals("http://example.org/onto/Birds_#eagle", value(eagle, "proxy:proxyFor"));
		assertEquals("Birds_2005.rdfs", value(eagle, "proxy:proxyOriginalInFile"));

		FileWriter file = new FileWriter(new File(m_dir, "zoo.rdfs"));
		file.write("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#'>"
				+ "<rdfs:Class rdf:about='http://example.org/zoo#cat'><rdfs:label>kissa</rdfs:label></rdfs:Class>"
				+ "</rdf:RDF>");
		file.close();
		// The proxy's file, zoo.rdfs, now labels cat as "kissa", and updating copies that label
		// onto the proxy.
		m_utils.updateProxies(Collections.singletonList(proxy));
		assertEquals("kissa", value(proxy, "label"));
	}

	public void testMissingClasses() throws IOException {
		// This knowledge base lacks proxy:Proxy, so both calls below are expected to throw
		// OnkiException.
		m_utils = new SemanticUtils(createZoo(m_dir, false));
		try {
			m_utils.createProxy("http://example.org/zoo#cat", "cat");
			fail("made a proxy without proxy:Proxy");
		} catch (OnkiException expected) {
		}
		try {
			m_utils.markDeleted(m_utils.getKB().getCls("cat"));
			fail("marked a class deleted without proxy:Proxy");
		} catch (OnkiException expected) {
		}
	}
}
