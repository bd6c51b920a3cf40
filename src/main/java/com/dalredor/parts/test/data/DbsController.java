/*
 * Calls a part-info service with blocking requests: a connection test whose result is saved in the
 * session, a lookup of one part, and an export of a PartInfoModel. A response counts only with
 * HTTP 200, and bodies are read through response.json.nextValue(). JSON and cast errors are
 * printed and lead to false or null.
 */
package com.dalredor.parts.test.data;

import android.content.Context;

import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiResponse;
import com.dalredor.parts.test.models.PartDetails;
import com.dalredor.parts.test.models.PartDetailsRequest;
import com.dalredor.parts.test.models.PartInfoModel;
import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class DbsController extends APIController {
	
	public DbsController(Context context,SessionManager seessionManager)
	{
		super(context, seessionManager);
		this.session = seessionManager;
	}  
	
	/**
	 * Sets the session's DbsState to true only for HTTP 200 with "Result" true; any other status,
	 * a false result or a parse error sets it to false.
	 */
	public boolean getTestRemoteConection() {
 
		URI uri = constructURI("PartInfoService/TestRemoteConnection");

		boolean result = false;

		ApiResponse response = doJSONRequestGET(uri, null, false);

		try {
			if (response.code == HttpStatus.SC_OK) {
				// A body that is not a JSON object makes this cast throw ClassCastException, which
				// is caught below.
				JSONObject resObj = (JSONObject)response.json.nextValue();
				result = resObj.getBoolean("Result");
				if (result) {
					session.setDbsState(true);
					return true;
				} else {
					session.setDbsState(false);
					return false;
				}
			}
        } catch (JSONException e) {
        	e.printStackTrace();
        }catch (ClassCastException e){
        	e.printStackTrace();
        }
		session.setDbsState(false);
		return false;
    }
    
    /**
     * Sends one PartDetailsRequest, serialised with Gson, and returns null unless the status is
     * 200 and both keys below exist.
     */
    public PartDetails getDbsPartInfo(String partNummber, String factoryName, String alphaOrdernumber){
    	
    	URI uri = constructURI("PartInfoService/GetPartInfo");
    	
		PartInfoModel partInfoModel = new PartInfoModel();
    	PartDetailsRequest partRequest = new PartDetailsRequest(partNummber, factoryName, alphaOrdernumber);
    	partInfoModel.Parts.add(partRequest);
    	
    	Gson gson = new Gson();
        String payload = gson.toJson(partInfoModel);
    	
    	ApiResponse response = doJSONRequestPOSTJSON(uri, payload);
    	try {
    		if (response.code == HttpStatus.SC_OK) {
    			JSONObject result = (JSONObject)response.json.nextValue();
    			JSONObject jPartObj = result.getJSONObject("Result");
    			
    			// The "Result" object is keyed by the same part number that was sent, so a request
    			// for "123" reads Result["123"].
    			JSONObject entries=jPartObj.getJSONObject(partNummber);
    			return new PartDetails(entries);
     		}
        } catch (JSONException e) {
        	e.printStackTrace();
        }catch (ClassCastException e){
        	e.printStackTrace();
        }
    	return null;
    }

    /**
     * Returns true only for HTTP 200; the response body is not read.
     */
    public boolean exportDbsPartInfo(PartInfoModel partInfoModel){

        URI uri = constructURI("PartInfoService/ExportPartsInfo");

        Gson gson = new Gson();
        String payload = gson.toJson(partInfoModel);
        ApiResponse response = doJSONRequestPOSTJSON(uri, payload);
        try {            if (response.code == HttpStatus.SC_OK) {
            return true;
        }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return false;
    }
  
}
