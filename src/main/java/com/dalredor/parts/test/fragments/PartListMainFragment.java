/*
 * Shows the parts list of a catalog page, with buttons that open the previous or next page.
 * onCreateView reads the catalog, page, part number and page number from the arguments, shows the
 * supplementary title and wires the buttons. It then calls showContainer, which hides the progress
 * bar and adds a PartsListFragment into container2 with the same IDs. setCalloutClickedonPartList
 * passes a callout position on to that child list.
 */
package com.dalredor.parts.test.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalredor.parts.test.PageActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.utils.FileCache;

import java.io.File;

public class PartListMainFragment extends Fragment {
    		
	private View _view = null;
	private FrameLayout frame;
	private ProgressBar pgb_loading;
	private String catalogId;
	private String pageId;
	private String partNumber;
	private String pageNumber;
	private String nextPageId = null;
	private String previousPageId = null;
	private Button btn_nextPage;
	private Button btn_previousPage;
	File f;
	FileCache fileCache;
	
	SessionManager session = null;	
	DatabaseHandler db = null;
	/**
	 * Set by showContainer and used by setCalloutClickedonPartList to pass positions on.
	 */
	public PartsListFragment partsList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		session = SessionManager.getInstance(getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	    db = new DatabaseHandler(getActivity(), null, session);
		
		_view = inflater.inflate(R.layout.fragment_partlist, container, false);
		frame = (FrameLayout)_view.findViewById(R.id.container2);
		pgb_loading = (ProgressBar)_view.findViewById(R.id.illustration_pgb_loading);
		
		Bundle bundle = getArguments();
        if(bundle != null){
        	catalogId = bundle.getString("com.dalredor.parts.test.CATALOG_ID");
        	pageId = bundle.getString("com.dalredor.parts.test.PAGE_ID");
        	partNumber = bundle.getString("com.dalredor.parts.test.PARTNUMBER");
			// The part number and page number are not used here; they are only passed on to the
			// child list.
			pageNumber = bundle.getString("com.dalredor.parts.test.PAGENUMBER");
        	nextPageId = bundle.getString("com.dalredor.parts.test.NEXT_PAGE_ID");
        	previousPageId = bundle.getString("com.dalredor.parts.test.PREVIOUS_PAGE_ID");
        	
        	// Here the supplementary title is written into the label and left visible.
        	String supptitle = bundle.getString("com.dalredor.parts.test.SUPPTITLE");
			if(supptitle != null){				
				TextView lbl = (TextView)_view.findViewById(R.id.illustration_lbl_supp_title);
				lbl.setText(supptitle);
			}
        }
				
        //Previous page
        btn_previousPage = (Button)_view.findViewById(R.id.illustration_btn_previousPage);
        // These buttons open PageActivity with tab 1 selected, so the new page opens on its parts
        // list.
        if(previousPageId != null){
        	btn_previousPage.setOnClickListener(new View.OnClickListener() {				
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), PageActivity.class);
    				intent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
    				intent.putExtra("com.dalredor.parts.test.PAGE_ID", previousPageId);
    				intent.putExtra("com.dalredor.parts.test.TABSELECTED", 1);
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
    				intent.putExtra("com.dalredor.parts.test.TABSELECTED", 1);
    				startActivityForResult(intent, 1);
    			}
    		});		
        }else{
        	btn_nextPage.setVisibility(View.GONE);
        }
        
        
        
        // Runs on every onCreateView, so a new child list is created and added each time the view
        // is built.
        showContainer();
		
		return _view;
	}
	
	
	public void setCalloutClickedonPartList(int position){
				
		// A position of -1 is ignored, and so is a call before onCreateView has added the list.
		if(position != -1 && partsList != null){
			 partsList.setCalloutClickedonPartList(position);
	    }
		
	}
	
	public void itemClickedChanged(int selectedItemPosition){
		
		partsList = new PartsListFragment();
	}

	
private void showContainer(){		
		
		pgb_loading.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
				
		this.partsList = new PartsListFragment();
		
		// Only these four values are passed on; the next and previous page IDs and the title stay
		// in this fragment.
		Bundle args = new Bundle();
		args.putString("com.dalredor.parts.test.CATALOG_ID", this.catalogId);
		args.putString("com.dalredor.parts.test.PAGE_ID", this.pageId);
		args.putString("com.dalredor.parts.test.PARTNUMBER", this.partNumber);
		args.putString("com.dalredor.parts.test.PAGENUMBER", this.pageNumber);
	    partsList.setArguments(args);
	    // commit schedules the transaction, so the child is attached later, not when this line
	    // returns; partsList is already set, so forwarded calls reach it in the meantime.
	    getActivity().getFragmentManager().beginTransaction().add(R.id.container2, partsList).commit();		
	}


}
