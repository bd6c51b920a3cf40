/*
 * Hosts the catalogs list fragment and forwards search input from the action bar SearchView to it,
 * keeping the last query so it can be reapplied after filter changes or reloads. It also keeps the
 * Picklist menu title in step with the cart count read from DatabaseHandler. It drives a download
 * overlay whose visibility, message and progress text are set through public methods that post to
 * the UI thread. A download can be cancelled from the overlay button, from callers of
 * cancelDownload, or by an intent carrying action 14, and each of these paths runs
 * _cancelDownload.
 */
package com.dalredor.parts.test;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DownloadManager;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.fragments.CatalogsListFragment;
import com.dalredor.parts.test.fragments.DialogSettingsFragment;
import com.dalredor.parts.test.models.CatalogIndex;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The updateItemCount override comes from IAddToCartActivity, since Activity declares no such
 * method.
 */
public class LibraryActivity extends Activity implements IAddToCartActivity {

    SessionManager session;
    private SharedPreferences sharedPref;

    private SearchSettingsManager searchManager;
    private CatalogsListFragment listFragment;

    RelativeLayout div_download;
    ProgressBar pgb_download;
    TextView txt_download;
    TextView txt_progress;
    Button btn_cancelDownload;

    /**
     * Set when the filters dialog is shown and cleared in onResume, which resubmits searchQuery to
     * the fragment once while it is set.
     */
    private boolean mustReloadBooks = false;

    /**
     * Last query sent or typed; null means no search is active, and onResume and
     * reloadListFragment pass it back to the fragment as is.
     */
    private String searchQuery = null;

    MenuItem itemSearch;
    MenuItem itemFilters;
    MenuItem itemCart;
    MenuItem itemSettings;
    SearchView searchView;

    /**
     * A submitted query always reaches the fragment, while typed text reaches it live only when
     * the search mode is not part number.
     */
    final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {

            // A query such as "  abc " becomes "abc" both for the fragment and for the analytics
            // event label.
            searchQuery = query.trim();

            listFragment.onQueryTextSubmit(searchQuery);


            Tracker mTracker = ((IPCApplication)getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("search")
                    .setAction("global")
                    .setLabel(searchQuery)
                    .build());

            // Returning false lets the SearchView also perform its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            int searchBy = searchManager.getSearchBy();

            if (query == null || query.isEmpty()) {

                // The fragment is told only if a query was active, so clearing an already empty
                // box does not trigger another search.
                if (searchQuery != null) {
                    listFragment.onQueryTextSubmit(null);
                }

                searchQuery = null;

            } else {
                searchQuery = query;
                // In part-number mode typing only records the text; the fragment gets it on submit
                // or on a later onResume or reload.
                if (searchBy != SearchSettingsManager.SEARCH_BY_PartNumber) {
                    listFragment.onQueryTextSubmit(searchQuery);
                }
            }

            return true;
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library);

        // Both singletons are built on this preferences file before any search or cancel path can
        // use them.
        sharedPref = getSharedPreferences("com.mcdox.ipc_preferences",Context.MODE_PRIVATE);
        session = SessionManager.getInstance(sharedPref);
        searchManager = SearchSettingsManager.getInstance(sharedPref);

        // The fragment comes from the layout, so it exists right after setContentView, and every
        // search path calls it without a null check.
        listFragment = (CatalogsListFragment) getFragmentManager().findFragmentById(R.id.library_frt_catalogsList);

        div_download = (RelativeLayout) findViewById(R.id.library_div_download);
        pgb_download = (ProgressBar) findViewById(R.id.library_pgb_download);
        txt_download = (TextView) findViewById(R.id.library_txt_download);
        txt_progress = (TextView) findViewById(R.id.library_txt_progress);
        btn_cancelDownload = (Button) findViewById(R.id.library_btn_cancelDownload);


        //CAPTURA CUALQUIER CLICK EN EL DIV DE DESCARGA Y NO LO DEJA PASAR SI HAY UNA DESCARGA EN CURSO
        div_download.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!isDownloading) { // isDownloading==FALSE --> DEJA PASAR EL CLICK AL DIV PADRE
                    return false;
                }

                //DEVUELVE TRUE (NO PASA) SI HAY UNA DESCARGA EN CURSO
                return isDownloading; // isDownloading==TRUE AQUI

            }
        });

        btn_cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentBookDownload is set by showDownloadOverlay and reset to null once a
                // cancel hides the overlay, so a repeated tap does nothing.
                if (currentBookDownload != null) {
                    _cancelDownload(currentBookDownload, 0);
                }
            }
        });

        // Handles a cancel request when the activity is first started from the download
        // notification.
        checkIfCatalogCanceled(getIntent());

        registerScreenView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.library, menu);

        itemSearch = menu.findItem(R.id.action_search);
        itemFilters = menu.findItem(R.id.action_filters);
        itemCart = menu.findItem(R.id.action_cart);
        itemSettings = menu.findItem(R.id.action_settings);

        searchView = (SearchView) itemSearch.getActionView();
        searchView.setOnQueryTextListener(queryTextListener);

        // The count is also read here because onResume can run before the menu exists, and
        // updateItemCount then skips the null itemCart.
        DatabaseHandler dbHandler = new DatabaseHandler(this, null, null);
        int countItems = dbHandler.getCartItemsCount();
        updateItemCount(countItems);

        itemSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Collapsing the search view clears the search in the fragment and drops the
                // stored query.
                listFragment.onQueryTextSubmit(null);
                searchQuery = null;

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {

            // Consumed with no action, since the search item expands its own action view.
            return true;
        }

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (id == R.id.action_filters) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            DialogSettingsFragment fdialog = new DialogSettingsFragment();

            fdialog.show(ft, "settings");

            // The list is resubmitted with the current query at the next onResume, not when the
            // dialog closes.
            mustReloadBooks = true;

            return true;
        }

        if (id == R.id.action_cart) {
            startActivity(new Intent(this, PicklistActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        DatabaseHandler dbHandler = new DatabaseHandler(this, null, null);
        int numCartItems = dbHandler.getCartItemsCount();

        updateItemCount(numCartItems);

        if (mustReloadBooks) {
            listFragment.onQueryTextSubmit(searchQuery);
        }

        mustReloadBooks = false;

        super.onResume();
    }

    public void reloadListFragment() {
        // The list is reloaded first, then the stored query is reapplied so an active search
        // survives the reload.
        listFragment.reloadListFragment();
        listFragment.onQueryTextSubmit(searchQuery);
    }

    /**
     * True for 3000 ms after a first back press; a second press in that window goes to the home
     * screen.
     */
    private boolean exit = false;

    @Override
    public void onBackPressed() {
        if (exit) {
            // Home is launched and finish is never called, so this activity stays in its task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
        else {
            Toast.makeText(this, R.string.PressBackToExit, Toast.LENGTH_SHORT).show();
            exit = true;
            // After 3000 ms the flag resets, so a later press shows the toast again instead of
            // leaving.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit=false;
                }
            }, 3000);
        }
    }

    private void registerScreenView(){
        IPCApplication application = (IPCApplication)getApplication();
        Tracker mTracker = application.getTracker(IPCApplication.TrackerName.APP_TRACKER);
        // Sends one screen view hit named "Catalogs" for each onCreate.
        mTracker.setScreenName("Catalogs");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }



    private boolean checkIfCatalogCanceled(Intent intent) {
        if (intent == null) {
            return false;
        }

        // Missing extras default to 0, so an ordinary launch gives action 0 and returns false
        // without cancelling.
        int action = intent.getIntExtra("action", 0);
        String catalogId = intent.getStringExtra("com.dalredor.parts.test.CATALOG_ID");
        int notiId = intent.getIntExtra("NOTIFICATION_ID", 0);

        // 14: cancel-download action sent from the download notification
        if (action == 14) {
            _cancelDownload(catalogId, notiId);
            return true;
        }

        return false;
    }

    /**
     * Callable from any thread; the work is posted to the UI thread because it shows a toast and
     * hides the overlay.
     */
    public void cancelDownload(final String catalogId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _cancelDownload(catalogId, 0);
            }
        });
    }

    /**
     * Stops the job, posts a canceled notice under the job's own notification id, resets the
     * catalog's stored data, cancels the notification given by notiId and hides the overlay.
     */
    private void _cancelDownload(String catalogId, int notiId) {
        NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "AGCONotification");

        DownloadManager.Job job = DownloadManager.getInstance().stopJob(catalogId);
        if (job != null) {
            mBuilder.setContentTitle(catalogId).setContentText("Download canceled")
                    .setProgress(0, 0, false);
            mBuilder.setSmallIcon(R.drawable.pogo_ic_notification);

            nmc.notify(job.notiId, mBuilder.build());
        }

        // This cleanup runs even when stopJob found no job, so a cancel always leaves the catalog
        // reset.
        DatabaseHandler dbHandler = new DatabaseHandler(this, null, session);
        // Status is reset to STATUS_INDEX and the partial toc, entries and callouts are deleted, so
        // the catalog starts clean on the next download.
        dbHandler.updateCatalogIndexStatus(catalogId, CatalogIndex.STATUS_INDEX);
        dbHandler.deleteCatalog_TocIndex(catalogId);
        dbHandler.deleteCatalog_Entries(catalogId);
        dbHandler.deleteCatalog_Callouts(catalogId);
        dbHandler.close();

        Toast.makeText(this, R.string.CancellingDownload, Toast.LENGTH_SHORT).show();

        nmc.cancel(notiId);

        // Clears isDownloading and currentBookDownload, which hides the overlay and lets touches
        // pass through it again.
        showDownloadOverlay(null, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a performed cancel sets the session flag, which asks for the catalogs to be
        // reloaded.
        boolean forceReload = checkIfCatalogCanceled(intent);
        if (forceReload) {
            session.setMustReloadCatalogs(true);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void updateItemCount(int numItems) {

        // With 3 items the title becomes Picklist followed by " (3)"; zero or a negative count
        // shows the plain Picklist string.
        String itemText = "";

        if (numItems > 0) {
            itemText = Integer.toString(numItems);
            String menuText = getResources().getString(R.string.Picklist) + " (" + itemText + ")";

            // itemCart is null until onCreateOptionsMenu runs, so early calls change nothing.
            if (itemCart != null) {
                itemCart.setTitle(menuText);
            }
        } else {
            if (itemCart != null) {
                itemCart.setTitle(R.string.Picklist);
            }
        }
    }

    /**
     * Id of the catalog shown in the overlay, read by the cancel button.
     */
    String currentBookDownload;
    private boolean isDownloading = false;

    public void showDownloadOverlay(String currentDownload, boolean isDownloading) {

        // Fields are written on the caller's thread, while the visibility change is posted to the
        // UI thread.
        this.isDownloading = isDownloading;

        this.currentBookDownload = currentDownload;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the field, not the parameter, so when two calls come close
                // together the later value decides the visibility.
                if (LibraryActivity.this.isDownloading) {
                    div_download.setVisibility(View.VISIBLE);
                } else {
                    div_download.setVisibility(View.GONE);
                }
            }
        });

    }

    public void showDownloadOverlayMessage(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is captured as final and set on the UI thread.
                txt_download.setText(message);
            }
        });
    }

    public void showDownloadProgress(final int max, final int progress, final boolean indeterminate) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (indeterminate) {
                    txt_progress.setVisibility(View.INVISIBLE);
                    txt_progress.setText("");
                } else {
                    txt_progress.setVisibility(View.VISIBLE);
                    // With max 100 and progress 42 the text is "42%"; with max 250 it is "42 /
                    // 250"; indeterminate progress hides and empties the text.
                    if (max == 100) { //PROGRESS IN %
                        txt_progress.setText(String.format("%d%%", progress));
                    } else {
                        txt_progress.setText(String.format("%d / %d", progress, max));
                    }
                }
            }
        });
    }



}
