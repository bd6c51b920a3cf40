/*
 * Holds four optional identifier strings for catalog, page, entry and material number. They are
 * read from same-named JSON keys, and each absent key leaves its field null.
 */
package com.dalredor.parts.test.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPosition {
	
	public String CatalogId;
	public String PageId;
	public String EntryId;
	public String MaterialNumber;
	
	public NavigationPosition() {
	}

	public NavigationPosition(JSONObject jo) throws JSONException {
		if(jo.has("CatalogId")) {
			CatalogId = jo.getString("CatalogId");
		}
		if(jo.has("PageId")) {
			PageId = jo.getString("PageId");
		}
		if(jo.has("EntryId")) {
			EntryId = jo.getString("EntryId");
		}
		if(jo.has("MaterialNumber")) {
			MaterialNumber = jo.getString("MaterialNumber");
		}
	}
}
