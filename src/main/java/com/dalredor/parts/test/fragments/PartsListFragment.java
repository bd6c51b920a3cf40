/*
 * Lists the parts of one catalog page: onCreate reads the catalog id, page id, part number and
 * page number from its arguments, loads the page's entries and comment rows from DatabaseHandler,
 * and hands both to a PartsListAdapter. A tap on a row moves the adapter's highlight to that row
 * and passes the row's entry to the hosting PageActivity.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalredor.parts.test.PageActivity;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.CommentModelWithID;
import com.dalredor.parts.test.models.Entry;

import java.util.ArrayList;

public class PartsListFragment extends ListFragment {


    private String catalogId;
    private String pageId;
    private String partNumber;
    private String pageNumber;
    private ArrayList<Entry> partsList;
    private ArrayList<CommentModelWithID> comments;
    public  PartsListAdapter adapter;
    SessionManager session = null;

    DatabaseHandler db = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences(
                "com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
        session = SessionManager.getInstance(prefs);
        db = new DatabaseHandler(getActivity(), null,session);

        Bundle bundle = getArguments();
        if (bundle != null) {
            catalogId = bundle.getString("com.dalredor.parts.test.CATALOG_ID");
            pageId = bundle.getString("com.dalredor.parts.test.PAGE_ID");
            partNumber = bundle.getString("com.dalredor.parts.test.PARTNUMBER");
            pageNumber = bundle.getString("com.dalredor.parts.test.PAGENUMBER");
            Log.e("Entry","IDS:"+catalogId+" "+pageId);

            // Comments and entries come from the same catalog and page, and the adapter reads both
            // lists by the same position.
            comments = db.getAllEntries(catalogId,pageId);
            Log.e("Entry","SIZE:"+comments.size());
            for(int i = 0;i<comments.size();i++)
            {
                Log.e("Entry","TEMP:"+comments.get(i).getCommentCategory()+"  "+comments.get(i).getEntryId());
            }

            // The adapter is built only when this instance has no list or adapter yet; the
            // database is closed once both lists are loaded.
            if(partsList==null||adapter==null)
            {
                partsList = db.getEntriesArray(catalogId, pageId);
                adapter = new PartsListAdapter(getActivity(), partsList, partNumber, pageNumber,comments);
                setListAdapter(adapter);
                db.close();
            }
        } else {
            // Without arguments no adapter is set.
            Toast.makeText(getActivity().getApplicationContext(),
                    "No Page", Toast.LENGTH_SHORT).show();
        }
    }

   public void setClickedonPartList(int position)
    {
        adapter.highligthSelectedView(null,position);
    }


    public void setCalloutClickedonPartList(int callOutPositon) {
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The previous highlight is cleared first so only one row is painted selected. The entry
        // is the tag getView stored on the row, and the cast requires the host activity to be a
        // PageActivity.
        adapter.resetLastSelectedItem();
        adapter.highligthSelectedView(v, position);
        Entry entry = (Entry) v.getTag();
        ((PageActivity)getActivity()).setEntryHighlighted(entry);

        super.onListItemClick(l, v, position, id);
    }


}
