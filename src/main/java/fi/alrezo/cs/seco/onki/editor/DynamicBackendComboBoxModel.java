package fi.alrezo.cs.seco.onki.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Implements an updateable ComboBoxModel, which provides functionality to change
 * and input data, as well as update all views through fireXXXEvent()s.
 * 
 */
public class DynamicBackendComboBoxModel implements ComboBoxModel
{
    private static final String m_CVS_ID = "$Id: DynamicBackendComboBoxModel.java,v 1.1 2005/03/22 15:21:54 devuser Exp $";
    
    private ArrayList m_items = new ArrayList();
    private Object m_selectedItem;
    /**
     * Listeners are map keys, so adding the same listener twice keeps one entry and it is notified
     * once per event.
     */
    private HashMap m_listeners = new HashMap();

    public Object getSelectedItem() {
        return m_selectedItem;
    }

    /**
     * Stores the item and tells the listeners that the selection changed, with the index pair
     * -1, -1 that stands for the selected item.
     */
    public void setSelectedItem(Object anItem) {
        m_selectedItem = anItem;
        fireListDataChangedEvent (new ListDataEvent ( this,
                        ListDataEvent.CONTENTS_CHANGED,
                        -1,
                        -1));
    }

    public void addListDataListener(ListDataListener l) {
        m_listeners.put ( l, l );
    }

    public Object getElementAt(int index) {
        return m_items.get ( index );
    }

    public int getSize() {
        return m_items.size();
    }

    public void removeListDataListener(ListDataListener l) {
        m_listeners.remove ( l );
    }

    
    /**
     * Appends the contents of the Collection 'appendix' to the List of items
     * presented by this ComboBoxModel, and sends out corresponding fireEvent()s.
     * @param appendix A Collection containing the new items to be inserted.
     */
    public void append ( Collection appendix ) {
        // The added interval is inclusive and follows the items already held: three items
        // appended to five give indices 5 to 7.
        int mySize = this.getSize();
        int lastNewOffset = appendix.size() - 1;
        // An empty collection returns before anything changes, so no event is sent for it.
        if ( lastNewOffset < 0 ) {
            return;
        }
        
        m_items.addAll ( appendix );
        
        fireListDataAddedEvent (new ListDataEvent ( this, 
                        ListDataEvent.INTERVAL_ADDED,
                        mySize,
                        mySize + lastNewOffset));
    }
    
    /**
     * Clears the list of items
     */
    public void clear () {
        int lastIndex = this.getSize() - 1;
        // An already empty list returns here, so a clear with nothing to remove sends no event.
        if ( lastIndex < 0 ) {
            return;
        }
        
        m_items.clear();
        
        // The removed interval is inclusive: five items give indices 0 to 4.
        fireListDataRemovedEvent (new ListDataEvent ( this, 
                        ListDataEvent.INTERVAL_REMOVED,
                        0,
                        lastIndex));
    }
    
    /**
     * Listeners are called in HashMap key order, which is not defined, so none may rely on being
     * called first.
     */
    private void fireListDataAddedEvent ( ListDataEvent event ) {
        
        Iterator iter = m_listeners.keySet().iterator();
        while ( iter.hasNext() ) {
            ((ListDataListener)iter.next()).intervalAdded ( event );
        }
    }
    
    private void fireListDataRemovedEvent ( ListDataEvent event ) {
        
        Iterator iter = m_listeners.keySet().iterator();
        while ( iter.hasNext() ) {
            ((ListDataListener)iter.next()).intervalRemoved ( event );
        }
    }
    
    private void fireListDataChangedEvent ( ListDataEvent event ) {
        
        Iterator iter = m_listeners.keySet().iterator();
        while ( iter.hasNext() ) {
            ((ListDataListener)iter.next()).contentsChanged ( event );
        }
    }
}
