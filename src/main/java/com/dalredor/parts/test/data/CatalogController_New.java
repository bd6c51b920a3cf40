/*
 * Fetches catalog data from JSON GET endpoints through the inherited doJSONRequestGET and writes
 * the parsed models into the given DatabaseHandler, reporting back through optional success and
 * error callbacks. Each public method builds a URI, and its response listener either parses on the
 * listener's own thread or hands the work to a new Thread (navigation and full catalog), and each
 * listener closes the db when it finishes. The full-catalog path walks pages and their child pages
 * through checkPagesForEntries and checkPageForEntries, checking DownloadManager before each page
 * so a cancelled download stops early and reports onCancelled. Each page stores its entries, an
 * illustration scaled to fit the given maximum size, and callouts scaled by the same factor.
 */
package com.dalredor.parts.test.data;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiErrorResponseListener;
import com.dalredor.parts.test.controllers.ApiSuccessResponseListener;
import com.dalredor.parts.test.controllers.NewAPIController;
import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.models.CompleteCatalog;
import com.dalredor.parts.test.models.Entry;
import com.dalredor.parts.test.models.Field;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.models.Page;
import com.dalredor.parts.test.models.TocIndex;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogController_New extends NewAPIController {
	
    private String TAG = CatalogController_New.class.getSimpleName();

	public CatalogController_New(Context context, SessionManager seessionManager)
	{
		super(context, seessionManager);

		// checkPageForEntries reads the localized part number field names from this session.
		this.session = seessionManager;

	}

    /**
     * Requests the repository index for one language, stores each result as a CatalogIndex, and
     * registers each distinct Franchise once, in the order first seen.
     */
    public void getRepositoryIndexAndAddToDB(final DatabaseHandler db, String langCode, final ApiSuccessResponseListener okCallback, final ApiErrorResponseListener errorCallback) {
        URI uri = APIController.constructURI("Catalog/RepositoryIndex?langcode=" + langCode);

        doJSONRequestGET(uri, null, true, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Franchises already seen in this response; its size after an add is the
                    // 1-based number given to that franchise.
                    List<String> modelHeaders = new ArrayList<String>();
                    if (response.has("Results")) {

                        JSONArray models = response.getJSONArray("Results");

                        for (int i = 0; i < models.length(); i++) {

                            JSONObject modelObj = models.getJSONObject(i);
                            CatalogIndex catalogIndex = new CatalogIndex(modelObj);

                            // Trace with franchises A, B, A: A is added as 1 and its index stored
                            // with 1, B is added as 2 and stored with 2, and the third index is
                            // not re-added but is stored with 2, the current list size, not A's
                            // own number.
                            if (!containsString(modelHeaders, catalogIndex.Franchise)) {
                                modelHeaders.add(catalogIndex.Franchise);
                                db.addFranchise(catalogIndex.Franchise, catalogIndex.LanguageCode, modelHeaders.size());
                            }
                            db.addCatalogIndexData(catalogIndex, modelHeaders.size());
                        }
                    }
                    // Without a "Results" array nothing is stored, yet the success callback still
                    // runs with null.
                    if (okCallback != null)
                        okCallback.onSuccessResponse(null);

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    if (errorCallback != null)
                        errorCallback.onErrorResponse(e.getMessage());
                } finally {
                    // Runs after either callback, so the db is closed once the listener has parsed
                    // the response, whether or not parsing succeeded.
                    db.close();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures pass only the error message on; unlike JSON failures they are
                // not sent to Crashlytics.
                error.printStackTrace();
                if (errorCallback != null)
                    errorCallback.onErrorResponse(error.getMessage());

                db.close();
            }
        });	
    }

    /**
     * List entries and str are both trimmed before the comparison, and the match is
     * case-sensitive.
     */
    private boolean containsString(List<String> list, String str)
    {
        for(String s : list)
            if(s.trim().equals(str.trim())) return true;

        return false;
    }

     /**
      * Requests the table of contents for one catalog and stores each item as a TocIndex together
      * with its position in the response.
      */
     public void getCatalogNavigationAndAddToDB(final DatabaseHandler db, final String catalogId, String langCode, final ApiSuccessResponseListener ok, final ApiErrorResponseListener fail) {
        Log.e("getCatalogNavigationAndAddToDB", "getCatalogNavigationAndAddToDB:i am called ");
        URI uri = APIController.constructURI("Catalog/CatalogNavigation/"+catalogId + "?langcode=" + langCode);

        doJSONRequestGET(uri, null, false, new Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // Parsing and inserts run on a new thread, so ok and fail are called from that
                // thread rather than from the listener's thread.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // A response without "Results" throws JSONException here and ends in
                            // fail.
                            JSONArray models = response.getJSONArray("Results");
                            for(int i=0; i<models.length(); i++) {

                                JSONObject modelObj = models.getJSONObject(i);

                                // order is the 0-based index in the Results array, so the third
                                // item is stored with 2.
                                TocIndex toc = new TocIndex(modelObj);
                                // order matters
                                toc.order = i;
                                db.addTocIndex(toc);
                            }
                            if (ok != null)
                                ok.onSuccessResponse(null);

                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                            if (fail != null)
                                fail.onErrorResponse(e.getMessage());
                        } finally {
                            db.close();
                        }
                    }
                });

                t.start();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (fail != null)
                    fail.onErrorResponse(error.getMessage());
                db.close();
            }
        });
    }

 	/**
 	 * Requests a whole catalog, parses it on a new thread and stores every page tree, reporting
 	 * progress through listener and cancellation through fail.onCancelled.
 	 */
 	public void getFullCatalogAndAddToDB(final DatabaseHandler db, final String catalogId, String langCode, final int maxIllustrationWidth, final int maxIllustrationHeight, final ICatalogProcessingListener listener, final ApiSuccessResponseListener ok, final ApiErrorResponseListener fail) {
    	
    	URI uri = APIController.constructURI("Catalog/Index/"+catalogId + "?langcode=" + langCode);

        doJSONRequestGET(uri, null, false, new Listener<JSONObject>() {
          	
			@Override
            public void onResponse(final JSONObject response) {

                Thread t = new Thread(new Runnable() {
                    public void run() {
                    	// Checked before parsing starts; this early return skips the try block, so
                    	// the db must be closed here.
                    	if (!DownloadManager.getInstance().isAlive(catalogId)) {
                            if (fail != null)
                                fail.onCancelled();
                            
                            Log.d(TAG, "CancellingDownload");
                            db.close();
                    		return;
                    	}
                    	try {
                    		JSONObject catalogJson = response.getJSONObject("Catalog");

                    		CompleteCatalog cat = new CompleteCatalog(catalogJson);

                    		// ok runs only when every page was processed; on false,
                    		// fail.onCancelled has already been called inside the walk.
                    		if (checkPagesForEntries(db, catalogId, cat.Pages, maxIllustrationWidth, maxIllustrationHeight, listener, fail)) {
                                if (ok != null)
                                    ok.onSuccessResponse(null);
                            }
                    	} catch (Exception e) {
                    		Crashlytics.logException(e);
                            e.printStackTrace();
                            if (fail != null)
                                fail.onErrorResponse(e.getMessage());
                    	} finally {
                            db.close();
                        }
                	}
            	});
            	t.start();
			}
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (fail != null)
                    fail.onErrorResponse(error.getMessage());
                db.close();
            }
        });	
	}
	
	/**
	 * Returns false as soon as the download is found cancelled, before any page or from a child
	 * walk, which stops every enclosing loop as well; true after all pages are stored.
	 */
	private boolean checkPagesForEntries(DatabaseHandler db, String catalogId, List<Page> pages, int maxIllustrationWidth, int maxIllustrationHeight, ICatalogProcessingListener listener, ApiErrorResponseListener fail) throws Exception {
		int fullCount = pages.size();
		for (int i = 0; i< fullCount; i++) {
	    	if (!DownloadManager.getInstance().isAlive(catalogId)) {
                if (fail != null)
                    fail.onCancelled();
	            
	            Log.d(TAG, "CancellingDownload");
	    		return false;
	    	}
			// Child walks get a null listener, so only the outermost loop reports progress.
			if (!checkPageForEntries(db, catalogId, pages.get(i), maxIllustrationWidth, maxIllustrationHeight, null, fail))
				return false;
			// Progress uses the index of the page just finished, not its count: with 4 pages the
			// values are 0, 25, 50 and 75, so 0 is never reported and 100 is never sent from here.
			int progressPercent = i * 100 / fullCount;
			if (progressPercent > 0 && listener != null) {
				listener.processingUpdate(progressPercent);
			}
		}
		return true;
	}
	
	/**
	 * Child pages are stored before this page's own entries. Returns false, storing nothing of this
	 * page, when the download was cancelled among its child pages.
	 */
	private boolean checkPageForEntries(DatabaseHandler db, String catalogId, Page page, int maxIllustrationWidth, int maxIllustrationHeight, ICatalogProcessingListener listener, ApiErrorResponseListener fail) throws Exception {
		String pageId = page.ID;

		if(page.Pages != null && !checkPagesForEntries(db, catalogId, page.Pages, maxIllustrationWidth, maxIllustrationHeight, listener, fail))
			return false;

		// a non-empty value in either part number field replaces MaterialNumber
		String localizedFiledName = session.getLocalizedPartNumberFieldName();
		String localizedPartNumberFieldName2   =session.getLocalizedPartNumberFieldName2();
		if (page.Entries != null) {
			int entryCount = page.Entries.size();
			for (int j = 0; j < entryCount; j++) {
				Entry e = page.Entries.get(j);
				// An entry is dropped only when Position, MaterialNumber and Comment are all null
				// and Description is null or at most two characters, so a Description of "ab" is
				// dropped and "abc" is kept.
				if (e.Position == null && e.MaterialNumber == null &&
				((e.Description == null || e.Description.length() <= 2) && e.Comment == null)) {
					continue;
				}
				// Links the entry to its page and catalog before storing; EntryId takes the
				// entry's own ID.
				e.PageId = pageId;
				e.CatalogId = catalogId;
				e.EntryId = e.ID;

				if (e.Fields != null)
				{
					int fieldCount = e.Fields.size();
					for(int k = 0; k < fieldCount; k++)
					{
						Field field = e.Fields.get(k);
						
						// A non-empty "Comments" field is appended after a space, so Comment "x"
						// with field value "y" becomes "x y"; "Description" below works the same
						// way.
						if(field.Name.compareTo("Comments") == 0 && field.Value.length() > 0)
						{
							if(e.Comment != null)
								e.Comment = e.Comment + " " + field.Value;
							else
								e.Comment = field.Value;
						}
						
						if(field.Name.compareTo("Description") == 0 && field.Value.length() > 0)
						{
							e.Description = e.Description != null ? e.Description + " " + field.Value : field.Value;
						}
						
						// The else-if means a field whose name matches the first localized name is
						// never tested against the second; since the loop runs over every field,
						// the last matching non-empty field in list order sets MaterialNumber.
						if(null!=localizedFiledName&&field.Name.compareTo(localizedFiledName) == 0)
						{
							if(field.Value.length() > 0)
								e.MaterialNumber = field.Value;
						}
						else if(null!= localizedPartNumberFieldName2 && (field.Name.compareTo(localizedPartNumberFieldName2) == 0 && field.Value.length() > 0))
							e.MaterialNumber = field.Value;
					}
				}
				db.addEntry(e);
			}
		}

		Illustration illustration = page.Illustration;
		// illustrations beyond the maximum size are scaled down, callouts follow the same factor
		float resizeFactor = 1;
		if(illustration != null)
		{
			// Worked case: a 2000 x 1000 illustration with a 1000 x 1000 maximum gives factors 0.5
			// and 1.0, the smaller 0.5 is used, and it becomes 1000 x 500; the int cast truncates
			// any fraction.
			if (illustration.Width > maxIllustrationWidth || illustration.Height > maxIllustrationHeight) {
				resizeFactor = Math.min((float) maxIllustrationWidth / illustration.Width, (float) maxIllustrationHeight / illustration.Height);
				illustration.Width = (int)(illustration.Width * resizeFactor);
				illustration.Height = (int)(illustration.Height * resizeFactor);
			}

            // Stored only if no illustration with this ID exists yet, so a shared illustration is
            // written once; the size above is still changed on the in-memory object either way.
            if (db.getIllustration(illustration.ID) == null)
			    db.addIllustration(illustration);
		}

		if (page.Callouts != null) {
			int calloutCount = page.Callouts.size();
			for (int j = 0; j < calloutCount; j++) {
				Callout c = page.Callouts.get(j);
				c.PageId = pageId;
				c.CatalogId = catalogId;
				c.CalloutId = c.ID;
				// When there is no illustration or it already fits, resizeFactor stays 1 and
				// callouts keep their coordinates.
				c.resize(resizeFactor);
				db.addCallout(c);
			}
		}
		return true;
	}
    
	/**
	 * Requests one page of parts and stores it the same way as a catalog page, on the listener's
	 * thread and without progress reports; okCallback runs whatever checkPageForEntries returns.
	 */
	public void getPartsListAndAddToDB(final DatabaseHandler db, final String catalogId, String langCode, String pageId, final int maxIllustrationWidth, final int maxIllustrationHeight, final ApiSuccessResponseListener okCallback, final ApiErrorResponseListener errorCallback) {
    	
    	URI uri = APIController.constructURI("Catalog/PartsList/"+catalogId + "?pageId=" + pageId + "&langcode=" + langCode);

		doJSONRequestGET(uri, null, false, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.has("Results")) {
						Page p = new Page(catalogId, response.getJSONObject("Results"));

						checkPageForEntries(db, catalogId, p, maxIllustrationWidth, maxIllustrationHeight, null, errorCallback);
					}
					if (okCallback != null)
						okCallback.onSuccessResponse(null);
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
					if (errorCallback != null)
						errorCallback.onErrorResponse(e.getMessage());
				} finally {
					db.close();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if (errorCallback != null)
					errorCallback.onErrorResponse(error.getMessage());
				db.close();
			}
		});
    }

    /**
     * Requests illustration locations for a catalog and passes them to okCallback as (key, url)
     * pairs.
     */
    public void getIllustrationsS3Urls(final DatabaseHandler db, String catalogId, final ApiSuccessResponseListener<ArrayList<Pair<String,String>>> okCallback, final ApiErrorResponseListener errorCallback)
    {
        URI uri = APIController.constructURI("Catalog/IllustrationsS3Urls/" + catalogId + "?expectedFormat=png&expectedScheme=s3");

        doJSONRequestGET(uri, null, false, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	// A null response counts as success with no list, and the db is closed before
            	// returning.
            	if (response == null) {
                    if (okCallback != null)
                        okCallback.onSuccessResponse(null);
                    db.close();
                    return;
                }

                try {
                    // Without a "Result" object, as with an empty response, ok gets a null list.
                    if (response.has("Result")) {
	                    JSONObject results = response.getJSONObject("Result");

	                    ArrayList<Pair<String, String>> urlList = new ArrayList<Pair<String,String>>();
	                    Iterator<String> keys = results.keys();
	                    while (keys.hasNext()) {
	                    	String key = keys.next();
							// Spaces in each value are escaped, so "a b.png" becomes "a%20b.png";
							// other characters are kept as given.
							String val = results.getString(key).replace(" ", "%20");

							urlList.add(new Pair<>(key, val));
	                    }

                        if (okCallback != null)
                            okCallback.onSuccessResponse(urlList);

                    } else if (okCallback != null)
                        okCallback.onSuccessResponse(null);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    if (errorCallback != null)
                        errorCallback.onErrorResponse(e.getMessage());
                } finally {
                    db.close();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (errorCallback != null)
                    errorCallback.onErrorResponse(error.getMessage());
                db.close();
            }
        });
    }


}
