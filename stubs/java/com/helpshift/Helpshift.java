/*
 * Stand-in for the outside customer-support SDK, whose published build needs the vendor's account
 * keys, its own screens and the network, none of which this build has. It replaces only showFAQs,
 * the one member the app calls, and does no network: instead of the FAQ screen it shows a plain
 * dialog with the Help title.
 */
package com.helpshift;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalredor.parts.test.R;

import java.util.Map;

public class Helpshift {

    /** Shows a dialog titled Help with an OK button; config is not used. */
    public static void showFAQs(Activity activity, Map<String, Object> config) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Help)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
