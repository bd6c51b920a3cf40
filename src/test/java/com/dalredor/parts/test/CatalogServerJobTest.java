package com.dalredor.parts.test;

import static org.junit.Assert.assertTrue;

import android.app.ListFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogServerJobTest extends WithServer {

	@Test
	public void signInLoadsTheDataSetsCatalogsIntoTheList() {
		LibraryActivity library = Host.signIn();
		ListFragment list = (ListFragment) library.getFragmentManager().findFragmentById(R.id.library_frt_catalogsList);
		// the data set's four catalogs under their three franchise headers
		assertTrue(Host.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 4 + 3, 20000));
	}
}
