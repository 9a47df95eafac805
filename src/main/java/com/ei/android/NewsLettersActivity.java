/*
 * Lists publications in two sections: those the user can open, and those that need a subscription
 * request. Tapping a row opens the matching screen. onCreate queries the local provider with token
 * 2, and that completion draws the rows and starts GetPublicationTask. The task fetches
 * publications from the server, writes them through the content resolver, then requeries with
 * _TOKEN_REFRESH so the rows are redrawn. Each row's tag is its index in the newsletters list it
 * was built from, which onClick reads back. isRefresh is set when the local store is empty and
 * makes the task show a blocking dialog instead of the progress bar.
 */
package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Publication;
import com.ei.android.provider.PublicationQuery;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class NewsLettersActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
		View.OnClickListener {
	
	/**
	 * newsletterList takes publications whose hasAccess equals 1; subscribeList takes every other
	 * publication.
	 */
	private LinearLayout newsletterList, subscribeList;
	private ArrayList<Publication> newsletters;
	private ArrayList<ContentValues> contentValues;
	/**
	 * isOnline is sampled in onPreExecute and read again in doInBackground; isRefresh is true when
	 * the first local query found no rows and is cleared after a successful server pass.
	 */
	private boolean isOnline, isRefresh;
	
	private EIManager pubManager;
	private ContentValuesUtil contentValuesCreator;
	private LayoutInflater inflater;
	private GetPublicationTask pubTask;
	private NotifyingAsyncQueryHandler mHandler;
	private ProgressBar pb;
	private ContentResolver contentResolver;
	/**
	 * On Honeycomb or later, this is the last cursor handed to startManagingCursor; onDestroy
	 * closes it.
	 */
	private Cursor mCursor;
	
	/**
	 * Intent extra keys; NewsletterArticlesActivity reads PUB_ID, LAST_ISSUE_ID and PUB_NAME back
	 * through these constants.
	 */
	static final String PUB_ID 				    = "pub_id";
	static final String LAST_ISSUE_ID 			= "issue_id";
	static final String PUB_NAME 				= "pub_name";
	static final String PUB_IS_REQUEST_SENT 	= "pub_is_request_sent";
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Starts an analytics session while the screen is visible; onStop ends it, so the two
	    // calls stay paired.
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
		if (mCursor != null)
			mCursor.close();
	}

	/**
	* Called when the activity is first created. 
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsletter_activity);
	
		pubManager = new EIManager();	
		contentValues = new ArrayList<ContentValues>();
		contentValuesCreator = new ContentValuesUtil();
		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		
	    inflater = getLayoutInflater();		
		// Token 2 is the only token whose completion starts GetPublicationTask, so the server
		// fetch runs once per onCreate.
		mHandler.startQuery(2, Publication.buildPublicationsUri(),
				PublicationQuery.PROJECTION, null);
	
		newsletterList = (LinearLayout) findViewById(R.id.my_subscribe_list);
		subscribeList = (LinearLayout) findViewById(R.id.subscribe_List);
		
		TextView headerText = (TextView) findViewById(R.id.txt_header_title);
		headerText.setText(getString(R.string.header_newsletters));
		pb=(ProgressBar)findViewById(R.id.progressBar1); 
		pb.setVisibility(ProgressBar.GONE);  
	}
	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// A fresh list is created on every completion, even when the cursor is null, before any
		// rows are read.
		newsletters = new ArrayList<Publication>();
		if (cursor == null)
			return;
		
		startManagingCursor(cursor);
		// Rows are read with do-while, so the first row is read without a check; the getCount
		// tests below keep an empty cursor out of the loop.
		cursor.moveToFirst();
		
		switch (token) {
			// initial load from the local database, followed by a server refresh
			case 2:
				// An empty local store leaves the screen as it is and flags isRefresh so the task
				// shows a blocking dialog.
				if (cursor.getCount() > 0) {
					if (newsletters != null)
						newsletters.clear();
									
					newsletterList.removeAllViews();
					subscribeList.removeAllViews();
					
					do {
						newsletters.add(Publication.buildPublicationFromCursor(cursor));
					} while(cursor.moveToNext());				
					
					buildNewslettersList(newsletters);
				} else {
					isRefresh = true;
				}
				
				// The server fetch starts whether or not local rows were found.
				pb.setVisibility(ProgressBar.VISIBLE); 
				pubTask = new GetPublicationTask();
				pubTask.execute();
			break;
			// reload from the local database only
			case PublicationQuery._TOKEN_REFRESH:
				// This case never starts the task, so the requery issued by onPostExecute ends the
				// cycle instead of fetching again.
				if (cursor.getCount() > 0) {
					if (newsletters != null)
						newsletters.clear();
									
					newsletterList.removeAllViews();
					subscribeList.removeAllViews();
					
					do {
						newsletters.add(Publication.buildPublicationFromCursor(cursor));
					} while(cursor.moveToNext());				
					
					buildNewslettersList(newsletters);
				}
			break;
		}
	}
	
	/**
	 * Honeycomb or later keeps only the most recent cursor for onDestroy and closes the one it
	 * replaces, whose rows are already read; earlier versions let the activity manage it.
	 */
	@Override
	public void startManagingCursor(Cursor c) {
		if (Utilities.isAndroidVersionHoneycombOrLater()) {
			if (mCursor != null && mCursor != c)
				mCursor.close();
		    mCursor = c;
		} else {
			super.startManagingCursor(c);
		}
	}
	
	/**
	 * Each item is followed by a divider and tagged with its index in the list. A section's header
	 * shows only while the section has rows.
	 */
	private void buildNewslettersList(ArrayList<Publication> newsletters) {			
		for(int i = 0; i < newsletters.size(); i++) {
			View newsletter = new View(this);
			newsletter = inflater.inflate(R.layout.newsletter_list_item, null);
			View divider = new View(this);
			divider = inflater.inflate(R.layout.divider_newsletters, null);
						
			TextView txtTitle = (TextView) newsletter.findViewById(R.id.txt_publication_title);
			txtTitle.setText(newsletters.get(i).getPublicationTitle());
			// The tag is the index into the newsletters list, so onClick can look the publication
			// up again.
			newsletter.setTag(Integer.valueOf(i));
			newsletter.setOnClickListener(this);
			
			// Any hasAccess other than 1 puts the row in the subscribe section, drawn in gray.
			if (newsletters.get(i).getHasAccess() != 1) {
				txtTitle.setTextColor(getResources().getColor(R.color.gray));
				subscribeList.addView(newsletter);
				subscribeList.addView(divider);
			} else {
				txtTitle.setTextColor(getResources().getColor(android.R.color.black));
				newsletterList.addView(newsletter);
				newsletterList.addView(divider);
			}
		}
		
		// Callers empty both lists first and every row adds an item then a divider, so the last
		// child is a divider and is removed. For example, three accessible publications give six
		// children, and removing index 5 leaves item, divider, item, divider, item.
		if (newsletterList.getChildCount() == 0) {
			findViewById(R.id.my_subscription_header).setVisibility(View.GONE);
		} else {
			findViewById(R.id.my_subscription_header).setVisibility(View.VISIBLE);
			newsletterList.removeViewAt(newsletterList.getChildCount() - 1);
		}
		
		if (subscribeList.getChildCount() == 0) {
			findViewById(R.id.subscribe_header).setVisibility(View.GONE);
		} else {
			findViewById(R.id.subscribe_header).setVisibility(View.VISIBLE);
			subscribeList.removeViewAt(subscribeList.getChildCount() - 1);
		}
	}
	
	/**
	 * Only a hasAccess of exactly 0 opens the request screen; every other value, including rows
	 * drawn in gray, opens the article list with the latest issue id.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		
		// The tag set in buildNewslettersList indexes the current newsletters list.
		int position = ((Integer) v.getTag()).intValue();
		
	 	if (newsletters.get(position).getHasAccess() == 0) {
			intent.setClass(NewsLettersActivity.this, NewsletterRequestActivity.class);
			intent.putExtra(PUB_ID, newsletters.get(position).getPublicationId());
			intent.putExtra(PUB_NAME, newsletters.get(position).getPublicationTitle());
			intent.putExtra(PUB_IS_REQUEST_SENT, newsletters.get(position).getIsRequestSent());
		} else {
			intent.setClass(NewsLettersActivity.this, NewsletterArticlesActivity.class);
			intent.putExtra(PUB_ID, newsletters.get(position).getPublicationId());
			intent.putExtra(LAST_ISSUE_ID, newsletters.get(position).getLatestIssueId());
			intent.putExtra(PUB_NAME, newsletters.get(position).getPublicationTitle());
		}
		
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item with id 0; onOptionsItemSelected opens preferences for any item without
		// checking the id.
		menu.add(0, 0, 0, getString(R.string.preferences)).setIcon(getResources().getDrawable(R.drawable.menu_edit));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(this, NewslettersPreferenceActivity.class);
		startActivity(intent);
		return true;
	}
	
	@Override
	protected void onResume() {
		// Also runs right after onCreate, so a first start issues both token 2 and _TOKEN_REFRESH
		// queries.
		mHandler.startQuery(PublicationQuery._TOKEN_REFRESH, Publication.buildPublicationsUri(),
				PublicationQuery.PROJECTION, null);
		super.onResume();
	}

	/**
	 * Runs the server fetch. doInBackground returns true when online, even if nothing was loaded,
	 * and null when offline; onPostExecute uses that null to choose the offline message.
	 */
	class GetPublicationTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Connectivity is checked before the background work starts and kept in isOnline for
			// doInBackground.
			isOnline = Utilities.isOnline(NewsLettersActivity.this);
			if (isOnline) {
				// An empty screen gets a modal dialog; a screen already showing rows keeps only
				// the progress bar.
				if (isRefresh)
		      		dialog = ProgressDialog.show(NewsLettersActivity.this, "", 
		      				getString(R.string.loading_dialog), true);
				else
					pb.setVisibility(ProgressBar.VISIBLE); 
			}
		}

		@Override
		protected Boolean doInBackground(final Void... args) {
			if (isOnline) {
				// Kept local: the newsletters field belongs to the rows on screen, which onClick
				// indexes.
				ArrayList<Publication> loaded = pubManager.getPublications();
					
				if (loaded != null) {
					contentValues = contentValuesCreator.getPublicationValues(loaded);
					for (int i = 0; i < contentValues.size(); i++) {
						// Each row goes to insert and then to update with a null selection, so the
						// provider receives both calls for every publication.
						contentResolver.insert(Publication.buildPublicationsUri(), contentValues.get(i));
						contentResolver.update(Publication.buildPublicationsUri(), contentValues.get(i), null, null);
					}
				}
					
				return true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			if (success != null) {
				// Requeries with _TOKEN_REFRESH so the stored rows are redrawn without starting
				// another fetch.
				mHandler.startQuery(PublicationQuery._TOKEN_REFRESH, Publication.buildPublicationsUri(),
						PublicationQuery.PROJECTION, null);
				// The dialog exists only when onPreExecute saw isRefresh while online.
				if (dialog != null)
					dialog.dismiss();
				
				Toast.makeText(getApplicationContext(), 
        				getString(R.string.newslettersUpdate), 
        				Toast.LENGTH_SHORT).show();
				pb.setVisibility(ProgressBar.GONE);
				isRefresh = false;
			} else {
				// Offline, no dialog was shown and isRefresh stays as it was.
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), 
						Toast.LENGTH_SHORT).show();
				pb.setVisibility(ProgressBar.GONE);
			}
		}
	}
}
