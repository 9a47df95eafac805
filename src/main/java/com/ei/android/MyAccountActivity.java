/*
 * Lists the user's subscriptions from the content provider and refreshes them from the server.
 * onCreate starts an async query for the cached rows. When it completes, onQueryComplete shows
 * them and starts UpdateSubscriptionTask. If online, that task replaces all stored rows with the
 * server's list, then re-queries under the refresh token so the list redraws. The options menu
 * offers logout, which clears the database and saved credentials, broadcasts "close_activity" and
 * returns to LoginActivity.
 */
package com.ei.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ei.android.adapter.SubsctiptionAdapter;
import com.ei.android.core.DatabaseController;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Subscription;
import com.ei.android.provider.SubscriptionQuery;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.SubscriptionManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class MyAccountActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener {

	/**
	 * Overwritten by the background task on each update; content rows are built from it.
	 */
	private ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
	private ArrayList<ContentValues> contentValues;
	private ContentValuesUtil contentValuesCreator;
	private ContentResolver contentResolver;

	private UpdateSubscriptionTask updateTask;
	/**
	 * Set when the cached query finds no rows, so UpdateSubscriptionTask shows a blocking progress
	 * dialog instead of only the small bar.
	 */
	private boolean isRefresh = false;
	/**
	 * Checked again in onPreExecute and read by doInBackground to decide whether to fetch at all.
	 */
	private boolean isOnline;

	private SubsctiptionAdapter mAdapter;
	private NotifyingAsyncQueryHandler mHandler;

	private Cursor mCursor;

	private ProgressBar pb;

	private SubscriptionManager subscriptionManager;
	
	private final int DIALOG_LOGOUT_ID = 1;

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

		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_account);

		subscriptionManager = new SubscriptionManager();

		final TextView header = (TextView) findViewById(R.id.txt_header_title);
		header.setText(this.getResources().getString(R.string.my_account));

		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		// First query, with no sort order; the refresh query after the update uses
		// Subscription.DEFAULT_SORT.
		mHandler.startQuery(SubscriptionQuery._TOKEN_SUBSCRIPTION, Subscription.buildSubscriptionsUri(), SubscriptionQuery.PROJECTION, null);

		mAdapter = new SubsctiptionAdapter(this, null);
		contentValues = new ArrayList<ContentValues>();
		contentValuesCreator = new ContentValuesUtil();

		final ListView listSubscriptions = (ListView) this.findViewById(R.id.list_subscriptions);
		listSubscriptions.setAdapter(mAdapter);

		pb = (ProgressBar)findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);

		isOnline = Utilities.isOnline(this);

	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if ((cursor != null) && (mAdapter != null)) {

			// Goes through the override below, which keeps the cursor itself on Honeycomb or
			// later.
			startManagingCursor(cursor);

			switch (token) {

			case SubscriptionQuery._TOKEN_SUBSCRIPTION:
				// Cached rows are shown at once; with none, isRefresh makes the update task show a
				// progress dialog instead.
				if (cursor.getCount() > 0) {
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				} else {
					isRefresh = true;
				}
				// Visible while the update runs; onPostExecute hides it again.
				pb.setVisibility(View.VISIBLE);

				this.updateTask = new UpdateSubscriptionTask();
				updateTask.execute();
				break;

			case SubscriptionQuery._TOKEN_REFRESH:
				if (cursor.getCount() > 0) {
					// With an empty result the adapter keeps its previous cursor.
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

	}

	@Override
	public void startManagingCursor(Cursor c) {
		if (Utilities.isAndroidVersionHoneycombOrLater()) {
			// Kept here and closed in onDestroy
			mCursor = c;
		} else {
			super.startManagingCursor(c);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		switch (id) {

		case DIALOG_LOGOUT_ID:
			builder.setMessage(this.getString(R.string.logout_dialog));
			builder.setNeutralButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					// Order: wipe local data, tell listening screens to close, clear saved
					// credentials so LoginActivity's autologin does not fire, then open login.
					final DatabaseController db = new DatabaseController(MyAccountActivity.this);
					db.clearDB();

					final Intent mIntent = new Intent();
					mIntent.setAction("close_activity");
					MyAccountActivity.this.sendBroadcast(mIntent);

					final Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);

					final SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(MyAccountActivity.this);

					final SharedPreferences.Editor editor = preferences.edit();
					// With "remember" false, LoginActivity's autologin skips both the login and
					// the offline jump to the dashboard.
					editor.putBoolean("remember", false);
					editor.putString("loginEI", "");
					editor.putString("passwordEI", "");
					editor.commit();

					MyAccountActivity.this.startActivity(intent);
					MyAccountActivity.this.finish();
				}

			});

			builder.setNegativeButton(this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}

			});

			dialog = builder.create();
			break;

		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only menu item, so onOptionsItemSelected opens the logout dialog without checking
		// the item id.
		menu.add(0, 0, 0, "Logout").setIcon(getResources().getDrawable(R.drawable.menu_logout));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showDialog(DIALOG_LOGOUT_ID);

		return true;
	}

	class UpdateSubscriptionTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnline = Utilities.isOnline(MyAccountActivity.this);
			if (isRefresh && isOnline) {
				dialog = ProgressDialog.show(MyAccountActivity.this, "", getString(R.string.loading_dialog), true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			if (isOnline) {
				// Only on a non-null server list are all stored rows deleted and the new ones
				// inserted one by one. A null list leaves the stored rows as they are.
				subscriptions = subscriptionManager.getSubscriptions();
				if (subscriptions != null) {
					contentValues = contentValuesCreator.getSubscriptionValues(subscriptions);

					contentResolver.delete(Subscription.CONTENT_URI, null, null);

					for (int i = 0; i < contentValues.size(); i++) {
						contentResolver.insert(Subscription.buildSubscriptionsUri(), contentValues.get(i));
					}
				}
			}
			// Always returns true; onPostExecute does not use the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Re-queries even when offline or the fetch failed, so the list reflects whatever the
			// provider now holds.
			mHandler.startQuery(SubscriptionQuery._TOKEN_REFRESH, Subscription.buildSubscriptionsUri(), SubscriptionQuery.PROJECTION,
					Subscription.DEFAULT_SORT);

			if (dialog != null) {
				dialog.dismiss();
			}

			pb.setVisibility(View.GONE);
		}
	}
}
