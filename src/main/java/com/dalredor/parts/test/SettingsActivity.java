/*
 * Shows the settings screen by placing a SettingsFragment directly in the window content. It also
 * keeps a cart menu item titled with the cart count from the local database. The count is read
 * when the menu is created and again on each resume; both paths go through updateItemCount, which
 * also fulfils IAddToCartActivity. Menu choices open the picklist, search settings or library
 * screens, and each creation logs a "Settings" screen view.
 */
package com.dalredor.parts.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.fragments.SettingsFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingsActivity extends Activity implements IAddToCartActivity {

    SharedPreferences sharedPref;
    //Menu Item
    MenuItem itemCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPref = getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);

        // Replaces only on first creation, since a recreated activity gets its fragment back from
        // the fragment manager. Using android.R.id.content puts the fragment in the root view, so
        // no layout is set.
        if (savedInstanceState == null) {
            SettingsFragment frag = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, frag).commit();

        }

        registerScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);

        // Find cart item
        itemCart = menu.findItem(R.id.action_cart);

        // Fetch the cart count from the local database
        int totalCount = new DatabaseHandler(this, null, null).getCartItemsCount();
        // The count is applied here as well as in onResume, because itemCart was still null when
        // onResume first ran.
        updateItemCount(totalCount);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Cart, filters and library each start their own activity and return true to consume the
        // tap. Any other id goes to the superclass.
        switch (id) {
            case R.id.action_cart:
                Intent shopCartIntent = new Intent(this, PicklistActivity.class);
                startActivity(shopCartIntent);
                return true;
            case R.id.action_filters:
                Intent sIntent = new Intent(this, SearchSettingsActivity.class);
                startActivity(sIntent);
                return true;
            case R.id.action_library:
                Intent btIntent = new Intent(this, LibraryActivity.class);
                startActivity(btIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void registerScreenView(){
        Tracker tracker = ((IPCApplication)getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER );
        tracker.setScreenName("Settings");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        // Update add item count on cart
        int totalCount = new DatabaseHandler(this, null, null).getCartItemsCount();
        // Rereads the count on every resume, so the title matches the database after returning
        // from another screen.
        updateItemCount(totalCount);
        super.onResume();
    }

    @Override
    public void updateItemCount(int totalCount) {
        // Example: a count of 3 gives the Picklist string followed by " (3)". Zero or a negative
        // count shows the bare Picklist title.
        if (totalCount > 0) {
            String val = Integer.toString(totalCount);
            val = getResources().getString(R.string.Picklist) + " (" + val + ")";
            // itemCart stays null until onCreateOptionsMenu has run, and onResume can call this
            // method first. The title update is skipped then, and onCreateOptionsMenu applies the
            // count later.
            if (itemCart != null) {
                itemCart.setTitle(val);
            }
        } else {
            if (itemCart != null)
                itemCart.setTitle(R.string.Picklist);
        }
    }
}
