/*
 * Shows the search settings screen and keeps it in step with one named preferences file. onCreate
 * points the preference manager at that file and inflates the screen. For each of three list
 * preferences it fills a missing value from the file, shows the matching display title as the
 * summary, and writes each new choice back. A master checkbox pushes its checked state onto
 * twenty-four brand checkboxes. Three private helpers turn a stored code into a string-array title
 * by fixed position.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.SearchSettingsManager;

public class SearchSettingsFragment extends PreferenceFragment {
    /**
     * Handle on the same named file the preference manager writes to; the three list listeners
     * commit to it directly.
     */
    SharedPreferences sp;
    SearchSettingsManager session;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before addPreferencesFromResource, because the inflated preferences load
        // their initial values from whichever file the manager names at that moment; reversing the
        // order would read the manager's default file instead.
        getPreferenceManager().setSharedPreferencesName("com.mcdox.ipc_preferences");
        // Every key looked up below must be declared in this XML; findPreference returns null for
        // a missing key and the calls that follow would then throw.
        addPreferencesFromResource(R.xml.search_settings);

        Activity activity = getActivity();
        // The fragment's preferences are stored in this private named file, which other readers share.
        sp = activity.getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
        session = SearchSettingsManager.getInstance(sp);

        ListPreference searchBy = (ListPreference) findPreference("search_by_list");
        // A list with no persisted value reports null; the fallback reads the same key from sp, or
        // uses "BookTitle" when it is absent, so the summary helper never receives null.
        if (searchBy.getValue() == null) {
            // to ensure we don't get a null value
            searchBy.setValue(sp.getString("search_by_list", "BookTitle"));
        }
        searchBy.setSummary(getSearchBySummary(searchBy.getValue()));
        searchBy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            // Returning true accepts the change, so the ListPreference also persists newValue
            // itself; the explicit commit writes the same key to the same file synchronously
            // before returning.
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // newValue is the selected entry value, e.g. "PartNumber", which the helper turns
                // into titles[2].
                pref.setSummary(getSearchBySummary(newValue.toString()));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("search_by_list", newValue.toString());
                editor.commit();
                return true;
            }
        });

        // Same pattern as the search-by list, with "Model" as the fallback code.
        ListPreference sortBy = (ListPreference) findPreference("sort_by_list");
        if (sortBy.getValue() == null) {
            // to ensure we don't get a null value
            sortBy.setValue(sp.getString("sort_by_list", "Model"));
        }
        sortBy.setSummary(getSortBySummary(sortBy.getValue()));
        sortBy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference pref, Object newValue) {
                pref.setSummary(getSortBySummary(newValue.toString()));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("sort_by_list", newValue.toString());
                editor.commit();
                return true;
            }
        });

        // Same pattern again for the table-of-contents search, falling back to "PageTitle".
        ListPreference searchByToc = (ListPreference) findPreference("search_by_toc_list");
        if (searchByToc.getValue() == null) {
            // to ensure we don't get a null value
            searchByToc.setValue(sp.getString("search_by_toc_list", "PageTitle"));
        }
        searchByToc.setSummary(getSearchByTocSummary(searchByToc.getValue()));
        searchByToc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference pref, Object newValue) {
                pref.setSummary(getSearchByTocSummary(newValue.toString()));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("search_by_toc_list", newValue.toString());
                editor.commit();
                return true;
            }
        });


        // Each brand checkbox is looked up once and held in a final local so the anonymous
        // listener below can capture it; adding a brand needs both a lookup here and a setChecked
        // call in that listener.
        final CheckBoxPreference allBrandsPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_allbrands");
        final CheckBoxPreference checkboxChallengerPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_challenger");
        final CheckBoxPreference checkboxFendtPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_fendt");
        final CheckBoxPreference checkboxMfPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_mf");
        final CheckBoxPreference checkboxValtraPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_valtra");

        final CheckBoxPreference checkboxAGChemPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_AGChem");
        final CheckBoxPreference checkboxAGCOPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_AGCO");
        final CheckBoxPreference checkboxAGCOAllisPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_AGCOAllis");
        final CheckBoxPreference checkboxAgcostarPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Agcostar");

        final CheckBoxPreference checkboxFarmhandPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Farmhand");
        final CheckBoxPreference checkboxFellaPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Fella");

        final CheckBoxPreference checkboxGeneralPublicationsPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_GeneralPublications");
        final CheckBoxPreference checkboxGleanerPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Gleaner");
        final CheckBoxPreference checkboxGlencoePref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Glencoe");

        final CheckBoxPreference checkboxHesstonPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Hesston");
        final CheckBoxPreference checkboxLaverdaPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Laverda");
        final CheckBoxPreference checkboxLoralPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Loral");
        final CheckBoxPreference checkboxNewIdeaPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_NewIdea");
        final CheckBoxPreference checkboxSpraCoupePref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_SpraCoupe");
        final CheckBoxPreference checkboxSunflowerPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Sunflower");
        final CheckBoxPreference checkboxTyePref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Tye");
        final CheckBoxPreference checkboxWhitePref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_White");
        final CheckBoxPreference checkboxWhitePlantersPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_WhitePlanters");
        final CheckBoxPreference checkboxWillmarPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_Willmar");
        final CheckBoxPreference checkboxGSIPref = (CheckBoxPreference)getPreferenceManager().findPreference("pref_search_brand_GSI");

        // toggling "all brands" checks or unchecks every brand checkbox
        allBrandsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Log.d("MyApp", "Pref " + preference.getKey() + " changed to " + o.toString());
                Boolean isChecked;
                if(o.toString() == "true") isChecked = true;
                else isChecked = false;
                // Only the all-brands box has a listener, so checking or unchecking a single brand
                // leaves the all-brands box unchanged.
                checkboxChallengerPref.setChecked(isChecked);
                checkboxFendtPref.setChecked(isChecked);
                checkboxMfPref.setChecked(isChecked);
                checkboxValtraPref.setChecked(isChecked);

                checkboxAGChemPref.setChecked(isChecked);
                checkboxAGCOPref.setChecked(isChecked);
                checkboxAGCOAllisPref.setChecked(isChecked);
                checkboxAgcostarPref.setChecked(isChecked);

                checkboxFarmhandPref.setChecked(isChecked);
                checkboxFellaPref.setChecked(isChecked);

                checkboxGeneralPublicationsPref.setChecked(isChecked);
                checkboxGleanerPref.setChecked(isChecked);
                checkboxGlencoePref.setChecked(isChecked);

                checkboxHesstonPref.setChecked(isChecked);
                checkboxLaverdaPref.setChecked(isChecked);
                checkboxLoralPref.setChecked(isChecked);
                checkboxNewIdeaPref.setChecked(isChecked);
                checkboxSpraCoupePref.setChecked(isChecked);
                checkboxSunflowerPref.setChecked(isChecked);
                checkboxTyePref.setChecked(isChecked);
                checkboxWhitePref.setChecked(isChecked);
                checkboxWhitePlantersPref.setChecked(isChecked);
                checkboxWillmarPref.setChecked(isChecked);
                checkboxGSIPref.setChecked(isChecked);
                // Returning true lets the all-brands box keep its new state; each setChecked above
                // persists its own brand key.
                return true;
            }
        });
    }

    /**
     * Maps a stored search-by code to its title by fixed position in pref_search_by_titles, e.g.
     * "SerialNumber" gives titles[1]; any other code gives an empty summary. The array order must
     * match these three branches, and value must be non-null because compareTo is called on it.
     */
    private String getSearchBySummary(String value) {
        String[] titles = getResources().getStringArray(R.array.pref_search_by_titles);
        if( value.compareTo("BookTitle") == 0 )
            return titles[0];
        else if( value.compareTo("SerialNumber") == 0 )
            return titles[1];
        else if( value.compareTo("PartNumber") == 0 )
            return titles[2];
        else
            return "";
    }
    /**
     * Same mapping for sort codes over four positions: "Model" 0, "CatalogNo" 1, "OnlineBooks" 2,
     * "OfflineBooks" 3; an unknown code gives "".
     */
    private String getSortBySummary(String value) {
        String[] titles = getResources().getStringArray(R.array.pref_sort_by_titles);
        if( value.compareTo("Model") == 0 )
            return titles[0];
        else if( value.compareTo("CatalogNo") == 0 )
            return titles[1];
        else if( value.compareTo("OnlineBooks") == 0 )
            return titles[2];
        else if( value.compareTo("OfflineBooks") == 0 )
            return titles[3];
        else
            return "";
    }
    /**
     * Same mapping for table-of-contents codes; "PartNumber" sits at index 1 here but at index 2
     * in the search-by helper, so each helper reads only its own array.
     */
    private String getSearchByTocSummary(String value) {
        String[] titles = getResources().getStringArray(R.array.pref_search_by_toc_titles);
        if( value.compareTo("PageTitle") == 0 )
            return titles[0];
        else if( value.compareTo("PartNumber") == 0 )
            return titles[1];
        else if( value.compareTo("PartDescription") == 0 )
            return titles[2];
        else
            return "";
    }
}
