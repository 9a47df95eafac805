/*
 * Binds rows of an article cursor to list items. newView inflates the shared article row layout
 * and stores a holder of its child views as the view tag, and bindView reads that holder to fill
 * in title, publication, issue date and promo. bindView also tints the row by the read flag and
 * sends the thumbnail path, prefixed with BASE_URL, to ImageLoader.DisplayImage. The adapter
 * starts with no cursor, so rows appear only after a cursor is supplied through CursorAdapter's
 * cursor-changing methods.
 */
package com.ei.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.android.App;
import com.ei.android.R;
import com.ei.android.provider.ArticleShortQuery;
import com.ei.android.utils.Utilities;
import com.ei.android.utils.images.ImageLoader;

public class NewsletterAdapter extends CursorAdapter {
	/**
	 * Prefix joined to the relative thumbnail path; a path "/t/1.png" becomes BASE_URL +
	 * "/t/1.png".
	 */
	private final String BASE_URL = "http://www.news-portal.example";
	/**
	 * Made once in the constructor from the application context and used for every row's
	 * thumbnail.
	 */
	private ImageLoader imageLoader;
	private Activity activity;
	
	public NewsletterAdapter(Activity activity, Cursor c) {
		super(activity, null);
		this.activity = activity;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cast relies on newView having stored this holder as the tag of every row it creates.
		EIItemViewHolder listItem = (EIItemViewHolder)view.getTag();
	    listItem.txtArticleTitle.setText(cursor.getString(ArticleShortQuery.ARTICLE_TITLE));
	    listItem.txtPublicationTitle.setText(cursor.getString(ArticleShortQuery.PUBLICATION_TITLE));
	    // The issue date column is a long, converted to display text by Utilities.longToDate.
	    listItem.txtReleaseDate.setText(Utilities.longToDate(cursor.getLong(ArticleShortQuery.ISSUE_DATE)));
	    listItem.txtArticlePromo.setText(cursor.getString(ArticleShortQuery.ARTICLE_PROMO));
	    
	    // 0 means unread and selects the unread colour; any other value selects the read colour.
	    if(cursor.getInt(ArticleShortQuery.IS_READ) ==0) {
	    	listItem.topLayerItemArticle.setBackgroundColor(App.getInstance().getResources().getColor(R.color.article_item_no_read));
	    } else {
	    	listItem.topLayerItemArticle.setBackgroundColor(App.getInstance().getResources().getColor(R.color.article_item_read));
	    }
	    
	    // getCursor() is the adapter's own cursor, which CursorAdapter has already moved to this
	    // row, so it matches the cursor argument.
	    String imageUrl = getCursor().getString(ArticleShortQuery.THUMBNAIL_FILE);
	    
	    	
	    // TextUtils.isEmpty also returns true for null, so a null or empty path clears the image.
	    if (imageUrl !=null && !TextUtils.isEmpty(imageUrl)) {
	    	imageUrl = BASE_URL + imageUrl;
	    	// The tag records the URL this image view is now waiting for.
	    	listItem.imgThumb.setTag(imageUrl);
	    	imageLoader.DisplayImage(imageUrl, activity, listItem.imgThumb);
	    } else {
	    	// A recycled row drops the image, and any load still due, of the article it showed.
	    	listItem.imgThumb.setTag(null);
	    	listItem.imgThumb.setImageDrawable(null);
	    }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    // With no parent given, the root's layout_ attributes from the XML are not applied.
	    View view = inflater.inflate(R.layout.list_item_article, null);

	    // Caching the child views here spares bindView a findViewById lookup on each rebind.
	    EIItemViewHolder listItem = new EIItemViewHolder();
	   
	    listItem.txtArticleTitle = (TextView) view.findViewById(R.id.txt_article_title);
	    listItem.txtArticlePromo = (TextView) view.findViewById(R.id.txt_article_promo);
	    listItem.txtPublicationTitle = (TextView) view.findViewById(R.id.txt_publication_title);
	    listItem.txtReleaseDate = (TextView) view.findViewById(R.id.txt_article_release_date);
	    listItem.imgThumb = (ImageView) view.findViewById(R.id.img_article);
	    listItem.topLayerItemArticle = (LinearLayout) view.findViewById(R.id.top_layer_item_article);
	    
	    view.setTag(listItem);

	    return view;
	}
	
	/**
	 * Holds one row's child views; newView fills it and bindView reads it.
	 */
	public class EIItemViewHolder{
		TextView txtArticleTitle;
		TextView txtPublicationTitle;
		TextView txtArticlePromo;
		TextView txtReleaseDate;
		ImageView imgArrow;
		ImageView imgThumb;
		LinearLayout topLayerItemArticle;
	}

}
