/*
 * Stand-in for the outside crash-reporting SDK, which is not served by any package registry this
 * build can use. It replaces only logException, the one member the app calls, and does no
 * network: the exception is written to the log instead of being reported anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
