/*
 * Home screen that sends each dashboard button to its own activity through one shared click
 * listener, with Settings and About in the options menu. A receiver for the "close_activity"
 * broadcast is registered in onCreate and unregistered in onDestroy; whenever that broadcast
 * arrives it finishes this activity. An analytics session opens in onStart and closes in onStop.
 */
package com.ei.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;

public class DashboardActivity extends Activity {

	/**
	 * Menu item ids passed to menu.add and matched again in onOptionsItemSelected.
	 */
	private final int MENU_SETTINGS = 0;
	private final int MENU_ABOUT = 1;
	private KillReceiver mKillReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		// buttons registration
		DashboardClickListener dashboardClickListener = new DashboardClickListener();

		findViewById(R.id.dashboard_button_article)
		.setOnClickListener(dashboardClickListener);

		findViewById(R.id.dashboard_button_newsleters)
		.setOnClickListener(dashboardClickListener);

		findViewById(R.id.dashboard_button_ei_select)
		.setOnClickListener(dashboardClickListener);

		findViewById(R.id.dashboard_button_streams).setOnClickListener(
				dashboardClickListener);

		findViewById(R.id.dashboard_button_my_account).setOnClickListener(
				dashboardClickListener);

		findViewById(R.id.dashboard_button_search).setOnClickListener(
				dashboardClickListener);

		findViewById(R.id.dashboard_button_prices).setOnClickListener(
				dashboardClickListener);

		findViewById(R.id.dashboard_button_word_cloud)
				.setOnClickListener(dashboardClickListener);

		mKillReceiver = new KillReceiver();
		// Registered in onCreate rather than onStart, so the broadcast still closes the dashboard
		// while it is stopped in the back stack.
		registerReceiver(mKillReceiver, new IntentFilter("close_activity"));
	}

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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mKillReceiver);
	}

	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			finish();
		}
	}

	private class DashboardClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent i = null;

			// Each case maps one button id to its target activity.
			switch (view.getId()) {
			case R.id.dashboard_button_article: {
				i = new Intent(DashboardActivity.this, ArticleListActivity.class);
			}
				break;

			case R.id.dashboard_button_newsleters: {
				i = new Intent(DashboardActivity.this,NewsLettersActivity.class);
			}
				break;

			case R.id.dashboard_button_ei_select: {
				i = new Intent(DashboardActivity.this, EISelectActivity.class);
			}
				break;

			case R.id.dashboard_button_streams: {
				i = new Intent(DashboardActivity.this, StreamsActivity.class);
			}
				break;

			case R.id.dashboard_button_my_account: {
				i = new Intent(DashboardActivity.this, MyAccountActivity.class);
			}
				break;

			case R.id.dashboard_button_search: {
				i = new Intent(DashboardActivity.this, SearchActivity.class);
			}
				break;

			case R.id.dashboard_button_prices: {
				i = new Intent(DashboardActivity.this, PricesActivity.class);
			}

				break;

			case R.id.dashboard_button_word_cloud: {
				i = new Intent(DashboardActivity.this, WordCloudActivity.class);
			}

				break;
			}

			// A view id not handled by the switch leaves i null, so nothing is started.
			if (i != null) {
				startActivity(i);
			}
		}
	}

	/* options menu */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE,
				getString(R.string.menu_settings));
		// Order 1 puts About after Settings, whose order is Menu.NONE (0).
		menu.add(Menu.NONE, MENU_ABOUT, 1,
				getString(R.string.menu_about));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		switch (item.getItemId()) {

		case MENU_SETTINGS:
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);

			return true;

		case MENU_ABOUT:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			return true;
		}
		// Returning false for ids not added here lets the framework handle them.
		return false;
	}

}
