/*
 * Shows ONKI server pages inside a Protégé tab as a read-only HTML pane with a back button, and
 * lets the user borrow concepts from those pages into the ontology. initialize sets up the logger
 * first, reads the server properties file, then builds the navigation row and the browser pane,
 * which loads the page at SERVER_URL. Clicks on page links go to OnkiLinkListener. A link whose
 * query has inc=1 asks whether to create a proxy through the SeCoSpecialsTab found in
 * OnkiSingleton. Any other link is followed, and the page being left is pushed onto historyList
 * for the back button.
 */
package fi.alrezo.cs.seco.onki.protege;

import edu.stanford.smi.protege.widget.AbstractTabWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Embedded browser for ONKI resources.
 */

public class OnkiBrowserTab extends AbstractTabWidget {

  /** ONKI-REST url parameters. */
  private final static String HTTP_QUERY_PARAM_URI = "uri";

  private final static String HTTP_QUERY_PARAM_LABEL = "label";

  /**
   * Query parameter that marks an inclusion link; isInclusionLink only compares its value against
   * the enabled value.
   */
  private final static String HTTP_QUERY_PARAM_USE_INCLUSION = "inc";

  private final static String HTTP_QUERY_PARAM_USE_INCLUSION_ENABLED = "1";

  private final static String HTTP_QUERY_PARAM_USE_INCLUSION_DISABLED = "0";

  /** Plugin's directory and properties file. */
  private final static String PLUGIN_DIR = "plugins"
      + File.separator + "fi.alrezo.cs.seco.onki.protege" + File.separator;

  private final static String SERVER_SETTINGS_FILE = PLUGIN_DIR
      + "OnkiBrowser.properties";

  /** Logger config. */

  public final static String LOGGER_SETTINGS_FILE = PLUGIN_DIR
      + "log4j-onki.properties";

  /** User defined properties are stored with the following key. */

  public final static String SERVER_URL = "SERVER_URL";

  public final static String SERVER_USERNAME = "SERVER_USERNAME";

  public final static String SERVER_PASSWORD = "SERVER_PASSWORD";

  private JTree classTree;

  private Properties serverProperties;

  /**
   * Null until the first inclusion link is clicked; it is then looked up in OnkiSingleton and kept
   * for later clicks.
   */
  private SeCoSpecialsTab secoSpecialsTab;

  private Logger logger;

  // Browser panel related

  private JEditorPane htmlPane;

  private JScrollPane htmlScrollPane;

  private JPanel navigationPanel;

  /**
   * Page URLs kept as strings and used as a stack: addLast pushes and removeLast pops, so the
   * newest entry is the last one.
   */
  private LinkedList historyList;

  private JButton backButton;

  private JButton forwardButton;

  private JPanel locationPanel;

  /**
   * Initialize this class.
   */

  public void initialize() {
    // The logger must exist before anything else runs, because the property error handler and
    // getBrowserPanel both log through it.
    initLogger();
    this.historyList = new LinkedList();

    // Read server properties

    try {
      // A failure here is only logged; getBrowserPanel then reads SERVER_URL from whatever
      // properties object exists.
      readProperties();
      this.logger.debug("Read settings from settings file,");
    } catch (Exception e) {
      this.logger.error("Could not read previous properties. ", e);
    }

    setLabel("OnKi Browser");
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    // Built before the navigation row but added after it, so the Y_AXIS layout places the buttons
    // above the page.
    this.htmlScrollPane = getBrowserPanel();

    this.navigationPanel = getNavigationPanel();
    add(navigationPanel);
    add(htmlScrollPane);

    this.logger.debug("OnkiBrowserTab initialized.");
  }

  private void addToHistory(String url) {
    this.historyList.addLast(url);
  }

  /**
   * Takes the most recently added URL out of the history and returns it, or null when the
   * history is empty.
   */
  private String getFromHistory() {
    String historyUrl = null;
    if (!this.historyList.isEmpty()) {
      historyUrl = (String) this.historyList.removeLast();
    }
    return historyUrl;
  }

  /**
   * Goes back to the last history entry, taking it out of the history, only when back is true.
   * An empty history leaves the current page as it is.
   */
  private void setHistoryPage(boolean back) {

    // With back false, or with an empty history, nothing happens.
    if (!this.historyList.isEmpty()) {
      if (back) {
        URL url = null;
        try {
          // The entry is removed from the history before the load, so a failed load does not put
          // it back; a malformed string throws MalformedURLException, an IOException, and reaches
          // the catch with url still null.
          url = new URL(this.getFromHistory());
          this.htmlPane.setPage(url);
        } catch (IOException ioe) {
          this.logger.error("<setHistoryPage> " + ioe.toString());
          showErrorMessage("Connection failed.", "Could not connect to '" + url
              + "'");
        }
      }
    }
  }

  private void initLogger() {

    // Read log-properties

    File log4jSettings = new File(LOGGER_SETTINGS_FILE);

    // A missing file only prints a notice; configure is still called with the same path.
    if (!log4jSettings.exists()) {
      System.out.println("- Logger settings file : '" + LOGGER_SETTINGS_FILE
          + "' not found.");
      System.out.println("- Logging not used");
    }

    PropertyConfigurator.configure(LOGGER_SETTINGS_FILE);

    this.logger = Logger.getLogger(this.getClass());
  }

  private JPanel getNavigationPanel() {
    this.navigationPanel = new JPanel();
    this.navigationPanel.setLayout(new BoxLayout(navigationPanel,
        BoxLayout.X_AXIS));

    // Setting the maximum, preferred and minimum sizes all to 20x20 stops BoxLayout from
    // stretching the buttons and the spacer panel.
    final Dimension buttonSize = new Dimension(20, 20);
    final Dimension panelSize = new Dimension(20, 20);
    this.backButton = new JButton("<");
    this.forwardButton = new JButton(">");
    // Only the back button gets a listener, and it calls setHistoryPage(true).
    this.backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setHistoryPage(true);
      }
    });
    this.locationPanel = new JPanel();
    this.backButton.setMaximumSize(buttonSize);
    this.backButton.setPreferredSize(buttonSize);
    this.backButton.setMinimumSize(buttonSize);

    this.forwardButton.setMaximumSize(buttonSize);
    this.forwardButton.setPreferredSize(buttonSize);
    this.forwardButton.setMinimumSize(buttonSize);

    this.locationPanel.setMaximumSize(panelSize);
    this.locationPanel.setPreferredSize(panelSize);
    this.locationPanel.setMinimumSize(panelSize);

    this.navigationPanel.add(backButton);
    this.navigationPanel.add(forwardButton);
    this.navigationPanel.add(locationPanel);
    return this.navigationPanel;
  }

  private JScrollPane getBrowserPanel() {
    this.logger.debug("<getBrowserPanel> : initializing Browser panel.");
    // On the first call from initialize the field is still null, because initialize assigns the
    // returned pane only after this method returns.
    if (this.htmlScrollPane == null) {
      this.htmlScrollPane = new JScrollPane();
      this.logger.debug("<getBrowserPanel> : Layout set.");
      this.htmlPane = new JEditorPane();
      this.htmlPane.setContentType("text/html");
      this.htmlPane.setEditable(false);
      this.htmlPane.addHyperlinkListener(new OnkiLinkListener());
      String onkiBrowserUrl = this.serverProperties.getProperty(SERVER_URL);
      try {
        this.logger
            .debug("<getBrowserPanel> : Testing connection to '" + onkiBrowserUrl
                + "'");
        URL onkiURL = new URL(onkiBrowserUrl);
        // Opening and connecting first checks that the server can be reached before the editor
        // pane is asked to load the page.
        URLConnection con = onkiURL.openConnection();
        con.connect();
        this.htmlPane.setPage(onkiURL);
      } catch (IOException ioe) {
        this.logger.error("<getBrowserPanel> : Could not connect to url '"
            + onkiBrowserUrl + "' " + ioe);
        JOptionPane.showMessageDialog(null, "Could not connect to url '"
            + onkiBrowserUrl + "'.\nCheck file " + SERVER_SETTINGS_FILE
            + " property '" + SERVER_URL + "'",
            "Connection to OnkiBrowser failed", JOptionPane.ERROR_MESSAGE);
        // On failure the editor pane, with its link listener, is created but never set as the
        // viewport, so the tab shows an empty scroll pane.
        return this.htmlScrollPane;
      }
      this.htmlScrollPane.setViewportView(htmlPane);
    }
    this.logger.debug("<getBrowserPanel> : Browser panel initialized");
    return this.htmlScrollPane;
  }

  /**
   * Throws if the settings file is missing or unreadable; the finally block closes the stream
   * whether or not loading succeeds.
   */
  private void readProperties() throws Exception {
    this.serverProperties = new Properties();
    File propsFile = new File(SERVER_SETTINGS_FILE);
    FileInputStream fis = new FileInputStream(propsFile);
    try {
      this.serverProperties.load(fis);
    } finally {
      fis.close();
    }
  }

  /**
   * Returns the JOptionPane answer constant; the caller only checks for YES_OPTION, so closing the
   * dialog counts the same as No.
   */
  private int showConceptInclusionDialog(String uri, String label) {

    // Show dialog

    return JOptionPane.showConfirmDialog(null, "Add proxy for '" + uri + "' ("
        + label + ") to your ontology", "Creating Concept proxy.",
        JOptionPane.YES_NO_OPTION);
  }

  private static void showErrorMessage(String title, String message) {
    JOptionPane.showMessageDialog(null, message, title,
        JOptionPane.ERROR_MESSAGE);
  }

  private static String getConceptUri(URL url) {
    String uri = null;
    String query = url.getQuery();
    if (query != null) {
      if (!query.equals("")) {
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
          String[] values = params[i].split("=");
          // a parameter with no value after its "=" gives one element only
          if (values[0].equals(HTTP_QUERY_PARAM_URI) && values.length > 1) {
            uri = values[1].replaceAll("%23", "#");
          }
        }
      }
    }
    return uri;
  }

  /**
   * Same parsing as getConceptUri, but the value is returned with no decoding at all, so the
   * example query gives Cat.
   */
  private static String getConceptLabel(URL url) {
    String label = null;
    String query = url.getQuery();
    if (query != null) {
      if (!query.equals("")) {
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
          String[] values = params[i].split("=");
          if (values[0].equals(HTTP_QUERY_PARAM_LABEL) && values.length > 1) {
            label = values[1];
          }
        }
      }
    }
    return label;
  }

  /**
   * True only when some parameter is exactly inc=1, and the loop stops at the first match; inc=0,
   * a bare inc, or no query all give false.
   */
  private static boolean isInclusionLink(URL url) {
    boolean isLink = false;
    String query = url.getQuery();
    if (query != null) {
      if (!query.equals("")) {
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
          String[] values = params[i].split("=");
          if (values.length > 1) {
            if (values[0].equals(HTTP_QUERY_PARAM_USE_INCLUSION)) {
              if (values[1].equals(HTTP_QUERY_PARAM_USE_INCLUSION_ENABLED)) {
                isLink = true;
                break;
              }
            }
          }
        }
      }
    }
    return isLink;
  }

  /**
   * Registered on htmlPane and reacts only to ACTIVATED events, which are clicks, not mouse
   * entering or leaving a link.
   */
  class OnkiLinkListener implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent event) {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        // Captured before anything changes, so the same page can be reloaded after an inclusion
        // link or pushed onto the history before navigation.
        URL currentPageURL = OnkiBrowserTab.this.htmlPane.getPage();
        try {
          URL url = event.getURL();
          String conceptUri = getConceptUri(url);
          String conceptLabel = getConceptLabel(url);

          if (isInclusionLink(url)) {
            // The lookup in OnkiSingleton runs only while no tab is cached; once found, the object
            // is cast to SeCoSpecialsTab and kept for later clicks.
            if (OnkiBrowserTab.this.secoSpecialsTab == null) {
              Object sTab = OnkiSingleton.getOnkiSingleton().getTab(
                  OnkiSingleton.TAB_SECOSPECIALS);
              if (sTab == null) {
                JOptionPane
                    .showMessageDialog(
                        null,
                        "Borrowing concepts from browsed ontologies is disabled.\n" +
                        "-Include SecoSpecialsTab to project to enable Concept borrowing.",
                        "SecoSpecialsTab not found",
                        JOptionPane.ERROR_MESSAGE);

                try {
                  // Reloads the page the click came from before returning, so the clicked
                  // inclusion link is not followed.
                  OnkiBrowserTab.this.htmlPane.setPage(currentPageURL);
                } catch (IOException ioe) {
                  OnkiBrowserTab.this.logger
                      .error("<hyperlinkUpdate> Error directing to URL : '"
                          + currentPageURL.toString() + "'" + ioe.toString());
                }
                return;
              }
              OnkiBrowserTab.this.secoSpecialsTab = (SeCoSpecialsTab) sTab;
            }

            // A proxy is offered only when both the uri and label parameters were found in the
            // link.
            if (conceptUri != null && conceptLabel != null) {
              // Both answers reload the page the link was clicked on.
              if (showConceptInclusionDialog(conceptUri, conceptLabel) == JOptionPane.YES_OPTION) {
                OnkiBrowserTab.this.logger.debug("<hyperlinkUpdate> "
                    + "Calling secoSpecialsTab.createProxy w/ params" + " : "
                    + "Uri: '" + conceptUri + "', " + "Label : '" + conceptLabel
                    + "'");
                OnkiBrowserTab.this.secoSpecialsTab.createProxy(conceptUri,
                    conceptLabel);
                OnkiBrowserTab.this.htmlPane.setPage(currentPageURL);
              } else {
                OnkiBrowserTab.this.htmlPane.setPage(currentPageURL);
              }
            } else {
              OnkiBrowserTab.this.logger
                  .error("<hyperlinkUpdate> Could not resolve URI or Label "
                      + " for '" + url + "'");
              JOptionPane
                  .showMessageDialog(
                      null,
                      "Could not resolve concept uri or label from URL.\nThis is a bug, contact ONKI-team.",
                      "ONKI-bug found", JOptionPane.ERROR_MESSAGE);
            }

            // Inclusion links never navigate away and never add a history entry.
            return;
          }

          // Only links without inc=1 reach this point and are followed normally; the page
          // left goes into the history.
          OnkiBrowserTab.this.addToHistory(currentPageURL.toString());
          // The page left is pushed before the load, so if setPage fails the history still holds
          // an entry for it.
          OnkiBrowserTab.this.htmlPane.setPage(event.getURL());

        } catch (IOException ioe) {
          OnkiBrowserTab.this.logger
              .error("<hyperlinkUpdate> : Can't follow link '" + event.getURL()
                  + "' : " + ioe);
          JOptionPane.showMessageDialog(null, "Can't follow link '"
              + event.getURL() + "'", "Could not follow link",
              JOptionPane.ERROR_MESSAGE);

        }
      }
    }
  }

}
