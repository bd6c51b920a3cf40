/*
 * Binds a list of parts-catalog entries to rows showing part number, description, item id,
 * quantity, tech spec and comment, with icons that open entry-detail, add-to-cart and comment
 * dialogs or start PageActivity on a linked page. getView fills each row from objects and from
 * commentModelWithID at the same position. It paints the row highlighted or normal by comparing
 * its position with selectedPosition. selectedPosition is shared state: getView sets it when a
 * row's material number matches partNumber, and highligthSelectedView, resetLastSelectedItem and
 * selectByMaterialNumber change it from outside. lastSelectedItem keeps the last view painted
 * highlighted so it can be repainted normal.
 */
package com.dalredor.parts.test.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredor.parts.test.PageActivity;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.models.CommentModelWithID;
import com.dalredor.parts.test.models.Entry;

import java.util.ArrayList;
import java.util.List;

public class PartsListAdapter extends ArrayAdapter<Entry> {

    List<Entry> objects;
    Activity activity;
    String partNumber;
    String pageNumber;
    private ArrayList<CommentModelWithID> commentModelWithID;
    /**
     * Index of the highlighted row, or -1 for none; getView compares each position against it, so
     * a change shows only on rows drawn afterwards unless notifyDataSetChanged is called.
     */
    public int selectedPosition = -1;
    public View lastSelectedItem;
    int countTaps=0;

    // constructor
    public PartsListAdapter(Activity activity, List<Entry> objects,
                            String partNumber, String pageNumber, ArrayList<CommentModelWithID> commentModelWithID) {
        // The same list goes to ArrayAdapter, so the row count follows objects; getView inflates
        // its own layout rather than the one named here.
        super(activity, R.layout.listitem_catalog, objects);
        this.activity = activity;
        this.commentModelWithID = commentModelWithID;
        this.objects = objects;
        this.partNumber = partNumber;
        this.pageNumber = pageNumber;
        // Null part and page numbers become the text "null", so partNumber.equals in getView
        // cannot throw and the dialogs always get a page number.
        if (this.partNumber == null)
            this.partNumber = "null";
        if (this.pageNumber == null)
            this.pageNumber = "null";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView;
        // A recycled row is reused when supplied, so every text, listener, colour and visibility
        // below is set again on each call, not only on inflation.
        if (convertView == null) {
            rowView = activity.getLayoutInflater().inflate(
                    R.layout.listitem_entry, parent, false);
        } else {
            rowView = convertView;
        }
        LinearLayout llItem = (LinearLayout) rowView.findViewById(R.id.listitem_entry_div_parent);
        TextView txtPartNumber = (TextView) rowView.findViewById(R.id.listitem_entry_partnumber);
        TextView txtDescription = (TextView) rowView.findViewById(R.id.listitem_entry_description);
        TextView txtItemId = (TextView) rowView.findViewById(R.id.listitem_entry_txt_itemid);
        TextView txtPage = (TextView) rowView.findViewById(R.id.listitem_entry_page);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.listitem_entry_title);
        TextView txtComments = (TextView) rowView.findViewById(R.id.listitem_entry_comments);

        final Entry entry = objects.get(position);
        // PartsListFragment.onListItemClick reads this tag back to report the clicked entry.
        rowView.setTag(entry);
        ImageView imgCart = (ImageView) rowView.findViewById(R.id.listitem_entry_img_cartIcon);
        ImageView imgLink = (ImageView) rowView.findViewById(R.id.listitem_entry_img_linkIcon);
        ImageView imgInfo = (ImageView) rowView.findViewById(R.id.listitem_entry_img_infoIcon);

        final ImageView imginfoComment = (ImageView)rowView.findViewById(R.id.listitem_entry_img_infoComment);

        // commentModelWithID is read at the same index as objects, so it must hold one element per
        // entry. A null title hides the comment icon; otherwise the category, matched ignoring
        // case against mfrnotes or MFR Notes, picks the icon, e.g. "Mfr Notes" gives the filled
        // notes icon.
        String commentTitle = commentModelWithID.get(position).getCommentTitle();
        if(commentTitle==null)
        {

            imginfoComment.setVisibility(View.GONE);
        }

        else if(commentModelWithID.get(position).getCommentCategory().equalsIgnoreCase("mfrnotes") ||  commentModelWithID.get(position).getCommentCategory().equalsIgnoreCase("MFR Notes")){
            Log.e("TEST", commentModelWithID.get(position).getCommentCategory());
            imginfoComment.setVisibility(View.VISIBLE);
            imginfoComment.setImageResource(R.drawable.fillednotesicon);
        }else {
            Log.e("TEST", commentModelWithID.get(position).getCommentCategory()+" ELSE ");
            imginfoComment.setVisibility(View.VISIBLE);
            imginfoComment.setImageResource(R.drawable.newiconcomment);
        }

        // Listeners are set on every bind so a recycled view captures this call's position and
        // entry, not those of the row it showed before.
        imginfoComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("FINAL:","POS:"+position);
                showCommentDialog(commentModelWithID,position);
            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEntryDetailDialog(entry);
            }
        });

        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddToCartDialog(entry);
            }
        });

        imgLink.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Context context = v.getContext();
                // Opens the linked page only when both a page id and a catalog id are known; the
                // link's catalog id is preferred, the entry's is the fallback, and the link's
                // material number, when present, goes along as the part number.
                if (entry.Link != null) {
                    String pageId = entry.Link.AbsolutePosition.PageId;
                    String catalogId = entry.Link.AbsolutePosition.CatalogId;
                    if (catalogId == null)
                        catalogId = entry.CatalogId;
                    String materialNumber = entry.Link.AbsolutePosition.MaterialNumber;

                    Toast.makeText(context, R.string.LoadingLink,
                            Toast.LENGTH_SHORT).show();
                    if (pageId != null && catalogId != null) {
                        // The extra keys are the same strings PartsListFragment reads from its
                        // arguments.
                        Intent intent = new Intent(activity, PageActivity.class);
                        intent.putExtra("com.dalredor.parts.test.CATALOG_ID",
                                catalogId);
                        intent.putExtra("com.dalredor.parts.test.PAGE_ID", pageId);
                        if (materialNumber != null)
                            intent.putExtra("com.dalredor.parts.test.PARTNUMBER",
                                    materialNumber);
                        context.startActivity(intent);
                    }
                }

            }
        });

        // A row whose material number equals partNumber claims the highlight whenever it is drawn,
        // so it can take selectedPosition back from a row chosen earlier by a click or by
        // selectByMaterialNumber.
        if (partNumber.equals(entry.MaterialNumber) && entry.MaterialNumber != null) {
            selectedPosition = position;
        }
        // Both branches repaint because a recycled view may still carry the other style.
        if (selectedPosition != position) {
            pintarNormal(rowView);
        } else {
            pintarHighlited(rowView);
        }

        // fill data for list rows, check visibility
        if (entry.Position == null && entry.MaterialNumber == null
                && (entry.Description == null || entry.Description.length() <= 2)
                && entry.Comment != null) {

            // An entry with no position, no material number and a description of at most two
            // characters, but with a comment, shows only that comment in the part-number field.
            // VISIBLE undoes a GONE left when this recycled view last showed an empty row.
            llItem.setVisibility(View.VISIBLE);
            txtPartNumber.setText(entry.Comment);
            txtItemId.setText("");
            txtDescription.setText("");
            txtTitle.setText("");
            txtPage.setText("");
            txtComments.setText("");

            // INVISIBLE, unlike GONE, keeps the icons' space in the row.
            imgCart.setVisibility(View.INVISIBLE);
            imgLink.setVisibility(View.INVISIBLE);
            imgInfo.setVisibility(View.INVISIBLE);

        } else if (entry.Position == null && entry.MaterialNumber == null
                && (entry.Description == null || entry.Description.length() <= 2)
                && entry.Comment == null) {
            // The same kind of entry without a comment has nothing to show, so the row content is
            // hidden.
            llItem.setVisibility(View.GONE);
        } else {

            // As above, VISIBLE undoes a GONE left by a recycled empty row.
            llItem.setVisibility(View.VISIBLE);
            txtPartNumber.setText(entry.MaterialNumber);
            txtDescription.setText(entry.Description);
            txtItemId.setText(entry.Position);
            txtPage.setText(entry.Quantity);
            txtTitle.setText(entry.TechSpec);
            txtComments.setText(entry.Comment);

            // The cart and info dialogs are built from the material number, so their icons go
            // without one.
            if (entry.MaterialNumber == null) {
                imgCart.setVisibility(View.GONE);
                imgInfo.setVisibility(View.GONE);

            } else {
                imgCart.setVisibility(View.VISIBLE);
                imgInfo.setVisibility(View.VISIBLE);
            }

            if (entry.Link != null && entry.Link.AbsolutePosition != null
                    && entry.Link.AbsolutePosition.PageId != null) {
                imgLink.setVisibility(View.VISIBLE);

            } else {
                imgLink.setVisibility(View.INVISIBLE);
            }

        }

        return rowView;

    }// end of getView

    // show the entry detail
    private void showEntryDetailDialog(Entry entry) {
        // Any fragment tagged dialog is removed in the same transaction, so a new tap replaces an
        // open detail dialog; addToBackStack lets Back undo the transaction, and show commits it.
        FragmentTransaction ft = activity.getFragmentManager()
                .beginTransaction();
        Fragment prev = activity.getFragmentManager()
                .findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        DialogFragment myDialog = EntryDetailFragment.newInstance(
                pageNumber, entry.CatalogId, entry.PageId, entry.Position,
                entry.MaterialNumber, entry.Quantity, entry.Description,
                entry.Comment, false, false);

        myDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        myDialog.show(ft, "dialog");
    }

    // show the comment detail
    private void showCommentDialog(ArrayList<CommentModelWithID> commentModelWithIDS, int position) {
        // Same pattern under its own tag dialog1, so it replaces only an earlier comment dialog;
        // title, description and category are read at the position captured by the row's listener.
        FragmentTransaction ft = activity.getFragmentManager()
                .beginTransaction();
        Fragment prev = activity.getFragmentManager()
                .findFragmentByTag("dialog1");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

       DialogFragment myDialog = CommentDetailFragment.newInstance(
                commentModelWithIDS.get(position).getCommentTitle(),commentModelWithIDS.get(position).getCommentDesc(),commentModelWithIDS.get(position).getCommentCategory() );

        myDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        myDialog.show(ft, "dialog1");
        Log.e("FINAL:","POSITION:"+position+"   TITLE" +commentModelWithIDS.get(position).getCommentTitle());
    }

    // show add to cart dialog
    private void showAddToCartDialog(Entry entry) {
        // This transaction removes no earlier dialog2 and adds no back-stack entry; show commits
        // it.
        FragmentTransaction ft = activity.getFragmentManager()
                .beginTransaction();

        DialogFragment myDialog = AddToCartFragment.newInstance(
                pageNumber, entry.CatalogId, entry.PageId, entry.MaterialNumber,
                entry.Quantity, entry.Description, entry.Comment, false, false, false);

        myDialog.show(ft, "dialog2");
    }

    /**
     * Paints v now and records position so later getView calls keep that row highlighted when it
     * is redrawn; callers clear the previous highlight first with resetLastSelectedItem.
     */
    public void highligthSelectedView(View v, int position) {

        pintarHighlited(v);
            selectedPosition = position;

    }

    /**
     * Dark background with white text; recording v as lastSelectedItem is what lets
     * resetLastSelectedItem undo it.
     */
    private void pintarHighlited(View v) {
        LinearLayout llItem = (LinearLayout) v
                .findViewById(R.id.listitem_entry_div_parent);
        TextView txtPartNumber = (TextView) v
                .findViewById(R.id.listitem_entry_partnumber);
        TextView txtDescription = (TextView) v
                .findViewById(R.id.listitem_entry_description);
        TextView txtItemId = (TextView) v
                .findViewById(R.id.listitem_entry_txt_itemid);
        TextView txtPage = (TextView) v.findViewById(R.id.listitem_entry_page);
        TextView txtTitle = (TextView) v
                .findViewById(R.id.listitem_entry_title);
        TextView txtComments = (TextView) v
                .findViewById(R.id.listitem_entry_comments);

        llItem.setBackgroundResource(R.color.darkGrey);
        txtPartNumber.setTextColor(Color.WHITE);
        txtDescription.setTextColor(Color.WHITE);
        txtItemId.setTextColor(Color.WHITE);
        txtPage.setTextColor(Color.WHITE);
        txtTitle.setTextColor(Color.WHITE);
        txtComments.setTextColor(Color.WHITE);

        lastSelectedItem = v;

    }

    public void setNewSelectedPosition(int position) {
        Log.e("newPosition", "setNewSelectedPosition: " + position);
    }

    /**
     * After this no row is drawn highlighted until a new selection is made or a row matching
     * partNumber is drawn.
     */
    public void resetLastSelectedItem() {
        if (lastSelectedItem != null) {
            pintarNormal(lastSelectedItem);
            lastSelectedItem = null;
        }
        selectedPosition = -1;

    }

    /**
     * Inverse of pintarHighlited on the same views, leaving lastSelectedItem untouched.
     */
    private void pintarNormal(View v) {
        LinearLayout llItem = (LinearLayout) v
                .findViewById(R.id.listitem_entry_div_parent);
        TextView txtPartNumber = (TextView) v
                .findViewById(R.id.listitem_entry_partnumber);
        TextView txtDescription = (TextView) v
                .findViewById(R.id.listitem_entry_description);
        TextView txtItemId = (TextView) v
                .findViewById(R.id.listitem_entry_txt_itemid);
        TextView txtPage = (TextView) v.findViewById(R.id.listitem_entry_page);
        TextView txtTitle = (TextView) v
                .findViewById(R.id.listitem_entry_title);
        TextView txtComments = (TextView) v
                .findViewById(R.id.listitem_entry_comments);

        llItem.setBackgroundResource(R.color.white);
        txtPartNumber.setTextColor(Color.BLACK);
        txtDescription.setTextColor(Color.BLACK);
        txtItemId.setTextColor(Color.BLACK);
        txtPage.setTextColor(Color.BLACK);
        txtTitle.setTextColor(Color.BLACK);
        txtComments.setTextColor(Color.BLACK);
    }

    /**
     * Selects the first entry whose material number equals the argument and calls
     * notifyDataSetChanged so getView repaints every row against it. A null argument or no match
     * leaves the selection as it was; null entries are skipped.
     */
    public void selectByMaterialNumber(String materialNumber) {

        for (int i = 0; i < objects.size(); i++) {
            Entry entry = objects.get(i);
            if (entry != null) {
                if (materialNumber != null
                        && materialNumber.equals(entry.MaterialNumber)) {
                    selectedPosition = i;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

    }

}
