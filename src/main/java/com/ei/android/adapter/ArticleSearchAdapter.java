/*
 * Shows a list of Article objects, typically a search result, one row per article with title,
 * publication, issue date and promo text. getView reuses recycled rows through a holder kept in
 * the view tag and rewrites every field on each call. Article ids are exposed per position through
 * getItemId and as an array through getArticlesIds. In both, the id order matches the row order.
 */
package com.ei.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.android.R;
import com.ei.android.domain.Article;
import com.ei.android.utils.Utilities;

import java.util.ArrayList;

public class ArticleSearchAdapter extends BaseAdapter{
	private final String BASE_URL = "http://www.news-portal.example";
	/**
	 * The constructor replaces this with the caller's list itself, not a copy, so changes to that
	 * list show after notifyDataSetChanged.
	 */
	private ArrayList<Article> searchedArticles =  new ArrayList<Article>();
	private LayoutInflater inflater;
	private Activity activity;
	
	public ArticleSearchAdapter(Activity activity, ArrayList<Article> searchedArticles) {
		this.searchedArticles = searchedArticles;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;
	}
	
	@Override
	public int getCount() {
		return searchedArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the article id, so list click callbacks receive the article's id rather
		// than its position.
		return searchedArticles.get(position).getArticleId();
	}
	
	/**
	 * Returns ids in display order; for articles with ids 5 and 8 at positions 0 and 1 it returns
	 * [5, 8], and an empty list gives an empty array.
	 */
	public long[] getArticlesIds() {
		long[] arrIds = new long[getCount()];
		for(int i = 0; i< searchedArticles.size(); i++) {
			arrIds[i] = searchedArticles.get(i).getArticleId(); 
		}
		return arrIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchItemViewHolder viewHolder;
        if (convertView == null) {
                // Passing parent with attachToRoot false applies the XML layout params without
                // adding the row to the list yet.
                convertView = inflater.inflate(R.layout.list_item_article_for_search, parent, false);
                viewHolder = new SearchItemViewHolder();
                viewHolder.txtArticleTitle = (TextView) convertView.findViewById(R.id.txt_article_title);
                viewHolder.txtArticlePromo = (TextView) convertView.findViewById(R.id.txt_article_promo);
                viewHolder.txtPublicationTitle = (TextView) convertView.findViewById(R.id.txt_publication_title);
                viewHolder.txtReleaseDate = (TextView) convertView.findViewById(R.id.txt_article_release_date);
                
                convertView.setTag(viewHolder);
        } else {
                viewHolder = (SearchItemViewHolder) convertView.getTag();
        }
        // Every field is set on each call because a recycled view still shows the previous
        // article's text.
        viewHolder.txtArticleTitle.setText(searchedArticles.get(position).getArticleTitle());
        viewHolder.txtPublicationTitle.setText(searchedArticles.get(position).getPublicationTitle());
        viewHolder.txtReleaseDate.setText(Utilities.longToDate(searchedArticles.get(position).getIssueDate()));
        Log.e("1111111111111 searchedArticles.get(position).getReleaseDate() = ", "" + searchedArticles.get(position).getReleaseDate());
        Log.e("1111111111111 Utilities.longToDate(searchedArticles.get(position).getReleaseDate())",Utilities.longToDate(searchedArticles.get(position).getReleaseDate()));
        viewHolder.txtArticlePromo.setText(searchedArticles.get(position).getArticlePromo());
        return convertView;
	}
	
	/**
	 * Caches the row's text views so a recycled row is refilled without new findViewById lookups.
	 */
	public class SearchItemViewHolder {
		TextView txtArticleTitle;
		TextView txtPublicationTitle;
		TextView txtArticlePromo;
		TextView txtReleaseDate;
		LinearLayout topLayerItemArticle;
	}
}
