package com.dalredor.parts.test;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application class named in the manifest. Keeps one analytics tracker per tracker name for the
 * whole process.
 */
public class IPCApplication extends Application {

    /**
     * Only the app tracker is used.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The tracker is created on the first call for a name; later calls return the same one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = new Tracker(trackerId.name());
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
