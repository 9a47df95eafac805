/*
 * Drives the newsletter screens under Robolectric with a signed-in user who has been granted the
 * publication. Each test reaches the issue screen through the newsletters list, so it gets the
 * same intent a real tap would send. One test walks the archive round trip: the archive's result
 * intent is handed back to the issue screen, and the list must be replaced by the picked issue's
 * articles. Another test stores the top-stories preference before the screen opens. The last test
 * leaves while the issue is still loading.
 */
package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.android.utils.SecurityManagerUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ContentServer;

/** The articles of a newsletter issue, and the archive that picks another issue. */
public class NewsletterIssueTest extends AppTestCase {

	/**
	 * Every test here needs a signed-in user with access to publication 1, so both are set up
	 * before each test.
	 */
	@Before
	public void signIn() {
		new SecurityManagerUtil().login(USER, PASSWORD);
		server.grant(USER, ContentServer.PUBLICATION, 1, false, null);
	}

	/** Opens the newsletters screen, which stores the publications, and taps the first one. */
	private static NewsletterArticlesActivity openLatestIssue() throws Exception {
		// setup() runs the activity through create, start and resume, so the publications request
		// is already under way when it returns.
		NewsLettersActivity newsletters = Robolectric.buildActivity(NewsLettersActivity.class).setup().get();
		LinearLayout mine = (LinearLayout) newsletters.findViewById(R.id.my_subscribe_list);
		// The list fills in the background, and tapping before the row exists would fail. The test
		// waits for the single row that the one grant produces.
		waitFor(() -> mine.getChildCount() == 1);
		mine.getChildAt(0).performClick();
		// The click only records the intent in the shadow. The issue activity is then built by
		// hand from that recorded intent.
		Intent intent = shadowOf(newsletters).getNextStartedActivity();
		return Robolectric.buildActivity(NewsletterArticlesActivity.class, intent).setup().get();
	}

	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView inflates a fresh row for each position, so the text read
			// is what the adapter binds for that position.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_article_title);
			// A bar follows every title, so three titles join as "A|B|C|". A contains check can
			// then match a whole title together with its bar.
			titles.append(title.getText()).append('|');
		}
		return titles.toString();
	}

	@Test
	public void archivePickReloadsTheListForThatIssue() throws Exception {
		NewsletterArticlesActivity issue = openLatestIssue();
		ListView list = (ListView) issue.findViewById(R.id.listNewsletterArticles);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Brent climbs as OPEC holds output|North Sea field starts production|Refiners face tight margins|",
				titles(list));
		View row = list.getAdapter().getView(0, null, list);
		// Binds position 2 into the row first built for position 0, checking that a reused row
		// does not keep the earlier thumbnail.
		recycledRowDropsItsThumbnail(row, () -> list.getAdapter().getView(2, row, list));

		shadowOf(issue).clickMenuItem(0);
		// The ForResult variant keeps the request intent, which the archive's answer must be
		// delivered against.
		ShadowActivity.IntentForResult archiveIntent = shadowOf(issue).getNextStartedActivityForResult();
		ArchiveArticlesActivity archive = Robolectric.buildActivity(ArchiveArticlesActivity.class, archiveIntent.intent).setup().get();
		ListView issues = (ListView) archive.findViewById(R.id.list_archive);
		waitFor(() -> issues.getAdapter().getCount() == 3);
		issues.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(archive).getResultCode());
		Intent picked = shadowOf(archive).getResultIntent();
		assertEquals(101, picked.getLongExtra(NewsletterArticlesActivity.ISSUE_ID, 0));

		// Delivers the archive's answer as the framework would. The issue screen must then reload
		// its list for issue 101.
		shadowOf(issue).receiveResult(archiveIntent.intent, Activity.RESULT_OK, picked);
		// Thirteen rows, and no title from the first issue, show that the list was replaced rather
		// than appended to.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertTrue(titles(list).contains("Pipeline maintenance cuts flows|"));
		assertFalse(titles(list).contains("Brent"));
	}

	@Test
	public void topStoriesPreferenceListsOnlyTheTopArticles() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("newsletter_top", true).commit();
		NewsletterArticlesActivity issue = openLatestIssue();
		ListView list = (ListView) issue.findViewById(R.id.listNewsletterArticles);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Brent climbs as OPEC holds output|Refiners face tight margins|", titles(list));
		// Position 1 is the second row of the filtered list. The id at index 1 of the extra is 3,
		// so the reader is given the filtered ids, not the full issue's.
		list.performItemClick(null, 1, 0);
		Intent read = shadowOf(issue).getNextStartedActivity();
		assertEquals(1, read.getIntExtra(ArticleListActivity.ARTICLE_POSITION, -1));
		assertEquals(3, read.getLongArrayExtra(ArticleListActivity.LIST_OF_ARTICLES_ID)[1]);
	}

	@Test
	public void leavingWhileTheIssueLoadsClosesItsProgressDialog() throws Exception {
		// The intent is built by hand with the publication and last-issue extras, because
		// leaveWhileLoading starts the activity itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsletterArticlesActivity.class);
		intent.putExtra(NewsLettersActivity.PUB_ID, 1L).putExtra(NewsLettersActivity.LAST_ISSUE_ID, 103L);
		leaveWhileLoading(NewsletterArticlesActivity.class, intent);
	}
}
