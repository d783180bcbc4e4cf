/*
 * Builds a database-backed repository around a fresh context holding a URIMasterImpl, and passes
 * repository initialization to a static method of JenaDBRepositoryImpl.
 */
package fi.alrezo.cs.seco.onki;

import fi.alrezo.cs.seco.onki.impl.JenaDBRepositoryImpl;
import fi.alrezo.cs.seco.onki.impl.URIMasterImpl;
import fi.alrezo.cs.seco.onki.model.Repository;

public class ONKI {

    public static Repository constructDBRepository() throws OnkiException {
	OnkiContext context = new OnkiContext();
	URIMaster urimaster = new URIMasterImpl();
	// The URI master is set first, so the context already holds it when the repository is given
	// that context.
	context.setURIMaster(urimaster);
	Repository repo = new JenaDBRepositoryImpl(context);
	return repo;
    }    

    public static void initializeRepository() throws OnkiException {
	JenaDBRepositoryImpl.initializeRepository();
    }
}
