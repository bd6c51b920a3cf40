package com.dalredor.parts.test.controllers;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * Volley request that answers with a JSON array and sends the headers given to setHeaders.
 */
public class MyJsonArrayRequest extends JsonArrayRequest {

    private Map<String, String> headers;

    public MyJsonArrayRequest(int method, String url, JSONArray body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
