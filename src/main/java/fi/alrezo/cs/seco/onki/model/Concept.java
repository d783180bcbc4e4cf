/*
 * Versioned concept with an original URI and a home group that can be read and replaced.
 */
package fi.alrezo.cs.seco.onki.model;

import fi.alrezo.cs.seco.onki.OnkiException;

public interface Concept extends Versionable{

    public String getOriginalURI() throws OnkiException;
    
    public Group getHomeGroup() throws OnkiException;
    
    public void setHomeGroup(Group homeGroup) throws OnkiException;

}
