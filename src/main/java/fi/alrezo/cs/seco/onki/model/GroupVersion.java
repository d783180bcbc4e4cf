package fi.alrezo.cs.seco.onki.model;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Seq;

import fi.alrezo.cs.seco.onki.OnkiException;

import java.io.OutputStream;
import java.util.List;

/**
 * One version of a Group. It holds concept versions and changes for that version. Lookups by
 * concept may throw when the concept belongs in another group rather than returning false.
 */
public interface GroupVersion extends Identifiable {
    
	/** Used to get the group's name (property "seco:groupName").
	 * @return the group's name */	
    public String getName();

    /** Used to get the group (the abstract group of which this is a version of).
     * @return the group (or null if the group could not be found)
     * @throws OnkiException if the group does not exist in this version
     */
    public Group getGroup() throws OnkiException;    
    
	/** Returns the concept version ids (~keys) in this Group version.
	 * @return a list of String values.
	 */
    public List listConceptIds() throws OnkiException;

	/** Returns all the concept versions in this Group version as a bag.
     * @return Jena bag containing the concept versions
     * @throws OnkiException if the group does not exist in this version
     */
    public Bag listConcepts() throws OnkiException;

    /** Adds a new ConceptVersion to this GroupVersion.
     * 
     * @param cv the concept version that should be added
     * @throws OnkiException if the concept version could not added to this group (e.g. if it should actually live in another group)
     */
    public void addConcept(ConceptVersion cv) throws OnkiException;

    /** Used to check if a version of this concept is present in this group version.
     * A version of this concept is present if a ConceptVersion with the same conceptOf
     * as the argument exists.
     * 
     * @param c the concept that should be checked for
     * @throws OnkiException if the concept cannot be checked against this group (e.g. if it should actually live in another group)
     */
    public boolean hasConcept(Identifiable c) throws OnkiException;

    /** Used to check if a version of a concept with the given id is present in this group version.
     * 
     * @param conceptID the resource id string ('ID' part of the full URI) of the concept that should be checked for
     * @throws OnkiException if the concept cannot be checked against this group (e.g. if it should actually live in another group)
     */
    public boolean hasConcept(String conceptID) throws OnkiException;
    
    /** Removes all versions (!) of the argument concept from this group version.
     * 
     * @param c the concept
     * @throws OnkiException if the concept could not be removed from this group (e.g. if it should actually live in another group)
     */
    public void removeConcept(Concept c) throws OnkiException;

    /**
     * Change ids for this version, as strings. The changes themselves come from listChanges().
     */
    public List listChangeIds() throws OnkiException;
    
    /**
     * The changes of this version as an ordered Jena Seq.
     */
    public Seq listChanges() throws OnkiException;

    /**
     * Looks up a single change of this group version by the given string.
     */
    public Change getChange(String which)  throws OnkiException;

    /**
     * Writes this group version to the given stream for development use.
     */
    public void exportForDevelopment( OutputStream outputStream ) throws OnkiException;
    
}
