/*
 * Drives the newsletter, newsletter preference, stream, subscription request and prices screens
 * against the ContentServer. Granting access on the server first splits the lists into what the
 * user holds and what they may request. Each test signs in through SecurityManagerUtil and builds
 * an activity with Robolectric. It waits for the background load with waitFor, then clicks views.
 * The checks cover the started intent, the alert message, the requests the server recorded and the
 * flags the app wrote to its content provider.
 */
package com.ei.android;

import static com.ei.android.LoginTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ei.android.domain.Publication;
import com.ei.android.domain.Stream;
import com.ei.android.provider.PublicationQuery;
import com.ei.android.provider.StreamQuery;
import com.ei.android.utils.SecurityManagerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ContentServer;

/** Newsletters, subscription requests, streams and prices. */
public class ContentTest extends AppTestCase {

	/**
	 * Reads the title text from the given child row of a layout filled with publication rows.
	 */
	private static String title(LinearLayout list, int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.txt_publication_title)).getText().toString();
	}

	private static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads one int column of one row straight from the app's content provider. The row is a
	 * cursor position in the provider's default order, and the cursor is closed before the value
	 * is returned.
	 */
	private static int flag(android.net.Uri uri, String[] projection, int column, int row) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, null, null, null);
		c.moveToPosition(row);
		int value = c.getInt(column);
		c.close();
		return value;
	}

	@Test
	public void newslettersSplitByAccessAndTheirPreferencePair() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		// With publication 2 granted, the test expects one row in my_subscribe_list and three in
		// subscribe_List.
		server.grant(USER, ContentServer.PUBLICATION, 2, false, null);
		NewsLettersActivity newsletters = Robolectric.buildActivity(NewsLettersActivity.class).setup().get();
		LinearLayout mine = (LinearLayout) newsletters.findViewById(R.id.my_subscribe_list);
		LinearLayout others = (LinearLayout) newsletters.findViewById(R.id.subscribe_List);
		waitFor(() -> mine.getChildCount() == 1);
		assertEquals("Gas Markets Daily", title(mine, 0));
		assertEquals(3, others.getChildCount());
		assertEquals("Petroleum Weekly", title(others, 0));
		// Clicking the first requestable row starts NewsletterRequestActivity with that
		// publication's id, here 1, in pub_id.
		others.getChildAt(0).performClick();
		Intent request = shadowOf(newsletters).getNextStartedActivity();
		assertEquals(NewsletterRequestActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(1L, request.getLongExtra("pub_id", 0));

		// The two toggles work as a pair, and all-articles starts checked. Checking top-story
		// unchecks all-articles and stores newsletter_top true; checking all-articles reverses
		// both.
		NewslettersPreferenceActivity prefs = Robolectric.buildActivity(NewslettersPreferenceActivity.class).setup().get();
		ToggleButton top = (ToggleButton) prefs.findViewById(R.id.btnTopStory);
		ToggleButton all = (ToggleButton) prefs.findViewById(R.id.btnAllArticles);
		assertTrue(all.isChecked());
		top.performClick();
		assertFalse(all.isChecked());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("newsletter_top", false));
		all.performClick();
		assertFalse(top.isChecked());
		// The default of true makes this assertion prove that false was stored, not merely that
		// the key is absent.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("newsletter_top", true));
	}

	@Test
	public void subscriptionHeaderShowsOnceAccessIsGranted() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		NewsLettersActivity first = Robolectric.buildActivity(NewsLettersActivity.class).setup().get();
		LinearLayout others = (LinearLayout) first.findViewById(R.id.subscribe_List);
		// With nothing granted, all five publications are requestable and the header above the
		// user's own list stays GONE. A second activity is built after the grant because the first
		// one has already loaded.
		waitFor(() -> others.getChildCount() == 5);
		assertEquals(View.GONE, first.findViewById(R.id.my_subscription_header).getVisibility());
		server.grant(USER, ContentServer.PUBLICATION, 2, false, null);
		NewsLettersActivity again = Robolectric.buildActivity(NewsLettersActivity.class).setup().get();
		LinearLayout mine = (LinearLayout) again.findViewById(R.id.my_subscribe_list);
		waitFor(() -> mine.getChildCount() == 1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.my_subscription_header).getVisibility());
	}

	/**
	 * Waits for the five-row list seen when nothing is granted, clicks its third row and builds
	 * the request screen from the started intent. Callers must sign in first and grant nothing.
	 */
	private NewsletterRequestActivity requestScreen() throws Exception {
		NewsLettersActivity newsletters = Robolectric.buildActivity(NewsLettersActivity.class).setup().get();
		LinearLayout others = (LinearLayout) newsletters.findViewById(R.id.subscribe_List);
		waitFor(() -> others.getChildCount() == 5);
		others.getChildAt(2).performClick();
		return Robolectric.buildActivity(NewsletterRequestActivity.class, shadowOf(newsletters).getNextStartedActivity()).setup().get();
	}

	@Test
	public void publicationRequestIsSentAndMarkedAsRequested() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		NewsletterRequestActivity request = requestScreen();
		assertEquals("Gas Markets Daily", ((TextView) request.findViewById(R.id.newsletterName)).getText());
		request.findViewById(R.id.btnRequestContact).performClick();
		// dialogMessage returns only once the confirmation alert is up, so the server and provider
		// checks below see the finished request.
		assertEquals(request.getString(R.string.requestInProcess), dialogMessage());
		assertEquals("Publication", server.requests().get(0).contentType);
		assertEquals("Gas Markets Daily", server.requests().get(0).item);
		// The requested publication is expected at cursor row 1 with IS_REQUEST_SENT set to 1,
		// while row 0 keeps 0.
		assertEquals(1, flag(Publication.buildPublicationsUri(), PublicationQuery.PROJECTION, PublicationQuery.IS_REQUEST_SENT, 1));
		assertEquals(0, flag(Publication.buildPublicationsUri(), PublicationQuery.PROJECTION, PublicationQuery.IS_REQUEST_SENT, 0));
	}

	/**
	 * Scans every dialog shown since the last ShadowDialog.reset for an AlertDialog whose message
	 * equals the given text.
	 */
	private static boolean shown(String message) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports true while any shown ProgressDialog is still on screen. Waits use it to require that
	 * loading has ended.
	 */
	private static boolean busy() {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void requestsShowServerErrorAndOfflineDialogs() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		NewsletterRequestActivity request = requestScreen();
		// The server is reset after the screen has loaded. The test then expects the request to
		// end in server_error rather than the in-process confirmation, with nothing recorded.
		server.reset();
		request.findViewById(R.id.btnRequestContact).performClick();
		waitFor(() -> shown(request.getString(R.string.server_error)) && !busy());
		assertFalse(shown(request.getString(R.string.requestInProcess)));
		assertEquals(0, server.requests().size());
		// Both shadows are cleared so that the next shown and busy checks see only dialogs from
		// the stream screen.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();

		// The subscribe screen reads the stream's name and id from these extras. The same intent
		// is reused for the offline case below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamSubscribeActivity.class);
		intent.putExtra(StreamsActivity.STREAM_NAME, "Gas");
		intent.putExtra(StreamsActivity.STREAM_ID, 2L);
		StreamSubscribeActivity refused = Robolectric.buildActivity(StreamSubscribeActivity.class, intent).setup().get();
		refused.findViewById(R.id.btnRequestContact).performClick();
		waitFor(() -> shown(refused.getString(R.string.server_error)) && !busy());
		assertFalse(shown(refused.getString(R.string.requestInProcess)));
		ShadowDialog.reset();
		ShadowAlertDialog.reset();

		// With no active network, the stream request shows no_internet_connection.
		LoginTest.offline();
		StreamSubscribeActivity stream = Robolectric.buildActivity(StreamSubscribeActivity.class, intent).setup().get();
		stream.findViewById(R.id.btnRequestContact).performClick();
		assertEquals(stream.getString(R.string.no_internet_connection), dialogMessage());
	}

	@Test
	public void streamsByAccessPageByPageAndHiddenInSettings() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		// With stream 1 granted, the list holds three streams. Position 0 opens a stream's
		// articles, and position 1 leads to a subscription request.
		server.grant(USER, ContentServer.STREAM, 1, false, null);
		ActivityController<StreamsActivity> controller = Robolectric.buildActivity(StreamsActivity.class).setup();
		StreamsActivity streams = controller.get();
		ListView list = (ListView) streams.findViewById(R.id.streamlist);
		waitFor(() -> list.getAdapter().getCount() == 3);

		// The request from position 1 is recorded with item Gas and sets REQUEST on provider row
		// 1.
		list.performItemClick(null, 1, 0);
		Intent subscribe = shadowOf(streams).getNextStartedActivity();
		assertEquals(StreamSubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
		StreamSubscribeActivity request = Robolectric.buildActivity(StreamSubscribeActivity.class, subscribe).setup().get();
		request.findViewById(R.id.btnRequestContact).performClick();
		assertEquals(request.getString(R.string.requestInProcess), dialogMessage());
		assertEquals("Gas", server.requests().get(0).item);
		assertEquals(1, flag(Stream.buildStreamsUri(), StreamQuery.PROJECTION, StreamQuery.REQUEST, 1));

		list.performItemClick(null, 0, 0);
		StreamArticlesActivity oil = Robolectric.buildActivity(StreamArticlesActivity.class, shadowOf(streams).getNextStartedActivity())
				.setup().get();
		ListView articles = (ListView) oil.findViewById(R.id.listStreamArticles);
		// Expected counts are written as articles plus one: 30 after the first load and 33 after
		// btnLoadMore.
		waitFor(() -> articles.getAdapter().getCount() == 30 + 1);
		View row = articles.getAdapter().getView(0, null, articles);
		// Row 0 is bound fresh and then reused for position 2, which must leave it with no
		// thumbnail.
		recycledRowDropsItsThumbnail(row, () -> articles.getAdapter().getView(2, row, articles));
		oil.findViewById(R.id.btnLoadMore).performClick();
		waitFor(() -> articles.getAdapter().getCount() == 33 + 1);

		StreamsSettingsActivity settings = Robolectric.buildActivity(StreamsSettingsActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) settings.findViewById(R.id.streamsSettings);
		waitFor(() -> rows.getChildCount() == 5);
		// Ticking the fifth settings row's checkbox and then pausing and resuming the streams
		// screen is expected to shrink its list from three to two.
		rows.getChildAt(4).findViewById(R.id.checkBoxSetting).performClick();
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void pricesFillBothColumnsByCategoryWithColouredChanges() throws Exception {
		// Prices load without signing in. The expected text shows category headers interleaved
		// with price rows: five children in the futures column and four in the spot column.
		PricesActivity prices = Robolectric.buildActivity(PricesActivity.class).setup().get();
		LinearLayout futures = (LinearLayout) prices.findViewById(R.id.linearLayoutF);
		LinearLayout spot = (LinearLayout) prices.findViewById(R.id.linearLayoutS);
		waitFor(() -> futures.getChildCount() == 5 && spot.getChildCount() == 4);
		assertEquals("Crude oil\nBrent\n78.20\n+0.45\nWTI\n74.10\n-0.30\nNatural gas\nHenry Hub\n2.95\n+0.05\n",
				ShellTest.text(futures));
		assertEquals("Crude oil\nDubai\n76.80\n-0.10\nProducts\nGasoil\n690.25\n+3.00\n", ShellTest.text(spot));
		// Children 1 and 2 are the first two futures price rows. A positive change is expected in
		// price_text_green and a negative one in price_text_red.
		TextView up = (TextView) futures.getChildAt(1).findViewById(R.id.txt_price_change);
		TextView down = (TextView) futures.getChildAt(2).findViewById(R.id.txt_price_change);
		assertEquals(prices.getResources().getColor(R.color.price_text_green), up.getCurrentTextColor());
		assertEquals(prices.getResources().getColor(R.color.price_text_red), down.getCurrentTextColor());
		// The footer is expected to carry today's date formatted as dd MMM yyyy in English.
		String today = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
		assertEquals("Futures prices as of " + today,
				((TextView) prices.findViewById(R.id.txt_footer_F)).getText().toString());
		// A second prices screen is torn down with its load held back, and its progress dialog
		// must close.
		leaveWhileLoading(PricesActivity.class, null);
	}
}
