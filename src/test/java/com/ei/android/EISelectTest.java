/*
 * Covers the EI Select list, a select's article list and the preferences screen where a select is
 * customized through topic pickers and saved. Before each test the user signs in and the server
 * grants select 501, so openEISelect always finds exactly one entry. The customizing test fills
 * the form in steps and checks each save against its validation dialog. It then reads the stored
 * select back through EIManager.
 */
package com.ei.android;

import static com.ei.android.LoginTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.ei.android.domain.EISelect;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.SecurityManagerUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** The user's EI Selects and their articles, and customizing one. */
public class EISelectTest extends AppTestCase {

	@Before
	public void signIn() {
		new SecurityManagerUtil().login(USER, PASSWORD);
		server.grant(USER, ContentServer.EI_SELECT, 501, false, null);
	}

	/**
	 * Opens the selects list, expects its single row to read Oil watch, clicks it and builds the
	 * articles screen from the started intent.
	 */
	private EISelectArticlesActivity openEISelect() throws Exception {
		EISelectActivity selects = Robolectric.buildActivity(EISelectActivity.class).setup().get();
		ListView list = (ListView) selects.findViewById(R.id.streamlist);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Oil watch", ShellTest.text(list.getAdapter().getView(0, null, list)).trim());
		list.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(EISelectArticlesActivity.class, shadowOf(selects).getNextStartedActivity()).setup().get();
	}

	@Test
	public void eiSelectListsItsArticlesOrSaysThereAreNone() throws Exception {
		EISelectArticlesActivity empty = openEISelect();
		// With no stored info for select 501, the articles screen shows ei_no_articles.
		assertEquals(empty.getString(R.string.ei_no_articles), dialogMessage());

		// Storing company topics for 501 locally lets the next opening list three articles.
		new EIManager().updateCustomerNewLetterInfo("{\"newsLetterID\":501,\"newsLetterName\":\"Oil watch\",\"companyTopics\":\"20\"}");
		EISelectArticlesActivity articles = openEISelect();
		ListView list = (ListView) articles.findViewById(R.id.listStreamArticles);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		recycledRowDropsItsThumbnail(row, () -> list.getAdapter().getView(2, row, list));
		// Clicking position 1 starts the reader with that position and the ids of all three listed
		// articles.
		list.performItemClick(null, 1, 0);
		Intent read = shadowOf(articles).getNextStartedActivity();
		assertEquals(1, read.getIntExtra(ArticleListActivity.ARTICLE_POSITION, -1));
		assertEquals(3, read.getLongArrayExtra(ArticleListActivity.LIST_OF_ARTICLES_ID).length);
	}

	@Test
	public void leavingWhileTheArticlesLoadClosesTheProgressDialog() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EISelectArticlesActivity.class);
		leaveWhileLoading(EISelectArticlesActivity.class, intent.putExtra("eiSelect_id", 501L));
	}

	@Test
	public void settingsThatCannotBeLoadedLeaveTheScreenUsable() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EISelectPreferencesActivity.class);
		// signIn grants only 501, and for 502 the test expects loading to end in a server_error
		// toast. Save must still respond, reporting mandatory_ei.
		EISelectPreferencesActivity prefs = Robolectric.buildActivity(EISelectPreferencesActivity.class,
				intent.putExtra("eiSelect_id", 502L)).setup().get();
		waitFor(() -> prefs.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		prefs.findViewById(R.id.btnSave).performClick();
		assertEquals(prefs.getString(R.string.mandatory_ei), dialogMessage());
	}

	/** Opens the topic picker from the preferences screen, ticks the given rows and goes back. */
	private void pick(EISelectPreferencesActivity prefs, int setting, int... rows) throws Exception {
		// The setting's click starts the picker; the same intent is passed back with the result
		// below.
		prefs.findViewById(setting).performClick();
		Intent intent = shadowOf(prefs).getNextStartedActivity();
		CustomizeEISelectActivity picker = Robolectric.buildActivity(CustomizeEISelectActivity.class, intent).setup().get();
		LinearLayout list = (LinearLayout) picker.findViewById(R.id.streamsSettings);
		waitFor(() -> list.getChildCount() > 0);
		for (int row : rows) {
			// Row n is child n * 2 of the picker's layout, so children at odd indexes are never
			// clicked.
			list.getChildAt(row * 2).findViewById(R.id.checkBoxSetting).performClick();
		}
		// The back key must finish the picker. Its result intent is then delivered to the
		// preferences screen as a RESULT_OK answer.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());
		shadowOf(prefs).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void customizingChecksTheFieldsAndSavesWhatTheServerReturns() throws Exception {
		Intent intent = new Intent().putExtra("eiSelect_id", 501L);
		intent.setClassName("com.ei.android", EISelectPreferencesActivity.class.getName());
		EISelectPreferencesActivity prefs = Robolectric.buildActivity(EISelectPreferencesActivity.class, intent).setup().get();
		EditText name = (EditText) prefs.findViewById(R.id.newsletterName);
		EditText description = (EditText) prefs.findViewById(R.id.descriptions);
		waitFor(() -> name.getText().toString().equals("Oil watch"));
		assertEquals("Upstream news", description.getText().toString());

		// Saving before anything is picked fails with mandatory_ei.
		prefs.findViewById(R.id.btnSave).performClick();
		assertEquals(prefs.getString(R.string.mandatory_ei), dialogMessage());

		pick(prefs, R.id.companiesSettings, 0, 1);
		pick(prefs, R.id.topicsAreaSettings, 1, 2);
		name.setText("");
		// Each save is preceded by resetting the alert shadow, so dialogMessage waits for the new
		// alert instead of returning the previous one.
		ShadowAlertDialog.reset();
		prefs.findViewById(R.id.btnSave).performClick();
		assertEquals(prefs.getString(R.string.mandatory_ei_name), dialogMessage());
		name.setText("Gas and oil");
		description.setText("");
		ShadowAlertDialog.reset();
		prefs.findViewById(R.id.btnSave).performClick();
		assertEquals(prefs.getString(R.string.mandatory_ei_desc), dialogMessage());

		description.setText("Companies I follow");
		((Spinner) prefs.findViewById(R.id.spinnerFrequency)).setSelection(1);
		ShadowAlertDialog.reset();
		prefs.findViewById(R.id.btnSave).performClick();
		assertEquals(prefs.getString(R.string.update_successful), dialogMessage());

		// The picks above are expected to be stored as companies 20,21 and topic area 32.
		EISelect saved = new EIManager().getCustomerNewLetterInfo(501);
		assertEquals("Gas and oil", saved.getNewsletterName());
		assertEquals("20,21", saved.getCompanies());
		assertEquals("32", saved.getTopicsArea());
		assertEquals("Weekly", saved.getFrequency());
		assertEquals("HTML", saved.getDelivery());

		// Clicking company row 0 again unticks it, so reopening the picker passes only 21.
		// singleChoise false keeps the picker multi-choice.
		pick(prefs, R.id.companiesSettings, 0);
		prefs.findViewById(R.id.companiesSettings).performClick();
		Intent again = shadowOf(prefs).getNextStartedActivity();
		assertEquals("21", again.getStringExtra("checkedItem"));
		assertFalse(again.getBooleanExtra("singleChoise", true));
	}
}
