/*
 * Shows the articles of one stream, chosen by the stream_id and stream_name extras, in a list with
 * a load-more footer. onCreate starts an asynchronous query of the local provider with
 * _TOKEN_BY_STREAM. onQueryComplete shows any rows found and then runs UpdateArticlesTask, which
 * fetches a page of PERIOD articles from the network and writes them through the ContentResolver.
 * When that task succeeds it requeries with _TOKEN_REFRESH, and that result replaces the adapter's
 * cursor. pageNumber and isRefresh are shared by the click handler, the query callback and the
 * task, and must be set before each task is executed.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class StreamArticlesActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
        AdapterView.OnItemClickListener {
    static final String PUB_ID = "pubId";
    static final String ISSUE_ID = "issueId";
    
    
    private ArticleAdapter mAdapter;
    /**
     * Cursor most recently passed to startManagingCursor on Honeycomb or later; onDestroy closes
     * it.
     */
    private Cursor mCursor;
    private NotifyingAsyncQueryHandler mHandler;
    
    /**
     * Last list returned by ArticleManager; replaced on each task run, and null when the fetch
     * returns nothing.
     */
    private ArrayList<Article> articles;
    private ArticleManager articleManager;
    private ListView articlesList;
    /**
     * Written in onPreExecute on the UI thread and read in doInBackground, so each task run checks
     * connectivity once.
     */
    private boolean isOnline;
    private long streamId; 

    /**
     * Page size: the number of articles requested per network fetch and the divisor getpageNumber
     * uses.
     */
    private final int PERIOD = 30;
    /**
     * Page sent to the server by the next UpdateArticlesTask; starts at 1.
     */
    private int pageNumber = 1;
    /**
     * When true and online, UpdateArticlesTask shows a blocking progress dialog; it is set for
     * load-more clicks and for an empty initial stream.
     */
    private boolean isRefresh;
    private ProgressBar pb;
    
    private UpdateArticlesTask updateTask;
    private Button btnLoad;
    /**
     * Row values that ContentValuesUtil builds from the fetched articles, written one at a time to
     * the articles URI.
     */
    private ArrayList<ContentValues> contentValues;
    private ContentValuesUtil valuesManager;
    private ContentResolver contentResolver;
	
    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
    
    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On Honeycomb or later, startManagingCursor leaves closing to this activity, so the last
        // tracked cursor is closed here.
        if (mCursor != null) {
            mCursor.close();
        }
    }
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_eis_article_activity);
            	
        //Gets the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View inflatedView = new View(this);

        //Inflate the view from a predefined XML layout
        View layout = inflater.inflate(R.layout.load_more_button, null);
        //Find the load-more button in the inflated layout
        btnLoad = (Button)layout.findViewById(R.id.btnLoadMore);

        articlesList = (ListView)findViewById(R.id.listStreamArticles);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to appear.
        articlesList.addFooterView(layout);
        
        Intent intent = getIntent();
		// getExtras() must not be null, so the caller has to supply stream_id and stream_name.
		streamId = intent.getExtras().getLong("stream_id");
        String streamName = intent.getExtras().getString("stream_name");
        
        contentResolver = getContentResolver();
        // Query results come back to onQueryComplete, told apart by the token passed to
        // startQuery.
        mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
        
        // Starts with no cursor; onQueryComplete swaps one in once a query returns rows.
        mAdapter = new ArticleAdapter(this, null);
        articlesList.setOnItemClickListener(this);
        articlesList.setAdapter(mAdapter);
        articles = new ArrayList<Article>(); 
        articleManager = new ArticleManager();
        contentValues = new ArrayList<ContentValues>();
        valuesManager = new ContentValuesUtil();
        
        // initial load of the stream articles
    	mHandler.startQuery(ArticleQuery._TOKEN_BY_STREAM, Article.buildArticleForStreamUri("" + streamId), 
    			ArticleShortQuery.SHORT_PROJECTION, Article.DEFAULT_SORT);
        
    	TextView headerText = (TextView)findViewById(R.id.txt_header_title);
    	headerText.setText(streamName);
    	// Inline progress bar, shown only while the update that follows the initial load runs.
    	pb = (ProgressBar)findViewById(R.id.progressBar1);
    	pb.setVisibility(View.GONE);
    	
    	btnLoad.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {			                    
	  			// Requests the page after the one implied by the adapter size. For example, 60
	  			// rows gives 60/30 = 2, so page 3 is requested.
	  			pageNumber = getpageNumber() + 1;
	  			isRefresh = true;
	  			updateTask = new UpdateArticlesTask();
	  			updateTask.execute((int)streamId, PERIOD);
	        }

	    });  	

    }
    
    /** {@inheritDoc} */
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
    	// A null cursor ends the callback, so no network update starts.
    	if(cursor == null || mAdapter == null) return; 	
    	startManagingCursor(cursor);
    	cursor.moveToFirst();
    	
        switch (token) {
        case ArticleQuery._TOKEN_BY_STREAM: // initial load
        	// With rows, pageNumber is recomputed from the adapter size, so the first fetch asks
        	// for the last full page: 45 rows gives page 1, and 90 gives page 3.
        	if (cursor.getCount() > 0) {
	       		mAdapter.changeCursor(cursor);
	       		mAdapter.notifyDataSetChanged();
	       		pageNumber = getpageNumber();
        	}
        	else
        		isRefresh = true;
        	// The network update runs whether or not local rows were found.
        	pb.setVisibility(View.VISIBLE);
    		updateTask = new UpdateArticlesTask();
    		updateTask.execute((int)streamId, PERIOD);
            
            break;
            
        case ArticleQuery._TOKEN_REFRESH: // reload after update
        	// An empty refresh result leaves the current list in place.
        	if (cursor.getCount() > 0) {
        		mAdapter.changeCursor(cursor);      
        		mAdapter.notifyDataSetChanged();
        	}
        	break;
        }

    }
    
    /** {@inheritDoc} */
   	@Override
   	public void startManagingCursor(Cursor c) {
   		// On Honeycomb or later the cursor is only kept in mCursor, and onDestroy closes the one
   		// held last; one it replaces is closed here unless the list still shows it. Earlier
   		// versions leave it to the activity.
   		if (Utilities.isAndroidVersionHoneycombOrLater()) {
   			if (mCursor != null && mCursor != c && mCursor != mAdapter.getCursor()) {
   				mCursor.close();
   			}
   			mCursor = c;
   		} else {
   			super.startManagingCursor(c);
   		}
   	}
   	
	/** {@inheritDoc} */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent();
        intent.setClass(this, ArticleActivity.class);
        Cursor c = mAdapter.getCursor();
        // This makes the adapter's own cursor mCursor; the previous mCursor is closed only if the
        // adapter is not showing it.
        startManagingCursor(c);
        c.moveToFirst();
       	// Holds the article ids in cursor order. pos is the clicked row's index into this array.
       	long[] arrayId = new long[c.getCount()];
		int i = 0;
		
			do{
				arrayId[i++] = c.getLong(ArticleShortQuery.ARTICLE_ID);
			}while (c.moveToNext());
			
	        intent.putExtra(ArticleListActivity.ARTICLE_POSITION, pos);
			intent.putExtra(ArticleListActivity.LIST_OF_ARTICLES_ID, arrayId);
			intent.putExtra("Source", "Streams");
			startActivity(intent);		        
	}
	
    /**
     * Page is count/PERIOD with a minimum of 1, using integer division: 29 gives 1, 59 gives 1, 60
     * gives 2.
     */
    private int getpageNumber() {
        int pageNumber;
    	if (mAdapter.getCount() < PERIOD)
    		pageNumber = 1;
    	else
    		pageNumber = mAdapter.getCount()/PERIOD;
        return pageNumber;
    }
    
    /**
     * Asynchronous task to execute updating of articles on stream
     *
     */
    class UpdateArticlesTask extends AsyncTask<Integer, Void, Boolean> {
    	private ProgressDialog dialog;
    	
        protected void onPreExecute() {
    		// Connectivity is sampled on the UI thread before the background work starts.
    		isOnline = Utilities.isOnline(StreamArticlesActivity.this);
        	super.onPreExecute();	
	    	if (isOnline && isRefresh){
	    		dialog = ProgressDialog.show(StreamArticlesActivity.this, "", 
				          getString(R.string.loading_dialog), true);
	    	}
    	}

    	@Override
    	protected Boolean doInBackground(Integer... params) {
    		if (isOnline) {
				// params hold the stream id and PERIOD passed to execute; the page comes from the
				// pageNumber field.
				articles = articleManager.getArticlesForStream(params[0], params[1], pageNumber);
				
				if (articles != null) {	
					contentValues = valuesManager.getStreamArticlesValues(articles);			
					for (int i=0; i<contentValues.size(); i++) {
						// Each value set is inserted and then passed to update with no selection.
						contentResolver.insert(Article.buildArticlesUri(), contentValues.get(i));
						contentResolver.update(Article.buildArticlesUri(), contentValues.get(i), null, null);
					}
				}
    		return true;
    		} else {
            	// null, rather than false, signals offline, so onPostExecute shows the
            	// no-connection toast.
            	return null;
    	    }
		}

        @Override
        protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		
    		// Success triggers a requery with _TOKEN_REFRESH. The dialog exists only if onPreExecute
    		// showed it.
    		if (result != null) {
            	mHandler.startQuery(ArticleQuery._TOKEN_REFRESH, Article.buildArticleForStreamUri("" + streamId), 
            			ArticleShortQuery.SHORT_PROJECTION, Article.DEFAULT_SORT);
            	if (dialog != null){
            		dialog.dismiss();
            	}
            	Toast.makeText(getApplicationContext(), getString(R.string.articlesUpdate), Toast.LENGTH_SHORT).show();
            	pb.setVisibility(View.GONE);
    		} else {
    			Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
    			pb.setVisibility(View.GONE);
    		}
    	}
    }
}
