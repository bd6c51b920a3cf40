package com.dalredor.parts.test.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalredor.parts.test.IAddToCartActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DbsController;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CartItem;
import com.dalredor.parts.test.models.PartDetails;

/**
 * Dialog that puts a part in the cart (picklist), or changes or removes a part already there.
 * Part number, description, quantity and comments come in through newInstance. The three flags:
 * - manualEntry: part number and description are typed by hand (picklist "add"); otherwise they
 *   come from the catalog or the cart and cannot be changed.
 * - editCartItem: the part is already in the cart (a cart row was tapped): the button reads
 *   update and the remove button is shown.
 * - showKeyboard: the dialog opens with the keyboard in the part number field.
 * Saving a part that is already in the cart updates its row with the dialog's quantity and
 * comments.
 * When the session's DBS state is on, the dealer part information is fetched on a worker thread
 * and shown in the dbs_* fields. After a change the host's IAddToCartActivity.updateItemCount gets
 * the new number of cart items.
 */
public class AddToCartFragment extends DialogFragment {

	private static final String TAG = "AddToCartFragment";

	EditText txt_partNumber = null;
	EditText txt_partDescription = null;
	EditText txt_qty = null;
	EditText txt_comments = null;
	Button btn_add = null;
	Button btn_delete = null;
	Button btn_addQty = null;
	Button btn_removeQty = null;

	boolean manualEntry = false;
	boolean editCartItem = false;
	boolean showKeyboard = false;

	SessionManager session = null;
	Handler handler = new Handler();
	private DialogInterface.OnDismissListener onDismissListener = null;

	//needed by the class framework
	public AddToCartFragment() {

	}

	/**
	 * pageNumber, catalogId and pageOrItemId are what the catalog callers pass; the dialog does not
	 * use them.
	 */
	public static AddToCartFragment newInstance(String pageNumber, String catalogId, String pageOrItemId, String partNumber, String qty, String description, String comments, boolean manualEntry, boolean editCartItem, boolean showKeyboard) {
		AddToCartFragment atc = new AddToCartFragment();
		Bundle bundle = new Bundle();

		bundle.putString("partnumber", partNumber);
		bundle.putString("qty", qty);
		bundle.putString("partdescription", description);
		bundle.putString("comments", comments);
		bundle.putBoolean("manualEntry", manualEntry);
		bundle.putBoolean("editCartItem", editCartItem);
		bundle.putBoolean("showKeyboard", showKeyboard);
		atc.setArguments(bundle);
		return atc;
	}

	/**
	 * Called after the dialog closes, whether an item was saved, removed or nothing was done.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = SessionManager.getInstance(getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog, container, false);

		txt_partNumber = (EditText) view.findViewById(R.id.addtocart_txt_partnumber);
		txt_partDescription = (EditText) view.findViewById(R.id.addtocart_txt_partdescription);
		txt_qty = (EditText) view.findViewById(R.id.addtocart_txt_qty);
		txt_comments = (EditText) view.findViewById(R.id.addtocart_txt_comments);
		btn_add = (Button) view.findViewById(R.id.addtocart_btn_add);
		btn_delete = (Button) view.findViewById(R.id.addtocart_btn_delete);
		btn_addQty = (Button) view.findViewById(R.id.add_qty_btn);
		btn_removeQty = (Button) view.findViewById(R.id.remove_qty_btn);

		Bundle extras = getArguments();
		manualEntry = extras.getBoolean("manualEntry");
		editCartItem = extras.getBoolean("editCartItem");
		showKeyboard = extras.getBoolean("showKeyboard");

		final String partNumber = extras.getString("partnumber");
		String description = extras.getString("partdescription");

		getDialog().setTitle(editCartItem ? R.string.Cart_Update : R.string.AddToCart);

		txt_partNumber.setText(partNumber);
		txt_partDescription.setText(description);
		txt_comments.setText(extras.getString("comments"));
		// The catalog quantity may be text such as "AR"; anything that is not a count of at least 1
		// starts at 1.
		txt_qty.setText(Integer.toString(parseQty(extras.getString("qty"))));

		if (!manualEntry) {
			txt_partNumber.setEnabled(false);
			txt_partDescription.setEnabled(false);
		}

		btn_addQty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_qty.setText(Integer.toString(parseQty(txt_qty.getText().toString()) + 1));
			}
		});

		// The quantity never goes below 1.
		btn_removeQty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int qty = parseQty(txt_qty.getText().toString());
				if (qty > 1)
					qty--;
				txt_qty.setText(Integer.toString(qty));
			}
		});

		if (editCartItem) {
			btn_add.setText(R.string.Cart_Update);
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeFromCart();
				}
			});
		} else {
			btn_add.setText(R.string.AddToCart);
			btn_delete.setVisibility(View.GONE);
		}

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveToCart();
			}
		});

		if (session.getDbsState() && partNumber != null && partNumber.length() > 0) {
			setDbsVisibility(view, View.VISIBLE);
			getDbsPartInfo(partNumber, description, txt_qty.getText().toString());
		} else {
			setDbsVisibility(view, View.GONE);
		}

		if (showKeyboard) {
			txt_partNumber.requestFocus();
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Full width with wrapped height, as the entry detail dialog.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null)
			onDismissListener.onDismiss(dialog);
	}

	/**
	 * A whole number of at least 1, or 1 for anything else (empty, "AR", "0").
	 */
	private static int parseQty(String qty) {
		int value = 1;
		if (qty != null) {
			try {
				value = Integer.parseInt(qty.trim());
			} catch (NumberFormatException e) {
				value = 1;
			}
		}
		return (value < 1) ? 1 : value;
	}

	private static final int[] dbsViewIds = {
			R.id.dbs_label_quantity, R.id.dbs_txt_quantity,
			R.id.dbs_label_stock, R.id.dbs_txt_stock,
			R.id.dbs_label_binNumber, R.id.dbs_txt_binNumber,
			R.id.dbs_label_cost, R.id.dbs_txt_cost,
			R.id.dbs_label_retailPrice, R.id.dbs_txt_retailPrice,
			R.id.dbs_label_sellingPrice, R.id.dbs_txt_sellingPrice
	};

	/**
	 * Each label and value pair sits in its own table row, which is shown or hidden with them.
	 */
	private void setDbsVisibility(View view, int visibility) {
		for (int id : dbsViewIds) {
			View v = view.findViewById(id);
			v.setVisibility(visibility);
			((View) v.getParent()).setVisibility(visibility);
		}
	}

	/**
	 * Asks the dealer service on a worker thread and fills the dbs_* fields on the UI thread.
	 * Nothing is shown when the service gives no answer or the dialog has gone meanwhile.
	 */
	private void getDbsPartInfo(final String partNumber, final String description, final String qty) {
		final Context context = getActivity().getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				DbsController controller = new DbsController(context, session);
				final PartDetails details = controller.getDbsPartInfo(partNumber, description, qty);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (details == null || !isAdded() || getView() == null) {
							Log.d(TAG, "No part information for " + partNumber);
							return;
						}
						showDbsPartInfo(getView(), details);
					}
				});
			}
		}.start();
	}

	private void showDbsPartInfo(View view, PartDetails details) {
		setText(view, R.id.dbs_txt_quantity, details.OnHandQuantity, null);
		setText(view, R.id.dbs_txt_stock, details.GroupStock, null);
		setText(view, R.id.dbs_txt_binNumber, details.BinNumber, null);
		setText(view, R.id.dbs_txt_cost, details.Cost, details.Currency);
		setText(view, R.id.dbs_txt_retailPrice, details.Price, details.Currency);
		setText(view, R.id.dbs_txt_sellingPrice, details.DealerPrice1, details.Currency);
	}

	/**
	 * A missing value is shown as empty; amounts get the currency after them, e.g. "12.50 EUR".
	 */
	private void setText(View view, int id, String value, String currency) {
		TextView tv = (TextView) view.findViewById(id);
		if (value == null) {
			tv.setText("");
		} else if (currency != null && currency.length() > 0) {
			tv.setText(value + " " + currency);
		} else {
			tv.setText(value);
		}
	}

	/**
	 * An empty part number is refused with error_field_required and nothing is stored.
	 */
	private void saveToCart() {
		String partNumber = txt_partNumber.getText().toString().trim();
		if (partNumber.length() == 0) {
			txt_partNumber.setError(getString(R.string.error_field_required));
			txt_partNumber.requestFocus();
			return;
		}

		CartItem item = new CartItem();
		item.PartNumber = partNumber;
		item.PartDescription = txt_partDescription.getText().toString().trim();
		item.Quantity = parseQty(txt_qty.getText().toString());
		item.Comments = txt_comments.getText().toString().trim();

		DatabaseHandler db = new DatabaseHandler(getActivity(), null, session);
		// The cart holds one row per part number (CartItem.getId()): this updates the part's row,
		// or adds one.
		db.addCartItem(item);
		int count = db.getCartItemsCount();
		db.close();

		updateHost(count);
		dismiss();
	}

	private void removeFromCart() {
		DatabaseHandler db = new DatabaseHandler(getActivity(), null, session);
		db.deleteCartItem(txt_partNumber.getText().toString().trim());
		int count = db.getCartItemsCount();
		db.close();

		updateHost(count);
		dismiss();
	}

	private void updateHost(int count) {
		((IAddToCartActivity) getActivity()).updateItemCount(count);
	}
}
