/*
 * Dialog that picks the field used for table-of-contents searches: page title, part number or part
 * description. The choice is stored under "search_by_toc_list" in the shared preferences file. On
 * opening, the stored value selects the matching radio button, and each button click writes its
 * value back at once.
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
import android.widget.RadioButton;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.SearchSettingsManager;

public class DialogTocFragment extends DialogFragment{
	
	SearchSettingsManager session ;
	SharedPreferences sp; 
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		this.sp = this.getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		this.session = SearchSettingsManager.getInstance(sp);
		this.setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		this.getDialog().setTitle(R.string.configureSearch);
        View v = inflater.inflate(R.layout.fragment_toc_dialog, container, false);    
        
        // Null when the user has never chosen a field.
        String searchBy = sp.getString("search_by_toc_list", null);
        
		//comprobar el radio group
        final RadioButton search_by_page = (RadioButton) v.findViewById(R.id.rbtn_PageTitle);
        final RadioButton search_by_part = (RadioButton) v.findViewById(R.id.rbtn_TocPartNumber);
		final RadioButton search_by_description = (RadioButton)v.findViewById(R.id.rbtn_PartDescription);
		
		// A missing value, or "PageTitle", selects page title. Any other unknown string leaves
		// every button unchecked.
		if(searchBy==null || searchBy.contentEquals("PageTitle")){
			search_by_page.setChecked(true);
			// Writes the default back, so the key exists even if the user never clicks.
			this.setTocSearchBySettings(search_by_page);
		}
		else if(searchBy.contentEquals("PartNumber")){
			search_by_part.setChecked(true);
		}
		else if(searchBy.contentEquals("PartDescription")){
			search_by_description.setChecked(true);
		}
		search_by_description.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				setTocSearchBySettings(search_by_description);	
				
			}        	
        });
		
		search_by_page.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				setTocSearchBySettings(search_by_page);	

			}        	
        });
		
		search_by_part.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				setTocSearchBySettings(search_by_part);			
			}

		});		
		return v;
	}
	
	/**
	 * Stores the value only if the button is checked. commit writes synchronously, and it runs for
	 * the three known ids even when nothing was put.
	 */
	public void setTocSearchBySettings(RadioButton v){
		boolean checked = v.isChecked();		
		SharedPreferences.Editor e = sp.edit();
		switch(v.getId()) {
		case R.id.rbtn_PageTitle:
			if(checked)
				e.putString("search_by_toc_list", "PageTitle");
			e.commit();
			break;
		case R.id.rbtn_TocPartNumber:
			if(checked)
				e.putString("search_by_toc_list", "PartNumber");
			e.commit();
			break;
		case R.id.rbtn_PartDescription:
			if(checked)
				e.putString("search_by_toc_list","PartDescription");
			e.commit();
			break;
		}
	}
	/**
	 * Both overrides only delegate to the base class; the choice is already saved on each click.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);	    
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);	    
	}

}
