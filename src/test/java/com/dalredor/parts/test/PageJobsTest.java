/*
 * Drives the catalog page screen, PageActivity, against the test server from WithServer, plus
 * static helpers for finding, tapping and drawing its views. The helpers poll with Host.waitFor
 * until views exist, work out where a callout lands by the same fit-and-centre math the
 * illustration uses, send synthetic taps, and record what the illustration draws through an
 * overriding Canvas. Up navigation is caught by swapping a proxy in for the activity client
 * controller. Tests sign in, open a page, and check the illustration, the parts list, the entry
 * and comment dialogs, and the spinners after failed downloads. The last test checks how three
 * catalog controllers store entries, with the server stopped or replaced at times to check stored
 * data and failure handling.
 */
package com.dalredor.parts.test;

import static com.dalredor.parts.test.CatalogJobsTest.CATALOG;
import static com.dalredor.parts.test.CatalogJobsTest.EXTRA;
import static com.dalredor.parts.test.CatalogJobsTest.column;
import static com.dalredor.parts.test.CatalogJobsTest.find;
import static com.dalredor.parts.test.CatalogJobsTest.list;
import static com.dalredor.parts.test.CatalogJobsTest.openCatalog;
import static com.dalredor.parts.test.CatalogJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.DialogFragment;
import android.app.IActivityClientController;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalredor.parts.test.controllers.ApiSuccessResponseListener;
import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.CatalogController_New;
import com.dalredor.parts.test.data.CatalogReadingController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.fragments.PartsListAdapter;
import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.CommentModelWithID;
import com.dalredor.parts.test.models.Entry;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.utils.FileCache;
import com.dalredor.parts.test.views.NewIllustrationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** A catalog page: its illustration, parts list, entry and comment details (FT410-EN). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PageJobsTest extends WithServer {

	/** The parts list, once the page's entries are in. */
	static ListView partsList(Activity page) {
		// Polls for up to 20 s until the list exists and has laid-out rows. The assertTrue fails
		// the test on timeout, so callers can index child views right away.
		assertTrue(Host.waitFor(() -> page.findViewById(android.R.id.list) != null
				&& ((ListView) page.findViewById(android.R.id.list)).getChildCount() > 0, 20000));
		return page.findViewById(android.R.id.list);
	}

	static PartsListAdapter adapter(ListView parts) {
		return (PartsListAdapter) parts.getAdapter();
	}

	static NewIllustrationView illustration(Activity page) {
		// Searches the container's view tree. The lookup repeats after the wait because waitFor
		// only reports whether the condition became true.
		assertTrue(Host.waitFor(() -> find(page.findViewById(R.id.container), NewIllustrationView.class::isInstance) != null, 20000));
		return (NewIllustrationView) find(page.findViewById(R.id.container), NewIllustrationView.class::isInstance);
	}

	static PageActivity openPage(String pageId) {
		// Extras use the shared EXTRA prefix. setup() takes the activity through creation to
		// resumed before the parts list is awaited.
		PageActivity page = Robolectric.buildActivity(PageActivity.class, new Intent().putExtra(EXTRA + "CATALOG_ID", CATALOG)
				.putExtra(EXTRA + "PAGE_ID", pageId).putExtra(EXTRA + "TABSELECTED", 1)).setup().get();
		partsList(page);
		return page;
	}

	static DatabaseHandler db() {
		// Passes no search settings manager; page code here only needs the session.
		return new DatabaseHandler(RuntimeEnvironment.getApplication(), null, session());
	}

	static SessionManager session() {
		return SessionManager.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	}

	/** The view point of the callout's centre, the illustration fitted and centred as the view draws it. */
	static float[] centre(View view, Illustration ill, Callout c) {
		// Fit scale with the aspect ratio kept, then centred on the free axis. Example: a
		// 1000x1400 view and a 2048x1433 image give scale 0.488 and a height of 700. The y offset
		// is (1400-700)/2 = 350, and a callout spanning x 245..355 has its centre at 300*0.488 ≈
		// 146.5.
		float scale = Math.min(view.getWidth() / (float) ill.Width, view.getHeight() / (float) ill.Height);
		return new float[] {(view.getWidth() - ill.Width * scale) / 2 + (c.X0 + c.X1) / 2f * scale,
				(view.getHeight() - ill.Height * scale) / 2 + (c.Y0 + c.Y1) / 2f * scale};
	}

	static void tapCallout(NewIllustrationView view, Illustration ill, Callout c) {
		float[] p = centre(view, ill, c);
		long t = SystemClock.uptimeMillis();
		// Down and up land on the same point 50 ms apart, so the view receives a tap at the
		// callout centre.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		// The condition is never true, so this is a 100 ms pause after the tap.
		Host.waitFor(() -> false, 100);
	}

	/** Draws the view: the size of the image drawn, the number of rectangles and the texts of the callouts drawn filled. */
	static List<String> draw(NewIllustrationView view, Illustration ill, List<Callout> callouts) {
		// Slot 0 is the bitmap size and slot 1 the rectangle count. These stay "no image" and "0"
		// if nothing is drawn; callout texts are appended after them.
		List<String> result = new ArrayList<>(Arrays.asList("no image", "0"));
		// Only these two overloads are overridden; drawing through other overloads is neither
		// recorded nor done.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				result.set(0, bitmap.getWidth() + "x" + bitmap.getHeight());
			}

			@Override
			public void drawRect(RectF rect, Paint paint) {
				// Every rectangle counts, filled or not.
				result.set(1, String.valueOf(Integer.parseInt(result.get(1)) + 1));
				for (Callout c : callouts) {
					float[] p = centre(view, ill, c);
					// A callout counts as highlighted when a filled rectangle covers its centre.
					// It is appended once per such rectangle.
					if (paint.getStyle() == Paint.Style.FILL && rect.contains(p[0], p[1])) {
						result.add(c.Text);
					}
				}
			}
		});
		return result;
	}

	/** Clicks the action bar's Up button; returns the intent the page navigates up to. */
	static Intent up(Activity page) {
		// Fetches the real controller so that calls other than navigateUpTo still reach it.
		IActivityClientController real = ReflectionHelpers.callStaticMethod(ActivityClient.class, "getActivityClientController");
		Intent[] up = new Intent[1];
		// navigateUpTo is answered true and its intent argument kept, so the Up click is recorded
		// without the activity really navigating.
		IActivityClientController spy = (IActivityClientController) Proxy.newProxyInstance(IActivityClientController.class.getClassLoader(),
				new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
					if (method.getName().equals("navigateUpTo")) {
						up[0] = (Intent) args[1];
						return true;
					}
					return method.invoke(real, args);
				});
		// The previous controller is restored in finally so that later activities in the run use
		// the real one.
		IActivityClientController before = ActivityClient.setActivityClientController(spy);
		try {
			// The Up button is the ImageButton that find returns inside the window's Toolbar.
			find(find(page.getWindow().getDecorView(), Toolbar.class::isInstance), ImageButton.class::isInstance).performClick();
		} finally {
			ActivityClient.setActivityClientController(before);
		}
		// Null when the click never reached navigateUpTo.
		return up[0];
	}

	@Test
	public void pageShowsIllustrationAndPartsListLinkedBothWaysAndMovesBetweenPages() {
		Host.signIn();
		CatalogActivity catalog = openCatalog();
		ListView toc = list(catalog, "toc", 0);
		// Expands the first table-of-contents group, then taps its row at index 2 to open the
		// page.
		CatalogJobsTest.expand(toc, 0);
		tap(toc, 2);
		PageActivity page = (PageActivity) Host.next(catalog, 5000);
		assertEquals("Oil Pump and Filter", page.getTitle().toString());

		// the 3000x2100 illustration is fetched into the file cache at 2048 wide and drawn with its callouts, scaled alike
		NewIllustrationView view = illustration(page);
		Illustration ill = db().getIllustration("ill-ft410-1200");
		// The image is scaled to the 2048 width: 2100 × 2048 / 3000 = 1433.6, stored as 1433.
		assertEquals(Arrays.asList(2048, 1433), Arrays.asList(ill.Width, ill.Height));
		List<Callout> callouts = db().getCalloutsArray(CATALOG, "ft410-p1200");
		assertEquals(245, callouts.get(0).X0);
		// Four rectangles and no filled callout, since nothing is selected yet.
		assertEquals(Arrays.asList("2048x1433", "4"), draw(view, ill, callouts));

		// a callout opens its entry's detail and selects its row, also after the activity passed a callout to the list
		ListView parts = partsList(page);
		page.mSectionsPagerAdapter.partsList.setCalloutClickedonPartList(3);
		// Tapping the third callout (index 2) targets the oil filter entry.
		tapCallout(view, ill, callouts.get(2));
		DialogFragment detail = (DialogFragment) page.getFragmentManager().findFragmentByTag("dialog2");
		assertEquals("Oil filter cartridge", ((TextView) detail.getView().findViewById(R.id.entrydetail_txt_partdescription)).getText().toString());
		// Position 2 is the third row, the callout's entry, not the 3 passed to the list above.
		assertEquals(2, adapter(parts).selectedPosition);
		// Dismissed so that the next dialog lookups do not find this one.
		detail.dismiss();

		// the Parts list tab
		((View) find(page.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Parts list")).getParent()).performClick();
		Host.waitFor(() -> false, 100);
		assertEquals(Arrays.asList("1", "2", "3", "4"), column(parts, R.id.listitem_entry_txt_itemid));
		assertEquals(Arrays.asList("H410.120.001", "H410.120.005", "H410.120.010", "H410.120.012"), column(parts, R.id.listitem_entry_partnumber));
		// The page column shows which page each part is on; the fourth part sits on page 2.
		assertEquals(Arrays.asList("1", "1", "1", "2"), column(parts, R.id.listitem_entry_page));
		assertEquals("Oil filter cartridge", column(parts, R.id.listitem_entry_description).get(2));
		tap(parts, 3);
		// Selecting the fourth row adds a fifth, filled rectangle over callout "4".
		assertEquals(Arrays.asList("2048x1433", "5", "4"), draw(view, ill, callouts));

		View pageButtons = page.mSectionsPagerAdapter.partsList.getView();
		pageButtons.findViewById(R.id.illustration_btn_previousPage).performClick();
		// The previous-page target is only read from the started intent; the next page is then
		// actually opened and awaited.
		assertEquals("ft410-p1100", shadowOf(page).getNextStartedActivity().getStringExtra(EXTRA + "PAGE_ID"));
		pageButtons.findViewById(R.id.illustration_btn_nextPage).performClick();
		PageActivity next = (PageActivity) Host.next(page, 5000);
		assertEquals("Gearbox Housing", next.getTitle().toString());

		// the link of the fourth row opens the linked page with its part selected
		ListView nextParts = partsList(next);
		// Only the fourth row carries a link, so only its link icon is visible.
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE), visibility(nextParts, R.id.listitem_entry_img_linkIcon));
		nextParts.getChildAt(3).findViewById(R.id.listitem_entry_img_linkIcon).performClick();
		PageActivity linked = (PageActivity) Host.next(next, 5000);
		assertEquals("Cylinder Head", linked.getTitle().toString());
		ListView linkedParts = partsList(linked);
		assertEquals(2, adapter(linkedParts).selectedPosition);
		assertEquals(Arrays.asList("", "Replace at every removal", "Use once only", "", "", ""), column(linkedParts, R.id.listitem_entry_comments));
		assertEquals(1, linked.getSupportActionBar().getSelectedNavigationIndex());
		NewIllustrationView linkedView = illustration(linked);
		// Slot 2 holds the first highlighted callout: "3", the part selected from the link.
		assertEquals("3", draw(linkedView, db().getIllustration("ill-ft410-1100"), db().getCalloutsArray(CATALOG, "ft410-p1100")).get(2));
		assertEquals(View.GONE, linked.findViewById(R.id.illustration_btn_previousPage).getVisibility());

		// Up from a page leads to CatalogActivity for the same catalog.
		Intent upIntent = up(linked);
		assertEquals(CatalogActivity.class.getName(), upIntent.getComponent().getClassName());
		assertEquals(CATALOG, upIntent.getStringExtra(EXTRA + "CATALOG_ID"));

		// entries and image were stored once: without the server the page still draws
		server.stop();
		// A page reopened with the server stopped draws from the stored entries and cached image.
		assertEquals(Arrays.asList("2048x1433", "4"), draw(illustration(openPage("ft410-p1200")), ill, callouts));
	}

	/** The part description the entry detail of a callout tap shows, or null when none opened. */
	static String calloutDetail(Activity page) {
		// Callout taps open their entry detail under tag "dialog2"; info icons use "dialog".
		DialogFragment detail = (DialogFragment) page.getFragmentManager().findFragmentByTag("dialog2");
		return detail == null ? null : ((TextView) detail.getView().findViewById(R.id.entrydetail_txt_partdescription)).getText().toString();
	}

	@Test
	public void calloutsOpenTheirEntryWhenLetteredAndAfterARotation() {
		Host.signIn();
		openCatalog();
		illustration(openPage("ft410-p1200"));
		// the third callout and its entry are labelled "3A"
		List<Callout> callouts = db().getCalloutsArray(CATALOG, "ft410-p1200");
		// The callout and its entry both get the text "3A", so the tap must still pair them when
		// the label is lettered.
		callouts.get(2).Text = "3A";
		db().addCallout(callouts.get(2));
		Entry third = db().getEntry(CATALOG, "ft410-p1200", "3");
		third.Position = "3A";
		db().addEntry(third);

		Illustration ill = db().getIllustration("ill-ft410-1200");
		// A fresh activity is built after the edits so that it loads the lettered callout and
		// entry.
		ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class,
				new Intent().putExtra(EXTRA + "CATALOG_ID", CATALOG).putExtra(EXTRA + "PAGE_ID", "ft410-p1200")).setup();
		tapCallout(illustration(controller.get()), ill, callouts.get(2));
		assertEquals("Oil filter cartridge", calloutDetail(controller.get()));
		((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("dialog2")).dismiss();

		// rotated, the fragments are restored and their callouts still open the entry
		PageActivity rotated = controller.recreate().get();
		tapCallout(illustration(rotated), ill, callouts.get(0));
		// After the rebuild, the first callout still opens entry 1.
		assertEquals(db().getEntry(CATALOG, "ft410-p1200", "1").Description, calloutDetail(rotated));
	}

	@Test
	public void aPageMissingFromTheStoredIndexStillShowsItsPartsList() {
		Host.signIn();
		// the catalog's index was never fetched, so the page has no index row
		assertEquals(6, adapter(partsList(openPage("ft410-p1100"))).getCount());
	}

	/**
	 * Reads only the laid-out child rows, in screen order.
	 */
	static List<Integer> visibility(ListView list, int id) {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			result.add(list.getChildAt(i).findViewById(id).getVisibility());
		}
		return result;
	}

	@Test
	public void entryDetailShowsThePartAndItsPictureFullScreenAndAddsToThePicklist() {
		Host.signIn();
		openCatalog();
		PageActivity page = openPage("ft410-p1100");
		ListView parts = partsList(page);
		// The info icon of the first row opens the entry detail under tag "dialog".
		parts.getChildAt(0).findViewById(R.id.listitem_entry_img_infoIcon).performClick();
		Host.waitFor(() -> false, 100);
		DialogFragment detail = (DialogFragment) page.getFragmentManager().findFragmentByTag("dialog");
		View v = detail.getView();
		assertEquals("1", ((TextView) v.findViewById(R.id.entrydetail_txt_item)).getText().toString());
		assertEquals("1", ((TextView) v.findViewById(R.id.entrydetail_txt_qty)).getText().toString());
		assertEquals("Cylinder head assembly", ((TextView) v.findViewById(R.id.entrydetail_txt_partdescription)).getText().toString());
		ImageView picture = v.findViewById(R.id.entrydetail_image);
		// The part picture loads asynchronously, so the test waits until it is shown and has a
		// drawable.
		assertTrue(Host.waitFor(() -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null, 10000));

		picture.performClick();
		FullScreenMyCustomAct full = (FullScreenMyCustomAct) Host.next(page, 5000);
		// The full-screen activity gets the picture's URL, which ends in the part's picture path.
		assertTrue(full.getIntent().getStringExtra("image_url").endsWith("/files/pictures/H410.110.001.png"));
		ImageView fullPicture = full.findViewById(R.id.fullScreenImageView);
		assertTrue(Host.waitFor(() -> fullPicture.getDrawable() != null, 10000));
		full.findViewById(R.id.btnClose).performClick();
		// Close finishes the full-screen activity.
		assertTrue(full.isFinishing());

		v.findViewById(R.id.entrydetail_btn_add).performClick();
		Host.waitFor(() -> false, 100);
		// Add opens the add-to-cart dialog.
		assertNotNull(page.getFragmentManager().findFragmentByTag("addToCartDialog"));

		// a part without a picture hides the image
		parts.getChildAt(1).findViewById(R.id.listitem_entry_img_infoIcon).performClick();
		Host.waitFor(() -> false, 100);
		View second = page.getFragmentManager().findFragmentByTag("dialog").getView();
		// Waits for the spinner to end first; only then is the hidden image final.
		assertTrue(Host.waitFor(() -> second.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 10000));
		assertEquals(View.GONE, second.findViewById(R.id.entrydetail_image).getVisibility());
	}

	@Test
	public void commentIconShowsTheCommentsTitleAndDescription() {
		Host.signIn();
		openCatalog();
		PageActivity page = openPage("ft410-p1100");
		ListView parts = partsList(page);
		// Comment icons show on rows 0 and 4 only: the two entries with comment titles, as the
		// last test's titles list shows.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE),
				visibility(parts, R.id.listitem_entry_img_infoComment));
		// the comment-only row: its text in the part number column, no icons
		assertEquals("Tightening values are given in the workshop manual.", column(parts, R.id.listitem_entry_partnumber).get(5));
		// The comment-only row hides its cart icon.
		assertEquals(View.INVISIBLE, parts.getChildAt(5).findViewById(R.id.listitem_entry_img_cartIcon).getVisibility());

		parts.getChildAt(4).findViewById(R.id.listitem_entry_img_infoComment).performClick();
		Host.waitFor(() -> false, 100);
		View comment = page.getFragmentManager().findFragmentByTag("dialog1").getView();
		assertEquals("Seal kit", ((TextView) comment.findViewById(R.id.commentTitle)).getText().toString());
		assertEquals("Also supplied in gasket kit H410.199.900.", ((TextView) comment.findViewById(R.id.commentDescription)).getText().toString());

		// a row view recycled from an empty, collapsed row shows the entry it is given next
		PartsListAdapter rows = new PartsListAdapter(page, Arrays.asList(new Entry(), db().getEntriesArray(CATALOG, "ft410-p1100").get(1)),
				null, null, new ArrayList<>(db().getAllEntries(CATALOG, "ft410-p1100").subList(1, 3)));
		View row = rows.getView(0, null, parts);
		assertEquals(View.GONE, row.findViewById(R.id.listitem_entry_div_parent).getVisibility());
		// Reusing that collapsed view for position 1 must show the parent block again.
		assertEquals(View.VISIBLE, rows.getView(1, row, parts).findViewById(R.id.listitem_entry_div_parent).getVisibility());
	}

	@Test
	public void aFailedIllustrationDownloadAndAPictureAnswerWithoutResultEndTheirSpinners() throws Exception {
		Host.signIn();
		openCatalog();
		illustration(openPage("ft410-p1200"));
		// Removing the cached image forces the reopened page to download the illustration again.
		assertTrue(new FileCache(RuntimeEnvironment.getApplication()).getFile("ill-ft410-1200.png").delete());
		// a server whose illustration URL leads to no file and whose picture answer has no Result
		HttpServer fake = Host.serve(ex -> {
			String path = ex.getRequestURI().getPath();
			// The S3Url request gets a Result URL; every other request gets an empty object, so
			// the picture answer has no Result.
			byte[] body = (path.contains("S3Url") ? "{\"Result\":\"http://127.0.0.1/none.png\"}" : "{}").getBytes(StandardCharsets.UTF_8);
			// Paths under /api/ answer 200 and everything else 404.
			ex.sendResponseHeaders(path.startsWith("/api/") ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			PageActivity page = openPage("ft410-p1200");
			// The illustration failure is reported by a toast; after it, the loading bar must be
			// gone.
			assertTrue(Host.waitFor(() -> page.getString(R.string.ErrorDownloadingIllustration).equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertEquals(View.GONE, page.mSectionsPagerAdapter.illustration.getView().findViewById(R.id.illustration_pgb_loading).getVisibility());

			partsList(page).getChildAt(0).findViewById(R.id.listitem_entry_img_infoIcon).performClick();
			Host.waitFor(() -> false, 100);
			View detail = page.getFragmentManager().findFragmentByTag("dialog").getView();
			// The picture spinner must end even though the answer carried no Result.
			assertTrue(Host.waitFor(() -> detail.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 10000));
		} finally {
			fake.stop(0);
		}
	}

	@Test
	public void storedEntriesTakeBothPartNumberFieldsOnlineAndOfflineWithOneCommentRecordEach() throws Exception {
		Host.signIn();
		DatabaseHandler db = db();
		CatalogController online = new CatalogController(RuntimeEnvironment.getApplication(), session());
		// The online controller fetches the navigation and then two pages, each reporting success
		// by its return value.
		assertTrue(online.getCatalogNavigationAndAddToDB(db, CATALOG, "en"));
		assertTrue(online.getPartsListAndAddToDB(db, CATALOG, "en", "ft410-p1200", 2048, 2048));
		assertTrue(online.getPartsListAndAddToDB(db, CATALOG, "en", "ft410-p1100", 2048, 2048));
		// e1201 gets the first field, e1203 (first field empty) the second; their MaterialNumbers are M-4101200..
		List<String> expected = Arrays.asList("H410.120.001", "H410.120.005", "H410.120.010", "H410.120.012");
		assertEquals(expected, partNumbers(db));

		List<Entry> entries = db.getEntriesArray(CATALOG, "ft410-p1100");
		List<CommentModelWithID> comments = db.getAllEntries(CATALOG, "ft410-p1100");
		// Each of the six entries has exactly one comment record, in the same order as the
		// entries.
		assertEquals(6, comments.size());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < comments.size(); i++) {
			assertEquals(entries.get(i).EntryId, comments.get(i).getEntryId());
			titles.add(comments.get(i).getCommentTitle());
		}
		assertEquals(Arrays.asList("Torque sequence", null, null, null, "Seal kit", null), titles);

		// Entries are deleted before each controller run so that the part-number check sees only
		// what that run stored.
		db.deleteCatalog_Entries(CATALOG);
		AtomicBoolean done = new AtomicBoolean();
		// Asynchronous: completion is seen only through onSuccess setting the flag.
		new CatalogController_New(RuntimeEnvironment.getApplication(), session()).getFullCatalogAndAddToDB(db, CATALOG, "en", 2048, 2048, null,
				onSuccess(done), null);
		assertTrue(Host.waitFor(done::get, 20000));
		assertEquals(expected, partNumbers(db));
		assertEquals("Use once only", db.getEntriesArray(CATALOG, "ft410-p1100").get(2).Comment);

		// one page through the same controller: stored, and ok is told
		db.deleteCatalog_Entries(CATALOG);
		AtomicBoolean pageDone = new AtomicBoolean();
		new CatalogController_New(RuntimeEnvironment.getApplication(), session()).getPartsListAndAddToDB(db, CATALOG, "en", "ft410-p1200", 2048, 2048,
				onSuccess(pageDone), null);
		assertTrue(Host.waitFor(pageDone::get, 20000));
		assertEquals(expected, partNumbers(db));

		// the streaming reader reads the whole catalog answer, its pages and their nested objects
		assertTrue(new CatalogReadingController(RuntimeEnvironment.getApplication(), session()).getFullCatalogAndAddToDB(db, CATALOG, "en", 2048, 2048));

		// an entry sent with "comments": null is stored; the streaming reader passes arrays of plain
		// values at the top and in an entry
		String stand = System.getProperty("api.server");
		HttpServer fake = Host.serve(ex -> {
			// PartsList requests get one page whose entry has "comments": null. Other requests get
			// a catalog with a top-level string array and a string array inside an entry.
			byte[] body = (ex.getRequestURI().getPath().contains("PartsList") ? "{\"Results\":{\"ID\":\"p9\",\"Entries\":[{\"ID\":\"e9\",\"Position\":\"1\",\"comments\":null}]}}"
					: "{\"Warnings\":[\"Prices not shown\"],\"Catalog\":{\"Pages\":[{\"ID\":\"p9\",\"Entries\":[{\"ID\":\"e9\",\"Models\":[\"T-410\"]}]}]}}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			assertTrue(online.getPartsListAndAddToDB(db, CATALOG, "en", "p9", 2048, 2048));
			// The entry with null comments is stored under its page.
			assertEquals("e9", db.getEntriesArray(CATALOG, "p9").get(0).EntryId);
			assertTrue(new CatalogReadingController(RuntimeEnvironment.getApplication(), session()).getFullCatalogAndAddToDB(db, CATALOG, "en", 2048, 2048));
		} finally {
			fake.stop(0);
			System.setProperty("api.server", stand);
		}

		// the page title takes the supplementary title on a second line
		assertEquals("Clutch Pedal Linkage\nFrom serial T410A10022", openPage("ft410-p2210").getTitle().toString());
	}

	/**
	 * Only the final callback sets the flag; progress reports are ignored.
	 */
	private static ApiSuccessResponseListener<Object> onSuccess(AtomicBoolean done) {
		return new ApiSuccessResponseListener<Object>() {
			public void onSuccessResponse(Object data) {
				done.set(true);
			}

			public void onSuccessResponseData(int current) {
			}
		};
	}

	/**
	 * Reads the stored MaterialNumber of each entry on page ft410-p1200, in stored order.
	 */
	private static List<String> partNumbers(DatabaseHandler db) {
		List<String> numbers = new ArrayList<>();
		for (Entry e : db.getEntriesArray(CATALOG, "ft410-p1200")) {
			numbers.add(e.MaterialNumber);
		}
		return numbers;
	}
}
