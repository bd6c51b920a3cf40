package com.dalredor.parts.test;

import android.app.Activity;
import android.os.Bundle;

import com.dalredor.parts.test.fragments.ChangePasswordFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Opened from Settings. Hosts the change password form, which finishes this screen once the
 * password has been changed.
 */
public class ChangePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new ChangePasswordFragment()).commit();
        }

        registerScreenView();
    }

    private void registerScreenView(){
        Tracker tracker = ((IPCApplication)getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER );
        tracker.setScreenName("ChangePassword");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
