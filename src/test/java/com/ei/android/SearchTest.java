/*
 * Tests the offline side of SearchActivity and the checks done before an online search.
 * Saved-article search reads rows inserted straight into the provider. Parameter lists stored by
 * one online open are reused by a later offline open. The keyword and date checks reject input
 * before any request is sent. Dates travel as text in the form shown by the picker, and Utilities
 * converts them to and from milliseconds.
 */
package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.android.domain.Article;
import com.ei.android.enums.SearchGroup;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search in the saved articles, and the checks online search rests on. */
public class SearchTest extends AppTestCase {

	/**
	 * Inserts a bare row with only an id and a title, which is all the title search needs.
	 */
	private static void saved(long id, String title) {
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.ARTICLE_ID.getName(), id);
		values.put(ArticleColumns.ARTICLE_TITLE.getName(), title);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Article.buildArticlesUri(), values);
	}

	private static void type(SearchActivity search, int id, String text) {
		((EditText) search.findViewById(id)).setText(text);
	}

	@Test
	public void savedArticlesAreFoundByTitle() throws Exception {
		saved(1, "Oil market note");
		saved(2, "Gas storage");
		// Offline, so the screen searches the saved articles only.
		LoginTest.offline();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listSearch);

		type(search, R.id.editSearch, "ma");
		// Idling flushes any work posted by the text change. Two letters give no rows, even though
		// "market" contains them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		type(search, R.id.editSearch, "mar");
		// With three letters, the typed search finds the one matching title without pressing the
		// button.
		waitFor(() -> list.getAdapter().getCount() == 1);

		type(search, R.id.editSearch, "zz");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(search.getString(R.string.no_saved_articles), ShadowToast.getTextOfLatestToast());
		// Resetting means the wait below succeeds only on a new toast. This shows that an empty
		// query gives the same no_saved_articles toast.
		ShadowToast.reset();
		type(search, R.id.editSearch, "");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> search.getString(R.string.no_saved_articles).equals(ShadowToast.getTextOfLatestToast()));

		type(search, R.id.editSearch, "gas");
		// The lowercase query finds "Gas storage", and the reader is started with id 2.
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent read = shadowOf(search).getNextStartedActivity();
		assertEquals(2, read.getLongArrayExtra(ArticleListActivity.LIST_OF_ARTICLES_ID)[0]);
	}

	@Test
	public void parameterListsAreKeptForTheNextOpenAndPicksCanBeRemoved() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		Robolectric.buildActivity(SearchActivity.class).setup();
		// The first open, while online, stores the company list in settings. The second, offline
		// open must show it from there.
		waitFor(() -> !settings().getResponseForSearchParametersByCategory(SearchGroup.COMPANIES).isEmpty());

		LoginTest.offline();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.btn_search_online_articles).performClick();
		search.findViewById(R.id.txt_search_param_companies).performClick();
		// Nothing is polled here, so the looper is idled to let the dialog fragment commit before
		// it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("parametersDialog");
		ListView choices = (ListView) dialog.getView().findViewById(R.id.list_parametrs);
		assertEquals(3, choices.getAdapter().getCount());
		assertEquals("Companies", ((TextView) dialog.getView().findViewById(R.id.txt_name_type_of_the_parameters)).getText());
		choices.getAdapter().getView(2, null, choices).findViewById(R.id.chb_search_param).performClick();
		dialog.getView().findViewById(R.id.done).performClick();
		LinearLayout picked = (LinearLayout) search.findViewById(R.id.ll_search_param_companies);
		waitFor(() -> picked.getChildCount() == 1);
		assertEquals("Sunfield Power", ((TextView) picked.getChildAt(0).findViewById(R.id.txt_item_selected_search_param)).getText());
		// The remove button drops the picked row from the panel at once.
		picked.getChildAt(0).findViewById(R.id.btn_remove).performClick();
		assertEquals(0, picked.getChildCount());
	}

	@Test
	public void datesAndKeywordAreCheckedBeforeSearching() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.btn_search_online_articles).performClick();
		// With no keyword, the keyword toast appears before any date is looked at.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.keyword_for_search_need), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.edit_pub_date_start).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("datePicketDialogFragmentStart");
		((DatePicker) picker.getView().findViewById(R.id.date_pick)).updateDate(2026, Calendar.MARCH, 5);
		picker.getView().findViewById(R.id.ok).performClick();
		String start = ((EditText) search.findViewById(R.id.edit_pub_date_start)).getText().toString();
		// Calendar.MARCH is zero-based, yet the text shows 03, and the day has no leading zero. So
		// 5 March 2026 becomes "5-03-2026".
		assertEquals("5-03-2026", start);
		Calendar march5 = Calendar.getInstance();
		// clear() zeroes the time fields, so the expected value is midnight of that day in the
		// default time zone.
		march5.clear();
		march5.set(2026, Calendar.MARCH, 5);
		assertEquals(march5.getTimeInMillis(), Utilities.dateToLongForSearch(start));

		type(search, R.id.editSearch, "oil");
		// An end date two days ahead, 2 * 86400000 ms, is rejected.
		type(search, R.id.edit_pub_date_end, Utilities.longToStringDateForSearch(System.currentTimeMillis() + 2 * 86400000L));
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.date_is_not_valid), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An end date equal to the start date is rejected as well.
		type(search, R.id.edit_pub_date_end, start);
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.date_is_not_valid), ShadowToast.getTextOfLatestToast());
	}
}
