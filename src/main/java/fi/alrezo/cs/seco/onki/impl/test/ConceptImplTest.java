package fi.alrezo.cs.seco.onki.impl.test;

import fi.alrezo.cs.seco.onki.ONKI;
import fi.alrezo.cs.seco.onki.OnkiException;
import fi.alrezo.cs.seco.onki.impl.JenaDBRepositoryImpl;
import fi.alrezo.cs.seco.onki.model.Repository;

import junit.framework.TestCase;

public class ConceptImplTest extends TestCase {

	public Repository repo;
	
	public ConceptImplTest(String name) {
		super(name);
	}
	
	/**
	 * Runs before each test, so each test gets a repository built right after
	 * initializeRepository.
	 */
	public void setUp() throws OnkiException {
		JenaDBRepositoryImpl.initializeRepository();
		repo = ONKI.constructDBRepository();
	}

	public void tearDown() {
	}

	public void testCreation() throws OnkiException {
	}
	
	public void testSettingHomeGroup() throws OnkiException {
	}
	
}
