/*
 * Shows one catalog page's illustration with its clickable callouts, plus buttons that open the
 * previous or next page. onCreateView reads the IDs from the arguments and loads the illustration
 * record and the page's callouts from the local database. It then shows a cached PNG straight
 * away, or fetches a presigned URL, downloads the image on a background thread and returns to the
 * UI thread to call showImage. showImage builds the view and passes each callout click to every
 * listener added through setOnCalloutClickListener. It also highlights the part number from the
 * arguments.
 */
package com.dalredor.parts.test.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalredor.parts.test.PageActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.ResourcesDataController;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.Entry;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.utils.Downloader;
import com.dalredor.parts.test.utils.FileCache;
import com.dalredor.parts.test.views.NewIllustrationView;
import com.dalredor.parts.test.views.OnCalloutClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class NewIllustrationFragment extends Fragment {
    
	private static String TAG = "NewIllustrationFragment";
	private View _view = null;
	/**
	 * Stays null until showImage runs, so a highlight request made while the image is still
	 * loading is dropped.
	 */
	private NewIllustrationView img = null;	
	private FrameLayout frame;
	private ProgressBar pgb_loading;
	private Illustration illustration = null;
	private ArrayList<Callout> callouts = null;
	private String catalogId;
	private String pageId;
	private String illustrationId;
	private String preSignedUrl = null;
	private String nextPageId = null;
	private String previousPageId = null;
	private Button btn_nextPage;
	private Button btn_previousPage;
	
	SessionManager session = null;	
	DatabaseHandler db = null;
	
	/**
	 * Filled by setOnCalloutClickListener; a click on the view is passed to each entry in the
	 * order it was added.
	 */
	private ArrayList<OnCalloutClickListener> onCalloutClickListeners = new ArrayList<OnCalloutClickListener>();
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The database handler opened here is closed at the end of showImage.
		session = SessionManager.getInstance(getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	    db = new DatabaseHandler(getActivity(), null, session);
		
		_view = inflater.inflate(R.layout.fragment_illustration, container, false);
		frame = (FrameLayout)_view.findViewById(R.id.container);
		pgb_loading = (ProgressBar)_view.findViewById(R.id.illustration_pgb_loading);
		
		Bundle bundle = getArguments();
        if(bundle != null){
        	catalogId = bundle.getString("com.dalredor.parts.test.CATALOG_ID");
        	pageId = bundle.getString("com.dalredor.parts.test.PAGE_ID");
        	illustrationId = bundle.getString("com.dalredor.parts.test.ILLUSTRATION_ID");
        	nextPageId = bundle.getString("com.dalredor.parts.test.NEXT_PAGE_ID");
        	previousPageId = bundle.getString("com.dalredor.parts.test.PREVIOUS_PAGE_ID");
        	
        	// If there is no bundle or no matching record, illustration stays null: nothing is
        	// loaded and the progress bar stays visible.
        	illustration = db.getIllustration(illustrationId);
        	
        	// Callouts are looked up by catalog and page, not by illustration ID.
        	callouts = db.getCalloutsArray(catalogId, pageId);
        	
        	String supptitle = bundle.getString("com.dalredor.parts.test.SUPPTITLE");
			if(supptitle != null){				
				TextView lbl = (TextView)_view.findViewById(R.id.illustration_lbl_supp_title);
				if(lbl != null){
					lbl.setVisibility(View.INVISIBLE);
				}
			}
        }
        
        if(illustration != null){
        	
        	fileCache = new FileCache(getActivity());
    		// The cache file name is the illustration ID plus ".png", and its existence decides
    		// whether a download is needed.
    		illustrationFile = fileCache.getFile(illustration.ID + ".png");
        	if(!illustrationFile.exists()){
        		ResourcesDataController dc = new ResourcesDataController(getActivity(), session);
        		// The handler is bound to the main looper, so handleMessage runs on the UI thread;
        		// msg.obj is read as the URL string.
        		dc.getS3Url_Async(illustration.ID, new Handler(Looper.getMainLooper()) {
    	            @Override
    	            public void handleMessage(Message msg) {        
    	            	preSignedUrl = (String)msg.obj;
    	            	downloadIllustration();
    	            }
        		});  
        	}else
        		showImage();
        }
		
        //Previous page
        btn_previousPage = (Button)_view.findViewById(R.id.illustration_btn_previousPage);
        // The button opens a new PageActivity for the adjacent page with tab 0 selected; without
        // an ID it is removed from the layout with GONE.
        if(previousPageId != null){
        	btn_previousPage.setOnClickListener(new View.OnClickListener() {				
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), PageActivity.class);
    				intent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
    				intent.putExtra("com.dalredor.parts.test.PAGE_ID", previousPageId);
    				intent.putExtra("com.dalredor.parts.test.TABSELECTED", 0);
    				startActivityForResult(intent, 1);
    			}
    		});	
        }else{
        	btn_previousPage.setVisibility(View.GONE);
        }
        
        //Next page
        btn_nextPage = (Button)_view.findViewById(R.id.illustration_btn_nextPage);
        if(nextPageId != null){
            btn_nextPage.setOnClickListener(new View.OnClickListener() {				
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), PageActivity.class);
    				intent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
    				intent.putExtra("com.dalredor.parts.test.PAGE_ID", nextPageId);
    				intent.putExtra("com.dalredor.parts.test.TABSELECTED", 0);
    				startActivityForResult(intent, 1);
    			}
    		});		
        }else{
        	btn_nextPage.setVisibility(View.GONE);
        }
        
        
		return _view;
	}
     
    /**
     * Highlights the Callout
     * @param position
     */
    public void setHighlighted(String position){
		// The position string is passed to the view unchanged.
		if(img != null){
			img.setHightlightCallout(position);
		}
	}
	
    /**
     * Set in onCreateView only when an illustration was found; the download callback reads the
     * file back through this same cache.
     */
    FileCache fileCache;
	File illustrationFile;
    private void downloadIllustration(){
    	// With a null URL no thread starts and the progress bar stays visible.
    	if(preSignedUrl != null){
    		Thread downloadThread = new Thread(){
	        	public void run(){
	        		Downloader downloader = new Downloader(getActivity());
	        		// A non-null result counts as success, and the image is then read from the
	        		// cache under the same ID-based name.
	        		Object result = downloader.downloadFromURL(illustration.ID, preSignedUrl, illustration.Width, illustration.Height);
	        		if(result != null){	
	        			// getActivity is null once the fragment has been detached during the
	        			// download; the result is then dropped without touching the UI.
	        			if(getActivity() != null){
	        				getActivity().runOnUiThread(new Runnable() {
	    						public void run() {
	    							illustrationFile = fileCache.getFile(illustration.ID + ".png");
	            	        		showImage();
	    						}
	        				});
	        			}
	        		}else{
	        			if(getActivity() != null){
	        				// The toast and the progress bar also need the UI thread.
	        				getActivity().runOnUiThread(new Runnable() {
	    						public void run() {
	    							pgb_loading.setVisibility(View.GONE);
				        			try {
				        				Toast.makeText(getActivity(), R.string.ErrorDownloadingIllustration, Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
	    						}
	        				});
	        			}
	        		}
	        	}
	        };
	        downloadThread.start();  	    		
    	}
    }
    
    private void showImage(){
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		pgb_loading.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
					
		img = new NewIllustrationView(getActivity().getBaseContext());
		img.setIllustration(illustration);
		img.setCallouts(callouts);
		img.setOnCalloutClickListener(new OnCalloutClickListener() {			
			@Override
			public void onCalloutClick(Callout callout) {
				// The list is read at click time, so listeners added after showImage still receive
				// clicks.
				Iterator<OnCalloutClickListener> it = onCalloutClickListeners.iterator();
	    		while(it.hasNext()){
	    			OnCalloutClickListener onCalloutClickListener = it.next();
	    			onCalloutClickListener.onCalloutClick(callout);
	    		}
			}
		});
		
		// The frame gets a new view on each call; showImage runs once per onCreateView, from
		// either the cached path or the download path.
		frame.addView(img, params);
		
		//Highlight the callout of the part passed in the arguments
		Bundle bundle = getArguments();
        if(bundle != null){
        	String partNumber = bundle.getString("com.dalredor.parts.test.PARTNUMBER");
			if(partNumber != null){
				
				if(db == null)
					db = new DatabaseHandler(getActivity(), null, session);
				
				// img is already set at this point, so the entry's Position is applied as the
				// highlight straight away.
				Entry entry = db.getEntryByPartNumber(catalogId, pageId, partNumber);
				if(entry != null){
					setHighlighted(entry.Position);
				}
        	}
        }
		// Closes the handler opened in onCreateView after the last lookup this view needs.
		db.close();
    }

	/**
	 * Appends without checking for duplicates, so a listener added twice is called twice for each
	 * click.
	 */
	public void setOnCalloutClickListener(OnCalloutClickListener onCalloutClickListener) {
    	onCalloutClickListeners.add(onCalloutClickListener);
	}
}
