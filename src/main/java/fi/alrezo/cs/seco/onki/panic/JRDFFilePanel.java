package fi.alrezo.cs.seco.onki.panic;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fi.alrezo.cs.seco.onki.editor.ModelWrapper;
import fi.alrezo.cs.seco.onki.editor.ResourceWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One side of a two-panel RDF tool. It loads a file into a model, lists the model's subjects, and
 * moves or proxies resources to the paired panel. A proxy is a copy of a resource's statements in
 * the other file, marked with a proxyOriginalInFile literal. The original gets a proxyInFile
 * literal that names the proxy's file. setOtherPanel must be called before any button is used.
 */
public class JRDFFilePanel extends JPanel {
    
    private final static String m_CVS_ID = "$Id: JRDFFilePanel.java,v 1.3 2005/04/11 14:10:34 jdoe Exp $";

    private JTextField m_fileName;

    private JFileChooser m_fileChooser;

    private JButton m_openFileButton;
    
    private JComboBox m_uriComboBox;

	private JButton m_moveButton;

	private JButton m_proxyButton;

	private JButton m_magicButton;

	private JButton m_saveButton;
	
	/**
	 * Null until setOtherPanel is called. The move, proxy and magic actions all read it.
	 */
	private JRDFFilePanel m_otherPanel;

	/**
	 * Null until openFile runs. The paired panel reads this field directly.
	 */
	protected ModelWrapper m_model;
	
	/**
	 * Path of the primary file. saveModel writes back to this path.
	 */
	private String m_filePath;


    public JRDFFilePanel() {

        JFrame.setDefaultLookAndFeelDecorated( true );
        m_fileName = new JTextField();
        m_fileChooser = new JFileChooser();
        
        m_openFileButton = new JButton( "Open file..." );
        m_openFileButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                JRDFFilePanel.this.showOpenFileDialog();
            }
        } );
        
        m_uriComboBox = new JComboBox();
        
        m_moveButton = new JButton( "Move to other (proxy created if needed here)" );
        m_moveButton.addActionListener( new ActionListener() {
        	public void actionPerformed( ActionEvent e ) {
        		System.out.println( "MOVE CLICKED" );
        		// getSelectedItem() is null when the dropdown is empty, and then there is nothing
        		// to move.
        		if( null == m_uriComboBox.getSelectedItem() )  return;
        		String objectURI = ( (ResourceWrapper)m_uriComboBox.getSelectedItem() ).getURI();
        		System.out.println( "  - moving: " + objectURI );
        		JRDFFilePanel.this.move( objectURI );

				// refresh both panels after the move
               JRDFFilePanel.this.reactToModelChanged();
               JRDFFilePanel.this.m_otherPanel.reactToModelChanged();
    		}
    	} );
        
        m_proxyButton = new JButton( "Create proxy of this to other (no moving)" );
        m_proxyButton.addActionListener( new ActionListener() {
        	public void actionPerformed( ActionEvent e ) {
        		System.out.println( "PROXY clicked" );
        		if( null == m_uriComboBox.getSelectedItem() )  return;
        		String objectURI = ((ResourceWrapper) m_uriComboBox.getSelectedItem()).getURI();
        		// This panel holds the original and the other panel receives the proxy.
        		createProxy( m_model, m_otherPanel.m_model, m_fileName.getText(),
        		    m_otherPanel.m_fileName.getText(), objectURI );
        		JRDFFilePanel.this.reactToModelChanged();
                JRDFFilePanel.this.m_otherPanel.reactToModelChanged();
        	}
        } );
        
        m_magicButton = new JButton( "'Magically' auto-create proxies (only to this one!)" );
        m_magicButton.addActionListener( new ActionListener() {
        	public void actionPerformed( ActionEvent e ) {
        		System.out.println( "MAGIC clicked" );
        		// Works in the opposite direction to the proxy button: proxies go into this
        		// panel's model, pointing at originals in the other.
        		autoCreateProxies();
        	}
        } );
        
        m_saveButton = new JButton( "Save" );
        m_saveButton.addActionListener( new ActionListener() {
        	public void actionPerformed( ActionEvent e ) {
        		System.out.println( "SAVE clicked" );
        		saveModel( );
        	}
        } );
        // Save is enabled only after an edit. Loading a file or saving successfully disables it
        // again.
        m_saveButton.setEnabled( false );
        
        this.setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );

        add( m_fileName );
        add( m_openFileButton );
        add( m_uriComboBox );
        add( m_moveButton );
        add( m_proxyButton );
        add( m_magicButton );
        add( m_saveButton );
        
        this.setBorder( BorderFactory.createEtchedBorder() );
        m_fileName.setEditable( false );
        this.setVisible( true );
    }
    
    public void setOtherPanel( JRDFFilePanel other ) {
        m_otherPanel = other;
    }

    public void showOpenFileDialog( ) {
        int retValue = m_fileChooser.showOpenDialog( this );
        if( retValue == JFileChooser.APPROVE_OPTION ) {
            openFile( m_fileChooser.getSelectedFile() );
            // Reads the companion file into the same model. For a.rdf it also reads a.rdfs, and
            // for a.rdfs it also reads a.rdf. A missing companion only shows an error dialog.
            String theOtherFile = m_filePath;
            if (theOtherFile.endsWith(".rdf")) {
                System.out.println(".rdf ending found ==> also trying to open .rdfs");
                addToModel( new File(theOtherFile + "s") );
            } else if (theOtherFile.endsWith(".rdfs")) {
                System.out.println( ".rdfs ending found ==> also trying to open .rdf" );
                // Removes the trailing "s", so x.rdfs becomes x.rdf.
                addToModel( new File(theOtherFile.substring(0, theOtherFile.length()-1)) );
            }
        }
    }

    public void openFile( File file ) {
    	m_filePath = file.getPath();
    	// A fresh model replaces the previous one, and its unsaved changes are lost. The file is
    	// then read into it as addToModel reads one: a missing file shows an error and leaves an
    	// empty model under the file's name, and a freshly loaded file counts as unchanged.
    	m_model = new ModelWrapper();
        addToModel( file );
        m_fileName.setText( file.getName() );
    }

    public void addToModel( File file ) {
        try {
            // Reads into the existing model, so the statements are merged. openFile must have run
            // first. FileNotFoundException is an IOException, so a missing file lands in this catch.
            FileInputStream in = new FileInputStream( file );
            try {
                m_model.read( in, "" );
            } finally {
                in.close();
            }
        }
        catch ( IOException ioe ) {
            ioe.printStackTrace();
            JOptionPane.showMessageDialog( this, "IOException: " + ioe.getMessage(),
                                           "Problem opening file", JOptionPane.ERROR_MESSAGE );

        }
        m_saveButton.setEnabled( false );
        updateDropdown();
    }

    public void reactToModelChanged( ) {
		m_saveButton.setEnabled( true );
        updateDropdown();
    }
    
    public void updateDropdown() {
        List subjectURIList = m_model.listUniqueSubjects();
        // Collections.sort needs mutually Comparable elements. Otherwise it throws
        // ClassCastException.
        Collections.sort( subjectURIList );
        m_uriComboBox.setModel( new DefaultComboBoxModel( new Vector( subjectURIList ) ) );
    }
    
    /**
     * Iterates all subjects in this panel's model and checks the predicates and non-literal
     * objects of their statements; any of them that is described only in the other
     * panel's model gets a local proxy in this model.
     */
    public void autoCreateProxies() {
    	// Originals live in the other panel and proxies in this one. The file markers record
    	// display names, not full paths.
    	String originalFileName = m_otherPanel.m_fileName.getText();
    	String proxyFileName = m_fileName.getText();
    	
    	List myUniqueSubjects = m_model.listUniqueSubjects();
    	List theirUniqueSubjects = m_otherPanel.m_model.listUniqueSubjects();
    	
    	HashSet myUris = new HashSet( myUniqueSubjects );
    	HashSet otherUris =  new HashSet( theirUniqueSubjects );
    	
    	// iterate the resources
    	 Iterator myUriIter = myUris.iterator();
    	while( myUriIter.hasNext() ) {
    		ResourceWrapper resource = (ResourceWrapper)myUriIter.next();
                StmtIterator stmtIter = resource.listProperties();
                System.out.println( "  - checking: " + resource.toString() );
                while( stmtIter.hasNext() ) {
                	Statement stmt = stmtIter.nextStatement();
                	Property property = stmt.getPredicate();
                	RDFNode object  = stmt.getObject();
                	// Both the predicate and a resource object can need a proxy. Literal objects
                	// never do.
                	if( needsLocalProxy( property.getURI() ) ) {
                	    createProxy( m_otherPanel.m_model, m_model, originalFileName, proxyFileName, property.getURI() );
                    }
                	if( ! (object instanceof Literal) ) {
                		Resource objRes = (Resource) object;
                		if( needsLocalProxy( objRes.getURI() ) ) {
                			createProxy( m_otherPanel.m_model, m_model, originalFileName, proxyFileName, objRes.getURI() );
                		}
                	}
                }
    	}
    	// update the button enable-states
        reactToModelChanged();
        m_otherPanel.reactToModelChanged();
    }

    public void createProxy( ModelWrapper originalModel, ModelWrapper proxyModel, String originalInFile, String proxyInFile,
		    String uri ) {
	// Makes repeat calls harmless: a URI already proxied in proxyModel is skipped.
	if( proxyExistsAlready( proxyModel, uri ) ) {
	    System.out.println( "  - proxy already exists: " + uri );
	    return;
	}
    	Resource origResource;
    	Resource resource;
        System.out.println( "Creating proxy: " + uri );
    	// Jena's getResource does not check whether the resource exists. If the original has no
    	// statements, the proxy gets only the proxyOriginalInFile marker.
    	origResource = originalModel.getResource( uri );
    	// create proxy in the other model
    	resource = proxyModel.createResource( uri );
    	// copy all statements of the original resource
    	StmtIterator stmtIter = origResource.listProperties();
    	while( stmtIter.hasNext() ) {
    		Statement stmt = stmtIter.nextStatement();
    		Property prop = stmt.getPredicate();
    		Property newProp = proxyModel.createProperty( prop.getURI() );
    		RDFNode object = stmt.getObject();
    		RDFNode newObject;
    		if( object instanceof Literal ) {
	    		// The literal is copied as it is, with its language tag or datatype.
	    		newObject = object;
    		} else {
    		newObject = proxyModel.createResource( ((Resource)object).getURI() );
    		}

    		Statement newStmt = proxyModel.createStatement( resource, newProp, newObject );
    		proxyModel.add( newStmt );
    		System.out.println( "    - added " + newStmt.toString() );
    	}
        
        // add the proxyInFile property
        Property proxyInFileProp = originalModel.createProperty( "http://pro.xy/proxy#proxyInFile" );
        // Marks the original with the name of the file that holds its proxy.
        Literal proxyInLiteral = originalModel.createLiteral( proxyInFile );
        Statement proxyInStatement = originalModel.createStatement( origResource, proxyInFileProp, proxyInLiteral );
	originalModel.add( proxyInStatement );
	System.out.println( "    - original end: " + proxyInStatement );
    	// add the proxyOriginalInFile	
	Property originalInFileProp = proxyModel.createProperty( "http://pro.xy/proxy#proxyOriginalInFile" );
        Literal originalInLiteral = proxyModel.createLiteral( originalInFile );
        Statement originalInStatement = proxyModel.createStatement( resource, originalInFileProp, originalInLiteral );
	proxyModel.add( originalInStatement );
	System.out.println( "    - proxy end: " + originalInStatement );

        // update the saved state marker
        m_saveButton.setEnabled( true );
    }

    /**
     * Checks if a proxy of a concept described in a given RDF model already exists in the model.
     * @param model the RDF model to search from
     * @param uri the uri identifying the concept
     * @return true if the resource already carries a proxyOriginalInFile property
     */
    public boolean proxyExistsAlready( ModelWrapper model, String uri ) {
	    // Only the proxy-side marker counts. A resource that has statements here but no marker is
	    // not treated as a proxy.
	    Resource resource = model.getResource( uri );
	    // XXX: this probably could just as well check for existence of proxyInFile statements
	    Property proxyOriginalProp = model.createProperty( "http://pro.xy/proxy#proxyOriginalInFile" );
	    if( resource.hasProperty( proxyOriginalProp ) ) {
		return true;
	    }
	    return false;
    }
    
	public void move( String uri ) {
		Resource resource = m_model.getResource( uri );
        System.out.println( "  - moving " + resource );
		if( null == resource )  return;
		m_otherPanel.m_model.createResource( uri );
		List movedStatements = new ArrayList();
		StmtIterator stmtIter = resource.listProperties();
        while( stmtIter.hasNext() ) {
            // Adds the same statements unchanged, keeping subject, predicate and object.
            Statement stmt = stmtIter.nextStatement();
            m_otherPanel.m_model.add( stmt );
            movedStatements.add( stmt );
        }
        // The moved statements leave this model, once the iteration over them is over.
        Iterator movedIter = movedStatements.iterator();
        while( movedIter.hasNext() ) {
            m_model.remove( (Statement)movedIter.next() );
        }
        if( needsLocalProxy( uri ) ) {
            System.out.println( "    --> needs proxying so creating one" );
            createProxy( m_otherPanel.m_model, m_model, m_otherPanel.m_fileName.getText(),
                    m_fileName.getText(), uri );
            
        }
	}
	
	/**
	 * Checks if a proxy definition must be added inside the model for
	 * the URI to properly link the content to the other model.
	 * 
	 * A proxy is needed if this panel's model has no statements about the URI
	 * but the other panel's model has some, unless the URI is in a W3C namespace.
	 * 
	 * @param uri the uri to check
	 * @return true if a local proxy is needed
	 */
	public boolean needsLocalProxy( String uri ) {
		// Example: a URI with no statements here and some in the other model gives true, unless
		// the URI starts with the W3C prefix tested below. Standard vocabulary terms are therefore
		// never proxied.
		boolean result = false;
        Resource resource = m_model.getResource( uri );
        StmtIterator myPropertyPropsIter = resource.listProperties();
		if( ! myPropertyPropsIter.hasNext() ) {
		    // check if it exists in the other
		    Resource theirPropRes = m_otherPanel.m_model.getResource( uri );
		    StmtIterator theirPropertyPropsIter = theirPropRes.listProperties();
		    if( theirPropertyPropsIter.hasNext() ) {
                // do not import standard W3C schemas
                if( ! uri.startsWith( "http://www.w3.org/" ) ) {
                    result = true;
                } else {
                    System.out.println( "      - hit protected NS: " + uri );
                }
            }
            theirPropertyPropsIter.close();
		}
        // Only hasNext() was needed, so both iterators are closed to release them.
        myPropertyPropsIter.close();
		return result;
	}
	
	/**
	 * Called to store the model in memory back to the file this panel was opened with.
	 */
	public void saveModel( ) {
        try {
            // Writes the whole in-memory model over the primary file. That includes statements
            // merged from the companion file and any proxies.
            FileOutputStream out = new FileOutputStream( m_filePath );
            try {
                m_model.write( out );
            } finally {
                out.close();
            }
            System.out.println( m_model.size() + " statements hopefully written in " + m_filePath );
            // Reached only on success, so a failed write leaves Save enabled for a retry.
            m_saveButton.setEnabled( false );
		}
        catch ( IOException ioe ) {
            ioe.printStackTrace();
            // A null parent centres the dialog on the screen rather than over this panel.
            JOptionPane.showMessageDialog( null, "IOException: " + ioe.getMessage(),
                                           "Problem saving file", JOptionPane.ERROR_MESSAGE );
		}		
	}
    
}
