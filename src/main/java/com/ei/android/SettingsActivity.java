/*
 * Edits two settings through SettingsPreferencesManager over the default shared preferences: a
 * number of editions (one, five or ten) and a time period (one day or one week). onCreate reads
 * both saved values and checks the matching box in each group. Each box's click handler checks
 * that box, unchecks the others in its group and saves the new value at once, so each checkbox
 * group behaves like a set of radio buttons.
 */
package com.ei.android;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.ei.android.core.SettingsPreferencesManager;
import com.flurry.android.FlurryAgent;

public class SettingsActivity extends Activity {

	private CheckBox chkSettings1Edition;
	private CheckBox chkSettings5Editions;
	private CheckBox chkSettings10Editions;
	private CheckBox chkSettings1Week;
	private CheckBox chkSettings1Day;
	/**
	 * Obtained from getInstance with the default preferences. Every click writes through it
	 * immediately, so there is no separate save step.
	 */
	private SettingsPreferencesManager settingsPreferencesManager;
	private int numberOfEditions;
	private int timePeriod;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		chkSettings1Edition = (CheckBox) findViewById(R.id.chk_settings_1_edition);
		chkSettings5Editions = (CheckBox) findViewById(R.id.chk_settings_5_editions);
		chkSettings10Editions = (CheckBox) findViewById(R.id.chk_settings_10_editions);
		chkSettings1Week = (CheckBox) findViewById(R.id.chk_settings_1week);
		chkSettings1Day = (CheckBox) findViewById(R.id.chk_settings_1day);

		settingsPreferencesManager = SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(this));

		numberOfEditions = settingsPreferencesManager.getSettingsNumberOfEditions();
		timePeriod = settingsPreferencesManager.getSettingsTimePeriod();

		// A stored value that matches no case leaves every box in that group as the layout set it.
		switch (numberOfEditions) {
		case SettingsPreferencesManager.SETTINGS_1_EDITION:
			chkSettings1Edition.setChecked(true);
			chkSettings5Editions.setChecked(false);
			chkSettings10Editions.setChecked(false);
			break;
		case SettingsPreferencesManager.SETTINGS_5_EDITIONS:
			chkSettings1Edition.setChecked(false);
			chkSettings5Editions.setChecked(true);
			chkSettings10Editions.setChecked(false);
			break;
		case SettingsPreferencesManager.SETTINGS_10_EDITIONS:
			chkSettings1Edition.setChecked(false);
			chkSettings5Editions.setChecked(false);
			chkSettings10Editions.setChecked(true);
			break;
		}

		switch (timePeriod) {
		case SettingsPreferencesManager.SETTINGS_1_DAY:
			chkSettings1Day.setChecked(true);
			chkSettings1Week.setChecked(false);
			break;
		case SettingsPreferencesManager.SETTINGS_1_WEEK:
			chkSettings1Day.setChecked(false);
			chkSettings1Week.setChecked(true);
			break;

		}

		chkSettings1Edition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The click has already toggled the box, so tapping a checked box unchecks it;
				// setting it to true again keeps exactly one box in the group checked.
				chkSettings1Edition.setChecked(true);
				chkSettings5Editions.setChecked(false);
				chkSettings10Editions.setChecked(false);
				settingsPreferencesManager.setSettingsNumberOfEditions(SettingsPreferencesManager.SETTINGS_1_EDITION);
			}
		});

		chkSettings5Editions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkSettings1Edition.setChecked(false);
				chkSettings5Editions.setChecked(true);
				chkSettings10Editions.setChecked(false);
				settingsPreferencesManager.setSettingsNumberOfEditions(SettingsPreferencesManager.SETTINGS_5_EDITIONS);
			}
		});

		chkSettings10Editions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkSettings1Edition.setChecked(false);
				chkSettings5Editions.setChecked(false);
				chkSettings10Editions.setChecked(true);
				settingsPreferencesManager.setSettingsNumberOfEditions(SettingsPreferencesManager.SETTINGS_10_EDITIONS);
			}
		});

		// Same radio-style handling for the time period.
		chkSettings1Day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkSettings1Day.setChecked(true);
				chkSettings1Week.setChecked(false);
				settingsPreferencesManager.setSettingsTimePeriod(SettingsPreferencesManager.SETTINGS_1_DAY);
			}
		});

		chkSettings1Week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				chkSettings1Day.setChecked(false);
				chkSettings1Week.setChecked(true);
				settingsPreferencesManager.setSettingsTimePeriod(SettingsPreferencesManager.SETTINGS_1_WEEK);
			}
		});

	}
}
