package fi.alrezo.cs.seco.onki.model;

import com.hp.hpl.jena.rdf.model.Seq;

import fi.alrezo.cs.seco.onki.OnkiException;

import java.util.List;

/** An object that is Identifiable and Versionable
 * 
 */
public interface Versionable extends Identifiable {

    /**
     * This field hides the one inherited from Identifiable. Versionable.m_CVS_ID and
     * Identifiable.m_CVS_ID are separate constants with different strings.
     */
    public final static String m_CVS_ID = "$Id: Versionable.java,v 1.3 2005/03/22 15:22:49 jdoe Exp $";
    
    /** Used to list a Versionable's versions.
     * @return a list of all versions that exist for this object (empty list if there
     *         are no versions or null if versions could not be retrieved)
     * @throws OnkiException if the list of versions for this object could not be retrieved
     */
    public List listVersionIds() throws OnkiException;
    
    /** Used to list a Versionable's versions.
     * @return a sequence of all versions that exist for this object (empty list if there
     *         are no versions or null if versions could not be retrieved)
     * @throws OnkiException if the list of versions for this object could not be retrieved
     */
    public Seq listVersions() throws OnkiException;

    /** Used to get a specific version from an object.
     * The lookup is made using the object's id part (i.e. this method only works within
     * the context coming from the objects repository). 
     * 
     * @param version the version's id 
     * @return either a reference to the version of the object
     * 		   that is named by the given version id, or null, if that version could not be found
     * @throws OnkiException if the object could not be gotten from the repository
     */
    public Identifiable getVersion(String version) throws OnkiException;
    
	/** Used to check if this object has a given version.
	 * The lookup is made using the object's id part 
	 * (i.e. this method only works within the context coming from the objects repository).
     * 
     * @param versionId the version's id 
	 * @return true if the object exists in the given version, else false
	 * @throws OnkiException if the version could not be checked
	 */
	public boolean hasVersion(String versionId) throws OnkiException;

    /** Used to create a specific version of an object.
     * The lookup is made using the object's id part 
     * (i.e. this method only works within the context coming from the objects repository).
     * 
     * @param version id of the new version
     * @return a reference to the version of the object
     * 		   that is named by the given version id
     * @throws OnkiException if the new version could not be created
     */
    public Identifiable createVersion(String version) throws OnkiException;

    /** Used to find out the current last version (if any exist) of an Identifiable.
     *  
     * @return the last version id of the identifiable or null if it cannot be found out
     */
    public String getLastVersionId() throws OnkiException;

}
