/*
 * Binds rows of a table-of-contents cursor to listitem_toc views. Each row shows a page title and
 * number, indented by depth, with an open icon for pages that have entries and an expand/collapse
 * icon for pages that have child pages. Each icon carries the page id or page path as its view
 * tag, and the shared click listeners pass that tag to the CatalogTocItemOpenListener given at
 * construction. pagesFilters, set through highligthSelectedView, holds the expanded paths and
 * picks which icon a branch shows.
 */
package com.dalredor.parts.test.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredor.parts.test.R;

import java.util.ArrayList;

public class CatalogTocAdapter extends CursorAdapter {
	
	public static int PAGE_ID_TAG = 11;
	public static int PAGE_PARENTS = 10;

	private LayoutInflater mLayoutInflater;
	private View.OnClickListener imgOpenOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is set to the row's PageId in bindView, so a recycled icon always reports
			// the row it is currently bound to.
			String pageId = (String) v.getTag();
			Context context = v.getContext();
			listener.onOpenPage(context, pageId);
		}
	};
	private View.OnClickListener imgExpandOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String pageTree = (String) v.getTag();
			Context context = v.getContext();
			listener.onBranchExpand(context, pageTree);
		}
	};
	private CatalogTocItemOpenListener listener;
	private ArrayList<String> pagesFilters;

	public CatalogTocAdapter(Context context, Cursor c, CatalogTocItemOpenListener listener) {
		// false turns off auto-requery; the owning fragment swaps in new cursors with changeCursor
		// instead.
		super(context, c, false);

		// newView uses this inflater, so the adapter needs a non-null context before any rows are
		// drawn.
		if (context != null)
			mLayoutInflater =  LayoutInflater.from(context);
		
		this.listener = listener;
	}
	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.listitem_toc, parent, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {		
		// Columns are looked up by name, and a cursor lacking any of these columns makes
		// getColumnIndexOrThrow throw IllegalArgumentException.
		String Id = cursor.getString(cursor.getColumnIndexOrThrow("PageId"));
		String Title = cursor.getString( cursor.getColumnIndexOrThrow("PageTitle"));
		String Number = cursor.getString( cursor.getColumnIndexOrThrow("PageNumber"));
		String Path = cursor.getString( cursor.getColumnIndexOrThrow("PagePath"));
		
		TextView txtPageTitle = (TextView) view.findViewById(R.id.listitem_toc_txt_pageTitle);
		TextView txtPageNumber = (TextView) view.findViewById(R.id.listitem_toc_txt_pageNumber);
		
		int EntriesCount = cursor.getInt(cursor.getColumnIndexOrThrow("EntriesCount"));
		int PagesCount = cursor.getInt(cursor.getColumnIndexOrThrow("PagesCount"));
		int Indentation = cursor.getInt(cursor.getColumnIndexOrThrow("Indentation"));
		
		txtPageTitle.setText(Title);
		txtPageTitle.setTextAppearance(context, R.style.POGOTheme_TitleTextStyle);
		
		// The page number view may be absent from the layout; in that case the number is skipped.
		if (txtPageNumber != null) {
			txtPageNumber.setText(Number);
			txtPageNumber.setVisibility(View.VISIBLE);
		}
		
		ImageView imgOpen = (ImageView) view.findViewById(R.id.listitem_toc_img_open);
		imgOpen.setTag(Id);
		imgOpen.setOnClickListener(imgOpenOnClickListener);
		
		// A page with no entries has nothing to open: the row tag becomes null, which a row click
		// passes to onOpenPage and which is then ignored there, and the open icon is hidden.
		if (EntriesCount == 0) {
			view.setTag(null);
			imgOpen.setVisibility(View.GONE);
		} else {
			view.setTag(Id);
			imgOpen.setVisibility(View.VISIBLE);
		}
		
		ImageView imgExpand = (ImageView) view.findViewById(R.id.listitem_toc_img_expand);
		imgExpand.setTag(Path);
		imgExpand.setOnClickListener(imgExpandOnClickListener);
		
		// Only pages with child pages get the icon; it shows collapse when this row's path is in
		// pagesFilters, meaning the branch is already expanded.
		if (PagesCount > 0) {
			imgExpand.setVisibility(View.VISIBLE);
			
			if (pagesFilters != null && pagesFilters.contains(Path) ) {
				imgExpand.setImageResource(R.drawable.pogo_collapse_gray);
			} else {
				imgExpand.setImageResource(R.drawable.pogo_expand_gray);
			}
		} else {
			imgExpand.setVisibility(View.GONE);
		}
		
		TextView txtIndentation = (TextView) view.findViewById(R.id.listitem_toc_txt_indent);
		String indent = "";
		// Depth 1 gets no indent and each level beyond it adds six spaces, so Indentation 3 gives
		// twelve spaces; the text is always reset so a recycled row drops its old indent.
		if (Indentation > 1) {
			for (int j = 1 ; j < Indentation ; j++) {
				indent += "      ";
			}
			txtIndentation.setText(indent);

		} else {
			txtIndentation.setText("");
		}
    }

	/**
	 * Keeps the list by reference; the icons change only when rows are next bound, for example
	 * after the owner changes the cursor.
	 */
	public void highligthSelectedView(ArrayList<String> pagesFilters) {
		this.pagesFilters = pagesFilters;
	}
}
