package fi.alrezo.cs.seco.onki.panic;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class JRDFFilePanelTest extends TestCase {

	private static final String NS = "http://example.org/zoo#";
	private static final String ORIGINAL_IN_FILE = "http://pro.xy/proxy#proxyOriginalInFile";

	private JRDFFilePanel left;
	private JRDFFilePanel right;

	/** Opens a file in each of two linked panels, as NaiveMoverGUI links them. */
	public void setUp() throws IOException {
		Model l = ModelFactory.createDefaultModel();
		Resource animal = l.createResource(NS + "animal").addProperty(RDFS.label, l.createLiteral("animal", "en"));
		l.createResource(NS + "cat").addProperty(RDFS.label, "cat").addProperty(RDFS.subClassOf, animal);
		Model r = ModelFactory.createDefaultModel();
		r.createResource(NS + "tom").addProperty(RDF.type, r.createResource(NS + "cat"));
		left = new JRDFFilePanel();
		right = new JRDFFilePanel();
		left.setOtherPanel(right);
		right.setOtherPanel(left);
		left.openFile(write(l, "left"));
		right.openFile(write(r, "right"));
	}

	private File write(Model m, String name) throws IOException {
		File file = File.createTempFile(name, ".rdf");
		file.deleteOnExit();
		m.write(new FileOutputStream(file));
		return file;
	}

	public void testMoveLeavesAProxyHere() {
		left.move(NS + "cat");
		Resource rightCat = right.m_model.getResource(NS + "cat");
		assertTrue(rightCat.hasProperty(RDFS.label, "cat"));
		assertFalse(rightCat.hasProperty(right.m_model.createProperty(ORIGINAL_IN_FILE)));
		// the moved statements left this model, which keeps a proxy of them instead
		Resource leftCat = left.m_model.getResource(NS + "cat");
		assertTrue(leftCat.hasProperty(left.m_model.createProperty(ORIGINAL_IN_FILE)));
		assertTrue(leftCat.hasProperty(RDFS.label, "cat"));
		// animal's label and the proxy's label, subClassOf and marker
		assertEquals(4, left.m_model.size());
	}

	public void testAutoCreateProxies() {
		right.autoCreateProxies();
		Property originalInFile = right.m_model.createProperty(ORIGINAL_IN_FILE);
		Resource cat = right.m_model.getResource(NS + "cat");
		assertTrue(cat.hasProperty(RDFS.label, "cat"));
		assertTrue(cat.hasProperty(originalInFile));
		assertTrue(left.m_model.getResource(NS + "cat")
				.hasProperty(left.m_model.createProperty("http://pro.xy/proxy#proxyInFile")));
		// the next run proxies what the new proxy links to; then there is nothing left to proxy
		right.autoCreateProxies();
		assertTrue(right.m_model.getResource(NS + "animal").hasProperty(originalInFile));
		// the proxy's label keeps its language
		assertTrue(right.m_model.getResource(NS + "animal").hasProperty(RDFS.label,
				ModelFactory.createDefaultModel().createLiteral("animal", "en")));
		long size = right.m_model.size();
		right.autoCreateProxies();
		assertEquals(size, right.m_model.size());
	}
}
