/*
 * Describes one catalog in the catalog list, built from a JSON object, from a streamed JsonReader,
 * or from a row of the catalogs SQLite table. Both JSON paths read the same nine keys. Every
 * constructor sets Model to an empty list, so it is never null after construction. The status
 * constants are codes for a catalog's download state, plus values for grouping and for all
 * statuses; this class itself has no status field.
 */
package com.dalredor.parts.test.models;

import android.database.Cursor;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogIndex {
    public static final int STATUS_INDEX = 0; // Published Index Only
    public static final int STATUS_DOWNLOADING_DATA = 2; // Downloading Index and Data
    public static final int STATUS_DOWNLOADING_ILLUSTRATIONS = 3; // Downloading Index, Data, and Illustrations
    public static final int STATUS_DOWNLOADED = 10; // Fully downloaded (Index, Data, and Illustrations)
    public static final int STATUS_DOWNLOADED_MISSING_IMGS = 11; // Downloaded, with some missing images

    public static final int STATUS_FRANCHISE = 20; // Group by Franchise

    public static final int STATUS_ALL = -1; // ALL

    /**
     * Required by SQLite. Fields that match SQLite datatypes.
     */
    public static final String TABLE_CATALOGS = "catalogs";

    public static final String KEY_CATALOG_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_LANGCODE = "langcode";
    public static final String KEY_FRANCHISE = "franchise";
    public static final String KEY_FRANCHISE_GROUPER = "fgroup";
    public static final String KEY_DATE = "date";
    public static final String KEY_STATUS = "status";

    /**
     * Lists the columns a query should return for bindFromCursor; it does not include the date
     * column, so Date stays null for rows fetched with it.
     */
    public static final String[] projection = {
            KEY_CATALOG_ID,
            KEY_TITLE,
            KEY_CATEGORY,
            KEY_LANGCODE,
            KEY_FRANCHISE,
            KEY_STATUS,
            KEY_FRANCHISE_GROUPER
    };

    public String CatalogId;
    public String LanguageCode;
    public String OriginalLanguageCode;
    public String Title;
    public String Category;
    public String OriginalCategory;
    public List<String> Model;
    public String Series;
    public String Franchise;
    public String DocumentType;
    public String Date;
    public int FranchiseGrouper;
    public PublicationVersion Version;

    public CatalogIndex() {
    	this.Model = new ArrayList<>();
    }
    
    /**
     * Copies each key only when it is present, so missing keys leave nulls; a present key with a
     * value of the wrong type makes getString throw JSONException. Model is set to a fresh empty
     * list because this constructor does not call the no-argument one.
     */
    public CatalogIndex(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("CatalogId"))
            this.CatalogId = jsonObject.getString("CatalogId");
        if (jsonObject.has("LanguageCode"))
            this.LanguageCode = jsonObject.getString("LanguageCode");

        if (jsonObject.has("OriginalLanguageCode"))
            this.OriginalLanguageCode = jsonObject.getString("OriginalLanguageCode");

        if (jsonObject.has("Title"))
            this.Title = jsonObject.getString("Title");
        if (jsonObject.has("Series"))
            this.Series = jsonObject.getString("Series");
        if (jsonObject.has("Franchise"))
            this.Franchise = jsonObject.getString("Franchise");
        if (jsonObject.has("DocumentType"))
            this.DocumentType = jsonObject.getString("DocumentType");
        if (jsonObject.has("Category"))
            this.Category = jsonObject.getString("Category");

        if (jsonObject.has("OriginalCategory"))
            this.OriginalCategory = jsonObject.getString("OriginalCategory");

        this.Model = new ArrayList<>();
    }

    /**
     * Expects the reader to be at the start of an object and consumes it through its closing
     * brace, so a caller walking a JSON array can call this once per element. Unknown keys go to
     * skipValue, which also skips nested objects and arrays and keeps the reader aligned; without
     * it the next nextName call would fail.
     */
    public CatalogIndex(JsonReader reader) throws IOException {
        reader.beginObject();
        // Loops over name and value pairs; each branch must consume exactly one value.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("CatalogId")) {
                this.CatalogId = reader.nextString();
            }
            else if (name.equals("LanguageCode")) {
                this.LanguageCode = reader.nextString();
            }
            else if (name.equals("OriginalLanguageCode")) {
                this.OriginalLanguageCode = reader.nextString();
            }
            else if (name.equals("Title")) {
                this.Title = reader.nextString();
            }
            else if (name.equals("Series")) {
                this.Series = reader.nextString();
            }
            else if (name.equals("Franchise")) {
                this.Franchise = reader.nextString();
            }
            else if (name.equals("DocumentType")) {
                this.DocumentType = reader.nextString();
            }
            else if (name.equals("Category")) {
                this.Category = reader.nextString();
            }
            else if (name.equals("OriginalCategory")) {
                this.OriginalCategory = reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace; leaving it out would leave the caller's reader inside the
        // object.
        reader.endObject();

        this.Model = new ArrayList<>();
    }

    /**
     * Never returns null: a null cursor, or one with no columns, yields an empty index with only
     * Model set.
     */
    public static CatalogIndex bindFromCursor(Cursor cursor)
    {
        CatalogIndex catalogIndex = new CatalogIndex();
        if (cursor!=null&&cursor.getColumnCount()>0){
            int idx;
            // getColumnIndex returns -1 for a missing column, so each absent column leaves its
            // field null (or 0 for FranchiseGrouper) instead of throwing.
            idx = cursor.getColumnIndex(CatalogIndex.KEY_CATALOG_ID);
            catalogIndex.CatalogId = idx >= 0 ? cursor.getString(idx) : null;
            idx = cursor.getColumnIndex(CatalogIndex.KEY_TITLE);
            catalogIndex.Title = idx >= 0 ? cursor.getString(idx) : null;
            idx = cursor.getColumnIndex(CatalogIndex.KEY_CATEGORY);
            catalogIndex.Category = idx >= 0 ? cursor.getString(idx) : null;
            idx = cursor.getColumnIndex(CatalogIndex.KEY_LANGCODE);
            catalogIndex.LanguageCode = idx >= 0 ? cursor.getString(idx) : null;
            idx = cursor.getColumnIndex(CatalogIndex.KEY_FRANCHISE);
            catalogIndex.Franchise = idx >= 0 ? cursor.getString(idx) : null;
            idx = cursor.getColumnIndex(CatalogIndex.KEY_DATE);
            catalogIndex.Date = idx >= 0 ? cursor.getString(idx) : null;
            idx = cursor.getColumnIndex(CatalogIndex.KEY_FRANCHISE_GROUPER);
            catalogIndex.FranchiseGrouper = idx >= 0 ? cursor.getInt(idx) : 0;
        }

        return catalogIndex;
    }
}
