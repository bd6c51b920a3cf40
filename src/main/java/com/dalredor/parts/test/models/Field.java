/*
 * Name and value pair attached to an entry, built directly or from a JSON object.
 */
package com.dalredor.parts.test.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Field {
    public String Name;
    public String Value;

    // Left Empty
    public Field() {}

    public Field(String Name, String Value) {
        this.Name = Name;
        this.Value = Value;
    }

    /**
     * Either key may be absent, which leaves that part null.
     */
    public Field(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("Name"))
            this.Name = jsonObject.getString("Name");
        if (jsonObject.has("Value"))
            this.Value = jsonObject.getString("Value");
    }
}
