/*
 * Checks the date helpers against Calendar values built in the default time zone, so the expected
 * times are local like the parsed ones.
 */
package com.ei.android.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void serverDatesParseToLocalTimeAndBadTextToZero() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.DECEMBER, 14, 10, 30, 5);
		assertEquals(c.getTimeInMillis(), Utilities.dateToLong("Monday, 14 December 2026 10:30:05"));
		assertEquals(0, Utilities.dateToLong("2026-12-14"));
		Locale device = Locale.getDefault();
		// A German default locale still parses the English month name. The finally block restores
		// the device locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			c.clear();
			c.set(2026, Calendar.DECEMBER, 14);
			assertEquals(c.getTimeInMillis(), Utilities.issueDateToLong("14 December 2026"));
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void searchDatesRoundTripAtMidnight() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, 5);
		// Formatting drops the 5 extra seconds and writes day-month-year. Parsing accepts a
		// one-digit day and gives local midnight, while other text gives 0.
		assertEquals("05-03-2026", Utilities.longToStringDateForSearch(c.getTimeInMillis() + 5000));
		assertEquals(c.getTimeInMillis(), Utilities.dateToLongForSearch("5-03-2026"));
		assertEquals(0, Utilities.dateToLongForSearch("March 5"));
	}
}
