/*
 * Sends one POST with a JSON body through the request queue from MySingleton, signed with an
 * Authorization value and a date captured when this object was built. The response text goes to
 * the listener given with each call, and failures go to the error listener.
 */
package com;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalredor.parts.test.controllers.MySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a JSON body by Volley POST with an Authorization header and date header stored earlier
 * (the same header names NewAPIController signs with); the answer comes back as text.
 */
public class ApiRequest {

    private static final String TAG = "ApiRequest";

    private Context context;
    private String postHeader;
    private String date;

    /**
     * The header and date are kept as given and sent unchanged on every request this object makes.
     */
    public ApiRequest(Context context, String postHeader, String date) {
        this.context = context;
        this.postHeader = postHeader;
        this.date = date;
    }

    public void makeApiRequest(String url, final String jsonBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.v(TAG, "POST: " + url);

        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return jsonBody.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not reached in
                    // practice.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // Only these two headers are set here. The content type comes from
                // getBodyContentType instead.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", postHeader);
                headers.put("x-altovientosolutions-date", date);
                return headers;
            }
        };

        // Volley runs the request off the main thread and calls the listeners back on the main
        // thread.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }
}
