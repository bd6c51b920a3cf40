/*
 * Lists catalog index rows from a local database and keeps a header above the list that shows the
 * franchise, as a logo or as text, of the row the list is scrolled to. onActivityCreated wires the
 * scroll listener and calls doGetCatalogs, which either shows the stored rows through doInit or
 * starts a background download. The download clears the caches, reloads the index with a progress
 * notification, and posts r_catalogsLoaded back through resultadosHandler so that doInit runs on
 * the handler's thread. Search submissions open a new cursor on a worker thread and swap it in
 * through the same handler. The cursor c, the adapter, wasOnline and the running flag are shared
 * by all these paths, and onResume and reloadListFragment close the cursor before asking
 * doGetCatalogs to reload.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalredor.parts.test.CatalogActivity;
import com.dalredor.parts.test.IPCApplication;
import com.dalredor.parts.test.LibraryActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.controllers.ApiErrorResponseListener;
import com.dalredor.parts.test.controllers.ApiSuccessResponseListener;
import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.utils.FileCache;

import java.util.concurrent.atomic.AtomicBoolean;

public class CatalogsListFragment extends ListFragment {
    Cursor c;
    CatalogAdapter mAdapter;
    LinearLayout container_catalogsList;
    TextView txt_header;
    ImageView img_brand_header;
    /**
     * Taken with compareAndSet so that only one download or search runs at a time. Whoever sets it
     * to true must set it back to false, or later downloads and searches are skipped.
     */
    final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Connectivity at the time the cursor was last opened. It is compared with isConnected() to
     * notice that the device went online or offline.
     */
    boolean wasOnline = false;
    int settingsCurrentId = 0;
    /**
     * Holds the last visible position after doInit or a search, and the first visible position in
     * onScroll. onScroll acts only when the new first position differs from this value.
     */
    int lastFirstVisibleItem = 0;
    String searchText = null;
    /**
     * Franchise shown in the header. It is null until the first row has been examined.
     */
    String firstVisibleFranchise = null;
    LinearLayout div_brand_header;
    /**
     * Context captured in onAttach and used to build the notifications from the download thread.
     */
    Context contexts;
    SharedPreferences sp;
    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat mNotifyManager;
    private int TotalCount;
    private int checkuserValid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contexts = context;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // This local sp shadows the field of the same name, so the field is not set here. Both
        // singletons are read from the same preferences file.
        SharedPreferences sp = getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
        searchSettings = SearchSettingsManager.getInstance(sp);
        session = SessionManager.getInstance(sp);
    }

    /**
     * Created lazily by doGetCatalogs, doInit or onQueryTextSubmit, whichever needs it first.
     */
    DatabaseHandler db;

    /**
     * Chooses between showing stored data and downloading again. Dealer info is fetched on its own
     * thread in both cases. When a download is already running, nothing more happens here, and
     * that thread's posted doInit shows the result.
     */
    private void doGetCatalogs() {
        //check if we should reload catalog list
        Log.e("TAG", "doRequestAndLoadIntoDB: " + session.getLastReviewDate());
        if (db == null)
            db = new DatabaseHandler(getActivity(), searchSettings, session);
        // Read before the download thread starts, because doRequestAndLoadIntoDB overwrites it.
        String currentReviewDate = session.getLastReviewDate();
        new Thread() {
            @Override
            public void run() {
                CatalogController cc = new CatalogController(CatalogsListFragment.this.getContext(), session);
                cc.getDealerInfo();
            }
        }.start();

        // Stored data is reused when a review date exists and either the index has rows or
        // connectivity has not changed. Example: date set, 0 rows, wasOnline true and still online
        // gives doInit; no date at all always downloads.
        if (currentReviewDate != null && (db.getCatalogIndexCount() != 0 || wasOnline == isConnected())) {
            doInit();
        } else {
            Log.e("TAG", "doGetCatalogs: i am called download data" + db.getCatalogIndexCount() + currentReviewDate);
            if (running.compareAndSet(false, true)) {
                new Thread() {
                    @Override
                    public void run() {
                        doRequestAndLoadIntoDB();
                        // The flag is cleared before doInit is posted, so a search submitted after
                        // the load can run. doInit touches views, so it is posted to the handler
                        // rather than run here.
                        running.set(false);
                        resultadosHandler.post(r_catalogsLoaded);
                    }
                }.start();
            }

        }
    }

    /**
     * Runs on the download thread, with its steps in order: show the notification, wipe the file
     * cache and the database, fill the database from the repository index, read the update date
     * and fetch dealer info, store the date, then remove the notification. Storing the date is
     * what sends the next doGetCatalogs down the doInit path.
     */
    private void doRequestAndLoadIntoDB() {
        Log.d("onSuccessResponse1", "onSuccessResponse1: i am called" );
        mNotifyManager = NotificationManagerCompat.from(contexts);
        mBuilder = new NotificationCompat.Builder(contexts, "AGCONotification");
        // The channel must exist before notify on API 26 and later. The indeterminate bar and the
        // preparing text are set only in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("AGCONotification", "Agco Parts", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager m = contexts.getSystemService(NotificationManager.class);
            m.createNotificationChannel(notificationChannel);
            mBuilder.setProgress(0, 0, true);
            mBuilder.setContentText(contexts.getString(R.string.PreparingForDownload)).setSmallIcon(R.drawable.pogo_ic_notification);
        }
        // Notification id 0 is shared by the progress updates and by the cancels here, in
        // downloadPagesfail and in onDestroy.
        mNotifyManager.notify(0, mBuilder.build());
        FileCache fc = new FileCache(getActivity());
        fc.clear();
        db.clearDB();
        CatalogController cc = new CatalogController(getActivity(), session);
        cc.getRepositoryIndexAndAddToDB(db, session.getLanguageCode(),downloadPagesSuccess,downloadPagesfail);
        String updateDate = cc.getRepositoryUpdateDate();
        cc.getDealerInfo();

        session.setLastReviewDate(updateDate);
        Log.e("TAG", "doRequestAndLoadIntoDB: " + session.getLastReviewDate());
        mNotifyManager.cancel(0);
    }

    /**
     * Progress callbacks for the index download. Each data callback rebuilds notification 0 as
     * ongoing and posts it again, with the bar and the text showing current against the fixed
     * 5923; for example, current 100 shows "100 / 5923".
     */
    ApiSuccessResponseListener downloadPagesSuccess = new ApiSuccessResponseListener() {
        @Override
        public void onSuccessResponse(Object object) {
            Log.e("onSuccessResponse", "onSuccessResponse: " + object );
            // The Object is unboxed through an Integer cast; any other type throws
            // ClassCastException.
            TotalCount = (int)object;
        }

        @Override
        public void onSuccessResponseData(int current) {
            mBuilder.setProgress( 5923,current, false);
            mBuilder.setContentText(current + " / " + 5923);
            mBuilder.setContentTitle(getString(R.string.Processing));
            mBuilder.setOngoing(true);
            mNotifyManager.notify(0, mBuilder.build());
        }
    };

    /**
     * Both failure and cancellation remove the progress notification.
     */
    ApiErrorResponseListener downloadPagesfail = new ApiErrorResponseListener() {
        @Override
        public void onErrorResponse(String error) {
            mNotifyManager.cancel(0);
        }

        @Override
        public void onCancelled() {
            Log.d("onSuccessResponse1", "onCancelled: i am call" );
            mNotifyManager.cancel(0);
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * posted runnables run on that thread.
     */
    final Handler resultadosHandler = new Handler();
    final Runnable r_catalogsLoaded = new Runnable() {
        @Override
        public void run() {
            doInit();
        }
    };

    /**
     * The cursor is reopened only when missing or closed. The second argument is STATUS_ALL when
     * online and STATUS_DOWNLOADED when offline, and wasOnline records the state used.
     */
    private void doInit() {
        //check if cursor is ready
        if (c == null || c.isClosed()) {
            //cargo de nuevo la base
            if (db == null)
                db = new DatabaseHandler(getActivity(), searchSettings, session);
            wasOnline = this.isConnected();

            c = db.getCatalogsCursor(null, wasOnline ? CatalogIndex.STATUS_ALL : CatalogIndex.STATUS_DOWNLOADED);
        }
        //check if adapter is created and reset its cursor
        if (mAdapter == null) {
            // The adapter is built only while a LibraryActivity is attached. If the activity is
            // null, mAdapter stays null and the next doInit tries again.
            LibraryActivity a = (LibraryActivity) getActivity();
            if (a != null) {
                mAdapter = new CatalogAdapter(
                        a,
                        c, session,
                        (IPCApplication) a.getApplication()

                );
                setListAdapter(mAdapter);
            }

        } else {
            mAdapter.changeCursor(c);
        }
        // getListView and setListShown throw when the fragment has no view yet. Such exceptions
        // are only logged.
        try {
            lastFirstVisibleItem = this.getListView().getLastVisiblePosition();

            // getLastVisiblePosition returns -1 when no rows are laid out, so in that case the
            // header update is skipped.
            if (lastFirstVisibleItem >= 0) {
                Log.d("List", "" + lastFirstVisibleItem);
                // The adapter item is treated as the cursor placed at that row, and it is bound
                // into a CatalogIndex to read its franchise.
                Cursor cur = (Cursor) mAdapter.getItem(lastFirstVisibleItem);
                CatalogIndex ci = CatalogIndex.bindFromCursor(cur);
                getLastVisibleFranchise(ci);
            }
            setListShown(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no activity is attached, so a detached fragment counts as online.
     */
    private boolean isConnected() {
        boolean connected = true;
        Activity a = this.getActivity();
        if (a != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        }

        return connected;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        //get the searchBy
        int searchBy = searchSettings.getSearchBy();
        // The row view's tag carries the library code. Rows without a tag do nothing.
        String libraryCode = (String) v.getTag();
        if (libraryCode != null) {

            Intent intent = new Intent(getActivity(), CatalogActivity.class);
            intent.putExtra("com.dalredor.parts.test.CATALOG_ID", libraryCode);

            // In part-number search mode the current search text is passed as a part number, and
            // the TOC search switches to PartNumber.
            if (searchBy == SearchSettingsManager.SEARCH_BY_PartNumber) {
                searchSettings.setTocSearchBy("PartNumber");
                intent.putExtra("com.dalredor.parts.test.PARTNUMBER", searchText);

            }
            startActivity(intent);
        }
    }

    /**
     * Stores the query, then searches on a worker thread. If a download or another search holds
     * running, the query is dropped, though searchText has already been updated.
     */
    public void onQueryTextSubmit(final String query) {
        div_brand_header.setVisibility(View.VISIBLE);
        searchText = query;
        new Thread() {
            @Override
            public void run() {
                if (running.compareAndSet(false, true)) {
                    // A closed cursor triggers a fresh DatabaseHandler before the query runs.
                    if (c != null && c.isClosed()) {
                        db = new DatabaseHandler(getActivity(), searchSettings, session);
                    }
                    // Uses the same status filter as doInit: all catalogs when online, only
                    // downloaded ones when offline.
                    final Cursor newCursor = db.getCatalogsCursor(query, isConnected() ? CatalogIndex.STATUS_ALL : CatalogIndex.STATUS_DOWNLOADED);

                    resultadosHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The old cursor is closed before the new one replaces it, so the
                            // adapter never keeps it.
                            if (c != null)
                                c.close();
                            c = newCursor;
                            // running is cleared only here, after the adapter has received an open
                            // cursor.
                            if (!c.isClosed()) {
                                mAdapter.changeCursor(c);
                                running.set(false);
                            }
                            try {
                                lastFirstVisibleItem = getListView().getLastVisiblePosition();

                                if (lastFirstVisibleItem >= 0) {
                                    Log.d("List", "" + lastFirstVisibleItem);
                                    Cursor cur = (Cursor) mAdapter.getItem(lastFirstVisibleItem);
                                    CatalogIndex ci = CatalogIndex.bindFromCursor(cur);
                                    getLastVisibleFranchise(ci);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }.start();

    }

    @Override
    public void onResume() {
        // If a reload is requested and connectivity is unchanged, the list is hidden, reloaded,
        // and the request flag cleared. If connectivity changed, the second branch reloads
        // instead, and it leaves the request flag set.
        if (session != null && session.mustReloadCatalogs() && wasOnline == this.isConnected()) {
            if (c != null) {
                c.close();
            }
            try {
                setListShown(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            doGetCatalogs();

            session.setMustReloadCatalogs(false);
        } else if (wasOnline != this.isConnected()) {
            if (c != null) {
                c.close();
            }
            doGetCatalogs();
            // Re-reading connectivity here records the new state, so the next onResume does not
            // reload again.
            wasOnline = this.isConnected();
            if (wasOnline == false)
                Toast.makeText(this.getActivity(), R.string.WorkingOffline, Toast.LENGTH_LONG).show();
        }
        super.onResume();

    }

    /**
     * Lets the host force a reload. Closing the cursor makes doInit open a new one.
     */
    public void reloadListFragment() {
        if (c != null)
            c.close();
        doGetCatalogs();
    }

    //Activity created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        div_brand_header = (LinearLayout) getActivity().findViewById(R.id.div_brand_header);

        txt_header = (TextView) getActivity().findViewById(R.id.library_txt_header);
        img_brand_header = (ImageView) getActivity().findViewById(R.id.img_brand_header);
        div_brand_header.setOnClickListener(null);
        // Updates the header whenever the first visible row changes while scrolling.
        this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                //en firstVisibleItem se obtiene el primer elemento del dataset que es visible
                //comprobar si ya fue cambio de grupo
                if (lastFirstVisibleItem != firstVisibleItem) {
                    lastFirstVisibleItem = firstVisibleItem;
                    Cursor cur = (Cursor) mAdapter.getItem(lastFirstVisibleItem);
                    // Guards against an empty result, where there is no row to bind.
                    if (cur.getCount() > 0) {
                        CatalogIndex ci = CatalogIndex.bindFromCursor(cur);
                        getLastVisibleFranchise(ci);
                    }
                }
            }

        });
        wasOnline = this.isConnected();
        if (wasOnline == false)
            Toast.makeText(this.getActivity(), R.string.WorkingOffline, Toast.LENGTH_LONG).show();
        doGetCatalogs();
    }

    /**
     * Changes the header only when no franchise has been set yet or the row's franchise differs
     * from the current one. A row with a null franchise leaves an existing header unchanged.
     */
    private void getLastVisibleFranchise(CatalogIndex ci) {
        div_brand_header.setVisibility(View.VISIBLE);
        if (firstVisibleFranchise == null) {
            //obtener brand logo
            firstVisibleFranchise = ci.Franchise;
            // A resource id of 0 means there is no logo, and validateBrandLogo then shows the
            // franchise name as text.
            int resId = mAdapter.getBrandResourceId(firstVisibleFranchise);
            txt_header.setText(firstVisibleFranchise);
            validateBrandLogo(resId);


        } else if (ci.Franchise != null && !firstVisibleFranchise.contentEquals(ci.Franchise)) {
            firstVisibleFranchise = ci.Franchise;
            int resId = mAdapter.getBrandResourceId(firstVisibleFranchise);
            txt_header.setText(firstVisibleFranchise);
            validateBrandLogo(resId);
        }
    }

    /**
     * Shows the logo and hides the text when a nonzero id is given and the image view exists;
     * otherwise it shows the text.
     */
    private void validateBrandLogo(int resId) {
        if (resId != 0 && img_brand_header != null) {
            img_brand_header.setImageResource(resId);
            img_brand_header.setVisibility(View.VISIBLE);
            txt_header.setVisibility(View.GONE);
        } else {
            img_brand_header.setVisibility(View.GONE);
            txt_header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both are assigned in onCreate and are needed by every loading path above.
     */
    SearchSettingsManager searchSettings = null;
    SessionManager session = null;

    @Override
    public void onDestroy() {
        // Removes a download notification that may still be visible, and releases the cursor
        // together with the fragment.
        if (mNotifyManager != null) {
            mNotifyManager.cancel(0);
        }
        if (c != null) {
            c.close();
        }
        super.onDestroy();
    }
}
