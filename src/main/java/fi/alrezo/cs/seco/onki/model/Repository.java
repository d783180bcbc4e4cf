package fi.alrezo.cs.seco.onki.model;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;

import java.io.InputStream;
import java.util.List;

/**
 * Top-level store for one OnkiContext. Groups are reached by name or by Jena resource, and
 * concepts by full URI.
 */
public interface Repository {
    
    public final static String m_CVS_ID = "$Id: Repository.java,v 1.4 2005/03/22 15:22:49 jdoe Exp $";

    /** Used to retrieve the Repository's OnkiContext
     * @return the Repository's OnkiContext
     */
    public OnkiContext getContext();

    /** Used to retrieve Group names (property "seco:onkiGroupName").
     * @return a List of all groups stored in this repository
     * @throws OnkiException if no group names could be found 
     */
    public List listGroupNames() throws OnkiException;       

    /** Used to retrieve Groups. 
     * @return a Bag of all groups stored in this repository
     * @throws OnkiException if no groups could be found 
     */
    public Bag listGroups() throws OnkiException;       

    /** Used to retrieve a Group by name.
     * @param name the group's name
     * @return the Group object (or null if none found)
     * @throws OnkiException if the group could not be found 
     */    
    public Group getGroup(String name) throws OnkiException;

    /** Used to retrieve a Group by resource.
     * @param groupResource the group's Resource
     * @return the Group object (or null if none found)
     * @throws OnkiException if the group could not be found 
     */    
    public Group getGroup(Resource groupResource) throws OnkiException;

    /** Used to create a Group with a name.
	 * @param name the group's name
	 * @return the Group object
	 * @throws OnkiException 
	 */
	public Group createGroup(String name) throws OnkiException;

	/**
	 * Checks by name only. It lets callers test for a group before calling getGroup, which may
	 * return null or throw.
	 */
	public boolean hasGroup(String name) throws OnkiException;
	
    /**
     * Reports the outcome as a boolean as well as through the declared exception, so callers
     * should check the result.
     */
    public boolean removeGroup(String name) throws OnkiException;

    /** Used to import a new group in this repository.
     * The external data is expected to be in RDF/XML serialisation format.
     * This method can be used to import existing groups, but it's also well
     * suited for creating of new ones.
     * 
     * @param groupName name of the new group, will be used for the automatically generated uri
     * @param inputStream an InputStream from some external (file-like) source containing the RDF serialisation of the new group
     * @return a newly created group version
     * @throws OnkiException if the RDF couldn't be parsed, if it couldn't be imported, the source was null, or if the
     * 		   version already exists and is not writeable
     */
    public GroupVersion importGroup(String groupName, InputStream inputStream ) throws OnkiException;
    
    /** Used to import a new group in this repository.
     * Same as importGroup(), but data source is an imported Jena(lite) model instead of an InputStream.
     * 
     * @param groupName name of the new group, will be used for the automatically generated uri
     * @param groupSource an Jena(lite) model containing the RDF serialisation of the new group
     * @return a newly created group version
     * @throws OnkiException if the RDF couldn't be imported, the source was null, or if the
     * 		   version already exists and is not writeable
     */
    public GroupVersion importGroup(String groupName, Model groupSource ) throws OnkiException;
    

	/**
	 * Looks a concept up by its full URI, unlike groups, which are looked up by name.
	 */
	public Concept getConcept( String conceptURI )
			throws OnkiException;

	/**
	 * Takes the home group's URI, not its name. The caller does not supply the new concept's own
	 * URI.
	 */
	public Concept createConcept( String homeGroupURI )
			throws OnkiException;

	/**
	 * Returns a Concept instead of a boolean as removeGroup does.
	 */
	public Concept removeConcept( String conceptURI )
			throws OnkiException;

    
}
