/*
 * Holds application settings parsed from a JSON object, where the constructor copies each
 * recognised key into the public field of the same name. A key missing from the JSON leaves its
 * field at the default: null for strings and lists, false for booleans. A value of the wrong type
 * makes the org.json getters throw JSONException, and the constructor passes that on to its
 * caller.
 */
package com.dalredor.parts.test.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSettings {
    public String NotificationsEmail;
    public boolean AllowOfflineAccess;
    public String LocalizedPartNumberFieldName;
    public String LocalizedPartNumberFieldName2;
    public boolean PartsInformationServiceEnabled;
    public List<String> Brands;
    public List<String> PartsInformationServiceFields;
    public String ConsoleUrl;

    public ApplicationSettings(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("NotificationsEmail"))
            NotificationsEmail = jsonObject.getString("NotificationsEmail");

        if (jsonObject.has("AllowOfflineAccess"))
            AllowOfflineAccess = jsonObject.getBoolean("AllowOfflineAccess");

        if (jsonObject.has("LocalizedPartNumberFieldName"))
            LocalizedPartNumberFieldName = jsonObject.getString("LocalizedPartNumberFieldName");

        if (jsonObject.has("LocalizedPartNumberFieldName2"))
            LocalizedPartNumberFieldName2 = jsonObject.getString("LocalizedPartNumberFieldName2");

        if (jsonObject.has("PartsInformationServiceEnabled"))
            PartsInformationServiceEnabled = jsonObject.getBoolean("PartsInformationServiceEnabled");


        // Brands is null when the key is absent but an empty list when the array is empty, so
        // callers can tell the two cases apart. Each element must be readable as a string.
        if (jsonObject.has("Brands")) {
            Brands = new ArrayList<>();
            JSONArray jBrands = jsonObject.getJSONArray("Brands");
            for (int i = 0; i < jBrands.length(); i++)
                Brands.add(jBrands.getString(i));
        }

        // Same pattern as Brands: the list exists only if the key does, and keeps the array order.
        if (jsonObject.has("PartsInformationServiceFields")) {
            PartsInformationServiceFields = new ArrayList<>();
            JSONArray jPartsInformationServiceFields = jsonObject.getJSONArray("PartsInformationServiceFields");
            for (int i = 0; i < jPartsInformationServiceFields.length(); i++)
                PartsInformationServiceFields.add(jPartsInformationServiceFields.getString(i));
        }
    }
}
