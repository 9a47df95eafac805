/*
 * Checks the start-up work of SplashActivity. Given stored articles, an old cleaning time, a
 * one-edition setting and queued reads, it must delete some articles and zero the stream id of the
 * rest. It must also send the queued reads to the server and then open LoginActivity. Helpers
 * insert bare article rows and read one column back as text.
 */
package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.ei.android.domain.Article;
import com.ei.android.domain.Publication;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.PublicationColumns;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Inserts an article row with only its id, publication, issue and stream set.
	 */
	private void article(long id, long pubId, long issueId, long streamId) {
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.ARTICLE_ID.getName(), id);
		values.put(ArticleColumns.PUBLICATION_ID.getName(), pubId);
		values.put(ArticleColumns.ISSUE_ID.getName(), issueId);
		values.put(ArticleColumns.STREAM_ID.getName(), streamId);
		resolver.insert(Article.buildArticlesUri(), values);
	}

	/**
	 * Reads one long column in the given order, null meaning the provider default. It joins the
	 * values with single spaces and returns an empty string when there are no rows.
	 */
	private String column(String column, String order) {
		Cursor c = resolver.query(Article.buildArticlesUri(), new String[] {column}, null, null, order);
		StringBuilder values = new StringBuilder();
		while (c.moveToNext()) {
			values.append(c.getLong(0)).append(' ');
		}
		c.close();
		return values.toString().trim();
	}

	@Test
	public void splashCleansTheDatabaseSendsTheReadLogAndOpensLogin() throws Exception {
		ContentValues pub = new ContentValues();
		pub.put(PublicationColumns.PUBLICATION_ID.getName(), 1);
		pub.put(PublicationColumns.HAS_ACCESS.getName(), 1);
		resolver.insert(Publication.buildPublicationsUri(), pub);
		article(1, 1, 101, 1);
		article(2, 1, 102, 1);
		article(3, 1, 103, 0);
		article(4, 2, 201, 2);
		// With one edition kept, time period 0 and the last cleaning two days back, the test
		// expects articles 3 and 4 to survive with stream id 0.
		settings().setSettingsNumberOfEditions(1);
		settings().setSettingsTimePeriod(0);
		settings().setLong("time_of_last_cleaning", System.currentTimeMillis() - 2 * 86400000L);
		// Ids 7 and 2 are queued for the read log. The wait ends once the queue is empty, and the
		// server must have counted one read of 7.
		settings().addArticleIdToLog(7);
		settings().addArticleIdToLog(2);

		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

		waitFor(() -> settings().getStringArticlesIdsToLog().isEmpty());
		assertEquals(1, server.readCount(7));
		assertEquals("3 4", column(ArticleColumns.ARTICLE_ID.getName(), ArticleColumns.ARTICLE_ID.getName()));
		assertEquals("0 0", column(ArticleColumns.STREAM_ID.getName(), null));
		// Advancing the main looper clock two seconds lets the splash's delayed start of the login
		// screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
