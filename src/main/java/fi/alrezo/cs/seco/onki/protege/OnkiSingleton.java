/*
 * Keeps a single shared registry so that tab widgets can find one another, storing them in a
 * HashMap keyed by the Integer TAB_ ids. A tab registers itself with setTab, and others read it
 * back with getTab, which gives null for an id that has not been set.
 */
package fi.alrezo.cs.seco.onki.protege;

import java.util.HashMap;

/**
 * A class that holds global references to tabwidgets so that they can
 * communicate.
 */

public class OnkiSingleton {

  private static final String m_CVS_ID = "$Id: OnkiSingleton.java,v 1.2 2005/05/13 09:32:25 jdoe Exp $";

  // identification of valid displays
  public static final Integer TAB_ONKI = new Integer(1);

  public static final Integer TAB_BROWSER = new Integer(2);

  public static final Integer TAB_SECOSPECIALS = new Integer(3);


  private static OnkiSingleton m_singleton;

  private HashMap m_tabHash;

  private OnkiSingleton() {
    // Block instantiation
  }

  /**
   * Creates the instance and its map on first use; no locking is done, so two threads calling it
   * at once could each create an instance.
   */
  public static OnkiSingleton getOnkiSingleton() {
    if (null == m_singleton) {
      m_singleton = new OnkiSingleton();
      m_singleton.m_tabHash = new HashMap();
    }
    return (m_singleton);
  }

  public Object clone() throws CloneNotSupportedException {
    throw (new CloneNotSupportedException());
  }

  public Object getTab(Integer tabId) {
    return m_tabHash.get(tabId);
  }

  public void setTab(Integer tabId, Object tab) {
    m_tabHash.put(tabId, tab);
  }
}
