/*
 * Holds a whole catalog together with its pages, filled from an org.json object or, through the
 * no-argument constructor, by a binder. The Jackson annotation makes such binding ignore JSON
 * properties that have no matching field.
 */
package com.dalredor.parts.test.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompleteCatalog {
    public String ID;
    public String LanguageCode;
    public String Title;
    public String Category;
    public String Franchise;
    public String DocumentType;
    public PublicationVersion Version;
    public String ProductSeries;
    public List<Page> Pages;

    // Left Empty
    public CompleteCatalog() {}

    /**
     * Scalar keys are copied only when they are present, so missing ones stay null.
     */
    public CompleteCatalog(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("ID"))
            this.ID = jsonObject.getString("ID");
        if (jsonObject.has("LanguageCode"))
            this.LanguageCode = jsonObject.getString("LanguageCode");
        if (jsonObject.has("Title"))
            this.Title = jsonObject.getString("Title");
        if (jsonObject.has("ProductSeries"))
            this.ProductSeries = jsonObject.getString("ProductSeries");
        if (jsonObject.has("Franchise"))
            this.Franchise = jsonObject.getString("Franchise");
        if (jsonObject.has("DocumentType"))
            this.DocumentType = jsonObject.getString("DocumentType");
        if (jsonObject.has("Category"))
            this.Category = jsonObject.getString("Category");

        // Pages array
        this.Pages = new ArrayList<Page>();

        // Each page is built with this.ID, so ID has to be parsed before this loop; without an ID
        // key the pages get a null catalog id. When the key is absent, Pages stays an empty list,
        // not null.
        if (jsonObject.has("Pages")) {
            JSONArray jPages = jsonObject.getJSONArray("Pages");
            for (int i = 0; i < jPages.length(); i++)
                Pages.add(new Page(this.ID, jPages.getJSONObject(i)));
        }
    }
}
