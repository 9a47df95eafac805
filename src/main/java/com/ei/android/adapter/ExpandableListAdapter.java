/*
 * Backs an ExpandableListView with named groups of Article rows. groups and articles are parallel
 * lists: the article list at index i belongs to groups.get(i). The constructor makes one empty
 * list per starting group, and addItem appends a name and a list together when a new group name
 * arrives. addItemsToGroup replaces a group's contents. Child rows show article fields, an HTML
 * promo, a thumbnail through ImageLoader, a read tint, and either an arrow or a minus icon chosen
 * by removeFlag. Group headers change background with the expanded state.
 */
package com.ei.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.android.App;
import com.ei.android.R;
import com.ei.android.domain.Article;
import com.ei.android.utils.Utilities;
import com.ei.android.utils.images.ImageLoader;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	private final String BASE_URL = "http://www.news-portal.example";
	private Context context;
	/**
	 * Passed to ImageLoader.DisplayImage with each thumbnail request.
	 */
	Activity activity;
    /**
     * The caller's list itself; addItem appends new group names to it, so the caller sees them
     * too.
     */
    private ArrayList<String> groups;
    /**
     * articles.get(i) holds the children of groups.get(i); both lists must keep the same length
     * for getChildrenCount to work on every group.
     */
    private ArrayList<ArrayList<Article>> articles;
    /**
     * Set through setRemoveflag and read only in getChildView, where it switches one group's arrow
     * icon to a minus.
     */
    private boolean removeFlag;
    private ImageLoader imageLoader;
    
    public ExpandableListAdapter(Activity activity, Context context, ArrayList<String> groups) {
    	this.activity = activity;
    	this.context = context;
        this.groups = groups;
        this.removeFlag = false;
        this.imageLoader = new ImageLoader(context);
        
        articles = new ArrayList<ArrayList<Article>>();
        for (int i = 0; i < groups.size(); i++) {
        	articles.add(new ArrayList<Article>());
        }
    }
    
    /**
     * Removes by index, so later children shift down by one; a position out of range throws
     * IndexOutOfBoundsException. The list view changes only after notifyDataSetChanged.
     */
    public void removeItem(int groupposition, int childPosition) {
    	articles.get(groupposition).remove(childPosition);
    }

    /**
     * Example: with groups ["A","B"] and two child lists, addItem(x, "C") appends "C" at index 2,
     * adds a third list because 2 < 3, and puts x in it. With duplicate names, indexOf picks the
     * first one.
     */
    public void addItem(Article article, String group) {
	    	
    		if (!groups.contains(group)) {
	            groups.add(group);
    		}
            int index = groups.indexOf(group);
            // At most one list is added, which is enough because a new group is always appended
            // exactly one place past the last existing list.
            if (articles.size() < index + 1) {
                articles.add(new ArrayList<Article>());
            }
            articles.get(index).add(article);
           
    }
    
    /**
     * Clears the group's existing children first, then appends each article through addItem. An
     * unknown group name is created by the first addItem, so an empty articlesList leaves an
     * unknown group uncreated and a known group empty.
     */
    public void addItemsToGroup(ArrayList<Article> articlesList, String group) {
    	if (groups.indexOf(group) >= 0 && articles.size() > groups.indexOf( group)) {
    		articles.get(groups.indexOf(group)).clear();
    	}
    	for (int i = 0; i < articlesList.size(); i++) {
    		addItem(articlesList.get(i), group);    				
    	}
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return articles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return articles.get(groupPosition).get(childPosition).getArticleId();
    }

    @Override
    public View getChildView( int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	Article article = (Article) getChild(groupPosition, childPosition);
         EIItemViewHolder listItemHolder;
         // A recycled row already carries its holder as the tag, so it is only refilled.
         if (convertView == null) {
                 LayoutInflater inflater = LayoutInflater.from(context);
                 // Inflated without a parent, so the root's layout_ attributes in the XML are not
                 // applied as layout params.
                 convertView = inflater.inflate(R.layout.list_item_article, null);

                 listItemHolder = new EIItemViewHolder();
                 listItemHolder.txtArticleTitle = (TextView) convertView.findViewById(R.id.txt_article_title);
                 listItemHolder.txtPublicationTitle = (TextView) convertView.findViewById(R.id.txt_publication_title);
                 listItemHolder.txtReleaseDate = (TextView) convertView.findViewById(R.id.txt_article_release_date);
                 listItemHolder.txtArticlePromo = (TextView) convertView.findViewById(R.id.txt_article_promo);
                 listItemHolder.imgThumb = (ImageView) convertView.findViewById(R.id.img_article);
                 listItemHolder.imgArrow = (ImageView) convertView.findViewById(R.id.sign);
                 listItemHolder.topLayerItemArticle = (LinearLayout) convertView.findViewById(R.id.top_layer_item_article);
                 
                 convertView.setTag(listItemHolder);
         } else {
        	 	listItemHolder = (EIItemViewHolder) convertView.getTag();
         }
         // The thumbnail is bound before the text fields, in the same way as the cursor adapters.
         String imgUrl =  article.getThumbnailFile();
         if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
         imgUrl = BASE_URL + imgUrl;
         	listItemHolder.imgThumb.setTag(imgUrl);
         	imageLoader.DisplayImage(imgUrl, activity, listItemHolder.imgThumb);
         } else {
         	// A recycled row drops the image, and any load still due, of the article it showed.
         	listItemHolder.imgThumb.setTag(null);
         	listItemHolder.imgThumb.setImageDrawable(null);
         }
         
         
         
         listItemHolder.txtArticleTitle.setText(article.getArticleTitle());
         listItemHolder.txtPublicationTitle.setText(article.getPublicationTitle());
         listItemHolder.txtReleaseDate.setText(Utilities.longToDate(article.getIssueDate()));
         // The promo is parsed as HTML, so its markup shows as styled text while the other fields
         // are set as plain strings.
         listItemHolder.txtArticlePromo.setText(Html.fromHtml(article.getArticlePromo()));
         // The minus icon appears only when removeFlag is set and the row is in the group at
         // position 3; every other row gets the right arrow.
         if (removeFlag && groupPosition == 3) {
        	 listItemHolder.imgArrow.setImageResource(R.drawable.minus);
         } else {
        	 listItemHolder.imgArrow.setImageResource(R.drawable.article_arrow_right);
         }
         // A read flag of 0 gives the unread colour; the braceless else covers only the next
         // statement.
         if(article.getIsRead() ==0) {
        	 listItemHolder.topLayerItemArticle.setBackgroundColor(App.getInstance().getResources().getColor(R.color.article_item_no_read));
         } else
        	 listItemHolder.topLayerItemArticle.setBackgroundColor(App.getInstance().getResources().getColor(R.color.article_item_read));
         return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return articles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position, so ids follow positions whenever groups are added.
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_group_article, null);
        }
        // Group rows keep no holder, so the title view is looked up on each call.
        TextView tv = (TextView) convertView.findViewById(R.id.row_name);
        // An expanded header gets the orange bar and a collapsed one the black bar, set on every
        // call because headers are recycled.
        if (isExpanded) {
        	convertView.setBackgroundResource(R.drawable.titlebar_orange);
        } else {
        	convertView.setBackgroundResource(R.drawable.titlebar_black);
        }
        tv.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Returns the group's article ids in child order; a group holding articles with ids 7 and 9
     * gives [7, 9], and an empty group gives an empty array.
     */
    public long[] getAllArticlesId(int groupPosition) {
    	ArrayList<Article> arrayArticles = articles.get(groupPosition);
    	long[] arrayId = new long[arrayArticles.size()];
    	int i = 0; 
    	for (Article article : arrayArticles) {
    		arrayId[i] = article.getArticleId();
    		i++;	
    	}
    	return arrayId;
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// Returning false leaves the click unconsumed, so the list's own default handling still
		// runs.
		return false;
	}
	
	/**
	 * The new value takes effect only as child rows are rebound, for example after
	 * notifyDataSetChanged.
	 */
	public void setRemoveflag(boolean flag) {
		this.removeFlag = flag;
	}
	
	/**
	 * Caches a child row's views, including the arrow icon that removeFlag switches.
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
