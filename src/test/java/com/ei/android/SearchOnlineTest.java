package com.ei.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.android.enums.SearchGroup;
import com.ei.android.utils.SecurityManagerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J18: online search with a parameter picked in the list dialog; a result opens the article. */
public class SearchOnlineTest extends AppTestCase {

	@Test
	public void searchWithAPickedCountryListsMatchesThatOpen() throws Exception {
		new SecurityManagerUtil().login(USER, PASSWORD);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		waitFor(() -> !settings().getResponseForSearchParametersByCategory(SearchGroup.ENERGY_TOPICS).isEmpty());

		search.findViewById(R.id.btn_search_online_articles).performClick();
		search.findViewById(R.id.txt_search_param_countries).performClick();
		waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("parametersDialog") != null);
		DialogFragment dialog = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("parametersDialog");
		ListView choices = (ListView) dialog.getView().findViewById(R.id.list_parametrs);
		assertEquals(4, choices.getAdapter().getCount());
		choices.getAdapter().getView(1, null, choices).findViewById(R.id.chb_search_param).performClick();
		dialog.getView().findViewById(R.id.done).performClick();
		LinearLayout picked = (LinearLayout) search.findViewById(R.id.ll_search_param_countries);
		waitFor(() -> picked.getChildCount() == 1);
		assertEquals("Qatar", ((TextView) picked.getChildAt(0).findViewById(R.id.txt_item_selected_search_param)).getText());

		((EditText) search.findViewById(R.id.editSearch)).setText("deal");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> search.findViewById(R.id.list_view_search_result) != null);
		ListView results = (ListView) search.findViewById(R.id.list_view_search_result);
		assertEquals(1, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Qatar signs new LNG deal", ((TextView) row.findViewById(R.id.txt_article_title)).getText());

		results.performItemClick(row, 0, 7);
		Intent read = shadowOf(search).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), read.getComponent().getClassName());
		assertArrayEquals(new long[] {7}, read.getLongArrayExtra(ArticleListActivity.LIST_OF_ARTICLES_ID));
	}
}
