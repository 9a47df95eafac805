package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent, which no package registry serves. It keeps no session
 * and sends nothing; it only logs the calls the app makes.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored here, whereas the real agent uses it to start a session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "session end: " + context.getClass().getSimpleName());
	}
}
