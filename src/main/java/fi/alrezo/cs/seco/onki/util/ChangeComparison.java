/*
 * Compares two RDF files statement by statement from the command line. main checks the arguments
 * and calls trackDeletions, which loads each file into its own Jena model through load, prints
 * both sizes and the size of their intersection, then prints the statements found only in the
 * first file and those found only in the second.
 */
package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
* call me with 2 parameters (absolute paths to RDF(S) files to compare).
*/

public class ChangeComparison {

    public void loadOntologies() {
	
	}


	public void trackDeletions(String version1RDFfile, String version2RDFfile) {
		
		System.out.println("---initialize RDF model handler----");
		System.out.println("---RDF model handler initialized----");
		System.out.println("---load the ontologies----");
		
		// Both stay null, so load reads just one file per version.
		String version1RDFSfile = null;
		String version2RDFSfile = null;
		
		
		try {
			Model  version1 = load(version1RDFfile,version1RDFSfile);

			
			Model version2 = load(version2RDFfile, version2RDFSfile);
			
			System.out.println("  - ontology 1 size: "+version1.size());
			System.out.println("  - ontology 2 size: "+version2.size());
			// Statements holding blank nodes seldom match, since each parse gives blank nodes
			// fresh identities.
			System.out.println("  - intersection size: "+version1.intersection(version2).size());
			
			System.out.println("---track differences between version 1 and version 2 ----");
			// difference keeps the statements of version1 that version2 lacks, so this lists what
			// was dropped going from file 1 to file 2.
			Model diff1vs2 = version1.difference(version2);
			
			System.out.println("---next the other way around ----");
			
			System.out.println("---track differences between version 2 and version 1 ----");
			Model diff2vs1 = version2.difference(version1);
			
			System.out.println("---------differences between 1 and 2 ------------");
			
			StmtIterator stiter1 = diff1vs2.listStatements();
			System.out.println("STATEMENTS:");
			while(stiter1.hasNext()) {
				Statement stmt = stiter1.nextStatement();
				System.out.println(stmt);
			}
			System.out.println("---------differences between 2 and 1 ------------");
			StmtIterator stiter2 = diff2vs1.listStatements();
			System.out.println("STATEMENTS:");
			while(stiter2.hasNext()) {
				Statement stmt = stiter2.nextStatement();
				System.out.println(stmt);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			// the comparison failed, so the program ends with a failure status
			System.exit(2);
		}
		
		
		finally {

			
			// Printed only after a successful run; System.exit in the catch does not return, so
			// this block is skipped on failure.
			System.out.println("-------------------------"); 
		}
	}
	


	public String getSuggestion(String[] classesFromFirstVersion, String[] classesFromSecondVersion) {
		// Returns "merged" whatever the two arrays hold.
		String suggestion = "merged";

		return suggestion;
	}


	/**
	 * Exits with 1 unless exactly two paths are given, and with 2 when they cannot be compared.
	 */
	public static void main(String[] args) {
	
	   if (args.length!=2) {
		 System.out.println("Call me with two params (absolute paths to RDF(S) files to compare)");
        System.exit(1);
	   }
       System.out.println("---Starting----");
	   ChangeComparison ct = new ChangeComparison();
	   
	   System.out.println("  - file 1: " + args[0]);
	   System.out.println("  - file 2: " + args[1]);
	   
	   System.out.println("---Tracking differences----");
	   
	   ct.trackDeletions(args[0], args[1]);
	

	}
	
		
	
		/**
		 * Read an RDF(S) file, and optionally a second one, into a Model.
		 */
		
		public Model load(String rdfsFileName, String rdfFileName) throws IllegalArgumentException,
      	  UnsupportedEncodingException,
      	  FileNotFoundException {
		
		// The first file is required and parsed into a new model; a non-null second file is then
		// read into the same model, so both end up as one statement set.
		Model model = ModelFactory.createDefaultModel();
		InputStream in = new FileInputStream(rdfsFileName);
		if (in == null) {
		    throw new IllegalArgumentException( "File: "+rdfsFileName+" not found");
		}
		
		// The stream is closed after a read failure too; close errors are only logged.
		try {
		// Read as RDF/XML, the default for Model.read, with an empty base URI.
		model.read(in, "");
		} finally {
		try {
		in.close();
		} catch (IOException ioe) {
		System.err.println( "RDFModelHandler.load(): IOException while closing input file "+rdfsFileName);
		ioe.printStackTrace();
		}
		}
		
			// Optional second source, skipped when null, as trackDeletions always passes.
			if (rdfFileName != null) {
			in = new FileInputStream(rdfFileName);
			if (in == null) {
			    throw new IllegalArgumentException( "File: "+rdfFileName+" not found");
			}
			
			try {
			model.read(in, "");			
			} finally {
			try {
			    in.close();
			} 
			catch (IOException ioe) {
			    System.err.println( "RDFModelHandler.load(): IOException while closing input file "+rdfFileName );
			    ioe.printStackTrace();
			}
			}
		}
		
		return model;
		}



}
