/*
 * Holds one filter definition as a type tag, a class string and two string arguments. It is built
 * either from explicit values or from a JSON object, where any missing key leaves its field null.
 */
package com.dalredor.parts.test.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter {

	public enum Types {
		Range,
		Switch,
		Select
	} 
	
	public Types Type;
	public String Class;
	public String Argument1;
	public String Argument2;
	
	public Filter() {
	}

	public Filter(Types type, String filterClass, String argument1, String argument2) {
		Type = type;
		Class = filterClass;
		Argument1 = argument1;
		Argument2 = argument2;
	}
	
	public Filter(JSONObject jo) throws JSONException {
		if(jo.has("Type")) {
			// Type arrives as an integer code: 0, 1 and 2 map to Range, Switch and Select. Any
			// other code, or an absent key, leaves Type null.
			switch(jo.getInt("Type")) {
				case 0: Type = Types.Range; break;
				case 1: Type = Types.Switch; break;
				case 2: Type = Types.Select; break;
			}
		}
		if(jo.has("Class")) {
			Class = jo.getString("Class");
		}
		if(jo.has("Argument1")) {
			Argument1 = jo.getString("Argument1");
		}
		if(jo.has("Argument2")) {
			Argument2 = jo.getString("Argument2");
		}
	}
}
