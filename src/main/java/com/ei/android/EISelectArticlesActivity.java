package com.ei.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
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

import com.ei.android.adapter.ArticleAdapter;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Article;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.provider.ArticleShortQuery;
import com.ei.android.utils.ArticleManager;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Lists the articles of one EI Select. It shows what the local provider already holds, then
 * fetches from the server in the background, stores the result and reads the provider again.
 */
public class EISelectArticlesActivity extends Activity implements
	NotifyingAsyncQueryHandler.AsyncQueryListener, AdapterView.OnItemClickListener{
	
private ArticleAdapter mAdapter;
private Cursor mCursor;
private ListView articlesList;
private boolean isRefresh;
private long eiSelectId;
private NotifyingAsyncQueryHandler mHandler;
private ArticleManager articleManager;
private ArrayList<Article> articles;
private ArrayList<ContentValues> contentValues;
private ContentValuesUtil valuesManager;
private ContentResolver contentResolver;
private boolean isOnline;
private UpdateArticlesTask updateTask;
private ProgressBar pb;
private final int DIALOG_NO_ARTICLES = 10;

/**
 * On start session
 */
@Override
public void onStart() {
	super.onStart();
	FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
}

/**
 * On end session
 */
@Override
public void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
}

/**
 * Close default cursor on destroy
 */
@Override
protected void onDestroy() {
	super.onDestroy();
	if(mCursor != null){
		mCursor.close();
	}
	// An update still running is dropped with its progress dialog
	if(updateTask != null){
		updateTask.cancel(true);
		if(updateTask.dialog != null){
			updateTask.dialog.dismiss();
		}
	}
}

/**
 * Initiate all UI elements
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.stream_eis_article_activity);
	articlesList = (ListView)findViewById(R.id.listStreamArticles);
	
	Intent intent = getIntent();
	// Both extras must be present; if the intent carries no extras, getExtras() returns null and
	// this line throws.
	eiSelectId =  intent.getExtras().getLong("eiSelect_id");
	String eiSelectName = intent.getExtras().getString("eiSelect_name");
	
	contentResolver = getContentResolver();
	mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);

	
	// The adapter starts without a cursor and receives one in onQueryComplete.
	mAdapter = new ArticleAdapter(this, null);

	articlesList.setOnItemClickListener(this);
	articlesList.setAdapter(mAdapter);
	
	articles = new ArrayList<Article>();
	articleManager = new ArticleManager();
	contentValues = new ArrayList<ContentValues>();
	valuesManager = new ContentValuesUtil();
	
	// _TOKEN_BY_EISELECT marks this first local read. Only a result with this token starts the server update
	// task.
	mHandler.startQuery(ArticleQuery._TOKEN_BY_EISELECT, Article.buildArticleForEISelectUri(String.valueOf(eiSelectId)), ArticleShortQuery.SHORT_PROJECTION, 
			Article.DEFAULT_SORT);
	
	TextView headerText = (TextView) findViewById(R.id.txt_header_title);
	headerText.setText(eiSelectName);
	
	pb = (ProgressBar) findViewById(R.id.progressBar1);
	pb.setVisibility(View.GONE);
	}

/**
 * Process query answers
 */
@Override
public void onQueryComplete(int token, Object cookie, Cursor cursor) {
	// Verify that query was success and adapter is not null
	if (cursor != null && mAdapter != null) {
		startManagingCursor(cursor);
		cursor.moveToFirst();	
		
		switch(token) {
			// Articles re-read after the update task
			case ArticleQuery._TOKEN_REFRESH:
				// _TOKEN_REFRESH follows the server update, so an empty result here means there really
				// are no articles.
				if(cursor.getCount() > 0){
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				}
				else{
					showDialog(DIALOG_NO_ARTICLES);
				}
				break;
			// Articles read on start, then refreshed from the server
			case ArticleQuery._TOKEN_BY_EISELECT:
				if(cursor.getCount() > 0){
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				}
				else{
					// Nothing is stored locally yet, so the update task shows a blocking progress
					// dialog instead of just the progress bar.
					isRefresh = true;
				}
				pb.setVisibility(View.VISIBLE);
				updateTask = new UpdateArticlesTask();
				// The task takes an Integer, so the long id is narrowed to int here.
				updateTask.execute((int)eiSelectId);
				break;
			default: break;
		}
	}
}

/**
 * On Honeycomb or later keep the cursor to close it in onDestroy
 */
@Override
public void startManagingCursor(Cursor c){
	// From Honeycomb on, the cursor is only kept in a field so onDestroy can close it. Each call
	// replaces the kept cursor, and closes it unless the list still shows it.
	if(Utilities.isAndroidVersionHoneycombOrLater()){
		if(mCursor != null && mCursor != c && mCursor != mAdapter.getCursor()){
			mCursor.close();
		}
		 mCursor = c;
	}
	else{
		super.startManagingCursor(c);
	}
}

/**
 * Open the selected article in ArticleActivity, passing the ids of all listed articles
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	Intent intent = new Intent();
	intent.setClass(this, ArticleActivity.class);
	
	 Cursor cursor = mAdapter.getCursor();
	
	 startManagingCursor(cursor);
	 // The do-while reads at least one row. A click can only come from a listed row, so the cursor
	 // is not empty.
	 cursor.moveToFirst();

	 long temp[];
	 temp = new long[cursor.getCount()];
	 int i = 0;
	 do {
		 temp[i++] = cursor.getLong(ArticleShortQuery.ARTICLE_ID);
	 } while(cursor.moveToNext());
	 
	 // The list and the cursor share one order, so pos indexes into the id array.
	 intent.putExtra(ArticleListActivity.ARTICLE_POSITION, pos);
	 intent.putExtra(ArticleListActivity.LIST_OF_ARTICLES_ID, temp);
	 intent.putExtra("Source", "EI Select");
	 startActivity(intent);
}

/**
 * Create option menu
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	
	  menu.add(0,0,0,getString(R.string.customize)).setIcon(getResources().getDrawable(R.drawable.menu_edit));
	return super.onCreateOptionsMenu(menu);
	
}

/**
 * Handle menu item selections
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {

// The menu has a single item, so any selection opens the preferences.
Intent intent = new Intent(this, EISelectPreferencesActivity.class);
intent.putExtra("eiSelect_id", eiSelectId);
startActivity(intent);

return true;
}

/**
 * Update or insert articles for EI Select in case of internet connection
 */
class UpdateArticlesTask extends AsyncTask <Integer, Void, Boolean>{
	
	private ProgressDialog dialog; 
	/**
	 * Display progress dialog until task will finish
	 */
		@Override
		protected void onPreExecute() {
			// Connectivity is sampled on the UI thread; doInBackground reads the same flag.
			isOnline = Utilities.isOnline(EISelectArticlesActivity.this);
			super.onPreExecute();
			if(isOnline){
				if(isRefresh) {
				dialog = ProgressDialog.show(EISelectArticlesActivity.this, "", 
						getString(R.string.loading_dialog), true);
				}
			}
		}

		/**
		 * Update or insert articles for EI Select
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			// Null means offline, and onPostExecute shows the no-connection toast for it. True is
			// returned even when the server gives no articles.
			Boolean update = null;
			if(isOnline) {
				
				articles = articleManager.getArticlesForEISelect(params[0]);
				if(articles != null) {
					contentValues = valuesManager.getEISelectArticlesValues(articles);		
					
					for(int i = 0; i < contentValues.size(); i++) {
						// Every row gets an insert followed by an update with no selection. How
						// each call affects stored rows depends on the provider.
						contentResolver.insert(Article.buildArticlesUri(), contentValues.get(i));
						contentResolver.update(Article.buildArticlesUri(), contentValues.get(i), null, null);
					}
				}	
				update = true;
				
			} 
			return update;
		}

		/**
		 * Display all articles or show message of no internet connection
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result!=null) { 
				// _TOKEN_REFRESH re-reads the stored articles, which replace the list or trigger the
				// no-articles dialog.
				mHandler.startQuery(ArticleQuery._TOKEN_REFRESH, Article.buildArticleForEISelectUri(String.valueOf(eiSelectId)), ArticleShortQuery.SHORT_PROJECTION, 
						Article.DEFAULT_SORT);
				if(dialog!=null) {
					dialog.dismiss();
				}
				pb.setVisibility(View.GONE);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);			
			}
		}
	}

@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setCancelable(true);
	switch(id) {
	case DIALOG_NO_ARTICLES:
		builder.setMessage(getString(R.string.ei_no_articles));
		builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dialog = builder.create();
		break;
	}
	return dialog;
}

}
