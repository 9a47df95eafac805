/*
 * Lists one publication's issues in three steps. A first provider query fills the list at once,
 * and its completion starts UpdateIssuesTask to store the server's issues. When that task ends, a
 * second query refills the list from the provider. On every query result the issues list and the
 * adapter's strings are rebuilt together, so a tapped row's position indexes the matching Issue,
 * whose id is returned as the activity's result.
 */
package com.ei.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Issue;
import com.ei.android.provider.IssueQuery;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Lists the issues of one publication, from the provider and then from the server. Picking one
 * returns its id to NewsletterArticlesActivity.
 */
public class ArchiveArticlesActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
		AdapterView.OnItemClickListener {

	private long pubId;
	private ArrayList<Issue> issues = new ArrayList<Issue>();
	private ArrayAdapter<String> mAdapter;
	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	private EIManager eiManager;
	private ContentValuesUtil valuesManager;
	private ProgressBar pb;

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
		setContentView(R.layout.archive_layout);

		// A missing PUB_ID extra gives 0, and both the provider queries and the server call then
		// use publication 0.
		pubId = getIntent().getLongExtra(NewsletterArticlesActivity.PUB_ID, 0);
		TextView headerText = (TextView) findViewById(R.id.txt_header_title);
		headerText.setText(getString(R.string.archive));
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);

		// The adapter holds display strings only; issues keeps the Issue objects in the same
		// order, which onItemClick depends on.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView issuesList = (ListView) findViewById(R.id.list_archive);
		issuesList.setAdapter(mAdapter);
		issuesList.setOnItemClickListener(this);

		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		eiManager = new EIManager();
		valuesManager = new ContentValuesUtil();

		// The _TOKEN_LATEST_ISSUES token marks this first read; only its completion starts the
		// server update.
		mHandler.startQuery(IssueQuery._TOKEN_LATEST_ISSUES, Issue.buildIssuesByPubIdUri(String.valueOf(pubId)),
				IssueQuery.PROJECTION, Issue.DEFAULT_SORT);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor == null) {
			return;
		}
		// Both lists are replaced rather than appended, so the refresh query's rows supersede the
		// first query's rows instead of doubling them.
		issues = new ArrayList<Issue>();
		mAdapter.clear();
		while (cursor.moveToNext()) {
			Issue issue = Issue.buildIssueFromCursor(cursor);
			issues.add(issue);
			mAdapter.add(issue.getIssueTitle() + " " + getString(R.string.separator) + " "
					+ Utilities.longToDate(issue.getIssueDate()));
		}
		cursor.close();
		mAdapter.notifyDataSetChanged();
		// The refresh query completes with _TOKEN_REFRESH_ISSUES, so its result redraws the list
		// without starting another update, and the read-update cycle stops after one round.
		if (token == IssueQuery._TOKEN_LATEST_ISSUES) {
			new UpdateIssuesTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent data = new Intent();
		// pos is the row position, valid in issues because both lists were filled in the same
		// loop.
		data.putExtra(NewsletterArticlesActivity.ISSUE_ID, issues.get(pos).getIssueId());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Stores the publication's issues from the server. ISSUE replaces a row with the same issue
	 * id, so a plain insert keeps each issue once.
	 */
	class UpdateIssuesTask extends AsyncTask<Void, Void, Boolean> {
		private boolean isOnline;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Checked on the UI thread before doInBackground reads the flag; the progress bar
			// appears only when a download will actually happen.
			isOnline = Utilities.isOnline(ArchiveArticlesActivity.this);
			if (isOnline) {
				pb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isOnline) {
				// A null result is how onPostExecute tells an offline run apart from a finished
				// download.
				return null;
			}
			ArrayList<Issue> loaded = eiManager.getLatestIssues(pubId);
			if (loaded != null) {
				ArrayList<ContentValues> contentValues = valuesManager.getIssuesValues(loaded);
				for (int i = 0; i < contentValues.size(); i++) {
					contentResolver.insert(Issue.buildIssuesUri(), contentValues.get(i));
				}
			}
			// True even when the server returned no list, so the list is still re-read from the
			// provider afterwards.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			pb.setVisibility(View.GONE);
			// Null means the device was offline, so the user gets a toast and no re-query runs.
			if (success != null) {
				mHandler.startQuery(IssueQuery._TOKEN_REFRESH_ISSUES, Issue.buildIssuesByPubIdUri(String.valueOf(pubId)),
						IssueQuery.PROJECTION, Issue.DEFAULT_SORT);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
