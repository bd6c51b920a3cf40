/*
 * Fetches catalog data from a remote API through inherited request helpers and either returns it
 * or writes it into a local database through DatabaseHandler. Repository index responses are
 * streamed token by token with JsonReader. Full catalogs and single-page parts lists are bound
 * with Jackson, then walked page by page: entries are enriched from their fields, illustrations
 * are shrunk to fit size limits, and callouts are scaled by the same factor before being stored.
 * Smaller endpoints are parsed with org.json. getRepositoryIndex_Async runs the blocking index
 * fetch on a new thread and posts the result to a Handler.
 */
package com.dalredor.parts.test.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.Pair;

import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiErrorResponseListener;
import com.dalredor.parts.test.controllers.ApiResponse;
import com.dalredor.parts.test.controllers.ApiSuccessResponseListener;
import com.dalredor.parts.test.controllers.ResponseWrapper;
import com.dalredor.parts.test.models.ApplicationSettings;
import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.models.Entry;
import com.dalredor.parts.test.models.Field;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.models.Page;
import com.dalredor.parts.test.models.TocIndex;
import com.dalredor.parts.test.models.comments;
import com.dalredor.parts.test.responsemodels.CatalogResponse;
import com.dalredor.parts.test.responsemodels.PageResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request goes through the inherited constructURI plus doGETRequest (a streaming reader) or
 * doJSONRequestGET (a status code plus a JSON tokener), so these methods block and belong off the
 * UI thread.
 */
public class CatalogController extends APIController {
	
	public CatalogController(Context context, SessionManager session) {
		super(context, session);
		// The session is read by checkPageForEntries for the part-number field names and written
		// by getDealerInfo.
		this.session = session;
	}
	
	/**
	 * The single mapper is shared by getFullCatalogAndAddToDB and getPartsListAndAddToDB.
	 */
	ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Returns null when the top-level object has no "Results" name, or when an IOException happens
	 * before that array is fully read. Other top-level values are skipped whole.
	 */
	public List<CatalogIndex> getRepositoryIndex(String languageCode)
	{
		URI url = constructURI("Catalog/RepositoryIndex?langcode=" + languageCode);
		List<CatalogIndex> catalogIndex = null;

		ResponseWrapper responsewrapper = doGETRequest(url, null, true);
		try 
		{
			JsonReader reader = new JsonReader(responsewrapper.reader);

			reader.beginObject();
			while(reader.hasNext())
			{
				String name = reader.nextName();
				if ( name.equals("Results"))
				{
					catalogIndex = readCatalogIndexArray(reader);
				}
				else
					reader.skipValue();
			}
			reader.endObject();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				// The stream is closed in the finally block whether or not parsing succeeded.
				responsewrapper.reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return catalogIndex;
	}

	/**
	 * Each "Results" record registers its franchise the first time it is seen, then is stored with
	 * the franchise count at that moment. For franchises A, B, A in that order: A gets 1, B gets
	 * 2, and the third record (A) is stored with 2, not A's own position.
	 */
	public void getRepositoryIndexAndAddToDB(DatabaseHandler db, String languageCode, ApiSuccessResponseListener listener, ApiErrorResponseListener errorClbk){
        URI url = constructURI("Catalog/RepositoryIndex?langcode=" + languageCode);
		List<String> franchiseList = new ArrayList<>();
		ResponseWrapper responsewrapper = doGETRequest(url, null, true);
        try {
			int counter=0;
            JsonReader reader = new JsonReader(responsewrapper.reader);
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken tok = reader.peek();
                // Only "Results" is read. The value of any other name is left pending and is
                // skipped whole, whatever its type, on the next pass through the else branch.
                if (tok == JsonToken.NAME) {
                    String name = reader.nextName();
                    if (name.equals("Results")) {
                        reader.beginArray();
						Log.d("getRepositoryIndexAndAddToDB", "getRepositoryIndexAndAddToDB: "+reader.toString());
                        while (reader.hasNext()) {
							// An exception while building or storing one record is only logged,
							// and the loop moves on to the next element.
							try {
								CatalogIndex index = new CatalogIndex(reader);
								// The counter counts only records whose CatalogIndex was built,
								// and the listener receives that running count before the record
								// is stored.
								counter++;
								if (!containsString(franchiseList, index.Franchise)) {
									franchiseList.add(index.Franchise);
									// The last argument is the new franchise's 1-based position in
									// discovery order.
									db.addFranchise(index.Franchise, index.LanguageCode, franchiseList.size());
								}
								if (listener != null)
									listener.onSuccessResponseData(counter);
								db.addCatalogIndexData(index, franchiseList.size());
							}
							catch (Exception e){
								e.printStackTrace();
							}
                        }

                        reader.endArray();
                    }
                } else {
                    // skip values that are not field names
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
			// Only stream-level IOExceptions reach the error callback. Per-record failures are
			// absorbed by the inner catch.
			if (errorClbk != null)
			    errorClbk.onErrorResponse(e.getMessage());
        } finally {
            // The writer and the reader are closed whether or not the whole response was read.
            db.closeWriter();
            try {
                responsewrapper.reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * A linear scan that compares the trimmed forms, so "Foo " and "Foo" count as the same
	 * franchise. It returns false at once on an empty list.
	 */
	private boolean containsString(List<String> list, String actualVal)
	{
		for(String item : list)
		{
			// List items and the looked-up value are both trimmed before comparison.
			if(item.trim().equals(actualVal.trim()))
				return true;
		}
		return false;
	}
	 
	/**
	 * The thread starts before the method returns. The message carries the list, or null on
	 * failure, and the Handler processes it on its own looper thread.
	 */
	public Thread getRepositoryIndex_Async(final String languageCode, final Handler handler)
	{
		Runnable run = new Runnable() {
			
			@Override
			public void run() 
			{
				List<CatalogIndex> catalogIndexes = getRepositoryIndex(languageCode);
				Log.e("CatalogIndexrun", "CatalogIndexrun: "+(catalogIndexes != null ? catalogIndexes.size() : null));
				if(handler != null)
				{
					Message msg = new Message();
					msg.obj = catalogIndexes;

					//launch the handler
					handler.sendMessage(msg);
				}
			}
		};
		
		Thread mythread = new Thread(run);
		//launch the thread
		mythread.start();
		return mythread;
	}
	
	/**
	 * Expects the reader to sit just before the array. Each CatalogIndex constructor must consume
	 * exactly one element, or the loop falls out of step.
	 */
	private List<CatalogIndex> readCatalogIndexArray(JsonReader reader) throws IOException
	{
		List<CatalogIndex> catalogIndex = new ArrayList<CatalogIndex>();
		
		reader.beginArray();
		while(reader.hasNext())
		{
			catalogIndex.add(new CatalogIndex(reader));
		}
		reader.endArray();
		
		return catalogIndex;
	}	

	/**
	 * Each TocIndex gets its array position as its order, so entries 0, 1, 2 keep server order.
	 * The method returns true only on HTTP 200 with a readable "Results" array, and the handler is
	 * closed on both outcomes.
	 */
	public boolean getCatalogNavigationAndAddToDB(DatabaseHandler databaseHandler, String id, String languageCode)
	{
		String urlstring = "Catalog/CatalogNavigation/" + id + "?langcode=" + languageCode;
		URI url = constructURI(urlstring);

		ApiResponse response = doJSONRequestGET(url, null, false);
		
		
		try {
			if(response.code == HttpStatus.SC_OK)
			{
				// The cast throws ClassCastException, which is not caught here, if the body's
				// top-level value is not an object.
				JSONObject json = (JSONObject) response.json.nextValue();
				JSONArray results = json.getJSONArray("Results");
	
				TocIndex c = null;
				for(int i = 0; i < results.length(); i++)
				{
					JSONObject jsonTocIndex = results.getJSONObject(i);
					
					c = new TocIndex(jsonTocIndex);
					c.order = i;
					
					databaseHandler.addTocIndex(c);
				}
				
				databaseHandler.close();
				
				return true;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		databaseHandler.close();
		return false;
	}	
	
	
	/**
	 * Returns false at once if no response wrapper comes back. It returns true whenever a reader
	 * existed and parsing did not throw, even if the catalog or its pages were absent.
	 */
	public boolean getFullCatalogAndAddToDB(DatabaseHandler databaseHandler, String catalogId, String languageCode, int widthlimit, int heightlimit, ICatalogProcessingListener listener)
	{
		String urlstring = "Catalog/Index/" + catalogId + "?langcode=" + languageCode;
		URI url = constructURI(urlstring);

		ResponseWrapper responsewrapper = null;
		try 
		{
			responsewrapper = doGETRequest(url, null, false);
			if(responsewrapper == null)
				return false;
			if(responsewrapper.reader != null)
			{
				
				// Jackson's parse and mapping exceptions extend IOException, so they end in the
				// IOException branch below, which returns false.
				CatalogResponse fullCatalogResponse = mapper.readValue(responsewrapper.reader, CatalogResponse.class);
				if(fullCatalogResponse != null)
					if(fullCatalogResponse.Catalog != null)
						checkPagesForEntries(databaseHandler, catalogId, fullCatalogResponse.Catalog.Pages, widthlimit, heightlimit, listener);
				
				databaseHandler.close();
				responsewrapper.reader.close();
				return true;
			}
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		finally{
			if(responsewrapper != null && responsewrapper.reader != null)
				try {
					responsewrapper.reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		databaseHandler.close();
		return false;
		
	}
	
	/**
	 * Progress is computed after each page with integer division and lags one page. For total 4 it
	 * reports 25, 50 and 75 (0 is suppressed), then 100 after the loop. With no pages the loop is
	 * skipped, so no division happens and only 100 is reported.
	 */
	private void checkPagesForEntries(DatabaseHandler databaseHandler, String catalogId, List<Page> pages, int widthlimit, int heightlimit, ICatalogProcessingListener listener) throws JSONException
	{
		Page page;
		int total = pages.size();
		Log.e("checkPagesForEntries", "checkPagesForEntries: "+total);
		for(int i = 0; i < total ; i++)
		{
			page = pages.get(i);
			// A null listener is passed down, so nested pages never report progress; only the
			// top-level list does.
			checkPageForEntries(databaseHandler, catalogId, page, widthlimit, heightlimit, null);
			
			int percentageDone = i * 100 / total;
			
			if(percentageDone > 0 && listener != null)
				listener.processingUpdate(percentageDone);
		}
		
		if(listener != null)
			listener.processingUpdate(100);
	}
	
	/**
	 * Nested pages are processed first, depth-first, then this page's entries, illustration and
	 * callouts, all tagged with this page's ID.
	 */
	private void checkPageForEntries(DatabaseHandler databaseHandler, String catalogId, Page page, int widthlimit, int heightlimit, ICatalogProcessingListener listener) throws JSONException
	{
		String pageId = page.ID;
		// A factor of 1 leaves callouts untouched unless the illustration below has to shrink.
		float aspectCalcValue = 1;

		Log.e("Comment","Pages"+page.Pages);
		if (page.Pages != null)
		{
			checkPagesForEntries(databaseHandler, catalogId, page.Pages, widthlimit, heightlimit, listener);
		}
		
		Entry entry = null;
		
		String partNumField1 = session.getLocalizedPartNumberFieldName();
		String partNumField2 = session.getLocalizedPartNumberFieldName2();
		
		if(page.Entries != null)
		{
			int entrysize = page.Entries.size();

			for(int k = 0; k < entrysize; k++)
			{
				entry = page.Entries.get(k);


				Log.e("Comment","Size :=> "+(entry.comments != null ? entry.comments.size() : 0));
				// An entry is stored only if it has a position, a material number, a description
				// longer than two characters, or a comment. Anything else is dropped silently.
				if(entry.Position != null || entry.MaterialNumber != null || (entry.Description != null && entry.Description.length() > 2) || entry.Comment != null)
				{
					entry.PageId = pageId;
					entry.CatalogId = catalogId;
					entry.EntryId = entry.ID;
					
					if (entry.comments != null)
					{
						// Comments are walked in order, and each one with a non-empty title
						// overwrites the entry's comment title, description and category, so the
						// last titled comment wins.
						for (int j = 0; j < entry.comments.size(); j++) {
							comments comment=entry.comments.get(j);
							if(comment.Title.length()>0) {
								comment.Title=entry.comments.get(j).Title;
								comment.Description=entry.comments.get(j).Description;
								comment.CommentCategory=entry.comments.get(j).CommentCategory;
								Log.e("Comment","Comment BEFORE: "+comment.CommentCategory);
								entry.CommentTitle = entry.comments.get(j).Title;
								entry.CommentDesc =  entry.comments.get(j).Description;
								entry.CommentCategory =  entry.comments.get(j).CommentCategory;
							}

						}
					}

					if (entry.Fields != null)
					{
						int size = entry.Fields.size();
						for(int j = 0; j < size; j++)
						{
							Field field = entry.Fields.get(j);
							// Several "Comments" fields accumulate, joined by a space: an existing
							// "A" plus a field value "B" gives "A B". "Description" fields are
							// handled the same way below.
							if (field.Name.compareTo("Comments") == 0 && field.Value.length() > 0)
							{
								if (entry.Comment != null)
								{
									entry.Comment += " " + field.Value;
								}
								else
									entry.Comment = field.Value;
							}
							
							if (field.Name.compareTo("Description") == 0 && field.Value.length() > 0)
							{
								entry.Description = entry.Description != null ? entry.Description + " " + field.Value : field.Value;
							}
							
							// Empty values are skipped before part-number matching. Each non-empty
							// field whose name matches either localized part-number name
							// overwrites MaterialNumber, so the last matching field wins.
							if(field.Value.length() == 0)
								continue;
							else if( partNumField1 != null && field.Name.compareTo(partNumField1) == 0)
								entry.MaterialNumber = field.Value;
							else if ( partNumField2 != null && field.Name.compareTo(partNumField2) == 0)
								entry.MaterialNumber = field.Value;
						}
					}
					
					databaseHandler.addEntry(entry);
				}
			}
		}
		
		if(page.Illustration != null)
		{
			Illustration illustration = page.Illustration;
			// The scale is the smaller of the two ratios, which keeps the aspect ratio. Limits
			// 1000x800 and an image of 2000x1000 give ratios 0.5 and 0.8, so the factor is 0.5 and
			// the size becomes 1000x500.
			if(illustration.Width > widthlimit || illustration.Height > heightlimit)
			{
				float widthscale =  (float)widthlimit / illustration.Width;
				float heightscale = (float)heightlimit / illustration.Height;
				float resizefactor = Math.min(widthscale, heightscale);
				
				illustration.Width *= resizefactor;
				illustration.Height *= resizefactor;
				
				aspectCalcValue = resizefactor;
			}

			// An illustration whose ID is already stored is not stored again, even though it was
			// rescaled above.
			if (databaseHandler.getIllustration(illustration.ID) == null)
				databaseHandler.addIllustration(illustration);
		}
		
		
		if(page.Callouts != null)
		{
			int calloutsize = page.Callouts.size();
			Callout callout = null;
			for(int j = 0; j < calloutsize ; j++)
			{
				callout = page.Callouts.get(j);
				callout.PageId = pageId;
				callout.CatalogId = catalogId;
				callout.CalloutId = callout.ID;
				
				// Callout geometry is scaled by the same factor as the illustration so the two
				// stay aligned. The factor is 1 when the page has no illustration.
				callout.resize(aspectCalcValue);
				
				databaseHandler.addCallout(callout);
			}
		}
	}
	
	/**
	 * Same flow as getFullCatalogAndAddToDB, but for one page, with no progress listener and no
	 * page-level recursion beyond what that page contains.
	 */
	public boolean getPartsListAndAddToDB(DatabaseHandler databaseHandler, String catalogId, String languageCode, String pageId, int widthlimit, int heightlimit)
	{
		String urlstring = "Catalog/PartsList/" + catalogId + "?pageId=" + pageId + "&langcode=" + languageCode;
		URI url = constructURI(urlstring);
		Log.e("TAGGG", "URI : "+url);
		ResponseWrapper responsewrapper = null;

		try 
		{
			responsewrapper = doGETRequest(url, null, false);
			if(responsewrapper == null)
				return false;
			if(responsewrapper.reader != null)
			{
				Log.e("TAGGG", "MyDataaIf :=> "+responsewrapper);
				PageResponse pageResponse = mapper.readValue(responsewrapper.reader, PageResponse.class);
				if(pageResponse != null)
					if(pageResponse.Results != null){
						Log.e("TAGGG", "MYDATA IF :=> "+pageResponse.Results);
						checkPageForEntries(databaseHandler, catalogId, pageResponse.Results, widthlimit, heightlimit, null);
					}

				databaseHandler.close();
				responsewrapper.reader.close();
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(responsewrapper != null && responsewrapper.reader != null)
				try {
					responsewrapper.reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		databaseHandler.close();
		return false;
		
	}
	
	/**
	 * Returns one (key, URL) pair per entry of the "Result" object, with spaces in each URL
	 * replaced by %20 and no other encoding. Returns null on a missing response, a missing body, a
	 * missing "Result", or a JSON error.
	 */
	public ArrayList<Pair<String, String>> getIllustrationsS3Urls(DatabaseHandler databaseHandler, String catalogId)
	{
		String urlString = "Catalog/IllustrationsS3Urls/" + catalogId + "?expectedFormat=png&expectedScheme=s3";
		
		URI url = constructURI(urlString);
		ApiResponse response = doJSONRequestGET(url, null, false);
		
		if(response == null)
			return null;
		if(response.json == null)
			return null;

		try {
			// A non-object top-level value throws ClassCastException, which is not caught here.
			JSONObject results = (JSONObject) response.json.nextValue();
			JSONObject illustrationUrls;
			
			if(results.has("Result"))
			{
				illustrationUrls = results.getJSONObject("Result");
				
				ArrayList<Pair<String, String>> urls = new ArrayList<Pair<String, String>>();
				String key, val;

				Iterator<String> iterator = illustrationUrls.keys();
				while(iterator.hasNext()) //build the arraylist
				{
					key = iterator.next();
					val = illustrationUrls.getString(key).replace(" ", "%20");
					urls.add(new Pair<String, String>(key, val));
				}
					
				return urls;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns null unless the status is 200 and the object holds a "LastModifiedDate" string. A
	 * non-object body is caught as ClassCastException.
	 */
	public String getRepositoryUpdateDate()
	{
		String repositoryUpdateDate = null;
		
		String urlstring = "catalog/LastModifiedDate/";
		URI url = constructURI(urlstring);

		ApiResponse response = doJSONRequestGET(url, null, false);

		Log.e("getRepositoryUpdateDate", "getRepositoryUpdateDate: "+response.json);
		try {
			if(response.code == HttpStatus.SC_OK)
			{
				JSONObject json = (JSONObject) response.json.nextValue();
				repositoryUpdateDate = json.getString("LastModifiedDate");
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
		    e.printStackTrace();
        }
		
		return repositoryUpdateDate;
	}
	
	/**
	 * Missing contact fields default to empty strings before being saved to the session. Only the
	 * inner "Result" object is returned, or null on any non-200 status or parse failure.
	 */
	public JSONObject getDealerInfo()
	{
		JSONObject json = null;
		
		String urlstring = "Dealer/GetDealerInfo";
		URI url = constructURI(urlstring);

		ApiResponse response = doJSONRequestGET(url, null, false);

		Log.e("getDealerInfo", "getDealerInfo: "+response.json);
		try {
			if(response.code == HttpStatus.SC_OK)
			{
				json = (JSONObject) response.json.nextValue();
				JSONObject result = json.getJSONObject("Result");

                String email = "",phone="";
				if(result.has("ContactEmail")){
                    email = result.getString("ContactEmail");
                }
                if(result.has("ContactPhone")){
                    phone = result.getString("ContactPhone");
                }

                Log.e("getEm",email);
                Log.e("getEm",phone);

                session.setDealerInfo(phone,email);

                return result;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }

		return null;
	}



	/**
	 * Builds ApplicationSettings from the "Result" object of the settings response and returns
	 * null when the status is not 200 or parsing fails.
	 */
	public ApplicationSettings getLoginBrands()
	{
		JSONObject nextJson = null;

		String urlstring = "authentication/Settings";
		URI url = constructURI(urlstring);

		ApiResponse response = doJSONRequestGET(url, null, false);

		Log.e("getLoginBrands", "getLoginBrands: "+response.json);
		try {
			if(response.code == HttpStatus.SC_OK)
			{
				nextJson = (JSONObject) response.json.nextValue();
				JSONObject json = nextJson.getJSONObject("Result");
				return new ApplicationSettings(json);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }

		return null;
	}

	public void getRepositoryIndexAndAddToDB(DatabaseHandler db, String languageCode, ApiSuccessResponseListener listener) {}

}
