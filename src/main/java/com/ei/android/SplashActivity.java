package com.ei.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ei.android.core.SettingsPreferencesManager;
import com.ei.android.domain.Article;
import com.ei.android.domain.Publication;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.PublicationQuery;
import com.ei.android.utils.LogManager;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

/**
 * Class for display splash screen when opening the application
 *
 */
public class SplashActivity extends Activity {
	
	/**
	 * Splash stays up for 2000 ms (2 s) before LoginActivity is started.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000. Times 7 it is 604,800,000, which still fits in an int.
	 */
	private final int DAY_IN_MILLISECONDS = 86400000;
	
	private LogManager logManager = new LogManager();
		
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.splash_screen);   
        
        // Cleanup runs alongside the splash timer. The switch to LoginActivity does not wait for
        // it to finish.
        new CleaningDBonParameters().execute();

        /* New Handler to start the login activity and close this Splash-Screen after some seconds.*/
        new Handler().postDelayed(new Runnable(){
            public void run() {
                /* Create an intent that will start the login activity. */
                SplashActivity.this.finish();
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SplashActivity.this.startActivity(intent);
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
    
    @Override
    public void onStart() {
      super.onStart();
      FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
  
    @Override
    public void onStop() {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
    
    /**
     * Asynchronous task to call methods of cleaning
     * the database of respective completeness of articles 
     * and cleaning the database by time (per week / per day / per edition)
     *
     *
     */
    private class CleaningDBonParameters extends AsyncTask<Void, Void, Boolean> {
    	private SettingsPreferencesManager settingsPreferencesManager;
    	private int numberOfEditions; 
        private int timePeriod;
        private long timeOfLastCleaning;
        private long currentTime;
        private ContentResolver contentResolver;
		
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Settings and the current time are read once here, so doInBackground works on this
            // snapshot.
            settingsPreferencesManager = SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(SplashActivity.this));
            numberOfEditions = settingsPreferencesManager.getSettingsNumberOfEditions();
            timePeriod = settingsPreferencesManager.getSettingsTimePeriod();
            timeOfLastCleaning = settingsPreferencesManager.getTimeOfLastCleaning();
            Calendar ci = Calendar.getInstance();
            currentTime = ci.getTimeInMillis();
            
            contentResolver = getContentResolver();
        }
			
        @Override
        protected Boolean doInBackground(Void... params) {
        	// A stored time of 0 means no cleaning was ever recorded. On that first run only the
        	// time is saved, and both stream cleaning and edition pruning are skipped.
        	if (timeOfLastCleaning == 0) {
        		settingsPreferencesManager.setTimeOfLastCleaning();
        	} else {
        		// A timePeriod other than SETTINGS_1_DAY or SETTINGS_1_WEEK skips stream cleaning, but
        		// edition pruning below still runs.
        		switch (timePeriod) {
	        		case SettingsPreferencesManager.SETTINGS_1_DAY:
	        			if (currentTime - timeOfLastCleaning >= DAY_IN_MILLISECONDS) {
	        				Log.i("SETTINGS_1_DAY", "clean db - start");
	        				cleanStreams();
	        				Log.i("SETTINGS_1_WEEK", "clean db - complete");
	        			}
	        			break;
	        		case SettingsPreferencesManager.SETTINGS_1_WEEK:
	        			if (currentTime - timeOfLastCleaning >= DAY_IN_MILLISECONDS * 7) {
	        				Log.i("SETTINGS_1_WEEK", "clean db - start");
	        				cleanStreams();
	        				Log.i("SETTINGS_1_WEEK", "clean db - complete");
	        			}
	        			break;
        		}
        		
        		// For each accessible publication, keep the articles of the numberOfEditions
        		// highest ISSUE_IDs and delete the rest. With numberOfEditions 3 and issues 5, 6,
        		// 7 and 8, the articles of issue 5 are deleted.
        		Cursor c = contentResolver.query(Publication.buildHasAccessPublicationUri(), PublicationQuery.PROJECTION, null, null, null);
        		startManagingCursor(c);
        		
        		// moveToFirst is false on an empty cursor, so no delete runs.
        		if (c.moveToFirst() && c.getCount() > 0) {  
        			do {
        				Long id = c.getLong(PublicationQuery.PUBLICATION_ID);
        				int j = contentResolver.delete(Article.buildArticlesUri(), "PUBLICATION_ID = " + id + " AND ISSUE_ID" + 
	        					 " NOT IN (SELECT DISTINCT ISSUE_ID FROM ARTICLE WHERE PUBLICATION_ID" +
	        					 " =" + id + " ORDER BY ISSUE_ID DESC LIMIT " + numberOfEditions + " )", null);
	        			Log.i("Delete", j + " strings");
        			}while (c.moveToNext());
            	}        				
        	} 
        	
        	// Stored article ids are dropped only when addArticlesToLog reports true. This runs on
        	// every launch, including the first.
        	if (logManager.addArticlesToLog()) {
        		settingsPreferencesManager.dropArticleIdToLog();
        	}	
        	
        	return true;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
        
        /**
         * Detaches all articles from their streams and
         * stores the time of cleaning in SharedPreferences
         */
        private void cleanStreams() {
        	// Setting STREAM_ID to 0 with no selection detaches the articles from their streams.
        	// The cleaning time is stored only after the update returns.
        	ContentValues value = new ContentValues();
        	value.put(ArticleColumns.STREAM_ID.getName(), 0);
        	contentResolver.update(Article.buildArticlesUri(), value, null, null);
			
			settingsPreferencesManager.setTimeOfLastCleaning();
        }
    }
}
