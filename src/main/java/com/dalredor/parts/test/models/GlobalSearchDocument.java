/*
 * Maps one search hit from a JSON object onto fourteen public string fields that cover catalog,
 * page, entry and language data. Only the constructor fills them, and the class has no other
 * behavior.
 */
package com.dalredor.parts.test.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchDocument {
    public String appplication_space;
    public String catalog_id;
    public String catalog_title;
    public String catalog_category;
    public String franchise;
    public String language_code;
    public String page_id;
    public String page_title;
    /**
     * Page number is kept as a string, so non-numeric page labels pass through unchanged.
     */
    public String page_number;
    public String translations;
    public String entry_material_number;
    public String entry_description;
    public String title;
    public String type;

    /**
     * Each key is copied only when present, so a missing key leaves its field null rather than
     * failing. A present key whose value can't be read as a string throws JSONException, and the
     * whole document is lost.
     */
    public GlobalSearchDocument(JSONObject jo) throws JSONException {
        // The field name and its JSON key are spelled identically. Renaming only one of them means
        // the value is silently never read.
        if(jo.has("appplication_space")) {
            appplication_space = jo.getString("appplication_space");
        }
        if(jo.has("catalog_id")) {
            catalog_id = jo.getString("catalog_id");
        }
        if(jo.has("catalog_title")) {
            catalog_title = jo.getString("catalog_title");
        }
        if(jo.has("catalog_category")) {
            catalog_category = jo.getString("catalog_category");
        }
        if(jo.has("franchise")) {
            franchise = jo.getString("franchise");
        }
        if(jo.has("language_code")) {
            language_code = jo.getString("language_code");
        }
        if(jo.has("page_id")) {
            page_id = jo.getString("page_id");
        }
        if(jo.has("page_title")) {
            page_title = jo.getString("page_title");
        }
        if(jo.has("page_number")) {
            page_number = jo.getString("page_number");
        }
        if(jo.has("translations")) {
            translations = jo.getString("translations");
        }
        if(jo.has("entry_material_number")) {
            entry_material_number = jo.getString("entry_material_number");
        }
        if(jo.has("entry_description")) {
            entry_description = jo.getString("entry_description");
        }
        if(jo.has("title")) {
            title = jo.getString("title");
        }
        // The document's kind is kept as free text, with no check against a fixed set of values.
        if(jo.has("type")) {
            type = jo.getString("type");
        }
    }
}
