package fi.alrezo.cs.seco.onki.model;

/** Object identifier class that uniquely identifies an onki resource
 * under a specific version id (even if this version id is null
 * representing the "latest version" or a "current branch" version).
 */
public interface OnkiId {

    /** Returns the URI part of the object identifier.
     * (the resource part without a version string).
     * @return the object's public URI
     */
    public String getURI();

    /** Returns the version id part of the object identifier
     * (or null if none).
     * @return the resource's version id
     */
    public String getVersionId();
    
    /** Returns the objects full internal URI
     * (including version string, if there is one).
     */
    public String getInternalURI();
    
}
