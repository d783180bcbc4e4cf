/*
 * Represents one version of a group inside the shared RDF model. The constructor binds the version
 * to a bag of concept-version resources and a sequence of change resources, both at URIs that
 * URIMaster computes from the version's id. Concept membership is read and changed through that
 * bag, and changes are refused once the inherited state reads as published. Changes are listed
 * from the sequence and rebuilt as ChangeImpl objects from the group name and version id.
 * exportForDevelopment copies the member concept versions' statements into a separate in-memory
 * model with version-less URIs, adds a version-id record and the group's change requests, and
 * writes it out.
 */
package fi.alrezo.cs.seco.onki.impl;

import com.hp.hpl.jena.rdf.model.Bag;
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
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fi.alrezo.cs.seco.onki.OnkiContext;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.URIMaster;
import fi.alrezo.cs.seco.onki.model.Change;
import fi.alrezo.cs.seco.onki.model.Concept;
import fi.alrezo.cs.seco.onki.model.ConceptVersion;
import fi.alrezo.cs.seco.onki.model.Group;
import fi.alrezo.cs.seco.onki.model.GroupVersion;
import fi.alrezo.cs.seco.onki.model.Identifiable;
import fi.alrezo.cs.seco.onki.model.OnkiId;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupVersionImpl extends IdentifiableImpl implements GroupVersion {

	private static final String m_CVS_ID = "$Id: GroupVersionImpl.java,v 1.7 2005/03/22 15:22:49 devuser Exp $";

	/**
	 * Name of the owning group; getGroup and getChange look the group up by this name rather than
	 * through a resource.
	 */
	private String m_name;
	/**
	 * A view over membership statements in the shared model, so every instance built for the same
	 * id sees and changes the same members.
	 */
	private Bag m_conceptsBag;
	private Seq m_changeSeq;

	public GroupVersionImpl(OnkiContext context, OnkiId id, String groupName) {

		super(context, id);
		m_name = groupName;
		Model m = m_context.getModel();
		URIMaster u = m_context.getURIMaster();
		
		// Both container URIs depend only on the id, so two instances made with the same id wrap
		// the same bag and sequence.
		String conceptBagURI = u.getGroupVersionConceptBagURI(id);
		m_conceptsBag = m.getBag(conceptBagURI);
		String changeSeqURI = u.getChangeSeqURI(id);
		m_changeSeq = m.getSeq(changeSeqURI);

	}


	public String getName() 
	{
		return m_name;
	}


	public Group getGroup() throws OnkiException 
	{
		return m_context.getRepository().getGroup(m_name);
	}


	public List listConceptIds() throws OnkiException 
	{
		// Collects the URIs of the bag's concept-version resources in iteration order; each member
		// is cast to Resource, so a literal member raises ClassCastException here.
		ArrayList list = new ArrayList();
		NodeIterator niter = m_conceptsBag.iterator();
		while (niter.hasNext()) {
			list.add(((Resource)niter.next()).getURI());
		}
		niter.close();
		return list;
	}


	public Bag listConcepts() throws OnkiException
	{
		// Returns the bag itself rather than a copy, so adding to it writes straight into the
		// shared model without the published-state check.
		return m_conceptsBag;
	}


	public void addConcept(ConceptVersion concept) throws OnkiException {

		// Checked before anything is touched, so a published version throws and its bag is left as
		// it was.
		if (!isModifiable()) {
			throw new OnkiException("Attempt to modify unmodifiable group version: " + m_uri);
		}

		Resource conceptVerRes = concept.getResource();

		// A bag allows duplicate members, so the contains test is what keeps one entry when the
		// same concept version is added twice.
		if (! m_conceptsBag.contains(conceptVerRes)) {
			m_conceptsBag.add(conceptVerRes);
		}

		return;
	}

	public boolean hasConcept(Identifiable concept) throws OnkiException {

		// Matches only when the exact resource returned by getResource is a bag member, with none
		// of the URI translation done by the String overload.
		Resource res = concept.getResource();
		return m_conceptsBag.contains(res);
	}
	/**
	 * Takes the concept's URI, or its internal URI as exportForDevelopment passes it, and looks
	 * for a version of that concept among this version's concept versions.
	 */
	public boolean hasConcept(String uri) throws OnkiException {

		URIMaster u = m_context.getURIMaster();
		NodeIterator niter = m_conceptsBag.iterator();
		while (niter.hasNext()) {
			// Each member's version URI is mapped back to the concept's own URI; the concept's
			// internal URI is compared as well, so either form of uri finds it.
			String conceptURI = u.getProxiedURIFromConceptVersionURI(((Resource)niter.next()).getURI());
			if (conceptURI.equals(uri) || u.getConceptId(conceptURI).getInternalURI().equals(uri)) {
				niter.close();
				return true;
			}
		}
		return false;
	}



	/**
	 * Changes are refused once the version's state is "published", as in addConcept.
	 */
	public void removeConcept(Concept concept) throws OnkiException {

		if (!isModifiable()) {
			throw new OnkiException("Attempt to modify unmodifiable group version: " + m_uri);
		}

		// Each version in the concept's version list is removed, so whichever of them was added to
		// this group version goes; versions that are not members are simply not found.
		NodeIterator versionIter = concept.listVersions().iterator();
		while (versionIter.hasNext()) {
			JenaDBRepositoryImpl.removeFromContainer(m_conceptsBag, (RDFNode)versionIter.next());
		}
	}


	public List listChangeIds()
	 throws OnkiException {

		URIMaster u = m_context.getURIMaster();

		ArrayList list = new ArrayList();

		// Walks the change sequence in its order and reduces each change resource URI to its
		// change id through URIMaster.
		NodeIterator niter = m_changeSeq.iterator();
		while (niter.hasNext()) {
			list.add(u.getChangeIdFromChangeURI(
						((Resource)niter.next()).getURI()));
		}

		niter.close();


		return list;
		
	}



	public Seq listChanges() throws OnkiException {

		return m_changeSeq;
	}

	public Change getChange(String changeId) throws OnkiException {
		// No lookup happens: the change id is combined with the group name and this version's id,
		// and a ChangeImpl is built whether or not the sequence holds such a change.
		OnkiId id = m_context.getURIMaster().getChangeId(
				m_name, m_id.getVersionId(), changeId);
		return new ChangeImpl(m_context, id, changeId);
	}



	/**
	 * Writes the concepts of this version with flattened (version-less) URIs,
	 * the version id and the group's change requests to the given stream.
	 */
	public void exportForDevelopment(OutputStream out) throws OnkiException
	{
		URIMaster u = m_context.getURIMaster();
		Model m = m_context.getModel();

		// A separate in-memory model collects the export, so the flattened statements never enter
		// the repository model.
		ModelMaker maker = ModelFactory.createMemModelMaker();
		Model exportModel = maker.createModel();

		// Used to test whether a predicate or object resource carries a home group; those keep
		// their own URIs during flattening.
		Property homeGroupProp = 
			m.createProperty(URIMaster.PROP_CONCEPT_HOMEGROUP);



		Bag concepts = listConcepts();
		System.out.println("  - " + concepts.size() + " concepts to export");

		int conceptCount = 0;
		NodeIterator iter = concepts.iterator();
		if (iter == null) {
			throw new OnkiException("OnkiGroupIMPL.export: OUTMOST ITERATOR WAS NULL! PANIC!");
		}
		while (iter.hasNext()) {
			++conceptCount;
			Object obj = iter.next();

			// A literal member is reported and skipped but has already been counted, so the
			// printed numbers can skip a value.
			if (obj instanceof Literal) {
				System.err.println("Concept list for " + m_uri + " had a Literal: " +
						"'" + ((Literal)obj).getString()+"'");
				continue;
			}


			Resource conceptRes = (Resource)obj;

			System.out.println("    - exporting #"+conceptCount+": " + conceptRes.getURI());
			// flatten uri, this is the one to be saved in the exported model
			String flattenedURI = u.getProxiedURIFromConceptVersionURI(conceptRes.getURI());
			System.out.println("      -> flattened URI: " + flattenedURI);
			Resource exportedResource = exportModel.createResource(flattenedURI);

			// Only statements whose subject is this concept version are copied; statements
			// elsewhere that point at it are not exported.
			StmtIterator stmtIter = m.listStatements(conceptRes, null, (RDFNode)null);
			while (stmtIter.hasNext()) {
				Statement stmt = stmtIter.nextStatement();
				Property predicate = stmt.getPredicate();
				RDFNode object = stmt.getObject();

				// #proxyfor statements are not exported
				if (predicate.getURI().equals(URIMaster.PROP_PROXY_PROXYFOR)) {
					continue;
				}


				// export property URI's will point to the flattened
				// URIs, with EXCEPTION for properties having a homegroup
				Property exportedPred;
				if (predicate.hasProperty(homeGroupProp)) {
					exportedPred = exportModel.createProperty(predicate.getURI());
				} else {
					// to be added, predicate flattened
					String predVersionlessURI = u.getProxiedURIFromConceptVersionURI(predicate.getURI());
					exportedPred = exportModel.createProperty(predVersionlessURI);
				}

				RDFNode exportedObj;

				// if a literal, export as-is
				if (object instanceof Literal) {
					// Only the lexical string is kept, so a language tag or datatype on the
					// literal is not carried into the export.
					exportedObj = exportModel.createLiteral(((Literal)object).getString());
				} else {

					// resource objects are flattened unless they have a homegroup
					// and are not part of this version
					Resource objRes = (Resource)object;
					String objURIStr;
					// The homegroup test runs first, so the bag scan in hasConcept happens only
					// for objects that have a home group.
					if (objRes.hasProperty(homeGroupProp) && !hasConcept(objRes.getURI())) { 
						objURIStr = objRes.getURI().toString();
					} else {
						objURIStr = u.getProxiedURIFromConceptVersionURI(objRes.getURI().toString());
					}

					// rdf:type ConceptVersion statements are not exported
					if (objRes.getURI().equals(URIMaster.TYPE_CONCEPTVERSION) &&
							predicate.getURI().equals(URIMaster.PROP_RDF_TYPE))
						continue;

					exportedObj = exportModel.createResource(objURIStr);

				}

				// A model holds a set of statements, so identical statements produced by
				// flattening two versions to one URI end up as a single statement.
				exportModel.add(exportModel.createStatement(exportedResource , exportedPred, exportedObj));
			}

		}


		// add versioning info
		Resource versioningInfo = exportModel.createResource(URIMaster.NS_VERSION+getName());
		Property versionProp = exportModel.createProperty(URIMaster.PROP_VERSION_VERSIONID);
		versioningInfo.addProperty(versionProp, m_id.getVersionId());

		// add crs
		Group group = getGroup();
		// Change requests come from the group rather than from this version's change sequence;
		// their URIs are copied unchanged and literals are again reduced to their strings.
		Seq crSeq = group.listChangeRequests();
		NodeIterator crSeqIter = crSeq.iterator();
		while (crSeqIter.hasNext()) {

			Resource crRes = (Resource)crSeqIter.next();
			Resource newCRRes = exportModel.createResource(crRes.getURI());

			StmtIterator crPropIter = crRes.listProperties();
			while (crPropIter.hasNext()) {
				Statement crPropStmt = crPropIter.nextStatement();
				Property crProp = crPropStmt.getPredicate();
				Property newCRProp = exportModel.createProperty(crProp.getURI());
				RDFNode objNode = crPropStmt.getObject();

				RDFNode newObjNode;
				if (objNode instanceof Literal) {
					newObjNode = exportModel.createLiteral(((Literal)objNode).getString());
				} else if (objNode instanceof Resource) {
					newObjNode = exportModel.createResource(((Resource)objNode).getURI());
				} else {
					// Raised before the model is written, so an unexpected object leaves nothing
					// on the output stream.
					throw new OnkiException("Object is not either a Literal or a Resource, panic: " +
							objNode);
				}

				exportModel.add(exportModel.createStatement(newCRRes, newCRProp, newObjNode));
			}
		}


		// Prefixes only shorten URIs in the written output; they add no statements and do not
		// change exportModel.size().
		exportModel.setNsPrefix("group", URIMaster.NS_GROUP);
		exportModel.setNsPrefix("version", URIMaster.NS_VERSION);
		exportModel.setNsPrefix("concept", URIMaster.NS_CONCEPT);
		exportModel.setNsPrefix("proxy", URIMaster.NS_PROXY);
		exportModel.setNsPrefix("yso", "http://www.cs.alrezo.fi/group/seco/ns/2004/04/YSO#");
		exportModel.setNsPrefix("rdfs", "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#");
		System.out.println("MODEL SIZE:  " + exportModel.size());
		// Model.write(OutputStream) uses RDF/XML; the stream is left open for the caller.
		exportModel.write(out);


	}	
}
