/*
 * Models a rectangular callout on a catalog page and moves it between three forms: JSON, rows of
 * the callouts SQLite table, and Android Parcels. The table name, column keys, createTable and
 * projection go together, so the column names match what bindFromCursor asks for. A callout is
 * identified by its catalog, page and callout ids, which getId joins.
 */
package com.dalredor.parts.test.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Callout implements Parcelable {
    /**
     * Required by SQLite. Fields that match SQLite datatypes.
     */
    public static final String TABLE_CALLOUTS = "callouts";

    public static final String KEY_ID = "_id";
    public static final String KEY_CatalogId = "CatalogId";
    public static final String KEY_PageId = "PageId";
    public static final String KEY_CalloutId = "CalloutId";
    public static final String KEY_X0 = "X0";
    public static final String KEY_X1 = "X1";
    public static final String KEY_Y0 = "Y0";
    public static final String KEY_Y1 = "Y1";
    public static final String KEY_Text = "Text";

    /**
     * Coordinates are stored as INT columns; every other column, including the primary key, is
     * TEXT.
     */
    public static final String createTable =
            "CREATE TABLE " + TABLE_CALLOUTS + "(" +
                    KEY_ID + " TEXT PRIMARY KEY," +
                    KEY_CatalogId + " TEXT," +
                    KEY_PageId + " TEXT," +
                    KEY_CalloutId + " TEXT," +
                    KEY_X0 + " INT," +
                    KEY_X1 + " INT," +
                    KEY_Y0 + " INT," +
                    KEY_Y1 + " INT," +
                    KEY_Text + " TEXT" +
                    " )";

    public static final String[] projection = {
            Callout.KEY_ID,
            Callout.KEY_CatalogId,
            Callout.KEY_PageId,
            Callout.KEY_CalloutId,
            Callout.KEY_X0,
            Callout.KEY_X1,
            Callout.KEY_Y0,
            Callout.KEY_Y1,
            Callout.KEY_Text,
    };

    /**
     * Virtual fields that do not exist within the Android SQLite instance
     * Used within the Java data model structure. Not stored in SQLite.
     */
    public String ID;

    public String CatalogId;
    public String PageId;
    public String CalloutId;
    public int X0;
    public int X1;
    public int Y0;
    public int Y1;
    public String Text;

    public Callout(){
        // Left Empty
    }

    /**
     * Reads in exactly the order writeToParcel writes: four ints, then Text, then CalloutId. A
     * change to one side must be mirrored in the other, or values shift into the wrong fields.
     * CatalogId, PageId and ID are not in the parcel and stay null.
     */
    public Callout(Parcel in){
        this.X0 = in.readInt();
        this.X1 = in.readInt();
        this.Y0 = in.readInt();
        this.Y1 = in.readInt();
        this.Text = in.readString();
        this.CalloutId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
        dest.writeInt(this.X0);
        dest.writeInt(this.X1);
        dest.writeInt(this.Y0);
        dest.writeInt(this.Y1);
        dest.writeString(this.Text);
        dest.writeString(this.CalloutId);
    }

    /**
     * Joins the three ids with dashes, so catalog C1, page P2 and callout 7 give C1-P2-7; a null
     * part appears as the text null.
     */
    public String getId() {
        return CatalogId + "-" + PageId + "-" + CalloutId;
    }

    /**
     * ID is required, and a missing one throws JSONException; CalloutId mirrors it. Missing
     * coordinates default to 0 and missing Text to an empty string.
     */
    public Callout(String catalogId, String pageId, JSONObject jsonCallout) throws JSONException {
        this.CatalogId = catalogId;
        this.PageId = pageId;

        this.ID = jsonCallout.getString("ID");
        this.CalloutId = this.ID;

        this.X0 = (jsonCallout.has("X0")) ? jsonCallout.getInt("X0") : 0;
        this.X1 = (jsonCallout.has("X1")) ? jsonCallout.getInt("X1") : 0;
        this.Y0 = (jsonCallout.has("Y0")) ? jsonCallout.getInt("Y0") : 0;
        this.Y1 = (jsonCallout.has("Y1")) ? jsonCallout.getInt("Y1") : 0;
        this.Text = (jsonCallout.has("Text")) ? jsonCallout.getString("Text") : "";
   }

    /**
     * Scales the box in place and truncates toward zero, so X0 = 101 with scale 0.5 gives 50.
     * Calling it twice compounds the scale.
     */
    public void resize(float scale) {
        this.X0 = (int) (this.X0 * scale);
        this.X1 = (int) (this.X1 * scale);
        this.Y0 = (int) (this.Y0 * scale);
        this.Y1 = (int) (this.Y1 * scale);
    }

    /**
     * Builds a callout from the cursor's current row. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing, so the query must return these columns,
     * for example through projection. ID is not read from the row.
     */
    public static Callout bindFromCursor(Cursor cursor)
    {
        Callout callout = new Callout();

        int idx;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_CatalogId);
        callout.CatalogId = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_PageId);
        callout.PageId = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_CalloutId);
        callout.CalloutId = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_X0);
        callout.X0 = idx >= 0 ? cursor.getInt(idx) : 0;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_X1);
        callout.X1 = idx >= 0 ? cursor.getInt(idx) : 0;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_Y0);
        callout.Y0 = idx >= 0 ? cursor.getInt(idx) : 0;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_Y1);
        callout.Y1 = idx >= 0 ? cursor.getInt(idx) : 0;

        idx = cursor.getColumnIndexOrThrow(Callout.KEY_Text);
        callout.Text = idx >= 0 ? cursor.getString(idx) : null;

        return callout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android recreate callouts from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Callout> CREATOR = new Parcelable.Creator<Callout>() {
        @Override
        public Callout createFromParcel(Parcel in) {
            return new Callout(in);
        }

        @Override
        public Callout[] newArray(int size) {
            return new Callout[size];
        }
    };
}
