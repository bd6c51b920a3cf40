/*
 * Shows one catalog page as two tabs, an illustration and a parts list, built from the local
 * database. onCreate takes the catalog and page ids from the intent, reads the page's index row
 * for the title and page number, then calls doGetPage. If the page has no stored entries,
 * doGetPage downloads them on a worker thread and builds the tabs afterwards on the UI thread;
 * otherwise it builds them at once. Tab selection and pager swipes keep each other in step. A
 * callout tapped on the illustration opens an entry detail dialog and selects the matching row in
 * the parts list. The cart count in the menu title is refreshed when the menu is created and on
 * resume.
 */
package com.dalredor.parts.test;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.fragments.EntryDetailFragment;
import com.dalredor.parts.test.fragments.NewIllustrationFragment;
import com.dalredor.parts.test.fragments.PartListMainFragment;
import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.Entry;
import com.dalredor.parts.test.models.TocIndex;
import com.dalredor.parts.test.views.OnCalloutClickListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PageActivity extends AppCompatActivity implements IAddToCartActivity, ActionBar.TabListener {

    /**
     * Stays null until showViews runs, which can happen after a download finishes, so code that
     * reaches the fragments through it must run after that point.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    MenuItem itemCart;
    TocIndex toc;
    private String catalogId;
    private String pageId;
    private String partNumber;
    private DatabaseHandler db;
    private String pageNumber;
    public Entry entry;
    private int tabSelected;
    private ActionBar actionBar;
    SessionManager session = null;
    SharedPreferences sharedPref;
    SharedPreferences myCommentSf = null;

    /**
     * Set by calloutClicked and read back by getPosition and onTabReselected.
     */
    private int lastCalloutPosition = -1;
    /**
     * Passed with maxIllustrationHeight to getPartsListAndAddToDB as the size limits for the page
     * illustration.
     */
    int maxIllustrationWidth = 2048;
    int maxIllustrationHeight = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        myCommentSf = getSharedPreferences("MYCOMMENTPREF", MODE_PRIVATE);


        // Read from a preferences file separate from the session one and only logged; "Not found"
        // is logged when no title is stored.
        String commentTitle = myCommentSf.getString("comment_title_","Not found");
        Log.e("PAGE", "TITLE : " + commentTitle );

        sharedPref = getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
        // The session comes from the shared preferences and is handed to every DatabaseHandler and
        // CatalogController this activity creates.
        session = SessionManager.getInstance(sharedPref);
        db = new DatabaseHandler(this, null, session);
        actionBar = getSupportActionBar();
        // Tabs mode is set here, but the tabs themselves are added only in showViews, once the
        // page data is in the database.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Get the message from the intent
        Intent intent = getIntent();

        catalogId = intent.getStringExtra("com.dalredor.parts.test.CATALOG_ID");
        pageId = intent.getStringExtra("com.dalredor.parts.test.PAGE_ID");
        // Get the part number if we are navigating from a part number.
        partNumber = intent.getStringExtra("com.dalredor.parts.test.PARTNUMBER");
        tabSelected = intent.getIntExtra("com.dalredor.parts.test.TABSELECTED", 0);

        // Null when the page has no index row; title and pageNumber then stay unset, and a null
        // pageNumber reaches both fragments and the detail dialog.
        toc = db.getTocIndex(catalogId, pageId);

        // Show the title of the page.
        if(toc != null) {
            String title = toc.PageTitle;

            if(toc.SuppTitle != null)
            {
                // For example, a page title "Engine" with supplementary title "Rear" shows as two
                // lines, "Engine" over "Rear".
                title = title + "\n" + toc.SuppTitle;
            }

            setTitle(title);
            pageNumber = toc.PageNumber;
        }

        // The tabs may appear only after this call returns, because a missing page is first
        // downloaded on a worker thread.
        doGetPage();

        registerScreenView(catalogId, pageId);

    }

    private void showViews(final Context context) {
        // The context passed in is always this activity, so the cast holds for every call shown.
        mSectionsPagerAdapter = new SectionsPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swiping the pager selects the matching tab, and selecting a tab moves the pager in
        // onTabSelected, so either control drives the other.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);

            }
        });

        // Tabs are added in adapter order, 0 illustration then 1 parts list, and the first tab
        // added becomes selected, which moves the pager to page 0.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        // Arriving with a part number, or with TABSELECTED set to 1, opens the parts list; any
        // other value leaves the illustration tab selected.
        if(partNumber != null || tabSelected == 1)
            actionBar.setSelectedNavigationItem(1);
    }

    private void doGetPage() {
        if (db == null) {
            db = new DatabaseHandler(this, null, session);
        }

        // A count of 0 means nothing for this page is stored yet, so it must be fetched before the
        // fragments can read it.
        int count = db.getEntriesCount(catalogId, pageId);

        // Get entries only if there aren't any in the database.
        if (count == 0) {
            // Kept so the worker thread can post back to this activity's UI thread.
            final PageActivity parent = this;

            new Thread() {
                @Override
                public void run() {
                    // Get parts list and add to database.
                    CatalogController catalogController = new CatalogController(parent, session);

                    // Runs off the UI thread because it fetches the parts list and writes it into
                    // db; showViews touches views, so it is posted back with runOnUiThread.
                    boolean success = catalogController.getPartsListAndAddToDB(db, catalogId, session.getLanguageCode(),
                            pageId, maxIllustrationWidth, maxIllustrationHeight);
                    if(success) {
                        // Draw the illustration, parts list and dbs options.
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showViews(PageActivity.this);
                            }
                        });
                    } else {
                        // On failure no tabs are built, so the screen stays empty apart from the
                        // toast.
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, a pageId of "P12" shows "Error getting P12.".
                                Toast.makeText(getApplicationContext(), "Error getting " + pageId + ".", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            // Draw the illustration, parts list and dbs options.
            showViews(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page, menu);
        itemCart = menu.findItem(R.id.action_cart);
        // itemCart is null until this point, which is why updateItemCount checks it before setting
        // the title.
        updateItemCount(db.getCartItemsCount());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_cart:
                intent = new Intent(this, PicklistActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            // Up passes the catalog and page ids to CatalogActivity and goes back through
            // navigateUpTo instead of opening a fresh screen on top.
            case android.R.id.home:
                // This occurs when up is pressed on the action bar.
                intent = new Intent(this, CatalogActivity.class);
                intent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
                intent.putExtra("com.dalredor.parts.test.PAGE_ID", pageId);
                NavUtils.navigateUpTo(this, intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the two fragments it creates in public fields so the activity can reach them later
     * from calloutClicked and setEntryHighlighted.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public NewIllustrationFragment illustration = null;
        public PartListMainFragment partsList = null;

        public SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the fragment on the visible page is resumed; the other one
            // is held no further than the started state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // illustration
                    if (illustration == null) {
                        // Initialize fragment
                        illustration = new NewIllustrationFragment();

                        Bundle args = new Bundle();
                        args.putString("com.dalredor.parts.test.CATALOG_ID", catalogId);
                        args.putString("com.dalredor.parts.test.PAGE_ID", pageId);
                        // Without an index row for the page (toc null) these arguments stay unset.
                        if (toc != null) {
                            args.putString("com.dalredor.parts.test.SUPPTITLE", toc.SuppTitle);
                            args.putString("com.dalredor.parts.test.ILLUSTRATION_ID", toc.IllustrationId);
                            // The neighbouring page ids are found from the page's order value in
                            // the index, and are only looked up when toc exists.
                            args.putString("com.dalredor.parts.test.NEXT_PAGE_ID", db.getNextPageId(catalogId, toc.order));
                            args.putString("com.dalredor.parts.test.PREVIOUS_PAGE_ID", db.getPreviousPageId(catalogId, toc.order));
                        }
                        args.putString("com.dalredor.parts.test.CATALOG_ID", catalogId);
                        args.putString("com.dalredor.parts.test.PAGENUMBER", pageNumber);
                        args.putString("com.dalredor.parts.test.PARTNUMBER", partNumber);
                        illustration.setArguments(args);

                        // The listener is set on the instance and not in its arguments, so it is
                        // not carried over when the fragment is recreated.
                        illustration.setOnCalloutClickListener(new OnCalloutClickListener() {
                            @Override
                            public void onCalloutClick(Callout callout) {
                                calloutClicked(callout);
                            }
                        });
                    }
                    return illustration;
                // Receives the same ids and part number as the illustration, so it can start with
                // that part selected.
                case 1:
                    // partsList
                    if(partsList == null) {
                        partsList = new PartListMainFragment();
                        Bundle args = new Bundle();
                        args.putString("com.dalredor.parts.test.CATALOG_ID", catalogId);
                        args.putString("com.dalredor.parts.test.PAGE_ID", pageId);
                        args.putString("com.dalredor.parts.test.PARTNUMBER", partNumber);
                        if (toc != null) {
                            args.putString("com.dalredor.parts.test.SUPPTITLE", toc.SuppTitle);
                            args.putString("com.dalredor.parts.test.NEXT_PAGE_ID", db.getNextPageId(catalogId, toc.order));
                            args.putString("com.dalredor.parts.test.PREVIOUS_PAGE_ID", db.getPreviousPageId(catalogId, toc.order));
                        }
                        args.putString("com.dalredor.parts.test.PAGENUMBER", pageNumber);
                        partsList.setArguments(args);
                    }
                    return partsList;
                default:
                    // Never reached through the pager, since getCount returns 2.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a rotation the fragment manager restores both fragments without calling
            // getItem, so the restored ones are kept here and the illustration gets its listener.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && illustration == null) {
                illustration = (NewIllustrationFragment) item;
                illustration.setOnCalloutClickListener(PageActivity.this::calloutClicked);
            } else if (position == 1 && partsList == null) {
                partsList = (PartListMainFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // These titles become the text of the two action bar tabs in showViews.
                    return getString(R.string.Illustration);
                case 1:
                    return getString(R.string.PartsList);
            }
            return null;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        if (mViewPager != null) {
            // Tabs can exist only after showViews, but the check keeps a tab event from running
            // before the pager is set.
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // lastCalloutPosition holds the number of the last clicked callout, and -1 means none yet
        // (or a callout text that is no integer).
        if(lastCalloutPosition!=-1){
            PartListMainFragment partListMainFragment = new PartListMainFragment();
            partListMainFragment.setCalloutClickedonPartList(lastCalloutPosition);
        }

        // Reselecting a tab moves the pager to that tab's page again.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * The callout text is the entry position. A text that is no plain integer, such as "12A",
     * sets lastCalloutPosition to -1. lastCalloutPosition is set even when no entry matches.
     */
    private void calloutClicked(Callout callout) {
        String calloutPosition = callout.Text;

        // The lookup uses the raw callout text, so a text such as "12A" can still find an entry
        // while lastCalloutPosition becomes -1.
        Entry pageEntry = db.getEntry(catalogId, pageId, calloutPosition);
        //Getting the position of the callout clicked; a text that is no plain integer gives -1
        try {
            lastCalloutPosition = Integer.parseInt(calloutPosition);
        } catch (NumberFormatException e) {
            lastCalloutPosition = -1;
        }
        if (pageEntry != null) {
            //show detail dialog
            showEntryDetailDialog(pageEntry);
            // After the dialog opens, the entry is also selected in the parts list by its material
            // number.
            Log.e("position", "calloutClicked: " + pageEntry.Position);
            // Needs the parts-list tab to have been created already, since partsList is only set
            // in getItem or instantiateItem.
            mSectionsPagerAdapter.partsList.partsList.adapter.selectByMaterialNumber(pageEntry.MaterialNumber);
        }
    }

    /**
     * Returns the last clicked callout number, or -1 before any click or for a callout text that
     * is no integer.
     */
    public int getPosition(){
        return lastCalloutPosition;
    }

    /**
     * Highlights the entry's position on the illustration; does nothing before the illustration
     * fragment exists or when the entry is null.
     */
    public void setEntryHighlighted(Entry pageEntry){
        if(mSectionsPagerAdapter.illustration == null)
            return;
        if (pageEntry != null) {
            mSectionsPagerAdapter.illustration.setHighlighted(pageEntry.Position);
        }
    }

    /**
     * Removes any fragment tagged "dialog2", the tag the dialog is shown under, and adds the
     * transaction to the back stack, so Back closes the dialog.
     */
    private void showEntryDetailDialog(final Entry pageEntry) {
        // Uses the platform fragment manager, not the support manager the pager uses, so the
        // dialog lives apart from the tab fragments.
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog2");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment epd = EntryDetailFragment.newInstance(pageNumber, pageEntry.CatalogId, pageEntry.PageId,
                pageEntry.Position, pageEntry.MaterialNumber, pageEntry.Quantity, pageEntry.Description, pageEntry.Comment, false, false);
        epd.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        epd.show(ft, "dialog2");
    }

    /**
     * Builds the same detail dialog with the same arguments as showEntryDetailDialog; it clears a
     * fragment tagged "dialog" and shows the new one under "dialog2".
     */
    private void showCommentDetailDialog(final Entry pageEntry) {
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment epd = EntryDetailFragment.newInstance(pageNumber, pageEntry.CatalogId, pageEntry.PageId,
                pageEntry.Position, pageEntry.MaterialNumber, pageEntry.Quantity, pageEntry.Description, pageEntry.Comment, false, false);
        epd.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        epd.show(ft, "dialog2");
    }

    @Override
    public void onBackPressed() {
        // Hands the catalog and page ids back to the caller as a RESULT_OK result before the
        // activity closes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.dalredor.parts.test.CATALOG_ID", catalogId);
        resultIntent.putExtra("com.dalredor.parts.test.PAGE_ID", pageId);

        setResult(RESULT_OK, resultIntent);

        super.onBackPressed();
    }

    private void registerScreenView(String catalogId, String pageId) {
        // [START screen_view_hit]
        Tracker t = ((IPCApplication) getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);
        // Screen names take the form "Catalogs/<catalogId>/<pageId>", for example
        // "Catalogs/C1/P12".
        t.setScreenName("Catalogs/" + catalogId + "/" + pageId);
        t.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    public void onResume() {
        // Refreshed on every resume because the cart can change in other screens, such as the pick
        // list, while this page is in the background.
        updateItemCount(db.getCartItemsCount());
        super.onResume();
    }

    @Override
    public void updateItemCount(int count) {
        // For example, 3 items give the pick list label followed by " (3)"; zero or a negative
        // count shows the plain label.
        if (count > 0) {
            String strCount = Integer.toString(count);

            String cartTitle = getResources().getString(R.string.Picklist) + " (" + strCount + ")";
            if (itemCart != null) {
                itemCart.setTitle(cartTitle);
            }
        } else {
            if (itemCart != null)
                itemCart.setTitle(R.string.Picklist);
        }
    }
}
