/*
 * Static helpers that convert between the server's date strings and epoch milliseconds, format
 * milliseconds for display, and check network and platform state. Each parser returns 0 when the
 * text does not match its pattern, so 0 stands for both "unparseable" and the epoch itself. The
 * server-facing formats are pinned to English, while the display formats use the device's default
 * locale. A new SimpleDateFormat is built on every call, so no formatter instance is ever shared
 * between threads.
 */
package com.ei.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
	
    /**
     * Trying to parse date in JSON-format to long.
     * 
     * @param date
     * @return long
     */
	public static long dateToLong(String date) {
	    // This stays 0 when parsing fails. The input must look like a full weekday name, a
	    // two-digit day, a full month name, a four-digit year and 24-hour time, read in the
	    // default time zone.
	    long milliseconds = 0;  	  
		Date jsonTime;
	    SimpleDateFormat sdf = new SimpleDateFormat("EEEEE, dd MMMMM yyyy HH:mm:ss", Locale.ENGLISH);
	    try {
	    	jsonTime = sdf.parse(date);
	    	milliseconds = jsonTime.getTime();
	    } catch (ParseException e) {
	    	Log.e("dateToLong", "Parse error", e);
	    }
		return milliseconds;
	}

	public static long dateToLongForSearch(String strDate) {
		// This is the inverse of longToStringDateForSearch at day precision. The time of day is
		// dropped, so a round trip gives midnight in the default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		long result;
		try {
			Date date = sdfDate.parse(strDate);
			result = date.getTime();
		} catch(ParseException ex) {
			Log.e("dateToLongForSearch", ex.getMessage());
			result = 0;
		}
		return result;
	}

	/**
	 * Converts date in Json string to long
	 * 
	 * @param date (String)
	 * @return long
	 */
	public static long issueDateToLong(String date) {
	    long milliseconds = 0;  
	    Date currentIssueDate;
	    // Month names are English, as in dateToLong, whatever the device's language.
	    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMMM yyyy", Locale.ENGLISH);
	    try {
	    	currentIssueDate = sdf.parse(date);
	    	milliseconds = currentIssueDate.getTime();
	    } catch (ParseException e) {
	    	Log.e("IssueDateToLong", "Parse error", e);
	    }
    	return milliseconds;
	}

	public static String longToStringDateForSearch(long selectedDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		return sdf.format(new Date(selectedDate));
	}

	public static String longToDate(long selectedDate) {
		Date date = new Date(selectedDate);
        // No Locale is given, so the month abbreviation follows the device language. The output
        // reads as short month, comma, day without a leading zero, comma, year.
        SimpleDateFormat dataformat = new SimpleDateFormat("MMM, d, yyyy");
        Log.e("000000000000000", "" + selectedDate);
        Log.e("000000000000000", dataformat.format(date).toString());
        return dataformat.format(date).toString();

	}

	public static String subscriptionLongToDate(long selectedDate) {
		Date date = new Date(selectedDate);
		SimpleDateFormat dataformat = new SimpleDateFormat("EEEEE, MMM, d, yyyy");
		return dataformat.format(date).toString();

	}

	public static String getMonth(Date date) {
        // The full month name is in the default locale, so on a non-English device it may not
        // parse back through issueDateToLong, which expects English names.
        SimpleDateFormat dataformat = new SimpleDateFormat("MMMMM");
        return dataformat.format(date).toString();
	}
	
	public static String getDay(Date date) {
        SimpleDateFormat dataformat = new SimpleDateFormat("dd");
        return dataformat.format(date).toString();
	}
	
	public static String getYear(Date date) {
        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy");
        return dataformat.format(date).toString();
	}
	
	/**
	 * Checks internet connection. 
	 * 
	 * @param ctx context in which app works
	 * @return true or false depends on online state
	 */
	public static boolean isOnline(Context ctx) {
	    ConnectivityManager cm =
	        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, and the null check below
	    // covers that case.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // The method returns true only when the active network is both connected and available.
	    if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
	        return true;
	    }
	    return false;
	} 
	
	 /**
	 * Checks OS version 
	 * 
	 * @return true if it is 11 or higher
	 */
	public static boolean isAndroidVersionHoneycombOrLater () {
		// HONEYCOMB is API level 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) return true;
		else return false;
	}

}
