/*
 * Stand-in for the outside analytics SDK's Tracker, which is not served by any package registry
 * this build can use. It replaces only the members the app calls (setScreenName, send) and does
 * no network: each hit is written to the log instead of being sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Screen name added as "&cd" to every hit sent after this call. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit built by a HitBuilders builder, with the current screen name. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (screenName != null)
            hit.put("&cd", screenName);
        hit.putAll(params);
        Log.i(TAG, trackingId + " " + hit);
    }
}
