/*
 * Runs lookups against the backend's global search endpoint and turns its Results array into a
 * list. Serial number and MUO lookups give catalog ids, while part number and description lookups
 * give GlobalSearchDocument objects. Each method performs a GET, parses the JSON object and keeps
 * at most the first 100 results. The serial, part number and description terms are URI-encoded
 * into a path given to constructURI. The MUO term is Base64-encoded and added with Uri.Builder
 * onto a fixed absolute address.
 */
package com.dalredor.parts.test.data;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiResponse;
import com.dalredor.parts.test.models.GlobalSearchDocument;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchController extends APIController {

    public SearchController(Context context, SessionManager sessionManager) {
        super(context, sessionManager);
    }

    /**
     * A missing Results array or catalog_id throws a JSONException, which returns null. An empty
     * Results array returns an empty list.
     */
    public List<String> SearchBySerialNumber(String serial, String models) {
        URI uri = constructURI("search/global?q=" + Uri.encode(serial) + "&fields=type&values=serialnumber");
        ApiResponse response = doJSONRequestGET(uri, null, false);
        List<String> res;

        try {
            JSONObject data = (JSONObject) response.json.nextValue();
            JSONArray jsonArray = data.getJSONArray("Results");
            res = new ArrayList<String>();
            // The cap limits output, so 250 results give 100 ids and 30 results give 30.
            for (int i = 0; i < Math.min(jsonArray.length(), 100); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                res.add(item.getString("catalog_id"));
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other lookups, a JSONException here returns an empty list rather than null.
     */
    public List<String> SearchByMUO(String muo, String models) {
        try {
            // NO_WRAP produces no line breaks. appendQueryParameter then percent-encodes the
            // Base64 characters '+', '/' and '='. For example, "AB" encodes to "QUI=".
            muo = Base64.encodeToString(muo.getBytes(), Base64.NO_WRAP).replace("\n", "");
            ApiResponse response = doJSONRequestGET(Uri.parse("https://api.partscatalog.example/api/search/global").buildUpon()
                    .appendQueryParameter("q", muo)
                    .appendQueryParameter("encoded", "true")
                    .appendQueryParameter("fields", "type")
                    .appendQueryParameter("values", "muo").build(), false);

            JSONObject data = (JSONObject) response.json.nextValue();
            JSONArray jsonArray = data.getJSONArray("Results");
            List<String> res = new ArrayList<String>();

            for (int i = 0; i < Math.min(jsonArray.length(), 100); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                res.add(item.getString("catalog_id"));
            }
            return res;

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }

    /**
     * books and langCode are appended without encoding, so they must already be URL-safe. books
     * becomes the value after "partno,". A JSONException returns null.
     */
    public List<GlobalSearchDocument> searchTocByPartNumber(String books, String partNumber, String langCode) {
        URI uri = constructURI("search/global?q=" + Uri.encode(partNumber) + "&fields=type,catalog_id&values=partno,"+ books +"&langcode="+langCode);
        ApiResponse response = doJSONRequestGET(uri, null, false);
        List<GlobalSearchDocument> res;
        try {
            JSONObject data = (JSONObject) response.json.nextValue();
            JSONArray jsonArray = data.getJSONArray("Results");
            res = new ArrayList<GlobalSearchDocument>();
            for (int i = 0; i < Math.min(jsonArray.length(), 100); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                res.add(new GlobalSearchDocument(item));
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This mirrors searchTocByPartNumber but uses the partdesc value. The description is
     * URI-encoded, while books and lang are inserted as they are.
     */
    public List<GlobalSearchDocument> searchTocByPartDescription(String books, String description, String lang) {
        URI uri = constructURI("search/global?q=" + Uri.encode(description) + "&fields=type,catalog_id&values=partdesc,"+ books+"&langcode="+lang);
        ApiResponse response = doJSONRequestGET(uri, null, false);
        List<GlobalSearchDocument> res;
        try {
            JSONObject data = (JSONObject) response.json.nextValue();
            JSONArray jsonArray = data.getJSONArray("Results");
            res = new ArrayList<GlobalSearchDocument>();
            for (int i = 0; i < Math.min(jsonArray.length(), 100); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                res.add(new GlobalSearchDocument(item));
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
