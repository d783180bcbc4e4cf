/*
 * Builds the editor's main window, a desktop pane that hosts ModelViewFrame internal frames, and
 * wires the File and Help menu items to private helpers. New and Open go through
 * createNewModelFrame. Add, Save and Close act on whichever frame is currently selected, which
 * getFrameWithFocus finds by scanning m_iFrames. That list is the state the helpers share: each
 * frame made by createNewModelFrame is appended to it and added to the desktop. Load and save
 * failures appear as error dialogs instead of propagating out of the menu listeners.
 */
package fi.alrezo.cs.seco.onki.editor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * A frame which is the core application that ties it all together,
 * managing the desktop frames and providing the menus for actions.
 */
public class Jacuzzi extends JFrame {

    static private final String m_CVS_ID = "$Id: Jacuzzi.java,v 1.2 2005/04/07 12:03:59 jdoe Exp $";

    private JMenuBar m_menuBar;

    private JMenu m_fileMenu;
    private JMenu m_editMenu;
    private JMenu m_onkiMenu;
    private JMenu m_windowMenu;
    private JMenu m_helpMenu;

    private JMenuItem m_newFileMenuItem;
    private JMenuItem m_openFileMenuItem;
    private JMenuItem m_addFileMenuItem;
    private JMenuItem m_saveFileMenuItem;
    private JMenuItem m_closeFileMenuItem;
    private JMenuItem m_exitFileMenuItem;

    private JMenuItem m_updateOnkiMenuItem;
    private JMenuItem m_publishOnkiMenuItem;

    private JMenuItem m_aboutHelpMenuItem;


    /**
     * Becomes the content pane and the parent of every internal frame created by
     * createNewModelFrame.
     */
    private JDesktopPane m_desktop;

    /**
     * Frames are added in createNewModelFrame in creation order; getFrameWithFocus scans this list
     * to pick the target of Add, Save and Close.
     */
    private ArrayList m_iFrames;



    /**
     * Constructs a new Jacuzzi instance.
     *
     * @param  title is a title for this frame
     */
    public Jacuzzi(String title) {
        super(title);
        JFrame.setDefaultLookAndFeelDecorated(true);

        m_iFrames = new ArrayList();
        // Closing the main window ends the program; the Exit item sends WINDOW_CLOSING so that it
        // takes the same path.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // create our menus
        this.pack();
        m_menuBar = new JMenuBar();

        // menu "File"
        m_fileMenu = new JMenu("File");
        m_newFileMenuItem = new JMenuItem("New");
        m_newFileMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
				createNewModelFrame(); } } );
        m_openFileMenuItem = new JMenuItem("Open ...");
        m_openFileMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
				openSomeSource(false); } } );
        m_addFileMenuItem = new JMenuItem("Add ...");
        m_addFileMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
 				openSomeSource(true); } } );
        m_saveFileMenuItem = new JMenuItem("Save ...");
        m_saveFileMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
				saveActiveFrame(); } } );
        m_closeFileMenuItem = new JMenuItem("Close");
        m_closeFileMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
                // Close acts only on the selected internal frame; with none selected the item does
                // nothing.
                ModelViewFrame frame = getFrameWithFocus();
                if (null != frame)
                    frame.doDefaultCloseAction(); } } );
        m_exitFileMenuItem = new JMenuItem("Exit");
        m_exitFileMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
                // ends the program as closing the main window does
                dispatchEvent(new WindowEvent(Jacuzzi.this, WindowEvent.WINDOW_CLOSING)); } } );
        m_fileMenu.add(m_newFileMenuItem);
        m_fileMenu.add(m_openFileMenuItem);
        m_fileMenu.add(m_addFileMenuItem);
        m_fileMenu.add(m_saveFileMenuItem);
        m_fileMenu.add(m_closeFileMenuItem);
        m_fileMenu.addSeparator();
        m_fileMenu.add(m_exitFileMenuItem);

        // menu "Edit"
        m_editMenu = new JMenu("Edit");
        m_editMenu.setEnabled(false);

        // menu "ONKI"
        m_onkiMenu = new JMenu("ONKI");
        m_updateOnkiMenuItem = new JMenuItem("Update");
        m_publishOnkiMenuItem = new JMenuItem("Publish");
        m_onkiMenu.add(m_updateOnkiMenuItem);
        m_onkiMenu.add(m_publishOnkiMenuItem);

        // menu "Window"
        m_windowMenu = new JMenu("Window");
        m_windowMenu.setEnabled(false);

        // menu "Help"
        m_helpMenu = new JMenu("Help");
        m_aboutHelpMenuItem = new JMenuItem("About ...");
        m_aboutHelpMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent event) {
                // With a null parent the dialog is not placed over this window; its message is the
                // m_CVS_ID string.
                JOptionPane.showMessageDialog(null,    // parent
                                              m_CVS_ID,        // message
                                              "About Jacuzzi", // title
                                              JOptionPane.PLAIN_MESSAGE);   // message type
                } } );
        m_helpMenu.add(m_aboutHelpMenuItem);


        // Now assemble it all
        m_menuBar.add(m_fileMenu);
        m_menuBar.add(m_editMenu);
        m_menuBar.add(m_onkiMenu);
        m_menuBar.add(m_windowMenu);
        // The glue takes up the spare width, so Help sits at the right end of the menu bar after
        // the other four menus.
        m_menuBar.add(Box.createHorizontalGlue());
        m_menuBar.add(m_helpMenu);


        this.setJMenuBar(m_menuBar);

        // The bounds leave a 50 pixel margin on each side, e.g. a 1920 by 1080 screen gives x 50,
        // y 50, width 1820, height 980.
        int inset = 50;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setBounds(inset, inset,
                       screenSize.width  - inset*2,
                       screenSize.height - inset*2);

        m_desktop = new JDesktopPane();
        this.setContentPane(m_desktop);
        // setSize keeps the location from setBounds but replaces the size, so the window opens at
        // 50,50 and measures 800 by 600.
        this.setSize(800,600);
        this.setVisible(true);
    }

    public static void main(String[] args) {
        // Constructing is enough, because the constructor makes the window visible.
        new Jacuzzi("SeCo RDF Editor Extra Special Plus Edition");
    }



    private void createNewModelFrame() {
        createNewModelFrame(null);
    }

    /**
     * A null source, as with New, gives a frame holding only what ModelViewFrame's constructor
     * loaded. A non-null source is read only after the frame is listed and on the desktop, so a
     * failed load still leaves an open frame plus an error dialog.
     */
    private void createNewModelFrame(File source) {
        ModelViewFrame newFrame = new ModelViewFrame();
        m_iFrames.add(newFrame);
        newFrame.setVisible(true);
        m_desktop.add(newFrame);

        insertFileIntoFrame(source, newFrame);

        try {
            // Selecting the new frame makes it the target of later Add, Save and Close; if the
            // selection is vetoed the exception is swallowed and the frame stays unselected.
            newFrame.setSelected(true);
        } catch (PropertyVetoException e) {}
    }

    private void insertFileIntoFrame(File source, ModelViewFrame frame) {
        // A null frame arises when Add runs with no frame selected, and a null source when New is
        // chosen; both return silently.
        if (null == source || null == frame)
            return;

        try {
            // loadFile reads into the frame's existing model, so Add merges statements into what
            // is already there. It also sets the frame's save path and title to the file just
            // added.
            frame.loadFile(source);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this,
                                          "IOException: "+ioe.getMessage(),
                                          "Problem opening file",
                                          JOptionPane.ERROR_MESSAGE);
            ioe.printStackTrace();
        }
    }

    private void saveActiveFrame() {
        // find the right frame
        ModelViewFrame frame = getFrameWithFocus();
        // With no selected frame Save does nothing; a frame that never loaded a file makes
        // saveFile throw an IOException, which ends up in the dialog below.
        if (null == frame)
            return;

        try {
            frame.saveFile();
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this,
                                          "IOException: "+ioe.getMessage(),
                                          "Problem writing to file",
                                          JOptionPane.ERROR_MESSAGE);
            ioe.printStackTrace();
        }
    }


    private void insertIntoExistingModel(File source) {
        insertFileIntoFrame(source, getFrameWithFocus());
    }

    private void openSomeSource(boolean importIntoExistingFrame) {
        JFileChooser fc = new JFileChooser();
        // Cancelling the chooser or a chooser error gives a value other than APPROVE_OPTION, so
        // nothing is opened.
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File chosenOne = fc.getSelectedFile();
            System.out.println("File chosen: "+chosenOne.toString());
            // Add merges the file into the selected frame's model; Open creates a new frame for
            // it.
            if (importIntoExistingFrame)
                insertIntoExistingModel(chosenOne);
            else
                createNewModelFrame(chosenOne);
        }
    }


    private ModelViewFrame getFrameWithFocus() {
        Iterator frameIter = m_iFrames.iterator();
        while (frameIter.hasNext()) {
            ModelViewFrame tempFrame = (ModelViewFrame) frameIter.next();
            // The first frame in creation order that reports itself selected is returned; if none
            // does, the method returns null and callers treat that as no target.
            if (tempFrame.isSelected())
                return tempFrame;
        }
        return null;
    }

}
