package com.dalredor.parts.test;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.fragments.CatalogEntriesSearchFragment;
import com.dalredor.parts.test.fragments.CatalogTocFragment;
import com.dalredor.parts.test.fragments.DialogTocFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * One catalog: its table of contents, and a search inside it. A page title search filters the
 * TOC; a part number or description search shows its hits in the entries list instead of the TOC.
 * Opened from the catalogs list (with a PARTNUMBER extra when the library searched by part
 * number), from the download notification and by Up from a page.
 */
public class CatalogActivity extends Activity implements IAddToCartActivity {

    private static final String TAG_TOC = "toc";

    SharedPreferences sharedPref;
    private SearchSettingsManager searchManager;

    private String catalogId;
    // Part number to search for on open, from the library's part number search.
    private String partNumber;

    private CatalogTocFragment tocFragment;
    private CatalogEntriesSearchFragment entriesFragment;

    // true while the TOC shows a page title search instead of the whole tree
    private boolean tocFiltered = false;
    private String searchQuery = null;

    MenuItem itemSearch;
    MenuItem itemCart;
    SearchView searchView;

    final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            searchQuery = query.trim();
            doSearch(searchQuery);
            // Returning false lets the SearchView also run its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Clearing the text brings the whole TOC back if a search was made. Typing only
            // records the text; the search runs on submit.
            if (query == null || query.isEmpty()) {
                if (searchQuery != null) {
                    showToc();
                }
                searchQuery = null;
            } else {
                searchQuery = query;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        sharedPref = getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
        searchManager = SearchSettingsManager.getInstance(sharedPref);

        Intent intent = getIntent();
        catalogId = intent.getStringExtra("com.dalredor.parts.test.CATALOG_ID");
        partNumber = intent.getStringExtra("com.dalredor.parts.test.PARTNUMBER");

        FragmentManager fm = getFragmentManager();
        entriesFragment = (CatalogEntriesSearchFragment) fm.findFragmentById(R.id.catalog_frg_entries);

        // After recreation the fragment manager restores the TOC fragment with its arguments.
        tocFragment = (CatalogTocFragment) fm.findFragmentByTag(TAG_TOC);
        if (tocFragment == null) {
            tocFragment = newTocFragment();
            fm.beginTransaction().add(R.id.container, tocFragment, TAG_TOC).commit();
        }

        if (partNumber != null && !partNumber.trim().isEmpty()) {
            searchQuery = partNumber.trim();
            showSearchResults(true);
            entriesFragment.onQueryTextSubmit(catalogId, searchQuery);
        } else {
            showSearchResults(false);
        }

        registerScreenView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The download notification reuses this screen when it is on top; another catalog then
        // replaces the one shown.
        String newCatalogId = intent.getStringExtra("com.dalredor.parts.test.CATALOG_ID");
        if (newCatalogId != null && !newCatalogId.equals(catalogId)) {
            setIntent(intent);
            catalogId = newCatalogId;
            searchQuery = null;
            // Forces showToc to load the TOC of the new catalog.
            tocFiltered = true;
            if (itemSearch != null) {
                itemSearch.collapseActionView();
            }
            showToc();
            registerScreenView();
        }
    }

    private CatalogTocFragment newTocFragment() {
        CatalogTocFragment fragment = new CatalogTocFragment();
        Bundle args = new Bundle();
        args.putString("com.dalredor.parts.test.CATALOG_ID", catalogId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows either the part search hits or the TOC.
     */
    private void showSearchResults(boolean show) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (show) {
            ft.hide(tocFragment);
            ft.show(entriesFragment);
        } else {
            ft.show(tocFragment);
            ft.hide(entriesFragment);
        }
        ft.commit();
    }

    /**
     * Runs the search the TOC search setting asks for: page title in the TOC, part number or
     * part description in the entries list.
     */
    private void doSearch(String query) {
        if (searchManager.getTocSearchBy() == SearchSettingsManager.SEARCH_BY_PAGETITLE) {
            showSearchResults(false);
            tocFiltered = true;
            tocFragment.onQueryTextSubmit(query);
        } else {
            showSearchResults(true);
            entriesFragment.onQueryTextSubmit(catalogId, query);
        }
    }

    /**
     * Back to the whole TOC. A page title search left the TOC filtered, so it is replaced by a
     * new one, which loads the tree again.
     */
    private void showToc() {
        if (tocFiltered) {
            tocFiltered = false;
            tocFragment = newTocFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, tocFragment, TAG_TOC).commit();
        }
        showSearchResults(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog, menu);

        itemSearch = menu.findItem(R.id.action_search);
        itemCart = menu.findItem(R.id.action_cart);

        searchView = (SearchView) itemSearch.getActionView();

        // Opened with a part number: the search field shows it, and closing the field goes back
        // to the TOC.
        if (searchQuery != null) {
            itemSearch.expandActionView();
            searchView.setQuery(searchQuery, false);
            searchView.clearFocus();
        }
        searchView.setOnQueryTextListener(queryTextListener);

        itemSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showToc();
                searchQuery = null;
                return true;
            }
        });

        DatabaseHandler dbHandler = new DatabaseHandler(this, null, null);
        updateItemCount(dbHandler.getCartItemsCount());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                return true;
            case R.id.action_filters:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                DialogTocFragment fdialog = new DialogTocFragment();
                fdialog.show(ft, "settings");
                return true;
            case R.id.action_cart:
                startActivity(new Intent(this, PicklistActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_library:
                startActivity(new Intent(this, LibraryActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Refreshes the cart count after returning from a page or the picklist.
        DatabaseHandler dbHandler = new DatabaseHandler(this, null, null);
        updateItemCount(dbHandler.getCartItemsCount());
        super.onResume();
    }

    private void registerScreenView() {
        Tracker t = ((IPCApplication) getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Catalogs/" + catalogId);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * A count above 0 gives a title like "Picklist (3)". Zero or less shows the plain title.
     * Nothing happens while the menu item is missing.
     */
    @Override
    public void updateItemCount(int count) {
        if (count > 0) {
            String cartTitle = getResources().getString(R.string.Picklist) + " (" + count + ")";
            if (itemCart != null) {
                itemCart.setTitle(cartTitle);
            }
        } else {
            if (itemCart != null) {
                itemCart.setTitle(R.string.Picklist);
            }
        }
    }
}
