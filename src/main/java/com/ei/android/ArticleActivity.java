/*
 * Reads one article out of a list of ids passed in the intent, moving through them with the
 * previous and next buttons. showArticle queries the provider for the current id. onQueryComplete
 * either displays the stored row or starts GetArticleTask when the row has no text. The task
 * stores what it fetched and calls showArticle again, so every article reaches the screen through
 * display, which marks it read, stamps its recent time and logs its id. article is the shared
 * state that the favourites button acts on.
 */
package com.ei.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.core.NotifyingAsyncQueryHandler;
import com.ei.android.core.SettingsPreferencesManager;
import com.ei.android.domain.Article;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.utils.ArticleManager;
import com.ei.android.utils.ContentValuesUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

/**
 * Reads one article of a list. The intent carries the ids of the whole list and the position to
 * open; previous and next move through them. The stored text is shown, or fetched and stored when
 * the provider has none. A shown article is marked read and recent and goes into the read log.
 */
public class ArticleActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener,
		View.OnClickListener {

	/**
	 * The ids come from the intent, and the buttons only move position within the bounds of this
	 * array.
	 */
	private long[] articlesId;
	private int position;
	/**
	 * The article on screen. It is null from the start of each load until display sets it, and a
	 * favourites tap does nothing meanwhile.
	 */
	private Article article;

	private WebView webViewArticle;
	private TextView headerText;
	private ProgressBar pb;
	private Button btnPrevious;
	private Button btnNext;
	private Button btnFavourites;

	private NotifyingAsyncQueryHandler mHandler;
	private ContentResolver contentResolver;
	private ArticleManager articleManager;
	private ContentValuesUtil valuesManager;
	private SettingsPreferencesManager settingsPreferencesManager;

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
		setContentView(R.layout.article);

		Bundle extras = getIntent().getExtras();
		// Both extras must be present, because showArticle indexes the array straight away.
		position = extras.getInt(ArticleListActivity.ARTICLE_POSITION);
		articlesId = extras.getLongArray(ArticleListActivity.LIST_OF_ARTICLES_ID);

		headerText = (TextView) findViewById(R.id.txt_header_title);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);
		webViewArticle = (WebView) findViewById(R.id.web_view_article);
		btnPrevious = (Button) findViewById(R.id.btn_previous_article);
		btnNext = (Button) findViewById(R.id.btn_next_article);
		btnFavourites = (Button) findViewById(R.id.btn_favourites);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnFavourites.setOnClickListener(this);

		contentResolver = getContentResolver();
		mHandler = new NotifyingAsyncQueryHandler(contentResolver, this);
		articleManager = new ArticleManager();
		valuesManager = new ContentValuesUtil();
		settingsPreferencesManager = SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(this));

		showArticle();
	}

	private void showArticle() {
		// Cleared first, so a favourites tap during the load cannot change the article that was
		// shown before.
		article = null;
		// Example: with three ids at position 2, previous is enabled and next is disabled; with a
		// single id both are disabled.
		btnPrevious.setEnabled(position > 0);
		btnNext.setEnabled(position < articlesId.length - 1);
		mHandler.startQuery(ArticleQuery._TOKEN_GET_BY_ID, Article.buildArticleUri(String.valueOf(articlesId[position])),
				ArticleQuery.PROJECTION, null);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor == null) {
			return;
		}
		Article stored = null;
		// Only the first row is read, because the uri names a single article.
		if (cursor.moveToFirst()) {
			stored = Article.buildArticleDetailFromCursor(cursor);
		}
		cursor.close();
		// A stored row whose text is null or empty counts as missing, so such an article is
		// fetched instead of shown blank.
		if (stored != null && !TextUtils.isEmpty(stored.getArticleText())) {
			display(stored);
		} else {
			new GetArticleTask().execute(articlesId[position]);
		}
	}

	private void display(Article shown) {
		article = shown;
		headerText.setText(article.getPublicationTitle());
		// The title is put in front of the body as an h3 heading, and the whole string is loaded
		// as utf-8 HTML with no base URL.
		webViewArticle.loadDataWithBaseURL(null, "<h3>" + article.getArticleTitle() + "</h3>" + article.getArticleText(),
				"text/html", "utf-8", null);
		showFavourite();

		// Every display sets IS_READ to 1 and RECENT_TIME to the current time in milliseconds; the
		// handler runs this update off the UI thread.
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.IS_READ.getName(), 1);
		values.put(ArticleColumns.RECENT_TIME.getName(), Calendar.getInstance().getTimeInMillis());
		mHandler.startUpdate(0, null, Article.buildArticleUri(String.valueOf(article.getArticleId())), values, null, null);
		// Called on every display, not only the first time an article is opened.
		settingsPreferencesManager.addArticleIdToLog(article.getArticleId());
	}

	private void showFavourite() {
		btnFavourites.setBackgroundResource(article.getIsFavourite() == 1 ? R.drawable.btn_favourites_true
				: R.drawable.btn_favourites_false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous_article:
			if (position > 0) {
				position--;
				showArticle();
			}
			break;
		case R.id.btn_next_article:
			if (position < articlesId.length - 1) {
				position++;
				showArticle();
			}
			break;
		case R.id.btn_favourites:
			if (article != null) {
				// Flips between 1 and 0; the stored column and the button background then follow
				// the new value.
				article.setIsFavourite(article.getIsFavourite() == 1 ? 0 : 1);
				ContentValues values = new ContentValues();
				values.put(ArticleColumns.IS_FAVOURITE.getName(), article.getIsFavourite());
				mHandler.startUpdate(0, null, Article.buildArticleUri(String.valueOf(article.getArticleId())), values,
						null, null);
				showFavourite();
			}
			break;
		}
	}

	/**
	 * Fetches the full text and stores it. The server gives no text for an article the user has no
	 * access to; that article is not stored.
	 */
	class GetArticleTask extends AsyncTask<Long, Void, Article> {
		private boolean isOnline;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnline = Utilities.isOnline(ArticleActivity.this);
			// The bar is shown even when the device is offline, and onPostExecute always hides it
			// again.
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Article doInBackground(Long... ids) {
			if (!isOnline) {
				return null;
			}
			Article fetched = articleManager.getArticleById(ids[0].intValue());
			if (fetched != null && !TextUtils.isEmpty(fetched.getArticleText())) {
				ContentValues values = valuesManager.getArticleByIdValues(fetched);
				// The same values are used for an insert and then an update of this id's row, so
				// the stored row carries the fetched text that showArticle will read back.
				contentResolver.insert(Article.buildArticlesUri(), values);
				contentResolver.update(Article.buildArticleUri(String.valueOf(ids[0])), values, null, null);
				return fetched;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Article fetched) {
			super.onPostExecute(fetched);
			pb.setVisibility(View.GONE);
			if (fetched != null) {
				// Re-running showArticle shows the article from its stored row, through display,
				// so it is also marked read and logged.
				showArticle();
			} else if (isOnline) {
				webViewArticle.loadDataWithBaseURL(null, getString(R.string.no_access), "text/html", "utf-8", null);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
