/*
 * Drives the four-group articles screen. onResume runs one provider query per group, and
 * onQueryComplete routes each result by its token to the group whose title sits at the matching
 * index of groups. UpdateArticlesTask runs on creation and from the refresh menu item; it
 * downloads the latest and the most popular articles, stores them, and re-runs the queries.
 * isEditMode and isOnline are activity fields shared with the menu handlers and the task.
 */
package com.ei.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.adapter.ExpandableListAdapter;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Article;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.utils.ArticleManager;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.CursorToArticleUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * The articles screen: the groups Latest, Most popular, Recently read and Favourites, read from
 * the provider and refreshed from the server. In edit mode a tap on a favourite removes it.
 */
public class ArticleListActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Extra keys that ArticleActivity reads; SearchResultFragment uses the same keys.
	 */
	public static final String ARTICLE_POSITION = "article_position";
	public static final String LIST_OF_ARTICLES_ID = "list_of_articles_id";

	/** ExpandableListAdapter edits group 3, so Favourites stays last. */
	private static final int GROUP_LATEST = 0;
	private static final int GROUP_POPULAR = 1;
	private static final int GROUP_RECENT = 2;
	private static final int GROUP_FAVOURITE = 3;

	/**
	 * How many latest articles UpdateArticlesTask asks the server for.
	 */
	private static final int LATEST_COUNT = 5;

	/**
	 * Menu item ids; MENU_EDIT's title switches between edit and done in onPrepareOptionsMenu.
	 */
	private static final int MENU_REFRESH = 0;
	private static final int MENU_EDIT = 1;

	private ExpandableListAdapter mAdapter;
	private ArrayList<String> groups;
	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	private ArticleManager articleManager;
	private ContentValuesUtil valuesManager;
	private CursorToArticleUtil cursorToArticle;
	private ProgressBar pb;
	/**
	 * Written by UpdateArticlesTask.onPreExecute on the UI thread and read by its doInBackground;
	 * every task instance shares this one field.
	 */
	private boolean isOnline;
	/**
	 * Switched by the edit menu item; while true, a tap in Favourites unfavourites the article
	 * instead of opening it.
	 */
	private boolean isEditMode;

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
		setContentView(R.layout.articles_activity);

		TextView headerText = (TextView) findViewById(R.id.txt_header_title);
		headerText.setText(getString(R.string.articles));
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);

		// Titles are added in the order of the GROUP_ constants, because groups.get(GROUP_...) is
		// what ties each query result to its group.
		groups = new ArrayList<String>();
		groups.add(getString(R.string.latest_articles));
		groups.add(getString(R.string.popular_articles));
		groups.add(getString(R.string.recently_articles));
		groups.add(getString(R.string.favorit_articles));

		mAdapter = new ExpandableListAdapter(this, this, groups);
		ExpandableListView articlesList = (ExpandableListView) findViewById(R.id.list_articles);
		articlesList.setAdapter(mAdapter);
		articlesList.setOnChildClickListener(this);

		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		articleManager = new ArticleManager();
		valuesManager = new ContentValuesUtil();
		cursorToArticle = new CursorToArticleUtil();

		// The server refresh runs once per creation; later returns to the screen only re-read what
		// is stored.
		new UpdateArticlesTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queried on every resume, so read, recent and favourite changes made in
		// ArticleActivity show on return.
		startQueries();
	}

	private void startQueries() {
		// Each limit constant is appended to the sort string, because this handler's startQuery
		// takes no separate limit.
		mHandler.startQuery(ArticleQuery._TOKEN_LATEST, Article.buildLatestArticleUri(), ArticleQuery.PROJECTION,
				Article.RELEASE_SORT + Article.LATEST_LIMIT);
		mHandler.startQuery(ArticleQuery._TOKEN_POPULAR, Article.buildMostPopularArticleUri(), ArticleQuery.PROJECTION,
				Article.RELEASE_SORT + Article.POPULAR_LIMIT);
		mHandler.startQuery(ArticleQuery._TOKEN_RECENT, Article.buildRecentlyArticleUri(), ArticleQuery.PROJECTION,
				Article.RECENT_SORT + Article.POPULAR_LIMIT);
		mHandler.startQuery(ArticleQuery._TOKEN_FAVOURITE, Article.buildFavouriteArticleUri(), ArticleQuery.PROJECTION,
				Article.DEFAULT_SORT);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor == null) {
			return;
		}
		// The cursor is turned into Article objects before the token picks which group they fill.
		ArrayList<Article> articles = cursorToArticle.getArticlesFromCursor(cursor);
		switch (token) {
		case ArticleQuery._TOKEN_LATEST:
			mAdapter.addItemsToGroup(articles, groups.get(GROUP_LATEST));
			break;
		case ArticleQuery._TOKEN_POPULAR:
			mAdapter.addItemsToGroup(articles, groups.get(GROUP_POPULAR));
			break;
		case ArticleQuery._TOKEN_RECENT:
			mAdapter.addItemsToGroup(articles, groups.get(GROUP_RECENT));
			break;
		case ArticleQuery._TOKEN_FAVOURITE:
			mAdapter.addItemsToGroup(articles, groups.get(GROUP_FAVOURITE));
			break;
		}
		// An unknown token still triggers a redraw, though no group changes.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The update targets the row by the listener's id argument, and the child is removed from
		// the adapter at once instead of waiting for a re-query.
		if (isEditMode && groupPosition == GROUP_FAVOURITE) {
			ContentValues values = new ContentValues();
			values.put(ArticleColumns.IS_FAVOURITE.getName(), 0);
			mHandler.startUpdate(0, null, Article.buildArticleUri(String.valueOf(id)), values, null, null);
			mAdapter.removeItem(groupPosition, childPosition);
			mAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(this, ArticleActivity.class);
			intent.putExtra(ARTICLE_POSITION, childPosition);
			// The ids of the whole tapped group go along, so the reader pages within that group.
			intent.putExtra(LIST_OF_ARTICLES_ID, mAdapter.getAllArticlesId(groupPosition));
			// The Source extra is set to Articles here and to Search by SearchResultFragment.
			intent.putExtra("Source", "Articles");
			startActivity(intent);
		}
		// Returning true marks every child click as handled.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, getString(R.string.menu_refresh)).setIcon(getResources().getDrawable(R.drawable.menu_refresh));
		menu.add(0, MENU_EDIT, 1, getString(R.string.menu_edit)).setIcon(getResources().getDrawable(R.drawable.menu_edit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each showing of the menu, so the edit item reads done while editing.
		menu.findItem(MENU_EDIT).setTitle(getString(isEditMode ? R.string.menu_done : R.string.menu_edit));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			new UpdateArticlesTask().execute();
			return true;
		case MENU_EDIT:
			// Toggling edit mode tells the adapter about the change and redraws, so the rows can
			// reflect the remove state.
			isEditMode = !isEditMode;
			mAdapter.setRemoveflag(isEditMode);
			mAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Fetches the latest and the most popular articles and stores them the way the other lists
	 * store server rows: insert, then update the row the insert kept.
	 */
	class UpdateArticlesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnline = Utilities.isOnline(ArticleListActivity.this);
			if (isOnline) {
				pb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isOnline) {
				// Null tells onPostExecute that the device was offline.
				return null;
			}
			ArrayList<Article> latest = articleManager.getLatestArticles(LATEST_COUNT);
			// Each list is stored only when the server returned one, so a failed latest request
			// does not stop the popular ones from being stored.
			if (latest != null) {
				store(valuesManager.getLatestArticlesValues(latest));
			}
			ArrayList<Article> popular = articleManager.GetMostPopularArticles();
			if (popular != null) {
				store(valuesManager.getMostPopularArticlesValues(popular));
			}
			return true;
		}

		private void store(ArrayList<ContentValues> contentValues) {
			for (int i = 0; i < contentValues.size(); i++) {
				contentResolver.insert(Article.buildArticlesUri(), contentValues.get(i));
				contentResolver.update(Article.buildArticlesUri(), contentValues.get(i), null, null);
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			pb.setVisibility(View.GONE);
			// Success re-reads all four groups and confirms with a toast; null leads to the
			// offline toast instead.
			if (success != null) {
				startQueries();
				Toast.makeText(getApplicationContext(), getString(R.string.articlesUpdate), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
