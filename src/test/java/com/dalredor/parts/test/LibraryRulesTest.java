/*
 * Tests, under Robolectric, the rows DatabaseHandler's catalog cursor returns for the library list
 * and the answer SessionManager.setSettings gives about the stored brand list. Both tests work on
 * one SharedPreferences file, opened fresh in setUp. The handler's settings and session managers
 * are built over that same object, so the put calls and direct edits change the sort, search mode
 * and brand filter of the very next query. Assertions therefore depend on the order in which the
 * preferences are set and reset. The rows helper flattens a cursor into one string so that a whole
 * list, headers included, is compared in one assertion.
 */
package com.dalredor.parts.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.ApplicationSettings;
import com.dalredor.parts.test.models.CatalogIndex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the library's list rests on: getCatalogsCursor and the stored brand list. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest extends WithServer {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void catalogsCursorFiltersByStatusBrandAndSearchAndSortsWithinFranchiseGroups() {
		// signed in, so the serial and part number searches may ask the server; the list loaded
		LibraryActivity library = LibraryJobsTest.signedIn();
		// Both managers wrap the test's prefs object, so the later put calls and brand edits take
		// effect without rebuilding the handler.
		DatabaseHandler db = new DatabaseHandler(library, SearchSettingsManager.getInstance(prefs), SessionManager.getInstance(prefs));
		// Starts from an empty store so the expected strings hold exactly the rows added below.
		db.clearDB();
		// Franchises get group numbers 1, 2 and 3. The expected header order Fendt, Valtra,
		// Farmhand follows those numbers; sorted by name it would start with Farmhand.
		db.addFranchise("Fendt", "en", 1);
		add(db, "FT410-EN", "Bravo tractor", "Fendt", 1);
		add(db, "FT520-EN", "Charlie loader", "Fendt", 1);
		add(db, "FX100", "Alpha tractor", "Fendt", 1);
		db.addFranchise("Valtra", "en", 2);
		add(db, "VU36-EN", "Utility", "Valtra", 2);
		db.addFranchise("Farmhand", "en", 3);
		add(db, "FH-RB12-EN", "Baler", "Farmhand", 3);
		db.updateCatalogIndexStatus("FT410-EN", CatalogIndex.STATUS_DOWNLOADED);
		db.updateCatalogIndexStatus("VU36-EN", CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS);
		add(db, "FT410-EN", "Bravo tractor", "Fendt", 1); // the index again keeps the status

		// With no sort preference set, rows inside a franchise come in title order: Alpha (FX100),
		// Bravo (FT410-EN), Charlie (FT520-EN).
		assertEquals("#Fendt FX100 FT410-EN FT520-EN #Valtra VU36-EN #Farmhand FH-RB12-EN", rows(db, null, CatalogIndex.STATUS_ALL));
		// downloaded (missing images too) or one exact status; headers only over shown catalogs
		assertEquals("#Fendt FT410-EN #Valtra VU36-EN", rows(db, null, CatalogIndex.STATUS_DOWNLOADED));
		// STATUS_INDEX keeps only catalogs still at index status, so FT410-EN and VU36-EN drop out
		// and Valtra loses its header.
		assertEquals("#Fendt FX100 FT520-EN #Farmhand FH-RB12-EN", rows(db, null, CatalogIndex.STATUS_INDEX));

		// Split on " #Valtra" to keep only the Fendt group. CatalogNo orders by id: FT410-EN <
		// FT520-EN < FX100.
		put("sort_by_list", "CatalogNo");
		assertEquals("#Fendt FT410-EN FT520-EN FX100", rows(db, null, CatalogIndex.STATUS_ALL).split(" #Valtra")[0]);
		// OnlineBooks puts the downloaded FT410-EN last, after the two catalogs not yet
		// downloaded.
		put("sort_by_list", "OnlineBooks");
		assertEquals("#Fendt FX100 FT520-EN FT410-EN", rows(db, null, CatalogIndex.STATUS_ALL).split(" #Valtra")[0]);
		// OfflineBooks puts the downloaded FT410-EN first, with the rest following in title order.
		put("sort_by_list", "OfflineBooks");
		assertEquals("#Fendt FT410-EN FX100 FT520-EN", rows(db, null, CatalogIndex.STATUS_ALL).split(" #Valtra")[0]);
		// Model gives the title order that the search assertions below expect (Alpha before
		// Bravo).
		put("sort_by_list", "Model");

		// One key uses a lower-case brand name and the other the franchise's own spelling. Both
		// brands are still kept and Fendt is dropped.
		prefs.edit().putBoolean("pref_search_brand_valtra", true).putBoolean("pref_search_brand_Farmhand", true).commit();
		assertEquals("#Valtra VU36-EN #Farmhand FH-RB12-EN", rows(db, null, CatalogIndex.STATUS_ALL));
		// Turned back off so that the searches below see every brand.
		prefs.edit().putBoolean("pref_search_brand_valtra", false).putBoolean("pref_search_brand_Farmhand", false).commit();

		// The title search ignores surrounding spaces and letter case, matching "Alpha tractor"
		// and "Bravo tractor".
		assertEquals("#Fendt FX100 FT410-EN", rows(db, " TRACTOR ", CatalogIndex.STATUS_ALL));
		// The search and the status filter combine: only the downloaded tractor is left.
		assertEquals("#Fendt FT410-EN", rows(db, "tractor", CatalogIndex.STATUS_DOWNLOADED));
		put("search_by_list", "SerialNumber");
		// In serial-number mode, the server's answer for this serial selects only FT520-EN.
		assertEquals("#Fendt FT520-EN", rows(db, "T520C3", CatalogIndex.STATUS_ALL));
		// A search matching nothing yields no rows at all, not even franchise headers.
		assertEquals("", rows(db, "NO-SUCH-SERIAL", CatalogIndex.STATUS_ALL));
		put("search_by_list", "PartNumber");
		// A part-number search can match several catalogs in the same franchise.
		assertEquals("#Fendt FT410-EN FT520-EN", rows(db, "H410.120.012", CatalogIndex.STATUS_ALL));
		assertEquals("", rows(db, "H999.999.999", CatalogIndex.STATUS_ALL));
	}

	/**
	 * setSettings returns true only when the brand list it stores differs from the one stored
	 * before.
	 */
	@Test
	public void setSettingsAnswersWhetherTheStoredBrandListChanged() throws Exception {
		SessionManager session = SessionManager.getInstance(prefs);
		// The first call on fresh preferences counts as a change.
		assertTrue(session.setSettings(settings("Fendt", "Hesston")));
		// Hesston stored, Laverda never was: unchanged
		assertFalse(session.setSettings(settings("Fendt", "Hesston")));
		// a new brand stays a change when a brand the app does not know follows it
		assertTrue(session.setSettings(settings("Valtra", "Other")));
		// Repeating the same list, unknown brand included, reports no change.
		assertFalse(session.setSettings(settings("Valtra", "Other")));
		// Dropping "Other" from the list counts as a change.
		assertTrue(session.setSettings(settings("Valtra")));
		// settings without a brand list still store whether the parts information service is on
		assertFalse(session.IsDBSEnabled());
		// Settings without a Brands key report no change, yet the service flag is still stored.
		assertFalse(session.setSettings(new ApplicationSettings(new JSONObject().put("PartsInformationServiceEnabled", true))));
		assertTrue(session.IsDBSEnabled());
	}

	/**
	 * Wraps the brands in the JSON shape {"Brands": [...]} that ApplicationSettings is built from.
	 */
	private static ApplicationSettings settings(String... brands) throws Exception {
		return new ApplicationSettings(new JSONObject().put("Brands", new JSONArray(Arrays.asList(brands))));
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Every catalog is added in language "en". The group number is passed through so that its
	 * franchise groups it.
	 */
	private static void add(DatabaseHandler db, String id, String title, String franchise, int group) {
		CatalogIndex index = new CatalogIndex();
		index.CatalogId = id;
		index.Title = title;
		index.Franchise = franchise;
		index.LanguageCode = "en";
		db.addCatalogIndexData(index, group);
	}

	/**
	 * Turns each cursor row into either "#" plus its franchise for header rows or its catalog id,
	 * joined by spaces. An empty cursor gives "".
	 */
	private static String rows(DatabaseHandler db, String query, int status) {
		List<String> out = new ArrayList<>();
		Cursor c = db.getCatalogsCursor(query, status);
		try {
			while (c.moveToNext()) {
				CatalogIndex ci = CatalogIndex.bindFromCursor(c);
				// Header rows are told apart only by their status column holding STATUS_FRANCHISE.
				boolean header = c.getInt(c.getColumnIndexOrThrow(CatalogIndex.KEY_STATUS)) == CatalogIndex.STATUS_FRANCHISE;
				out.add(header ? "#" + ci.Franchise : ci.CatalogId);
			}
		} finally {
			// Closed in finally so that a failing bind does not leak the cursor.
			c.close();
		}
		return String.join(" ", out);
	}
}
