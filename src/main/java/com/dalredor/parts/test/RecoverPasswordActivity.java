/*
 * Hosts the password-recovery screen. It inflates its layout and places a RecoverPasswordFragment
 * in the container on first creation. Each time onCreate runs, it reports a "RecoverPassword"
 * screen view to the application's analytics tracker.
 */
package com.dalredor.parts.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalredor.parts.test.fragments.RecoverPasswordFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class RecoverPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);

        // Adds the fragment only on first creation. After a configuration change the fragment
        // manager restores the earlier fragment, and adding again would stack a second copy.
        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new RecoverPasswordFragment()).commit();
        }

        registerScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is enabled but this method
        // adds no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void registerScreenView(){
        // The cast requires the running Application to be an IPCApplication.
        Tracker tracker = ((IPCApplication)getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER );
        tracker.setScreenName("RecoverPassword");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
