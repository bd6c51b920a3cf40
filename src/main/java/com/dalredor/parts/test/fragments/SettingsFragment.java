/*
 * Builds the main settings screen and wires each preference to an action. onCreate inflates the
 * layout, gets the SessionManager from the manager's default preferences, and builds a Prefs
 * wrapper and a DatabaseHandler. It then attaches listeners for the biometric switch, clearing
 * cached files, resetting the local index, signing out, choosing a language, showing terms,
 * changing the password, opening help, and testing the remote parts service on a worker thread. It
 * also fills labels with the app version, dealer contacts and login email. The public
 * clearLocalContent and refreshLocalIndex also run together after a language change.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.dalredor.parts.test.ChangePasswordActivity;
import com.dalredor.parts.test.IPCApplication;
import com.dalredor.parts.test.MainActivity;
import com.dalredor.parts.test.Prefs;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DbsController;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.utils.FileCache;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.Helpshift;

import java.util.HashMap;

public class SettingsFragment extends PreferenceFragment {
    DatabaseHandler db;
    SessionManager session;
    Handler handler = new Handler();
    /**
     * Set once in onCreate; logout uses it to start MainActivity and to set the host's result.
     */
    Activity activity;
    Prefs prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // setting session instance with default shared preferences (off current activity)
        session = SessionManager.getInstance(this.getPreferenceManager().getSharedPreferences());

        activity = this.getActivity();
        prefs = new Prefs(activity);
        // Built after session because the handler is given that same session instance.
        db = new DatabaseHandler(activity, null, session);

        // Only this preference is null-checked, so the screen works whether or not the layout
        // declares the switch; every other key looked up here must exist.
        SwitchPreference biometricSwitch = (SwitchPreference) findPreference("biometric_auth_switch");
        if (biometricSwitch != null) {
            // The switch's shown state is copied from Prefs rather than from its own stored value,
            // so Prefs decides what the user sees.
            if ( prefs.isSwitchEnable() )
                biometricSwitch.setChecked(true);
            else
                biometricSwitch.setChecked(false);

            biometricSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // SwitchPreference delivers the new state as a Boolean, so the cast holds;
                    // returning true lets the switch keep that state.
                    boolean isChecked = (Boolean) newValue;
                    Log.e("isChecked", "onPreferenceChange:isChecked " + isChecked);
                    prefs.setIsSwitchEnable(isChecked);
                    return true;
                }
            });
        }

        Preference btn_ClearLocalContent = findPreference("btn_ClearLocalContent");
        btn_ClearLocalContent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return clearLocalContent();
            }
        });

        Preference btn_RefreshLocalIndex = findPreference("btn_RefreshLocalIndex");
        btn_RefreshLocalIndex.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return refreshLocalIndex();
            }
        });

        Preference btn_SignOut = findPreference("btn_SignOut");
        btn_SignOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return logout();
            }
        });

        ListPreference selectLanguages = (ListPreference) findPreference("languages_list");
        // A missing list value falls back to the session's language code before the summary is
        // built from it.
        if (selectLanguages.getValue() == null) {
            // to ensure we don't get a null value
            selectLanguages.setValue(session.getLanguageCode());
        }
        // The summary shows the raw stored code, not a display title.
        selectLanguages.setSummary(selectLanguages.getValue().toString());

        selectLanguages.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference pref, Object newValue) {
                pref.setSummary(newValue.toString());

                // setLanguageCode reports whether the session accepted the new code. Only then are
                // cached files cleared and the local database reset, the same as pressing both
                // buttons. A false result leaves local data alone.
                if (session.setLanguageCode(newValue.toString())) {
                    clearLocalContent();
                    refreshLocalIndex();
                }
                return true;
            }
        });

        Preference btn_TermsOfUse = findPreference("btn_TermsOfUse");
        btn_TermsOfUse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The terms string resource holds HTML, rendered through Html.fromHtml; the OK
                // button has no listener and simply closes the dialog.
                new AlertDialog.Builder(SettingsFragment.this.getActivity())
                        .setTitle(R.string.TermsOfUse)
                        .setMessage(Html.fromHtml(getString(R.string.terms)))
                        .setPositiveButton(R.string.OK, null)
                        .show();
                return true;
            }
        });

        Preference btn_ChangePassword = findPreference("btn_ChangePassword");
        btn_ChangePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsFragment.this.getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                return true;
            }
        });

        PreferenceCategory mCategory = (PreferenceCategory) findPreference("cat_Support");
        Preference btn_Help = findPreference("btn_Help");
        btn_Help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // An empty configuration map, so Helpshift shows its FAQs with default options.
                HashMap<String,Object> config = new HashMap<String,Object>();
                Helpshift.showFAQs(SettingsFragment.this.getActivity(), config);
                return true;
            }
        });
        final Preference btn_checkDbs = findPreference("btn_checkDbs");
        // The summary first reflects the last stored service state, before any new test runs.
        if( session.getDbsState() )
            btn_checkDbs.setSummary(R.string.PartsInformationServiceOK);
        else
            btn_checkDbs.setSummary(R.string.PartsInformationServiceFailed);

        // When the service is disabled, the entry is disabled and removed from the Support
        // category, so it does not appear; the removal only works while it is a child of
        // cat_Support.
        if( session.IsDBSEnabled() )
        {
            btn_checkDbs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The toast and the checking summary appear at once; the summary is replaced
                    // when the worker posts its result.
                    Toast.makeText(SettingsFragment.this.getActivity(), R.string.CheckingPartInformationServiceConnection, Toast.LENGTH_LONG).show();
                    btn_checkDbs.setSummary(R.string.CheckingPartInformationServiceConnection);
                    // The connection test runs on a worker thread. handler is bound to the thread
                    // that constructed the fragment, so posting through it moves the toast and
                    // summary update back to that thread. Both use the activity kept in onCreate,
                    // because the screen may have been left and the fragment detached by then.
                    Thread t = new Thread() {
                        public void run() {
                            DbsController dbs = new DbsController(activity.getBaseContext(), session);
                            // The network test blocks, so it runs off the UI thread; result is
                            // final so the posted Runnable can read it.
                            final boolean result = dbs.getTestRemoteConection();
                            handler.post(new Runnable() {
                                public void run() {
                                    if (result) {
                                        Toast.makeText(activity, R.string.PartsInformationServiceOK, Toast.LENGTH_SHORT).show();
                                        btn_checkDbs.setSummary(R.string.PartsInformationServiceOK);
                                    }
                                    else {
                                        Toast.makeText(activity, R.string.PartsInformationServiceFailed, Toast.LENGTH_SHORT).show();
                                        btn_checkDbs.setSummary(R.string.PartsInformationServiceFailed);
                                    }
                                }
                            });
                        }
                    };
                    t.start();
                    return true;
                }
            });
            btn_checkDbs.setEnabled(true);
        }
        else {
            btn_checkDbs.setEnabled(false);
            mCategory.removePreference(btn_checkDbs);
        }

        Preference lbl_Version = findPreference("lbl_Version");
        Preference lbl_User = findPreference("lbl_User");

        final Preference btn_dealer_email = findPreference("btn_dealer_email");
        final Preference btn_dealer_contact = findPreference("btn_dealer_contact");

        // getPackageInfo can throw NameNotFoundException; if it does, the rest of this block is
        // skipped, including the dealer titles, the user label and the saved login email.
        try {
            PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            lbl_Version.setSummary(version);
            Log.e("1", btn_dealer_email.getTitle().toString());
            Log.e("2", session.getEmailDealer().toString());
            Log.e("3", btn_dealer_contact.getTitle().toString());
            Log.e("4", session.getContactDealer().toString());
            // Each dealer title gets its value appended after ": ", or "N/A" when the stored value
            // is empty; e.g. a title "Email" with an empty value becomes "Email: N/A". The title
            // is reinflated from XML on each onCreate, so the suffixes do not pile up.
            if(!session.getEmailDealer().isEmpty())
                btn_dealer_email.setTitle(btn_dealer_email.getTitle() + ": " + session.getEmailDealer());
            else
                btn_dealer_email.setTitle(btn_dealer_email.getTitle() + ": " + "N/A");
            if(!session.getContactDealer().isEmpty())
                btn_dealer_contact.setTitle(btn_dealer_contact.getTitle() + ": " + session.getContactDealer());
            else
                btn_dealer_contact.setTitle(btn_dealer_contact.getTitle() + ": " + "N/A");

            lbl_User.setTitle(R.string.User);
            lbl_User.setSummary(session.getLoginEmail());
            // Copies the session's login email into Prefs so that store holds it too.
            prefs.setLoginUserEmail(session.getLoginEmail());
        }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
    }

    /**
     * Deletes cached files, sets every catalog's index status to STATUS_INDEX, flags catalogs for
     * reload, and sends an analytics event. It always returns true, so the click counts as handled.
     */
    public boolean clearLocalContent()
    {
        FileCache fileCache = new FileCache(getActivity());
        fileCache.clear();
        Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.CompletedClearingLocalContent), Toast.LENGTH_LONG).show();

        db.updateCatalogsIndexStatus(CatalogIndex.STATUS_INDEX);
        session.setMustReloadCatalogs(true);

        // Get tracker.
        Tracker t = ((IPCApplication) getActivity().getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory("data").setAction("clearLocalData").build());

        return true;
    }

    /**
     * Empties the local database, clears the last review date and flags catalogs for reload.
     * Unlike clearLocalContent, it leaves cached files in place and sends no analytics event. It
     * always returns true, so the click counts as handled.
     */
    public boolean refreshLocalIndex()
    {
        db.clearDB();
        Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.CompletedRefreshingLocalIndex), Toast.LENGTH_LONG).show();
        session.setLastReviewDate(null);
        session.setMustReloadCatalogs(true);
        return true;
    }

    private boolean logout() {
        // These four Prefs flags are set before session.logOut runs, so they stay set even when
        // logging out fails.
        prefs.setIsFromSignout(true);
        prefs.setIsFromPassword(false);
        prefs.setIsFirstTimeSignout(true);
        prefs.setIsSignoutLoginSucessfull(false);

        if (session.logOut()) {
            Intent i = new Intent(activity, MainActivity.class);
            // With CLEAR_TOP, when a MainActivity instance is already in the task, the activities
            // above it are finished and that instance receives the intent.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Toast.makeText(this.getActivity().getApplicationContext(), "Can't log out. Please try again or report this issue.", Toast.LENGTH_LONG).show();
            // On failure the host activity gets RESULT_OK but is not finished here, so the user
            // stays on the settings screen.
            activity.setResult(Activity.RESULT_OK);
        }
        return true;
    }
}
