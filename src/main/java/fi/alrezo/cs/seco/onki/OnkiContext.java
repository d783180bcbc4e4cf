/*
 * Plain holder that repository code shares; it carries a URI master, a Jena model and a
 * repository, each null until its setter runs.
 */
package fi.alrezo.cs.seco.onki;

import com.hp.hpl.jena.rdf.model.Model;

import fi.alrezo.cs.seco.onki.model.Repository;

public class OnkiContext {

    private URIMaster m_urimaster;
    private Model m_model;
    private Repository m_repository;

    public OnkiContext() {
    }

    public Model getModel() {
	return m_model;
    }

    public Repository getRepository() {
	return m_repository;
    }

    public URIMaster getURIMaster() {
	return m_urimaster;
    }

    public void setModel(Model model) {
	m_model = model;
    }

    public void setRepository(Repository repo) {
	m_repository = repo;
    }

    public void setURIMaster(URIMaster urimaster) {
	m_urimaster = urimaster;
    }

}
