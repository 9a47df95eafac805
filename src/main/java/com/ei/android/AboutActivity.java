/*
 * Shows the about layout and opens a FlurryAgent analytics session in onStart that onStop ends, so
 * each session spans the time the screen is visible.
 */
package com.ei.android;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

/**
 * Shows the about text and the contact details.
 */
public class AboutActivity extends Activity {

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
		setContentView(R.layout.about);
	}
}
