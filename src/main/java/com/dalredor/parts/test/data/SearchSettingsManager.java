/*
 * Reads and writes search options stored in SharedPreferences and maps the stored strings to the
 * int constants below. The single instance is created on the first getInstance call and bound to
 * the preferences given then. Later calls return that instance and ignore their argument. The
 * three getters fall back to a default constant for unrecognised strings, getBrands builds a list
 * of names from per-brand boolean keys, and setTocSearchBy is the only writer.
 */
package com.dalredor.parts.test.data;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class SearchSettingsManager {
    /**
     * SEARCH_BY_PartNumber (3) is returned by both getSearchBy and getTocSearchBy. The sort codes
     * overlap the search codes, since SORT_BY_Model and SEARCH_BY_PAGETITLE are both 4, so values
     * from different groups must not be compared.
     */
    public final static int SEARCH_BY_BOOKTITLE = 1;
    public final static int SEARCH_BY_SerialNumber = 2;
    public final static int SEARCH_BY_PartNumber = 3;
    public final static int SEARCH_BY_PAGETITLE = 4;
    public final static int SEARCH_BY_PartDescription = 5;


    public final static int SORT_BY_Model= 4;
    public final static int SORT_BY_CatalogNo= 5;
    public final static int SORT_BY_OnlineBooks = 6;
    public final static int SORT_BY_OfflineBooks = 7;


    private static SearchSettingsManager instance = null;

    /**
     * The preferences argument matters only on the first call, because every later call returns
     * the existing instance.
     */
    public static SearchSettingsManager getInstance(SharedPreferences p) {
        if (instance == null) {
            instance = new SearchSettingsManager(p);
        }
        return instance;
    }

    private SharedPreferences sharedPref;
    private SearchSettingsManager(SharedPreferences sharedPref) {
        super();
        this.sharedPref = sharedPref;
    }

    /**
     * A missing key defaults to "BookTitle", and any other unrecognised string also gives
     * SEARCH_BY_BOOKTITLE. For example, "PageTitle" stored under search_by_list returns 1.
     */
    public int getSearchBy() {
        String searchBy = sharedPref.getString("search_by_list", "BookTitle");
        if (searchBy.contentEquals("BookTitle")) {
            return SEARCH_BY_BOOKTITLE;
        } else if (searchBy.contentEquals("SerialNumber")) {
            return SEARCH_BY_SerialNumber;
        } else if (searchBy.contentEquals("PartNumber")) {
            return SEARCH_BY_PartNumber;
        }

      return SEARCH_BY_BOOKTITLE;
    }

    /**
     * A missing key defaults to "PageTitle", and any unrecognised string also gives
     * SEARCH_BY_PAGETITLE.
     */
    public int getTocSearchBy() {
        String searchBy = sharedPref.getString("search_by_toc_list", "PageTitle");
        if (searchBy.contentEquals("PageTitle")) {
            return SEARCH_BY_PAGETITLE;
        } else if (searchBy.contentEquals("PartDescription")) {
            return SEARCH_BY_PartDescription;
        } else if (searchBy.contentEquals("PartNumber")) {
            return SEARCH_BY_PartNumber;
        }

        return SEARCH_BY_PAGETITLE;
    }

    /**
     * val must be "PageTitle", "PartDescription" or "PartNumber", or else getTocSearchBy falls
     * back to page title. commit writes synchronously, and its boolean result is discarded.
     */
    public void setTocSearchBy(String val) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("search_by_toc_list", val);
        editor.commit();
    }

    /**
     * The value comes from the preferences object's hashCode, not from any setting read by the
     * other getters.
     */
    public int getCurrentId() {
        return sharedPref.hashCode();
    }

    /**
     * A missing key gives SORT_BY_Model (4), but an unrecognised string gives SORT_BY_CatalogNo
     * (5), so these two defaults differ.
     */
    public int getSortBy() {
        String sortBy = sharedPref.getString("sort_by_list", "Model");
        if (sortBy.contentEquals("Model")) {
            return SORT_BY_Model;
        }  else if (sortBy.contentEquals("CatalogNo")) {
            return SORT_BY_CatalogNo;
        } else if (sortBy.contentEquals("OnlineBooks")) {
            return SORT_BY_OnlineBooks;
        } else if (sortBy.contentEquals("OfflineBooks")) {
            return SORT_BY_OfflineBooks;
        }

        return SORT_BY_CatalogNo;
    }

    /**
     * Each preference key that is absent counts as false. Names are added in the fixed order of
     * the checks below, so the result is empty when no key is true.
     */
    public ArrayList<String> getBrands() {
        ArrayList<String> result = new ArrayList<String>();
        // Key suffixes and display names differ in spelling for several entries, so keep each key
        // paired with its name exactly as written here.
        if (sharedPref.getBoolean("pref_search_brand_challenger", false)) {
            result.add("Challenger");
        }
        if (sharedPref.getBoolean("pref_search_brand_fendt", false)) {
            result.add("Fendt");
        }
        if (sharedPref.getBoolean("pref_search_brand_mf", false)) {
            result.add("Massey Ferguson");
        }
        if (sharedPref.getBoolean("pref_search_brand_valtra", false)) {
            result.add("Valtra");
        }
        if (sharedPref.getBoolean("pref_search_brand_AGChem", false)) {
            result.add("Ag-Chem");
        }
        if (sharedPref.getBoolean("pref_search_brand_AGCO", false)) {
            result.add("AGCO");
        }
        if (sharedPref.getBoolean("pref_search_brand_AGCOAllis", false)) {
            result.add("AGCO Allis");
        }
        if (sharedPref.getBoolean("pref_search_brand_Agcostar", false)) {
            result.add("Agcostar");
        }
        if (sharedPref.getBoolean("pref_search_brand_Farmhand", false)) {
            result.add("Farmhand");
        }
        if (sharedPref.getBoolean("pref_search_brand_Fella", false)) {
            result.add("Fella");
        }
        if (sharedPref.getBoolean("pref_search_brand_GeneralPublications", false)) {
            result.add("General Publications");
        }
        if (sharedPref.getBoolean("pref_search_brand_Gleaner", false)) {
            result.add("Gleaner");
        }
        if (sharedPref.getBoolean("pref_search_brand_Glencoe", false)) {
            result.add("Glencoe");
        }
        if (sharedPref.getBoolean("pref_search_brand_Hesston", false)) {
            result.add("Hesston");
        }
        if (sharedPref.getBoolean("pref_search_brand_Laverda", false)) {
            result.add("Laverda");
        }
        if (sharedPref.getBoolean("pref_search_brand_Loral", false)) {
            result.add("Loral");
        }
        if (sharedPref.getBoolean("pref_search_brand_NewIdea", false)) {
            result.add("New Idea");
        }
        if (sharedPref.getBoolean("pref_search_brand_SpraCoupe", false)) {
            result.add("Spra-Coupe");
        }
        if (sharedPref.getBoolean("pref_search_brand_Sunflower", false)) {
            result.add("Sunflower");
        }
        if (sharedPref.getBoolean("pref_search_brand_Tye", false)) {
            result.add("Tye");
        }
        if (sharedPref.getBoolean("pref_search_brand_White", false)) {
            result.add("White");
        }
        if (sharedPref.getBoolean("pref_search_brand_WhitePlanters", false)) {
            result.add("White Planters");
        }
        if (sharedPref.getBoolean("pref_search_brand_Willmar", false)) {
            result.add("Willmar");
        }
        if (sharedPref.getBoolean("pref_search_brand_GSI", false)) {
            result.add("GSI");
        }
        return result;
    }
}
