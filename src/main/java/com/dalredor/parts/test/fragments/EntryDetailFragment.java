/*
 * Shows a dialog with one catalog entry's item, quantity and description, read from its arguments,
 * and loads a picture of the part. newInstance stores the strings in a Bundle, and onCreateView
 * reads them back, hides the quantity row when it is empty and the add button when there is no
 * part number, then requests the picture. The response comes back on the main looper. A non-empty
 * URL goes to Glide, and a tapped picture opens full screen. The add button closes this dialog and
 * opens AddToCartFragment with the values shown.
 */
package com.dalredor.parts.test.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalredor.parts.test.FullScreenMyCustomAct;
import com.dalredor.parts.test.R;
import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiResponse;
import com.dalredor.parts.test.data.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryDetailFragment extends DialogFragment implements DialogInterface {

    public static int ADD_OR_UPDATE_CART = 11;
    ProgressBar progressBar=null;
    String catalogId = null;
    String partNumber = null;
    String comments = null;
    TextView txt_item = null;
    TextView txt_qty = null;
    ImageView img_part = null;
    String pageNumber = null;
    TextView txt_partdescription = null;
    Button btn_add = null;
    SessionManager session = null;
    Handler handler = new Handler();
    boolean disabledFocusAlready = false;
    boolean imageShown = false;

    //needed by the class framework
    public EntryDetailFragment() {

    }

    /**
     * Bundle keys must match the ones read in onCreateView. The part number is stored under
     * "partnumber", in lower case.
     */
    public static EntryDetailFragment newInstance(String pageNumber, String catalogId, String pageId, String itemId, String partNumber, String qty, String partDescription, String comments, boolean allowTranslationAndRotation, boolean canAddToCart) {

        EntryDetailFragment edf = new EntryDetailFragment();
        Bundle bundle = new Bundle();

        bundle.putString("pageNumber", pageNumber);
        bundle.putString("catalogId", catalogId);
        bundle.putString("pageId", pageId);
        bundle.putString("itemId", itemId);
        bundle.putString("partnumber", partNumber);
        bundle.putString("qty", qty);
        bundle.putString("partdescription", partDescription);
        bundle.putString("comments", comments);
        edf.setArguments(bundle);
        return edf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is read from a private shared preferences file of the activity, so the
        // fragment must be attached when this runs.
        session = SessionManager.getInstance(getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
        // A theme of 0 leaves the dialog on the default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entrydetail_dialog, container, false);

        txt_item = (TextView) view.findViewById(R.id.entrydetail_txt_item);
        txt_qty = (TextView) view.findViewById(R.id.entrydetail_txt_qty);
        img_part = (ImageView) view.findViewById(R.id.entrydetail_image);
        txt_partdescription = (TextView) view.findViewById(R.id.entrydetail_txt_partdescription);
        btn_add = (Button) view.findViewById(R.id.entrydetail_btn_add);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_circular);
        // Assumes the fragment was made through newInstance. The arguments are null with the bare
        // constructor.
        Bundle extras = getArguments();
        catalogId = extras.getString("catalogId");
        partNumber = extras.getString("partnumber");
        Log.e("MYTAG==>>", "PARTNUM : " + extras.getString("partnumber"));
        comments = extras.getString("comments");

        pageNumber = extras.getString("pageNumber");
        
        getDialog().setTitle(getResources().getString(R.string.PartNumber) + ": " + partNumber);

        txt_item.setText(extras.getString("itemId"));
        String qty = extras.getString("qty");
        // A null or empty quantity hides both the value and its label.
        if (qty != null && qty.length() > 0) {
            txt_qty.setText(qty);
            txt_qty.setVisibility(View.VISIBLE);
            view.findViewById(R.id.entrydetail_lbl_qty).setVisibility(View.VISIBLE);
        } else {
            txt_qty.setVisibility(View.GONE);
            view.findViewById(R.id.entrydetail_lbl_qty).setVisibility(View.GONE);
        }

        txt_partdescription.setText(extras.getString("partdescription"));


        if (partNumber == null) {
            btn_add.setVisibility(View.GONE);
        } else {
            btn_add.setVisibility(View.VISIBLE);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dialog closes before the cart dialog opens, so the two never show
                    // together.
                    getDialog().dismiss();
                    showAddToCartDialog();
                }
            });
        }


        // The spinner stays until a branch of the response handler or a Glide callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        getPartImage();


        return view;
    }

    /**
     * Requests Resources/PictureByPartNumber/ followed by the part number. The handler is bound to
     * the main looper, so the view changes in handleMessage run on the UI thread.
     */
    public void getPartImage() {
        APIController api = new APIController(getActivity(), session);
        String url = api.constructURI("Resources/PictureByPartNumber/" + partNumber).toString();
        api.doJSONRequestGET_Async(url, false,  new Handler(Looper.getMainLooper()) {

            @Override public void handleMessage(Message msg) {
                Log.e("handleMessage", "handleMessage: "+ ((ApiResponse) msg.obj).code );
                Log.e("handleMessage11", "handleMessage: "+msg );
                // Only a 200 response goes on to parsing. A 404, for example, just hides the
                // spinner in the last else.
                if (((ApiResponse) msg.obj).code == HttpStatus.SC_OK) {

                    ApiResponse response = (ApiResponse) msg.obj;

                    if (response != null) {
                        Log.e("handleMessage1122", "handleMessage1122: "+response );
                        try {
                            // The body must be a JSON object whose Result string is the image URL.
                            // Any other body, or a missing Result key, just hides the spinner.
                            JSONObject jo = (JSONObject) response.json.nextValue();

                            String result = jo.getString("Result");
                            Log.e("handleMessage1122", "final result: "+result );
                            // An empty Result also hides the image view, not only the spinner.
                            if (result != null && !result.isEmpty()) {
                                // Load and set image in ImageView using Glide
                                if (isAdded() && getActivity() != null)   {
                                    Glide.with(getActivity())
                                            .load(result)
                                            .into(new CustomTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                                    // imageShown becomes true only once an image is shown.
                                                    // cancel() dismisses only after that.
                                                    imageShown = true;
                                                    img_part.setImageDrawable(resource);
                                                    img_part.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    img_part.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent i = new Intent(getActivity(), FullScreenMyCustomAct.class);
                                                            // The full-screen activity gets the same URL under
                                                            // "image_url".
                                                            i.putExtra("image_url", result);
                                                            startActivity(i);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onLoadFailed(Drawable errorDrawable) {
                                                    // A failed load hides only the spinner and leaves
                                                    // the image view's visibility as it was.
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable placeholder) {

                                                }
                                            });

                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                img_part.setVisibility(View.GONE);
                            }
                        } catch (JSONException | ClassCastException e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.with(EntryDetailFragment.this).clear(img_part);
    }

    private void showAddToCartDialog() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Item, quantity and description are read from the text views on screen rather than from
        // the arguments.
        AddToCartFragment addToCartFragment = AddToCartFragment.newInstance(pageNumber, catalogId, txt_item.getText().toString(), partNumber, txt_qty.getText().toString(), txt_partdescription.getText().toString(), comments,false, false, false);


        // The style must be set before show for it to apply to the new dialog.
        addToCartFragment.setStyle(STYLE_NORMAL, R.style.CustomDialog);
        addToCartFragment.show(ft, "addToCartDialog");
    }

    @Override
    public void cancel() {
        Log.e("DIALOGTAG", String.valueOf(imageShown));


        if(imageShown){
            getDialog().dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the window to full width and content height each time the dialog resumes. The null
        // checks cover a missing dialog or window.
        if(getDialog()!=null && getDialog().getWindow()!=null){
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }
}
