package com.dalredor.parts.test;

import android.app.Activity;
import android.os.Bundle;

import com.dalredor.parts.test.fragments.SearchSettingsFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Opened from the Settings menu ("filters"). Hosts the search settings preference screen: search
 * by, sort by, TOC search by and brands.
 */
public class SearchSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_settings);

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new SearchSettingsFragment()).commit();
        }

        registerScreenView();
    }

    private void registerScreenView(){
        Tracker tracker = ((IPCApplication)getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER );
        tracker.setScreenName("SearchSettings");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
