/*
 * Represents one version of a concept as an Identifiable that keeps the original concept URI it
 * stands for; ConceptImpl.createVersion writes its RDF statements and then returns it.
 */
package fi.alrezo.cs.seco.onki.impl;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.model.ConceptVersion;
import fi.alrezo.cs.seco.onki.model.OnkiId;

public class ConceptVersionImpl
    extends IdentifiableImpl
    implements ConceptVersion
{
    private static final String m_CVS_ID =
        "$Id: ConceptVersionImpl.java,v 1.2 2005/03/22 15:22:49 devuser Exp $";

    protected String m_originalURI;

    public ConceptVersionImpl(
        OnkiContext context,
        OnkiId id,
        String originalURI)
    {
        super(context, id);
        m_originalURI = originalURI;
    }


}
