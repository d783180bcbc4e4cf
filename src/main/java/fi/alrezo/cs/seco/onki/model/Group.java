package fi.alrezo.cs.seco.onki.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Seq;

import fi.alrezo.cs.seco.onki.OnkiException;

import java.io.InputStream;
import java.util.List;

/** The group is a sort of pseudo-concept, as it is for all intents and purposes 
 *  a concept itself, yet at the same time at a higher level of abstraction 
 *  and with more logic attached to it.
 *  It is somewhat more self-contained than the other ontology elements and can be 
 *  used to filter the ontology to include or exclude certain relations, for example. 
 */
public interface Group extends Versionable {
	
	/** Used to get the group's name (property "seco:groupName").
	 * @return the group's name */	
    public String getName();

    /** Get the caretaker of this group
     * @return this group's caretaker
     * @throws OnkiException if the group is not attached to a caretaker
     */
    public CareTaker getCareTaker() throws OnkiException;
    
    /**
     * Change request ids as plain strings. These are the ids that getChangeRequest and
     * removeChangeRequest accept.
     */
    public List listChangeRequestIds() throws OnkiException;

    /**
     * The same change requests as a Jena Seq, which is an ordered container, unlike the Bag used
     * for groups and concepts.
     */
    public Seq listChangeRequests() throws OnkiException;

    /**
     * Creates a change request on this group and returns it. The caller supplies no id, so read it
     * back from the returned Change.
     */
    public Change addChangeRequest() throws OnkiException;

    /**
     * Looks up one request by an id string of the kind that listChangeRequestIds() returns.
     */
    public Change getChangeRequest(String changeRequestId) throws OnkiException;

    /**
     * Takes the id rather than the Change object, so a caller holding only the object must ask it
     * for its id first.
     */
    public void removeChangeRequest(String changeRequestId)
            throws OnkiException;

    /** Used to import a new version of a group from an external source.
     * The external data is expected to be in RDF/XML serialisation format.
     *
     * @param groupSource an InputStream from some external (file-like) source containing the RDF serialisation of the new group version
     * @param version the group version id to use (use null if the version should be extracted automatically from the group URI)
     * @return a newly created group version
     * @throws OnkiException if the RDF couldn't be parsed, if it couldn't be imported, the source was null, or if the
     * 		   version already exists and is not writeable
     */
    public GroupVersion importVersion(InputStream groupSource, String version) throws OnkiException;

    /** Used to import a new version of a group from an external source.
     *
     * @param groupSource an Jena(Lite) model containing the RDF serialisation of the new group version
     * @param version the group version id to use (use null if the version should be extracted automatically from the group URI)
     * @return a newly created group version
     * @throws OnkiException if the RDF couldn't be imported, the source was null, or if the
     * 		   version already exists and is not writeable
     */
    public GroupVersion importVersion(Model groupSource, String version) throws OnkiException;
    
    /** Used to publish a new version of a group from an external source.
     * In addition to importing, publishing a group does the following:
     * - validates the group data and rejects it if not valid;
     * - automatically manages relations between the imported group and other published groups/concepts:
     *   - if proxies exist for the group, their contents are automatically filled in
     *   - if proper proxies are missing, they are automatically created in all published groups for relations pointing to the new group
     * - proxies all concepts within the group in its homeGroup if more than one concept originally exists
     * - proxies property definitions of this group within their home group
     * 
     * @param groupSource a Jena(Lite) model containing the RDF serialisation of the new group version
     * @param version the group version id to use (use null if the version should be extracted automatically from the group URI)
     * @return a newly created group version
     * @throws OnkiException if the RDF couldn't be imported, the source was null, or if the
     * 		   version already exists and is not writeable
     */
    public GroupVersion publishVersion(Model groupSource, String version) throws OnkiException;
}
