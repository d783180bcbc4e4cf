/*
 * Holds one Jena Model for a frame and forwards the mirrored Model methods to it. add and remove
 * also set m_cachesDirty. listUniqueSubjects and listUniqueProperties both call
 * validateUniqueCaches, which, while that flag is set, rescans every statement and refills two
 * maps keyed by ResourceWrapper: one entry per distinct subject and one per distinct predicate.
 * Callers get new lists built from those keys.
 */
package fi.alrezo.cs.seco.onki.editor;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** It wraps not only the Jena RDF models, but also caches some useful stuff, to
 *  make it easier for us to keep things synchronized.
 *
 */
public class ModelWrapper {
    static private final String m_CVS_ID = "$Id: ModelWrapper.java,v 1.3 2005/04/07 12:03:59 jdoe Exp $";


    /**
     * Protected so classes in this package can reach the raw Jena model, as
     * ModelViewFrame.saveFile does; changes made that way do not touch m_cachesDirty.
     */
    protected Model m_model;

    /**
     * Each map uses the same ResourceWrapper as key and value; only the key set is read.
     */
    private HashMap m_uniqueSubjects;
    private HashMap m_uniqueProperties;

    /**
     * Of the mutators, only add and remove set m_cachesDirty. validateUniqueCaches rebuilds both caches
     * whenever the flag is true.
     */
    private boolean m_cachesDirty = true;

    public ModelWrapper() {
        m_model = ModelFactory.createDefaultModel();
        // 1000 is only an initial capacity; the maps grow beyond it.
        m_uniqueSubjects = new HashMap(1000);
        m_uniqueProperties = new HashMap(1000);
    }


    //******************************************************************************
    // Reimplemented Model methods
    //******************************************************************************

    public ModelWrapper add(Statement statement) {
        // A Jena model is a set of statements, so adding one already present leaves size
        // unchanged, but the caches are still marked dirty.
        m_model.add(statement);
        m_cachesDirty = true;
        return this;
    }

    public ModelWrapper remove(Statement statement) {
        m_model.remove(statement);
        m_cachesDirty = true;
        return this;
    }

    public Literal createLiteral(String text) {
        return m_model.createLiteral(text);
    }

    public Property createProperty(String uri) {
        return m_model.createProperty(uri);
    }

    /**
     * The create methods make nodes tied to this model but add no statements; a statement appears
     * in the model and caches only after it goes through add.
     */
    public Resource createResource(String uri) {
        return m_model.createResource(uri);
    }

    public Statement createStatement(Resource res, Property prop, RDFNode node) {
        return m_model.createStatement(res, prop, node);
    }

    public Resource getResource(String uri) {
        return m_model.getResource(uri);
    }

    public StmtIterator listStatements(Resource s, Property p, RDFNode o) {
        return m_model.listStatements(s, p, o);
    }

    public Model read(InputStream in, String base) {
        return m_model.read(in, base);
    }

    /**
     * Counts statements, not distinct resources.
     */
    public long size() {
        return m_model.size();
    }

    public Model read(Reader reader, String base) {
        return m_model.read(reader, base);
    }

    public Model write(OutputStream out) {
        return m_model.write(out);
    }


    //******************************************************************************
    // Cache-related data getters and recalculaters
    //******************************************************************************


    public List listUniqueSubjects() {
        validateUniqueCaches();
        // Returns a new list copied from the key set in HashMap iteration order, so it is
        // unsorted, and callers may sort or modify it without changing the cache.
        return Collections.list(new Vector(m_uniqueSubjects.keySet()).elements());
    }

    public List listUniqueProperties() {
        validateUniqueCaches();
        return Collections.list(new Vector(m_uniqueProperties.keySet()).elements());
    }

    private void validateUniqueCaches() {
        if (m_cachesDirty) {
            // Both maps are emptied before the rescan, so an empty model yields two empty lists.
            m_uniqueSubjects.clear();
            m_uniqueProperties.clear();


            // Distinct resources are collected first under Jena Resource keys. ResourceWrapper as
            // shown defines no equals or hashCode, so wrapping each statement's subject directly
            // would create duplicates. For example, three statements about one subject give a
            // single tempSubjs entry and therefore a single wrapper.
            HashMap tempSubjs = new HashMap(1000);
            HashMap tempProps = new HashMap(1000);
            StmtIterator stmtIter = m_model.listStatements();

            while (stmtIter.hasNext()) {
                Statement stmt = stmtIter.nextStatement();
                tempSubjs.put(stmt.getSubject(), stmt.getSubject());
                tempProps.put(stmt.getPredicate(), stmt.getPredicate());
            }

            // cache unique subjects
            Iterator iter = tempSubjs.keySet().iterator();
            while (iter.hasNext()) {
                ResourceWrapper wrap = new ResourceWrapper((Resource) iter.next());
                m_uniqueSubjects.put(wrap,wrap);
            }

            // cache unique rdf-properties
            iter = tempProps.keySet().iterator();
            while (iter.hasNext()) {
                ResourceWrapper wrap = new ResourceWrapper((Resource) iter.next());
                m_uniqueProperties.put(wrap,wrap);
            }
        }
    }



}
