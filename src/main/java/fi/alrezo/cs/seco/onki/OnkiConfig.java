/*
 * Keeps the program's settings in one static Properties set, read lazily from /ONKI.properties on
 * the classpath at the first getProperty or setProperty call. The PROP_ constants are keys into
 * that set, and the STATE_ constants are state names.
 */
package fi.alrezo.cs.seco.onki;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OnkiConfig {

    public final static String STATE_NEW = "new";
    public final static String STATE_MODIFIED = "modified";
    public final static String STATE_PUBLISHED = "published";

    public final static String PROP_EMAIL_SERVER = "mail.smtp.host";
    public final static String PROP_VERONTO_SERVER_URI = "onki.veronto.server.uri";
    public final static String PROP_VERONTO_SERVER_USERNAME = 
	"onki.server.username";
    public final static String PROP_VERONTO_SERVER__PASSWORD = 
	"onki.server.password";
    public final static String PROP_VERONTO_LOCAL_ONTOLOGY_BASEPATH = 
	"onki.veronto.local.ontology.basepath";
    public final static String PROP_GOREPOSITORY_DB_JENANAME =
	"onki.gorepository.db.jenaname";
    public final static String PROP_GOREPOSITORY_DB_URL = 
	"onki.gorepository.db.url";
    public final static String PROP_GOREPOSITORY_DB_USERNAME = 
	"onki.gorepository.db.username";
    public final static String PROP_GOREPOSITORY_DB_PASSWORD =
	"onki.gorepository.db.password";
    public final static String PROP_GOREPOSITORY_DB_DRIVERNAME = 
	"onki.gorepository.db.driver";


    /**
     * Null until the first access, and never null after it, even when loading failed.
     */
    private static Properties m_properties;

    public static String getProperty(String name) {
	if(m_properties == null) {
	    // not loaded yet
	    loadProperties();
	}
	// Returns null for a name the file lacks, and for every name when loading failed.
	return m_properties.getProperty(name);
    }

    public static void setProperty(String name, String value) {
	if(m_properties == null) {
	    // not loaded yet
	    loadProperties();
	}
	// Changes only the copy in memory; the file is not written back.
	m_properties.setProperty(name, value);
    }
    
    private static void loadProperties() {
	// Assigned before loading, so an IOException, or a file missing from the classpath, leaves an
	// empty set in place and loading is not tried again.
	m_properties = new Properties();
	try {
            // The leading slash makes the name resolve from the classpath root rather than from
            // this class's package.
            InputStream in = new OnkiConfig().getClass().
                    getResourceAsStream("/ONKI.properties");
            // getResourceAsStream gives null instead of throwing, so a missing file is turned into
            // an IOException and handled like a read failure.
            if (in == null) {
                throw new IOException("/ONKI.properties is not on the classpath");
            }
            try {
                m_properties.load(in);
            } finally {
                // Closed in finally, so the stream is released even when load throws.
                in.close();
            }
	    System.out.println("PROPS : " + m_properties);
	} catch(IOException ioe) {
            // The failure is only printed; callers go on and see null values from getProperty.
            System.err.println("Failed to load properties: " + ioe.getMessage());
	    ioe.printStackTrace();
        }
    }


}
