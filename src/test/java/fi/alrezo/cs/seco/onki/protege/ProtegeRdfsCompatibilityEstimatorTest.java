/*
 * Writes a small RDF/XML schema and its instance data to a temporary file, and runs the estimator
 * on that file. The report goes to System.out, so the test captures it and searches it for the
 * total of implicit property uses.
 */
package fi.alrezo.cs.seco.onki.protege;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import junit.framework.TestCase;

public class ProtegeRdfsCompatibilityEstimatorTest extends TestCase {

	/**
	 * tom is typed with a subclass of the domain of name, so his use of it is explicit; felix,
	 * typed with a blank class, and a blank subject use it implicitly.
	 */
	private static final String RDF =
		"<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
		+ " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#' xmlns:ex='http://example.org/zoo#'>"
		+ "<rdfs:Class rdf:about='http://example.org/zoo#Animal'/>"
		+ "<rdfs:Class rdf:about='http://example.org/zoo#Cat'>"
		+ "<rdfs:subClassOf rdf:resource='http://example.org/zoo#Animal'/></rdfs:Class>"
		+ "<rdf:Property rdf:about='http://example.org/zoo#name'>"
		+ "<rdfs:domain rdf:resource='http://example.org/zoo#Animal'/></rdf:Property>"
		+ "<ex:Cat rdf:about='http://example.org/zoo#tom'><ex:name>Tom</ex:name></ex:Cat>"
		+ "<rdf:Description rdf:about='http://example.org/zoo#felix'>"
		+ "<rdf:type><rdfs:Class/></rdf:type><ex:name>Felix</ex:name></rdf:Description>"
		+ "<rdf:Description><ex:name>nobody</ex:name></rdf:Description>"
		+ "</rdf:RDF>";

	public void testImplicitPropertyUses() throws IOException {
		File file = File.createTempFile("zoo", ".rdf");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(RDF);
		// Closing the writer flushes the text before the estimator reads the file.
		writer.close();
		ProtegeRdfsCompatibilityEstimator estimator = new ProtegeRdfsCompatibilityEstimator();
		estimator.addFile(file.getPath());

		ByteArrayOutputStream report = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is swapped for a buffer because analyze prints its report there.
		System.setOut(new PrintStream(report));
		try {
			estimator.analyze();
		} finally {
			// Restoring the stream in finally keeps later output visible even if analyze throws.
			System.setOut(stdout);
		}
		// Per the RDF constant's comment, felix and the blank subject use name implicitly and tom
		// does not, which makes a total of 2. The whole report is the failure message.
		assertTrue(report.toString(), report.toString().contains("TOTAL 2 IMPLICIT PROPERTY DECLARATIONS IDENTIFIED"));
	}
}
