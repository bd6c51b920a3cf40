/*
 * Runs the library screen as a user would, under Robolectric, against the server WithServer
 * starts. It checks the catalog list with its franchise headers, the action bar search, the
 * filters dialog, the offline download with its overlay and notifications, and the picklist count.
 * Many checks read the list through rows(), which renders the adapter's cursor as one string, and
 * waitRows, which runs the looper until that string matches. Downloads run on worker threads:
 * startDownload holds the looper so a job is caught mid-way, and cancel then lets it run until its
 * toasts show. answering puts a second server in front, to fail or empty one kind of request while
 * the others pass through.
 */
package com.dalredor.parts.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalredor.parts.stubapi.CatalogServer;
import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CartItem;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.utils.FileCache;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's jobs run as a user would: list, search, filters, offline download, cart count. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest extends WithServer {
	/**
	 * The full list as rows() renders it: three franchise headers, each followed by its catalog
	 * ids, four catalogs in all.
	 */
	private static final String ALL = "#Farmhand FH-RB12-EN #Fendt FT410-EN FT520-EN #Valtra VU36-EN";

	@Test
	public void signedInLibraryListsCatalogsByFranchiseWithAStickyBrandHeader() {
		LibraryActivity library = signedIn();
		// The database holds four catalogs while the list shows seven rows, so the header rows are
		// not counted here.
		assertEquals(4, new DatabaseHandler(library, null, null).getCatalogIndexCount());
		assertEquals("+1 555 0142", library.session.getContactDealer());
		assertEquals("parts@northfield-machinery.example", library.session.getEmailDealer());

		// Against ALL, positions 0 and 2 are headers and position 3 is FT410-EN.
		View farmhand = row(library, 0), fendt = row(library, 2), catalog = row(library, 3);
		// The first header shows its name and hides the logo; the second hides the name and shows
		// its logo drawable.
		assertEquals(View.VISIBLE, farmhand.findViewById(R.id.TextView01).getVisibility());
		assertEquals(View.GONE, farmhand.findViewById(R.id.img_brand).getVisibility());
		assertEquals(View.GONE, fendt.findViewById(R.id.TextView01).getVisibility());
		assertEquals(R.drawable.brands_fendt, drawable(fendt.findViewById(R.id.img_brand)));
		assertEquals("FT410-EN", catalog.getTag());
		assertEquals("T-410 Tractor Parts Catalog", text(catalog, R.id.listitem_catalog_txt_title));
		assertEquals("FT410-EN", text(catalog, R.id.listitem_catalog_txt_catalogId));
		assertEquals("Tractors", text(catalog, R.id.listitem_catalog_txt_category));
		// A catalog not yet downloaded shows the online book icon and its download button.
		assertEquals(R.drawable.pogo_ic_book_online, drawable(catalog.findViewById(R.id.img_status_catalog)));
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.img_download).getVisibility());

		// the header shows the franchise of the first visible row: its logo, else its name
		TextView name = library.findViewById(R.id.library_txt_header);
		ImageView logo = library.findViewById(R.id.img_brand_header);
		// Selecting position 3 scrolls that catalog to the top, so the sticky header takes its
		// franchise's logo; back at 0 it shows the first franchise's name as text instead.
		list(library).getListView().setSelection(3);
		assertTrue(Host.waitFor(() -> logo.getVisibility() == View.VISIBLE, 2000));
		assertEquals(R.drawable.brands_fendt, drawable(logo));
		assertEquals(View.GONE, name.getVisibility());
		list(library).getListView().setSelection(0);
		assertTrue(Host.waitFor(() -> name.getVisibility() == View.VISIBLE, 2000));
		assertEquals("Farmhand", name.getText().toString());
		assertEquals(View.GONE, logo.getVisibility());
	}

	@Test
	public void searchFindsByTitleSerialNumberAndPartNumber() {
		LibraryActivity library = signedIn();
		library.itemSearch.expandActionView();
		// The query is set without submitting: these searches filter as the text changes, and an
		// empty query restores every row.
		library.searchView.setQuery("u-3", false);
		waitRows(library, "#Valtra VU36-EN");
		library.searchView.setQuery("no such book", false);
		waitRows(library, "");
		library.searchView.setQuery("", false);
		waitRows(library, ALL);

		// The filters switch to serial number search and wait for the reload; collapsing the
		// search view brings back every row.
		filters(library, R.id.rbtn_SerialNumber);
		library.itemSearch.expandActionView();
		library.searchView.setQuery("T520C3", false);
		waitRows(library, "#Fendt FT520-EN");
		library.itemSearch.collapseActionView();
		waitRows(library, ALL);

		// part number: the search runs on submit, and the catalog opens with the part number
		filters(library, R.id.rbtn_PartNumber);
		library.itemSearch.expandActionView();
		library.searchView.setQuery("H410.120.012", true);
		waitRows(library, "#Fendt FT410-EN FT520-EN");
		ListView listView = list(library).getListView();
		// Position 1 is the first catalog under the header; the started intent carries its id and
		// the searched part number, and the catalog search setting is left at part number.
		listView.performItemClick(row(library, 1), 1, 1);
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("FT410-EN", open.getStringExtra("com.dalredor.parts.test.CATALOG_ID"));
		assertEquals("H410.120.012", open.getStringExtra("com.dalredor.parts.test.PARTNUMBER"));
		assertEquals(SearchSettingsManager.SEARCH_BY_PartNumber, settings().getTocSearchBy());
	}

	@Test
	public void filtersAreStoredAndReorderAndFilterTheList() {
		LibraryActivity library = signedIn();
		// With FT520-EN marked downloaded, the offline-first sort puts it ahead of FT410-EN within
		// its franchise, and the two brand boxes drop the franchise not ticked.
		new DatabaseHandler(library, null, null).updateCatalogIndexStatus("FT520-EN", CatalogIndex.STATUS_DOWNLOADED);
		filters(library, R.id.rbtn_OfflineBooks, R.id.pref_search_brand_fendt, R.id.pref_search_brand_valtra);
		assertEquals("#Fendt FT520-EN FT410-EN #Valtra VU36-EN", rows(library));
		assertEquals(SearchSettingsManager.SORT_BY_OfflineBooks, settings().getSortBy());
		assertEquals(Arrays.asList("Fendt", "Valtra"), settings().getBrands());

		// Reopening the dialog shows the stored sort; clicking all brands ticks every brand box
		// and stores all 24 brands.
		DialogFragment dialog = openFilters(library);
		assertTrue(((RadioButton) dialog.getDialog().findViewById(R.id.rbtn_OfflineBooks)).isChecked());
		dialog.getDialog().findViewById(R.id.pref_search_allbrands).performClick();
		assertTrue(((CheckBox) dialog.getDialog().findViewById(R.id.pref_search_brand_GSI)).isChecked());
		assertEquals(24, settings().getBrands().size());
		// all brands cleared again, sorted online first
		close(library, dialog, R.id.pref_search_allbrands, R.id.rbtn_OnlineBooks);
		assertEquals(ALL, rows(library));
		assertTrue(settings().getBrands().isEmpty());
	}

	@Test
	public void downloadKeepsACatalogOfflineAndEachNotificationCancelsItsOwnJob() {
		LibraryActivity library = signedIn();
		DatabaseHandler db = new DatabaseHandler(library, null, null);
		// Every text set on the message and progress views is appended to shown, in order, so the
		// stages can be checked after the job ends.
		View overlay = library.findViewById(R.id.library_div_download);
		List<String> shown = new ArrayList<>();
		record(library.findViewById(R.id.library_txt_download), shown);
		record(library.findViewById(R.id.library_txt_progress), shown);

		// Row 3 is FT410-EN; the overlay appears at once, and the wait ends when the status is
		// downloaded and the overlay has gone.
		row(library, 3).findViewById(R.id.img_download).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(Host.waitFor(() -> status(db, "FT410-EN") == CatalogIndex.STATUS_DOWNLOADED && overlay.getVisibility() == View.GONE, 60000));
		int toc = shown.indexOf(library.getString(R.string.DownloadingTocData));
		int data = shown.indexOf(library.getString(R.string.DownloadingCatalogData));
		int images = shown.indexOf(library.getString(R.string.DownloadingIllustrations));
		// The contents message must come before the data message, that before the illustrations
		// message, and that before the progress "4 / 5"; the last text set is the completion
		// message.
		assertTrue(shown.toString(), 0 <= toc && toc < data && data < images && images < shown.indexOf("4 / 5"));
		assertEquals(library.getString(R.string.DownloadComplete), shown.get(shown.size() - 1));
		// the 3000 x 2100 illustration is stored and cached at 2048 at most
		Illustration big = db.getIllustration("ill-ft410-1200");
		// The height keeps the 3000 x 2100 ratio: 2100 × 2048 / 3000 = 1433.6, stored as 1433.
		assertEquals(2048, big.Width);
		assertEquals(1433, big.Height);
		// inJustDecodeBounds reads only the size of the cached file, without decoding its pixels.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new FileCache(library).getFile("ill-ft410-1200.png").getPath(), bounds);
		assertEquals(2048, bounds.outWidth);
		// The other four illustrations must be cached as files too.
		for (String id : new String[] {"1100", "2100", "2200", "2210"}) {
			assertTrue(id, new FileCache(library).getFile("ill-ft410-" + id + ".png").isFile());
		}

		// a second download, cancelled from its notification, which reopens the library
		startDownload(library, db, "FH-RB12-EN", 1);
		NotificationManager nm = (NotificationManager) library.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the catalog id's hash with the sign bit cleared, which keeps it
		// non-negative.
		Notification notification = shadowOf(nm).getNotification("FH-RB12-EN".hashCode() & 0x7fffffff);
		cancel(() -> {
			try {
				// Sending the action's pending intent starts an activity through the application;
				// Robolectric only records it, so its "action" extra is checked and the intent is
				// handed to the running library by hand.
				notification.actions[0].actionIntent.send();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(14, reopen.getIntExtra("action", 0));
			library.onNewIntent(reopen); // LibraryActivity is singleTop
		});
		// The cancelled catalog goes back to STATUS_INDEX with no contents left, while the one
		// downloaded before keeps its status and all seven contents rows.
		assertEquals(CatalogIndex.STATUS_INDEX, status(db, "FH-RB12-EN"));
		assertEquals(0, db.getTocIndexCount("FH-RB12-EN"));
		assertEquals(CatalogIndex.STATUS_DOWNLOADED, status(db, "FT410-EN"));
		assertEquals(7, db.getTocIndexCount("FT410-EN"));

		// With no active network, a new library screen lists only the downloaded catalog and
		// toasts that it is working offline.
		shadowOf((ConnectivityManager) library.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LibraryActivity offline = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		waitRows(offline, "#Fendt FT410-EN");
		assertEquals(offline.getString(R.string.WorkingOffline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overlayCancelStopsTheDownloadAndDeletesItsData() {
		LibraryActivity library = signedIn();
		DatabaseHandler db = new DatabaseHandler(library, null, null);
		// Row 3 is FT410-EN; the job is held at STATUS_DOWNLOADING_DATA before the overlay's
		// cancel button is clicked.
		startDownload(library, db, "FT410-EN", 3);
		cancel(() -> library.findViewById(R.id.library_btn_cancelDownload).performClick());
		// After both cancel toasts, the status, contents and entries are all cleared, the overlay
		// is gone, and the notification reads "Download canceled".
		assertEquals(CatalogIndex.STATUS_INDEX, status(db, "FT410-EN"));
		assertEquals(0, db.getTocIndexCount("FT410-EN"));
		assertEquals(0, db.getEntriesCount("FT410-EN", "ft410-p1100"));
		assertEquals(View.GONE, library.findViewById(R.id.library_div_download).getVisibility());
		NotificationManager nm = (NotificationManager) library.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Download canceled", shadowOf(nm).getNotification("FT410-EN".hashCode() & 0x7fffffff).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aDownloadWithoutCatalogDataShowsTheErrorAndOneWithoutIllustrationsCompletes() throws IOException {
		LibraryActivity library = signedIn();
		DatabaseHandler db = new DatabaseHandler(library, null, null);
		TextView message = library.findViewById(R.id.library_txt_download);
		String error = library.getString(R.string.ErrorDownloadingCatalog);
		String complete = library.getString(R.string.DownloadComplete);

		// the catalog data fails: the error stays and the catalog is not downloaded
		HttpServer front = answering("Catalog/Index/", 500, "{\"Message\":\"Down\"}");
		row(library, 3).findViewById(R.id.img_download).performClick();
		// The wait ends on either message, so an unexpected completion fails at the assertion
		// below instead of after the full 20 s.
		Host.waitFor(() -> error.equals(message.getText().toString()) || complete.equals(message.getText().toString()), 20000);
		assertEquals(error, message.getText().toString());
		// The failed job is left at STATUS_DOWNLOADING_DATA, not downloaded.
		assertEquals(CatalogIndex.STATUS_DOWNLOADING_DATA, status(db, "FT410-EN"));
		front.stop(0);

		// a catalog without illustrations
		front = answering("Catalog/IllustrationsS3Urls/", 200, "{\"Result\":{}}");
		row(library, 1).findViewById(R.id.img_download).performClick();
		Host.waitFor(() -> complete.equals(message.getText().toString()), 20000);
		assertEquals(CatalogIndex.STATUS_DOWNLOADED, status(db, "FH-RB12-EN"));
		assertEquals(complete, message.getText().toString());
		front.stop(0);
	}

	@Test
	public void indexWithoutResultsReachesTheHandlerAndANullMessageBesideResultsIsPassed() throws IOException {
		// not signed in: the unsigned request is answered 401 with Message and Status, no Results
		Message[] got = new Message[1];
		// The handler runs on the main looper, which waitFor drives.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the message once handleMessage
				// returns, which would clear its fields.
				got[0] = Message.obtain(msg);
			}
		};
		CatalogController catalogs = new CatalogController(RuntimeEnvironment.getApplication(), SessionManager.getInstance(
				RuntimeEnvironment.getApplication().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE)));
		// No sign-in has happened in this test, so the request goes out unsigned.
		catalogs.getRepositoryIndex_Async("en", handler);
		assertTrue(Host.waitFor(() -> got[0] != null, 10000));
		// The 401 answer has no Results, yet the handler still gets a message, with a null obj.
		assertNull(got[0].obj);

		// the import passes a null Message beside the Results and stores the catalog
		HttpServer front = answering("Catalog/RepositoryIndex", 200, "{\"Message\":null,\"Results\":[{\"CatalogId\":\"FT410-EN\",\"Franchise\":\"Fendt\"}]}");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), null, null);
		catalogs.getRepositoryIndexAndAddToDB(db, "en", null, null);
		front.stop(0);
		// One catalog is stored although the answer's Message is null.
		assertEquals(1, db.getCatalogIndexCount());
	}

	@Test
	public void picklistMenuItemCountsTheCartItems() {
		// No sign-in here: the screen is built directly and the wait only needs the list adapter
		// to exist.
		ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
		LibraryActivity library = controller.get();
		assertTrue(Host.waitFor(() -> list(library).getListAdapter() != null, 20000));
		// With an empty cart the title carries no count.
		assertEquals("Picklist", library.itemCart.getTitle().toString());
		DatabaseHandler db = new DatabaseHandler(library, null, null);
		// Two items, each of quantity 2.
		for (String part : new String[] {"H410.110.001", "V36.110.004"}) {
			CartItem item = new CartItem();
			item.PartNumber = part;
			item.Quantity = 2;
			db.addCartItem(item);
		}
		// Pausing and resuming refreshes the title; "(2)" counts the items, not the four pieces.
		controller.pause().resume();
		assertEquals("Picklist (2)", library.itemCart.getTitle().toString());
	}

	// --- helpers ---

	/**
	 * Points the app at a server in front of the stand-in: it gives the answer to the paths that
	 * contain the part and passes the other requests on.
	 */
	HttpServer answering(String part, int code, String answer) throws IOException {
		// For each request to the front server, paths containing part get the fixed code and body,
		// and all other requests are replayed on the WithServer server.
		return Host.serve(ex -> {
			int status = code;
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			if (!ex.getRequestURI().getPath().contains(part)) {
				// The replay keeps the method, path and query, the first value of each header, and
				// the body when it has one.
				HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
				c.setRequestMethod(ex.getRequestMethod());
				ex.getRequestHeaders().forEach((name, values) -> c.setRequestProperty(name, values.get(0)));
				byte[] in = CatalogServer.bytes(ex.getRequestBody());
				if (in.length > 0) {
					c.setDoOutput(true);
					c.getOutputStream().write(in);
				}
				status = c.getResponseCode();
				// Status 400 and above is read from the error stream; a null stream gives an empty
				// body.
				InputStream out = status < 400 ? c.getInputStream() : c.getErrorStream();
				body = out == null ? new byte[0] : CatalogServer.bytes(out);
				// String.valueOf turns a missing content type into the text "null" instead of
				// passing null.
				ex.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
			}
			// A length of -1 tells HttpServer that no body follows, which is used when the body is
			// empty.
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/**
	 * Signs in, then waits until every catalog of ALL is listed.
	 */
	static LibraryActivity signedIn() {
		LibraryActivity library = Host.signIn();
		waitRows(library, ALL);
		return library;
	}

	static ListFragment list(LibraryActivity library) {
		return (ListFragment) library.getFragmentManager().findFragmentById(R.id.library_frt_catalogsList);
	}

	/** The list's rows: "#franchise" for a header, else the catalog id. */
	static String rows(LibraryActivity library) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list(library).getListAdapter();
		// A null adapter, before the list has loaded, renders as the empty string.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			CatalogIndex ci = CatalogIndex.bindFromCursor(c);
			// A row whose status is STATUS_FRANCHISE is a header and renders as its franchise;
			// every other row renders as its catalog id.
			boolean header = c.getInt(c.getColumnIndexOrThrow(CatalogIndex.KEY_STATUS)) == CatalogIndex.STATUS_FRANCHISE;
			out.add(header ? "#" + ci.Franchise : ci.CatalogId);
		}
		return String.join(" ", out);
	}

	static void waitRows(LibraryActivity library, String expected) {
		// The wait's result is ignored; the assertion below then shows the rows actually listed
		// when the wait timed out.
		Host.waitFor(() -> expected.equals(rows(library)), 20000);
		assertEquals(expected, rows(library));
	}

	static View row(LibraryActivity library, int position) {
		ListView listView = list(library).getListView();
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int drawable(View image) {
		// The resource id the drawable was created from, so icons can be compared with R.drawable
		// ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static SearchSettingsManager settings() {
		// getInstance returns one process-wide instance, whose field Host.start clears.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		return SearchSettingsManager.getInstance(prefs);
	}

	static DialogFragment openFilters(LibraryActivity library) {
		// The menu selection is called directly on the activity, with the options panel as the
		// feature id.
		library.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, library.itemFilters);
		assertTrue(Host.waitFor(() -> library.getFragmentManager().findFragmentByTag("settings") != null, 5000));
		return (DialogFragment) library.getFragmentManager().findFragmentByTag("settings");
	}

	static void filters(LibraryActivity library, int... choices) {
		close(library, openFilters(library), choices);
	}

	/** Clicks the choices in the filters dialog and closes it, then waits for the list's reload. */
	static void close(LibraryActivity library, DialogFragment dialog, int... choices) {
		for (int id : choices) {
			dialog.getDialog().findViewById(id).performClick();
		}
		// The observer is added after the clicks and before the dismiss, so only the reload's
		// changes are counted.
		int[] changes = {0};
		list(library).getListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		dialog.dismiss();
		// the reload sets a new cursor at once, then the one of the (re)applied query
		assertTrue(Host.waitFor(() -> changes[0] >= 2, 10000));
	}

	static void record(TextView view, List<String> shown) {
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// Each completed change is recorded, repeats included, so the order of the stages
			// stays visible.
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
	}

	static int status(DatabaseHandler db, String catalogId) {
		// Scans every catalog for the id; the cursor is closed in the finally block even on the
		// early return.
		Cursor c = db.getCatalogsCursor(null, CatalogIndex.STATUS_ALL);
		try {
			while (c.moveToNext()) {
				if (catalogId.equals(c.getString(c.getColumnIndexOrThrow(CatalogIndex.KEY_CATALOG_ID)))) {
					return c.getInt(c.getColumnIndexOrThrow(CatalogIndex.KEY_STATUS));
				}
			}
			// An id not found returns -100, so an assertion that expects a status fails.
			return -100;
		} finally {
			c.close();
		}
	}

	/**
	 * Clicks the row's download button and waits, with the main looper held, until the job has
	 * cleaned the catalog's data and asked for its table of contents (status 2); the answers wait
	 * for the looper, so the job is caught mid-way.
	 */
	static void startDownload(LibraryActivity library, DatabaseHandler db, String catalogId, int position) {
		View row = row(library, position);
		assertEquals(catalogId, row.getTag());
		row.findViewById(R.id.img_download).performClick();
		// Polls the database every 10 ms for up to 10 s; sleeping, rather than calling waitFor,
		// keeps the main looper still.
		long end = System.currentTimeMillis() + 10000;
		while (status(db, catalogId) != CatalogIndex.STATUS_DOWNLOADING_DATA && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A job that never reached STATUS_DOWNLOADING_DATA within the time fails here.
		assertEquals(CatalogIndex.STATUS_DOWNLOADING_DATA, status(db, catalogId));
	}

	/**
	 * Cancels, then lets the job run on: its next stage finds it stopped and cancels again, so
	 * two CancellingDownload toasts end it.
	 */
	static void cancel(Runnable how) {
		// The count is taken first, so toasts shown by earlier steps are not counted.
		int toasts = ShadowToast.shownToastCount();
		how.run();
		// waitFor runs the looper, which lets the held job move on to its next stage and show the
		// second toast.
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2, 20000));
	}
}
