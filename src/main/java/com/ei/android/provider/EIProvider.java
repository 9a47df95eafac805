/*
 * Exposes the app's SQLite tables as content URIs under the com.ei.android authority. A static
 * UriMatcher turns each URI into an int code. Query, update and delete pass that code to
 * buildSimpleSelection, which picks a table or join and a fixed filter; they then add the caller's
 * selection after it and run on a database fetched from the DatabaseController that ServiceLocator
 * supplies. Insert needs only a table name, which getTable resolves. An unknown URI makes each of
 * these paths throw UnsupportedOperationException.
 */
package com.ei.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ei.android.core.DatabaseController;
import com.ei.android.core.SelectionBuilder;
import com.ei.android.core.ServiceLocator;
import com.ei.android.domain.Article;
import com.ei.android.domain.Issue;

public class EIProvider extends ContentProvider {
    /**
     * Codes are grouped by hundreds per resource (1xx articles, 2xx publications, 3xx issues, 4xx
     * subscriptions, 5xx streams, 6xx EISELECT). They must stay distinct, since every switch below
     * dispatches on them.
     */
    private static final int ARTICLE = 100;
    private static final int ARTICLE_LATEST = 102;
    private static final int ARTICLE_POPULAR = 103;
    private static final int ARTICLE_ID = 104;
    private static final int ARTICLE_FAVOURITE = 105;
    private static final int ARTICLES_RECENT_TIME = 106;
    private static final int ARTICLES_SEARCH = 107;
    private static final int ARTICLE_BY_PUBLICATION = 108;
    private static final int ARTICLE_BY_PUBLICATION_TOP = 109;
    private static final int ARTICLE_DESTINCT_ISSUE = 110;
    private static final int ARTICLE_SEARCHED = 111;

    private static final int PUBLICATION = 200;
    private static final int ACCESS_PUBLICATION = 201;

    private static final int ISSUE_BY_PUB_ID = 300;
    private static final int ISSUE = 301;

    private static final int SUBSCRIPTION = 400;

    private static final int STREAM = 500;
    private static final int ALL_STREAMS = 501;
    private static final int STREAM_ID = 502;

    private static final int EISELECT = 600;
    private static final int EISELECT_ID = 601;

    /**
     * Build and return a {@link android.content.UriMatcher} that catches all {@link android.net.Uri}
     * variations supported by this {@link android.content.ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is what match returns for an unregistered URI, and that value falls to the
        // default branch of each switch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.ei.android";

        // Several ARTICLE paths use a column name from ArticleColumns as their middle segment, so
        // changing that name changes the URI clients must build. A "*" matches one segment of any
        // text, for example ARTICLE/<article id column>/42.
        matcher.addURI(authority, "ARTICLE", ARTICLE);
        matcher.addURI(authority, "ARTICLE/IS_LAST", ARTICLE_LATEST);
        matcher.addURI(authority, "ARTICLE/IS_POPULAR", ARTICLE_POPULAR);
        matcher.addURI(authority, "ARTICLE/IS_SEARCHED", ARTICLE_SEARCHED);
        matcher.addURI(authority, "ARTICLE/IS_FAVOURITE", ARTICLE_FAVOURITE);
        matcher.addURI(authority, "ARTICLE/" + ArticleColumns.ISSUE_DATE.getName() + "/*", ARTICLE_DESTINCT_ISSUE);
        matcher.addURI(authority, "ARTICLE/RECENT_TIME", ARTICLES_RECENT_TIME);
        matcher.addURI(authority, "ARTICLE/search/*", ARTICLES_SEARCH);
        matcher.addURI(authority, "ARTICLE/" + ArticleColumns.ARTICLE_ID.getName() + "/*", ARTICLE_ID);
        // The two wildcard segments carry two values, which getSearchQuery and
        // getSearchQueryTwoStatement read later.
        matcher.addURI(authority, "ARTICLE/" + ArticleColumns.PUBLICATION_ID.getName() + "/*/*", ARTICLE_BY_PUBLICATION);
        matcher.addURI(authority, "ARTICLE/" + ArticleColumns.PUBLICATION_ID.getName() + "_" + ArticleColumns.IS_TOP.getName() + "/*/*", ARTICLE_BY_PUBLICATION_TOP);
        matcher.addURI(authority, "SUBSCRIPTION", SUBSCRIPTION);
        matcher.addURI(authority, "STREAM", STREAM);
        matcher.addURI(authority, "STREAM/ALL", ALL_STREAMS);
        matcher.addURI(authority, "PUBLICATION", PUBLICATION);
        matcher.addURI(authority, "PUBLICATION/" + PublicationColumns.HAS_ACCESS.getName(), ACCESS_PUBLICATION);
        matcher.addURI(authority, "ISSUE", ISSUE);
        matcher.addURI(authority, "ISSUE/" + IssueColumns.PUBLICAT_ID.getName() + "/*", ISSUE_BY_PUB_ID);
        matcher.addURI(authority, "ARTICLE/" + ArticleColumns.STREAM_ID.getName() + "/*", STREAM_ID);

        matcher.addURI(authority, "EISELECT", EISELECT);
        matcher.addURI(authority, "ARTICLE/" + ArticleColumns.NEWSLETTER_ID.getName() + "/*", EISELECT_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each operation looks up its database from ServiceLocator when it
        // runs.
        return true;
    }

    /**
     * Resolves the table that insert writes to. Only the codes listed here resolve; any other code
     * throws, even one that buildSimpleSelection accepts.
     */
    public String getTable(Uri uri) {
        String table;

        switch (sUriMatcher.match(uri)) {
            case ARTICLE:
            case ARTICLE_FAVOURITE:
            case ARTICLE_LATEST:
            case ARTICLE_POPULAR:
            case ARTICLE_ID:
            case ARTICLES_SEARCH:
            case ARTICLE_SEARCHED:
            case ARTICLES_RECENT_TIME:
                table = "ARTICLE";
                break;

            case ARTICLE_BY_PUBLICATION:
            case ARTICLE_BY_PUBLICATION_TOP:
                table = "ARTICLE JOIN PUBLICATION";
                break;

            case PUBLICATION:
            case ACCESS_PUBLICATION:
                table = "PUBLICATION";
                break;

            case ISSUE_BY_PUB_ID:
            case ISSUE:
                table = "ISSUE";
                break;

            case SUBSCRIPTION:
                table = "SUBSCRIPTION";
                break;

            case STREAM:
            case ALL_STREAMS:
            case STREAM_ID:
                table = "STREAM";
                break;

            case EISELECT:
                table = "EISELECT";
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return table;
    }

    @Override
    public String getType(Uri uri) {
        // Every code maps to a vnd.android.cursor.dir type, ARTICLE_ID included, so callers are
        // told to expect a set of rows rather than a single item.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ARTICLE:
            case ARTICLE_FAVOURITE:
            case ARTICLE_LATEST:
            case ARTICLE_POPULAR:
            case ARTICLE_ID:
            case ARTICLE_DESTINCT_ISSUE:
            case ARTICLES_SEARCH:
            case ARTICLE_BY_PUBLICATION_TOP:
            case ARTICLE_SEARCHED:
            case ARTICLE_BY_PUBLICATION:
            case ARTICLES_RECENT_TIME:
            case EISELECT_ID:
                return "vnd.android.cursor.dir/vnd.ei.article";

            case PUBLICATION:
            case ACCESS_PUBLICATION:
                return "vnd.android.cursor.dir/vnd.ei.publication";

            case ISSUE:
            case ISSUE_BY_PUB_ID:
                return "vnd.android.cursor.dir/vnd.ei.issue";

            case SUBSCRIPTION:
                return "vnd.android.cursor.dir/vnd.ei.subscription";
            case STREAM:
            case ALL_STREAMS:
            case STREAM_ID:
                return "vnd.android.cursor.dir/vnd.ei.stream";

            case EISELECT:
                return "vnd.android.cursor.dir/vnd.ei.eiselect";

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();
        // The URI's filter is set first, and then the caller's selection and arguments are given
        // to the same builder. Projection and sortOrder pass straight to its query.
        SelectionBuilder builder = buildSimpleSelection(uri);
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // insertOrThrow raises SQLException on failure, such as a constraint violation, instead of
        // returning -1. The given uri is returned unchanged rather than one naming the new row.
        db.insertOrThrow(getTable(uri), null, values);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // Update and delete reuse the query's URI filter, so ARTICLE/IS_FAVOURITE limits them to
        // rows with the favourite flag at 1 before the caller's selection is added.
        SelectionBuilder builder = buildSimpleSelection(uri);
        return builder.where(selection, selectionArgs).update(db, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the builder's count of deleted rows; a URI with a fixed filter narrows which
        // rows can be removed.
        SQLiteDatabase db = getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        return builder.where(selection, selectionArgs).delete(db);
    }

    /**
     * Maps a URI code to a table or join plus a fixed WHERE clause. Values taken from the URI are
     * decoded and bound through ? placeholders, while flag tests such as =1 are literal SQL.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ARTICLE:
                return builder.table("ARTICLE");
            case ARTICLE_LATEST:
                return builder.table("ARTICLE")
                        .where(ArticleColumns.IS_LAST.getName() + "=1");
            case ARTICLE_POPULAR:
                return builder.table("ARTICLE")
                        .where(ArticleColumns.IS_POPULAR.getName() + "=1");
            case ARTICLE_FAVOURITE:
                return builder.table("ARTICLE")
                        .where(ArticleColumns.IS_FAVOURITE.getName() + "=1");
            case ARTICLE_SEARCHED:
                return builder.table("ARTICLE")
                        .where(ArticleColumns.IS_SEARCHED.getName() + "=1");
            case ARTICLES_RECENT_TIME:
                // Only a positive recent-time value passes. Rows with zero or NULL are left out,
                // since NULL > 0 is not true in SQL.
                return builder.table("ARTICLE")
                        .where(ArticleColumns.RECENT_TIME.getName() + ">" + 0);
            case ARTICLE_ID:
                // Uri.decode undoes percent-encoding, so a segment a%20b binds as "a b".
                final String article_id = Uri.decode(Article.getSearchQuery(uri));
                return builder.table("ARTICLE")
                        .where(ArticleColumns.ARTICLE_ID.getName() + "=?", new String[]{article_id});
            case ARTICLES_SEARCH:
                String search_param = Uri.decode(Article.getSearchQuery(uri));
                // Titles are matched with a capitalised first letter
                if (search_param != null && search_param.length() > 0) {
                    // For "economy" this yields "Economy" and the pattern "%Economy%". An empty
                    // string skips the change and gives "%%", which matches every non-null title.
                    String firstLetter = search_param.substring(0, 1);
                    search_param = firstLetter.toUpperCase() + search_param.substring(1, search_param.length());
                }
                return builder.table("ARTICLE")
                        .where(ArticleColumns.ARTICLE_TITLE.getName() + " like ?", new String[]{"%" + search_param + "%"});
            case ARTICLE_DESTINCT_ISSUE:
                final String pub_id_issue = Uri.decode(Article.getSearchQuery(uri));
                return builder.table("ARTICLE")
                        .where("ARTICLE.PUBLICATION_ID=?", new String[]{pub_id_issue});
            case ARTICLE_BY_PUBLICATION:
                // The argument array follows the placeholders: the issue id binds first and the
                // publication id second, even though the publication value is read first.
                final String pub_id = Uri.decode(Article.getSearchQuery(uri));
                final String issue_id = Uri.decode(Article.getSearchQueryTwoStatement(uri));
                return builder.table("ARTICLE JOIN PUBLICATION")
                        .where("ARTICLE.PUBLICATION_ID=PUBLICATION.PUB_ID AND ARTICLE.ISSUE_ID=?"
                                + " and PUBLICATION.PUB_ID=?", new String[]{issue_id, pub_id});
            case ARTICLE_BY_PUBLICATION_TOP:
                final String pub_id_top = Uri.decode(Article.getSearchQuery(uri));
                final String issue_id_top = Uri.decode(Article.getSearchQueryTwoStatement(uri));
                // The issue id must equal the publication's LATEST_ISSUE_ID, so asking for issue 7
                // when the latest is 8 returns no rows. Only articles with IS_TOP=1 remain.
                return builder.table("ARTICLE JOIN PUBLICATION")
                        .where("ARTICLE.PUBLICATION_ID=PUBLICATION.PUB_ID AND ARTICLE.ISSUE_ID=PUBLICATION.LATEST_ISSUE_ID"
                                + " AND PUBLICATION.LATEST_ISSUE_ID=? and PUBLICATION.PUB_ID=?"
                                + " and ARTICLE.IS_TOP=1", new String[]{issue_id_top, pub_id_top});
            case STREAM:
                // Returns only streams with STREAM_SHOWS=1; ALL_STREAMS below drops that filter.
                return builder.table("STREAM")
                        .where(StreamColumns.STREAM_SHOWS.getName() + "=1");
            case ALL_STREAMS:
                return builder.table("STREAM");
            case STREAM_ID:
                String stream = Uri.decode(Article.getSearchQuery(uri));
                // Matched under the STREAM_ID code, but reads ARTICLE and returns the articles of
                // one stream.
                return builder.table("ARTICLE")
                        .where(ArticleColumns.STREAM_ID.getName() + "=?", new String[]{stream});
            case EISELECT:
                return builder.table("EISELECT");
            case EISELECT_ID:
                String newsletter = Uri.decode(Article.getSearchQuery(uri));
                // Returns the articles of one newsletter; the EISELECT table itself is read only
                // through the EISELECT code.
                return builder.table("ARTICLE")
                        .where(ArticleColumns.NEWSLETTER_ID.getName() + "=?", new String[]{newsletter});
            case ISSUE_BY_PUB_ID:
                // The publication id here comes from Issue.getSearchQuery, not from the Article
                // helper.
                final String pubId = Uri.decode(Issue.getSearchQuery(uri));
                return builder.table("ISSUE")
                        .where(IssueColumns.PUBLICAT_ID.getName() + "=?", new String[]{pubId});

            case PUBLICATION:
                return builder.table("PUBLICATION");
            case SUBSCRIPTION:
                return builder.table("SUBSCRIPTION");
            case ACCESS_PUBLICATION:
                return builder.table("PUBLICATION")
                        .where(PublicationColumns.HAS_ACCESS.getName() + "=1");
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    private SQLiteDatabase getReadableDatabase() {
        // The controller is looked up on every call rather than stored. getWritableDatabase below
        // does the same and differs only in which database it requests.
        DatabaseController controller = ServiceLocator.getInstance(getContext()).getService(DatabaseController.class);
        return controller.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        DatabaseController controller = ServiceLocator.getInstance(getContext()).getService(DatabaseController.class);
        return controller.getWritableDatabase();
    }

    /**
     * Built once when the class initialises. The codes it uses are compile-time constants, so
     * declaring it at the end of the class does not affect their values.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
}
