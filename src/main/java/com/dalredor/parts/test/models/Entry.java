/*
 * Models one part entry on a catalog page and moves it between JSON and rows of the entries SQLite
 * table. TABLE_ENTRIES, the KEY_ constants, createTable and projection define that table, and
 * bindFromCursor reads a row back by those names. An entry is identified by its catalog, page and
 * entry ids, which getId joins. Nested data (comments, Link, Fields, Filters) lives in the object;
 * of these, only Link is read back from a column, PageLink, which is parsed with Gson.
 */
package com.dalredor.parts.test.models;

import android.database.Cursor;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Entry {

    /**
     * Required by SQLite. Fields that match SQLite datatypes.
     */
    public static final String TABLE_ENTRIES = "entries";

    public static final String KEY_ID = "_id";
    public static final String KEY_CatalogId = "CatalogId";
    public static final String KEY_PageId = "PageId";
    public static final String KEY_EntryId = "EntryId";
    public static final String KEY_Sequence = "Sequence";
    public static final String KEY_Level = "Level";
    public static final String KEY_Position = "Position";
    public static final String KEY_MaterialNumber = "MaterialNumber";
    public static final String KEY_Description = "Description";
    public static final String KEY_Quantity = "Quantity";
    public static final String KEY_UOM = "UOM";
    public static final String KEY_Comment = "Comment";
    public static final String KEY_PageLink = "PageLink";
    public static final String KEY_TechSpec = "TechSpec";
    public static final String KEY_CommentTitle = "CommentTitle";
    public static final String KEY_CommentDesc = "CommentDesc";
    public static final String KEY_CommentCategory = "CommentCategory";

    /**
     * Sequence and Level are INT columns; Quantity is TEXT like its String field, so quantities
     * that are not numbers keep their form.
     */
    public static final String createTable =
            "CREATE TABLE " + TABLE_ENTRIES + "(" +
                    KEY_ID + " TEXT PRIMARY KEY," +
                    KEY_CatalogId + " TEXT," +
                    KEY_PageId + " TEXT," +
                    KEY_EntryId + " TEXT," +
                    KEY_Sequence + " INT," +
                    KEY_Level + " INT," +
                    KEY_Position + " TEXT," +
                    KEY_MaterialNumber + " TEXT," +
                    KEY_Description + " TEXT," +
                    KEY_Quantity + " TEXT," +
                    KEY_UOM + " TEXT," +
                    KEY_Comment + " TEXT," +
                    KEY_PageLink + " TEXT," +
                    KEY_TechSpec + " TEXT," +
                    KEY_CommentTitle + " TEXT," +
                    KEY_CommentDesc + " TEXT," +
                    KEY_CommentCategory + " TEXT" +
                    " )";

    public static final String[] projection = {
            Entry.KEY_ID,
            Entry.KEY_CatalogId,
            Entry.KEY_PageId,
            Entry.KEY_EntryId,
            Entry.KEY_Sequence,
            Entry.KEY_Level,
            Entry.KEY_Position,
            Entry.KEY_MaterialNumber,
            Entry.KEY_Description,
            Entry.KEY_Quantity,
            Entry.KEY_UOM,
            Entry.KEY_Comment,
            Entry.KEY_PageLink,
            Entry.KEY_TechSpec,
            Entry.KEY_CommentTitle,
            Entry.KEY_CommentDesc,
            Entry.KEY_CommentCategory
    };

    public String CatalogId;
    public String PageId;
    public String ID;
    public String EntryId;
    public int Sequence;
    public int Level;
    public String Position;
    public String MaterialNumber;
    public String Description;
    public String Quantity;
    public String UOM;
    public String Comment;
    public String PageLink;
    public String TechSpec;
    public String CommentTitle;
    public String CommentDesc;
    public String CommentCategory;
    /**
     * The list fields start empty rather than null, so they can be iterated on entries built by
     * any constructor; the JSON constructor may replace comments with a new list.
     */
    public List<comments> comments = new ArrayList<>();
    public Link Link;
    public List<Field> Fields = new ArrayList<>();
    public List<Filter> Filters = new ArrayList<>();

    /**
     * Joins the catalog, page and entry ids with dashes, so C1, P2 and 15 give C1-P2-15; a null
     * part appears as null.
     */
    public String getId() {
        return this.CatalogId + "-" + this.PageId + "-" + this.EntryId;
    }

    // Left Empty
    public Entry() {
        // Left Empty Purposely
    }

    /**
     * ID is required, and a missing ID throws JSONException. Other keys are optional and leave
     * nulls or 0. Filters keeps its empty list; Fields are applied when the entry is stored.
     */
    public Entry(String catalogId, String pageId, JSONObject jsonObject) throws JSONException {
        // Writes the whole raw JSON to the error log under tag MyData for every entry parsed.
        Log.e("MyData", "MyData entryTemp" + jsonObject.toString());
        this.CatalogId = catalogId;
        this.PageId = pageId;
        // EntryId copies ID, so getId and the EntryId column both use the JSON id.
        this.ID = jsonObject.getString("ID");
        this.EntryId = this.ID;

        // Optional numeric keys stay 0 when absent; getInt also accepts numeric strings and throws
        // on any other value.
        if (jsonObject.has("Sequence"))
            this.Sequence = jsonObject.getInt("Sequence");
        if (jsonObject.has("Level"))
            this.Level = jsonObject.getInt("Level");
        if (jsonObject.has("Position"))
            this.Position = jsonObject.getString("Position");
        if (jsonObject.has("MaterialNumber"))
            this.MaterialNumber = jsonObject.getString("MaterialNumber");
        if (jsonObject.has("Description"))
            this.Description = jsonObject.getString("Description");
        if (jsonObject.has("Quantity"))
            this.Quantity = jsonObject.getString("Quantity");
        if (jsonObject.has("UOM"))
            this.UOM = jsonObject.getString("UOM");
        if (jsonObject.has("Comment"))
            this.Comment = jsonObject.getString("Comment");
        if (jsonObject.has("TechSpec"))
            this.TechSpec = jsonObject.getString("TechSpec");
        // Link is parsed from a nested object; a present key whose value is not an object makes
        // getJSONObject throw.
        if (jsonObject.has("Link"))
            this.Link = new Link(jsonObject.getJSONObject("Link"));

        // A present comments key replaces the default list with one item per array element, in
        // order; each element must be an object.
        if (jsonObject.has("comments")) {
            this.comments = new ArrayList<>();
            JSONArray jComments = jsonObject.getJSONArray("comments");
            for (int i = 0; i < jComments.length(); i++)
                this.comments.add(new comments(jComments.getJSONObject(i)));
        }

        // Fields are appended to the existing list, and each element needs both Name and Value;
        // otherwise getString throws and the whole entry fails to parse.
        if (jsonObject.has("Fields")) {
            JSONArray jFields = jsonObject.getJSONArray("Fields");
            for (int i = 0; i < jFields.length(); i++) {
                JSONObject fieldTemp = jFields.getJSONObject(i);
                this.Fields.add(new Field(fieldTemp.getString("Name"), fieldTemp.getString("Value")));
            }
        }

   }

    /**
     * Builds an entry from the cursor's current row using getColumnIndex, which returns -1 for an
     * absent column, so missing columns leave null or 0 instead of throwing. ID and the three
     * comment columns stay unset.
     */
    public static Entry bindFromCursor(Cursor cursor)
    {
        Entry entry = new Entry();

        int idx;

        idx = cursor.getColumnIndex(Entry.KEY_CatalogId);
        entry.CatalogId = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_PageId);
        entry.PageId = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_EntryId);
        entry.EntryId = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_Sequence);
        entry.Sequence = idx >= 0 ? cursor.getInt(idx) : 0;

        idx = cursor.getColumnIndex(Entry.KEY_Level);
        entry.Level = idx >= 0 ? cursor.getInt(idx) : 0;

        idx = cursor.getColumnIndex(Entry.KEY_Position);
        entry.Position = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_MaterialNumber);
        entry.MaterialNumber = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_Description);
        entry.Description = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_Quantity);
        entry.Quantity = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_UOM);
        entry.UOM = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_Comment);
        entry.Comment = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndex(Entry.KEY_PageLink);
        // Parses the PageLink text into a Link with Gson; a null column value gives a null Link,
        // and malformed JSON makes fromJson throw.
        if (idx >= 0) {
            Gson gson = new Gson();
            entry.Link = gson.fromJson(cursor.getString(idx), Link.class);
        }

        idx = cursor.getColumnIndex(Entry.KEY_TechSpec);
        entry.TechSpec = idx >= 0 ? cursor.getString(idx) : null;

        return entry;
    }
}
