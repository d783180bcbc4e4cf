package fi.alrezo.cs.seco.onki.impl;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdql.Query;
import com.hp.hpl.jena.rdql.QueryEngine;
import com.hp.hpl.jena.rdql.QueryExecution;
import com.hp.hpl.jena.rdql.QueryResults;
import com.hp.hpl.jena.rdql.ResultBinding;

import fi.alrezo.cs.seco.onki.OnkiConfig;
import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.CareTaker;
import fi.alrezo.cs.seco.onki.model.Change;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.ConceptVersion;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.Identifiable;
import fi.alrezo.cs.seco.onki.model.OnkiId;
import fi.alrezo.cs.seco.onki.model.Repository;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupImpl
    extends VersionableImpl implements Group
{
    private static final String m_CVS_ID =
        "$Id: GroupImpl.java,v 1.10 2005/03/22 15:22:49 devuser Exp $";

    private String m_name;

    public GroupImpl(OnkiContext context, OnkiId id, String groupName)
    {
        super(context, id);
        m_name = groupName;

        Model m = m_context.getModel();

        Property nameProp =
            m.createProperty(URIMaster.PROP_GROUP_GROUPNAME);
        // Written on every construction; a Jena model holds each triple once, so building the same
        // group twice with the same name adds no duplicate.
        m_resource.addProperty(nameProp, groupName);
    }

    public String getName()
    {
        return m_name;
    }

    public CareTaker getCareTaker()
    throws OnkiException
    {
        throw new OnkiException("CareTaker and security stuff not yet implemented!");
    }

    public List listChangeRequestIds()
        throws OnkiException
    {
        URIMaster u = m_context.getURIMaster();
        ArrayList list = new ArrayList();

        Seq crSeq = listChangeRequests();

        NodeIterator niter = crSeq.iterator();
        while (niter.hasNext() == true)
        {
            // Every member of the change request sequence must be a resource with a URI, which is
            // turned back into its id. An empty sequence gives an empty list.
            list.add(u.getCRIDFromCRURI(((Resource)niter.next()).getURI()));
        }

        niter.close();

        return list;
    }

    public Seq listChangeRequests()
        throws OnkiException
    {
        String crSeqURI = m_context.getURIMaster().getChangeRequestSeqURI(m_id);
        Seq crSeq = m_context.getModel().getSeq(crSeqURI);
        return crSeq;
    }

    /** Creates a change request with the id "1" for the current group version.
      * @return a new change request
      */
    public Change addChangeRequest()
        throws OnkiException
    {
        // Every call uses id "1" within the current version, so repeated calls describe the same
        // change request, and it joins the change-request sequence once.
        String changeIdStr = "1";
        Change cr = getChangeRequest(changeIdStr);
        Seq crSeq = listChangeRequests();
        if (! crSeq.contains(cr.getResource()))
        {
            Model m = m_context.getModel();
            cr.getResource().addProperty(
                m.createProperty(URIMaster.PROP_RDF_TYPE),
                m.createResource(URIMaster.TYPE_CHANGEREQUEST));
            crSeq.add(cr.getResource());
        }
        return cr;
    }

    public Change getChangeRequest(String crId)
        throws OnkiException
    {
        OnkiId changeId = m_context.getURIMaster().getChangeRequestId(m_name, getLastVersionId(), crId);
        Change cr = new ChangeImpl(m_context, changeId, crId);
        return cr;
    }

    public void removeChangeRequest(String crId)
        throws OnkiException
    {
        Seq crSeq = listChangeRequests();
        crSeq.remove(crSeq.indexOf(getChangeRequest(crId).getResource()));
    }

    public GroupVersion importVersion(InputStream in, String versionId)
        throws OnkiException
    {
        Model importModel = ModelFactory.createDefaultModel();
        // The reader decodes with the platform default charset, and the input is parsed with an
        // empty base URI.
        importModel.read(new InputStreamReader(in), "");
        return importVersion(importModel, versionId);
    }

    public GroupVersion importVersion(Model importModel, String versionId)
        throws OnkiException
    {
        Model m = m_context.getModel();
        URIMaster u = m_context.getURIMaster();
        Repository r = m_context.getRepository();

        // The version is created before anything is read, so an existing versionId throws here and
        // the repository is left untouched. A later failure leaves the new version in state "new".
        GroupVersion newVersion = (GroupVersion)createVersion(versionId);

        Property rdfTypeProp =
            importModel.createProperty(URIMaster.PROP_RDF_TYPE);
        Resource typeChangeRes =
            importModel.createResource(URIMaster.TYPE_CHANGE);
        Resource typeCReqRes =
            importModel.createResource(URIMaster.TYPE_CHANGEREQUEST);

        ArrayList conceptResList = new ArrayList();
        ArrayList changeResList = new ArrayList();
        ArrayList creqResList = new ArrayList();

        ResIterator subjIter = importModel.listSubjects();

        while (subjIter.hasNext() == true)
        {
            Resource subject = subjIter.nextResource();

            // Blank-node subjects have no URI and are not imported.
            if (subject.getURI() == null)
            {
                System.out.println("Subject uri is null ??  : " + subject);
                continue;
            } 

            // Checks run in this order, so a subject typed both Change and CR is counted as a
            // Change. Subjects under the version and proxy namespaces are skipped; every other
            // named subject is treated as a concept.
            if (subject.hasProperty(rdfTypeProp, typeChangeRes) == true)
            {
                changeResList.add(subject);
            }
            else if (subject.hasProperty(rdfTypeProp, typeCReqRes) == true)
            {
                creqResList.add(subject);
            }
            else if (subject.getURI().startsWith(URIMaster.NS_VERSION) == true)
            {
                // Not what we're looking for.
            }
            else if (subject.getURI().startsWith(URIMaster.NS_PROXY) == true)
            {
                // Neither is this.
            }
            else
            {
                conceptResList.add(subject);
            }
        }

        System.out.println("Concepts list length: " + conceptResList.size());
        System.out.println("Changes list length: " + changeResList.size());
        System.out.println("ChangeReqs list length: " + creqResList.size());

        // Then, iterate over all properties of all concept resources in the import model
        Iterator conceptResIter = conceptResList.iterator();
        while (conceptResIter.hasNext() == true)
        {
            Resource subject = (Resource)conceptResIter.next();
            StmtIterator iter = subject.listProperties();
            while (iter.hasNext() == true)
            {
                // Check if the concept already exists in our current repository
                // If no, create it.
                // Get the concept version that the "subject" concept resource refers to in this
                // group version id.
                // Add the new info as specified by the import model to the group version path.

                Statement stmt = iter.nextStatement();
                Property predicate = stmt.getPredicate();
                RDFNode object = stmt.getObject();

                String subjectURIStr = subject.getURI();
                OnkiId conceptId = u.getConceptId(subjectURIStr);
                String predicateURIStr = predicate.getURI();

                // Any statement about the concept's internal URI means it already exists in the
                // repository.
                Resource conceptExistenceRes = m.createResource(conceptId.getInternalURI());
                StmtIterator existenceIter = m.listStatements(conceptExistenceRes,
                    null, (RDFNode)null); 
                Concept concept;
                ConceptVersion proxy;

                if (existenceIter.hasNext() == true)
                {
                    // If the concept already existed.

                    existenceIter.close();
                    concept = r.getConcept(conceptId.getURI());
                    // Later statements of the same subject reach here; ConceptImpl.createVersion
                    // returns the existing version for the same versionId, so all of them land on
                    // one proxy.
                    proxy = (ConceptVersion)concept.createVersion(versionId);
                }
                else
                {
                    // If the concept is not already in the model, then this group is the group whose
                    // "ontology" will get the new concept, so this group is the creator of the concept.
                    
                    existenceIter.close();
                    // A concept first seen in this import belongs to this group, which becomes its
                    // home group. Its imported version is made first, so that it is the latest
                    // version that setHomeGroup hands to this group's new version.
                    concept = r.createConcept(conceptId.getURI());
                    proxy = (ConceptVersion)concept.createVersion(versionId);
                    concept.setHomeGroup(this);
                }
                // The new group version holds the version of every imported subject.
                newVersion.addConcept(proxy);

                Resource proxyRes = proxy.getResource();
                Property predicateProp = m.createProperty(predicateURIStr);

                if (object instanceof Literal)
                {
                    // If the object is a literal, we can simply add it to statement
                    // we're currently building.

                    String objectValueStr = ((Literal)object).getString();

                    // Only the lexical form is copied, so a datatype or language tag on the
                    // literal is dropped.
                    proxyRes.addProperty(predicateProp, objectValueStr);
                }
                else
                {
                    // If the object is anything else but a literal, then it is a resource.
                    // The resource is either an anonymous resource local to the document or a
                    // proxy resource.

                    String proxyForStr = ((Resource)object).getURI();

                    // A blank-node object cannot be linked to a concept version, so the statement
                    // is logged and not imported.
                    if (proxyForStr == null)
                    {
                        System.out.println("LOCAL : " + ((Resource)object).getLocalName());
                        System.out.println("NS : " + ((Resource)object).getNameSpace());
                        System.out.println("ANON : " + subjectURIStr + ":" + predicateURIStr + ":" + ((Resource)object).getId());
                        continue;
                    }

                    System.out.println("IT might be null : " + proxyForStr);

                    // Check as for whether we have that concept already.
                    Concept objConcept = m_context.getRepository().getConcept(proxyForStr);
                    // In the escaping below, backslashes are doubled before quotes are escaped;
                    // the other order would double the backslash just added for a quote. For
                    // example a"b\c becomes a\"b\\c.
                    String verListURIStr = null;
                    {
                        // Escape the URI so it can't break out of the quoted query literal
                        String escapedProxyForStr =
                            proxyForStr.replace("\\", "\\\\").replace("\"", "\\\"");
                        String queryString =
                        "SELECT ?verlist " +
                        "WHERE (?concept <http://con.ce/pt#proxyfor> \"" + escapedProxyForStr + "\") " +
                        "      (?concept <" + URIMaster.PROP_CONCEPT_VERSIONSEQ + "> ?verlist)";
                        Query query = new Query(queryString);
                        query.setSource(m);
                        QueryExecution qe = new QueryEngine(query);
                        QueryResults results = qe.exec();

                        // If several concepts match, the last binding wins.
                        for (Iterator qiter = results; qiter.hasNext(); )
                        {
                            ResultBinding res = (ResultBinding)qiter.next();
                            verListURIStr = ((Resource)res.get("verlist")).getURI();
                        }
                        results.close();
                    }
                    if (verListURIStr != null)
                    {
                        Seq objVerSeq = m.getSeq(verListURIStr);
                        // If the concept has no versions, then we add a new version with the
                        // default first version id.
                        if (objVerSeq.size() == 0)
                        {
                            ConceptVersion firstVersion = (ConceptVersion)objConcept.createVersion(u.getDefaultFirstVersionId());
                            // Reference the new version resource in the path as the object of the new statement.
                            Resource objRes = firstVersion.getResource();
                            proxyRes.addProperty(predicateProp, objRes);
                        }
                        else
                        {
                            ConceptVersion latestVersion = (ConceptVersion)objConcept.getVersion(objConcept.getLastVersionId());

                            Resource objRes = latestVersion.getResource();
                            proxyRes.addProperty(predicateProp, objRes);
                        }
                    }
                    else
                    {
                        // No match for the object URI: a new concept and its first version are
                        // created for it.
                        objConcept = m_context.getRepository().createConcept(proxyForStr);
                        ConceptVersion firstVersion = (ConceptVersion)objConcept.createVersion(u.getDefaultFirstVersionId());
                        Resource objRes = firstVersion.getResource();
                        proxyRes.addProperty(predicateProp, objRes);
                    }
                }
            }
        }

        return newVersion;
    }

    /** Imports then publishes a version.
      *
      * @param importModel The model used as the source for the import
      * @param versionId The version id given to the imported and published version
      *
      * @return The group version just created and published.
      */
    public GroupVersion publishVersion(Model importModel, String versionId)
        throws OnkiException
    {
        // If the import throws, nothing is published, and the version it created may remain in
        // state "new".
        GroupVersion newVersion = importVersion(importModel, versionId);
        // After importing the new version, transition version state
        newVersion.setState(OnkiConfig.STATE_PUBLISHED);
        return newVersion;
    }

    public Identifiable createVersion(String versionId)
        throws OnkiException
    {
        Model m = m_context.getModel();
        URIMaster u = m_context.getURIMaster();
        OnkiId id = u.getGroupVersionId(m_name, versionId);

        String uri = id.getInternalURI();
        
        // Checked before any write, so a duplicate versionId leaves the model unchanged.
        if (hasVersion(versionId) == true)
        {
            throw new OnkiException(m_name + " already has version " + versionId + " defined!");
        }
        
        Resource groupVerRes = m.createResource(uri);

        Property rdfTypeProp =
            m.createProperty(URIMaster.PROP_RDF_TYPE);
        Resource typeRes =
            m.createResource(URIMaster.TYPE_GROUPVERSION);
        groupVerRes.addProperty(rdfTypeProp, typeRes);

        // Each group version gets its own concept bag and change sequence, named by URIMaster from
        // the version id.
        String conceptBagURI = u.getGroupVersionConceptBagURI(id);
        Bag conceptBag = m.createBag(conceptBagURI);
        Property conceptsListProp =
            m.createProperty(URIMaster.PROP_VERSION_CONCEPTBAG);
        groupVerRes.addProperty(conceptsListProp, conceptBag);
        
        String changeSeqURI = u.getChangeSeqURI(id);
        Seq changeSeq = m.createSeq(changeSeqURI);
        Property changeSeqProp =
            m.createProperty(URIMaster.PROP_VERSION_CHANGESEQ);
        groupVerRes.addProperty(changeSeqProp, changeSeq);

        Property versionIdProp =
            m.createProperty(URIMaster.PROP_VERSION_VERSIONID);
        groupVerRes.addProperty(versionIdProp, versionId);

        GroupVersionImpl verImpl =
            new GroupVersionImpl(m_context, id, m_name);
        // Every new version starts in state "new"; publishVersion later moves it to "published".
        verImpl.setState(OnkiConfig.STATE_NEW);

        // Appended last, so the sequence lists versions in creation order.
        m_versionSeq.add(groupVerRes);

        return verImpl;
    }

}
