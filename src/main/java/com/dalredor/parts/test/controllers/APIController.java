package com.dalredor.parts.test.controllers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalredor.parts.test.data.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Synchronous requests against the same API base as NewAPIController, signed the same way. Call
 * these off the main thread (or use doJSONRequestGET_Async).
 */
public class APIController {

    private static String TAG = "API";

    protected Context context;
    protected SessionManager session;

    /**
     * Holds the one implementation of the request signing (NewAPIController.checkHashSignature).
     */
    private NewAPIController signer;

    public APIController(Context c, SessionManager session) {
        context = c;
        this.session = session;
        signer = new NewAPIController(c, session);
    }

    public static URI constructURI(String path) {
        return NewAPIController.constructURI(path);
    }

    //region GET

    public ApiResponse doJSONRequestGET(URI uri, HashMap<String, String> headers, boolean usingCache) {
        Log.v(TAG, "GET Json: " + uri.toString());

        return doRequest(uri.toString(), "GET", acceptJson(headers), null, usingCache);
    }

    public ApiResponse doJSONRequestGET(Uri uri, boolean usingCache) {
        Log.v(TAG, "GET Json: " + uri.toString());

        return doRequest(uri.toString(), "GET", acceptJson(null), null, usingCache);
    }

    /**
     * The response is handed to handler as msg.obj from a worker thread.
     */
    public void doJSONRequestGET_Async(final String url, final boolean usingCache, final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "GET Json: " + url);

                ApiResponse result = doRequest(url, "GET", acceptJson(null), null, usingCache);
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * The caller reads the body from the returned reader and closes it. A network failure gives
     * code 0 and a reader over an empty body.
     */
    public ResponseWrapper doGETRequest(URI uri, HashMap<String, String> headers, boolean usingCache) {
        Log.v(TAG, "GET: " + uri.toString());

        try {
            HttpURLConnection connection = connect(uri.toString(), "GET", acceptJson(headers), null, usingCache);
            int code = connection.getResponseCode();
            return new ResponseWrapper(new InputStreamReader(bodyOf(connection), "UTF-8"), code);
        } catch (IOException e) {
            e.printStackTrace();
            return new ResponseWrapper(new InputStreamReader(new ByteArrayInputStream(new byte[0])), 0);
        }
    }

    //endregion

    //region POST

    public ApiResponse doJSONRequestPOSTJSON(URI uri, String jsonPayload) {
        Log.v(TAG, "POST: " + uri.toString());

        HashMap<String, String> params = acceptJson(null);
        params.put("Content-Type", "application/json; charset=utf-8");

        return doRequest(uri.toString(), "POST", params, jsonPayload, false);
    }

    /**
     * The values are sent as one JSON object, e.g. {"Username":"a","Password":"b"}.
     */
    public ApiResponse doJSONRequestPOSTJSON(URI uri, Map<String, String> values) {
        return doJSONRequestPOSTJSON(uri, new JSONObject(values).toString());
    }

    //endregion

    /**
     * A caller's headers map is changed in place, as in NewAPIController: Accept and the signature
     * headers are added to it. A null map is replaced with a new one.
     */
    private static HashMap<String, String> acceptJson(HashMap<String, String> headers) {
        HashMap<String, String> params = headers;
        if (headers == null) {
            params = new HashMap<>();
        }
        params.put("Accept", "application/json");
        return params;
    }

    /**
     * A network failure gives code 0 and an empty body, so json.nextValue() throws JSONException.
     */
    private ApiResponse doRequest(String url, String method, HashMap<String, String> headers, String body, boolean usingCache) {
        ApiResponse response = new ApiResponse();
        String text = "";
        try {
            HttpURLConnection connection = connect(url, method, headers, body, usingCache);
            response.code = connection.getResponseCode();
            InputStream in = bodyOf(connection);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "Response code: " + response.code);
        response.json = new JSONTokener(text);
        return response;
    }

    /**
     * Adds the signature headers (Authorization, x-altovientosolutions-date and, when
     * authenticated, x-altovientosolutions-username) for a request with this method.
     * With no session, app space or keys this adds nothing and the request goes out unsigned.
     */
    public void signHeaders(Map<String, String> headers, String method) {
        signer.checkHashSignature(headers, method);
    }

    /**
     * Opens the connection on the URL after ApiServer.rewrite, signs it and sends the body.
     */
    private HttpURLConnection connect(String url, String method, HashMap<String, String> headers, String body, boolean usingCache) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.rewrite(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setUseCaches(usingCache);

        signHeaders(headers, method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return connection;
    }

    /**
     * The body of an error status comes from the error stream; none at all gives an empty stream.
     */
    private static InputStream bodyOf(HttpURLConnection connection) {
        InputStream in = connection.getErrorStream();
        if (in != null) {
            return in;
        }
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
