/*
 * Opens a window with two JRDFFilePanel instances side by side, each linked to the other, so that
 * one panel's move, proxy and auto-proxy buttons act on both panels' models.
 */
package fi.alrezo.cs.seco.onki.panic;

import java.awt.FlowLayout;

import javax.swing.JFrame;

public class NaiveMoverGUI extends JFrame {
    
    private final static String m_CVS_ID = "$Id: NaiveMoverGUI.java,v 1.1 2005/04/01 15:38:22 jdoe Exp $";

	private JRDFFilePanel m_leftPanel;
	private JRDFFilePanel m_rightPanel;
	
	public NaiveMoverGUI( String title ) {
        super( title );

        JFrame.setDefaultLookAndFeelDecorated( true );
        this.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        
        m_leftPanel = new JRDFFilePanel();
        m_rightPanel = new JRDFFilePanel();
        // link the panels for moving
        m_rightPanel.setOtherPanel( m_leftPanel );
        // Both links must be set before any button is pressed, since every panel action reads
        // m_otherPanel.
        m_leftPanel.setOtherPanel( m_rightPanel );
        
        this.setLayout( new FlowLayout() );
        this.add( m_leftPanel );
        this.add( m_rightPanel );
        
        this.setSize( 800, 600 );
        this.setVisible( true );
	}
	
    public static void main( String[] args ) {
        new NaiveMoverGUI( "Naive Mover and Proxy Creator" );
    }
}
