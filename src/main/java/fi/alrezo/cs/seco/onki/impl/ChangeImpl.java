/*
 * Represents a change request as an Identifiable built from its context and id that also holds the
 * change id string and reports itself as not modifiable.
 */
package fi.alrezo.cs.seco.onki.impl;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.model.Change;
import fi.alrezo.cs.seco.onki.model.OnkiId;

public class ChangeImpl
    extends IdentifiableImpl implements Change
{
    private static final String m_CVS_ID =
        "$Id: ChangeImpl.java,v 1.3 2005/03/22 15:22:49 devuser Exp $";

    private String m_changeId;

    public ChangeImpl(OnkiContext context, OnkiId id, String changeId)
    {
        super(context, id);
        m_changeId = changeId;
    }

    @Override
    public boolean isModifiable()
    {
        return false;
    }
}
