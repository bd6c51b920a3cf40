package com.dalredor.parts.test.controllers;

import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONTokener;

import java.io.IOException;

/**
 * Runs an Apache HTTP request on a background thread and hands the result to a Handler.
 */
public class HttpRequestRunner {
private static final String TAG = "HttpRequestRunner";

    // Receives the API response on the main thread
    private final Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates this object, so
        // it must be created on the main thread.
        @Override
        public void handleMessage(Message msg) {
            ApiResponse apiResponse = (ApiResponse) msg.obj;
        }
    };

    // Method to perform the network request and process the API response
    protected void performNetworkRequest(final HttpEntityEnclosingRequestBase request) {
        // Create a new thread to perform the network request
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread and client, shut down when done; on any exception
                // the handler gets code 0 and an empty body, as APIController gives for a failure.
                // Create an HTTP client instance
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Execute the request and get the HTTP response
                    HttpResponse httpResponse = httpClient.execute(request);

                    ApiResponse apiResponse = processHttpResponse(httpResponse);

                    // Send the API response to the main thread
                    handler.obtainMessage(0, apiResponse).sendToTarget();
                } catch (Exception e) {
                    // Handle exceptions or errors
                    e.printStackTrace();
                    ApiResponse failure = new ApiResponse();
                    failure.json = new JSONTokener("");
                    handler.obtainMessage(0, failure).sendToTarget();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    // Reads the status code and the body of the HTTP response, as APIController does
    private ApiResponse processHttpResponse(HttpResponse httpResponse) {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.code = httpResponse.getStatusLine().getStatusCode();
        String body = "";
        try {
            if (httpResponse.getEntity() != null) {
                body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        apiResponse.json = new JSONTokener(body);
        return apiResponse;
    }
}
