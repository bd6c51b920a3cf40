/*
 * Runs a table-of-contents search within one catalog on a background thread and shows the hits as
 * a list; tapping a hit opens PageActivity on that hit's page. onCreate must run first, because
 * the search reads the settings and session singletons it fetches from shared preferences.
 * onQueryTextSubmit hides the list and searches by part number or by part description, as the
 * settings choose. It builds the adapter off the UI thread, then posts back through
 * resultadosHandler to attach the adapter and show the list.
 */
package com.dalredor.parts.test.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalredor.parts.test.PageActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.SearchController;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.GlobalSearchDocument;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CatalogEntriesSearchFragment extends ListFragment {
	private CatalogEntriesAdapter mAdapter;
	/**
	 * Set by the search thread before it does any work and cleared only by the posted UI step, so
	 * a submit made in between skips its search.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Bound to the looper of the thread that creates the fragment; the search thread posts its UI
	 * step through it.
	 */
	final Handler resultadosHandler = new Handler();
	private SearchSettingsManager searchSettings = null;
	SessionManager session = null;
	/**
	 * Holds the last search's results; onListItemClick reads from it by position, so it must stay
	 * the list the current adapter shows.
	 */
	List<GlobalSearchDocument> items = null;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = this.getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		searchSettings = SearchSettingsManager.getInstance(prefs);
		session = SessionManager.getInstance(prefs);
	}
 	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GlobalSearchDocument item = items.get(position);

		Toast.makeText(this.getActivity(), R.string.LoadingPage, Toast.LENGTH_SHORT).show();

		Intent i = new Intent(this.getActivity(), PageActivity.class);
		i.putExtra("com.dalredor.parts.test.CATALOG_ID", item.catalog_id);
		i.putExtra("com.dalredor.parts.test.PAGE_ID", item.page_id);
		// The part number extra is added only when the hit has one.
		if (item.entry_material_number != null) {
			i.putExtra("com.dalredor.parts.test.PARTNUMBER", item.entry_material_number);
		}
		startActivityForResult(i, 1);
	}
	
	
	public void onQueryTextSubmit(String catalogId, String part) {
		setListShown(false);
		// Surrounding spaces are stripped before the query reaches SearchController.
		final String parNumber = part.trim();
		setEmptyText("No results");

		Thread thread = new Thread() {
			@Override
			public void run() {
				if (running.compareAndSet(false, true)) {
					SearchController sc = new SearchController(getActivity(), session);

					// If the setting is neither mode, items keeps the previous search's list and
					// that list is shown again.
					int searchBy = searchSettings.getTocSearchBy();
					if (searchBy == SearchSettingsManager.SEARCH_BY_PartNumber)
						items = sc.searchTocByPartNumber(catalogId, parNumber, session.getLanguageCode());
					
					if (searchBy == SearchSettingsManager.SEARCH_BY_PartDescription)
						items = sc.searchTocByPartDescription(catalogId, parNumber,	session.getLanguageCode());
					
					// With no results mAdapter is null, and the UI step clears the list so that it
					// shows the empty text and no rows of the previous search.
					if (items != null)
						mAdapter = new CatalogEntriesAdapter(getActivity(), items);
					else
						mAdapter = null;
					
					resultadosHandler.post(new Runnable() {
						public void run() {
							setListAdapter(mAdapter);
		
							// The flag clears only once the new adapter is set, so the next search
							// can start only after this result is on screen.
							running.set(false);
							setListShown(true);
						}
					});
				}
			}
		};
		thread.start();
	}
}
