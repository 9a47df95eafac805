/*
 * Tests online search on SearchActivity. The parameter lists are fetched when the screen opens, a
 * country is ticked in the "parametersDialog" fragment, and a result opens the reader with only
 * that article's id. Other tests recreate the activity, to check that the options panel is not
 * duplicated and that open dialog fragments survive. The last test holds back background work, to
 * check that a late list refresh keeps a pick already made.
 */
package com.ei.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.android.enums.SearchGroup;
import com.ei.android.utils.SearchManager;
import com.ei.android.utils.SecurityManagerUtil;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Online search with a parameter picked in the list dialog; a result opens the article. */
public class SearchOnlineTest extends AppTestCase {

	@Test
	public void searchWithAPickedCountryListsMatchesThatOpen() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The fetched lists reach the options when the loading dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// Switches the screen to online mode, where the parameter panels are shown.
		search.findViewById(R.id.btn_search_online_articles).performClick();
		pickQatar(search);
		LinearLayout picked = (LinearLayout) search.findViewById(R.id.ll_search_param_countries);
		waitFor(() -> picked.getChildCount() == 1);
		assertEquals("Qatar", ((TextView) picked.getChildAt(0).findViewById(R.id.txt_item_selected_search_param)).getText());

		((EditText) search.findViewById(R.id.editSearch)).setText("deal");
		search.findViewById(R.id.btnSearch).performClick();
		// The result list view exists only after the search answer arrives, so the test waits for
		// the view itself rather than a count.
		waitFor(() -> search.findViewById(R.id.list_view_search_result) != null);
		ListView results = (ListView) search.findViewById(R.id.list_view_search_result);
		assertEquals(1, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Qatar signs new LNG deal", ((TextView) row.findViewById(R.id.txt_article_title)).getText());

		// The row id 7 passed here is the only id the reader receives.
		results.performItemClick(row, 0, 7);
		Intent read = shadowOf(search).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), read.getComponent().getClassName());
		assertArrayEquals(new long[] {7}, read.getLongArrayExtra(ArticleListActivity.LIST_OF_ARTICLES_ID));

		// Going back from the results returns to the options, and the earlier pick must still be
		// listed.
		search.onBackPressed();
		waitFor(() -> ((LinearLayout) search.findViewById(R.id.ll_search_param_countries)).getChildCount() == 1);
	}

	private static DialogFragment dialog(SearchActivity search, String tag) throws Exception {
		// Fragment transactions are committed later on the main thread, so the test polls until
		// the tag is found.
		waitFor(() -> search.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) search.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Ticks the second country in the list dialog and confirms it. */
	private static void pickQatar(SearchActivity search) throws Exception {
		search.findViewById(R.id.txt_search_param_countries).performClick();
		View list = dialog(search, "parametersDialog").getView();
		ListView choices = (ListView) list.findViewById(R.id.list_parametrs);
		// The adapter builds a row that carries its own checkbox listener, so the row need not be
		// attached to the list for the click to count. Index 1 is the second country.
		choices.getAdapter().getView(1, null, choices).findViewById(R.id.chb_search_param).performClick();
		list.findViewById(R.id.done).performClick();
	}

	@Test
	public void aRecreatedScreenKeepsOneOptionsPanelAndItsOpenDialogs() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		// Waits until the fetched topics are stored in settings, so the recreated screen has lists
		// to show.
		waitFor(() -> !settings().getResponseForSearchParametersByCategory(SearchGroup.ENERGY_TOPICS).isEmpty());
		controller.recreate();
		// After recreation the panel holds exactly one child, not a second copy of the options.
		assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.panel_search_parametrs)).getChildCount());

		controller.get().findViewById(R.id.txt_search_param_countries).performClick();
		controller.get().findViewById(R.id.edit_pub_date_start).performClick();
		// The test waits for the start-date dialog too, so both dialogs are open when the screen
		// is recreated.
		dialog(controller.get(), "datePicketDialogFragmentStart");
		controller.recreate();
		SearchActivity search = controller.get();
		View list = dialog(search, "parametersDialog").getView();
		assertEquals(search.getString(R.string.param_search_countries),
				((TextView) list.findViewById(R.id.txt_name_type_of_the_parameters)).getText().toString());
		EditText start = (EditText) search.findViewById(R.id.edit_pub_date_start);
		start.setText("");
		dialog(search, "datePicketDialogFragmentStart").getView().findViewById(R.id.ok).performClick();
		// With the field cleared, OK takes the picker's default date. The year at the end of that
		// date is one less than the current year.
		assertTrue(start.getText().toString().endsWith("-" + (Calendar.getInstance().get(Calendar.YEAR) - 1)));
	}

	@Test
	public void aCountryPickedWhileTheListsRefreshStaysPicked() throws Exception {
		for (SearchGroup group : SearchGroup.values()) {
			// Every parameter group is requested here, outside any screen, before background work
			// is held back.
			new SearchManager().getParametersForSearch(group);
		}
		// From here on, background work is queued in this list instead of running, so the refresh
		// can be released after the pick.
		List<Runnable> refresh = holdBackgroundWork();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		pickQatar(search);
		LinearLayout picked = (LinearLayout) search.findViewById(R.id.ll_search_param_countries);
		waitFor(() -> picked.getChildCount() == 1);
		for (Runnable work : refresh) {
			work.run();
		}
		// Running the held work posts UI updates. Idling the main looper applies them before the
		// pick is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Qatar", ((TextView) picked.getChildAt(0).findViewById(R.id.txt_item_selected_search_param)).getText());
	}
}
