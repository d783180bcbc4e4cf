package fi.alrezo.cs.seco.onki.protege;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.widget.AbstractTabWidget;

import fi.alrezo.cs.seco.onki.OnkiConfig;
import fi.alrezo.cs.seco.onki.OnkiException;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Protege tab for ontology versioning against an ONKI server. Most of the server operations are
 * still placeholders that only report what was requested:
 * 
 * - List all ontologies that are available in the repository - Download ontologies from repository - Upload new ontology -
 * Upload changes to the current ontology - Publish changes to the current ontology -
 * Show changes between current ontology and its predecessor - Compare with a local copy
 */
public class OnkiTab extends AbstractTabWidget {
    /**
     * Kept as a constant so the revision keyword string stays in the compiled class; it is never
     * read here.
     */
    private static final String m_CVS_ID = "$Id: OnkiTab.java,v 1.4 2005/04/11 14:15:32 jdoe Exp $";

    private SemanticUtils m_semUtils;
    
    private JPanel m_localKBPanel;
    private JPanel m_ontologyPanel;
    private JPanel m_utilPanel;
    
    private JTextArea m_textArea;
    private JComboBox m_ontologyList;
    private JComboBox m_versionList;
    private JButton m_showBridgesButton;
    private JButton m_updateOntologyListButton;
    private JButton m_getOntologyInfoButton;
    private JButton m_downloadOntologyButton;
    private JButton m_uploadChangesButton;
    private JButton m_publishOntologyButton;
    private JButton m_uploadNewOntologyButton;
    private JButton m_clearButton;
    private JButton m_configureButton;
    private JButton m_compareToLocalCopyButton;
    
    private JTextField m_ontologyNameLabel;
    private JTextField m_ontologyVersionLabel;
    
    private OnkiSingleton m_singleton;
    
    /**
     * This method sets up the state and graphical objects required to display
     * a set of texts/buttons/areas and buttons in a Protege panel for controlling versioning.
     * Operation is divided into 4 parts: 1) Current ontology in Protege KB status 2) status of ontologies
     * on the versioning repository 3) a text area for general messages 4) a set of general control
     * functionality buttons
     */
    public void initialize() {
       setLabel("ONKI Version Control");
       // Must be built before any button handler runs, because createProxy uses it.
       m_semUtils = new SemanticUtils(getKnowledgeBase());

       // PART 3:
       m_textArea = new JTextArea(30, 60);
       JScrollPane textAreaScrollPane = new JScrollPane(m_textArea);

       // PART 2:
       m_ontologyList = new JComboBox();
       // Every selection change in the ontology combo box refreshes the version list for the newly
       // chosen ontology.
       m_ontologyList.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           updateVersionList();
         }
       });
       m_versionList = new JComboBox();
       m_uploadNewOntologyButton = new JButton("Upload as a new ontology");
       m_uploadNewOntologyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           String fileBaseName = getKnowledgeBase().getName();
           System.out.println("Initial Upload of " + fileBaseName);
           m_textArea.append("======== Initial Upload of " + fileBaseName + "\n");
         }
       });

       m_showBridgesButton = new JButton("Show Changes from Previous");
       m_showBridgesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           System.out.println("Show bridges ... (to be implemented)");
           m_textArea.append("======== Show bridges ... (to be implemented)\n");
         }
       });

       m_compareToLocalCopyButton = new JButton("Compare with local copy");
       m_compareToLocalCopyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           System.out.println("Compare with local copy ... (to be implemented)");
           m_textArea.append("======== Compare with local copy\n");
         }
       });

       m_getOntologyInfoButton = new JButton("Show Details");
       m_getOntologyInfoButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           System.out.println("======== Getting Ontology Information for ");
           m_textArea.append("======== Getting Ontology Information for ");
         }
       });
       // This handler only logs to the console and writes nothing to the message area.
       m_downloadOntologyButton = new JButton("Download (Overwrite)");
       m_downloadOntologyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           System.out.println("Downloading ontology ");
         }
       });

       // PART 1:
       m_uploadChangesButton = new JButton("Upload Changes (without creating a new version)");
       m_uploadChangesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           String fileBaseName = getKnowledgeBase().getName();
           System.out.println("======== Uploading changes of " + fileBaseName);
           m_textArea.append("======== Uploading changes of " + fileBaseName + ", but no yet publishing\n");
           m_textArea.append("  - connecting to server\n");
         }
       });
       m_publishOntologyButton = new JButton("Publish changes");
       m_publishOntologyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           String fileBaseName = getKnowledgeBase().getName();
           System.out.println("======== Publishing ontology " + fileBaseName);
           m_textArea.append("======== Publishing ontology " + fileBaseName + "\n");
         }
       });

       // PART 4:
       m_updateOntologyListButton = new JButton("Update Ontology List");
       m_updateOntologyListButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           System.out.println("Updating Ontology List ... (to be PROPERLY implemented)");
         }
       });
       m_clearButton = new JButton("Clear messages");
       m_clearButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           // A null text empties the whole message area.
           m_textArea.setText(null);
         }
       });
       m_configureButton = new JButton("Configure versioning");
       m_configureButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
           // Each click builds a new, independent configuration window, so several can be open at
           // once.
           final JFrame confWindow = new JFrame("ONKI/Veronto Configuration");
           // prompt for server URI, username, password and local ontology path
           final JTextField serverTF = new JTextField(getServerBaseURI(), 30);
           final JTextField usernameTF = new JTextField(getServerUsername(), 10);
           final JPasswordField passwordPF = new JPasswordField(getServerPassword(), 10);
           final JTextField ontopathTF = new JTextField(
               OnkiConfig.getProperty(OnkiConfig.PROP_VERONTO_LOCAL_ONTOLOGY_BASEPATH), 30);
           JPanel serverCfgPanel = createConfigPanel("Server URI", serverTF);
           JPanel usernameCfgPanel = createConfigPanel("Username", usernameTF);
           JPanel passwordCfgPanel = createConfigPanel("Password", passwordPF);
           JPanel ontologyPathCfgPanel = createConfigPanel("Ontology Local Path", ontopathTF);

           Container confContentPane = confWindow.getContentPane();
           confContentPane.setLayout(new BoxLayout(confContentPane, BoxLayout.PAGE_AXIS));
           confContentPane.add(serverCfgPanel);
           confContentPane.add(usernameCfgPanel);
           confContentPane.add(passwordCfgPanel);
           confContentPane.add(ontologyPathCfgPanel);
           JButton ok_button = new JButton("Use these values");
           ok_button.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent event) {
               setOnkiProperty(OnkiConfig.PROP_VERONTO_SERVER_URI, serverTF.getText());
               setOnkiProperty(OnkiConfig.PROP_VERONTO_SERVER_USERNAME, usernameTF.getText());
               setOnkiProperty(OnkiConfig.PROP_VERONTO_SERVER__PASSWORD,
                   new String(passwordPF.getPassword()));
               setOnkiProperty(OnkiConfig.PROP_VERONTO_LOCAL_ONTOLOGY_BASEPATH, ontopathTF.getText());
               confWindow.setVisible(false);
               confWindow.dispose();
             }
           });
           JButton cancel_button = new JButton("Cancel, keep originals");
           cancel_button.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent event) {
               confWindow.setVisible(false);
               confWindow.dispose();
             }
           });
           JPanel buttonPanel = new JPanel();
           buttonPanel.add(ok_button);
           buttonPanel.add(cancel_button);
           confContentPane.add(buttonPanel);
           // Closing the window with the title-bar control frees it the same way as the two
           // buttons do.
           confWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
           confWindow.setSize(new Dimension(500, 350));
           confWindow.setVisible(true);
         }
       });

       // Setup of the four main panels (1-4 above);
       // m_localKBPanel is the top-most panel
       m_ontologyNameLabel = new JTextField(getKBOntologyName());
       m_ontologyNameLabel.setEditable(false);
       m_ontologyVersionLabel = new JTextField(getKBOntologyVersion());
       m_ontologyVersionLabel.setEditable(false);

       m_localKBPanel = new JPanel();
       m_localKBPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               "Ontology in Knowledge Base"));
       m_localKBPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
       m_localKBPanel.add(new JLabel("ontology"));
       m_localKBPanel.add(m_ontologyNameLabel);
       m_localKBPanel.add(new JLabel("version"));
       m_localKBPanel.add(m_ontologyVersionLabel);
       m_localKBPanel.add(m_uploadNewOntologyButton);
       m_localKBPanel.add(m_uploadChangesButton);
       m_localKBPanel.add(m_publishOntologyButton);

       // m_ontologyPanel is the second from top
       m_ontologyPanel = new JPanel();
       m_ontologyPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               "Ontologies and Versions on the Server"));
       m_ontologyPanel.setLayout(new BoxLayout(m_ontologyPanel, BoxLayout.PAGE_AXIS));
       JPanel ontologyDropdownPanel = new JPanel();
       ontologyDropdownPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
       ontologyDropdownPanel.add(m_updateOntologyListButton);
       ontologyDropdownPanel.add(m_ontologyList);
       ontologyDropdownPanel.add(m_versionList);
       ontologyDropdownPanel.add(m_getOntologyInfoButton);

       ontologyDropdownPanel.add(m_showBridgesButton);
       ontologyDropdownPanel.add(m_compareToLocalCopyButton);
       ontologyDropdownPanel.add(m_downloadOntologyButton);
       m_ontologyPanel.add(ontologyDropdownPanel);
       m_ontologyPanel.add(textAreaScrollPane);

       // m_utilPanel is the final one, containing only a few options ...
       m_utilPanel = new JPanel();
       m_utilPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               "Miscellaneous"));
       m_utilPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
       m_utilPanel.add(m_clearButton);
       m_utilPanel.add(m_configureButton);

       // Setup the whole thing ...
       setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
       add(m_localKBPanel);
       add(m_ontologyPanel);
       add(textAreaScrollPane);
       add(m_utilPanel);
       try {
         // The version is read again here, separately from the label. A missing class gives
         // "NO-VERSION", whose parse fails and leaves every button enabled.
         String tempOntologyVersion = getKBOntologyVersion();
         // A null slot value keeps 0 and counts as a first version.
         double versionNo = 0;
         if (tempOntologyVersion != null) versionNo = Double.parseDouble(tempOntologyVersion);
         // Versions above 1 disable the initial upload, so "2" or "1.5" allow only changes and
         // publishing. Versions of 1 or less, such as "1.0" or "0.9", allow only the initial
         // upload.
         if (versionNo > 1) m_uploadNewOntologyButton.setEnabled(false);
         else {
           m_uploadChangesButton.setEnabled(false);
           m_publishOntologyButton.setEnabled(false);
         }
       } catch (NumberFormatException nfe) {
         // non-numeric version: leave all buttons enabled
       }

       // Save the reference to this tab in the singleton
       this.m_singleton = OnkiSingleton.getOnkiSingleton();
       m_singleton.setTab(OnkiSingleton.TAB_ONKI, this);
     }

     /**
      * Asks SemanticUtils to create a proxy for the given URI. Failures are reported in an error
      * dialog rather than thrown to the caller.
      */
     public void createProxy(String uri) {
       System.out.println("BROWSER-TAB(?) asked me to create proxy for " + uri);
       try {
         m_semUtils.createProxy(uri, null);
       }
       catch (OnkiException oe) {
         handleOnkiException(oe);
       }
     }

     
     /**
      * Keeps a configuration value in OnkiConfig, for the rest of this run.
      */
     public void setOnkiProperty(String name, String value) {
       OnkiConfig.setProperty(name, value);
     }
     
     /**
      * Refreshes the labels for ontology name and version number.
      */
     private void updateOntologyLabels() {
         m_ontologyNameLabel.setText(getKBOntologyName());
         m_ontologyVersionLabel.setText(getKBOntologyVersion());
     }
     
     /**
      * Refreshes the list of available ontologies in the repository.
      */
     private void updateOntologyList() {
         // TODO: NOTHING TO IMPLEMENT HERE YET ... 
     }
     
     /**
      * Updates the list of available versions of the ontology currently selected in the ontology
      * combo box.
      */
     private void updateVersionList() {
         // TODO: NOTHING TO IMPLEMENT HERE YET ...
     }
     
     
     /**
      * Checks if there is a versioning class in the current Protege project and reports
      * in the message area if there is none.
      */
     private boolean checkVersioningClassInKB() {
         // Also writes an explanation to the message area when no class is found.
         boolean result = getKBVersioningClass() != null;
         if (!result) {
           m_textArea.append("Use of versioning requires that there is a versioning class in place.\n");
         }
         return result;
   }

   /**
    * Finds and returns a versioning class instance in the KB, if there is one ...
    *  
    */
   private Cls getKBVersioningClass() {
     KnowledgeBase kb = getKnowledgeBase();
     Cls versioningMetaCls = kb.getCls("versioning:Versioning");
     System.out.println("Versioning meta-class: " + versioningMetaCls);
     if (versioningMetaCls == null) {
       // If we cannot find Versioning metaclass, there is likely none
       // in current KB and we won't bother looking further ...
       return null;
     }
     // Instances of sub-metaclasses of the versioning metaclass are not seen here.
     Collection versionClasses = kb.getDirectInstances(versioningMetaCls); // no subclasses
     System.out.println("Direct [meta-class] instances collection size: " + versionClasses.size());
     Iterator iter = versionClasses.iterator(); // full iterator
     while (iter.hasNext()) {
       Cls tempVersionCls = (Cls) iter.next(); // actual iterated object
       String name = tempVersionCls.getName(); // retrieve the unique name of the object
       if (!name.equals("YSOversio")) { // YSOversio is the template ... not what we want ...
         System.out.println("Found versioning Cls: " + tempVersionCls);
         return tempVersionCls;
       }
       else {
         System.out.println("YSOversio found, skipping");
       }
     }
     // Nothing found ...
     return null;
   }

   /**
    * Returns the configured server URI, or null if none is set.
    */
   private String getServerBaseURI() {
       return OnkiConfig.getProperty(OnkiConfig.PROP_VERONTO_SERVER_URI);
   }

   /**
    * Returns the configured server username, or null if none is set.
    */
   private String getServerUsername() {
       return OnkiConfig.getProperty(OnkiConfig.PROP_VERONTO_SERVER_USERNAME);
   }

   /**
    * Returns the configured server password, or an empty string if none is set.
    */
   private String getServerPassword() {
       String passwd = OnkiConfig.getProperty(OnkiConfig.PROP_VERONTO_SERVER__PASSWORD);
       if (passwd == null) {
           return "";
       }
       return passwd;
   }

   /**
    * Returns the KB ontology name as seen in the versioning title slot.
    */
   private String getKBOntologyName() {

     Cls versioning = getKBVersioningClass();
     Slot slot = null;
     String comparisonKey = "Slot(versioning:title)";
     if (versioning == null) {
       System.err.println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING CLASS!");
       m_textArea.append("WARNING: Versioning class not found!\n");
       m_textArea.append("You should add one by using the metaclass to get better use of this tab.\n");
       return "NO-NAME";
     }
     Collection slots = versioning.getOwnSlots();
     Iterator iter = slots.iterator();
     while (iter.hasNext()) {
       slot = (Slot) iter.next();
       // Slots are matched on their toString text, ignoring case, so this depends on Protege
       // rendering a slot as "Slot(name)".
       if (comparisonKey.equalsIgnoreCase(slot.toString())) {
         System.out.println("  - verontoTab found versioning slot " + (slot.toString()));
         // The slot value is cast to String. A slot with no value makes this return null, and a
         // non-String value fails the cast.
         return (String) versioning.getOwnSlotValue(slot);
       }
     }
     // The title was not found ...
     System.err.println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING TITLE SLOT!");
     m_textArea.append("WARNING: VERONTOTAB FAILED TO FIND VERSIONING TITLE SLOT!\n");
     m_textArea.append("You should add one by using the metaclass to get better use of this tab.\n");
     return "NO-NAME";
   }

   /**
    * Returns the KB Ontology version as seen in the versioning identifier slot.
    */
   private String getKBOntologyVersion() {
     Cls versioning = getKBVersioningClass();
     Slot slot = null;
     String comparisonKey = "Slot(versioning:identifier)";
     if (versioning == null) {
       System.err.println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING CLASS!");
       m_textArea.append("WARNING: Versioning class not found!\n");
       m_textArea.append("You should add one by using the metaclass to get better use of this tab.\n");
       return "NO-VERSION";
     }
     Collection slots = versioning.getOwnSlots();
     Iterator iter = slots.iterator();
     while (iter.hasNext()) {
       slot = (Slot) iter.next();
       if (comparisonKey.equalsIgnoreCase(slot.toString())) {
         System.out.println("  - verontoTab found versioning slot " + (slot.toString()));
         // The slot value is cast to String. A null result here is what initialize treats as
         // version 0.
         return (String) versioning.getOwnSlotValue(slot);
       }
     }
     // The version number was not found ...
     System.err.println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING IDENTIFIER SLOT!");
     m_textArea.append("WARNING: VERONTOTAB FAILED TO FIND VERSIONING IDENTIFIER SLOT!\n");
     m_textArea.append("You should add one by using the metaclass to get better use of this tab.\n");
     return "NO-VERSION";
   }

   /**
    * Simple helper method for the configuration window GUI logic.
    */
   private JPanel createConfigPanel(String name, JComponent component) {
     JPanel panel = new JPanel();
     panel.setLayout(new FlowLayout(FlowLayout.LEFT));
     JLabel label = new JLabel(name);
     label.setSize(new Dimension(200, 20));
     panel.add(label);
     panel.add(component);
     return panel;
   }
   
   /**
    * Generic exception handler.
    */
   private void handleOnkiException(OnkiException oe) {
       System.err.println("OnkiException: " + oe.getMessage());
       oe.printStackTrace();
       javax.swing.JOptionPane.showMessageDialog(this, oe.getMessage(), "ONKI System Exception", JOptionPane.ERROR_MESSAGE);
   }
   
}
