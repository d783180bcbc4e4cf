package fi.alrezo.cs.seco.onki.model;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;

/** Objects that can be identified.
 */
public interface Identifiable {
    /**
     * As an interface field this is implicitly public, static and final, and every implementer
     * inherits it. Versionable declares a field with the same name, and that field hides this one
     * for Versionable, Group and Concept.
     */
    public final static String m_CVS_ID = "$Id: Identifiable.java,v 1.3 2005/03/22 15:22:49 jdoe Exp $";

    /** Used to retrieve the object's technical ID (i.e. full Onki resource id).
     * Includes the version.
     * 
     * @return the object's full Onki resource id (including version info)
     * @throws OnkiException if the object's ID could not be constructed
     */
    public OnkiId getID() throws OnkiException;    

	/** Used to retrieve the object's full URI spec.
	 * This will be different from the technical/internal ID (getID()) as
	 * the URI can refer to different versions of the object.
	 * 
	 * @return the object's full public URI
     * @throws OnkiException if the object's URI could not be constructed
	 */
    public String getURI() throws OnkiException;

    /** Used to retrieve the object's resource.
     * The object must be versioned for this to work, else a null is returned.
     * 
     * @return the resource for this object or null if the object is not versioned.
     * @throws OnkiException if the object's resource could not be retrieved
     */
    public Resource getResource() throws OnkiException;

    /** Used to retrieve the OnkiContext this object belongs to.
	 * @return the object's OnkiContext */
    public OnkiContext getContext();
    
    /** Used to retrieve the object's state (in the currently set version, e.g.
     * state of the concept version with a specific version id, if that id is set
	 * for the context this object comes from).
     * 
     * @return the object's current state (null if there is no state assigned)
     * @throws OnkiException if the object's status could not be retrieved
     */
    public String getState() throws OnkiException;

    /** Used to set the object's state (in the currently set version, e.g. set the
     * state of the concept version with a specific version id, if that id is set
	 * for the context this object comes from).
     * 
     * @param state the new state
     * @throws OnkiException if the object's status could not be set
     */
    public void setState(String state) throws OnkiException;
    
    /** Used to check if the object can be modified without breaking integrity of
     * published versions. It is not a problem if the object is kept in a group 
     * that is understood to be a development version of that object's resource.
     * @return true if it is allowed to modify this object
     * @throws OnkiException if this object could not be checked (for example if it should actually belong to another group)
     */
	public boolean isModifiable() throws OnkiException;
    
}
