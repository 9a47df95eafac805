/*
 * Converts domain objects into ContentValues whose keys are the getName() strings of the provider
 * column enums. Each list method walks its input by index and builds one ContentValues per element
 * in the same order, while getArticleByIdValues handles a single Article. The class has no fields,
 * so its methods are independent and can be called in any order. The article methods differ in
 * which columns they fill: several write a column no other method fills, such as IS_LAST,
 * IS_POPULAR, IS_TOP, STREAM_ID or NEWSLETTER_ID, and some set HAS_ACCESS or IS_SEARCHED to 1
 * instead of reading the article. Columns a method does not put are simply absent from its
 * ContentValues.
 */
package com.ei.android.utils;

import android.content.ContentValues;

import com.ei.android.domain.Article;
import com.ei.android.domain.EISelect;
import com.ei.android.domain.Issue;
import com.ei.android.domain.Publication;
import com.ei.android.domain.Stream;
import com.ei.android.domain.Subscription;
import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.EISelectColumns;
import com.ei.android.provider.IssueColumns;
import com.ei.android.provider.PublicationColumns;
import com.ei.android.provider.StreamColumns;
import com.ei.android.provider.SubscriptionColumns;

import java.util.ArrayList;

public class ContentValuesUtil {
			
	
	
	
	/**
	 * Rows for the latest articles: the only method that writes IS_LAST, and it leaves out
	 * HAS_ACCESS and ARTICLE_TEXT. A null list throws NullPointerException at size(); an empty
	 * list returns an empty list.
	 */
	public ArrayList<ContentValues> getLatestArticlesValues(ArrayList<Article> articleArray){
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Article article = new Article();
		ContentValues values;
		
		// The index loop keeps output order equal to input order: three articles give three
		// ContentValues, the first built from articleArray.get(0).
		for (int i = 0; i < articleArray.size(); i++) {
			
			article = articleArray.get(i);
			values = new ContentValues();
			// Numbers are boxed with Long.valueOf or Integer.valueOf so the matching typed
			// ContentValues.put overload stores them; a null article in the list throws
			// NullPointerException at its first getter.
			values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
			values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
			values.put(ArticleColumns.IS_LAST.getName(), Integer.valueOf(article.getIsLast()));
			values.put(ArticleColumns.ISSUE_DATE.getName(), Long.valueOf(article.getIssueDate()));
			values.put(ArticleColumns.ISSUE_ID.getName(), Integer.valueOf(article.getIssueId()));
			values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
			values.put(ArticleColumns.PUBLICATION_ID.getName(), Long.valueOf(article.getPublicationId()));
			values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
			values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
			values.put(ArticleColumns.THUMBNAIL_FILE.getName(), article.getThumbnailFile());
			
			contentValuesArray.add(values);
		}
		
		return contentValuesArray;
	}
	
	/**
	 * Same columns as getLatestArticlesValues except that IS_POPULAR replaces IS_LAST.
	 */
	public ArrayList<ContentValues> getMostPopularArticlesValues(ArrayList<Article> articleArray){
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Article article = new Article();
		ContentValues values;
		
		for (int i = 0; i < articleArray.size(); i++) {
			
			article = articleArray.get(i);
			values = new ContentValues();
			values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
			values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
			values.put(ArticleColumns.IS_POPULAR.getName(), Integer.valueOf(article.getIsPopular()));
			values.put(ArticleColumns.ISSUE_DATE.getName(), Long.valueOf(article.getIssueDate()));
			values.put(ArticleColumns.ISSUE_ID.getName(), Integer.valueOf(article.getIssueId()));
			values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
			values.put(ArticleColumns.PUBLICATION_ID.getName(), Long.valueOf(article.getPublicationId()));
			values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
			values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
			values.put(ArticleColumns.THUMBNAIL_FILE.getName(), article.getThumbnailFile());
			contentValuesArray.add(values);
		}
		
		return contentValuesArray;
	}
	
	/**
	 * Search rows carry fewer columns: no issue id or date, publication id or thumbnail, while
	 * HAS_ACCESS is read from each article.
	 */
	public ArrayList<ContentValues> getSearchedArticlesValues(ArrayList<Article> articleArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Article article = new Article();
		ContentValues values;
		
		for (int i = 0; i < articleArray.size(); i++) {
			
			article = articleArray.get(i);
			values = new ContentValues();
			values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
			values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
			values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
			values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
			// The constant 1 is written for every row whatever the article holds, so each
			// converted article is marked in IS_SEARCHED.
			values.put(ArticleColumns.IS_SEARCHED.getName(), 1);
			values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
			values.put(ArticleColumns.HAS_ACCESS.getName(), Integer.valueOf(article.getHasAccess()));
			contentValuesArray.add(values);
		}
		
		return contentValuesArray;
	}
	
	/**
	 * Single-article form: returns one ContentValues instead of a list and includes ARTICLE_TEXT
	 * but not ISSUE_ID. A null article throws NullPointerException at the first getter.
	 */
	public ContentValues getArticleByIdValues(Article article) {
		
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
		// HAS_ACCESS is set to 1 rather than read from the article, unlike
		// getSearchedArticlesValues, getStreamArticlesValues and getEISelectArticlesValues.
		values.put(ArticleColumns.HAS_ACCESS.getName(), 1);
		values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
		values.put(ArticleColumns.ISSUE_DATE.getName(), Long.valueOf(article.getIssueDate()));
		values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
		values.put(ArticleColumns.PUBLICATION_ID.getName(), Long.valueOf(article.getPublicationId()));
		values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
		values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
		values.put(ArticleColumns.ARTICLE_TEXT.getName(), article.getArticleText());
		values.put(ArticleColumns.THUMBNAIL_FILE.getName(), article.getThumbnailFile());
		
		return values;
	}

	/**
	 * List counterpart of getArticleByIdValues that also writes IS_TOP and ISSUE_ID, again setting
	 * HAS_ACCESS to 1 for every row.
	 */
	public ArrayList<ContentValues> getFullArticleValues(ArrayList<Article> articleArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Article article = new Article();
		ContentValues values;
		
		for (int i = 0; i < articleArray.size(); i++) {
			
			article = articleArray.get(i);
			values = new ContentValues();
			values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
			values.put(ArticleColumns.HAS_ACCESS.getName(), 1);
			values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
			values.put(ArticleColumns.IS_TOP.getName(), Integer.valueOf(article.getIsTop()));
			values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
			values.put(ArticleColumns.PUBLICATION_ID.getName(), Long.valueOf(article.getPublicationId()));
			values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
			values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
			values.put(ArticleColumns.ARTICLE_TEXT.getName(), article.getArticleText());
			values.put(ArticleColumns.ISSUE_DATE.getName(), Long.valueOf(article.getIssueDate()));
			values.put(ArticleColumns.ISSUE_ID.getName(), Integer.valueOf(article.getIssueId()));
			values.put(ArticleColumns.THUMBNAIL_FILE.getName(), article.getThumbnailFile());
			contentValuesArray.add(values);
			
		}
		
		
		return contentValuesArray;
	}

    /**
     * Stream rows take HAS_ACCESS from the article and add STREAM_ID from getStreamId();
     * ARTICLE_TEXT is not written.
     */
    public ArrayList<ContentValues> getStreamArticlesValues(ArrayList<Article> articleArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Article article = new Article();
		ContentValues values;
		
		for (int i = 0; i < articleArray.size(); i++) {
			
			article = articleArray.get(i);
			values = new ContentValues();
			values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
			values.put(ArticleColumns.HAS_ACCESS.getName(), Integer.valueOf(article.getHasAccess()));
			values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
			values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
			values.put(ArticleColumns.ISSUE_ID.getName(), Integer.valueOf(article.getIssueId()));
			values.put(ArticleColumns.ISSUE_DATE.getName(), Long.valueOf(article.getIssueDate()));
			values.put(ArticleColumns.PUBLICATION_ID.getName(), Long.valueOf(article.getPublicationId()));
			values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
			values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
			values.put(ArticleColumns.STREAM_ID.getName(), Long.valueOf(article.getStreamId()));
			values.put(ArticleColumns.THUMBNAIL_FILE.getName(), article.getThumbnailFile());
			contentValuesArray.add(values);
			
		}
		
		
		return contentValuesArray;
	}
	
	/**
	 * Same column set as getStreamArticlesValues except that NEWSLETTER_ID replaces STREAM_ID.
	 */
	public ArrayList<ContentValues> getEISelectArticlesValues(ArrayList<Article> articleArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Article article = new Article();
		ContentValues values;
		
		for (int i = 0; i < articleArray.size(); i++) {
			
			article = articleArray.get(i);
			values = new ContentValues();
			values.put(ArticleColumns.ARTICLE_ID.getName(), Long.valueOf(article.getArticleId()));
			values.put(ArticleColumns.HAS_ACCESS.getName(), Integer.valueOf(article.getHasAccess()));
			values.put(ArticleColumns.ARTICLE_TITLE.getName(), article.getArticleTitle());
			values.put(ArticleColumns.ARTICLE_PROMO.getName(), article.getArticlePromo());
			values.put(ArticleColumns.ISSUE_ID.getName(), Integer.valueOf(article.getIssueId()));
			values.put(ArticleColumns.ISSUE_DATE.getName(), Long.valueOf(article.getIssueDate()));
			values.put(ArticleColumns.PUBLICATION_ID.getName(), Long.valueOf(article.getPublicationId()));
			values.put(ArticleColumns.PUBLICATION_TITLE.getName(), article.getPublicationTitle());
			values.put(ArticleColumns.RELEASE_DATE.getName(), Long.valueOf(article.getReleaseDate()));
			values.put(ArticleColumns.NEWSLETTER_ID.getName(), Long.valueOf(article.getNewsletterId()));
			values.put(ArticleColumns.THUMBNAIL_FILE.getName(), article.getThumbnailFile());
			contentValuesArray.add(values);
			
		}
		
		
		return contentValuesArray;
	}

	/**
	 * Publications map to five columns, including ORDER and LATEST_ISSUE_ID, with ids boxed as
	 * Long and the access flag and order as Integer.
	 */
	public ArrayList<ContentValues> getPublicationValues(ArrayList<Publication> pubArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Publication publication = new Publication();
		ContentValues values;
		
		for (int i = 0; i < pubArray.size(); i++) {
			
			publication = pubArray.get(i);
			values = new ContentValues();
			values.put(PublicationColumns.PUBLICATION_ID.getName(), Long.valueOf(publication.getPublicationId()));
			values.put(PublicationColumns.HAS_ACCESS.getName(), Integer.valueOf(publication.getHasAccess()));
			values.put(PublicationColumns.ORDER.getName(), Integer.valueOf(publication.getOrder()));
			values.put(PublicationColumns.PUBLICATION_TITLE.getName(), publication.getPublicationTitle());
			values.put(PublicationColumns.LATEST_ISSUE_ID.getName(), Long.valueOf(publication.getLatestIssueId()));
			
			contentValuesArray.add(values);
		}
		
		
		return contentValuesArray;
	}

	/**
	 * Subscriptions write only three columns and no id column; IS_TRIAL goes in as a Boolean
	 * object rather than the Integer flags used for the article and publication columns.
	 */
	public ArrayList<ContentValues> getSubscriptionValues(ArrayList<Subscription> subArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Subscription subscription = new Subscription();
		ContentValues values;
		
		for (int i = 0; i < subArray.size(); i++) {
			
			subscription = subArray.get(i);
			values = new ContentValues();
			values.put(SubscriptionColumns.EXPIRE_DATE.getName(), Long.valueOf(subscription.getExpirationDate()));
			values.put(SubscriptionColumns.IS_TRIAL.getName(), Boolean.valueOf(subscription.getIsTrial()));
			values.put(SubscriptionColumns.SUBSCRIPTION_NAME.getName(), subscription.getSubscriptionName());
			contentValuesArray.add(values);
			
		}
		
		return contentValuesArray;
	}

	/**
	 * Issues map four fields; the publication reference goes under PUBLICAT_ID, and the issue id
	 * and date are boxed as Long.
	 */
	public ArrayList<ContentValues> getIssuesValues(ArrayList<Issue> issueArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Issue issue = new Issue();
		ContentValues values;
		
		for (int i = 0; i < issueArray.size(); i++) {
			
			issue = issueArray.get(i);
			values = new ContentValues();
			values.put(IssueColumns.ISSUES_ID.getName(), Long.valueOf(issue.getIssueId()));
			values.put(IssueColumns.ISSUES_DATE.getName(), Long.valueOf(issue.getIssueDate()));
			values.put(IssueColumns.ISSUES_TITLE.getName(), issue.getIssueTitle());
			values.put(IssueColumns.PUBLICAT_ID.getName(), Long.valueOf(issue.getPublicationId()));
			contentValuesArray.add(values);
			
		}
		
		return contentValuesArray;
	}

	/**
	 * Streams map the access flag, id and name; STREAM_HAS_ACCESS is boxed as Integer and
	 * STREAM_ID as Long.
	 */
	public ArrayList<ContentValues> getStreamsValues(ArrayList<Stream> streamArray) {
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		Stream stream = new Stream();
		ContentValues values;
		
		for (int i = 0; i < streamArray.size(); i++) {
			
			stream = streamArray.get(i);
			values = new ContentValues();
			values.put(StreamColumns.STREAM_HAS_ACCESS.getName(), Integer.valueOf(stream.getHasAccess()));
			values.put(StreamColumns.STREAM_ID.getName(), Long.valueOf(stream.getStreamId()));
			values.put(StreamColumns.STREAM_NAME.getName(), stream.getStreamName());
			contentValuesArray.add(values);
			
		}
		
		return contentValuesArray;
	}
	
	
	/**
	 * EISelect entries write the name, created and expire dates, and id; both dates and the id are
	 * boxed as Long.
	 */
	public ArrayList<ContentValues> getEISelectValues(ArrayList<EISelect> eiSelects){
		
		ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
		EISelect eiSelect = new EISelect();
		ContentValues values;
		
		for (int i = 0; i < eiSelects.size(); i++) {
			eiSelect = eiSelects.get(i);
			values = new ContentValues();
			
			values.put(EISelectColumns.NEWSLETTER_NAME.getName(), eiSelect.getNewsletterName());
			values.put(EISelectColumns.CREATED_DATE.getName(), Long.valueOf(eiSelect.getCreatedDate()));
			values.put(EISelectColumns.EXPIRE_DATE.getName(), Long.valueOf(eiSelect.getExpireDate()));
			values.put(EISelectColumns.NEWSLETTER_ID.getName(), Long.valueOf(eiSelect.getNewsletterId()));
			
			contentValuesArray.add(values);
		}	
		
		
		return contentValuesArray;
	}
	
	
}
