/*
 * Opens the database-backed RDF store named in OnkiConfig and serves as the repository. The
 * constructor registers itself and the default model in the shared OnkiContext, where the group,
 * concept and version objects then find them. Groups and concepts are tracked as members of two
 * top-level bags: creating one writes its type, version sequence and related statements and adds
 * it to a bag, while removing one only drops it from the bag. initializeRepository wipes the store
 * and recreates both bags in the same default model that the constructor opens.
 */
package fi.alrezo.cs.seco.onki.impl;

import com.hp.hpl.jena.db.DBConnection;
import com.hp.hpl.jena.db.IDBConnection;
import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Container;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ModelMaker;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.alrezo.cs.seco.onki.OnkiConfig;
import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.OnkiId;
import fi.alrezo.cs.seco.onki.model.Repository;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JenaDBRepositoryImpl implements Repository {

    private static final String m_CVS_ID = "$Id: JenaDBRepositoryImpl.java,v 1.8 2005/03/22 15:22:49 devuser Exp $";

    private OnkiContext m_context;
    private Model m_model;
    /**
     * Membership in this bag is what hasGroup tests, so a group resource outside it counts as
     * absent even while its statements remain.
     */
    private Bag m_groupsBag;
    private Bag m_conceptsBag;
    private URIMaster m_urimaster;


    public JenaDBRepositoryImpl(OnkiContext context) throws OnkiException {

        m_context = context;

        // --- get database connection data from configuration ---
        String dbUrl      = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_URL);
        String dbUsername = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_USERNAME);
        String dbPassword = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_PASSWORD);
        String dbDrivername = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_DRIVERNAME);
        String dbJenaname = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_JENANAME);

        // ---- load the database driver ----
        try {
            System.out.println(
                    dbUrl + ":" 
                    + OnkiConfig.PROP_GOREPOSITORY_DB_URL
                    + ":"
                    + dbDrivername);

            // Loading the class by name registers the JDBC driver before DBConnection needs it.
            Class.forName(dbDrivername);
        } catch (java.lang.ClassNotFoundException cnfe) {
            System.err.println(
            "Cannot find database driver, everything is in vain after this!");
            throw new OnkiException(
                    "JenaRepo constructor: Cannot find database driver", cnfe);
        }

        // Now get connections.
        IDBConnection conn = new DBConnection(dbUrl, dbUsername, dbPassword, dbJenaname);
        // a Jena Model Interface "ModelRDB" object (using a db connection and
        // an operator to run platform specific commands) 
        ModelMaker maker = ModelFactory.createModelRDBMaker(conn);

        // initializeRepository opens the same default model of the maker, so this opens the
        // model holding the bags created there.
        m_model = maker.createDefaultModel(); 

        // Registered before anything else reads the context, so the IdentifiableImpl and
        // GroupVersionImpl constructors can reach the model and repository through it.
        m_context.setRepository(this);
        m_context.setModel(m_model);

        // The timings only measure the getBag calls and are printed; they change no state.
        long start = System.currentTimeMillis();
        // get bags.
        m_groupsBag = m_model.getBag(URIMaster.GROUP_BAG_URI);


        long gTime = System.currentTimeMillis();
        m_conceptsBag = m_model.getBag(URIMaster.CONCEPT_BAG_URI);
        long cTime = System.currentTimeMillis();
        System.out.println("TIME : Groups " + ((gTime-start)/1000.0) +
        ", Concepts : " + ((cTime-start) / 1000.0) );

        // Read from the context last, so the context must already hold a URIMaster when this
        // constructor runs.
        m_urimaster = m_context.getURIMaster();
    }


    public OnkiContext getContext() {

        return m_context;
    }



    public List listGroupNames() throws OnkiException
    {
        ArrayList nameList = new ArrayList();
        Property nameProp = m_model.createProperty(URIMaster.PROP_GROUP_GROUPNAME);
        Resource groupRes;

        NodeIterator groupIter = m_groupsBag.iterator();
        while (groupIter.hasNext()) {
            groupRes = (Resource)groupIter.next();
            // Assumes every bag member is a resource carrying a group-name literal; names come
            // back in bag order.
            String name = ((Literal)groupRes.getProperty(nameProp).getObject()).getString();
            nameList.add(name);
        }

        return nameList;
    }



    public Bag listGroups()
    {
        return m_groupsBag;
    }



    public Group getGroup(String groupName) throws OnkiException
    {
        // No existence check: a GroupImpl is returned for any name, even one never created.
        OnkiId groupID = m_urimaster.getGroupId(groupName);
        return new GroupImpl(m_context, groupID, groupName);
    }



    public Group getGroup(Resource groupResource) throws OnkiException
    {
        Model m = m_context.getModel();
        Property groupNameProp = m.createProperty(URIMaster.PROP_GROUP_GROUPNAME);
        Statement stmt = groupResource.getProperty(groupNameProp);

        String groupName = ((Literal)stmt.getObject()).getString();


        // Maps a group resource back to its name, so the result is the same as looking the group
        // up by name.
        return getGroup(groupName);
    }



    public Group createGroup(String groupName) throws OnkiException
    {
        OnkiId groupId = m_urimaster.getGroupId(groupName);
        String groupURI = groupId.getInternalURI();


        // exception if exists
        if (hasGroup(groupName)) {
            // The check comes before any statement is written, so a duplicate name leaves the
            // model unchanged.
            throw new OnkiException("Group "+groupName+" exists already!");
        }

        Resource groupRes = m_model.createResource(groupURI);


        // rdftype Group
        Property rdfTypeProp = m_model.createProperty(URIMaster.PROP_RDF_TYPE);
        Resource groupType = m_model.createResource(URIMaster.TYPE_GROUP);
        groupRes.addProperty(rdfTypeProp, groupType);


        // versionseq
        String versionSeqURI = m_urimaster.getVersionSeqURI(groupId);
        Seq versionSeq = m_model.createSeq(versionSeqURI);
        Property verSeqProp = m_model.createProperty(URIMaster.PROP_GROUP_VERSIONSEQ);
        groupRes.addProperty(verSeqProp, versionSeq);


        // crseq
        String crSeqURI = m_urimaster.getChangeRequestSeqURI(groupId);
        Seq crSeq = m_model.createSeq(crSeqURI);
        Property crSeqProp = m_model.createProperty(URIMaster.PROP_GROUP_CRSEQ);
        groupRes.addProperty(crSeqProp, crSeq);



        // Added to the bag last; until this line runs, hasGroup still reports the group as
        // missing.
        m_groupsBag.add(groupRes);


        return new GroupImpl(m_context,groupId, groupName);
    }



    public boolean hasGroup(String groupName) throws OnkiException
    {
        OnkiId groupId = m_urimaster.getGroupId(groupName);
        String groupURI = groupId.getInternalURI();
        // createResource on a URI only yields a node for it, and resources compare by URI, so
        // contains finds the existing member.
        Resource groupRes = m_model.createResource(groupURI);

        return m_groupsBag.contains(groupRes);
    }



    public boolean removeGroup(String groupName) throws OnkiException
    {
        if (!hasGroup(groupName)) {
            return false;
        }
        Resource groupRes = m_model.createResource(m_urimaster.getGroupId(groupName).getInternalURI());
        // Only bag membership goes; the group's type, sequences and versions stay in the model.
        removeFromContainer(m_groupsBag, groupRes);
        return true;
    }



    /**
     * Imports the data read from the stream as version "1.0/" of the
     * named group, creating the group if it does not exist.
     */
    public GroupVersion importGroup(String groupName, InputStream in) throws OnkiException
    {
        // create/get group
        Group newGroup;
        if (hasGroup(groupName)) {
            newGroup = getGroup(groupName);
        } else {
            newGroup = createGroup(groupName);
        }

        return newGroup.importVersion(in,"1.0/");
    }

    public GroupVersion importGroup(String groupName, Model importModel) throws OnkiException
    {
        // create/get group
        Group newGroup;
        if (hasGroup(groupName)) {
            newGroup = getGroup(groupName);
        } else {
            newGroup = createGroup(groupName);
        }

        // Same as the stream overload, but takes an already built model as the source.
        return newGroup.importVersion(importModel, "1.0/");
    }




    /*******  CONCEPT METHODS *********/

    public Concept getConcept(String conceptURI) throws OnkiException {

        OnkiId conceptId = m_urimaster.getConceptId(conceptURI);
        // Like getGroup, builds the object without checking that the concept was ever created.
        return new ConceptImpl(m_context, conceptId, conceptURI);
    }



    public Concept createConcept(String conceptURI) throws OnkiException {

        OnkiId conceptId = m_urimaster.getConceptId(conceptURI);
        String conceptInternalURI = conceptId.getInternalURI();

        // Nothing checks for an existing concept: a second call for the same URI repeats identical
        // statements, which merge, but appends a second entry to the concept bag.
        Resource conceptRes = m_model.createResource(conceptInternalURI);
        

        // rdftype Concept
        Property rdfTypeProp = m_model.createProperty(URIMaster.PROP_RDF_TYPE);
        Resource conceptType = m_model.createResource(URIMaster.TYPE_CONCEPT);
        conceptRes.addProperty(rdfTypeProp, conceptType);
        


        // versionseq
        String versionSeqURI = m_urimaster.getVersionSeqURI(conceptId);
        Seq versionSeq = m_model.createSeq(versionSeqURI);
        Property verSeqProp = m_model.createProperty(URIMaster.PROP_CONCEPT_VERSIONSEQ);
        conceptRes.addProperty(verSeqProp, versionSeq);

        Property proxyForProp = m_model.createProperty(URIMaster.PROP_CONCEPT_PROXYFOR);
        // The literal stores the concept's external URI on its internal resource, linking the two
        // forms that URIMaster keeps apart.
        conceptRes.addProperty(proxyForProp, conceptURI);


        m_conceptsBag.add(conceptRes);

        return new ConceptImpl(m_context, conceptId, conceptURI);
    }



    public Concept removeConcept(String conceptURI) throws OnkiException {

        Concept concept = getConcept(conceptURI);
        // Only the bag entry is removed, and removeFromContainer takes every occurrence, so a
        // concept added twice leaves the bag completely.
        removeFromContainer(m_conceptsBag, concept.getResource());
        return concept;
    }



    /**
     * Takes every occurrence of the node out of the container.
     */
    static void removeFromContainer(Container container, RDFNode node) {

        NodeIterator iter = container.iterator();
        while (iter.hasNext()) {
            // Compares with equals, so a resource matches any member that has the same URI.
            if (iter.next().equals(node)) {
                iter.remove();
            }
        }

    }




    /**
     * Destroys everything in the repository database and
     * creates the empty group and concept bags.
     */
    public static void initializeRepository() throws OnkiException {

        // Starts as null so the finally block can tell whether a connection was ever opened.
        IDBConnection conn = null;
        ModelMaker maker;
        Model dbmodel;


        // --- get database connection data from configuration ---
        String dbUrl      = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_URL);
        String dbUsername = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_USERNAME);
        String dbPassword = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_PASSWORD);
        String dbDrivername = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_DRIVERNAME);
        String dbJenaname = OnkiConfig.getProperty(OnkiConfig.PROP_GOREPOSITORY_DB_JENANAME);

        try {

            Class.forName(dbDrivername);
            conn = new DBConnection(dbUrl, dbUsername, dbPassword, dbJenaname);
            maker = ModelFactory.createModelRDBMaker(conn);
            // cleanDB runs before the default model is opened, so the bags are created in an empty
            // store.
            conn.cleanDB();
            dbmodel = maker.createDefaultModel(); 

            // Created in the default model, which is the model the constructor opens and reads
            // with getBag.
            dbmodel.createBag(URIMaster.GROUP_BAG_URI);
            dbmodel.createBag(URIMaster.CONCEPT_BAG_URI);

            conn.close();

        } catch (ClassNotFoundException cnfe) {
            String errorMsg = "Database driver class apparently not found!";
            System.err.println("DBOnkiRepo: ERROR -- " + errorMsg);
            cnfe.printStackTrace();
            throw new OnkiException(errorMsg, cnfe);
        } catch (SQLException se) {
            String errorMsg = "Database could not be initialized (cleared): "+se.getMessage();
            System.err.println("DBOnkiRepo: ERROR -- " + errorMsg);
            se.printStackTrace();
            throw new OnkiException(errorMsg, se);
        } finally {
            // Closed on failure too; closing a closed connection does nothing.
            if (null != conn) {
                try {
                    conn.close();
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
        }


    }
}
