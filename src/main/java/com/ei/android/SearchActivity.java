/*
 * Searches articles either locally through the content provider or online through
 * SearchOptionsFragment, chosen by two toggle buttons that set isOnlineSearch. Local searches run
 * as asynchronous queries on NotifyingAsyncQueryHandler, and onQueryComplete feeds the resulting
 * cursor into the ArticleAdapter list. Typing three or more characters re-runs a local search
 * automatically, while online search runs only from the search button. Tapping a result opens
 * ArticleActivity with every result's id and the tapped position.
 */
package com.ei.android;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ei.android.adapter.ArticleAdapter;
import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.domain.Article;
import com.ei.android.fragments.SearchOptionsFragment;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.provider.ArticleShortQuery;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

public class SearchActivity extends FragmentActivity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
		AdapterView.OnItemClickListener {

	private ImageButton btnSearch;
	private EditText editSearch;
	private ListView searchList;
	/**
	 * Runs provider queries off the UI thread and calls back onQueryComplete on this activity.
	 */
	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	/**
	 * Last cursor handed to startManagingCursor on Honeycomb or later; it is closed in onDestroy.
	 */
	private Cursor mCursor;
	private ArticleAdapter mAdapter;
	/**
	 * False means local search, the initial mode. The toggle buttons, the search button and the
	 * text watcher all share this flag.
	 */
	private boolean isOnlineSearch = false;
	private FrameLayout panelSearchParametrs;
	private Button btnSearchViewedArticles;
	private Button btnSearchOnlineArticles;
	private SearchOptionsFragment optionsSearchFragment;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		searchList = (ListView) findViewById(R.id.listSearch);
		searchList.setOnItemClickListener(this);
		editSearch = (EditText) findViewById(R.id.editSearch);

		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		// Starts with no cursor; rows appear once a query completes.
		mAdapter = new ArticleAdapter(this, null);
		searchList.setAdapter(mAdapter);

		searchList.setFastScrollEnabled(true);

		panelSearchParametrs = (FrameLayout) findViewById(R.id.panel_search_parametrs);
		btnSearchViewedArticles = (Button) findViewById(R.id.btn_search_viewed_articles);
		btnSearchOnlineArticles = (Button) findViewById(R.id.btn_search_online_articles);

		FragmentManager fm = getSupportFragmentManager();
		// The options fragment sits in the parameters panel, which is made visible only when
		// online search is chosen. A recreated activity gets its fragment back from the manager.
		optionsSearchFragment = (SearchOptionsFragment) fm.findFragmentByTag("searchOptions");
		if (optionsSearchFragment == null) {
			optionsSearchFragment = (SearchOptionsFragment) SearchOptionsFragment.newInstance();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.panel_search_parametrs, optionsSearchFragment, "searchOptions");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}

		btnSearchViewedArticles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isOnlineSearch = false;
				// Padding is set again after each background change because a new background
				// drawable can replace the view's padding.
				panelSearchParametrs.setVisibility(View.GONE);
				btnSearchViewedArticles.setBackgroundResource(R.drawable.btn_orange_s);
				btnSearchViewedArticles.setPadding(15, 0, 0, 0);
				btnSearchOnlineArticles.setBackgroundResource(R.drawable.btn_reg_s);
				btnSearchOnlineArticles.setPadding(15, 0, 0, 0);

			}
		});

		btnSearchOnlineArticles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isOnlineSearch = true;
				panelSearchParametrs.setVisibility(View.VISIBLE);
				btnSearchViewedArticles.setBackgroundResource(R.drawable.btn_reg_s);
				btnSearchViewedArticles.setPadding(15, 0, 0, 0);
				btnSearchOnlineArticles.setBackgroundResource(R.drawable.btn_orange_s);
				btnSearchOnlineArticles.setPadding(15, 0, 0, 0);

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnlineSearch) {
					final String query = editSearch.getText().toString();
					// _TOKEN_SEARCH marks a search query, and onQueryComplete accepts results only for
					// this token. Local search also runs with empty text.
					mHandler.startQuery(ArticleQuery._TOKEN_SEARCH, Article.buildSearchUri(query),
							ArticleShortQuery.SHORT_PROJECTION, null);
				} else {
					// Online search needs at least one character; the fragment performs the
					// request.
					if(editSearch.getText().toString().length() < 1){
						Toast.makeText(SearchActivity.this, getResources().getString(R.string.keyword_for_search_need), Toast.LENGTH_SHORT).show();
					} else {
						optionsSearchFragment.search(editSearch.getText().toString());	
					}	
				}

			}
		});

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String query = editSearch.getText().toString();
				// Fewer than three characters starts nothing: "ab" does nothing, while "abc"
				// queries. In online mode, typing never starts a search.
				if (query.length() >= 3) {
					if (!isOnlineSearch) {
						mHandler.startQuery(ArticleQuery._TOKEN_SEARCH, Article.buildSearchUri(query),
								ArticleShortQuery.SHORT_PROJECTION, null);
					}
				}
			}
		});

	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (ArticleQuery._TOKEN_SEARCH == token && (cursor != null && cursor.getCount() != 0)) {
			startManagingCursor(cursor);
			cursor.moveToFirst();
			mAdapter.changeCursor(cursor);
			mAdapter.notifyDataSetChanged();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			mAdapter.changeCursor(null);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(SearchActivity.this, getResources().getString(R.string.no_saved_articles), Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void startManagingCursor(Cursor c) {

		if (Utilities.isAndroidVersionHoneycombOrLater()) {
			mCursor = c;
		} else {
			super.startManagingCursor(c);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		final Intent intent = new Intent();
		intent.setClass(this, ArticleActivity.class);

		// The article id of every row is collected so the article screen can page through all results.
		// pos indexes into this array. The do-while reads the first row before testing, so it
		// needs at least one row.
		Cursor c = mAdapter.getCursor();
		// Records the adapter's current cursor as the one to close.
		startManagingCursor(c);
		c.moveToFirst();

		// collect the ids of all found articles
		long[] arrayId = new long[c.getCount()];
		int i = 0;

		do {
			arrayId[i++] = c.getLong(ArticleShortQuery.ARTICLE_ID);
		} while (c.moveToNext());

		// The position and id array use keys defined on ArticleListActivity, and the launch is
		// tagged with "Search" as its source.
		intent.putExtra(ArticleListActivity.ARTICLE_POSITION, pos);
		intent.putExtra(ArticleListActivity.LIST_OF_ARTICLES_ID, arrayId);
		intent.putExtra("Source", "Search");
		startActivity(intent);

	}
}
