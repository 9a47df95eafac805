/*
 * Shows the articles of one publication issue, taking the publication id, issue id and title from
 * the extras NewsLettersActivity sets. startQuery loads local articles with _TOKEN_BY_PUB, using
 * the top or full URI according to the newsletter_top preference. That completion fills
 * NewsletterAdapter and starts UpdateArticlesTask, which fetches the issue's articles from the
 * server, writes them through the content resolver and requeries with _TOKEN_BY_PUB_REFRESH.
 * Picking an issue in the archive screen changes issueId and repeats the cycle. Tapping an article
 * hands ArticleActivity every listed article id plus the tapped position.
 */
package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.adapter.NewsletterAdapter;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Article;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.provider.ArticleShortQuery;
import com.ei.android.utils.ArticleManager;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class NewsletterArticlesActivity extends Activity implements
		NotifyingAsyncQueryHandler.AsyncQueryListener, AdapterView.OnItemClickListener {

	private ListView articlesList;
	private NewsletterAdapter mAdapter;
	private ArticleManager articleManager;
	private ArrayList<Article> articles;
	private ArrayList<ContentValues> contentValues;
	private ContentValuesUtil valuesManager;
	private ProgressBar pb;
	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	/**
	 * isTop is read once in onCreate and picks the URI for both query tokens; isRefresh marks an
	 * empty first load so the task shows a blocking dialog.
	 */
	private boolean isOnline, isRefresh, isTop;
	private UpdateArticlesTask updateTask;
	private long pubId, issueId;
	private SharedPreferences preferences;
	/**
	 * On Honeycomb or later, this is the last cursor handed to startManagingCursor; onDestroy
	 * closes it.
	 */
	private Cursor mCursor;

	/**
	 * PUB_ID is the extra sent to the archive screen, and ISSUE_ID is the one expected back in its
	 * result.
	 */
	static final String PUB_ID = "pubId";
	static final String ISSUE_ID = "issueId";
	/**
	 * Request code that onActivityResult matches to recognise the archive screen's answer.
	 */
	private final int GET_ARCHIVE = 1;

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
		if (mCursor != null)
			mCursor.close();
		// A refresh still running is dropped with its progress dialog.
		if (updateTask != null) {
			updateTask.cancel(true);
			if (updateTask.dialog != null)
				updateTask.dialog.dismiss();
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsletter_articles_activity);

		articlesList = (ListView) findViewById(R.id.listNewsletterArticles);

		Intent intent = getIntent();
		// getExtras must be non-null, so the activity relies on being launched with extras such as
		// those NewsLettersActivity.onClick adds.
		issueId = intent.getExtras().getLong(NewsLettersActivity.LAST_ISSUE_ID);
		pubId = intent.getExtras().getLong(NewsLettersActivity.PUB_ID);
		String pubName = intent.getExtras().getString(NewsLettersActivity.PUB_NAME);
		
		contentResolver = this.getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
	
		// The adapter starts without a cursor until the first query completes.
		mAdapter = new NewsletterAdapter(this, null);
		articlesList.setOnItemClickListener(this);
		articlesList.setAdapter(mAdapter);

		articles = new ArrayList<Article>();
		articleManager = new ArticleManager();
		contentValues = new ArrayList<ContentValues>();
		valuesManager = new ContentValuesUtil();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		isTop = preferences.getBoolean("newsletter_top", false);
		
		startQuery();

		TextView headerText = (TextView) findViewById(R.id.txt_header_title);
		headerText.setText(pubName);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(ProgressBar.GONE);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// A null cursor or adapter leaves the list unchanged and starts no fetch.
		if (cursor == null || mAdapter == null)
			return;

		startManagingCursor(cursor);
		switch (token) {
			// local articles loaded, now refresh them from the server
			case ArticleQuery._TOKEN_BY_PUB:
				if (cursor.getCount() > 0) {
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				} else {
					isRefresh = true;
				}
		    	
				pb.setVisibility(ProgressBar.VISIBLE);
				updateTask = new UpdateArticlesTask();
				// The task takes Integer arguments, so each long is cast to int; doInBackground
				// reads them as args[0] and args[1].
				updateTask.execute(new Integer[] { (int) pubId, (int) issueId });
		    break;
		    	
			// reload after the server refresh
			case ArticleQuery._TOKEN_BY_PUB_REFRESH:
				// This case starts no task, so the requery from onPostExecute does not loop into
				// another fetch; an empty result keeps the current list.
				if (cursor.getCount() > 0) {
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				}
		    break;
		}
	}
	
	@Override
	public void startManagingCursor(Cursor c) {
		if (Utilities.isAndroidVersionHoneycombOrLater()) {
			// A replaced cursor is closed unless the list still shows it.
			if (mCursor != null && mCursor != c && mCursor != mAdapter.getCursor())
				mCursor.close();
		    mCursor = c;
		} else {
			super.startManagingCursor(c);
		}
	}

	/**
	 * Collects ids from the adapter's cursor in display order so that pos indexes the array. With
	 * three rows, arrayId has length 3 and pos 1 selects the second id.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		Intent intent = new Intent();
		intent.setClass(NewsletterArticlesActivity.this, ArticleActivity.class);

		Cursor c = mAdapter.getCursor();
		startManagingCursor(c);
		c.moveToFirst();
		int i = 0;
		long[] arrayId = new long[c.getCount()];
		
		// The do-while reads the first row without a check; a tap means the list, and so the
		// cursor, has at least one row.
		do {
			arrayId[i++] = c.getLong(ArticleShortQuery.ARTICLE_ID);
		} while (c.moveToNext());

		intent.putExtra(ArticleListActivity.ARTICLE_POSITION, pos);
		intent.putExtra(ArticleListActivity.LIST_OF_ARTICLES_ID, arrayId);
		intent.putExtra("Source", "Publication");

		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Archive").setIcon(
				getResources().getDrawable(R.drawable.menu_edit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens the archive with this publication's id and waits for a result.
		Intent intent = new Intent(this, ArchiveArticlesActivity.class);
		intent.putExtra(PUB_ID, pubId);
		startActivityForResult(intent, GET_ARCHIVE);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_ARCHIVE && resultCode == Activity.RESULT_OK) { // issueId is changed
			// A result without ISSUE_ID yields 0; startQuery then reruns the full load-and-fetch
			// cycle for the new issue.
			issueId = data.getLongExtra(ISSUE_ID, 0);
			startQuery();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Issues _TOKEN_BY_PUB, whose completion starts the server fetch; the ids are turned into
	 * strings for the URI builders.
	 */
	private void startQuery() {
		if (isTop) {
			mHandler.startQuery(ArticleQuery._TOKEN_BY_PUB, Article.buildArticleByPubTopUri(pubId + "", issueId + ""),
					ArticleShortQuery.SHORT_PROJECTION, Article.SORT_ISSUE);
		} else {
			mHandler.startQuery(ArticleQuery._TOKEN_BY_PUB, Article.buildArticleByPubUri(pubId + "", issueId + ""),
					ArticleShortQuery.SHORT_PROJECTION, Article.SORT_ISSUE);
		}
	}

	/**
	 * The dialog field is also read by onDestroy, which dismisses it when the task is cancelled.
	 */
	class UpdateArticlesTask extends AsyncTask<Integer, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Connectivity is sampled before the background work and kept for doInBackground; the
			// dialog appears only when online with an empty list.
			isOnline = Utilities.isOnline(NewsletterArticlesActivity.this);
			super.onPreExecute();
			if (isOnline && isRefresh) {
				dialog = ProgressDialog.show(NewsletterArticlesActivity.this,
						"", getString(R.string.loading_dialog), true);
			}
		}

		@Override
		protected Boolean doInBackground(final Integer... args) {
			if (isOnline) {
				// Fetched articles replace the articles field; each row is then passed to insert
				// and then to update with a null selection.
				articles = articleManager.getArticles(args[0], args[1]);
				if (articles != null) {
					contentValues = valuesManager
							.getFullArticleValues(articles);
					
					for (int i = 0; i < contentValues.size(); i++) {
						contentResolver.insert(Article.buildArticlesUri(),
								contentValues.get(i));
						contentResolver.update(Article.buildArticlesUri(),
								contentValues.get(i), null, null);
					}
				}

				// true means the fetch ran online even if nothing came back; null means offline.
				return true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			if (success != null) {
				// Uses the same top-or-full choice as startQuery, but with the refresh token.
				if (isTop) {
					mHandler.startQuery(ArticleQuery._TOKEN_BY_PUB_REFRESH, Article.buildArticleByPubTopUri(pubId + "", issueId
							+ ""), ArticleShortQuery.SHORT_PROJECTION,
							Article.SORT_ISSUE);
				} else {
					mHandler.startQuery(ArticleQuery._TOKEN_BY_PUB_REFRESH, Article.buildArticleByPubUri(pubId + "", issueId
							+ ""), ArticleShortQuery.SHORT_PROJECTION,
							Article.SORT_ISSUE);
				}
				
				if (dialog != null)
					dialog.dismiss();

				Toast.makeText(getApplicationContext(),
						getString(R.string.articlesUpdate),
						Toast.LENGTH_SHORT).show();
				pb.setVisibility(ProgressBar.GONE);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
				pb.setVisibility(ProgressBar.GONE);
			}
		}
	}
}
