/*
 * Runs a catalog download that starts when a view is clicked. onClick starts a background thread
 * and registers it with DownloadManager. Download clears the stored catalog rows when full is set,
 * then chains three remote steps through callbacks: navigation data, then the full catalog data,
 * then the list of illustration URLs. Every stage updates one notification, keyed by id, and the
 * activity's overlay with a message and a progress bar. Illustrations are fetched by a feeder
 * thread that keeps at most maxThreads workers running, and each result is counted in
 * resourceDownloaded, whose last call writes the final status and sends an analytics event.
 */
package com.dalredor.parts.test.fragments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalredor.parts.test.CatalogActivity;
import com.dalredor.parts.test.IPCApplication;
import com.dalredor.parts.test.LibraryActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.controllers.ApiErrorResponseListener;
import com.dalredor.parts.test.controllers.ApiSuccessResponseListener;
import com.dalredor.parts.test.data.CatalogController_New;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DownloadManager;
import com.dalredor.parts.test.data.ICatalogProcessingListener;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.utils.Downloader;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * Acts as the click handler that starts the download and as the processing listener handed to
 * getFullCatalogAndAddToDB, which reports progress through processingUpdate.
 */
public class DownloadCatalogListener implements View.OnClickListener, ICatalogProcessingListener {

    private final static String TAG = "DownloadCatalogListener";
    SessionManager session = null;

    int id;
    private boolean isImageView;
    String catalogId;
    View view;
    Context context;
    private Downloader downloader = null;
    private DatabaseHandler db;
    /**
     * Number of illustration URLs in the current batch. It is 0 until the URL list arrives and is
     * reset together with counter when the illustration stage begins.
     */
    private int total = 0;
    /**
     * Number of results reported so far, successes and failures alike. The download is finished
     * once it reaches total.
     */
    private Integer counter = 0;
    /**
     * Once set, this stays true until the next illustration stage resets it, so a single failed
     * image gives the "missing images" status.
     */
    private boolean withErrors = false;
    /**
     * Number of illustration workers started and not yet reported. The feeder raises it and
     * resourceDownloaded lowers it, both under the lock on this object.
     */
    private volatile Integer runningThreads = 0;
    /**
     * Reference to this listener for use inside the anonymous callbacks, where "this" means the
     * inner object.
     */
    private DownloadCatalogListener instance = null;

    /**
     * Receives pairs whose first value is the illustration id, used for the database lookup, and
     * whose second is the URL passed to the downloader.
     */
    ApiSuccessResponseListener<ArrayList<Pair<String, String>>> downloadImagesUrlsSuccess;
    ApiSuccessResponseListener downloadPagesSuccess;
    ApiSuccessResponseListener downloadTocSuccess;
    ApiErrorResponseListener downloadCatalogError;
    ApiErrorResponseListener downloadTocError;
    Runnable showProcessingRunnable;

    private static final int maxThreads = 2;
    /**
     * Download replaces both of these, so every callback after that uses the builder that has the
     * title and the cancel action.
     */
    private NotificationManagerCompat mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private String langCode;
    /**
     * Remote requests start only when this is true. Otherwise Download stops after posting the
     * preparing notification.
     */
    private boolean full;

    private IPCApplication application;
    private LibraryActivity mActivity;

    // The language code is taken from the session; the passed-in one is not used.
    public DownloadCatalogListener(LibraryActivity mActivity, int id, String catalogId, String requestedLangCode, boolean isImageView, SessionManager session, boolean full, View view, IPCApplication application) {
        downloadImagesUrlsSuccess = new ApiSuccessResponseListener<ArrayList<Pair<String, String>>>() {
            @Override
            public void onSuccessResponseData(int code) {

            }

            @Override
            public void onSuccessResponse(final ArrayList<Pair<String, String>> s3Urls) {

                // The callback returns at once and the loop runs on this feeder thread, which is
                // registered under catalogId beside the job thread added in onClick.
                Thread feederThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (s3Urls != null && !s3Urls.isEmpty()) {

                                // total is set before any worker starts, so no report can meet a
                                // stale total. With 5 URLs and maxThreads 2, two workers start,
                                // the feeder waits for a free slot for each further one, and the
                                // fifth report makes counter 5 and takes the completion branch.
                                total = s3Urls.size();

                                for (int i = 0; i < total; i++) {


                                    // Stops starting further downloads once the feeder is
                                    // interrupted. Workers already started keep running.
                                    if (Thread.currentThread().isInterrupted())
                                        break;

                                    final Pair<String, String> illustrationPairId = s3Urls.get(i);

                                    // wait until a download slot is free
                                    while (runningThreads >= maxThreads)
                                    {

                                    }

                                    // The increment uses the same lock as the decrement in
                                    // resourceDownloaded, so the two updates cannot interleave.
                                    synchronized (DownloadCatalogListener.this) {
                                        runningThreads = runningThreads + 1;
                                    }

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Looks up the stored illustration to pass its width
                                                // and height to the downloader. Any exception here,
                                                // a missing row included, is reported as a failed
                                                // resource.
                                                Illustration illustration = db.getIllustration(illustrationPairId.first);
                                                downloader.downloadFromURL(illustrationPairId.first, illustrationPairId.second, illustration.Width, illustration.Height);
                                                Log.e("resourceDownloaded", "run: resourceDownloaded true" );
                                                // A report from a worker also frees its slot,
                                                // because resourceDownloaded lowers runningThreads.
                                                resourceDownloaded(true);
                                            }
                                            catch (Exception ex) {
                                                Crashlytics.logException(ex);
                                                ex.printStackTrace();
                                                resourceDownloaded(false);
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // A null URL list counts as one failed resource, an empty one as a
                                // finished one. total is still 0 from the reset, so this takes the
                                // completion branch.
                                resourceDownloaded(s3Urls != null);
                            }
                        }
                        catch (Exception ex) {
                            // An exception in the feeder itself is counted as one failed resource.
                            Crashlytics.logException(ex);
                            ex.printStackTrace();
                            resourceDownloaded(false);
                        }
                    }
                });

                feederThread.start();

                DownloadManager.getInstance().addThreadToJob(catalogId, feederThread);
            }
        };
        // Runs once the full catalog data is stored. It switches the bar to a 0–100 determinate
        // one, marks the catalog as downloading illustrations and resets the counters, and only
        // then requests the URL list.
        downloadPagesSuccess = new ApiSuccessResponseListener() {
            @Override
            public void onSuccessResponseData(int code) {

            }

            @Override
            public void onSuccessResponse(Object data) {

                String message = context.getResources().getString(R.string.DownloadingIllustrations);
                mBuilder.setContentText(message);
                mActivity.showDownloadOverlayMessage(message);
                mActivity.showDownloadProgress(100,0,false);
                mBuilder.setProgress(100, 0, false);
                mNotifyManager.notify(id, mBuilder.build());

                db.updateCatalogIndexStatus(catalogId, CatalogIndex.STATUS_DOWNLOADING_ILLUSTRATIONS);
                counter = 0;
                total = 0;
                withErrors = false;

                CatalogController_New catalogController_new = new CatalogController_New(context, session);
                // An error while fetching the URL list is shown like a navigation error.
                // Cancellation goes to the activity's cancelDownload.
                catalogController_new.getIllustrationsS3Urls(db, catalogId, downloadImagesUrlsSuccess, new ApiErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String reason) {
                        downloadTocError.onErrorResponse(reason);
                    }

                    @Override
                    public void onCancelled() {
                        mActivity.cancelDownload(catalogId);
                    }
                });
            }
        };
        // Runs once the navigation data is stored. It requests the full catalog with the session
        // language and passes this listener for progress reports.
        downloadTocSuccess = new ApiSuccessResponseListener() {
            @Override
            public void onSuccessResponseData(int code) {

            }

            @Override
            public void onSuccessResponse(Object data) {
                String message = context.getResources().getString(R.string.DownloadingCatalogData);
                mBuilder.setContentText(message);
                mActivity.showDownloadOverlayMessage(message);

                mNotifyManager.notify(id, mBuilder.build());

                CatalogController_New catalogController_new = new CatalogController_New(context, session);
                catalogController_new.getFullCatalogAndAddToDB(db, catalogId, langCode, 2048, 2048, instance, downloadPagesSuccess, downloadCatalogError);
            }
        };

        // A catalog data error is shown like a table of contents error; the catalog is not
        // marked as downloaded.
        downloadCatalogError = new ApiErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                downloadTocError.onErrorResponse(reason);

            }

            @Override
            public void onCancelled() {
                mActivity.cancelDownload(catalogId);
            }
        };

        // Shows the error text on the notification and the overlay. It writes no catalog status.
        downloadTocError = new ApiErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                String message = context.getResources().getString(R.string.ErrorDownloadingCatalog);
                mBuilder.setContentText(message);
                mActivity.showDownloadOverlayMessage(message);
                mNotifyManager.notify(id, mBuilder.build());
            }

            @Override
            public void onCancelled() {
                mActivity.cancelDownload(catalogId);
            }
        };

        // Download runs this directly on the download thread rather than posting it. If it fails,
        // that counts as a failed resource through resourceDownloaded.
        showProcessingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String message = context.getResources().getString(R.string.Processing);
                    mBuilder.setContentText(message);
                    mActivity.showDownloadOverlayMessage(message);
                    mNotifyManager.notify(id, mBuilder.build());
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    resourceDownloaded(false);
                }
            }
        };

        this.id = id;
        this.catalogId = catalogId;
        this.isImageView = isImageView;
        this.session = session;
        this.view = view;
        // The context comes from the view that was passed in, and every resource string and
        // notification uses it.
        this.context = view.getContext();
        downloader = new Downloader(context);
        this.langCode = session.getLanguageCode();

        this.full = full;
        this.application = application;
        this.mActivity = mActivity;

        mNotifyManager = NotificationManagerCompat.from(context);
        // Uses the channel id that onClick registers before any notify call.
        mBuilder = new NotificationCompat.Builder(context, "AGCONotification");

        instance = this;
    }

    @Override
    public void onClick(View view) {

        // The channel is created on every click. Creating an existing channel with the same id
        // leaves that channel in place.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("AGCONotification", "Agco Parts", importance);
        // Register the channel with the system
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

        // The database handler exists only from here on, so every callback depends on onClick
        // having run first.
        db = new DatabaseHandler(context, null, session);

        Toast.makeText(context, R.string.PreparingForDownload, Toast.LENGTH_SHORT).show();
        // When the clicked item is an image, it is hidden and the download overlay is shown for
        // this catalog.
        if (isImageView) {
            view.setVisibility(View.INVISIBLE);
            mActivity.showDownloadOverlay(catalogId, true);

        }

        // Looks in the view given to the constructor, not in the clicked view.
        ImageView imageView = (ImageView) this.view.findViewById(R.id.img_status_catalog);
        imageView.setImageResource(R.drawable.pogo_ic_book_online);

        // The bar stays indeterminate until a stage posts real progress.
        mBuilder.setProgress(0, 0, true);
        mBuilder.setContentText(context.getString(R.string.PreparingForDownload));
        mBuilder.setSmallIcon(R.drawable.pogo_ic_notification);
        mBuilder.setAutoCancel(true);
        mNotifyManager.notify(id, mBuilder.build());

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Download();
            }
        });

        // The thread is registered under the catalog id and notification id before it starts.
        DownloadManager.getInstance().addJob(catalogId, id, thread);

        thread.start();

    }

    /**
     * Runs on the thread started in onClick.
     */
    private void Download() {
        showProcessingRunnable.run();

        // This fresh builder replaces the one set up in onClick. From here on, notifications carry
        // the catalog id as title, a different small icon and a cancel action.
        mNotifyManager = NotificationManagerCompat.from(context);
        mBuilder = new NotificationCompat.Builder(context, "AGCONotification");

        mBuilder.setContentTitle(catalogId)
                .setSmallIcon(R.drawable.pogo_expand_gray)
                .setProgress(0, 0, true);

        mActivity.showDownloadProgress(0,0,true);

        String message = context.getResources().getString(R.string.PreparingForDownload);
        mBuilder.setContentText(message);
        mActivity.showDownloadOverlayMessage(message);

        // The cancel action reopens LibraryActivity with the catalog id, the notification id and
        // the action extra.
        Intent highPriorityIntent = new Intent(context, LibraryActivity.class);

        highPriorityIntent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
        highPriorityIntent.putExtra("NOTIFICATION_ID",id);
        highPriorityIntent.putExtra("action",14);

        // Using id as the request code gives each notification id its own PendingIntent.
        PendingIntent contentCancelIntent = PendingIntent.getActivity(context, id, highPriorityIntent, PendingIntent.FLAG_MUTABLE);

        mBuilder.addAction(R.drawable.ic_action_cancel, context.getResources().getString(R.string.Cancel), contentCancelIntent);
        // An ongoing notification cannot be swiped away. The completion branch clears the flag.
        mNotifyManager.notify(id, mBuilder.setOngoing(true).build());


        CatalogController_New catalogController_new = new CatalogController_New(context, session);

        if (full) {
            String clean = context.getResources().getString(R.string.CleaningLocalRepositoryForDownload);
            mBuilder.setContentText(clean);
            mActivity.showDownloadOverlayMessage(clean);
            mNotifyManager.notify(id, mBuilder.build());
            // Status 2 is written and old rows are deleted before the table of contents is fetched
            // again. Otherwise old and new rows would mix. Status then becomes 3 for illustrations
            // and 10 when done, or 11 when some illustrations failed.
            db.updateCatalogIndexStatus(catalogId, CatalogIndex.STATUS_DOWNLOADING_DATA);
            db.deleteCatalog_TocIndex(catalogId);
            db.deleteCatalog_Entries(catalogId);
            db.deleteCatalog_Callouts(catalogId);

            String downloadingToc = context.getResources().getString(R.string.DownloadingTocData);
            mBuilder.setContentText(downloadingToc);

            mActivity.showDownloadOverlayMessage(downloadingToc);
            mNotifyManager.notify(id, mBuilder.build());
            // Starts the callback chain: navigation success, then catalog data, then the
            // illustration URL list.
            catalogController_new.getCatalogNavigationAndAddToDB(db, catalogId, langCode, downloadTocSuccess, downloadTocError);
        }
    }

    /**
     * Called by the workers, by the feeder on failure or on an empty list, and by
     * showProcessingRunnable on failure.
     */
    private void resourceDownloaded(boolean success) {

        Log.d(TAG, "resourceDownloaded called");

        // counter and runningThreads are reassigned boxes, so the lock is this object.
        synchronized (this) {
            counter += 1;
            runningThreads -= 1;
        }

        if (!success)
            withErrors = true;
        Log.d("Downloaded", catalogId + ": " + counter + " / " + total);

        // With total 5, the third call shows 3 of 5. The fifth call reaches the else branch.
        if (counter < total) {

            mActivity.showDownloadProgress(total,counter,false);
            mBuilder.setProgress(total, counter, false);
            mBuilder.setContentText(context.getString(R.string.DownloadingIllustrations));


            mNotifyManager.notify(id, mBuilder.build());
        } else {
            // The final status depends only on whether any report in this batch failed.
            db.updateCatalogIndexStatus(catalogId, withErrors ? CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS : CatalogIndex.STATUS_DOWNLOADED);

            int requestID = (int) System.currentTimeMillis(); //unique requestID to differentiate between various notification with same NotificationId
            Intent highPriorityIntent = new Intent(context, CatalogActivity.class);
            highPriorityIntent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
            // Brings an existing CatalogActivity to the top and clears the activities above it
            // instead of stacking a new one.
            highPriorityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent resultIntent = PendingIntent.getActivity(context, requestID, highPriorityIntent, PendingIntent.FLAG_MUTABLE);


            mBuilder.setProgress(0, 0, false).setContentIntent(resultIntent).setAutoCancel(true);

            mActivity.showDownloadProgress(0,0,false);
            String downloadComplete = context.getResources().getString(R.string.DownloadComplete);
            mBuilder.setOngoing(false);
            // clear progress
            mBuilder.setProgress(0, 0, false);
            mBuilder.setContentText(downloadComplete);
            mActivity.showDownloadOverlayMessage(downloadComplete);
            mNotifyManager.notify(id, mBuilder.build());

            // Hides the overlay once the completion message has been posted.
            mActivity.showDownloadOverlay(null,false);
            if (context != null) {
                // The event label joins the catalog id and the language code: catalog "A1" in "en"
                // gives "A1-en".
                application.getTracker(IPCApplication.TrackerName.APP_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("data")
                        .setAction("downloadCatalog")
                        .setLabel(catalogId + "-" + langCode)
                        .build());
            }
        }
    }

    /**
     * Treats data as a value out of 100 while the catalog data is processed, and shows it on both
     * the overlay and the notification.
     */
    @Override
    public void processingUpdate(int data) {
        Log.e("processingUpdate", "processingUpdate: i am called" +data );
        mActivity.showDownloadProgress(100,data,false);
        mBuilder.setProgress(100, data, false);
        mBuilder.setContentText(context.getString(R.string.Processing));
        mActivity.showDownloadOverlayMessage(context.getString(R.string.Processing));
        mNotifyManager.notify(id, mBuilder.build());

    }
}
