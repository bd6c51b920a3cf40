/*
 * Represents one table-of-contents row for a catalog page. It is built either from JSON or from a
 * row of the SQLite "tocs" table. Both paths derive PagePath the same way when it is missing:
 * ParentPageId + "/" + PageId, or PageId alone. getId joins catalog, page and page number into one
 * key string. The column keys, projection and bindFromCursor must stay in step.
 */
package com.dalredor.parts.test.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TocIndex {

	public String LangCode;
	public String CatalogId;
	public String PageId;
	public String PageNumber;
	public String PageTitle;
	public String SuppTitle;
	public String ExternalContent;
	public String IllustrationId;
	public String ParentPageId;
	public String PagePath;
	public int EntriesCount;
	public int PagesCount;
	public int Indentation;
	/**
	 * Only bindFromCursor sets order, from the "PageOrder" column. The JSON constructor leaves it
	 * 0.
	 */
	public int order;
	public List<Field> Fields;
	public List<Filter> Filters;

	/**
	 * Example: CatalogId "C1", PageId "P2" and PageNumber "3" give "C1-P2-3". A null part appears
	 * as the text "null" through string concatenation.
	 */
	public String getId()
	{
		return CatalogId + '-' + PageId + '-' + PageNumber;
	}

	public TocIndex() {		
	}

	/**
	 * CatalogId is required, and getString throws JSONException if it is absent; every other key
	 * is optional. Fields and Filters are set to empty lists but are not filled from the JSON.
	 * LangCode is set here, but bindFromCursor never sets it.
	 */
	public TocIndex(JSONObject toc) throws JSONException {
		Fields = new ArrayList<>();
		Filters = new ArrayList<>();
		CatalogId = toc.getString("CatalogId");
		if(toc.has("ExternalContent")) {
			ExternalContent = toc.getString("ExternalContent");
		}
		if(toc.has("PagesCount")){
			PagesCount = toc.getInt("PagesCount");
		}
		if(toc.has("EntriesCount")){
			EntriesCount = toc.getInt("EntriesCount");
		}
		if(toc.has("IllustrationId")) {
			IllustrationId = toc.getString("IllustrationId");
		}
		if (toc.has("Indentation")){
			Indentation = toc.getInt("Indentation");
		}
		if(toc.has("LangCode")) {
			LangCode = toc.getString("LangCode");
		}
		if(toc.has("PageId")) {
			PageId = toc.getString("PageId");
		}
		if(toc.has("PageNumber")) {
			PageNumber = toc.getString("PageNumber");
		}
		if(toc.has("PageTitle")) {
			PageTitle = toc.getString("PageTitle");
		}
		if(toc.has("SuppTitle")) {
			SuppTitle = toc.getString("SuppTitle");
		}
		if(toc.has("ParentPageId")){
			ParentPageId = toc.getString("ParentPageId");
		}
		// This must run after PageId and ParentPageId are read. Example: with no PagePath key,
		// ParentPageId "A" and PageId "B" give "A/B". With no parent, the path is just "B".
		if(toc.has("PagePath")) {
			PagePath = toc.getString("PagePath");
		}else if(ParentPageId != null) {
			PagePath = ParentPageId + "/" + PageId;
		} else {
			PagePath = PageId;
		}
	}

    /**
     * The table name that goes with the column keys and the projection below.
     */
    public static final String TABLE_TOCS = "tocs";
    
	public static final String KEY_ID = "_id";
    public static final String KEY_CatalogId = "CatalogId";
    public static final String KEY_PageId = "PageId";
    public static final String KEY_PageNumber = "PageNumber";
    public static final String KEY_PageTitle = "PageTitle";
    public static final String KEY_IllustrationId = "IllustrationId";
    public static final String KEY_SuppTitle = "SuppTitle";
    public static final String KEY_ExternalContent = "ExternalContent";
    public static final String KEY_EntriesCount = "EntriesCount";
    public static final String KEY_PagesCount = "PagesCount";
    public static final String KEY_Indentation = "Indentation";
    /**
     * The order field is stored under the column name "PageOrder", not "order".
     */
    public static final String KEY_Order = "PageOrder";
    public static final String KEY_PagePath = "PagePath";
    public static final String KEY_ParentPageId = "ParentPageId";
    
	/**
	 * Passing this list as a query's projection gives bindFromCursor every column it looks up.
	 * "_id" is included but is not bound to any field.
	 */
	public static final String[] projection = {			
			KEY_ID,
			KEY_CatalogId,
			KEY_PageId,
			KEY_PageNumber,
			KEY_PageTitle,
			KEY_SuppTitle,
			KEY_EntriesCount,
			KEY_PagesCount,
			KEY_ExternalContent,
			KEY_IllustrationId,
			KEY_Indentation,
			KEY_Order,
			KEY_PagePath,
			KEY_ParentPageId
	};

	/**
	 * Columns are looked up by name, and getColumnIndexOrThrow throws IllegalArgumentException
	 * when a column is missing from the query. LangCode, Fields and Filters are left null on the
	 * returned object. The cursor must already be on a row.
	 */
	public static TocIndex bindFromCursor(Cursor cursor) {
		TocIndex t = new TocIndex();
		int idx;

		idx = cursor.getColumnIndexOrThrow(KEY_CatalogId);
    	t.CatalogId = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_EntriesCount);
    	t.EntriesCount = (idx >= 0) ? cursor.getInt(idx) : 0;
    	idx = cursor.getColumnIndexOrThrow(KEY_PagesCount);
    	t.PagesCount = (idx >= 0) ? cursor.getInt(idx) : 0;
    	idx = cursor.getColumnIndexOrThrow(KEY_ExternalContent);
    	t.ExternalContent = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_Indentation);
    	t.Indentation = (idx >= 0) ? cursor.getInt(idx) : 0;
    	idx = cursor.getColumnIndexOrThrow(KEY_PageId);
    	t.PageId = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_PageNumber);
    	t.PageNumber = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_PageTitle);
    	t.PageTitle = (idx >= 0) ? cursor.getString(idx) : null;
    	idx = cursor.getColumnIndexOrThrow(KEY_SuppTitle);
    	t.SuppTitle = (idx >= 0) ? cursor.getString(idx) : null;
		// ParentPageId and PageId are both bound before PagePath, so the fallback below has the
		// values it needs.
		idx = cursor.getColumnIndexOrThrow(KEY_ParentPageId);
		t.ParentPageId = (idx >= 0) ? cursor.getString(idx) : null;
		idx = cursor.getColumnIndexOrThrow(KEY_PagePath);
		t.PagePath = (idx >= 0) ? cursor.getString(idx) : null;
		// A null stored path is built as the JSON constructor builds it: ParentPageId + "/" + PageId,
		// else PageId alone.
		if(t.PagePath == null){
			t.PagePath = (t.ParentPageId != null) ? t.ParentPageId + "/" + t.PageId : t.PageId;
		}
		idx = cursor.getColumnIndexOrThrow(KEY_Order);
		t.order = (idx >=0) ? cursor.getInt(idx) : 0;

		idx = cursor.getColumnIndexOrThrow(KEY_IllustrationId);
		t.IllustrationId =(idx >=0) ? cursor.getString(idx) : null;

		return t;
	}
}
