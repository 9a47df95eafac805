/*
 * Exercises the article provider through the application's ContentResolver. Rows go in as
 * ContentValues keyed by ArticleColumns names and come back through the URIs that Article and
 * Publication build. CursorToArticleUtil turns them into Article objects over
 * ArticleQuery.PROJECTION. The tests cover update by id, the full row mapping, the flag URIs, the
 * publication join, title search and a delete that keeps the newest issues.
 */
package com.ei.android.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ei.android.domain.Article;
import com.ei.android.domain.Publication;
import com.ei.android.utils.CursorToArticleUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EIProviderTest {

	/**
	 * Each Robolectric test runs with a new application, and the tests rely on the provider
	 * starting with no rows.
	 */
	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static ContentValues article(long id, String title, long pubId, long issueId) {
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.ARTICLE_ID.getName(), id);
		values.put(ArticleColumns.ARTICLE_TITLE.getName(), title);
		values.put(ArticleColumns.PUBLICATION_ID.getName(), pubId);
		values.put(ArticleColumns.ISSUE_ID.getName(), issueId);
		return values;
	}

	/** As the list screens store server rows: insert, then update with no selection. */
	private void store(ContentValues values) {
		// The first test shows that this update, though it has no selection, changes only the row
		// with the same ARTICLE_ID and leaves the other rows as they were.
		resolver.insert(Article.buildArticlesUri(), values);
		resolver.update(Article.buildArticlesUri(), values, null, null);
	}

	private ArrayList<Article> query(Uri uri, String sort) {
		return new CursorToArticleUtil().getArticlesFromCursor(resolver.query(uri, ArticleQuery.PROJECTION, null, null, sort));
	}

	private ArrayList<String> titles(Uri uri) {
		ArrayList<String> titles = new ArrayList<String>();
		// Sorting by issue, then by article id, fixes the title order. The cleanup test shows that
		// ISSUE_ID_SORT puts the newest issue first.
		for (Article a : query(uri, Article.ISSUE_ID_SORT + ", " + ArticleColumns.ARTICLE_ID.getName())) {
			titles.add(a.getArticleTitle());
		}
		return titles;
	}

	@Test
	public void storingServerRowsUpdatesOnlyTheRowWithThatId() {
		store(article(1, "First", 1, 10));
		store(article(2, "Second", 1, 10));
		ContentValues changed = article(1, "First changed", 1, 10);
		changed.put(ArticleColumns.ARTICLE_TEXT.getName(), "<p>text</p>");
		store(changed);

		ArrayList<Article> rows = query(Article.buildArticlesUri(), ArticleColumns.ARTICLE_ID.getName());
		assertEquals(2, rows.size());
		assertEquals("First changed", rows.get(0).getArticleTitle());
		assertEquals("<p>text</p>", rows.get(0).getArticleText());
		assertEquals("Second", rows.get(1).getArticleTitle());
		// Article 2 was never given text, so this check accepts a missing column read as either
		// null or empty.
		assertEquals("", rows.get(1).getArticleText() == null ? "" : rows.get(1).getArticleText());
	}

	@Test
	public void cursorRowsBecomeArticlesWithEveryField() {
		ContentValues values = article(5, "Title", 3, 30);
		values.put(ArticleColumns.ARTICLE_PROMO.getName(), "promo");
		values.put(ArticleColumns.ARTICLE_TEXT.getName(), "text");
		values.put(ArticleColumns.HAS_ACCESS.getName(), 1);
		values.put(ArticleColumns.IS_FAVOURITE.getName(), 1);
		values.put(ArticleColumns.IS_TOP.getName(), 1);
		values.put(ArticleColumns.ISSUE_DATE.getName(), 2000L);
		values.put(ArticleColumns.RELEASE_DATE.getName(), 1000L);
		values.put(ArticleColumns.PUBLICATION_TITLE.getName(), "Pub");
		values.put(ArticleColumns.STREAM_ID.getName(), 4);
		values.put(ArticleColumns.THUMBNAIL_FILE.getName(), "/t.png");
		resolver.insert(Article.buildArticlesUri(), values);

		// buildArticleUri takes the article id as text and yields that one row.
		Article a = query(Article.buildArticleUri("5"), null).get(0);
		assertEquals(5, a.getArticleId());
		assertEquals("promo", a.getArticlePromo());
		assertEquals("text", a.getArticleText());
		assertEquals("Title", a.getArticleTitle());
		assertEquals(1, a.getHasAccess());
		assertEquals(1, a.getIsFavourite());
		assertEquals(1, a.getIsTop());
		assertEquals(2000L, a.getIssueDate());
		assertEquals(30, a.getIssueId());
		assertEquals(3, a.getPublicationId());
		assertEquals("Pub", a.getPublicationTitle());
		assertEquals(1000L, a.getReleaseDate());
		assertEquals(4, a.getStreamId());
		assertEquals("/t.png", a.getThumbnailFile());
	}

	@Test
	public void flagUrisListOnlyFlaggedArticles() {
		// Each flag is also a column name. Article 100+i gets flags[i] set to 1 and the flag as
		// its title, so each URI must return just the one article whose title names its flag.
		String[] flags = {"IS_LAST", "IS_POPULAR", "IS_FAVOURITE", "IS_SEARCHED", "RECENT_TIME"};
		Uri[] uris = {Article.buildLatestArticleUri(), Article.buildMostPopularArticleUri(), Article.buildFavouriteArticleUri(),
				Article.buildIsSearchedArticleUri(), Article.buildRecentlyArticleUri()};
		for (int i = 0; i < flags.length; i++) {
			ContentValues values = article(100 + i, flags[i], 1, 1);
			values.put(flags[i], 1);
			resolver.insert(Article.buildArticlesUri(), values);
		}
		for (int i = 0; i < flags.length; i++) {
			assertEquals(flags[i], 1, titles(uris[i]).size());
			assertEquals(flags[i], titles(uris[i]).get(0));
		}
	}

	@Test
	public void publicationJoinListsTheIssueAndTopStoriesOfTheLatestIssue() {
		ContentValues pub = new ContentValues();
		pub.put(PublicationColumns.PUBLICATION_ID.getName(), 7);
		pub.put(PublicationColumns.LATEST_ISSUE_ID.getName(), 71);
		resolver.insert(Publication.buildPublicationsUri(), pub);
		store(article(1, "old issue", 7, 70));
		ContentValues top = article(2, "top story", 7, 71);
		top.put(ArticleColumns.IS_TOP.getName(), 1);
		store(top);
		store(article(3, "other story", 7, 71));
		store(article(4, "other publication", 8, 71));

		String[] shortRow = ArticleShortQuery.SHORT_PROJECTION;
		// For publication 7 and issue 71 the join returns articles 2 and 3. Issue 70 and
		// publication 8 are left out, which gives a count of 2.
		Cursor c = resolver.query(Article.buildArticleByPubUri("7", "71"), shortRow, null, null, Article.SORT_ISSUE);
		assertEquals(2, c.getCount());
		c.close();
		// The top URI also requires IS_TOP. Issue 70 gives nothing, because its only article is
		// not a top story.
		assertEquals("[top story]", titles(Article.buildArticleByPubTopUri("7", "71")).toString());
		assertEquals(0, titles(Article.buildArticleByPubTopUri("7", "70")).size());
	}

	@Test
	public void searchMatchesTheTermAnywhereInTheTitle() {
		store(article(1, "Market news", 1, 1));
		store(article(2, "Oil Market", 1, 1));
		store(article(3, "Gas prices", 1, 1));
		// Matching ignores case and position: "market" finds Market news and Oil Market but not
		// Gas prices.
		assertEquals("[Market news, Oil Market]", titles(Article.buildSearchUri("market")).toString());
	}

	@Test
	public void splashCleanUpKeepsTheNewestEditionsOfEachPublication() {
		for (int issue = 5; issue <= 8; issue++) {
			store(article(issue, "issue " + issue, 1, issue));
		}
		store(article(20, "other publication", 2, 5));
		int numberOfEditions = 3;
		long id = 1;
		// This keeps the three highest distinct ISSUE_IDs of publication 1. Issues 5 to 8 leave 8,
		// 7 and 6, so only the issue 5 article goes, and publication 2's issue 5 article falls
		// outside the PUBLICATION_ID condition.
		int deleted = resolver.delete(Article.buildArticlesUri(), "PUBLICATION_ID = " + id + " AND ISSUE_ID"
				+ " NOT IN (SELECT DISTINCT ISSUE_ID FROM ARTICLE WHERE PUBLICATION_ID" + " =" + id
				+ " ORDER BY ISSUE_ID DESC LIMIT " + numberOfEditions + " )", null);
		assertEquals(1, deleted);
		assertEquals("[issue 8, issue 7, issue 6, other publication]", titles(Article.buildArticlesUri()).toString());
	}
}
