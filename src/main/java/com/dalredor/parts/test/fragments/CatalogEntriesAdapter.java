/*
 * Binds each GlobalSearchDocument in a search result list to a row inflated from
 * listcatalog_entries, filling four text views from the document's fields. The list given to the
 * constructor goes to ArrayAdapter and is also kept in objects, and getView reads its rows from
 * that kept list by position.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.models.GlobalSearchDocument;

import java.util.List;

public class CatalogEntriesAdapter extends ArrayAdapter<GlobalSearchDocument> {
	Activity activity;
	List<GlobalSearchDocument> objects; 
	
	public CatalogEntriesAdapter (Activity context, List<GlobalSearchDocument> objects) {
		super(context, R.layout.listcatalog_entries, objects);
		this.activity = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		
        // A recycled row from the list view is reused as it is; only a null convertView inflates a
        // new layout.
        if(item == null)
        	item = activity.getLayoutInflater().inflate(R.layout.listcatalog_entries, parent, false);
        
        TextView partNumber = (TextView)item.findViewById(R.id.listitem_entry_partnumber);
        TextView title = (TextView)item.findViewById(R.id.listitem_entry_title);
        TextView page = (TextView)item.findViewById(R.id.listitem_entry_page);
        TextView description = (TextView)item.findViewById(R.id.listitem_entry_description);
        
        GlobalSearchDocument entry = objects.get(position);
		if (entry != null) {
			title.setText(entry.entry_description);
			partNumber.setText(entry.entry_material_number);
			page.setText(entry.page_number);
			description.setText(entry.page_title);
		}
		else
			title.setText("Error getting data.");
		
		return item;
	}
}
