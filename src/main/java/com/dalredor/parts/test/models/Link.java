/*
 * Pairs a URI string with an optional NavigationPosition target. Both are read from JSON only when
 * their keys are present.
 */
package com.dalredor.parts.test.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Link {

	public String Uri;
	public NavigationPosition AbsolutePosition;
	
	public Link() {
	}

	public Link(JSONObject jo) throws JSONException {
		if(jo.has("Uri")) {
			Uri = jo.getString("Uri");
		}
		if(jo.has("AbsolutePosition")) {
			// The nested object is parsed by NavigationPosition's own JSON constructor.
			AbsolutePosition = new NavigationPosition(jo.getJSONObject("AbsolutePosition"));
		}
	}
}
