/*
 * Checks the app shell. Each dashboard button and menu item starts its screen, and a
 * "close_activity" broadcast finishes the dashboard. The settings check boxes act as two radio
 * groups and are saved on each click. The about screen shows its text, which text collects by
 * walking the view tree.
 */
package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The dashboard, settings and about. */
public class ShellTest extends AppTestCase {

	@Test
	public void dashboardButtonsAndMenuOpenTheirScreens() {
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		DashboardActivity dashboard = controller.get();
		// buttons and screens are parallel arrays: button i must start screens[i].
		int[] buttons = {R.id.dashboard_button_article, R.id.dashboard_button_newsleters, R.id.dashboard_button_ei_select,
				R.id.dashboard_button_streams, R.id.dashboard_button_my_account, R.id.dashboard_button_search,
				R.id.dashboard_button_prices, R.id.dashboard_button_word_cloud};
		Class<?>[] screens = {ArticleListActivity.class, NewsLettersActivity.class, EISelectActivity.class, StreamsActivity.class,
				MyAccountActivity.class, SearchActivity.class, PricesActivity.class, WordCloudActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			dashboard.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each assertion sees only
			// the intent from this click.
			assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(dashboard).clickMenuItem(0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		shadowOf(dashboard).clickMenuItem(1);
		assertEquals(AboutActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

		dashboard.sendBroadcast(new Intent("close_activity"));
		// The broadcast is delivered through the main looper, so the looper is idled before
		// checking that the dashboard is finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void settingsActAsRadioGroupsAndAreStoredAtOnce() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox one = (CheckBox) activity.findViewById(R.id.chk_settings_1_edition);
		CheckBox five = (CheckBox) activity.findViewById(R.id.chk_settings_5_editions);
		CheckBox ten = (CheckBox) activity.findViewById(R.id.chk_settings_10_editions);
		CheckBox day = (CheckBox) activity.findViewById(R.id.chk_settings_1day);
		CheckBox week = (CheckBox) activity.findViewById(R.id.chk_settings_1week);
		// When nothing has been stored yet, one edition and one day start out ticked.
		assertTrue(one.isChecked() && day.isChecked());

		ten.performClick();
		week.performClick();
		assertFalse(one.isChecked() || five.isChecked() || day.isChecked());
		assertTrue(ten.isChecked() && week.isChecked());
		// Each click is written straight away, so settings reflect it without leaving the screen.
		assertEquals(10, settings().getSettingsNumberOfEditions());
		assertEquals(1, settings().getSettingsTimePeriod());
		// Clicking the ticked box again keeps it ticked, as a radio button would.
		ten.performClick();
		assertTrue(ten.isChecked());

		// A fresh activity must read the stored choices back, not the defaults.
		SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.chk_settings_10_editions)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.chk_settings_1day)).isChecked());
	}

	/**
	 * Walks the tree depth-first. Any TextView, buttons included, adds its text and a newline. The
	 * loop condition also tests for ViewGroup, so other plain views add nothing.
	 */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void aboutShowsTheTextAndContactDetails() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String shown = text(about.getWindow().getDecorView());
		// Passing the collected text as the message prints everything shown when a check fails.
		assertTrue(shown, shown.contains(about.getString(R.string.about_content)));
		assertTrue(shown, shown.contains(about.getString(R.string.contact_email)));
		assertTrue(shown, shown.contains(about.getString(R.string.contact_phone1)));
	}
}
