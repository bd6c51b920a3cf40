/*
 * Sends a Volley request and parses the reply into a JSONObject. Both JSON-object constructors
 * lead to the text constructor, so the body always goes out as a string. parseNetworkResponse
 * decodes the reply bytes with the charset named in the response headers, or PROTOCOL_CHARSET when
 * none is named.
 */
package com.dalredor.parts.test.controllers;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that answers with a JSON object and sends the headers given to setHeaders. The
 * body may be a JSON object or text sent as it is.
 */
public class MyJsonObjectRequest extends JsonRequest<JSONObject> {

    private Map<String, String> headers;

    /**
     * GET when body is null, POST otherwise.
     */
    public MyJsonObjectRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(body == null ? Method.GET : Method.POST, url, body, listener, errorListener);
    }

    public MyJsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body stays null instead of becoming the text "null", so a GET sends no body.
        this(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    public MyJsonObjectRequest(int method, String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // The cache entry is built from the response headers. A body of "{}" gives an empty
            // object, while a top-level array such as "[1]" fails here.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // Replies that are not a JSON object reach the error listener as a ParseError, not the
            // success listener.
            return Response.error(new ParseError(je));
        }
    }
}
