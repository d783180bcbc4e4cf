/*
 * Reads the database-backed repository and exports the most recent version of the group named "YSO
 * 04" to a file, printing diagnostic listings along the way. It first lists and counts every
 * group, then walks that group's versions and version ids. It picks the id returned by
 * getLastVersionId and lists the concepts and concept ids of that version. Finally it calls
 * exportForDevelopment on the one output stream left open. All output paths are fixed in the code.
 */
package fi.alrezo.cs.seco.onki.util;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;

import fi.alrezo.cs.seco.onki.ONKI;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Temporary test utility for reading the stored groups from the database
 * and exporting the latest version of a group.
 */
public class GroupExporter {
    // referencing versioning info
    private static final String m_CVS_ID = "$Id: GroupExporter.java,v 1.3 2005/04/07 12:01:57 devuser Exp $";

    /**
     * Program entry point.
     */
    public static void main(String[] args) throws IOException, InterruptedException, OnkiException  {
        Repository repo = ONKI.constructDBRepository();

        // target of the export
        File testOntoFile = new File("/home/devuser/exporttst1-a.rdf");
        // Opening the stream creates or truncates the export file at once, before any repository
        // data is read; it stays open until after the export.
        FileOutputStream fos1a = new FileOutputStream(testOntoFile);

        // further output files, created but not written to
        File testOntoFile2 = new File("/home/devuser/exporttst1-b.rdf");
        // Opening and immediately closing each of these streams leaves the file at that path
        // empty, discarding any earlier content.
        new FileOutputStream(testOntoFile2).close();

        File testOntoFile3 = new File("/home/devuser/exporttst2-a.rdf");
        new FileOutputStream(testOntoFile3).close();

        File testOntoFile4 = new File("/home/devuser/exporttst2-b.rdf");
        new FileOutputStream(testOntoFile4).close();



        Bag groups = repo.listGroups();
        System.out.println("GROUP SET SIZE: " + groups.size());
        Iterator iter = groups.iterator();
        Group group = null;
        int ontologyCount = 0;
        // The Bag is traversed only to print and count its members; the count is printed beside
        // the size reported above so the two can be compared.
        while (iter.hasNext()) {
            System.out.println("  - ontology: " + iter.next());
            ontologyCount++;
        }

        iter = groups.iterator();
        System.out.println(ontologyCount + " groups listed (should also be in the db/model)");

        System.out.println("MOVING ON TO EXPORTING AND MOVING");

        String onto1name;
        String onto2name;


        onto1name = "YSO 04";
        onto2name = "YSO 07";
        group = repo.getGroup(onto1name);
        Seq versionList = group.listVersions();
        System.out.println("Version List: " + versionList);
        NodeIterator niter = versionList.iterator();
        int versionCount = 0;
        while (niter.hasNext()) {
            System.out.println("  - " + niter.next());
            versionCount++;
        }

        List versionIdList = group.listVersionIds();
        Iterator iditer = versionIdList.iterator();
        while (iditer.hasNext()) {
            System.out.println("  - id: " + iditer.next());
        }
        // The version to export is chosen by this id, not by its position in the Seq printed
        // above.
        String latestVersionId = group.getLastVersionId();
        System.out.println("Last version id: " + latestVersionId);

        // The result of getVersion is cast to GroupVersion, and both the concept listings and the
        // export below rely on that type.
        GroupVersion groupVersion = (GroupVersion)group.getVersion(latestVersionId);
        System.out.println("Group version: " + groupVersion);
        // WARNING: will produce _a lot_ of output to console
        Bag concepts = groupVersion.listConcepts();
        System.out.println("Concepts: " + concepts.size());
        niter = concepts.iterator();
        while (niter.hasNext()) {
            // Each concept node is cast to Resource and printed by URI; a blank node would print
            // null.
            System.out.println("  - " + ((Resource)niter.next()).getURI());
        }

        List conceptIds = groupVersion.listConceptIds();
        iditer = conceptIds.iterator();
        System.out.println("ConceptIds:");
        while (iditer.hasNext()) {
            System.out.println("  - " + iditer.next());
        }

        System.out.println(   "  - group: " + group.toString());
        System.out.println(   "  - version: " + groupVersion.toString());

        long startTime = System.currentTimeMillis();
        System.out.println("  - exporting " + groupVersion);
        // exportForDevelopment writes into fos1a, which is closed only after the call returns.
        groupVersion.exportForDevelopment(fos1a);
        fos1a.close();
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds are divided by 60000 with integer division, so an export taking
        // 90000 ms reports 1 min, and anything under a minute reports 0.
        System.out.println("  - time used: " + (endTime-startTime)/60000 + " min");


    } // end main

}
