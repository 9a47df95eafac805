/*
 * Checks the subscription list of MyAccountActivity and its logout. The setup is remembered
 * credentials, one stored article and two grants on the server. The list must show a dated
 * publication and a trial stream. Logout must finish the dashboard and account screens, open
 * LoginActivity, and clear the remembered login and stored articles.
 */
package com.ei.android;

import static com.ei.android.LoginTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ei.android.domain.Article;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ContentServer;

/** Subscriptions and logout. */
public class MyAccountTest extends AppTestCase {

	@Test
	public void subscriptionsShowExpiryOrTrialAndLogoutClearsEverything() throws Exception {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putBoolean("remember", true).putString("loginEI", USER).putString("passwordEI", PASSWORD).commit();
		ContentValues article = new ContentValues();
		article.put(ArticleColumns.ARTICLE_ID.getName(), 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Article.buildArticlesUri(), article);
		new SecurityManagerUtil().login(USER, PASSWORD);
		// Publication 1 gets an expiry 30 days ahead, and stream 2 is a trial with no expiry.
		server.grant(USER, ContentServer.PUBLICATION, 1, false, 30);
		server.grant(USER, ContentServer.STREAM, 2, true, null);
		// The dashboard is built first so the test can check that logout finishes it as well.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		ListView list = (ListView) account.findViewById(R.id.list_subscriptions);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The two rows are joined so that the checks do not depend on their order.
		String shown = ShellTest.text(list.getAdapter().getView(0, null, list)) + ShellTest.text(list.getAdapter().getView(1, null, list));
		assertTrue(shown, shown.contains("Trial. No expire date."));
		assertTrue(shown, shown.contains("Petroleum Weekly"));
		assertTrue(shown, shown.contains(Utilities.subscriptionLongToDate(System.currentTimeMillis() + 30 * 86400000L)));

		// Menu item 0 opens the logout confirmation. Its neutral button confirms, and idling runs
		// the work it posts.
		shadowOf(account).clickMenuItem(0);
		assertEquals(account.getString(R.string.logout_dialog), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dashboard.isFinishing());
		assertTrue(account.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// The defaults x and true make these assertions prove that an empty login and false were
		// actually stored.
		assertEquals("", preferences.getString("loginEI", "x"));
		assertEquals(false, preferences.getBoolean("remember", true));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Article.buildArticlesUri(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
