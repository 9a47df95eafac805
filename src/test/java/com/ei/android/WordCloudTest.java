/*
 * Logs in and builds the activity, then drives the WebView client's callbacks by hand, since
 * Robolectric's WebView runs no page. Each JavaScript call the activity makes is read back as the
 * WebView's last loaded URL. A second test checks that a later word search replaces the earlier
 * result view instead of stacking on it.
 */
package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.android.utils.SecurityManagerUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ContentServer;

/** The word-cloud page, its type buttons, a tapped word's search and the customize screen. */
public class WordCloudTest extends AppTestCase {

	/**
	 * The shadow records load requests instead of running them, so javascript: URLs passed to
	 * loadUrl show up here as the activity's latest call into the page.
	 */
	private static String lastUrl(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void cloudPageTypesWordSearchAndCustomize() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		WordCloudActivity cloud = Robolectric.buildActivity(WordCloudActivity.class).setup().get();
		WebView web = (WebView) cloud.findViewById(R.id.web_view_word_cloud);
		// The focus callback is called directly. It triggers the first load, and the expected URL
		// carries the view's width and height as they stand at that moment.
		cloud.onWindowFocusChanged(true);
		String page = lastUrl(web);
		assertEquals("http://wordcloud.example:888/Pages/uc_WordCloud.aspx?width=" + web.getWidth() + "&height=" + web.getHeight(), page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The shadow WebView never calls its client, so page start and finish are invoked here.
		// Once the page has finished, the activity sends the period 'y'.
		client.onPageStarted(web, page, null);
		client.onPageFinished(web, page);
		assertEquals("javascript:SetCloudPeriod('y')", lastUrl(web));

		// These are parallel arrays: the button at index i must send the type letter at index i.
		// For example, the regional button sends SetCloudType('r').
		int[] buttons = {R.id.btn_word_cloud_streams, R.id.btn_word_cloud_regional, R.id.btn_word_cloud_companies,
				R.id.btn_word_cloud_publications};
		String[] types = {"s", "r", "c", "p"};
		for (int i = 0; i < buttons.length; i++) {
			cloud.findViewById(buttons[i]).performClick();
			assertEquals("javascript:SetCloudType('" + types[i] + "')", lastUrl(web));
		}

		// The page is fetched over real HTTP from the content server to find a word link in its
		// markup, which the activity's client is then given.
		InputStream in = new URL(page).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html.contains("function SetParameters("));
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">OPEC</a>").matcher(html);
		assertTrue(html, link.find());
		// true means the activity takes the link instead of letting the WebView navigate. The
		// search it starts finishes later, hence the wait for the result list.
		assertTrue(client.shouldOverrideUrlLoading(web, link.group(1)));
		waitFor(() -> cloud.findViewById(R.id.list_view_search_result) != null);
		ListView results = (ListView) cloud.findViewById(R.id.list_view_search_result);
		assertEquals(2, results.getAdapter().getCount());
		assertEquals(View.GONE, web.getVisibility());
		// Back is consumed while results show: it hides the results frame and shows the cloud
		// again instead of finishing the activity.
		assertTrue(cloud.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, cloud.findViewById(R.id.frame_search_result).getVisibility());

		// Menu item 0 starts the customize screen. The intent it sends is reused both to build
		// that activity and as the request when its result is passed back.
		shadowOf(cloud).clickMenuItem(0);
		Intent intent = shadowOf(cloud).getNextStartedActivity();
		WordCloudCustomizeActivity customize = Robolectric.buildActivity(WordCloudCustomizeActivity.class, intent).setup().get();
		LinearLayout tags = (LinearLayout) customize.findViewById(R.id.ll_tags_space);
		// The tag rows arrive asynchronously, so the test waits for both before ticking the one at
		// index 1.
		waitFor(() -> tags.getChildCount() == 2);
		customize.findViewById(R.id.chk_time_range_year).performClick();
		tags.getChildAt(1).findViewById(R.id.chk_tag_for_word_cloud).performClick();
		customize.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Robolectric does not carry results between separately built activities, so the customize
		// screen's result code and data are handed to the cloud by hand.
		shadowOf(cloud).receiveResult(intent, shadowOf(customize).getResultCode(), shadowOf(customize).getResultIntent());
		assertEquals("javascript:SetParameters('y','p','1','907')", lastUrl(web));
	}

	/**
	 * A regional word finds three articles. After Back, a publication word must replace the
	 * earlier result view in the frame, which the child count of 1 checks.
	 */
	@Test
	public void wordsOfDifferentTypesEachFindTheirOwnArticles() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		WordCloudActivity cloud = Robolectric.buildActivity(WordCloudActivity.class).setup().get();
		WebView web = (WebView) cloud.findViewById(R.id.web_view_word_cloud);
		WebViewClient client = shadowOf(web).getWebViewClient();
		FrameLayout frame = (FrameLayout) cloud.findViewById(R.id.frame_search_result);
		cloud.findViewById(R.id.btn_word_cloud_regional).performClick();
		client.shouldOverrideUrlLoading(web, ContentServer.tagLink("r", 906));
		waitFor(() -> frame.getChildCount() == 1);
		assertEquals(3, ((ListView) frame.findViewById(R.id.list_view_search_result)).getAdapter().getCount());
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cloud.findViewById(R.id.btn_word_cloud_publications).performClick();
		client.shouldOverrideUrlLoading(web, ContentServer.tagLink("p", 901));
		// The test waits on the newest child's list holding one row, since the old results may
		// still be present. After that, only one child may remain.
		waitFor(() -> ((ListView) frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.list_view_search_result)).getAdapter().getCount() == 1);
		assertEquals(1, frame.getChildCount());
		ListView list = (ListView) frame.getChildAt(0).findViewById(R.id.list_view_search_result);
		assertEquals("Brent climbs as OPEC holds output", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_article_title)).getText().toString());
	}
}
