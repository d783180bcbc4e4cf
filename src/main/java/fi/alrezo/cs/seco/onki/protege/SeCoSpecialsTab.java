/*
 * Builds a Protege tab that pairs the project's class tree with panels of buttons for SeCo edits
 * on classes. Each enabled button reads the tree's current selection and hands it to one
 * SemanticUtils instance built over the tab's knowledge base, which does the split, merge, move or
 * proxy update; any OnkiException raised there ends in an error dialog. A text field acts as a
 * small store for a class name: it is filled from the selection and read back as the Move target.
 * A checkbox mirrors its state into SemanticUtils as change tracking, and the finished tab
 * registers itself with OnkiSingleton.
 */
package fi.alrezo.cs.seco.onki.protege;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.ui.ClsesPanel;
import edu.stanford.smi.protege.widget.AbstractTabWidget;
import edu.stanford.smi.protege.widget.ClsFieldWidget;

import fi.alrezo.cs.seco.onki.OnkiException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * UI components for triggering SeCo specific tasks
 * on Protege core data structures.
 */

public class SeCoSpecialsTab extends AbstractTabWidget
{

    private final static String m_CVS_ID = "$Id: SeCoSpecialsTab.java,v 1.19 2005/05/17 15:07:32 jdoe Exp $";

    /**
     * Class tree on the left of the split pane; every action reads its selection from here.
     */
    private ClsesPanel m_classTreeWidget;

    private ClsFieldWidget m_clsFieldWidget;
    private JPanel m_buttonPanel;
    private JPanel m_compositionPanel;
    private JButton m_splitClassButton;
    private JButton m_mergeClassesButton;

    private JPanel m_existencePanel;
    private JButton m_createClassButton;
    private JButton m_removeClassButton;

    private JPanel m_transferralPanel;
    private JButton m_moveClassesButton;
    private JPanel m_tempStorePanel;
    private JButton m_putIntoTempStoreButton;
    /**
     * Holds a class name as plain text, which Move resolves through the knowledge base only when
     * clicked, so a typed name works as well as one set by the Use button.
     */
    private JTextField m_tempStoreField;

    private JPanel m_distributionPanel;
    private JButton m_updateProxyButton;
    
    private JPanel m_configPanel;
    private JCheckBox m_trackChangesCheckBox;
    
    private KnowledgeBase m_kb;
    private Project m_project;
    /**
     * Created once in initialize over m_kb and shared by every button handler, by createProxy and
     * by updateChangeTracking.
     */
    private SemanticUtils m_semUtils;
    private OnkiSingleton m_singleton;
    
    public void initialize() {

        setLabel("SeCo Specials");
        m_kb = getKnowledgeBase();
        m_project = m_kb.getProject();

        m_semUtils = new SemanticUtils(m_kb);

        m_classTreeWidget = new ClsesPanel(m_project);
        
        m_tempStorePanel = new JPanel();
        m_tempStoreField = new JTextField();

        m_putIntoTempStoreButton = new JButton("Use (e.g., as move target)");
        m_putIntoTempStoreButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
	            Cls selectedClass;
	            // If the running Protege lacks getSoleSelection, the call throws NoSuchMethodError
	            // and the catch asks SemanticUtils for the selection instead.
	            try {
    	            selectedClass = (Cls) m_classTreeWidget.getSoleSelection();	                
	            }
	            catch (NoSuchMethodError nsme) {
	                nsme.printStackTrace();
	                System.out.println("[Use] Apparently using old Protege: "+nsme.getMessage());
	                selectedClass = m_semUtils.protege2GetSoleSelection(m_classTreeWidget);
	            }
	            // With no class, or several, selected there is no sole selection to use.
	            if (null == selectedClass) {
	                return;
	            }
	            // Stores the class name, not the Cls, so Move later looks the class up again by
	            // name.
	            m_tempStoreField.setText(selectedClass.getName());
	            // The field was built without a column count, so its preferred width follows its
	            // text; revalidating lets the panel lay it out again to show the whole name.
	            m_tempStoreField.revalidate();	            
	            m_tempStoreField.updateUI();
	            m_tempStorePanel.updateUI();
            }
        });

        m_tempStorePanel.add(m_putIntoTempStoreButton);
        m_tempStorePanel.add(m_tempStoreField);
        m_tempStorePanel.setBorder(BorderFactory.createTitledBorder("tempStore"));

        m_splitClassButton = new JButton("Split");
        m_splitClassButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
	            Cls selectedClass;
	            // Same selection fallback as the Use button.
	            try {
    	            selectedClass = (Cls) m_classTreeWidget
    	                .getSoleSelection();
	            }
	            catch (NoSuchMethodError nsme) {
	                System.out.println("[Split] Apparently using old Protege: "+nsme.getMessage());
	                nsme.printStackTrace();                
	                selectedClass = m_semUtils.protege2GetSoleSelection(m_classTreeWidget);
	            }
	            try {
	                // Passes 2 when change tracking is on and 1 when it is off; the checkbox
	                // starts checked and disabled, so 2 is passed unless its state is changed in
	                // code.
	                if (hasChangeTracking()) {
			            m_semUtils.split(selectedClass, 2);
			        }
			        else {
			            m_semUtils.split(selectedClass, 1);
			        }
	            }
	            catch(OnkiException oe) {
	                handleONKIException(oe);
	            }
            }
        });

        m_mergeClassesButton = new JButton("Merge");
        m_mergeClassesButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
	            // Takes the full selection, possibly several classes, rather than a sole one.
	            Collection selection = m_classTreeWidget.getSelection();
	            try {
			        m_semUtils.merge(selection);
	            }
	            catch(OnkiException oe) {
	                handleONKIException(oe);
	            }	            
            }
        });

        m_updateProxyButton = new JButton("Update selected proxies");
        m_updateProxyButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
	            try {
			        // The whole selection goes over in one call; an OnkiException from it ends the
			        // call and shows the dialog.
			        m_semUtils.updateProxies(m_classTreeWidget.getSelection());
	            }
	            catch(OnkiException oe) {
	                handleONKIException(oe);
	            }	            
            }
        });

        m_createClassButton = new JButton("Create");
        m_createClassButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                System.out.println("Create-button clicked");
            }
         });
        m_createClassButton.setEnabled(false);

        m_removeClassButton = new JButton("Remove");
        m_removeClassButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                System.out.println("Remove-button clicked");
            }
        });
        m_removeClassButton.setEnabled(false);

        m_moveClassesButton = new JButton("Move");
        m_moveClassesButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent event ) {

                // getCls gives null for an empty field or a name with no class, and that case
                // becomes the OnkiException below.
                Cls targetCls = m_kb.getCls(m_tempStoreField.getText());
                try {
                    if (null == targetCls) {
                        // Thrown inside the try so a missing target reaches the same dialog as
                        // errors from move.
                        throw new OnkiException("Choose some existing class name into the tempStore to act out as the move target");
                    }                    
                    // Hands the whole selection and the resolved target class to move in one call.
                    m_semUtils.move(m_classTreeWidget.getSelection(), targetCls);
                }
                catch (OnkiException oe) {
                    handleONKIException(oe);
                }                    
                
            }
        });

        m_clsFieldWidget = new ClsFieldWidget();
	    m_trackChangesCheckBox = new JCheckBox("Track SeCo Changes");
        // Starts checked but disabled, so the user cannot toggle it; setSelected runs before the
        // listener is added, so this initial state raises no event.
        m_trackChangesCheckBox.setSelected(true);
        m_trackChangesCheckBox.addItemListener(new ItemListener(){
	        public void itemStateChanged(ItemEvent e) {
                // Pushes the new state into SemanticUtils whenever the box changes.
                updateChangeTracking();
            }
        });
        m_trackChangesCheckBox.setEnabled(false);	    

	    m_compositionPanel = new JPanel();
        m_compositionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        m_compositionPanel.setBorder(BorderFactory.createTitledBorder("Composition"));
	    m_compositionPanel.add(m_splitClassButton);
	    m_compositionPanel.add(m_mergeClassesButton);

	    m_existencePanel = new JPanel();
        m_existencePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        m_existencePanel.setBorder(BorderFactory.createTitledBorder("Existence"));
	    m_existencePanel.add(m_createClassButton);
	    m_existencePanel.add(m_removeClassButton);

	    m_transferralPanel = new JPanel();
        m_transferralPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        m_transferralPanel.setBorder(BorderFactory.createTitledBorder("Transferral"));
	    m_transferralPanel.add(m_moveClassesButton);
	    m_transferralPanel.add(m_tempStorePanel);
	    
	    m_distributionPanel = new JPanel();
        m_distributionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        m_distributionPanel.setBorder(BorderFactory.createTitledBorder("Distribution"));
        m_distributionPanel.add(m_updateProxyButton);
        
        m_configPanel = new JPanel();
        m_configPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        m_configPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
        m_configPanel.add(m_trackChangesCheckBox);
	    
	    m_buttonPanel = new JPanel();
	    // Stacks the five titled panels top to bottom inside a scroll pane, so they stay reachable
	    // when the tab is narrow or short.
	    m_buttonPanel.setLayout(new BoxLayout(m_buttonPanel, BoxLayout.PAGE_AXIS));
	    m_buttonPanel.add(m_compositionPanel);
	    m_buttonPanel.add(m_existencePanel);
	    m_buttonPanel.add(m_transferralPanel);
	    m_buttonPanel.add(m_distributionPanel);
	    m_buttonPanel.add(m_configPanel);
	    
	    JScrollPane buttonScroll = new JScrollPane(m_buttonPanel);
	    
        // Class tree on the left, button stack on the right, with a divider the user can drag.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_classTreeWidget, buttonScroll);

        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        add(splitPane);

        // Needed because the checkbox was set before its listener existed; without this call
        // SemanticUtils would not learn the initial tracking state.
        updateChangeTracking();

        // Registered last, so anything that reaches the tab through OnkiSingleton finds m_semUtils
        // and every component already built.
        m_singleton = OnkiSingleton.getOnkiSingleton();
        m_singleton.setTab(OnkiSingleton.TAB_SECOSPECIALS, this);
    }

    /**
     * Shows the exception message in a modal error dialog over this tab, then prints the stack
     * trace to standard error.
     */
    protected void handleONKIException(OnkiException oe) {
        // TODO: handle messages gracefully
        // TODO: propagate more info from exception
        JOptionPane.showMessageDialog(this, oe.getMessage(),
                                      "Protege <==> ONKI Difficulties",
                                      JOptionPane.ERROR_MESSAGE);
        oe.printStackTrace();
    }


    /**
     * Reads the checkbox directly, so the answer always matches what the box shows.
     */
    public boolean hasChangeTracking() {
        return m_trackChangesCheckBox.isSelected();
    }


    /**
     * Turns an OnkiException into the error dialog instead of throwing; call only after
     * initialize, which creates m_semUtils.
     */
    public void createProxy(String uri, String label) {
        try {
            m_semUtils.createProxy(uri, label);
        }
        catch(OnkiException oe) {
            handleONKIException(oe);
        }
    }


    /**
     * Copies the checkbox state into SemanticUtils; runs once at the end of initialize and on
     * every change of the box.
     */
    protected void updateChangeTracking() {
        m_semUtils.setChangeTracking(hasChangeTracking());
    }

    
}
