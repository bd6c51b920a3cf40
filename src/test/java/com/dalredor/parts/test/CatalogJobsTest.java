/*
 * Drives a catalog's screens under Robolectric, after a sign-in through Host, against the server
 * WithServer provides. It covers the table of contents with its expand icons and taps, the action
 * bar search under each filter choice, and, without the UI, the database queries behind the
 * contents and the previous and next page. The static helpers find list fragments by tag or id,
 * read one text view from each visible row, and click. After each click they run the main looper
 * for about 100 ms, so the work the click started settles before the next step reads the screen.
 */
package com.dalredor.parts.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.TocIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** A catalog's contents and the search inside it (FT410-EN: Engine 1.1, 1.2; Transmission 2.1, 2.2 > 2.2.1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CatalogJobsTest extends WithServer {
	/**
	 * The catalog opened by id in most tests; as the assertions show, it has two top pages, Engine
	 * and Transmission, and Transmission holds Gearbox Housing and Clutch, which in turn holds
	 * Clutch Pedal Linkage.
	 */
	static final String CATALOG = "FT410-EN";
	/**
	 * Prefix of the intent extra keys, so EXTRA + "CATALOG_ID" and EXTRA + "PAGE_ID" are the keys
	 * under which ids pass between screens.
	 */
	static final String EXTRA = "com.dalredor.parts.test.";

	/**
	 * Builds and resumes the catalog screen for CATALOG, then runs the looper for up to 20 s until
	 * the "toc" fragment has an adapter, that is, until the contents have loaded from the server
	 * or, with it stopped, from the database.
	 */
	static CatalogActivity openCatalog() {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class,
				new Intent().putExtra(EXTRA + "CATALOG_ID", CATALOG)).setup().get();
		ListFragment toc = (ListFragment) catalog.getFragmentManager().findFragmentByTag("toc");
		assertTrue(Host.waitFor(() -> toc.getListAdapter() != null, 20000));
		return catalog;
	}

	/**
	 * The fragment is looked up by tag when one is given and by id otherwise, so callers that pass
	 * a tag pass 0 as the id.
	 */
	static ListView list(Activity activity, String tag, int id) {
		ListFragment f = (ListFragment) (tag != null ? activity.getFragmentManager().findFragmentByTag(tag)
				: activity.getFragmentManager().findFragmentById(id));
		// The condition never holds, so this always runs the main looper for the full 100 ms and
		// lets pending layout and posted work finish; the false result is ignored.
		Host.waitFor(() -> false, 100);
		return f.getListView();
	}

	/** The text of the view with that id in each row shown. */
	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Only child views are read, so rows scrolled out of sight would be missing; the tall
		// w480dp-h1600dp screen set on the class keeps every row of these lists in view.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static void tap(ListView list, int row) {
		// The row's adapter id is passed along with its position, as a real tap would pass it.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		Host.waitFor(() -> false, 100);
	}

	/** Taps the expand icon of the row. */
	static void expand(ListView toc, int row) {
		// Tapping the icon of an expanded row collapses it again, as the first test relies on.
		toc.getChildAt(row).findViewById(R.id.listitem_toc_img_expand).performClick();
		Host.waitFor(() -> false, 100);
	}

	/** The first view, depth first, that passes the test. */
	static View find(View v, Predicate<View> test) {
		// The root itself is tested first, so a search started at the decor view can return the
		// decor view.
		if (test.test(v)) {
			return v;
		}
		// A view that is not a group has no children, so the loop stops at once; null comes back
		// only when nothing in the subtree passed.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the action bar's search field and submits the text. */
	static void search(Activity activity, String text) {
		View item = activity.getWindow().getDecorView().findViewById(R.id.action_search);
		// When the view with the search id is not itself a SearchView it is clicked to open the
		// field, and the SearchView is then looked up anywhere in the window; passing true to
		// setQuery submits the text.
		if (!(item instanceof SearchView)) {
			item.performClick();
			Host.waitFor(() -> false, 100);
		}
		((SearchView) find(activity.getWindow().getDecorView(), SearchView.class::isInstance)).setQuery(text, true);
	}

	/** Picks a choice in the filters dialog the menu opens. */
	static void choose(Activity activity, int radioButton) {
		// The dialog is found by its "settings" tag after the menu click; it is dismissed right
		// after the radio button click, before any search uses the choice.
		shadowOf(activity).clickMenuItem(R.id.action_filters);
		Host.waitFor(() -> false, 100);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("settings");
		dialog.getDialog().findViewById(radioButton).performClick();
		dialog.dismiss();
		Host.waitFor(() -> false, 100);
	}

	@Test
	public void contentsListTopPagesExpandCollapseAndOpenPagesWithEntries() {
		Host.signIn();
		CatalogActivity catalog = openCatalog();
		ListView toc = list(catalog, "toc", 0);
		// Collapsed, the contents show only the two top pages.
		assertEquals(Arrays.asList("Engine", "Transmission"), column(toc, R.id.listitem_toc_txt_pageTitle));

		// Row 1 is Transmission; once it is open its children take rows 2 and 3, so row 3 is
		// Clutch, and expanding it adds Clutch Pedal Linkage as row 4.
		expand(toc, 1);
		expand(toc, 3);
		assertEquals(Arrays.asList("Engine", "Transmission", "Gearbox Housing", "Clutch", "Clutch Pedal Linkage"),
				column(toc, R.id.listitem_toc_txt_pageTitle));
		// The indent column grows by six spaces per level: none for top pages, six for their
		// children, twelve for grandchildren.
		assertEquals(Arrays.asList("", "", "      ", "      ", "            "), column(toc, R.id.listitem_toc_txt_indent));

		// collapsing Transmission also folds its expanded Clutch branch
		expand(toc, 1);
		assertEquals(Arrays.asList("Engine", "Transmission"), column(toc, R.id.listitem_toc_txt_pageTitle));
		expand(toc, 1);
		// Reopening Transmission brings back only its own children, with Clutch still folded.
		assertEquals(Arrays.asList("Engine", "Transmission", "Gearbox Housing", "Clutch"), column(toc, R.id.listitem_toc_txt_pageTitle));

		// Row 1 is Transmission, which has no entries; row 2 is Gearbox Housing, whose tap starts
		// the page screen with its page id.
		tap(toc, 1);
		assertNull("a page without entries opens nothing", shadowOf(catalog).getNextStartedActivity());
		tap(toc, 2);
		Intent page = shadowOf(catalog).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("ft410-p2100", page.getStringExtra(EXTRA + "PAGE_ID"));

		// the contents were stored once: without the server the catalog still opens
		server.stop();
		assertEquals(Arrays.asList("Engine", "Transmission"), column(list(openCatalog(), "toc", 0), R.id.listitem_toc_txt_pageTitle));
	}

	@Test
	public void searchesByPageTitlePartDescriptionAndFromTheLibrarysPartNumberSearch() {
		// The search starts in the library with the part number filter; its list shows two rows, a
		// franchise header and the one catalog holding the part, and row 1 is that catalog.
		LibraryActivity library = Host.signIn();
		choose(library, R.id.rbtn_PartNumber);
		search(library, "H410.120.010");
		ListView catalogs = list(library, null, R.id.library_frt_catalogsList);
		assertTrue(Host.waitFor(() -> catalogs.getChildCount() == 2, 10000));
		tap(catalogs, 1);
		// Host.next waits for the intent the library started and builds the catalog screen from
		// it.
		CatalogActivity catalog = (CatalogActivity) Host.next(library, 5000);

		// the part number search runs at once; its hit carries the part number of the second field
		ListView hits = list(catalog, null, R.id.catalog_frg_entries);
		assertTrue(Host.waitFor(() -> hits.getChildCount() == 1, 10000));
		assertEquals("H410.120.010", column(hits, R.id.listitem_entry_partnumber).get(0));
		assertEquals("Oil filter cartridge", column(hits, R.id.listitem_entry_title).get(0));
		assertEquals("1.2", column(hits, R.id.listitem_entry_page).get(0));
		assertEquals("Oil Pump and Filter", column(hits, R.id.listitem_entry_description).get(0));

		// A page title search shows its matches in the contents list; the lower-case "clutch"
		// matches both titles that contain Clutch.
		choose(catalog, R.id.rbtn_PageTitle);
		search(catalog, "clutch");
		ListView toc = list(catalog, "toc", 0);
		assertTrue(Host.waitFor(() -> toc.isShown() && toc.getChildCount() == 2, 5000));
		assertEquals(Arrays.asList("Clutch", "Clutch Pedal Linkage"), column(toc, R.id.listitem_toc_txt_pageTitle));

		choose(catalog, R.id.rbtn_PartDescription);
		// a percent sign goes to the server as typed: no description holds it, and the next search runs
		search(catalog, "bolt 100%");
		assertTrue(Host.waitFor(() -> find(catalog.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
				&& "No results".equals(((TextView) v).getText().toString())) != null, 10000));
		search(catalog, "bolt");
		// Of the two bolt hits, row 1 is on page ft410-p2100; tapping it opens that page with the
		// hit's part selected at position 3 of its parts list.
		assertTrue(Host.waitFor(() -> hits.isShown() && hits.getChildCount() == 2, 10000));
		assertEquals(Arrays.asList("Head bolt M12x1.5", "Housing bolt (same as head bolt)"), column(hits, R.id.listitem_entry_title));
		tap(hits, 1);
		PageActivity page = (PageActivity) Host.next(catalog, 5000);
		assertEquals("ft410-p2100", page.getIntent().getStringExtra(EXTRA + "PAGE_ID"));
		ListView parts = PageJobsTest.partsList(page);
		assertEquals(3, PageJobsTest.adapter(parts).selectedPosition);
	}

	@Test
	public void searchesWithoutAnAnswerShowNoResults() {
		Host.signIn();
		CatalogActivity catalog = openCatalog();
		// A part number search inside the catalog, which must show its one hit while the server
		// still runs, so the later empty list is caused by the failed search.
		choose(catalog, R.id.rbtn_TocPartNumber);
		search(catalog, "H410.120.010");
		ListView hits = list(catalog, null, R.id.catalog_frg_entries);
		assertTrue(Host.waitFor(() -> hits.isShown() && hits.getChildCount() == 1, 10000));

		// the part search gets no answer: the hits of the one before go
		server.stop();
		search(catalog, "H410.120.012");
		// Once the second search fails, the empty view shows "No results" and no row of the
		// earlier hit remains.
		assertTrue(Host.waitFor(() -> hits.getEmptyView().isShown(), 10000));
		assertEquals("No results", ((TextView) hits.getEmptyView()).getText().toString());
		assertEquals(0, hits.getChildCount());

		// contents not stored and not fetched: a page title search finds nothing
		CatalogActivity other = Robolectric.buildActivity(CatalogActivity.class,
				new Intent().putExtra(EXTRA + "CATALOG_ID", "FT520-EN")).setup().get();
		assertTrue(Host.waitFor(() -> "Error getting Catalog TOC".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The filters dialog is skipped here: the stored search setting is changed directly before
		// the search.
		LibraryJobsTest.settings().setTocSearchBy("PageTitle");
		search(other, "clutch");
		ListView toc = list(other, "toc", 0);
		// The page title search over contents that were never stored shows the empty view and no
		// rows.
		assertTrue(Host.waitFor(() -> toc.getEmptyView().isShown(), 5000));
		assertEquals(0, toc.getChildCount());
	}

	@Test
	public void contentsCursorShowsExpandedBranchesAndNeighbourPagesSkipPagesWithoutEntries() {
		Host.signIn();
		// getInstance returns the process-wide session, which already holds the sign-in just made.
		SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), null, session);
		// Fetches the contents from the server straight into the database; true means the import
		// succeeded.
		assertTrue(new CatalogController(RuntimeEnvironment.getApplication(), session).getCatalogNavigationAndAddToDB(db, CATALOG, "en"));

		// With nothing open the cursor gives only top pages; the list passed holds the PagePath of
		// each open row, and a child shows when its parent's path is in it, so the two paths add
		// Transmission's children and then Clutch's.
		assertEquals(Arrays.asList("ft410-p1000", "ft410-p2000"), pageIds(db.getTocIndexesCursor(CATALOG, new ArrayList<>())));
		assertEquals(Arrays.asList("ft410-p1000", "ft410-p2000", "ft410-p2100", "ft410-p2200", "ft410-p2210"),
				pageIds(db.getTocIndexesCursor(CATALOG, new ArrayList<>(Arrays.asList("ft410-p2000", "ft410-p2000/ft410-p2200")))));

		// a contents without PagePath: paths are built from the parent, so only the last two steps
		for (String[] row : new String[][] {{"a", null}, {"b", "a"}, {"c", "b"}, {"d", null}}) {
			// order is the character code of the id, 'a' = 97 up to 'd' = 100, so the rows sort by
			// id; a top row's path is its own id.
			TocIndex t = new TocIndex();
			t.CatalogId = "X";
			t.PageId = row[0];
			t.ParentPageId = row[1];
			t.PagePath = row[1] == null ? row[0] : row[1] + "/" + row[0];
			t.order = t.PageId.charAt(0);
			db.addTocIndex(t);
		}
		// With only "a" open, b shows but c does not, because c's parent b has the path "a/b",
		// which is not in the list.
		assertEquals(Arrays.asList("a", "b", "d"), pageIds(db.getTocIndexesCursor("X", new ArrayList<>(Arrays.asList("a")))));
		// Adding "a/b", b's own PagePath, reveals c under it.
		assertEquals(Arrays.asList("a", "b", "c", "d"), pageIds(db.getTocIndexesCursor("X", new ArrayList<>(Arrays.asList("a", "a/b")))));

		// order: 0 Engine, 1 Cylinder Head, 2 Oil Pump, 3 Transmission (no entries), 4 Gearbox, 5 Clutch, 6 Linkage
		assertNull(db.getPreviousPageId(CATALOG, 1));
		assertEquals("ft410-p1100", db.getPreviousPageId(CATALOG, 2));
		// From order 2 the next page skips Transmission at order 3 and lands on Gearbox at 4;
		// going back from 4 skips it again and lands on Oil Pump at 2.
		assertEquals("ft410-p2100", db.getNextPageId(CATALOG, 2));
		assertEquals("ft410-p1200", db.getPreviousPageId(CATALOG, 4));
		// Linkage at order 6 is the last page, so it has no next page.
		assertNull(db.getNextPageId(CATALOG, 6));
	}

	/**
	 * Collects the PageId of every row in cursor order and closes the cursor, so each assertion
	 * can pass a fresh query inline.
	 */
	private static List<String> pageIds(Cursor cursor) {
		List<String> ids = new ArrayList<>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndexOrThrow(TocIndex.KEY_PageId)));
		}
		cursor.close();
		return ids;
	}
}
