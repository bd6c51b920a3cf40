/*
 * Shows a catalog's table of contents as an expandable list backed by a database cursor, for the
 * catalog named by the CATALOG_ID argument. If the local database has no TOC rows for that
 * catalog, a background thread downloads them into it and then builds the list on the UI thread;
 * otherwise the list is built at once. Expanding or collapsing a branch edits pagesFilters, closes
 * the cursor and requeries; a title search swaps in its own cursor. Taps on rows or open icons
 * start PageActivity for the page.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalredor.parts.test.PageActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CatalogTocFragment extends ListFragment implements CatalogTocItemOpenListener  {

	private DatabaseHandler db;
	private String catalogId;
	private CatalogTocAdapter mAdapter;
	/**
	 * True while a download or title search is in flight; doInit clears it, and a title search
	 * started while it is set does nothing.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	final Handler resultadosHandler = new Handler();
	private SearchSettingsManager searchSettings = null;
	SessionManager session = null;
	private Cursor cursor ;
	/**
	 * Paths of expanded branches; each requery uses them, and they are handed to the adapter after
	 * every change.
	 */
	private ArrayList<String> pagesFilters = new ArrayList<String>();
	/**
	 * Set only when a catalog id was found and loading began; onQueryTextSubmit checks it.
	 */
	private boolean created = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (catalogId == null && getArguments() != null) {
			catalogId = getArguments().getString("com.dalredor.parts.test.CATALOG_ID"); 
		}

		if (catalogId == null) {
			// Without an id nothing loads, db stays null and created stays false.
			Toast.makeText(this.getActivity().getApplicationContext(), "No CatalogId", Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences prefs = this.getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
			searchSettings = SearchSettingsManager.getInstance(prefs);
			session = SessionManager.getInstance(prefs);
			doGetToc();
			created = true;
		}
	}

	private void doGetToc() {
		// Created once and reused by every later reload and search.
		if (db == null) {
			db = new DatabaseHandler(getActivity(), searchSettings, session);
		}

		// TOC not cached locally yet: download it and store it before showing
		if (db.getTocIndexCount(catalogId) == 0) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					// This uses set rather than compareAndSet, so the download always runs and
					// blocks title searches until doInit clears the flag.
					running.set(true);

					CatalogController scn = new CatalogController(getActivity(), session);
					if (scn.getCatalogNavigationAndAddToDB(db, catalogId, session.getLanguageCode())) {
						// doInit touches the adapter and the list, so it is posted to the UI
						// thread.
						resultadosHandler.post(new Runnable() {
							public void run() {
								doInit();
							}
						});
					} else {
						// doInit never runs on failure, so the flag is cleared here and the list
						// is left with no adapter.
						running.set(false);
						
						// getActivity returns null once the fragment is detached, and the toast is
						// skipped then.
						final Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity.getApplicationContext(), "Error getting Catalog TOC", Toast.LENGTH_LONG).show();						
								}
							});
						}
					}
				}
			};
			thread.start();
		} else {
			doInit();
		}
	}
	
	private void doInit() {

		// A missing cursor, or one closed by a branch change, is requeried with the current
		// filters; an open one, such as a search result, is used as it is.
		if (cursor == null || cursor.isClosed()) {
			cursor = db.getTocIndexesCursor(catalogId, pagesFilters);
		}
		
		// The first call creates and attaches the adapter; later calls swap the cursor, and
		// changeCursor closes the old one.
		if (mAdapter == null) {
			mAdapter = new CatalogTocAdapter(getActivity(), cursor, this);
			setListAdapter(mAdapter);
		} else {
			mAdapter.changeCursor(cursor);
		}
		running.set(false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The tag holds the row's PageId, or null for pages without entries, which onOpenPage
		// skips.
		String pageId = (String) v.getTag();
		onOpenPage(v.getContext(), pageId);
	}

	@Override
	public void onOpenPage(Context context, String pageId) {
		if (pageId != null && !pageId.isEmpty()) {

			Toast.makeText(context, R.string.LoadingPage, Toast.LENGTH_SHORT).show();

			Intent i = new Intent(this.getActivity(), PageActivity.class);
			i.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
			i.putExtra("com.dalredor.parts.test.PAGE_ID", pageId);
			
			startActivityForResult(i, 1);
		}
	}

	@Override
	public void onBranchExpand(Context context, String path) {
		if (path != null && !path.isEmpty()) {
			// collapsing removes the branch and every expanded sub-branch below it
			if (pagesFilters.contains(path)) {
				// Matches the path and the paths below it. With "A", "A/B", "AB" and "C" expanded,
				// collapsing "A" leaves "AB" and "C".
				ArrayList<String> toKeep = new ArrayList<String>();
				for (int i=0; i < pagesFilters.size(); i++) {
					String element = pagesFilters.get(i);
					if (!element.equals(path) && !element.startsWith(path + "/")) {
						toKeep.add(element);
					}
				}
				pagesFilters = toKeep;
			} else {
				// Expanding adds the path to the filters used by the requery below.
				pagesFilters.add(path);
			}
			mAdapter.highligthSelectedView(pagesFilters);
			// Closing the cursor makes doInit requery with the updated filters instead of reusing
			// it.
			cursor.close();
			doInit();
		}
	}

	public void onQueryTextSubmit(String find) {
		// Ignored unless onCreate has loaded a catalog.
		if (created) {
			setListShown(false);
			setEmptyText("No results");

			Thread thread = new Thread() {
				@Override
				public void run() {
					if (running.compareAndSet(false, true)) {
						
						// The title query runs off the UI thread; the old cursor is closed and
						// replaced only in the posted step, on the UI thread.
						final Cursor shCursor = db.getTocIndexesCursor_ByPageTitle(catalogId, find); 
						
						resultadosHandler.post(new Runnable() {
							public void run() {
								if (cursor != null) {
									cursor.close();
								}
								cursor = shCursor;
								// doInit keeps the open cursor and sets the adapter if the
								// contents never loaded.
								doInit();
								setListShown(true);
							}
						});
					}
				}
			};
			thread.start();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the cursor the adapter is bound to.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
