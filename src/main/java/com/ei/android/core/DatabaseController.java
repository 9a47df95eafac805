/*
 * Manages the local ei.db SQLite database at schema version 1. Constructing the controller opens a
 * writable connection right away, and on first creation the helper's onCreate builds seven tables.
 * Callers get connections through getReadableDatabase or getWritableDatabase, which both go back
 * to the same helper, and call closeDb when they are done. clearDB drops the seven tables on the
 * held connection and reruns onCreate, so they come back empty. Each table has an autoincrement
 * _id plus a UNIQUE source-id column. That column's conflict clause decides whether a repeated
 * insert is dropped or replaces the existing row.
 */
package com.ei.android.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.EISelectColumns;
import com.ei.android.provider.IssueColumns;
import com.ei.android.provider.PublicationColumns;
import com.ei.android.provider.RegionColumns;
import com.ei.android.provider.StreamColumns;
import com.ei.android.provider.SubscriptionColumns;

public class DatabaseController {

    /**
     * Owned by this controller and closed in closeDb.
     */
    private OpenHelper openHelper;
    /**
     * Connection opened in the constructor. clearDB runs its statements on it.
     */
    private SQLiteDatabase db;

    // DATABASE DATA
    private static final String DATABASE_NAME = "ei.db";

    /**
     * Constructor. Opens the database for writing.
     *
     * @param context
     */
    public DatabaseController(Context context) {
        openHelper = new OpenHelper(context);
        // On first use this creates the database file and runs OpenHelper.onCreate. The disk work
        // happens on the calling thread.
        db = openHelper.getWritableDatabase();
        Log.i("DB", "Db is opened");
    }

    /* Opening the db to read */
    public SQLiteDatabase getReadableDatabase() {
        // SQLiteOpenHelper usually returns its already-open writable connection here rather than a
        // separate read-only one.
        return openHelper.getReadableDatabase();
    }

    /* Opening the db for changes */
    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    /* Closing the db */
    public void closeDb() {
        // The isOpen check means a second closeDb call does not close the connection again.
        if ((db != null) && db.isOpen()) {
            db.close();
            Log.d("DB", "DB CLOSED");
        }
        if (openHelper != null) {
            // Closing the helper also closes the database it cached, which includes connections
            // handed out by the getters above.
            openHelper.close();
            Log.d("DB", "OpenHelper closed");
        }
    }

    /**
     * Method will drop all tables in database and will create new tables.
     */
    public void clearDB() {

        // These names must match every table created in onCreate. onCreate uses plain CREATE TABLE
        // without IF NOT EXISTS, so a table missing from this list would survive the drop and make
        // the rebuild fail with "table already exists".
        String[] tables = new String[]{"ARTICLE", "EISELECT",
                "ISSUE", "PUBLICATION",
                "REGION", "STREAM", "SUBSCRIPTION"};

        for (String table : tables) {
            String sqlDrop = "DROP TABLE IF EXISTS " + table;
            db.execSQL(sqlDrop);
        }
        // onCreate is called directly on the held connection, so the tables are rebuilt empty
        // while the stored schema version stays 1.
        openHelper.onCreate(db);
    }

    /* Class to create or update database fields, columns, etc. */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * @param context
         */
        OpenHelper(Context context) {
            // Version 1. Raising it would route existing databases to onUpgrade, which does
            // nothing, so their tables would keep the old layout.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // One builder is reused for all seven statements and emptied with delete before each
            // one.
            final StringBuilder sql = new StringBuilder(1024);

            // ON CONFLICT IGNORE makes a second insert with an existing article id a silent no-op,
            // keeping the stored row and its flags. Because the article id column allows NULL,
            // rows without one are never treated as duplicates. HAS_ACCESS defaults to 2, while
            // the other flag columns default to 0.
            sql.append("CREATE TABLE ").append("ARTICLE").append(" (").append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(ArticleColumns.ARTICLE_ID.getName()).append(" INTEGER, ")
                    .append(ArticleColumns.ARTICLE_PROMO.getName()).append(" TEXT DEFAULT '' NOT NULL, ")
                    .append(ArticleColumns.ARTICLE_TITLE.getName()).append(" TEXT, ")
                    .append(ArticleColumns.ARTICLE_TEXT.getName()).append(" TEXT, ")
                    .append(ArticleColumns.HAS_ACCESS.getName()).append(" INTEGER DEFAULT '2' NOT NULL,")
                    .append(ArticleColumns.IS_FAVOURITE.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.IS_READ.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.IS_LAST.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.IS_POPULAR.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.IS_SEARCHED.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.RECENT_TIME.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.ISSUE_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.ISSUE_DATE.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.IS_TOP.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.NEWSLETTER_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.ORDER.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.PUBLICATION_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.PUBLICATION_TITLE.getName()).append(" TEXT, ")
                    .append(ArticleColumns.REGION_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.RELEASE_DATE.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.STREAM_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(ArticleColumns.THUMBNAIL_FILE.getName()).append(" TEXT, ")
                    .append("UNIQUE (").append(ArticleColumns.ARTICLE_ID.getName()).append(") ON CONFLICT IGNORE");
            // Closes the column list opened after the table name.
            sql.append(");");

            db.execSQL(sql.toString());

            /** Publications */
            sql.delete(0, sql.length());

            // Publications are deduplicated by publication id: a repeated insert is ignored, so
            // changing expire date or access for an existing publication needs an UPDATE.
            sql.append("CREATE TABLE ").append("PUBLICATION").append(" (").append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(PublicationColumns.PUBLICATION_ID.getName()).append(" INTEGER, ")
                    .append(PublicationColumns.EXPIRE_DATE.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(PublicationColumns.HAS_ACCESS.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(PublicationColumns.IS_REQUEST_SENT.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(PublicationColumns.LATEST_ISSUE_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL,")
                    .append(PublicationColumns.ORDER.getName()).append(" INTEGER DEFAULT '0' NOT NULL,")
                    .append(PublicationColumns.PUBLICATION_TITLE.getName()).append(" TEXT, ")
                    .append("UNIQUE (").append(PublicationColumns.PUBLICATION_ID.getName()).append(") ON CONFLICT IGNORE");
            sql.append(");");
            db.execSQL(sql.toString());

            /** EI Select */
            sql.delete(0, sql.length());

            // Newsletter id is the uniqueness key. Repeated inserts for the same newsletter are
            // ignored.
            sql.append("CREATE TABLE ").append("EISELECT").append(" (").append("_id")

                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(EISelectColumns.CREATED_DATE.getName()).append(" INTEGER , ")
                    .append(EISelectColumns.EXPIRE_DATE.getName()).append(" INTEGER , ")
                    .append(EISelectColumns.NEWSLETTER_ID.getName()).append(" INTEGER , ")
                    .append(EISelectColumns.NEWSLETTER_NAME.getName()).append(" TEXT , ")

                    .append("UNIQUE (").append(EISelectColumns.NEWSLETTER_ID.getName()).append(") ON CONFLICT IGNORE");
            sql.append(");");
            db.execSQL(sql.toString());

            /** Subscription **/
            sql.delete(0, sql.length());

            // Subscriptions are keyed by name with IGNORE, so inserting the same name with a new
            // expire date leaves the old date in place. SQLite stores the BOOLEAN column with
            // numeric affinity, so values read back as integers.
            sql.append("CREATE TABLE ").append("SUBSCRIPTION").append(" (").append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(SubscriptionColumns.EXPIRE_DATE.getName()).append(" INTEGER, ")
                    .append(SubscriptionColumns.IS_TRIAL.getName()).append(" BOOLEAN , ")
                    .append(SubscriptionColumns.SUBSCRIPTION_NAME.getName()).append(" TEXT, ")
                    .append("UNIQUE (").append(SubscriptionColumns.SUBSCRIPTION_NAME.getName()).append(") ON CONFLICT IGNORE").append(");");

            db.execSQL(sql.toString());


            /** Stream **/
            sql.delete(0, sql.length());

            // STREAM_SHOWS is the only flag in this table that defaults to 1. STREAM_HAS_ACCESS
            // defaults to 0.
            sql.append("CREATE TABLE ").append("STREAM").append(" (").append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(StreamColumns.STREAM_ID.getName()).append(" INTEGER , ")
                    .append(StreamColumns.STREAM_NAME.getName()).append(" TEXT, ")
                    .append(StreamColumns.STREAM_HAS_ACCESS.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(StreamColumns.REQUEST.getName()).append(" BOOLEAN, ")
                    .append(StreamColumns.STREAM_SHOWS.getName()).append(" INTEGER DEFAULT '1' NOT NULL, ")
                    .append("UNIQUE (").append(StreamColumns.STREAM_ID.getName()).append(") ON CONFLICT IGNORE")
                    .append(");");

            db.execSQL(sql.toString());

            /** Region **/
            sql.delete(0, sql.length());

            // REPLACE on UNIQUE_ID deletes the existing row and inserts the new one, so a
            // re-inserted region gets a new _id.
            sql.append("CREATE TABLE ").append("REGION").append(" (").append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(RegionColumns.REGION_ID.getName()).append(" INTEGER , ")
                    .append(RegionColumns.REGION_NAME.getName()).append(" TEXT, ")
                    .append(RegionColumns.STREAM_ID_R.getName()).append(" INTEGER , ")
                    .append(RegionColumns.UNIQUE_ID.getName()).append(" INTEGER , ")
                    .append("UNIQUE (").append(RegionColumns.UNIQUE_ID.getName())
                    .append(") ON CONFLICT REPLACE")
                    .append(");");

            db.execSQL(sql.toString());


            /** Issue **/
            sql.delete(0, sql.length());

            // Issues are also replaced on a repeated ISSUES_ID. All numeric columns here default
            // to 0 and cannot be NULL.
            sql.append("CREATE TABLE ").append("ISSUE").append(" (").append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(IssueColumns.ISSUES_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(IssueColumns.ISSUES_DATE.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(IssueColumns.PUBLICAT_ID.getName()).append(" INTEGER DEFAULT '0' NOT NULL, ")
                    .append(IssueColumns.ISSUES_TITLE.getName()).append(" TEXT , ")
                    .append("UNIQUE (").append(IssueColumns.ISSUES_ID.getName()).append(") ON CONFLICT REPLACE").append(");");

            db.execSQL(sql.toString());

        }

        /**
         * Empty, so no schema change is applied when the version number rises.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


}
