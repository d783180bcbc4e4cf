/*
 * Rebuilds the database-backed repository from RDF files listed in the classpath resource
 * /InitialOntologies.properties. main first calls ONKI.initializeRepository, then obtains the
 * repository through ONKI.constructDBRepository and keeps its context in a static field. Each
 * whitespace-separated short name in load.ontologies selects an ontology.<short>.name and
 * ontology.<short>.files pair. All files of one entry are read into a single in-memory model,
 * which is then imported as one group under that name. Progress and elapsed time go to standard
 * output.
 */
package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import fi.alrezo.cs.seco.onki.ONKI;
import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.model.Repository;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Intialization program for running Go-Repository, ie. populating the
 * repository with initial data. This program actually (re)intializes
 * the persistent database storage, meaning:
 *   * ALL OLD DATA IN DB IS REMOVED
 *   * ONTOLOGY DATA FROM RDF-FILES IS IMPORTED, ONE GROUP PER ONTOLOGY
 * <p>
 * The ontologies and the filenames from which data is gathered are read
 * from the resource /InitialOntologies.properties.
 *
 */
public class GorepositoryInitializer {
    // referencing versioning info
    private static final String m_CVS_ID = "$Id: GorepositoryInitializer.java,v 1.4 2005/04/07 12:01:57 devuser Exp $";

    private static OnkiContext m_context;

    /**
     * Program entry point.
     */
    public static void main(String[] args) throws Exception {

        System.out.println("Starting by cleaning up old dirt from db ...");
        // Called before the repository is constructed and before any group is imported.
        ONKI.initializeRepository();

        System.out.println("Now for adding the RDF statements ...");
        Repository repository = ONKI.constructDBRepository();
        m_context = repository.getContext();

        Properties initProperties = new Properties();
        try {
            // The leading slash makes the lookup start at the classpath root, not at this class's
            // package; an IOException while loading ends the program with status 1.
            InputStream in = new GorepositoryInitializer().getClass().getResourceAsStream("/InitialOntologies.properties" );
            try {
                initProperties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException ioe) {
            System.err.println("File problems: " + ioe.getMessage() );
            System.exit(1);
        }

        String ontologiesStr = initProperties.getProperty( "load.ontologies" );
        // StringTokenizer without a delimiter argument splits on spaces, tabs and line breaks, so
        // a value of "yso ysa" yields yso and then ysa, processed in that order.
        StringTokenizer st = new StringTokenizer(ontologiesStr);
        long startTime = System.currentTimeMillis();
        while (st.hasMoreElements()) {
            String ontologyShortName = st.nextToken();
            System.out.println("Group: " + ontologyShortName);
            // For the short name yso, the keys read are ontology.yso.name and ontology.yso.files.
            String ontologyName = initProperties.getProperty( "ontology." + ontologyShortName + ".name" );
            String ontologyFiles = initProperties.getProperty( "ontology." + ontologyShortName + ".files" );
            System.out.println("  - name: " + ontologyName);
            StringTokenizer fst = new StringTokenizer(ontologyFiles);
            // A fresh model per ontology keeps each group's statements apart, while every file
            // listed for that ontology is merged into this one model before import.
            Model importModel = ModelFactory.createDefaultModel();
            while (fst.hasMoreElements()) {
                String fileName = fst.nextToken();
                FileInputStream fin;
                try {
                    // Only FileNotFoundException is caught here; that file is reported and
                    // skipped, and the remaining files of the same ontology are still read.
                    fin = new FileInputStream(fileName);
                } catch (FileNotFoundException fnfe) {
                    // a missing or unreadable file is skipped
                    fin = null;
                }
                if (fin == null) {
                    System.err.println("File: " + fileName + " has access problems");
                    continue; // no use fighting fate
                }
                System.out.println("  - reading file into memory-model: " + fileName);
                // The stream is closed even if parsing fails; a parse error is not caught and ends
                // main.
                try {
                    importModel.read( fin, "" );
                } finally {
                    fin.close();
                }
            }
            System.out.println("  - storing memory model into database ...");
            // The group is imported even when every one of its files was skipped, in which case
            // the model is empty.
            repository.importGroup(ontologyName, importModel);

            // startTime is set once before the loop, so this figure is cumulative across groups;
            // the divisions truncate, e.g. 125000 ms prints 125 s (2 min).
            long expendedTime = System.currentTimeMillis() - startTime;
            System.out.println("  - time used so far: " + expendedTime/1000 + " s (" + (expendedTime/60000) + " min)");
        } // while ontologies
        long fullTime = System.currentTimeMillis() - startTime;
        System.out.println("TOTAL TIME:");
        System.out.println("  - " + fullTime + " ms");
        System.out.println("  - " + (fullTime/1000) + " s");
        System.out.println("  - " + (fullTime/60000) + " min");

    } // end main()

}
