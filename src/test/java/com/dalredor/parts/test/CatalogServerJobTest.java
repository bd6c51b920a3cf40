package com.dalredor.parts.test;

import static org.junit.Assert.assertTrue;

import android.app.ListFragment;

import com.dalredor.parts.stubapi.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogServerJobTest {
	private CatalogServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signInLoadsTheDataSetsCatalogsIntoTheList() {
		LibraryActivity library = Host.signIn();
		ListFragment list = (ListFragment) library.getFragmentManager().findFragmentById(R.id.library_frt_catalogsList);
		// the data set's four catalogs under their three franchise headers
		assertTrue(Host.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 4 + 3, 20000));
	}
}
