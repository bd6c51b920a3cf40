/*
 * Builds and queues Volley JSON requests against a fixed API base address, each carrying an Accept
 * header and, when the session holds access keys, signing headers. The public and protected entry
 * points all funnel into four builders: doJSONRequestGET, doJSONArrayRequest_GET,
 * doJSONRequestWithBody and doJSONRequestWithStringBody. Each builder fills a header map and
 * passes it through checkHashSignature. It then wraps the caller's listeners, applies the shared
 * retry policy and hands the request to the MySingleton queue. Signing reads the session's
 * application space on every request, so a request built before keys are stored goes out unsigned.
 */
package com.dalredor.parts.test.controllers;

import android.content.Context;
import android.util.Log;

import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.ApplicationSpace;
import com.dalredor.parts.test.utils.FileCache;
import com.dalredor.parts.test.utils.StringUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAPIController {

    FileCache fileCache;
    protected SessionManager session;

    private static String TAG = "API";
    protected Context context;

    /**
     * Fixed value that forms the fourth and last line of every signature string, whatever the
     * actual request body is.
     */
    static String contentMD5 = "D41D8CD98F00B204E9800998ECF8427E";
    /**
     * Locale.US keeps day and month names in English on any device; the constructor fixes the zone
     * to GMT, and the same formatted string goes into both the signature and the date header.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    /**
     * Shared by every request from this controller: a 5000 ms initial timeout with Volley's
     * default retry count and backoff multiplier.
     */
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Static, so it is shared by all controllers; calculateEncryptedUsername writes it and
     * checkHashSignature reads it right after that call.
     */
    private static String encryptedUsername;


    /**
     * The session may be null, in which case checkHashSignature adds no signing headers to any
     * request.
     */
    public NewAPIController(Context c, SessionManager session) {
        context = c;
        fileCache = new FileCache(context);
        this.session = session;

        // Without this the formatter would use the device zone, and the date sent in the signature
        // would not be in GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Appends the path to the fixed base address; if the result is not a valid URI the stack trace
     * is printed and null is returned.
     */
    public static URI constructURI(String path) {
        try {
            return new URI("https://api.parts-catalog.example/api/" + path);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds "?" and the query string exactly as given, with no encoding, so path "items" and param
     * "id=5" end in "items?id=5".
     */
    public static URI constructURI(String path, String param) {
        try {
            return new URI("https://api.parts-catalog.example/api/" + path + "?" + param);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }


    //region JSON Array

    protected void doJSONRequest_Array(URI uri, boolean usingCache, final Response.Listener<JSONArray> listener, final Response.ErrorListener errorListener) {
        // Delegates with no extra headers, so the request carries only Accept and any signing
        // headers.
        doJSONArrayRequest_GET(uri, null, usingCache, listener, errorListener);
    }

    //region JSON

    protected void doJSONRequest_Element(URI uri, boolean usingCache, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        doJSONRequestGET(uri, usingCache, listener, errorListener);
    }

    /**
     * Sends an uncached GET to the healthcheck path; listener gets the parsed JSON object and
     * errorListener gets any Volley error.
     */
    public void canConnectToServer(final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        URI uri = constructURI("healthcheck");

        doJSONRequestGET(uri, null, false, listener, errorListener);
    }

    protected MyJsonObjectRequest doJSONRequestGET(URI uri, boolean usingCache, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        return doJSONRequestGET(uri, null, usingCache, listener, errorListener);
    }

    /**
     * When headers is given, that same map is changed in place: Accept and any signing headers are
     * put into it, and it becomes the request's header set.
     */
    protected MyJsonObjectRequest doJSONRequestGET(URI psUrl, HashMap<String, String> headers,
                                                   boolean usingCache,
                                                   final Response.Listener<JSONObject> listener,
                                                   final Response.ErrorListener errorListener) {

        Log.v(TAG, "GET Json: " + psUrl.toString());

        HashMap<String, String> params = headers;
        if (headers == null) {
            params = new HashMap<>();
        }

        params.put("Accept", "application/json");

        // Signing runs after Accept is added, so it adds to the map rather than replacing it; the
        // date is taken now, when the request is built, not when the queue sends it.
        checkHashSignature(params, "GET");

        MyJsonObjectRequest request = new MyJsonObjectRequest(psUrl.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is logged with 4-space indentation before it is passed on;
                        // a JSONException while formatting is printed, and the listener is then
                        // skipped.
                        try {
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            if (null != listener) {
                                listener.onResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (null != errorListener) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

        request.setRetryPolicy(retryPolicy);
        // With usingCache true, Volley may store this response and reuse it for the same URL.
        request.setShouldCache(usingCache);
        request.setHeaders(params);
        MySingleton.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Array counterpart of doJSONRequestGET with the same header and signing steps, but it sets
     * the Volley method to GET explicitly.
     */
    protected MyJsonArrayRequest doJSONArrayRequest_GET(URI psUrl, HashMap<String, String> headers, boolean usingCache,
                                                        final Response.Listener<JSONArray> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "GET JsonArray: " + psUrl.toString());

        HashMap<String, String> params = headers;
        if (headers == null) {
            params = new HashMap<>();
        }
        params.put("Accept", "application/json");

        checkHashSignature(params, "GET");


        MyJsonArrayRequest request = new MyJsonArrayRequest(Request.Method.GET, psUrl.toString(), null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            if (null != listener) {
                                listener.onResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (null != errorListener) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

        request.setRetryPolicy(retryPolicy);
        request.setShouldCache(usingCache);
        request.setHeaders(params);
        MySingleton.getInstance(context).addToRequestQueue(request);
        return request;
    }

    //endregion

    protected void doJSONRequestPOSTUrlEnconded(URI psUrl, String body,
                                                final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // A fresh header map is built on each call; Content-Type marks the string body as
        // form-encoded, for example "a=1&b=2", and nothing here encodes the body.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        doJSONRequestWithStringBody(psUrl, Request.Method.POST, headers, body, listener, errorListener);
    }

    //region POST

    protected MyJsonObjectRequest doJSONRequestWithBody(URI psUrl, int method, HashMap<String, String> headers, JSONObject body,
                                                        final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "POST: " + psUrl.toString());

        // Any exception while building or queuing the request is printed and null is returned, so
        // the caller gets no request object.
        try {
            HashMap<String, String> params = headers;
            if (headers == null) {
                params = new HashMap<>();
            }
            params.put("Accept", "application/json");

            checkHashSignature(params, "POST");

            MyJsonObjectRequest request = new MyJsonObjectRequest(method, psUrl.toString(), body,
                    new Response.Listener<JSONObject>() {

                        @SuppressWarnings({"unchecked", "rawtypes"})
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));

                                if (null != listener) {
                                    listener.onResponse(response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    if (null != errorListener) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });

            request.setRetryPolicy(retryPolicy);
            // Unlike the GET builders, this leaves caching at Volley's default for the request.
            request.setHeaders(params);
            MySingleton.getInstance(context).addToRequestQueue(request);


            return request;


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Same flow as doJSONRequestWithBody, but it sends a raw string body, and its success listener
     * passes the response straight on with no formatting step.
     */
    protected MyJsonObjectRequest doJSONRequestWithStringBody(URI psUrl, int method, HashMap<String, String> headers, String body,
                                                        final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "POST: " + psUrl.toString());

        try {
            HashMap<String, String> params = headers;
            if (headers == null) {
                params = new HashMap<>();
            }
            params.put("Accept", "application/json");

            checkHashSignature(params, "POST");


            MyJsonObjectRequest request = new MyJsonObjectRequest(method, psUrl.toString(), body,
                    new Response.Listener<JSONObject>() {

                        @SuppressWarnings({"unchecked", "rawtypes"})
                        @Override
                        public void onResponse(JSONObject response) {
                                if (null != listener) {
                                    listener.onResponse(response);
                                }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    if (null != errorListener) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });

            request.setRetryPolicy(retryPolicy);
            request.setHeaders(params);
            MySingleton.getInstance(context).addToRequestQueue(request);
            return request;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //endregion


    //region HASH SIGN

    void checkHashSignature(Map<String, String> headers, String method) {
        // Each missing piece (session, application space, key id or secret) makes the method
        // return early, leaving the headers unsigned without any error.
        if (session == null) {
            return;
        }

        ApplicationSpace parameters = session.getAppSpace();
        if (parameters == null) {
            return;
        }

        if (parameters.AccessKeyId == null || parameters.AccessKeySecret == null) {
            return;
        }
        String KeyId = parameters.AccessKeyId;
        String Tenant = parameters.SpaceName;
        String key = parameters.AccessKeySecret;

        Calendar cal = Calendar.getInstance();
        String dateGMT = dateFormat.format(cal.getTime());
        // Removes a "+00:00" suffix if the formatter produced one, so the date string has the same
        // form in the signature and the header.
        dateGMT = dateGMT.replace("+00:00", "");


        // The signed text has four newline-separated lines: key id, upper-cased method, date, then
        // the fixed constant. For example, id "k1" and method "get" give
        // "k1\nGET\n<date>\n<constant>".
        String signature = String.format("%s\n%s\n%s\n%s", KeyId, method.toUpperCase(Locale.US), dateGMT, contentMD5);

        // StringUtils.sha1 uses the access secret as its key; newlines in its output are removed
        // so the value fits on one header line.
        String hashText = StringUtils.sha1(signature, key);
        hashText = hashText.replace("\n", "");

        // Authorization takes the form "<space name> <key id>:<hash>", for example "t1 k1:abc".
        headers.put("Authorization", String.format("%s %s:%s", Tenant, KeyId, hashText));
        // The same date string used in the signature is sent here, so both sides work from one
        // timestamp.
        headers.put("x-altovientosolutions-date", dateGMT);


        Log.d("checkHashSignature1234", "checkHashSignature22: "+dateGMT);

        // Only an authenticated session gets the username header; it reads the static field that
        // calculateEncryptedUsername has just set.
        if (session.IsAuth()) {
            String user = session.getAuthResponse().Username;
            calculateEncryptedUsername(user, Tenant);
            headers.put("x-altovientosolutions-username", encryptedUsername);
        }
    }

    //endregion

    private void calculateEncryptedUsername(String user, String tenant) {
        try {

            // The tenant name is lower-cased before hashing, so the result does not depend on
            // case; the first 16 characters of the hash go to the AES call as its second argument.
            String passPhrase = StringUtils.getMd5Hash(tenant.toLowerCase(Locale.US));
            String initVector = passPhrase.substring(0, 16);

            encryptedUsername = StringUtils.AES128EncryptWithKey(user.getBytes("UTF8"), initVector);
            // Newlines are removed from the encrypted text so it can be sent as a single header
            // value.
            encryptedUsername = encryptedUsername.replace("\n", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
