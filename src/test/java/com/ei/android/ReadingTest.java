/*
 * Exercises the article list and the reader against the app's content provider and the stub
 * content server. One helper reads single columns back through the ContentResolver, so the tests
 * can check what the screens wrote. Another helper builds the reader's intent from a position and
 * an id array. The first test seeds a favourite row before sign-in and checks the grouped list.
 * The second opens the reader over two ids and pages between a readable article and a denied one.
 */
package com.ei.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ei.android.domain.Article;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.utils.SecurityManagerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContentServer;

/** The articles screen and the article reader. */
public class ReadingTest extends AppTestCase {

	/**
	 * This is the application's own resolver, so rows inserted here live in the same provider the
	 * activities query.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns one column of one article as a long, or -1 when the provider has no row for that id.
	 * So -1 means "never stored", not a cleared flag.
	 */
	private long flag(long articleId, String column) {
		Cursor c = resolver.query(Article.buildArticleUri(String.valueOf(articleId)), new String[] {column}, null, null, null);
		// moveToFirst is false on an empty cursor, which is where the -1 comes from.
		long value = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return value;
	}

	/**
	 * The varargs ids become the long[] extra, and position indexes into it. For example,
	 * openArticle(0, 1, 7) starts on id 1 and has id 7 next.
	 */
	private static ArticleActivity openArticle(int position, long... ids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		intent.putExtra(ArticleListActivity.ARTICLE_POSITION, position);
		intent.putExtra(ArticleListActivity.LIST_OF_ARTICLES_ID, ids);
		return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
	}

	private static String shownText(ArticleActivity activity) {
		WebView web = (WebView) activity.findViewById(R.id.web_view_article);
		// Returns an empty string until something is loaded, so the contains checks inside waitFor
		// keep polling instead of failing on null.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void articleGroupsFillFromTheServerAndFavouritesCanBeRemoved() throws Exception {
		ContentValues favourite = new ContentValues();
		favourite.put(ArticleColumns.ARTICLE_ID.getName(), 9);
		favourite.put(ArticleColumns.ARTICLE_TITLE.getName(), "Kept for later");
		favourite.put(ArticleColumns.IS_FAVOURITE.getName(), 1);
		// Inserted before the list opens, so the favourites group starts with exactly this one
		// row.
		resolver.insert(Article.buildArticlesUri(), favourite);
		new SecurityManagerUtil().login(USER, PASSWORD);

		ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_articles);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Groups 0 and 1 are filled from the server, so the test waits for their counts before
		// asserting on any group.
		waitFor(() -> groups.getChildrenCount(0) == 5 && groups.getChildrenCount(1) == 10);
		assertEquals("Latest", groups.getGroup(0));
		assertEquals("Favourites", groups.getGroup(3));
		assertEquals("Brent climbs as OPEC holds output", ((Article) groups.getChild(0, 0)).getArticleTitle());
		assertEquals(1, groups.getChildrenCount(3));
		View row = groups.getChildView(0, 0, false, null, list);
		recycledRowDropsItsThumbnail(row, () -> groups.getChildView(0, 2, false, row, list));

		list.expandGroup(0);
		// A child has a flat position only while its group is expanded, hence the expandGroup call
		// first. The packed position (0, 1) is the second child of the first group.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 2);
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, read.getIntExtra(ArticleListActivity.ARTICLE_POSITION, -1));
		// The reader gets every id of group 0 in order, and position 1 points at id 2.
		assertArrayEquals(new long[] {1, 2, 3, 7, 8}, read.getLongArrayExtra(ArticleListActivity.LIST_OF_ARTICLES_ID));

		shadowOf(activity).clickMenuItem(1);
		list.expandGroup(3);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 9);
		// The row leaves the group at once, without waiting. The provider's favourite flag is
		// cleared later, so that is polled separately.
		assertEquals(0, groups.getChildrenCount(3));
		waitFor(() -> flag(9, ArticleColumns.IS_FAVOURITE.getName()) == 0);
	}

	@Test
	public void readerFetchesStoresAndMarksArticlesAndPagesThroughTheList() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		server.grant(USER, ContentServer.PUBLICATION, 1, false, null);
		// Opens the reader on id 1, with id 7 as the next article.
		ArticleActivity activity = openArticle(0, 1, 7);

		waitFor(() -> shownText(activity).contains("OPEC will hold output"));
		// The read flag can be written after the text is shown, so it is polled rather than
		// asserted.
		waitFor(() -> flag(1, ArticleColumns.IS_READ.getName()) == 1);
		Cursor stored = resolver.query(Article.buildArticleUri("1"), ArticleQuery.PROJECTION, null, null, null);
		stored.moveToFirst();
		// Compares the stored recent time with what buildArticleDetailFromCursor reads from
		// ArticleQuery.PROJECTION. This checks that the projection maps that column.
		assertEquals(flag(1, ArticleColumns.RECENT_TIME.getName()), Article.buildArticleDetailFromCursor(stored).getRecentTime());
		stored.close();
		assertEquals("1", settings().getStringArticlesIdsToLog());

		activity.findViewById(R.id.btn_favourites).performClick();
		waitFor(() -> flag(1, ArticleColumns.IS_FAVOURITE.getName()) == 1);

		activity.findViewById(R.id.btn_next_article).performClick();
		// Article 7 is not covered by the grant, so the reader shows the no_access text.
		waitFor(() -> shownText(activity).equals(activity.getString(R.string.no_access)));
		// A denied article is never stored, so the lookup finds no row and returns -1.
		assertEquals(-1, flag(7, ArticleColumns.IS_READ.getName()));
		activity.findViewById(R.id.btn_previous_article).performClick();
		waitFor(() -> shownText(activity).contains("OPEC will hold output"));
	}
}
