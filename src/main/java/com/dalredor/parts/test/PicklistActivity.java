/*
 * Shows the cart, called the pick list, in a CartListFragment and handles its menu actions. These
 * actions clear the cart after a confirmation, email its contents, export it through
 * DbsController, add an item through a dialog, and open the settings and library screens. Each
 * action reads or changes the cart through DatabaseHandler, and after a change fragment.reloadCart
 * redraws the list. Export runs its network call on a worker thread and posts the result toast
 * back through handler.
 */
package com.dalredor.parts.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DbsController;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.fragments.AddToCartFragment;
import com.dalredor.parts.test.fragments.CartListFragment;
import com.dalredor.parts.test.models.CartItem;
import com.dalredor.parts.test.models.PartDetailsRequest;
import com.dalredor.parts.test.models.PartInfoModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PicklistActivity extends Activity implements IAddToCartActivity {

    /**
     * The clear and add dialogs call reloadCart on this field, so it must point at the fragment
     * actually shown in the container.
     */
    CartListFragment fragment = null;
    DatabaseHandler db;
    SessionManager session = null;
    SharedPreferences sharedPref;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picklist);

        // Same preferences file PageActivity uses, so both screens share one SessionManager
        // instance.
        sharedPref = getSharedPreferences("com.mcdox.ipc_preferences", MODE_PRIVATE);
        session = SessionManager.getInstance(sharedPref);

        // After recreation the fragment manager restores the list it already holds, and that one is
        // kept; otherwise a new instance is made, and added on first creation only.
        fragment = (CartListFragment) getFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new CartListFragment();
        }

        // On recreation the container already holds the restored fragment, so adding again would
        // place a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }

        registerScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picklist, menu);
        MenuItem item = menu.findItem(R.id.action_export);
        // Export is offered only when the session's DBS state is true.
        item.setVisible(session.getDbsState());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_discard:
                showClearCartDialog();
                return true;
            case R.id.action_email:
                sendEmail();
                return true;
            case R.id.action_export:
                exportPickList();
                return true;
            case R.id.action_add:
                showAddToCartDialog();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_library:
                Intent intentLibrary = new Intent(this, LibraryActivity.class);
                startActivity(intentLibrary);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearCartDialog() {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.Cart_ClearCartTitle))
                .setMessage(getResources().getString(R.string.Cart_ClearCartWarning))
                .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Emptying the database alone would leave old rows on screen, so the list
                        // is reloaded straight after.
                        DatabaseHandler db = new DatabaseHandler(getBaseContext(), null, null);
                        db.emptyCart();
                        fragment.reloadCart();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Cancel), null)
                .show();
    }

    private void sendEmail() {
        Log.i("Email", "Send email");

        // ACTION_SENDTO with the mailto data set below limits the chooser to email apps; setData
        // also clears the type set on the next line.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");

        // The stamp is year, short month name, day and time in the device locale, joined to the
        // subject after " - ".
        String currentDateandTime = new SimpleDateFormat("yyyy.MMM.dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // Set the subject of the email.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title2) + " - " + currentDateandTime);

        // Populate the content of the email.
        String partNumber;
        String partDescription;
        String quantity;
        String comments;

        StringBuilder sb = new StringBuilder();

        DatabaseHandler db = new DatabaseHandler(this, null, null);
        Cursor c = db.getCartItemsCursor();

        // Items are numbered from 1, and each one becomes a block such as "1:" followed by part
        // number, quantity, description and comments lines, with a blank line between blocks.
        int count = 1;
        while (c.moveToNext()) {
            partNumber = c.getString(c.getColumnIndexOrThrow("PartNumber"));
            partDescription = c.getString(c.getColumnIndexOrThrow("PartDescription"));
            quantity = c.getString(c.getColumnIndexOrThrow("Quantity"));
            comments = c.getString(c.getColumnIndexOrThrow("Comments"));

            sb.append(count);
            sb.append(":\n");

            sb.append(getResources().getString(R.string.PartNumber));
            sb.append(" : ");
            sb.append(partNumber);
            sb.append("\n");

            sb.append(getResources().getString(R.string.Quantity));
            sb.append(" : ");
            sb.append(quantity);
            sb.append("\n");

            sb.append(getResources().getString(R.string.PartDescription));
            sb.append(" : ");
            sb.append(partDescription);
            sb.append("\n");

            sb.append(getResources().getString(R.string.Comments));
            sb.append(" : ");
            sb.append(comments);
            sb.append("\n\n");

            count++;
        }
        // The cursor is fully read into sb before it is closed, so the text no longer needs it.
        c.close();


        // Set the contents of the email.
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // Make sure only email clients respond.
        emailIntent.setData(Uri.parse("mailto:"));

        // Add email intent extra
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {session.getEmailDealer() });

        try {
            // The chooser throws ActivityNotFoundException when no app can take the intent, which
            // the catch turns into a toast.
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.Picklist)));
            Log.i("Email", "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAddToCartDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back close the dialog.
        ft.addToBackStack(null);

        AddToCartFragment atc = AddToCartFragment.newInstance("", "", "", "", "1", "", "", true, false, true);
        atc.show(ft, "dialog");
        // Set after show; the cart list is reloaded whenever the dialog is dismissed, whether or
        // not an item was added.
        atc.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fragment.reloadCart();
            }
        });
    }

    /**
     * This screen shows the cart itself, so the menu carries no count.
     */
    @Override
    public void updateItemCount(int count) {
        // do nothing
    }

    private void registerScreenView() {
        // [START screen_view_hit]
        Tracker t = ((IPCApplication) getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Cart");
        t.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
    }

    /**
     * Opens a cursor of its own for each export, so a second export started before the first one
     * ends reads its own rows. The rows are read and sent on a worker thread, and the result toast
     * is posted through handler, which was created on the UI thread.
     */
    public void exportPickList() {
        if (db == null) {
            db = new DatabaseHandler(this, null, session);
        }
        // Opened on the UI thread but read and closed only by the worker thread below.
        final Cursor c = db.getCartItemsCursor();

        Toast.makeText(getApplicationContext(), R.string.ExportPicklist, Toast.LENGTH_LONG).show();

        new Thread() {
            @Override
            public void run() {
                // Parse the cursor into a PartInfoModel.
                PartInfoModel model = new PartInfoModel();
                CartItem ci;
                // An empty cart skips the loop, and a model with no parts is still sent.
                if (c.moveToFirst()) {
                    do {
                        ci = CartItem.bindFromCursor(c);

                        String partNumber = ci.PartNumber;
                        String partDescription = ci.PartDescription;
                        // CartItem keeps the quantity as an int, and the request takes it as text,
                        // so 2 becomes "2".
                        String quantity = Integer.toString(ci.Quantity);

                        PartDetailsRequest pdr = new PartDetailsRequest(partNumber, partDescription, quantity);
                        model.Parts.add(pdr);

                    } while (c.moveToNext());
                }

                DbsController controller = new DbsController(getBaseContext(), session);
                // Blocks the worker thread until the export ends; the boolean picks which result
                // toast is shown.
                final boolean response = controller.exportDbsPartInfo(model);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (response) {
                            Toast.makeText(getApplicationContext(), R.string.ThePicklistWasExportedSuccessfully, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.ThereWasAnErrorWhenExportingPicklist, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Closed after the export call, so the cursor stays open for the whole network
                // request.
                c.close();
            }
        }.start();
    }
}
