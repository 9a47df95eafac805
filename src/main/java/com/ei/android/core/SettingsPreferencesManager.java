/*
 * Wraps one SharedPreferences instance in a process-wide singleton. It stores the edition-count
 * and time-period settings, the time of the last cleaning, a cached response string per search
 * group, and a comma-separated list of article ids queued for logging. Every write goes through an
 * Editor and is committed synchronously before the setter returns.
 */
package com.ei.android.core;

import android.content.SharedPreferences;
import android.util.Log;

import com.ei.android.enums.SearchGroup;

import java.util.Calendar;

public class SettingsPreferencesManager {

	private SharedPreferences _preferences;
	private static SettingsPreferencesManager preferencesManager = null;

	/**
	 * Time-period codes and edition counts are stored under different keys, so SETTINGS_1_WEEK and
	 * SETTINGS_1_EDITION can both be 1 without clashing.
	 */
	public static final int SETTINGS_1_DAY = 0;
	public static final int SETTINGS_1_WEEK = 1;
	public static final int SETTINGS_1_EDITION = 1;
	public static final int SETTINGS_5_EDITIONS = 5;
	public static final int SETTINGS_10_EDITIONS = 10;

	private static final String SETTINGS_NUMER_OF_EDITIONS = "settings_numer_of_editions";
	private static final String SETTINGS_TIME_PERIOD = "settings_time_period";

	private static final String TIME_OF_LAST_CLEANING = "time_of_last_cleaning";

	private static final String RESPONSE_NEWSLETTERS = "response_newsletters";
	private static final String RESPONSE_COUNTRIES = "response_countries";
	private static final String RESPONSE_COMPANIES = "response_companies";
	private static final String RESPONSE_ENERGY_TOPICS = "response_energy_topics";

	private static final String KEY_IDS_ARTICLES_TO_LOG = "key_ids_articles_to_log";

	/**
	 * The first call fixes which SharedPreferences is used. Arguments passed to later calls are
	 * ignored.
	 */
	public static SettingsPreferencesManager getInstance(SharedPreferences preferences) {
		if (preferencesManager == null) {
			preferencesManager = new SettingsPreferencesManager(preferences);
		}

		return preferencesManager;
	}

	public int getSettingsNumberOfEditions() {
		return getInt(SETTINGS_NUMER_OF_EDITIONS, SETTINGS_1_EDITION);
	}

	public void setSettingsNumberOfEditions(int numberOfEditions) {
		setInt(SETTINGS_NUMER_OF_EDITIONS, numberOfEditions);
	}

	public int getSettingsTimePeriod() {
		return getInt(SETTINGS_TIME_PERIOD, SETTINGS_1_DAY);
	}

	public void setSettingsTimePeriod(int timePeriod) {
		setInt(SETTINGS_TIME_PERIOD, timePeriod);
	}

	public long getTimeOfLastCleaning() {
		return getLong(TIME_OF_LAST_CLEANING, 0);
	}

	/**
	 * Stores the current wall-clock time in milliseconds since the epoch. getTimeOfLastCleaning
	 * returns 0 until this has run once.
	 */
	public void setTimeOfLastCleaning() {
		Calendar ci = Calendar.getInstance();
		long timeCleaning =  ci.getTimeInMillis();
		setLong(TIME_OF_LAST_CLEANING, timeCleaning);
	}

	public void setResponseForSearchParametersByCategory(SearchGroup sg, String response) {

		// The switch has cases only for these four groups, so any other group stores nothing. A
		// null group throws NullPointerException when the switch runs.
		switch (sg) {
			case NEWSLETTERS:
				setString(RESPONSE_NEWSLETTERS, response);
				break;

			case COUNTRIES:
				setString(RESPONSE_COUNTRIES, response);
				break;

			case COMPANIES:
				setString(RESPONSE_COMPANIES, response);
				break;

			case ENERGY_TOPICS:
				setString(RESPONSE_ENERGY_TOPICS, response);
				break;
		}

	}

	public String getResponseForSearchParametersByCategory(SearchGroup sg) {
		// Starts as "" so groups without a case, and groups never stored, both return an empty
		// string.
		String response = "";
		switch (sg) {
			case NEWSLETTERS:
				response = getString(RESPONSE_NEWSLETTERS, "");
				break;

			case COUNTRIES:
				response =  getString(RESPONSE_COUNTRIES, "");
				break;

			case COMPANIES:
				response = getString(RESPONSE_COMPANIES, "");
				break;

			case ENERGY_TOPICS:
				response = getString(RESPONSE_ENERGY_TOPICS, "");
				break;
		}

		return response;
	}

	public void dropArticleIdToLog() {

		setString(KEY_IDS_ARTICLES_TO_LOG, "");
		Log.e("///////////////////// dropArticleIdToLog()", "drop");
		Log.e("///////////////////// dropArticleIdToLog()", "getStringArticlesIdsToLog() = " + getStringArticlesIdsToLog());
	}

	/**
	 * Appends to the stored list: from "" adding 42 gives "42", then adding 57 gives "42,57".
	 * Duplicates are not filtered out.
	 */
	public void addArticleIdToLog(long id) {
		String currentArticlesIds = getStringArticlesIdsToLog();
		if (currentArticlesIds.length() == 0) {
			currentArticlesIds = "" + id;
		} else {
			currentArticlesIds += "," + id;
		}

		Log.e("///////////////////// addArticleIdToLog(long id)", "currentArticlesIds = " + currentArticlesIds);
		setString(KEY_IDS_ARTICLES_TO_LOG, currentArticlesIds);
	}

	/**
	 * Returns "" when nothing is queued. addArticleIdToLog relies on that to avoid a leading
	 * comma.
	 */
	public String getStringArticlesIdsToLog() {
		Log.e("///////////////////// getStringArticlesIdsToLog()", getString(KEY_IDS_ARTICLES_TO_LOG, ""));

		return getString(KEY_IDS_ARTICLES_TO_LOG, "");
	}

	private SettingsPreferencesManager(SharedPreferences preferences) {
		_preferences = preferences;
	}

	private int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	private void setInt(String key, int value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(key, value);
		// commit writes to disk on the calling thread. Its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Public, so callers can read and write longs under keys beyond the constants declared here.
	 */
	public long getLong(String key, long defaultValue) {
		return getPreferences().getLong(key, defaultValue);
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	private SharedPreferences getPreferences() {
		return _preferences;
	}
}
