/*
 * Loads one or more RDF files into a single Jena model and prints a report on three checks:
 * unusual characters in subject URIs, subjects with more than one rdf:type, and properties used on
 * a subject that matches none of that property's rdfs:domain classes. addFile must be called for
 * every file before analyze, because analyze reads only the streams queued by then and closes each
 * one after parsing it. belongsToDomain and isSubClassOf answer the domain check by following
 * rdf:type and rdfs:subClassOf statements in the same model.
 */
package fi.alrezo.cs.seco.onki.protege;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class ProtegeRdfsCompatibilityEstimator {
	private static final String m_CVS_ID = "$Id: ProtegeRdfsCompatibilityEstimator.java,v 1.2 2005/05/16 13:29:12 jdoe Exp $";
	
	/**
	 * Holds FileInputStreams that addFile opened, in the order they were added; analyze reads them
	 * and then closes them.
	 */
	private ArrayList m_inputs;
	private Model m_model;

	public ProtegeRdfsCompatibilityEstimator() {
		this.m_model = ModelFactory.createDefaultModel();
		this.m_inputs = new ArrayList();
	}

	/**
	 * The file is opened at once, so a missing file throws FileNotFoundException here and not
	 * later in analyze.
	 */
	public void addFile(String filename) throws IOException {
		this.m_inputs.add(new FileInputStream(filename));
	}

	public void analyze() throws IOException {
  		System.out.println(this.getClass());
		System.out.println(m_CVS_ID);
		System.out.println("ANALYSIS STARTING AT "
				+ new Date(System.currentTimeMillis()));

		Property rdfTypeProp = m_model
				.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
		Property rdfsDomainProp = m_model
				.createProperty("http://www.w3.org/2000/01/rdf-schema#domain");

		m_model.createResource("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#Class");
		m_model.createResource("http://www.w3.org/2000/01/rdf-schema#Class");
		m_model.createResource("http://www.w3.org/1999/02/22-rdf-syntax-ns#Resource");

		Iterator iter = this.m_inputs.iterator();
		while (iter.hasNext()) {
			FileInputStream fis = (FileInputStream) iter.next();
			try {
				// Every file is parsed into the same model, so each check below sees all files
				// merged together; the finally block closes the stream whether or not parsing
				// succeeds.
				m_model.read(fis, "");
			} finally {
				fis.close();
			}
		}

		ResIterator resIter = m_model.listSubjects();

		// Check subject URIs for spaces, eight-bit characters and commas

		int uriProblemCount = 0;

		while (resIter.hasNext()) {
			Resource r = resIter.nextResource();
			// A blank node has no URI to check.
			if (r.isAnon()) {
				continue;
			}
			// Each problem is counted on its own, so one URI holding a space, a comma and two
			// eight-bit characters adds 4 to the total.
			String uri = r.getURI().toLowerCase();

			if (uri.indexOf(" ") >= 0) {
				System.out.println("Malformed uri (space): " + uri);
				uriProblemCount++;
			}

			for (int i = 0; i < uri.length(); i++) {
				// True for code units from 129 upward; for example, 'é' is 233, and 233 - 128 =
				// 105 > 0, so it is reported together with its column.
				if (uri.charAt(i) - 128 > 0) {
					System.out.println("Malformed uri (eigth-bit character at column " + i
							+ ": " + uri.charAt(i) + "): " + uri);
					uriProblemCount++;
				}
			}

			if (uri.indexOf(",") >= 0) {
				System.out.println("Malformed uri (comma): " + uri);
				uriProblemCount++;
			}
		}
		
		resIter.close();
		System.out.println("TOTAL MALFORMED URI PROBLEMS IDENTIFIED: "
				+ uriProblemCount);

		// Find subjects with more than one rdf:type

		resIter = m_model.listSubjects();

		int multiTypedCount = 0;

		while (resIter.hasNext()) {
			Resource res = resIter.nextResource();

			// Counts the rdf:type statements on this subject; a subject with no type or with one
			// type is not reported.
			StmtIterator stmtIter = res.listProperties(rdfTypeProp);

			int typeCount = 0;
			while (stmtIter.hasNext()) {
				stmtIter.nextStatement();
				typeCount++;
			}
			stmtIter.close();

			if (typeCount > 1) {
				System.out.println("Multiple RDF-types: " + res.getURI());
				multiTypedCount++;
			}
		}
		
		resIter.close();
		System.out.println("TOTAL MULTI-RDF-TYPED IDENTIFIED: "
				+ multiTypedCount);

		// Find properties used on subjects outside every declared domain

		resIter = m_model.listSubjects();

		int implicitProperties = 0;

		while (resIter.hasNext()) {
			Resource res = resIter.nextResource();

			// For each statement on the subject, the predicate's rdfs:domain values are tested; a
			// predicate that has no domain at all leaves foundType false.
			StmtIterator stmtIter = res.listProperties();
			while (stmtIter.hasNext()) {
				Statement stmt = stmtIter.nextStatement();
				Property prop = stmt.getPredicate();
				String propURI = prop.getURI();
				StmtIterator domIter = prop.listProperties(rdfsDomainProp);

				boolean foundType = false;
				while (domIter.hasNext()) {
					Statement domStmt = domIter.nextStatement();
					Resource domain = (Resource) (domStmt.getObject());

					if (belongsToDomain(res, prop, domain)) {
						foundType = true;
					}

				}

				domIter.close();

				// Predicates in the rdf: or rdfs: namespaces are never reported, and predicates in
				// the older schema namespace only print a warning without adding to the count.
				if (foundType == false
						&& !propURI
								.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#")
						&& !propURI
								.startsWith("http://www.w3.org/2000/01/rdf-schema#")) {
					if (propURI.startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#")) {
						System.out.println("Warning: old RDFS NS in use: " + res.getURI() + " -> " + propURI);
					}
					else {
						System.out.println(res.getURI()
								+ " belongs to NO domain which explicitly states having property "
								+ propURI);
						implicitProperties++;
					}
				}

			}

			stmtIter.close();
		}
		
		resIter.close();
		System.out.println("TOTAL " + implicitProperties
				+ " IMPLICIT PROPERTY DECLARATIONS IDENTIFIED");

		System.out.println("ANALYSIS FINISHED AT "
				+ new Date(System.currentTimeMillis()));
	}

	/**
	 * True if c has an rdf:type that is t or reaches t through rdfs:subClassOf, or if some class
	 * reached from c through rdfs:subClassOf has such a type. A subClassOf cycle on c's own
	 * chain that never reaches t recurses without end.
	 */
	public boolean belongsToDomain(Resource c, Property p, Resource t) {
		Property rdfTypeProp = m_model
				.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");

		StmtIterator stmtIter = m_model.listStatements(c, rdfTypeProp, (RDFNode)null);

		while (stmtIter.hasNext()) {
			Statement typeStmt = stmtIter.nextStatement();
			// Types are compared as nodes, so a blank-node type matches only that same node.
			if (isSubClassOf(typeStmt.getObject(), t, new HashSet())) {
				stmtIter.close();
				return true;
			}
		}

		stmtIter.close();

		Property rdfsSubclProp = m_model
				.createProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");

		stmtIter = m_model.listStatements(c, rdfsSubclProp, (RDFNode)null);

		while (stmtIter.hasNext()) {
			Statement subclStmt = stmtIter.nextStatement();
			// An rdfs:subClassOf statement whose object is a literal makes this cast throw
			// ClassCastException.
			Resource superClassRes = (Resource) (subclStmt.getObject());

			if (belongsToDomain(superClassRes, p, t)) {
				stmtIter.close();
				return true;
			}
		}

		stmtIter.close();

		return false;
	}

	/**
	 * True if cls is t, or reaches t through rdfs:subClassOf. A class already passed is not
	 * followed again, so a subClassOf cycle ends.
	 */
	private boolean isSubClassOf(RDFNode cls, Resource t, HashSet passed) {
		// Nodes are compared with equals, so a literal matches t only if it is equal to it, and it
		// is never followed any further.
		if (cls.equals(t)) {
			return true;
		}
		// add returns false for a class that has already been passed; for example, with A
		// subClassOf B and B subClassOf A, the walk from A visits B, comes back to A and stops.
		if (!(cls instanceof Resource) || !passed.add(cls)) {
			return false;
		}
		Property rdfsSubclProp = m_model
				.createProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
		StmtIterator stmtIter = m_model.listStatements((Resource) cls, rdfsSubclProp, (RDFNode) null);
		while (stmtIter.hasNext()) {
			if (isSubClassOf(stmtIter.nextStatement().getObject(), t, passed)) {
				stmtIter.close();
				return true;
			}
		}
		stmtIter.close();
		return false;
	}

	public static void main(String args[]) throws IOException {
		// When no file arguments are given, the usage text is printed and the program exits with
		// status 1.
		if (args.length < 1) {
			System.out.println("Usage:");
			System.out
					.println("    java fi.alrezo.cs.seco.onki.ProtegeRdfsCompatibilityEstimator file1.rdf [file2.rdf ...]");
			System.exit(1);
		}

		ProtegeRdfsCompatibilityEstimator est = new ProtegeRdfsCompatibilityEstimator();

		// Files are opened in argument order, so a missing file stops the run before any analysis
		// output is printed.
		for (int i = 0; i < args.length; i++) {
			est.addFile(args[i]);
		}

		est.analyze();
	}
}
