/*
 * Robolectric tests cover the settings and search-settings screens, which are preference fragments
 * driven by tapping their list rows. tap finds the row whose adapter item is the very Preference
 * object and clicks it, and choose builds on tap to pick an entry in the list preference's dialog.
 * db() builds a DatabaseHandler over the search settings and the session from the shared
 * preferences file, and rows counts catalogs by status through it. Each test then checks
 * summaries, titles, session flags, a cache file and catalog counts after the actions it takes.
 */
package com.dalredor.parts.test;

import static com.dalredor.parts.test.PicklistJobTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.models.ApplicationSettings;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.utils.FileCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends WithServer {

	/**
	 * Settings put their screen in android.R.id.content and search settings in R.id.container, so
	 * the caller passes the container; the wait comes before the lookup.
	 */
	static PreferenceFragment screen(Activity activity, int container) {
		Host.waitFor(() -> true, 0);
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(container);
	}

	/** Taps the preference's row in the screen's list. */
	static void tap(PreferenceFragment screen, String key) {
		Preference pref = screen.findPreference(key);
		ListView list = screen.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches by identity with the Preference object; a preference that is not on screen,
			// such as a removed one, ends in the AssertionError below.
			if (list.getAdapter().getItem(i) == pref) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Host.waitFor(() -> true, 0);
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** Taps the list preference and picks the entry with that value in its dialog. */
	static void choose(PreferenceFragment screen, String key, String value) {
		tap(screen, key);
		ListPreference pref = (ListPreference) screen.findPreference(key);
		ListView choices = ((AlertDialog) pref.getDialog()).getListView();
		// The value must be one of the preference's entry values, whose index is the dialog row to
		// click.
		int i = pref.findIndexOfValue(value);
		choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
		Host.waitFor(() -> true, 0);
	}

	static String summary(PreferenceFragment screen, String key) {
		CharSequence s = screen.findPreference(key).getSummary();
		// Preferences without a summary give null instead of failing.
		return s == null ? null : s.toString();
	}

	static String title(PreferenceFragment screen, String key) {
		return screen.findPreference(key).getTitle().toString();
	}

	static File cachedFile(Context context) throws IOException {
		File f = new FileCache(context).getFile("ILL-1.png");
		// Creates an empty file in the cache so a test can tell whether clearing local content
		// deletes it.
		new FileOutputStream(f).close();
		return f;
	}

	static DatabaseHandler db() {
		Context app = RuntimeEnvironment.getApplication();
		return new DatabaseHandler(app, SearchSettingsManager.getInstance(app.getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE)), session());
	}

	static int rows(int status) {
		// Counts catalogs with the given status and null as the first argument.
		return db().getCatalogsCursor(null, status).getCount();
	}

	@Test
	public void settingsClearAndRefreshLocalContentAndShowTheAccountAndSupportRows() throws Exception {
		LibraryActivity library = Host.signIn();
		// Waits up to 20 s for all four index entries and the dealer contact that the settings
		// rows show.
		assertTrue(Host.waitFor(() -> db().getCatalogIndexCount() == 4 && !session().getContactDealer().isEmpty(), 20000));
		db().addCartItem(PicklistJobTest.item("H410.110.020", 2, null));
		shadowOf(library).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = (SettingsActivity) Host.next(library, 5000);
		// The settings screen's cart title counts the one item added above.
		assertEquals(settings.getString(R.string.Picklist) + " (1)", settings.itemCart.getTitle().toString());
		shadowOf(settings).clickMenuItem(R.id.action_cart);
		assertTrue(Host.next(settings, 5000) instanceof PicklistActivity);
		PreferenceFragment screen = screen(settings, android.R.id.content);
		assertEquals("1.0", summary(screen, "lbl_Version"));
		assertEquals(Host.EMAIL, summary(screen, "lbl_User"));
		assertEquals(settings.getString(R.string.Email) + ": parts@northfield-machinery.example", title(screen, "btn_dealer_email"));
		assertEquals(settings.getString(R.string.Contact) + ": +1 555 0142", title(screen, "btn_dealer_contact"));

		tap(screen, "biometric_auth_switch");
		// Tapping the switch row stores the switch as on.
		assertTrue(new Prefs(settings).isSwitchEnable());
		tap(screen, "btn_TermsOfUse");
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.TermsOfUse), shadowOf(terms).getTitle().toString());
		assertEquals(android.text.Html.fromHtml(settings.getString(R.string.terms)).toString(), shadowOf(terms).getMessage().toString());
		tap(screen, "btn_Help");
		assertEquals(settings.getString(R.string.Help), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		String ok = settings.getString(R.string.PartsInformationServiceOK);
		// The check done during sign-in left the summary at OK.
		assertEquals(ok, summary(screen, "btn_checkDbs"));
		// The state is cleared first so that only the new check can set it back to true.
		session().setDbsState(false);
		tap(screen, "btn_checkDbs");
		assertTrue(Host.waitFor(() -> ok.equals(summary(screen, "btn_checkDbs")), 10000));
		assertTrue(session().getDbsState());

		db().updateCatalogIndexStatus("FT410-EN", CatalogIndex.STATUS_DOWNLOADED);
		File cached = cachedFile(settings);
		// Clearing deletes the cached file and returns downloaded catalogs to index status, with 4
		// + 3 index rows, and flags the catalogs for reloading.
		tap(screen, "btn_ClearLocalContent");
		assertFalse(cached.exists());
		assertEquals(0, rows(CatalogIndex.STATUS_DOWNLOADED));
		assertEquals(4 + 3, rows(CatalogIndex.STATUS_INDEX));
		assertTrue(session().mustReloadCatalogs());

		// Refreshing empties the catalog index and the last review date, but the cart keeps its
		// item.
		tap(screen, "btn_RefreshLocalIndex");
		assertEquals(0, db().getCatalogIndexCount());
		assertNull(session().getLastReviewDate());
		assertEquals(1, db().getCartItemsCount());
		shadowOf(settings).clickMenuItem(R.id.action_library);
		LibraryActivity reloaded = (LibraryActivity) Host.next(settings, 5000);
		ListFragment list = (ListFragment) reloaded.getFragmentManager().findFragmentById(R.id.library_frt_catalogsList);
		// The library opened afterwards loads the list again and shows 4 + 3 entries.
		assertTrue(Host.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 4 + 3, 20000));
	}

	@Test
	public void aRefusedContentLanguageOnlyChangesTheSummary() throws Exception {
		CatalogIndex catalog = new CatalogIndex();
		catalog.CatalogId = "FT410-EN";
		catalog.Franchise = "Fendt";
		// One downloaded catalog, a cached file and a review date give the checks below something
		// that must survive.
		db().addCatalogIndexData(catalog, 1);
		db().updateCatalogIndexStatus("FT410-EN", CatalogIndex.STATUS_DOWNLOADED);
		session().setLastReviewDate("2024-05-01");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		File cached = cachedFile(settings);
		PreferenceFragment screen = screen(settings, android.R.id.content);
		String before = session().getLanguageCode();

		// The language change is refused: only the summary shows "de", while the language code,
		// cache, catalog, status, review date and reload flag stay as they were.
		choose(screen, "languages_list", "de");
		assertEquals("de", summary(screen, "languages_list"));
		assertEquals(before, session().getLanguageCode());
		assertTrue(cached.exists());
		assertEquals(1, db().getCatalogIndexCount());
		assertEquals(1, rows(CatalogIndex.STATUS_DOWNLOADED));
		assertEquals("2024-05-01", session().getLastReviewDate());
		assertFalse(session().mustReloadCatalogs());
	}

	@Test
	public void theServiceCheckShowsOnlyWhenEnabledAndFailsWhenRefused() throws Exception {
		// The state stays on from an earlier check, but the space settings have not enabled the service.
		session().setDbsState(true);
		PreferenceFragment screen = screen(Robolectric.buildActivity(SettingsActivity.class).setup().get(), android.R.id.content);
		// The service is not enabled in the settings, so the check row is missing even though the
		// stored state is on; with no settings loaded, both dealer rows end in "N/A".
		assertNull(screen.findPreference("btn_checkDbs"));
		assertTrue(title(screen, "btn_dealer_email").endsWith(": N/A"));
		assertTrue(title(screen, "btn_dealer_contact").endsWith(": N/A"));

		// Enabled in the space settings, but nobody is signed in: the unsigned test is refused.
		session().setSettings(new ApplicationSettings(new JSONObject("{\"PartsInformationServiceEnabled\":true,\"Brands\":[]}")));
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		PreferenceFragment enabled = screen(settings, android.R.id.content);
		// The summary starts at OK from the stored state, before any check runs.
		assertEquals(settings.getString(R.string.PartsInformationServiceOK), summary(enabled, "btn_checkDbs"));
		tap(enabled, "btn_checkDbs");
		String failed = settings.getString(R.string.PartsInformationServiceFailed);
		assertTrue(Host.waitFor(() -> failed.equals(summary(enabled, "btn_checkDbs")), 10000));
		// The refused check turns the stored state off as well as showing the failure.
		assertFalse(session().getDbsState());

		// The screen is left while a second check waits for its answer: the result still comes as a toast.
		assertTrue(Host.leaveWhileHeld(controller, () -> tap(enabled, "btn_checkDbs"), () -> failed.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void searchSettingsStoreTheChoicesAndTheBrandTicksFilterTheLibrary() {
		LibraryActivity library = Host.signIn();
		assertTrue(Host.waitFor(() -> db().getCatalogIndexCount() == 4, 20000));
		shadowOf(library).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = (SettingsActivity) Host.next(library, 5000);
		shadowOf(settings).clickMenuItem(R.id.action_filters);
		SearchSettingsActivity search = (SearchSettingsActivity) Host.next(settings, 5000);
		PreferenceFragment screen = screen(search, R.id.container);
		SearchSettingsManager manager = SearchSettingsManager.getInstance(search.getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));

		// Each choice updates the row summary with the entry's label and stores the matching
		// constant in SearchSettingsManager.
		choose(screen, "search_by_list", "SerialNumber");
		assertEquals(search.getString(R.string.SerialNumber), summary(screen, "search_by_list"));
		assertEquals(SearchSettingsManager.SEARCH_BY_SerialNumber, manager.getSearchBy());
		choose(screen, "sort_by_list", "CatalogNo");
		assertEquals(search.getString(R.string.CatalogNo), summary(screen, "sort_by_list"));
		assertEquals(SearchSettingsManager.SORT_BY_CatalogNo, manager.getSortBy());
		choose(screen, "search_by_toc_list", "PartDescription");
		assertEquals(search.getString(R.string.PartDescription), summary(screen, "search_by_toc_list"));
		assertEquals(SearchSettingsManager.SEARCH_BY_PartDescription, manager.getTocSearchBy());
		// Search-by is set back to book title before the brand filter is tested.
		choose(screen, "search_by_list", "BookTitle");

		// The all-brands row ticks all 24 brands, and a second tap clears them all.
		tap(screen, "pref_search_allbrands");
		assertEquals(24, manager.getBrands().size());
		assertTrue(((CheckBoxPreference) screen.findPreference("pref_search_brand_GSI")).isChecked());
		tap(screen, "pref_search_allbrands");
		assertEquals(0, manager.getBrands().size());
		// Ticking one brand row stores only that brand.
		tap(screen, "pref_search_brand_fendt");
		assertEquals(Arrays.asList("Fendt"), manager.getBrands());

		search.finish();
		shadowOf(settings).clickMenuItem(R.id.action_library);
		LibraryActivity filtered = (LibraryActivity) Host.next(settings, 5000);
		ListFragment list = (ListFragment) filtered.getFragmentManager().findFragmentById(R.id.library_frt_catalogsList);
		// the two Fendt catalogs under their header
		assertTrue(Host.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2 + 1, 20000));
	}
}
