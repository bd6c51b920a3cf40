/*
 * Builds a page tree from JSON by recursion. Each child page is parsed by this same constructor
 * with the same catalog id. Entries and callouts also receive the catalog id and this page's ID,
 * which ties each of them to its page. The no-argument constructor gives an empty page whose lists
 * are all ready for adding.
 */
package com.dalredor.parts.test.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {

	public String ID;
	public String Title;
	public int PagesCount;
	public int EntriesCount;
	public int Sequence;
	public String PageNumber;
	public String ExternalContent;
	public String SuppTitle;
	public Illustration Illustration;
	public List<Page> Pages;
	public List<Field> Fields;
	public List<Filter> Filters;
	public List<Entry> Entries;
	public List<comments> comments;
	public ArrayList<Callout> Callouts;
	public int CalloutsCount;


    /**
     * All six lists start empty here, so none of them is null for a page built without JSON.
     */
    public Page() {		
		Pages = new ArrayList<Page>();
		Fields = new ArrayList<Field>();
		Filters = new ArrayList<Filter>();
		Entries = new ArrayList<Entry>();
		comments = new ArrayList<comments>();
		Callouts = new ArrayList<Callout>();
	}

	public Page(String catalogId, JSONObject jsonObject) throws JSONException {
		// Pages, Entries and Callouts stay null unless present in the JSON
		Fields = new ArrayList<Field>();
		comments = new ArrayList<comments>();
		Filters = new ArrayList<Filter>();
        // Runs once per page, including every nested page reached by recursion, and logs the
        // page's full JSON at error level.
        Log.e("MyData", "MyData entryTemp"+ jsonObject);
		// ID and Title are required; getString throws JSONException when either is missing. That
		// aborts this page and, through recursion, every parent above it.
		ID = jsonObject.getString("ID");
		Title = jsonObject.getString("Title");
		if(jsonObject.has("PagesCount")) {
			PagesCount = jsonObject.getInt("PagesCount");
		}
		if(jsonObject.has("EntriesCount")) {
			EntriesCount = jsonObject.getInt("EntriesCount");
		}
		if(jsonObject.has("Sequence")) {
			Sequence = jsonObject.getInt("Sequence");
		}
		if(jsonObject.has("PageNumber")) {
			PageNumber = jsonObject.getString("PageNumber");
		}
		if(jsonObject.has("ExternalContent")) {
			ExternalContent = jsonObject.getString("ExternalContent");
		}
		if(jsonObject.has("SuppTitle")) {
			SuppTitle = jsonObject.getString("SuppTitle");
		}
		if(jsonObject.has("Illustration")) {
			Illustration = new Illustration(jsonObject.getJSONObject("Illustration"));
		}
		if(jsonObject.has("Pages")) {
			// Recursion depth equals the JSON nesting depth of "Pages", and every level receives
			// the same catalogId.
			Pages = new ArrayList<Page>();
			JSONArray array = jsonObject.getJSONArray("Pages");
			for( int i = 0; i < array.length(); ++i) {
				Pages.add(new Page(catalogId, array.getJSONObject(i)));
			}
		}
		if(jsonObject.has("Entries")) {
			Entries = new ArrayList<Entry>();
			JSONArray array = jsonObject.getJSONArray("Entries");
			for( int i = 0; i < array.length(); ++i) {
				// ID was read at the top of the constructor, so each entry gets this page's ID.
				// Reading entries before ID would pass null.
				Entries.add(new Entry(catalogId, ID, array.getJSONObject(i)));
			}
		}
		if(jsonObject.has("Fields")) {
			// Replaces the empty list created at the top of the constructor. When the key is
			// absent, that empty list stays, so Fields, comments and Filters are never null after
			// this constructor.
			Fields = new ArrayList<Field>();
			JSONArray array = jsonObject.getJSONArray("Fields");
			for( int i = 0; i < array.length(); ++i) {
				Fields.add(new Field(array.getJSONObject(i)));
			}
		}
		if(jsonObject.has("comments")) {
			comments = new ArrayList<comments>();
			JSONArray array = jsonObject.getJSONArray("comments");

			for( int i = 0; i < array.length(); ++i) {
				comments.add(new comments(array.getJSONObject(i)));
			}
		}
		if(jsonObject.has("Filters")) {
			Filters = new ArrayList<Filter>();
			JSONArray array = jsonObject.getJSONArray("Filters");
			for( int i = 0; i < array.length(); ++i) {
				Filters.add(new Filter(array.getJSONObject(i)));
			}
		}
		if(jsonObject.has("Callouts")) {
			Callouts = new ArrayList<Callout>();
			JSONArray array = jsonObject.getJSONArray("Callouts");
			for( int i = 0; i < array.length(); ++i) {
				// Like entries, callouts are tied to both the catalog and this page's ID.
				Callouts.add(new Callout(catalogId, ID, array.getJSONObject(i)));
			}
		}
	}
}
