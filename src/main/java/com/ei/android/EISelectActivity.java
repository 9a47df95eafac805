package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.adapter.EISelectAdapter;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.EISelect;
import com.ei.android.provider.EISelectQuery;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Shows the EI select list from the content provider. Each resume queries the local rows (_TOKEN),
 * fetches fresh data from the network, writes it to the provider, and queries again (_TOKEN_REFRESH).
 * eiSelects mirrors the cursor rows, so a list position maps to the same entry.
 */
public class EISelectActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener, AdapterView.OnItemClickListener{

	private Cursor mCursor;
	private GetEISelectsTask updateTask;
	private NotifyingAsyncQueryHandler mHandler;
	private ListView streamslist;
	private EISelectAdapter mAdapter;

	private ProgressBar pb;
	private ArrayList<EISelect> eiSelects;
	private boolean isOnline;
	private ArrayList<ContentValues> contentValues;
	private ContentResolver contentResolver;
	private ContentValuesUtil valuesManager;
	private EIManager EISelectManager;
	private ArrayList<EISelect> loadedEI;
	private boolean isRefresh;
	static final String EISELECT_NAME = "eiSelect_name";
	static final String EISELECT_ID = "eiSelect_id";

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
		if (mCursor!=null){
			mCursor.close();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.streams_ei_activity);		
		streamslist = (ListView) findViewById(R.id.streamlist);
				
		TextView headerText = (TextView) findViewById(R.id.txt_header_title);
		headerText.setText(getString(R.string.txt_ei_select));

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);

		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		contentValues = new ArrayList<ContentValues>();
		valuesManager = new ContentValuesUtil();
		EISelectManager = new EIManager();
		eiSelects = new ArrayList<EISelect>();
		loadedEI = new ArrayList<EISelect>();
		mAdapter = new EISelectAdapter(this, null);
		streamslist.setAdapter(mAdapter);
		streamslist.setOnItemClickListener(this);
		
	    
		
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null) {
			startManagingCursor(cursor);
			// The do-while reads a row before checking moveToNext. Each case therefore first
			// checks getCount() so it never reads from an empty cursor.
			cursor.moveToFirst();
			switch (token) {
			// initial query from onResume
			case EISelectQuery._TOKEN:
				if (cursor.getCount() > 0) {
					eiSelects = new ArrayList<EISelect>();
					do {
						EISelect eiSelect = EISelect
								.buildElSelectFromCursor(cursor);
						eiSelects.add(eiSelect);
					} while (cursor.moveToNext());
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				} else {
					// With no cached rows, isRefresh makes the fetch show a blocking dialog. When
					// cached rows exist, only the progress bar shows.
					isRefresh = true;
				}
				pb.setVisibility(View.VISIBLE);
				updateTask = new GetEISelectsTask();
				updateTask.execute();
				break;
			// re-query after the remote refresh
			case EISelectQuery._TOKEN_REFRESH:
				if (cursor.getCount() > 0) {
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
					eiSelects = new ArrayList<EISelect>();
					do {
						EISelect eiSelect = EISelect.buildElSelectFromCursor(cursor);
						eiSelects.add(eiSelect);
					} while (cursor.moveToNext());
				}

				break;
			}
		}
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// On Honeycomb and later the cursor is kept in mCursor and closed in onDestroy rather than
		// managed by the activity. Only the most recent cursor is held; the one it replaces is
		// closed unless the list still shows it.
		if (Utilities.isAndroidVersionHoneycombOrLater()){
			if (mCursor != null && mCursor != c && mCursor != mAdapter.getCursor()) {
				mCursor.close();
			}
			 mCursor = c;
		} else{
			super.startManagingCursor(c);		
		}
	}

	class GetEISelectsTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			isOnline = Utilities.isOnline(EISelectActivity.this);
			super.onPreExecute();
			if ((isOnline) && (isRefresh)) {
				dialog = ProgressDialog.show(EISelectActivity.this, "",
						getString(R.string.loading_dialog), true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// Null means offline, and onPostExecute treats it as failure. When online the result
			// is true even if getEISelects returns null, so the local rows are simply queried
			// again.
			Boolean b = null;
			if (isOnline) {
				loadedEI = EISelectManager.getEISelects();
				if (loadedEI != null) {
					contentValues = valuesManager
							.getEISelectValues(loadedEI);
					for (int i = 0; i < contentValues.size(); i++) {
						contentResolver.insert(EISelect.buildElSelectsUri(),
								contentValues.get(i));
						contentResolver.update(EISelect.buildElSelectsUri(),
								contentValues.get(i), null, null);
					}

				}
				b = true;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != null) {
				// The second query uses _TOKEN_REFRESH, so onQueryComplete only rebinds the list and does
				// not start another fetch.
				mHandler.startQuery(EISelectQuery._TOKEN_REFRESH,
						EISelect.buildElSelectsUri(),
						EISelectQuery.PROJECTION, null);

				if (dialog != null) {
					dialog.dismiss();
				}
				pb.setVisibility(View.GONE);

			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		Intent intent = new Intent(this, EISelectArticlesActivity.class);
		// The position indexes eiSelects, which is rebuilt in cursor order every time the
		// adapter's cursor changes.
		intent.putExtra(EISELECT_ID, eiSelects.get(position).getNewsletterId());
		intent.putExtra(EISELECT_NAME, eiSelects.get(position)
				.getNewsletterName());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so each return to this screen also starts a network refresh
		// through the _TOKEN path.
		mHandler.startQuery(EISelectQuery._TOKEN,
				EISelect.buildElSelectsUri(), EISelectQuery.PROJECTION,
				null);
	}

}
