/*
 * Robolectric tests drive the pick list (the cart) through its screens: adding parts from a
 * parts-list row, from an entry detail or by hand, then editing, deleting, emailing, exporting and
 * clearing, and also the DatabaseHandler cart table directly. Static helpers read and type into
 * views by id, find the add dialog under the "dialog" tag, and follow each click with a
 * zero-timeout Host.waitFor before the next lookup. Tests that need an account call Host.signIn
 * first, and the export tests read what the server recorded through server.exports(). Some tests
 * skip sign-in to reach the refused paths, and SettingsJobTest reuses session() and item().
 */
package com.dalredor.parts.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.fragments.AddToCartFragment;
import com.dalredor.parts.test.fragments.EntryDetailFragment;
import com.dalredor.parts.test.models.CartItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicklistJobTest extends WithServer {

	/**
	 * Returns the SessionManager singleton over the same private preferences file that
	 * SettingsJobTest's db() reads, so both suites see one session state.
	 */
	static SessionManager session() {
		return SessionManager.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * The zero-timeout wait with an always-true condition follows every click, so each helper call
	 * ends the same way before the test reads views again.
	 */
	static void click(View root, int id) {
		root.findViewById(id).performClick();
		Host.waitFor(() -> true, 0);
	}

	/**
	 * The tests expect the plain Picklist string, with " (n)" appended once the cart holds n rows;
	 * n counts rows, not units.
	 */
	static String cartTitle(LibraryActivity library) {
		return library.itemCart.getTitle().toString();
	}

	/**
	 * The wait comes before the lookup because the dialog is shown just before and is looked up
	 * only by its "dialog" tag.
	 */
	static AddToCartFragment addDialog(Activity activity) {
		Host.waitFor(() -> true, 0);
		return (AddToCartFragment) activity.getFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Opens a new handler for each lookup; the result is null for a part number not in the cart,
	 * as theCartKeepsOneRowPerPartNumber checks.
	 */
	static CartItem cartItem(String partNumber) {
		return new DatabaseHandler(RuntimeEnvironment.getApplication(), null, null).getCartItem(partNumber);
	}

	@Test
	public void addToCartShowsThePartInformationAndCountsInTheCallersPicklist() {
		// The sign-in itself loads the settings and tests the parts information service.
		LibraryActivity library = Host.signIn();
		// The service must be both reported working and enabled, or the add dialog would have no
		// part information to load.
		assertTrue(session().getDbsState() && session().IsDBSEnabled());
		assertEquals(library.getString(R.string.Picklist), cartTitle(library));

		// From a parts-list row, with the arguments PartsListAdapter passes.
		AddToCartFragment.newInstance("4", "FT410-EN", "FT410-EN-P4", "H410.110.014", "2", "Oil filter", null, false, false, false)
				.show(library.getFragmentManager(), "dialog");
		View dialog = addDialog(library).getView();
		// The part number comes from the row, so its field is locked.
		assertFalse(dialog.findViewById(R.id.addtocart_txt_partnumber).isEnabled());
		// Bin, stock and prices arrive from the service after the dialog opens, so the test waits
		// up to 10 s for the first field before checking the rest.
		assertTrue(Host.waitFor(() -> text(dialog, R.id.dbs_txt_binNumber).equals("B-04-11"), 10000));
		assertEquals("40", text(dialog, R.id.dbs_txt_stock));
		assertEquals("38.20 USD", text(dialog, R.id.dbs_txt_cost));
		assertEquals("52.90 USD", text(dialog, R.id.dbs_txt_retailPrice));
		assertEquals("47.61 USD", text(dialog, R.id.dbs_txt_sellingPrice));
		// The dialog starts at the quantity argument "2", so plus gives 3; three minuses then go
		// 3→2→1→1, showing the count stops at 1.
		click(dialog, R.id.add_qty_btn);
		assertEquals("3", text(dialog, R.id.addtocart_txt_qty));
		for (int i = 0; i < 3; i++) {
			click(dialog, R.id.remove_qty_btn);
		}
		assertEquals("1", text(dialog, R.id.addtocart_txt_qty));
		type(dialog, R.id.addtocart_txt_comments, "left side");
		click(dialog, R.id.addtocart_btn_add);
		// One part added gives a title count of 1 and a stored quantity of 1.
		assertEquals(library.getString(R.string.Picklist) + " (1)", cartTitle(library));
		assertEquals(1, cartItem("H410.110.014").Quantity);

		// The same part again from an entry detail ("AR" as its quantity): its row is updated.
		EntryDetailFragment.newInstance("4", "FT410-EN", "FT410-EN-P4", "7", "H410.110.014", "AR", "Oil filter", null, false, true)
				.show(library.getFragmentManager(), "detail");
		Host.waitFor(() -> true, 0);
		// The detail's add button opens a second dialog under its own "addToCartDialog" tag, read
		// on the next line.
		click(((DialogFragment) library.getFragmentManager().findFragmentByTag("detail")).getView(), R.id.entrydetail_btn_add);
		View again = ((DialogFragment) library.getFragmentManager().findFragmentByTag("addToCartDialog")).getView();
		assertEquals("1", text(again, R.id.addtocart_txt_qty));
		click(again, R.id.add_qty_btn);
		click(again, R.id.addtocart_btn_add);
		CartItem item = cartItem("H410.110.014");
		// The stored 1 is replaced by the new 2 (not summed to 3), and the earlier "left side"
		// comment is replaced by the empty one.
		assertEquals(2, item.Quantity);
		assertEquals("", item.Comments);
		// Still one row, so the title count does not change.
		assertEquals(library.getString(R.string.Picklist) + " (1)", cartTitle(library));
	}

	/**
	 * The dialog starts at quantity 1, so plus = 1 stores 2 and plus = 0 stores 1.
	 */
	static void addByHand(PicklistActivity picklist, String partNumber, String description, int plus, String comments) {
		shadowOf(picklist).clickMenuItem(R.id.action_add);
		View dialog = addDialog(picklist).getView();
		type(dialog, R.id.addtocart_txt_partnumber, partNumber);
		type(dialog, R.id.addtocart_txt_partdescription, description);
		for (int i = 0; i < plus; i++) {
			click(dialog, R.id.add_qty_btn);
		}
		type(dialog, R.id.addtocart_txt_comments, comments);
		click(dialog, R.id.addtocart_btn_add);
	}

	/** The pick list's rows as "part|qty|description|comments". */
	static String rows(PicklistActivity picklist) {
		Host.waitFor(() -> true, 0);
		ListView list = picklist.fragment.getListView();
		StringBuilder sb = new StringBuilder();
		// Each row view is built fresh by the adapter with no view to recycle; every row ends in
		// ';', so an empty list gives "".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.listitem_cart_lbl_partnumber)).append('|').append(text(row, R.id.listitem_cart_lbl_qty)).append('|')
					.append(text(row, R.id.listitem_cart_lbl_partdescription)).append('|').append(text(row, R.id.listitem_cart_lbl_comments)).append(';');
		}
		return sb.toString();
	}

	static View tapRow(PicklistActivity picklist, int position) {
		ListView list = picklist.fragment.getListView();
		// Uses the position as both position and id; the row opens the same add dialog, which is
		// returned for editing.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return addDialog(picklist).getView();
	}

	static boolean exportOffered(PicklistActivity picklist) {
		// Fills a fresh menu each call, so the answer reflects the activity's state at that moment
		// rather than a menu built earlier.
		RoboMenu menu = new RoboMenu(picklist);
		picklist.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.action_export).isVisible();
	}

	@Test
	public void picklistListsEditsEmailsExportsAndClearsTheCart() {
		LibraryActivity library = Host.signIn();
		// The email action needs the dealer address from the settings loaded after sign-in, so the
		// test waits for it first.
		assertTrue(Host.waitFor(() -> !session().getEmailDealer().isEmpty(), 10000));
		shadowOf(library).clickMenuItem(R.id.action_cart);
		PicklistActivity picklist = (PicklistActivity) Host.next(library, 5000);
		addByHand(picklist, "H410.120.010", "Seal", 1, "");
		addByHand(picklist, "B12.110.001", "Bolt", 0, "spare");
		String qty = picklist.getString(R.string.Quantity_Abbreviation) + ": ";
		// Rows keep insertion order; the seal shows 2 from one plus press.
		assertEquals("H410.120.010|" + qty + "2|Seal|;B12.110.001|" + qty + "1|Bolt|spare;", rows(picklist));

		View edit = tapRow(picklist, 0);
		// Opened from an existing row, the dialog's add button turns into an update button.
		assertEquals(picklist.getString(R.string.Cart_Update), text(edit, R.id.addtocart_btn_add));
		click(edit, R.id.add_qty_btn);
		click(edit, R.id.addtocart_btn_add);
		assertEquals("H410.120.010|" + qty + "3|Seal|;B12.110.001|" + qty + "1|Bolt|spare;", rows(picklist));

		shadowOf(picklist).clickMenuItem(R.id.action_email);
		// The email menu item starts a chooser whose wrapped intent holds the actual message.
		Intent mail = shadowOf(picklist).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] {"parts@northfield-machinery.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(picklist.getString(R.string.email_title2) + " - "));
		String pn = picklist.getString(R.string.PartNumber) + " : ", q = picklist.getString(R.string.Quantity) + " : ";
		String d = picklist.getString(R.string.PartDescription) + " : ", c = picklist.getString(R.string.Comments) + " : ";
		// The body has one numbered block per row with "label : value" lines, and a blank line
		// after each block, including the last.
		assertEquals("1:\n" + pn + "H410.120.010\n" + q + "3\n" + d + "Seal\n" + c + "\n\n"
				+ "2:\n" + pn + "B12.110.001\n" + q + "1\n" + d + "Bolt\n" + c + "spare\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(exportOffered(picklist));
		shadowOf(picklist).clickMenuItem(R.id.action_export);
		String done = picklist.getString(R.string.ThePicklistWasExportedSuccessfully);
		assertTrue(Host.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
		List<JsonObject> exports = server.exports();
		// Only part number, description and quantity, all as strings, go into the export; comments
		// stay local.
		assertEquals("[{\"PartNumber\":\"H410.120.010\",\"Description\":\"Seal\",\"Quantity\":\"3\"},{\"PartNumber\":\"B12.110.001\",\"Description\":\"Bolt\",\"Quantity\":\"1\"}]",
				exports.get(exports.size() - 1).get("Parts").toString());

		// The delete button in the row's dialog removes only that row.
		click(tapRow(picklist, 1), R.id.addtocart_btn_delete);
		assertEquals("H410.120.010|" + qty + "3|Seal|;", rows(picklist));

		shadowOf(picklist).clickMenuItem(R.id.action_discard);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(picklist.getString(R.string.Cart_ClearCartWarning), shadowOf(ask).getMessage().toString());
		// Clearing asks for confirmation; the positive button empties both the list and the table.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("", rows(picklist));
		assertEquals(0, new DatabaseHandler(picklist, null, null).getCartItemsCount());
	}

	@Test
	public void twoExportsStartedTogetherEachSendTheWholeCart() {
		Host.signIn();
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), null, null);
		// 300 rows give the two exports below enough work to overlap.
		for (int i = 0; i < 300; i++) {
			db.addCartItem(item("P-" + i, 1, null));
		}
		PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
		shadowOf(picklist).clickMenuItem(R.id.action_export);
		shadowOf(picklist).clickMenuItem(R.id.action_export);
		// Two taps in a row start two exports; each recorded export must hold all 300 parts, not a
		// share of them.
		assertTrue(Host.waitFor(() -> server.exports().size() == 2, 20000));
		for (JsonObject export : server.exports()) {
			assertEquals(300, export.getAsJsonArray("Parts").size());
		}
	}

	@Test
	public void aRecreatedPicklistShowsTheItemsAddedAndTheClearedCart() {
		// The activity is destroyed and built again before use, so adding and clearing must work
		// on the new instance.
		PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().recreate().get();
		addByHand(picklist, "B12.110.001", "Bolt", 0, "");
		String qty = picklist.getString(R.string.Quantity_Abbreviation) + ": ";
		assertEquals("B12.110.001|" + qty + "1|Bolt|;", rows(picklist));
		shadowOf(picklist).clickMenuItem(R.id.action_discard);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("", rows(picklist));
	}

	static CartItem item(String partNumber, int quantity, String comments) {
		CartItem item = new CartItem();
		item.PartNumber = partNumber;
		// The description is derived from the number, e.g. "Part P-7".
		item.PartDescription = "Part " + partNumber;
		item.Quantity = quantity;
		item.Comments = comments;
		return item;
	}

	@Test
	public void theCartKeepsOneRowPerPartNumber() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), null, null);
		db.addCartItem(item("A-1", 2, "first"));
		db.addCartItem(item("B-2", 1, null));
		db.addCartItem(item("A-1", 5, "again"));
		// Adding "A-1" again replaces its row instead of adding one, so two rows remain.
		assertEquals(2, db.getCartItemsCount());
		Cursor c = db.getCartItemsCursor();
		assertTrue(c.moveToFirst());
		// the updated part keeps its place and takes the new values
		assertEquals("A-1", CartItem.bindFromCursor(c).PartNumber);
		assertEquals(5, CartItem.bindFromCursor(c).Quantity);
		assertEquals("again", c.getString(c.getColumnIndexOrThrow(CartItem.KEY_Comments)));
		c.close();

		db.deleteCartItem("A-1");
		assertNull(db.getCartItem("A-1"));
		assertEquals(1, db.getCartItemsCount());
		// clearDB leaves the cart table alone, so the count stays 1.
		db.clearDB();
		assertEquals(1, db.getCartItemsCount());
		db.close();
		// emptyCart still works on the handler after close().
		db.emptyCart();
		assertEquals(0, db.getCartItemsCount());
	}

	@Test
	public void anEmptyPartNumberTypedByHandIsRefusedAndNothingIsStored() {
		PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
		shadowOf(picklist).clickMenuItem(R.id.action_add);
		AddToCartFragment add = addDialog(picklist);
		View dialog = add.getView();
		// A part typed by hand has no service data, so the stock field is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.dbs_txt_stock).getVisibility());
		// A part number of spaces alone counts as empty: the field shows the required error, the
		// dialog stays open and nothing is stored.
		type(dialog, R.id.addtocart_txt_partnumber, "  ");
		type(dialog, R.id.addtocart_txt_partdescription, "Seal");
		click(dialog, R.id.addtocart_btn_add);
		assertEquals(picklist.getString(R.string.error_field_required), ((EditText) dialog.findViewById(R.id.addtocart_txt_partnumber)).getError().toString());
		assertTrue(add.getDialog().isShowing());
		assertEquals(0, new DatabaseHandler(picklist, null, null).getCartItemsCount());
	}

	@Test
	public void exportIsOfferedOnlyWhileTheServiceIsOnAndARefusedExportShowsTheError() {
		new DatabaseHandler(RuntimeEnvironment.getApplication(), null, null).addCartItem(item("H410.110.020", 4, null));
		// With no service state set, export is hidden even though the cart holds an item.
		assertFalse(exportOffered(Robolectric.buildActivity(PicklistActivity.class).setup().get()));

		// The service state stays on from an earlier session, but nobody is signed in: the export
		// goes out unsigned and the server refuses it.
		session().setDbsState(true);
		PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
		// The stored state alone is enough to offer export again.
		assertTrue(exportOffered(picklist));
		shadowOf(picklist).clickMenuItem(R.id.action_export);
		String error = picklist.getString(R.string.ThereWasAnErrorWhenExportingPicklist);
		assertTrue(Host.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(server.exports().isEmpty());
	}
}
