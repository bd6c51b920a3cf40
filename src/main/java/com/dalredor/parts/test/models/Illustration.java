/*
 * Moves illustration metadata between three forms: a JSON object, an Android Parcel, and a row of
 * the SQLite illustrations table read through a Cursor. The table name, column keys, create
 * statement and projection here must stay in step with bindFromCursor, and the Parcel write and
 * read sequences must match field for field.
 */
package com.dalredor.parts.test.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Illustration implements Parcelable {

	public String ID;
	public String Filename;
	public String MD5;
	public int Width;
	public int Height;
	
	public Illustration() {		
	}
	
	public Illustration(JSONObject jsonObject) throws JSONException {
		// ID is the only required key, and getString throws JSONException when it is absent. The
		// other keys leave null strings or zero sizes when missing.
		ID = jsonObject.getString("ID");
		if(jsonObject.has("Filename")) {
			Filename = jsonObject.getString("Filename");
		}
		if(jsonObject.has("MD5")) {
			MD5 = jsonObject.getString("MD5");
		}
		if(jsonObject.has("Width")) {
			Width = jsonObject.getInt("Width");
		}
		if(jsonObject.has("Height")) {
			Height = jsonObject.getInt("Height");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Fields are written in the exact sequence that the Parcel constructor reads them back.
		// Reordering either side scrambles ID, Filename and MD5.
		parcel.writeString(ID);
		parcel.writeString(Filename);
		parcel.writeString(MD5);
		parcel.writeInt(Width);
		parcel.writeInt(Height);
	}
	
	public Illustration(Parcel parcel) {
		ID = parcel.readString();
		Filename = parcel.readString();
		MD5 = parcel.readString();
		Width = parcel.readInt();
		Height = parcel.readInt();
	}

	/**
	 * Android uses CREATOR to rebuild Illustration objects and arrays from a Parcel. It delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Illustration> CREATOR = new Parcelable.Creator<Illustration>() {
		@Override
		public Illustration createFromParcel(Parcel parcel) {
			return new Illustration(parcel);
		}

		@Override
		public Illustration[] newArray(int size) {
			return new Illustration[size];
		}
	};
	
    public static final String TABLE_ILLUSTRATIONS = "illustrations";
	public static final String KEY_ID = "_id";
    public static final String KEY_Filename = "Filename";
    public static final String KEY_MD5 = "MD5";
    public static final String KEY_Width = "Width";
    public static final String KEY_Height = "Height";
    
	/**
	 * The ID goes into the "_id" text primary key, so inserting a second row with the same ID
	 * conflicts instead of duplicating.
	 */
	public static final String createTable = "CREATE TABLE " + TABLE_ILLUSTRATIONS + 
    		"(" +               		
			KEY_ID + " TEXT PRIMARY KEY," +
			KEY_Filename + " TEXT," +
			KEY_MD5 + " TEXT," +
			KEY_Width + " INT," +
			KEY_Height + " INT" +
			")";
	
	/**
	 * Lists exactly the columns that bindFromCursor looks up. A query without one of them makes
	 * binding throw.
	 */
	public static final String[] projection = {			
			KEY_ID,
			KEY_Filename,
			KEY_MD5,
			KEY_Width,
			KEY_Height
	};

	/**
	 * Columns are found by name, so their order in the cursor doesn't matter.
	 * getColumnIndexOrThrow throws IllegalArgumentException for a column absent from the query.
	 * The cursor must already be positioned on a row.
	 */
	public static Illustration bindFromCursor(Cursor cursor) {
		Illustration i = new Illustration();
		int idx;

		idx = cursor.getColumnIndexOrThrow(KEY_ID);
    	i.ID = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_Filename);
    	i.Filename = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_MD5);
    	i.MD5 = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_Width);
    	i.Width = (idx >= 0) ? cursor.getInt(idx) : 0;
    	idx = cursor.getColumnIndexOrThrow(KEY_Height);
    	i.Height = (idx >= 0) ? cursor.getInt(idx) : 0;

		return i;
	}
	
}
