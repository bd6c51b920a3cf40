/*
 * Asks the backend for a URL for a resource id, either directly or on a new thread that posts the
 * result to a Handler.
 */
package com.dalredor.parts.test.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesDataController extends APIController {

    public ResourcesDataController(Context context, SessionManager sessionManager) {
        super(context, sessionManager);
    }

    /**
     * Requests the png format and returns the reply's Result string. Returns null when there is no
     * response, no body, no Result field or a JSON error.
     */
    public String getS3Url(String resourceId) {
        ApiResponse res = doJSONRequestGET(constructURI("Resources/S3Url/" + resourceId + "?expectedFormat=png"), null, false);
        if (res == null) return null;
        if (res.json == null) return null;
        try {
            JSONObject response = (JSONObject) res.json.nextValue();
            if (response.has("Result")) {
                return response.getString("Result");
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The returned thread is already running. The Message's obj is the URL String or null, so
     * receivers must handle null. When handler is null, nothing is posted.
     */
    public Thread getS3Url_Async(final String resourceId, final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String result = getS3Url(resourceId);
                if (handler != null) {
                    Message msg = new Message();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();
        return t;
    }
}
