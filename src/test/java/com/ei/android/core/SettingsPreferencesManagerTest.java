/*
 * Checks the read log kept in settings. Ids are appended to a comma list in call order with
 * repeats kept, and dropping the log leaves an empty string.
 */
package com.ei.android.core;

import static org.junit.Assert.assertEquals;

import com.ei.android.AppTestCase;

import org.junit.Test;

public class SettingsPreferencesManagerTest extends AppTestCase {

	@Test
	public void readLogIsACommaListUntilDropped() {
		SettingsPreferencesManager settings = settings();
		assertEquals("", settings.getStringArticlesIdsToLog());
		settings.addArticleIdToLog(7);
		settings.addArticleIdToLog(12);
		settings.addArticleIdToLog(7);
		assertEquals("7,12,7", settings.getStringArticlesIdsToLog());
		settings.dropArticleIdToLog();
		assertEquals("", settings.getStringArticlesIdsToLog());
	}
}
