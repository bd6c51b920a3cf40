/*
 * Calls the backend's authentication endpoints through the APIController helpers and turns the
 * replies into response objects or booleans. Each request posts a JSON body built from a String
 * map. ValidateSpace returns a Base64 encrypted payload, which DecryptResponse turns into an
 * ApplicationSpace using a key derived from the same username and password, so both calls must get
 * identical credentials. ValidateSpace_Async runs the validation on a new thread and posts the
 * result to a Handler. Parse failures come back as null or false rather than as thrown exceptions.
 */
package com.dalredor.parts.test.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalredor.parts.test.Prefs;
import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiResponse;
import com.dalredor.parts.test.models.ApplicationSpace;
import com.dalredor.parts.test.responsemodels.AuthenticationResponse;
import com.dalredor.parts.test.responsemodels.EncryptedResponse;
import com.dalredor.parts.test.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.HttpStatus;

public class LoginController extends APIController {
    /**
     * This is the first of the three '#'-joined parts hashed into the decryption key, so any
     * change to it produces a different key.
     */
    private static String SALT = "SALT_PLACEHOLDER";

    Prefs prefs = null;

    public LoginController(Context context, SessionManager sessionManager) {
        super(context, sessionManager);
        prefs = new Prefs(this.context);
    }

    /**
     * The thread is already started when it is returned. The Message's obj holds the
     * EncryptedResponse, or null if validation failed. When handler is null, nothing is posted.
     */
    public Thread ValidateSpace_Async(final String username, final String password, final Handler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                EncryptedResponse result = ValidateSpace(username, password);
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

    /**
     * IsAuthenticated is true only when the field equals exactly "YES", and a missing field gives
     * false. Username and Email stay unset when they are absent. A JSONException yields null
     * instead of a partial result.
     */
    public AuthenticationResponse Authenticate(final String username, final String password) {

        Map<String, String> values = new HashMap<String, String>();
        values.put("Username", username);
        values.put("Password", password);
        ApiResponse res = doJSONRequestPOSTJSON(constructURI("Authentication/Index"), values);
        AuthenticationResponse result = null;
        Log.e("TAG", "Authenticate:Authenticate1 "+res.json);
        try {
            JSONObject response = (JSONObject) res.json.nextValue();
            Log.e("Authenticate", "Authenticate: "+response );
            result = new AuthenticationResponse();
            if (response.has("IsAuthenticated")) {
                result.IsAuthenticated = response.getString("IsAuthenticated").contentEquals("YES");
            } else {
                result.IsAuthenticated = false;
            }
            if (response.has("Username")) {
                result.Username = response.getString("Username");
            }
            if (response.has("Email")) {
                result.Email = response.getString("Email");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * Returns null when the reply has no Base64EncryptedResponse field or when parsing throws any
     * Exception.
     */
    public EncryptedResponse ValidateSpace(final String username, final String password) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("Username", username);
        values.put("Password", password);
        ApiResponse res = doJSONRequestPOSTJSON(constructURI("Authentication/ValidateSpace"), values);
        EncryptedResponse result = null;
        try {
            JSONObject response = (JSONObject) res.json.nextValue();
            Log.e("ValidateSpace", "ValidateSpace: "+response);
            if (response.has("Base64EncryptedResponse")) {
                result = new EncryptedResponse();
                result.Base64EncryptedResponse = response.getString("Base64EncryptedResponse");
            } else {
                result = null;
            }
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the key string as SALT#username#password, with both credentials lowercased using
     * Locale.US so that the result does not depend on the device locale. For example, username
     * "Bob" with password "Pw" becomes SALT#bob#pw.
     */
    public static ApplicationSpace DecryptResponse(String username, String password, String baseResp) {

        // Build key
        String s1 = String.format("%s#%s#%s", SALT, username.toLowerCase(Locale.US), password.toLowerCase(Locale.US));
        String md5Hash = StringUtils.getMd5Hash(s1);
        // Only the first 16 characters of the hash string are used as the key.
        String key = md5Hash.substring(0, 16);
        try {
            Log.d("Login", "RES:" + baseResp);

            // CRLF pairs are removed and whitespace is trimmed before Gson parses the text. Any
            // failure in decryption or parsing returns null.
            baseResp = StringUtils.decryptAESBase64(key, baseResp).replaceAll("\r\n", "").trim();

            ApplicationSpace object = new Gson().fromJson(baseResp.toString(), ApplicationSpace.class);

            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only for HTTP 200. Any other status gives false.
     */
    public boolean recoverPassword(String email) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("email", email);

        ApiResponse res = doJSONRequestPOSTJSON(constructURI("Authentication/PasswordReset"), values);

        try {
            if (res.code == HttpStatus.SC_OK) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns true only for HTTP 200, the same as recoverPassword.
     */
    public boolean changePassword(String currentPassword, String newPassword) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("currentPassword", currentPassword);
        values.put("newPassword", newPassword);

        ApiResponse res = doJSONRequestPOSTJSON(constructURI("Authentication/ChangePassword"), values);

        try {
            if (res.code == HttpStatus.SC_OK) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


}
