/*
 * Shows a comment's title and description in a dialog. newInstance stores the strings in the
 * fragment arguments, and onCreateView reads the title and description back into the two text
 * views. onResume widens the dialog window to full width, and cancel dismisses it.
 */
package com.dalredor.parts.test.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.SessionManager;

public class CommentDetailFragment extends DialogFragment implements DialogInterface {
	
	String commentTitle_Str ;
	String commentDesc_Str ;
	TextView commentTitle = null;
	TextView commentDesc = null;
	
	SessionManager session = null;
    public CommentDetailFragment() {}    
    
    /**
     * Keeping the values in arguments lets the framework restore them when it recreates the
     * fragment.
     */
    public static CommentDetailFragment newInstance(String commentTitle, String commentDesc,String commentCategory) {
    	CommentDetailFragment f = new CommentDetailFragment();

        // Supply input text as an argument.
        Bundle args = new Bundle();
        args.putString("commentTitle", commentTitle);
        args.putString("commentDesc", commentDesc);
        args.putString("commentCategory", commentCategory);
        f.setArguments(args);
        return f;
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.fragment_comment_detail, container, false);
		
		commentTitle = (TextView) v.findViewById(R.id.commentTitle);
		commentDesc = (TextView) v.findViewById(R.id.commentDescription);
		
		// getArguments is null if the fragment was built with the bare constructor, and the next
		// line would then throw.
		Bundle args = getArguments();
		commentTitle_Str = args.getString("commentTitle");
		commentDesc_Str  = args.getString("commentDesc");
		
		
        commentTitle.setText(commentTitle_Str);
        commentDesc.setText(commentDesc_Str);
               
		return v;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		session = SessionManager.getInstance(prefs);
		
		
		// A theme of 0 selects the default theme for STYLE_NORMAL.
		this.setStyle(DialogFragment.STYLE_NORMAL, 0);	
		
	}
	 @Override
	    public void onResume() {
	        super.onResume();
	        // The window exists only once the dialog is showing, so full width is applied here
	        // rather than at creation.
	        if (getDialog() != null && getDialog().getWindow()!=null)
	            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	    }


	/**
	 * Implements DialogInterface.cancel by dismissing the underlying dialog.
	 */
	@Override
	public void cancel() {
		getDialog().dismiss();
	}	

}
