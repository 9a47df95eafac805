package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.adapter.StreamsAdapter;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Stream;
import com.ei.android.processors.EIContentParser;
import com.ei.android.provider.StreamQuery;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/*
**  Activity to show the list of streams. It does the following ops -
**  1. Get the cursor and load the existing list of streams.
**  2. Start an Async task to refresh the list of streams with the most recent updates from server.
**  3. Navigate to the article list and stream settings page.
 **
 */
@SuppressWarnings({ "deprecation"})
public class StreamsActivity extends Activity implements  NotifyingAsyncQueryHandler.AsyncQueryListener,AdapterView.OnItemClickListener
{

	private EIManager streamsmanager;
	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	private EIContentParser parser;
	private Cursor mCursor;
	private ListView streamslist;
	// Kept in the same order as the adapter's cursor rows, since onItemClick looks streams up by
	// list position.
	private ArrayList<Stream> streams;
	private ArrayList<Stream> loadStreams;
	private ArrayList<ContentValues> contentValues;
	private ContentValuesUtil valuesManager;
	private ProgressBar pb;
	private StreamsAdapter mAdapter;
	private GetStreamsTask updateTask;
	// Set on the UI thread in onPreExecute and only read afterwards, by doInBackground and the
	// dialog check.
	private boolean isOnline;
	private boolean isRefresh;
	// Intent extra keys, package-private so other classes in this package can use the same names.
	static final String STREAM_NAME="stream_name";
	static final String STREAM_ID="stream_id";
	static final String STREAM_IS_REQUEST_SENT="stream_is_request_sent";
	



	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);              


	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// mCursor is only set on Honeycomb or later, where startManagingCursor below keeps the
		// cursor instead of handing it to the framework.
		if(mCursor!=null)
		{
			mCursor.close();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streams_ei_activity);
		streamslist=(ListView)findViewById(R.id.streamlist);
		TextView headerText=(TextView)findViewById(R.id.txt_header_title);
		headerText.setText(getString(R.string.streams));
		pb=(ProgressBar)findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);
		contentResolver=getContentResolver();
		mHandler=new NotifyingAsyncQueryHandler(contentResolver, this);
		contentValues=new ArrayList<ContentValues>();
		valuesManager=new ContentValuesUtil();
		streamsmanager=new EIManager();
		parser=new EIContentParser();
		streams=new ArrayList<Stream>();
		loadStreams=new ArrayList<Stream>();
		mAdapter=new StreamsAdapter(this, null);
		streamslist.setAdapter(mAdapter);
		streamslist.setOnItemClickListener(this);
		// _TOKEN_STREAM marks the first load. onResume then queues _TOKEN_REFRESH as well, so both replies
		// arrive on the first launch.
		mHandler.startQuery(StreamQuery._TOKEN_STREAM, Stream.buildStreamsUri(), StreamQuery.PROJECTION, null);



	}

	/*Get the cursor values when query is complete. 
	 * 1. Handler-1 - We update the list from database.
	 *                When there are no results, this means the app is being loaded for
	 *                the first time. In that case we start the async task.
	 *2.Handler-3 - Reload the list after a refresh or on resume.
	 */
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		if (cursor != null)
		{
			startManagingCursor(cursor);
			cursor.moveToFirst();
			switch (token) 
			{
			case StreamQuery._TOKEN_STREAM:
				if(cursor.getCount()>0)
				{	
					streams= new ArrayList<Stream>();
					do
					{
						Stream stream =Stream.buildStreamFromCursor(cursor);
						streams.add(stream);
					}
					while (cursor.moveToNext());
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();

				}

				else
				{
					// An empty table means there is nothing to show yet, so the task shows a
					// blocking dialog as well as the progress bar.
					isRefresh=true;
				}
				
				// Both branches go on to a server refresh, so every _TOKEN_STREAM result triggers one
				// network fetch.
				pb.setVisibility(View.VISIBLE);
				updateTask=new GetStreamsTask();
				updateTask.execute();
				break;
				
			case StreamQuery._TOKEN_REFRESH:
				// An empty result leaves the adapter and streams untouched, so the previous list
				// stays on screen.
				if(cursor.getCount()>0)
				{   
					
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
					streams= new ArrayList<Stream>();
					do
					{
						Stream stream =Stream.buildStreamFromCursor(cursor);
						streams.add(stream);
					}
					while (cursor.moveToNext());

				}
               break;

			}
		}
	}




	@Override
	public void startManagingCursor(Cursor c) {
		if (Utilities.isAndroidVersionHoneycombOrLater()) {
			// startManagingCursor() is deprecated in Honeycomb, need to manually close cursor in onDestroy method.
			// A replaced cursor is closed here unless the list still shows it.
			if (mCursor != null && mCursor != c && mCursor != mAdapter.getCursor()) {
				mCursor.close();
			}
			mCursor = c;
		} else {
			// Manage cursor the old way
			super.startManagingCursor(c);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{   
		menu.add(0, 0, 0, getString(R.string.preferences)).setIcon(getResources().getDrawable(R.drawable.menu_edit));
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
		// Every item, not just id 0, opens the settings screen.
		default:
			Intent intent = new Intent(StreamsActivity.this, StreamsSettingsActivity.class);
			startActivity(intent);
		return true;	
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent= new Intent();
		intent.putExtra(STREAM_NAME, streams.get(position).getStreamName());
		intent.putExtra(STREAM_ID, streams.get(position).getStreamId());
		// Only a hasAccess value of 1 opens the articles. Any other value leads to the subscribe
		// screen, which also gets the request-sent flag.
		if(streams.get(position).getHasAccess()==1)
		{
			intent.setClass(this, StreamArticlesActivity.class);
			startActivity(intent);
		}
		else
		{	
			intent.setClass(this, StreamSubscribeActivity.class);
			intent.putExtra(STREAM_IS_REQUEST_SENT, streams.get(position).getIsRequestSent());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() 
	{

		mHandler.startQuery(StreamQuery._TOKEN_REFRESH, Stream.buildStreamsUri(), StreamQuery.PROJECTION, null);
		super.onResume();
	}

	class GetStreamsTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog dialog;


		@Override
		protected void onPreExecute()
		{
			isOnline=Utilities.isOnline(StreamsActivity.this);
			super.onPreExecute();
			if(isOnline)
			{	
				if(isRefresh)
				{
					// The dialog only exists for a first load while online, so onPostExecute
					// checks it for null before dismissing.
					dialog=ProgressDialog.show(StreamsActivity.this, "", getString(R.string.loading_dialog), true); 
				}
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Stays null when offline, and onPostExecute reads null as no connection.
			Boolean bool=null;

			if(isOnline)
			{		

				String response = streamsmanager.getStreamsAndRegions();
				loadStreams=parser.parseStreams(response);
				if(loadStreams!=null)
				{
					contentValues=valuesManager.getStreamsValues(loadStreams);
					// Each stream's values go through insert and then update, and neither call
					// passes a selection.
					for(int i=0;i<contentValues.size();i++)
					{
						contentResolver.insert(Stream.buildAllStreamsUri(), contentValues.get(i));
						contentResolver.update(Stream.buildAllStreamsUri(), contentValues.get(i), null, null);
					}	

				}
				// Set even when parsing returns null, so a failed parse still counts as success
				// and reloads the list.
				bool=true;

			}
			return bool;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if(result!=null)
			{
				// Unlike the other stream queries, this reload passes DEFAULT_SORT.
				mHandler.startQuery(StreamQuery._TOKEN_REFRESH, Stream.buildStreamsUri(), StreamQuery.PROJECTION, Stream.DEFAULT_SORT);
				if(dialog!=null)
				{	
					dialog.dismiss();				
				}
				pb.setVisibility(View.GONE);
			}
			else
			{	Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			pb.setVisibility(View.GONE);
			}
		}



	}
}
