package com.dalredor.parts.test.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CartItem;

/**
 * The cart (picklist) rows: part number, quantity, description and comments. Tapping a row opens
 * AddToCartFragment to change its quantity and comments or remove it; the list reloads when that
 * dialog closes.
 */
public class CartListFragment extends ListFragment {

	Cursor c;
	DatabaseHandler db;
	SimpleCursorAdapter mAdapter;
	SessionManager session = null;

	private static final String[] from = {
			CartItem.KEY_PartNumber,
			CartItem.KEY_Quantity,
			CartItem.KEY_PartDescription,
			CartItem.KEY_Comments
	};
	private static final int[] to = {
			R.id.listitem_cart_lbl_partnumber,
			R.id.listitem_cart_lbl_qty,
			R.id.listitem_cart_lbl_partdescription,
			R.id.listitem_cart_lbl_comments
	};

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		session = SessionManager.getInstance(getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(getString(R.string.NoItem));

		db = new DatabaseHandler(getActivity(), null, session);
		c = db.getCartItemsCursor();

		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listitem_cart, c, from, to, 0);
		// The quantity shows with its abbreviation, e.g. "Qty: 3".
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.listitem_cart_lbl_qty) {
					((TextView) view).setText(getString(R.string.Quantity_Abbreviation) + ": " + cursor.getInt(columnIndex));
					return true;
				}
				return false;
			}
		});
		setListAdapter(mAdapter);
	}

	/**
	 * Reads the cart again, e.g. after an item was added, changed or the cart was emptied.
	 */
	public void reloadCart() {
		c = db.getCartItemsCursor();
		// changeCursor closes the previous cursor.
		mAdapter.changeCursor(c);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		CartItem item = CartItem.bindFromCursor(cursor);
		String comments = cursor.getString(cursor.getColumnIndexOrThrow(CartItem.KEY_Comments));

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// The part number is the cart key, so only quantity and comments change.
		AddToCartFragment atc = AddToCartFragment.newInstance("", "", "", item.PartNumber,
				Integer.toString(item.Quantity), item.PartDescription, comments, false, true, false);
		atc.show(ft, "dialog");
		atc.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				reloadCart();
			}
		});
	}
}
