package com.dalredor.parts.test.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.CartItem;
import com.dalredor.parts.test.models.CatalogIndex;
import com.dalredor.parts.test.models.CommentModelWithID;
import com.dalredor.parts.test.models.Entry;
import com.dalredor.parts.test.models.GlobalSearchDocument;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.models.TocIndex;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite store of the catalogs list (with one franchise header row per franchise), the
 * tables of contents, the parts list entries, callouts, illustrations and the cart.
 *
 * Handlers are cheap and short-lived, and close() is often called by one component while another
 * keeps using the same handler. All handlers therefore share one database per process, kept open
 * by DatabaseOpenHelper. close() and closeWriter() only drop this handler's reference; the next
 * call takes it again, and cursors already handed out stay valid because the shared database is
 * never closed under them.
 */
public class DatabaseHandler {

    private static final String TAG = "DatabaseHandler";

    private static final String DATABASE_NAME = "catalogs.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Franchise header rows live in the catalogs table with status STATUS_FRANCHISE. Their _id is
     * this prefix plus the franchise name, so it never meets a catalog id.
     */
    private static final String FRANCHISE_ID_PREFIX = "franchise:";

    private static final String createCatalogsTable =
            "CREATE TABLE " + CatalogIndex.TABLE_CATALOGS + "(" +
                    CatalogIndex.KEY_CATALOG_ID + " TEXT PRIMARY KEY," +
                    CatalogIndex.KEY_TITLE + " TEXT," +
                    CatalogIndex.KEY_CATEGORY + " TEXT," +
                    CatalogIndex.KEY_LANGCODE + " TEXT," +
                    CatalogIndex.KEY_FRANCHISE + " TEXT," +
                    CatalogIndex.KEY_FRANCHISE_GROUPER + " INT," +
                    CatalogIndex.KEY_DATE + " TEXT," +
                    CatalogIndex.KEY_STATUS + " INT" +
                    " )";

    private static final String createTocsTable =
            "CREATE TABLE " + TocIndex.TABLE_TOCS + "(" +
                    TocIndex.KEY_ID + " TEXT PRIMARY KEY," +
                    TocIndex.KEY_CatalogId + " TEXT," +
                    TocIndex.KEY_PageId + " TEXT," +
                    TocIndex.KEY_PageNumber + " TEXT," +
                    TocIndex.KEY_PageTitle + " TEXT," +
                    TocIndex.KEY_SuppTitle + " TEXT," +
                    TocIndex.KEY_EntriesCount + " INT," +
                    TocIndex.KEY_PagesCount + " INT," +
                    TocIndex.KEY_ExternalContent + " TEXT," +
                    TocIndex.KEY_IllustrationId + " TEXT," +
                    TocIndex.KEY_Indentation + " INT," +
                    TocIndex.KEY_Order + " INT," +
                    TocIndex.KEY_PagePath + " TEXT," +
                    TocIndex.KEY_ParentPageId + " TEXT" +
                    " )";

    private static final String createCartTable =
            "CREATE TABLE " + CartItem.TABLE_CART + "(" +
                    CartItem.KEY_ID + " TEXT PRIMARY KEY," +
                    CartItem.KEY_PartNumber + " TEXT," +
                    CartItem.KEY_Quantity + " INT," +
                    CartItem.KEY_PartDescription + " TEXT," +
                    CartItem.KEY_Comments + " TEXT" +
                    " )";

    /**
     * One helper, and so one open database, per process. It is bound to the application context
     * it was made for; a new application context (a fresh process state, as in tests) gets a new
     * helper.
     */
    private static DatabaseOpenHelper sHelper = null;
    private static Context sHelperContext = null;

    private static synchronized SQLiteDatabase getSharedDatabase(Context context) {
        Context appContext = context.getApplicationContext();

        if (sHelper == null || sHelperContext != appContext) {
            if (sHelper != null)
                sHelper.close();
            sHelper = new DatabaseOpenHelper(appContext);
            sHelperContext = appContext;
        }

        // getWritableDatabase returns the open database, or opens it again if it was closed.
        return sHelper.getWritableDatabase();
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        DatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createCatalogsTable);
            db.execSQL(createTocsTable);
            db.execSQL(Entry.createTable);
            db.execSQL(Callout.createTable);
            db.execSQL(Illustration.createTable);
            db.execSQL(createCartTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is only version 1.
        }
    }

    private Context context;
    private SearchSettingsManager searchSettings;
    private SessionManager session;
    private SQLiteDatabase db;

    /**
     * searchSettings is only read by getCatalogsCursor and may be null for every other use.
     */
    public DatabaseHandler(Context context, SearchSettingsManager searchSettings, SessionManager session) {
        this.context = context;
        this.searchSettings = searchSettings;
        this.session = session;
    }

    private SQLiteDatabase getDb() {
        SQLiteDatabase database = db;
        if (database == null || !database.isOpen()) {
            database = getSharedDatabase(context);
            db = database;
        }
        return database;
    }

    /**
     * Drops this handler's reference to the shared database. Other handlers and open cursors are
     * not affected, and any later call on this handler takes the database again.
     */
    public void close() {
        db = null;
    }

    /**
     * Called after a bulk write of the catalogs list. Every insert is already committed, so this
     * only releases the database like close().
     */
    public void closeWriter() {
        close();
    }

    /**
     * Empties catalogs, tables of contents, entries, callouts and illustrations. The cart is kept.
     */
    public void clearDB() {
        SQLiteDatabase database = getDb();
        database.delete(CatalogIndex.TABLE_CATALOGS, null, null);
        database.delete(TocIndex.TABLE_TOCS, null, null);
        database.delete(Entry.TABLE_ENTRIES, null, null);
        database.delete(Callout.TABLE_CALLOUTS, null, null);
        database.delete(Illustration.TABLE_ILLUSTRATIONS, null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Catalogs list
    // ---------------------------------------------------------------------------------------------

    /**
     * Stores the header row of a franchise. number is the franchise group, which orders the
     * franchises in the catalogs list.
     */
    public void addFranchise(String franchise, String langCode, int number) {
        ContentValues values = new ContentValues();
        values.put(CatalogIndex.KEY_CATALOG_ID, FRANCHISE_ID_PREFIX + franchise);
        values.put(CatalogIndex.KEY_FRANCHISE, franchise);
        values.put(CatalogIndex.KEY_LANGCODE, langCode);
        values.put(CatalogIndex.KEY_FRANCHISE_GROUPER, number);
        values.put(CatalogIndex.KEY_STATUS, CatalogIndex.STATUS_FRANCHISE);

        getDb().insertWithOnConflict(CatalogIndex.TABLE_CATALOGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores one catalog of the index. A new catalog starts as STATUS_INDEX; a catalog already
     * stored keeps its status (for example downloaded) and gets the new index data.
     */
    public void addCatalogIndexData(CatalogIndex index, int franchiseGroup) {
        ContentValues values = new ContentValues();
        values.put(CatalogIndex.KEY_CATALOG_ID, index.CatalogId);
        values.put(CatalogIndex.KEY_TITLE, index.Title);
        values.put(CatalogIndex.KEY_CATEGORY, index.Category);
        values.put(CatalogIndex.KEY_LANGCODE, index.LanguageCode);
        values.put(CatalogIndex.KEY_FRANCHISE, index.Franchise);
        values.put(CatalogIndex.KEY_FRANCHISE_GROUPER, franchiseGroup);
        values.put(CatalogIndex.KEY_DATE, index.Date);

        SQLiteDatabase database = getDb();
        int updated = database.update(CatalogIndex.TABLE_CATALOGS, values,
                CatalogIndex.KEY_CATALOG_ID + " = ? AND " + CatalogIndex.KEY_STATUS + " <> ?",
                new String[]{index.CatalogId, String.valueOf(CatalogIndex.STATUS_FRANCHISE)});
        if (updated == 0) {
            values.put(CatalogIndex.KEY_STATUS, CatalogIndex.STATUS_INDEX);
            database.insertWithOnConflict(CatalogIndex.TABLE_CATALOGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Number of catalogs stored, franchise header rows not counted.
     */
    public int getCatalogIndexCount() {
        return (int) DatabaseUtils.queryNumEntries(getDb(), CatalogIndex.TABLE_CATALOGS,
                CatalogIndex.KEY_STATUS + " <> ?", new String[]{String.valueOf(CatalogIndex.STATUS_FRANCHISE)});
    }

    public void updateCatalogIndexStatus(String catalogId, int status) {
        ContentValues values = new ContentValues();
        values.put(CatalogIndex.KEY_STATUS, status);
        getDb().update(CatalogIndex.TABLE_CATALOGS, values,
                CatalogIndex.KEY_CATALOG_ID + " = ? AND " + CatalogIndex.KEY_STATUS + " <> ?",
                new String[]{catalogId, String.valueOf(CatalogIndex.STATUS_FRANCHISE)});
    }

    /**
     * Sets the status of every catalog. Franchise header rows keep theirs.
     */
    public void updateCatalogsIndexStatus(int status) {
        ContentValues values = new ContentValues();
        values.put(CatalogIndex.KEY_STATUS, status);
        getDb().update(CatalogIndex.TABLE_CATALOGS, values,
                CatalogIndex.KEY_STATUS + " <> ?",
                new String[]{String.valueOf(CatalogIndex.STATUS_FRANCHISE)});
    }

    /**
     * Rows with the columns of CatalogIndex.projection: the catalogs that pass the filters, and
     * before each franchise's catalogs that franchise's header row (status STATUS_FRANCHISE), shown
     * only when at least one of its catalogs passes.
     *
     * status: STATUS_ALL (-1) for every catalog, STATUS_DOWNLOADED (10) for downloaded catalogs
     * (those with missing images included), any other value for exactly that status.
     * Brands: when any brand is ticked, only the franchises named by getBrands().
     * query (null or empty for none), per getSearchBy(): text in the title; catalogs found by
     * serial number; catalogs holding the part number. The last two ask the server, so call this
     * off the UI thread when a query is given.
     * Order: franchise group, then getSortBy(): title, catalog number, online books first or
     * offline books first.
     */
    public Cursor getCatalogsCursor(String query, int status) {
        ArrayList<String> filterArgs = new ArrayList<String>();
        String filter = buildCatalogsFilter(query, status, filterArgs);

        ArrayList<String> args = new ArrayList<String>();
        String sql = "SELECT " +
                CatalogIndex.KEY_CATALOG_ID + ", " +
                CatalogIndex.KEY_TITLE + ", " +
                CatalogIndex.KEY_CATEGORY + ", " +
                CatalogIndex.KEY_LANGCODE + ", " +
                CatalogIndex.KEY_FRANCHISE + ", " +
                CatalogIndex.KEY_STATUS + ", " +
                CatalogIndex.KEY_FRANCHISE_GROUPER +
                " FROM (" +
                // catalog rows, grouped under their franchise header's group
                "SELECT c." + CatalogIndex.KEY_CATALOG_ID + ", c." + CatalogIndex.KEY_TITLE + ", c." + CatalogIndex.KEY_CATEGORY +
                ", c." + CatalogIndex.KEY_LANGCODE + ", c." + CatalogIndex.KEY_FRANCHISE + ", c." + CatalogIndex.KEY_STATUS +
                ", IFNULL((SELECT MIN(h." + CatalogIndex.KEY_FRANCHISE_GROUPER + ") FROM " + CatalogIndex.TABLE_CATALOGS + " h" +
                " WHERE h." + CatalogIndex.KEY_STATUS + " = ? AND h." + CatalogIndex.KEY_FRANCHISE + " IS c." + CatalogIndex.KEY_FRANCHISE + ")" +
                ", c." + CatalogIndex.KEY_FRANCHISE_GROUPER + ") AS " + CatalogIndex.KEY_FRANCHISE_GROUPER +
                ", 1 AS rowkind" +
                ", (c." + CatalogIndex.KEY_STATUS + " IN (?, ?)) AS offline" +
                " FROM " + CatalogIndex.TABLE_CATALOGS + " c WHERE " + filter +
                " UNION ALL " +
                // franchise header rows with at least one catalog shown
                "SELECT h." + CatalogIndex.KEY_CATALOG_ID + ", h." + CatalogIndex.KEY_TITLE + ", h." + CatalogIndex.KEY_CATEGORY +
                ", h." + CatalogIndex.KEY_LANGCODE + ", h." + CatalogIndex.KEY_FRANCHISE + ", h." + CatalogIndex.KEY_STATUS +
                ", h." + CatalogIndex.KEY_FRANCHISE_GROUPER +
                ", 0 AS rowkind" +
                ", 0 AS offline" +
                " FROM " + CatalogIndex.TABLE_CATALOGS + " h WHERE h." + CatalogIndex.KEY_STATUS + " = ?" +
                " AND EXISTS (SELECT 1 FROM " + CatalogIndex.TABLE_CATALOGS + " c" +
                " WHERE c." + CatalogIndex.KEY_FRANCHISE + " IS h." + CatalogIndex.KEY_FRANCHISE + " AND " + filter + ")" +
                ") ORDER BY " + CatalogIndex.KEY_FRANCHISE_GROUPER + ", " + CatalogIndex.KEY_FRANCHISE + ", rowkind, " + getCatalogsSortOrder();

        args.add(String.valueOf(CatalogIndex.STATUS_FRANCHISE));
        args.add(String.valueOf(CatalogIndex.STATUS_DOWNLOADED));
        args.add(String.valueOf(CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS));
        args.addAll(filterArgs);
        args.add(String.valueOf(CatalogIndex.STATUS_FRANCHISE));
        args.addAll(filterArgs);

        return getDb().rawQuery(sql, args.toArray(new String[args.size()]));
    }

    /**
     * Condition on the catalog rows of alias c, with its arguments added to args in order.
     */
    private String buildCatalogsFilter(String query, int status, ArrayList<String> args) {
        StringBuilder where = new StringBuilder();

        where.append("c.").append(CatalogIndex.KEY_STATUS).append(" <> ?");
        args.add(String.valueOf(CatalogIndex.STATUS_FRANCHISE));

        if (status == CatalogIndex.STATUS_DOWNLOADED) {
            where.append(" AND c.").append(CatalogIndex.KEY_STATUS).append(" IN (?, ?)");
            args.add(String.valueOf(CatalogIndex.STATUS_DOWNLOADED));
            args.add(String.valueOf(CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS));
        } else if (status != CatalogIndex.STATUS_ALL) {
            where.append(" AND c.").append(CatalogIndex.KEY_STATUS).append(" = ?");
            args.add(String.valueOf(status));
        }

        if (searchSettings != null) {
            ArrayList<String> brands = searchSettings.getBrands();
            if (brands.size() > 0) {
                where.append(" AND c.").append(CatalogIndex.KEY_FRANCHISE).append(" COLLATE NOCASE IN (").append(placeholders(brands.size())).append(")");
                args.addAll(brands);
            }
        }

        if (query != null && query.trim().length() > 0) {
            String text = query.trim();
            int searchBy = (searchSettings != null) ? searchSettings.getSearchBy() : SearchSettingsManager.SEARCH_BY_BOOKTITLE;

            if (searchBy == SearchSettingsManager.SEARCH_BY_SerialNumber || searchBy == SearchSettingsManager.SEARCH_BY_PartNumber) {
                List<String> catalogIds = findCatalogIds(searchBy, text);
                if (catalogIds.size() > 0) {
                    where.append(" AND c.").append(CatalogIndex.KEY_CATALOG_ID).append(" IN (").append(placeholders(catalogIds.size())).append(")");
                    args.addAll(catalogIds);
                } else {
                    // nothing found on the server, so no catalog is shown
                    where.append(" AND 0");
                }
            } else {
                where.append(" AND instr(lower(c.").append(CatalogIndex.KEY_TITLE).append("), lower(?)) > 0");
                args.add(text);
            }
        }

        return where.toString();
    }

    /**
     * Catalog ids that the server gives for a serial number or a part number. A failed search
     * gives none.
     */
    private List<String> findCatalogIds(int searchBy, String text) {
        ArrayList<String> ids = new ArrayList<String>();
        SearchController sc = new SearchController(context, session);

        if (searchBy == SearchSettingsManager.SEARCH_BY_SerialNumber) {
            List<String> found = sc.SearchBySerialNumber(text, null);
            if (found != null) {
                ids.addAll(found);
            }
        } else {
            // An empty book list searches every catalog.
            List<GlobalSearchDocument> hits = sc.searchTocByPartNumber("", text, session.getLanguageCode());
            if (hits != null) {
                for (GlobalSearchDocument hit : hits) {
                    // a hit may come without a catalog id (GlobalSearchDocument reads it only when present)
                    if (hit.catalog_id != null)
                        ids.add(hit.catalog_id);
                }
            }
        }

        Log.d(TAG, "Catalogs found on the server for \"" + text + "\": " + ids.size());
        return ids;
    }

    private String getCatalogsSortOrder() {
        int sortBy = (searchSettings != null) ? searchSettings.getSortBy() : SearchSettingsManager.SORT_BY_Model;
        String byTitle = CatalogIndex.KEY_TITLE + " COLLATE NOCASE, " + CatalogIndex.KEY_CATALOG_ID;

        switch (sortBy) {
            case SearchSettingsManager.SORT_BY_CatalogNo:
                return CatalogIndex.KEY_CATALOG_ID + " COLLATE NOCASE";
            case SearchSettingsManager.SORT_BY_OnlineBooks:
                return "offline, " + byTitle;
            case SearchSettingsManager.SORT_BY_OfflineBooks:
                return "offline DESC, " + byTitle;
            case SearchSettingsManager.SORT_BY_Model:
            default:
                return byTitle;
        }
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append("?");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Tables of contents
    // ---------------------------------------------------------------------------------------------

    /**
     * The row key adds the TOC order to TocIndex.getId(), so rows without a page id or page number
     * stay apart.
     */
    public void addTocIndex(TocIndex toc) {
        ContentValues values = new ContentValues();
        values.put(TocIndex.KEY_ID, toc.getId() + "-" + toc.order);
        values.put(TocIndex.KEY_CatalogId, toc.CatalogId);
        values.put(TocIndex.KEY_PageId, toc.PageId);
        values.put(TocIndex.KEY_PageNumber, toc.PageNumber);
        values.put(TocIndex.KEY_PageTitle, toc.PageTitle);
        values.put(TocIndex.KEY_SuppTitle, toc.SuppTitle);
        values.put(TocIndex.KEY_EntriesCount, toc.EntriesCount);
        values.put(TocIndex.KEY_PagesCount, toc.PagesCount);
        values.put(TocIndex.KEY_ExternalContent, toc.ExternalContent);
        values.put(TocIndex.KEY_IllustrationId, toc.IllustrationId);
        values.put(TocIndex.KEY_Indentation, toc.Indentation);
        values.put(TocIndex.KEY_Order, toc.order);
        values.put(TocIndex.KEY_PagePath, toc.PagePath);
        values.put(TocIndex.KEY_ParentPageId, toc.ParentPageId);

        getDb().insertWithOnConflict(TocIndex.TABLE_TOCS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getTocIndexCount(String catalogId) {
        return (int) DatabaseUtils.queryNumEntries(getDb(), TocIndex.TABLE_TOCS,
                TocIndex.KEY_CatalogId + " = ?", new String[]{catalogId});
    }

    /**
     * The first TOC row of the page, or null when the catalog's TOC does not hold it.
     */
    public TocIndex getTocIndex(String catalogId, String pageId) {
        TocIndex toc = null;
        Cursor cursor = getDb().query(TocIndex.TABLE_TOCS, TocIndex.projection,
                TocIndex.KEY_CatalogId + " = ? AND " + TocIndex.KEY_PageId + " = ?",
                new String[]{catalogId, pageId}, null, null, TocIndex.KEY_Order, "1");
        try {
            if (cursor.moveToFirst())
                toc = TocIndex.bindFromCursor(cursor);
        } finally {
            cursor.close();
        }
        return toc;
    }

    /**
     * The TOC rows to show, in TOC order, with the columns of TocIndex.projection: the top level
     * and the children of every path in expandedPaths.
     *
     * A row's PagePath is its path from the top ("A/B" for page B under A); paths built from
     * ParentPageId only hold the last two steps. So a row is top level when it has no parent in
     * this TOC and no '/' in its path, or when its parent is not in this TOC; and it is a child of
     * the expanded path X when its path is X plus one more step, or when its ParentPageId is the
     * last step of X.
     */
    public Cursor getTocIndexesCursor(String catalogId, ArrayList<String> expandedPaths) {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder();

        where.append(TocIndex.KEY_CatalogId).append(" = ? AND (");
        args.add(catalogId);

        // top level
        where.append("(IFNULL(").append(TocIndex.KEY_ParentPageId).append(", '') = ''")
                .append(" AND instr(IFNULL(").append(TocIndex.KEY_PagePath).append(", ''), '/') = 0)")
                .append(" OR (IFNULL(").append(TocIndex.KEY_ParentPageId).append(", '') <> ''")
                .append(" AND ").append(TocIndex.KEY_ParentPageId).append(" NOT IN (SELECT ").append(TocIndex.KEY_PageId)
                .append(" FROM ").append(TocIndex.TABLE_TOCS).append(" WHERE ").append(TocIndex.KEY_CatalogId)
                .append(" = ? AND ").append(TocIndex.KEY_PageId).append(" IS NOT NULL))");
        args.add(catalogId);

        // children of the expanded branches
        for (String path : expandedPaths) {
            String lastStep = path.substring(path.lastIndexOf('/') + 1);

            where.append(" OR (substr(").append(TocIndex.KEY_PagePath).append(", 1, length(?) + 1) = ? || '/'")
                    .append(" AND instr(substr(").append(TocIndex.KEY_PagePath).append(", length(?) + 2), '/') = 0)")
                    .append(" OR ").append(TocIndex.KEY_ParentPageId).append(" = ?");
            args.add(path);
            args.add(path);
            args.add(path);
            args.add(lastStep);
        }
        where.append(")");

        return getDb().query(TocIndex.TABLE_TOCS, TocIndex.projection, where.toString(),
                args.toArray(new String[args.size()]), null, null, TocIndex.KEY_Order);
    }

    /**
     * TOC rows of every level whose page title holds text (ignoring case), in TOC order.
     */
    public Cursor getTocIndexesCursor_ByPageTitle(String catalogId, String text) {
        return getDb().query(TocIndex.TABLE_TOCS, TocIndex.projection,
                TocIndex.KEY_CatalogId + " = ? AND instr(lower(" + TocIndex.KEY_PageTitle + "), lower(?)) > 0",
                new String[]{catalogId, text.trim()}, null, null, TocIndex.KEY_Order);
    }

    /**
     * Page id of the first page after order, in TOC order, that has entries; null at the end.
     */
    public String getNextPageId(String catalogId, int order) {
        return getNeighbourPageId(catalogId, order, true);
    }

    /**
     * Page id of the last page before order, in TOC order, that has entries; null at the start.
     */
    public String getPreviousPageId(String catalogId, int order) {
        return getNeighbourPageId(catalogId, order, false);
    }

    private String getNeighbourPageId(String catalogId, int order, boolean next) {
        String pageId = null;
        Cursor cursor = getDb().query(TocIndex.TABLE_TOCS, new String[]{TocIndex.KEY_PageId},
                TocIndex.KEY_CatalogId + " = ? AND " + TocIndex.KEY_Order + (next ? " > ?" : " < ?") +
                        " AND " + TocIndex.KEY_EntriesCount + " > 0 AND IFNULL(" + TocIndex.KEY_PageId + ", '') <> ''",
                new String[]{catalogId, String.valueOf(order)}, null, null,
                TocIndex.KEY_Order + (next ? " ASC" : " DESC"), "1");
        try {
            if (cursor.moveToFirst())
                pageId = cursor.getString(0);
        } finally {
            cursor.close();
        }
        return pageId;
    }

    public void deleteCatalog_TocIndex(String catalogId) {
        getDb().delete(TocIndex.TABLE_TOCS, TocIndex.KEY_CatalogId + " = ?", new String[]{catalogId});
    }

    // ---------------------------------------------------------------------------------------------
    // Entries
    // ---------------------------------------------------------------------------------------------

    /**
     * Keyed by Entry.getId(), so storing a page again replaces its entries. The Link is kept as
     * JSON in the PageLink column, as Entry.bindFromCursor reads it.
     */
    public void addEntry(Entry entry) {
        ContentValues values = new ContentValues();
        values.put(Entry.KEY_ID, entry.getId());
        values.put(Entry.KEY_CatalogId, entry.CatalogId);
        values.put(Entry.KEY_PageId, entry.PageId);
        values.put(Entry.KEY_EntryId, entry.EntryId);
        values.put(Entry.KEY_Sequence, entry.Sequence);
        values.put(Entry.KEY_Level, entry.Level);
        values.put(Entry.KEY_Position, entry.Position);
        values.put(Entry.KEY_MaterialNumber, entry.MaterialNumber);
        values.put(Entry.KEY_Description, entry.Description);
        values.put(Entry.KEY_Quantity, entry.Quantity);
        values.put(Entry.KEY_UOM, entry.UOM);
        values.put(Entry.KEY_Comment, entry.Comment);
        values.put(Entry.KEY_PageLink, entry.Link != null ? new Gson().toJson(entry.Link) : null);
        values.put(Entry.KEY_TechSpec, entry.TechSpec);
        values.put(Entry.KEY_CommentTitle, entry.CommentTitle);
        values.put(Entry.KEY_CommentDesc, entry.CommentDesc);
        values.put(Entry.KEY_CommentCategory, entry.CommentCategory);

        getDb().insertWithOnConflict(Entry.TABLE_ENTRIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getEntriesCount(String catalogId, String pageId) {
        return (int) DatabaseUtils.queryNumEntries(getDb(), Entry.TABLE_ENTRIES,
                Entry.KEY_CatalogId + " = ? AND " + Entry.KEY_PageId + " = ?", new String[]{catalogId, pageId});
    }

    private static final String ENTRIES_ORDER = Entry.KEY_Sequence + ", rowid";

    private Cursor queryEntries(String catalogId, String pageId, String extraColumn, String extraValue, String limit) {
        String selection = Entry.KEY_CatalogId + " = ? AND " + Entry.KEY_PageId + " = ?";
        String[] args;
        if (extraColumn != null) {
            selection += " AND " + extraColumn + " = ?";
            args = new String[]{catalogId, pageId, extraValue};
        } else {
            args = new String[]{catalogId, pageId};
        }
        return getDb().query(Entry.TABLE_ENTRIES, Entry.projection, selection, args, null, null, ENTRIES_ORDER, limit);
    }

    /**
     * The page's entries in parts list order (Sequence, then the order they were stored in).
     */
    public ArrayList<Entry> getEntriesArray(String catalogId, String pageId) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        Cursor cursor = queryEntries(catalogId, pageId, null, null, null);
        try {
            while (cursor.moveToNext())
                entries.add(Entry.bindFromCursor(cursor));
        } finally {
            cursor.close();
        }
        return entries;
    }

    /**
     * One comment record per entry of the page, in the order of getEntriesArray. Entries without
     * a comment give null title, description and category.
     */
    public ArrayList<CommentModelWithID> getAllEntries(String catalogId, String pageId) {
        ArrayList<CommentModelWithID> comments = new ArrayList<CommentModelWithID>();
        Cursor cursor = queryEntries(catalogId, pageId, null, null, null);
        try {
            int idxCatalog = cursor.getColumnIndexOrThrow(Entry.KEY_CatalogId);
            int idxPage = cursor.getColumnIndexOrThrow(Entry.KEY_PageId);
            int idxEntry = cursor.getColumnIndexOrThrow(Entry.KEY_EntryId);
            int idxCategory = cursor.getColumnIndexOrThrow(Entry.KEY_CommentCategory);
            int idxTitle = cursor.getColumnIndexOrThrow(Entry.KEY_CommentTitle);
            int idxDesc = cursor.getColumnIndexOrThrow(Entry.KEY_CommentDesc);
            while (cursor.moveToNext()) {
                comments.add(new CommentModelWithID(
                        cursor.getString(idxCatalog),
                        cursor.getString(idxPage),
                        cursor.getString(idxEntry),
                        cursor.getString(idxCategory),
                        cursor.getString(idxTitle),
                        cursor.getString(idxDesc)));
            }
        } finally {
            cursor.close();
        }
        return comments;
    }

    /**
     * The first entry of the page at the callout position, or null.
     */
    public Entry getEntry(String catalogId, String pageId, String position) {
        return getFirstEntry(queryEntries(catalogId, pageId, Entry.KEY_Position, position, "1"));
    }

    /**
     * The first entry of the page with the part number, or null.
     */
    public Entry getEntryByPartNumber(String catalogId, String pageId, String partNumber) {
        return getFirstEntry(queryEntries(catalogId, pageId, Entry.KEY_MaterialNumber, partNumber, "1"));
    }

    private Entry getFirstEntry(Cursor cursor) {
        Entry entry = null;
        try {
            if (cursor.moveToFirst())
                entry = Entry.bindFromCursor(cursor);
        } finally {
            cursor.close();
        }
        return entry;
    }

    public void deleteCatalog_Entries(String catalogId) {
        getDb().delete(Entry.TABLE_ENTRIES, Entry.KEY_CatalogId + " = ?", new String[]{catalogId});
    }

    // ---------------------------------------------------------------------------------------------
    // Callouts and illustrations
    // ---------------------------------------------------------------------------------------------

    /**
     * Keyed by Callout.getId(), so storing a page again replaces its callouts.
     */
    public void addCallout(Callout callout) {
        ContentValues values = new ContentValues();
        values.put(Callout.KEY_ID, callout.getId());
        values.put(Callout.KEY_CatalogId, callout.CatalogId);
        values.put(Callout.KEY_PageId, callout.PageId);
        values.put(Callout.KEY_CalloutId, callout.CalloutId);
        values.put(Callout.KEY_X0, callout.X0);
        values.put(Callout.KEY_X1, callout.X1);
        values.put(Callout.KEY_Y0, callout.Y0);
        values.put(Callout.KEY_Y1, callout.Y1);
        values.put(Callout.KEY_Text, callout.Text);

        getDb().insertWithOnConflict(Callout.TABLE_CALLOUTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The page's callouts in the order they were stored.
     */
    public ArrayList<Callout> getCalloutsArray(String catalogId, String pageId) {
        ArrayList<Callout> callouts = new ArrayList<Callout>();
        Cursor cursor = getDb().query(Callout.TABLE_CALLOUTS, Callout.projection,
                Callout.KEY_CatalogId + " = ? AND " + Callout.KEY_PageId + " = ?",
                new String[]{catalogId, pageId}, null, null, "rowid");
        try {
            while (cursor.moveToNext())
                callouts.add(Callout.bindFromCursor(cursor));
        } finally {
            cursor.close();
        }
        return callouts;
    }

    public void deleteCatalog_Callouts(String catalogId) {
        getDb().delete(Callout.TABLE_CALLOUTS, Callout.KEY_CatalogId + " = ?", new String[]{catalogId});
    }

    /**
     * Keyed by the illustration ID; storing the same ID again replaces it.
     */
    public void addIllustration(Illustration illustration) {
        ContentValues values = new ContentValues();
        values.put(Illustration.KEY_ID, illustration.ID);
        values.put(Illustration.KEY_Filename, illustration.Filename);
        values.put(Illustration.KEY_MD5, illustration.MD5);
        values.put(Illustration.KEY_Width, illustration.Width);
        values.put(Illustration.KEY_Height, illustration.Height);

        getDb().insertWithOnConflict(Illustration.TABLE_ILLUSTRATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored illustration, or null when there is none with this id (or the id is null).
     */
    public Illustration getIllustration(String id) {
        if (id == null)
            return null;

        Illustration illustration = null;
        Cursor cursor = getDb().query(Illustration.TABLE_ILLUSTRATIONS, Illustration.projection,
                Illustration.KEY_ID + " = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.moveToFirst())
                illustration = Illustration.bindFromCursor(cursor);
        } finally {
            cursor.close();
        }
        return illustration;
    }

    // ---------------------------------------------------------------------------------------------
    // Cart
    // ---------------------------------------------------------------------------------------------

    /**
     * Number of items (rows) in the cart.
     */
    public int getCartItemsCount() {
        return (int) DatabaseUtils.queryNumEntries(getDb(), CartItem.TABLE_CART);
    }

    /**
     * The cart items with the columns of CartItem.projection, in the order they were added.
     */
    public Cursor getCartItemsCursor() {
        return getDb().query(CartItem.TABLE_CART, CartItem.projection, null, null, null, null, "rowid");
    }

    /**
     * The cart item with this id (CartItem.getId(), the part number), or null. Unlike
     * CartItem.bindFromCursor this also fills Comments.
     */
    public CartItem getCartItem(String id) {
        CartItem item = null;
        Cursor cursor = getDb().query(CartItem.TABLE_CART, CartItem.projection,
                CartItem.KEY_ID + " = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                item = CartItem.bindFromCursor(cursor);
                item.Comments = cursor.getString(cursor.getColumnIndexOrThrow(CartItem.KEY_Comments));
            }
        } finally {
            cursor.close();
        }
        return item;
    }

    /**
     * Adds the item. An item with the same id (CartItem.getId(): the part number) already in the
     * cart is updated with these values instead, keeping its place in the list.
     */
    public void addCartItem(CartItem item) {
        ContentValues values = new ContentValues();
        values.put(CartItem.KEY_ID, item.getId());
        values.put(CartItem.KEY_PartNumber, item.PartNumber);
        values.put(CartItem.KEY_Quantity, item.Quantity);
        values.put(CartItem.KEY_PartDescription, item.PartDescription);
        values.put(CartItem.KEY_Comments, item.Comments);

        SQLiteDatabase database = getDb();
        if (database.update(CartItem.TABLE_CART, values, CartItem.KEY_ID + " = ?", new String[]{item.getId()}) == 0)
            database.insert(CartItem.TABLE_CART, null, values);
    }

    /**
     * Removes the cart row with this id (the _id column, CartItem.getId()).
     */
    public void deleteCartItem(String id) {
        getDb().delete(CartItem.TABLE_CART, CartItem.KEY_ID + " = ?", new String[]{id});
    }

    public void emptyCart() {
        getDb().delete(CartItem.TABLE_CART, null, null);
    }
}
