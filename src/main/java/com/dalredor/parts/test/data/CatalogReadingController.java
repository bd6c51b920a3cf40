/*
 * Streams catalog JSON from a blocking GET response with a Jackson JsonParser, walking token by
 * token down to pages. getFullCatalogAndAddToDB reads Catalog, then Pages, then each page;
 * getPartsListAndAddToDB reads the single page under Results. Both return true once a reader was
 * present and parsing finished, and false on a null response, a missing reader or an I/O failure.
 * The reading methods share one pattern: at a field name, a known name descends into its own
 * reader, while any other name steps onto its value and skips it whole with skipChildren.
 */
package com.dalredor.parts.test.data;

import android.content.Context;

import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ResponseWrapper;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.ClientProtocolException;

public class CatalogReadingController extends APIController {

	/**
	 * One factory, created in the constructor, makes a new parser for each response.
	 */
	JsonFactory jsonF;
	
	public CatalogReadingController(Context context,SessionManager seessionManager)
	{
		super(context, seessionManager);
		this.jsonF = new JsonFactory();
		this.session=seessionManager;

	}
	
	public boolean getFullCatalogAndAddToDB(DatabaseHandler db, String catalogId, String langCode, int maxIllustrationWidth, int maxIllustrationHeight) {
		
		URI uri = constructURI("Catalog/Index/"+catalogId + "?langcode=" + langCode);
    	
		ResponseWrapper responseWrapper = null;
    	try {
    		responseWrapper = doGETRequest(uri, null, false);
    		if (responseWrapper == null) return false;

    		if (responseWrapper.reader != null) {
    			JsonParser jP = jsonF.createParser(responseWrapper.reader);

    			readCatalogResponse(catalogId, jP);
    			
    			// The reader is closed here and again in the finally block, which runs on every
    			// exit from the try.
    			db.close();
    			responseWrapper.reader.close();
    			return true;
    		}
    		
        } catch (ClientProtocolException e) {
            	
            	e.printStackTrace();
        } catch (IOException e) {
        	
            e.printStackTrace();
        } finally {
        	try {
				if (responseWrapper != null && responseWrapper.reader != null) 
					responseWrapper.reader.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
        }
    	
    	db.close();
		return false;
	}
	
	/**
	 * Walks the top-level object and descends only into "Catalog"; other values are skipped whole.
	 */
	private void readCatalogResponse(String catalogId, JsonParser jP) throws IOException {
    	if (jP.nextToken() != JsonToken.START_OBJECT) 
            throw new IOException("Expected data to start with an Object");   
        
		// readCatalog returns with the parser on the Catalog object's END_OBJECT, so the next
		// nextToken reads the following top-level field name.
		while (jP.nextToken() != JsonToken.END_OBJECT) {
        	String fieldName = jP.getCurrentName();
        	if (fieldName.equals("Catalog"))
        		readCatalog(catalogId, jP);
        	else {
        		jP.nextToken();
        		jP.skipChildren();
        	}
        }
	}

	private void readCatalog(String catalogId, JsonParser jP) throws IOException {
		if (jP.nextToken() != JsonToken.START_OBJECT) 
            throw new IOException("Expected data to start with an Object");   
		
		while (jP.nextToken() != JsonToken.END_OBJECT) {
        	String fieldName = jP.getCurrentName();
        	// Fields other than "Pages" get one extra nextToken, which steps onto their value, and
        	// skipChildren passes an object or array value whole, so the next turn reads the
        	// following field name.
        	if (fieldName.equals("Pages"))
        		readCatalogPages(catalogId, jP);
        	else {
        		jP.nextToken();
        		jP.skipChildren();
        	}
		}
	}

	private void readCatalogPages(String catalogId, JsonParser jP) throws IOException {
		// Each loop turn's nextToken lands on a page's START_OBJECT, which readPage accepts as its
		// current token.
		if (jP.nextToken() != JsonToken.START_ARRAY) 
            throw new IOException("Expected pages array");   
		
		while (jP.nextToken() != JsonToken.END_ARRAY) {
        	readPage(catalogId, jP);
		}
	}

	/**
	 * Expects the parser to sit on the page's START_OBJECT, as it does inside a "Pages" array, or
	 * just before it, as it does after the "Results" field name.
	 */
	private void readPage(String catalogId, JsonParser jP) throws IOException {
		if (jP.getCurrentToken() != JsonToken.START_OBJECT && jP.nextToken() != JsonToken.START_OBJECT) 
            throw new IOException("Expected page object");   
		
		// END_OBJECT ends the loop only when nestLevel is 0: a START_OBJECT reached directly
		// raises the level and its matching END_OBJECT lowers it.
		int nestLevel = 0;
		String pageId = "";
		while (jP.nextToken() != JsonToken.END_OBJECT || nestLevel > 0) {
        	String fieldName = jP.getCurrentName();
        	
        	if (jP.getCurrentToken() == JsonToken.START_OBJECT)
        		nestLevel++;
        	else if (jP.getCurrentToken() == JsonToken.END_OBJECT)
        		nestLevel--;
        	else if (fieldName.equals("ID")) {
        		jP.nextToken();
        		pageId = jP.getText();
        	}
        	else if (fieldName.equals("Entries"))
        		readEntries(catalogId, pageId, jP);
        	else if (fieldName.equals("Pages"))
        		readCatalogPages(catalogId, jP);
        	else if (fieldName.equals("Callouts")) {
        		// callouts are not read here, only skipped whole
        		jP.nextToken();
        		jP.skipChildren();
        	}
        	else if (fieldName.equals("Illustration")) {
        		// illustrations are not read here, only skipped whole
        		jP.nextToken();
        		jP.skipChildren();
        	}
        	else {
        		jP.nextToken();
        		jP.skipChildren();
        	}
		}
	}
	
	private void readEntries(String catalogId, String pageId, JsonParser jP) throws IOException {
		// entries are not read by this parser, only skipped whole
		jP.nextToken();
		jP.skipChildren();
	}
	
	/**
	 * Same request and reader handling as getFullCatalogAndAddToDB, but for the single page
	 * returned for pageId.
	 */
	public boolean getPartsListAndAddToDB(final DatabaseHandler db, final String catalogId, String langCode, String pageId, int maxIllustrationWidth, int maxIllustrationHeight) {
    	
		URI uri = constructURI("Catalog/PartsList/"+catalogId + "?pageId=" + pageId + "&langcode=" + langCode);

		ResponseWrapper responseWrapper = null;
    	try {
    		responseWrapper = doGETRequest(uri, null, false);
    		if (responseWrapper == null) return false;

    		if (responseWrapper.reader != null) {
    			JsonParser jP = jsonF.createParser(responseWrapper.reader);

    			readSearchResultResponse(catalogId, jP);
    			
    			responseWrapper.reader.close();
    			return true;
    		}
    		
        } catch (ClientProtocolException e) {
            	
            	e.printStackTrace();
        } catch (IOException e) {
        	
            e.printStackTrace();
        } finally {
        	try {
				if (responseWrapper != null && responseWrapper.reader != null) 
					responseWrapper.reader.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
        }
    	
    	db.close();
		return false;
    }
	
	private void readSearchResultResponse(String catalogId, JsonParser jP) throws IOException {
    	if (jP.nextToken() != JsonToken.START_OBJECT) 
            throw new IOException("Expected data to start with an Object");   
        
		while (jP.nextToken() != JsonToken.END_OBJECT) {
        	String fieldName = jP.getCurrentName();
        	// readPage is called while the parser sits on the "Results" field name, so its own
        	// nextToken moves onto the page object.
        	if (fieldName.equals("Results"))
        		readPage(catalogId, jP);
        	else {
        		jP.nextToken();
        		jP.skipChildren();
        	}
        }
	}
}
