package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredor.parts.test.IPCApplication;
import com.dalredor.parts.test.LibraryActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CatalogIndex;

/**
 * Binds the catalogs cursor of CatalogsListFragment. The cursor holds two kinds of rows: franchise
 * headers (status STATUS_FRANCHISE) shown with the brand logo, or the brand name when there is no
 * logo, and catalog rows with title, catalog number, category, status icon and download button.
 * Catalog rows carry their catalog id as the view tag; headers carry null, so taps on them are
 * ignored by the fragment.
 */
public class CatalogAdapter extends CursorAdapter {

	private static final int TYPE_CATALOG = 0;
	private static final int TYPE_FRANCHISE = 1;

	private LayoutInflater mLayoutInflater;
	private Activity activity;
	private SessionManager session;
	private IPCApplication application;

	public CatalogAdapter(Activity activity, Cursor c, SessionManager session, IPCApplication application) {
		// false turns off auto-requery. The fragment swaps cursors itself.
		super(activity, c, false);

		mLayoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.session = session;
		this.application = application;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return getRowType(cursor);
	}

	private int getRowType(Cursor cursor) {
		int status = cursor.getInt(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_STATUS));
		return (status == CatalogIndex.STATUS_FRANCHISE) ? TYPE_FRANCHISE : TYPE_CATALOG;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (getRowType(cursor) == TYPE_FRANCHISE)
			return mLayoutInflater.inflate(R.layout.listitem_franchise_header, parent, false);
		return mLayoutInflater.inflate(R.layout.listitem_catalog, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int status = cursor.getInt(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_STATUS));
		String franchise = cursor.getString(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_FRANCHISE));

		if (status == CatalogIndex.STATUS_FRANCHISE) {
			view.setTag(null);

			ImageView imgBrand = (ImageView) view.findViewById(R.id.img_brand);
			TextView txtBrand = (TextView) view.findViewById(R.id.TextView01);
			txtBrand.setText(franchise);

			// 0 means no logo for this franchise, so its name is shown instead.
			int resId = getBrandResourceId(franchise);
			if (resId != 0) {
				imgBrand.setImageResource(resId);
				imgBrand.setVisibility(View.VISIBLE);
				txtBrand.setVisibility(View.GONE);
			} else {
				imgBrand.setVisibility(View.GONE);
				txtBrand.setVisibility(View.VISIBLE);
			}
			return;
		}

		String catalogId = cursor.getString(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_CATALOG_ID));
		String title = cursor.getString(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_TITLE));
		String category = cursor.getString(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_CATEGORY));
		String langCode = cursor.getString(cursor.getColumnIndexOrThrow(CatalogIndex.KEY_LANGCODE));

		view.setTag(catalogId);

		TextView txtTitle = (TextView) view.findViewById(R.id.listitem_catalog_txt_title);
		TextView txtCatalogId = (TextView) view.findViewById(R.id.listitem_catalog_txt_catalogId);
		TextView txtCategory = (TextView) view.findViewById(R.id.listitem_catalog_txt_category);
		ImageView imgStatus = (ImageView) view.findViewById(R.id.img_status_catalog);
		ImageView imgDownload = (ImageView) view.findViewById(R.id.img_download);

		txtTitle.setText(title);
		txtCatalogId.setText(catalogId);
		txtCategory.setText(category);

		// Downloaded catalogs can be read offline. Every other state, a download in progress
		// included, still needs the server, as DownloadCatalogListener shows while it starts.
		if (status == CatalogIndex.STATUS_DOWNLOADED || status == CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS) {
			imgStatus.setImageResource(R.drawable.pogo_ic_book_offline);
		} else {
			imgStatus.setImageResource(R.drawable.pogo_ic_book_online);
		}

		// The button is offered for catalogs that are neither downloading nor downloaded. Rows are
		// recycled, so its visibility and listener are set on every bind.
		if (status == CatalogIndex.STATUS_DOWNLOADING_DATA || status == CatalogIndex.STATUS_DOWNLOADING_ILLUSTRATIONS
				|| status == CatalogIndex.STATUS_DOWNLOADED || status == CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS) {
			imgDownload.setVisibility(View.INVISIBLE);
			imgDownload.setOnClickListener(null);
		} else {
			imgDownload.setVisibility(View.VISIBLE);
			// The notification id follows the catalog id, so each catalog's download keeps its own
			// notification.
			imgDownload.setOnClickListener(new DownloadCatalogListener((LibraryActivity) activity,
					catalogId.hashCode() & 0x7fffffff, catalogId, langCode, true, session, true, view, application));
		}
	}

	/**
	 * The brands_* logo of a franchise, or 0 when there is none.
	 */
	public int getBrandResourceId(String franchise) {
		if (franchise == null)
			return 0;
		if (franchise.equalsIgnoreCase("Challenger"))
			return R.drawable.brands_challenger;
		if (franchise.equalsIgnoreCase("Fendt"))
			return R.drawable.brands_fendt;
		if (franchise.equalsIgnoreCase("Massey Ferguson"))
			return R.drawable.brands_mf;
		if (franchise.equalsIgnoreCase("Valtra"))
			return R.drawable.brands_valtra;
		if (franchise.equalsIgnoreCase("GSI"))
			return R.drawable.brands_gsi;
		return 0;
	}
}
