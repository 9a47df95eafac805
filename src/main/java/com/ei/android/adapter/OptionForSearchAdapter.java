/*
 * Backs an ExpandableListView whose children are SearchParameter check boxes grouped under names.
 * groups and searchParameters are parallel lists: the list at index i holds the children of
 * groups.get(i). addItem takes the group from the parameter itself and appends a new name with a
 * new list when needed. Child rows show each parameter's name and show its selected flag as the
 * check state. Group headers change background with the expanded state.
 */
package com.ei.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ei.android.R;
import com.ei.android.domain.SearchParameter;

import java.util.ArrayList;

public class OptionForSearchAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	private Activity activity;
	private Context context;
    /**
     * The caller's list itself; addItem appends new group names to it.
     */
    private ArrayList<String> groups;
    /**
     * searchParameters.get(i) belongs to groups.get(i); the two lists must stay the same length
     * for getChildrenCount.
     */
    private ArrayList<ArrayList<SearchParameter>> searchParameters;
    private boolean removeFlag;
    
    public OptionForSearchAdapter(Activity activity, Context context, ArrayList<String> groups) {
    	this.activity = activity;
    	this.context = context;
        this.groups = groups;
        this.removeFlag = false;
        
        searchParameters = new ArrayList<ArrayList<SearchParameter>>();
        for (int i = 0; i < groups.size(); i++) {
        	searchParameters.add(new ArrayList<SearchParameter>());
        }
    }
    
    /**
     * Removes by index; later children shift down by one, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int groupPosition, int childPosition) {
    	searchParameters.get(groupPosition).remove(childPosition);
    }

    /**
     * Example: with groups ["Date"], a parameter whose getGroup() is "Source" makes groups
     * ["Date","Source"], adds a second list because 1 < 2, and lands in it. With duplicate names,
     * indexOf picks the first one.
     */
    public void addItem(SearchParameter searchParameter) {
            String group = searchParameter.getGroup();
            if (!groups.contains(group)) {
                    groups.add(group);
            }
            int index = groups.indexOf(group);
            if (searchParameters.size() < index + 1) {
            	searchParameters.add(new ArrayList<SearchParameter>());
            }
            searchParameters.get(index).add(searchParameter);
           
    }
    
    /**
     * The group argument only chooses which list is cleared first. Each parameter is then filed
     * under its own getGroup(), so a parameter of group "X" passed with group "Y" empties "Y" and
     * goes into "X".
     */
    public void addItemsToGroup(ArrayList<SearchParameter> searchParameterList, String group) {
    	if (groups.indexOf(group) >= 0 && searchParameters.size() > groups.indexOf( group)) {
    		searchParameters.get(groups.indexOf(group)).clear();
    	}
    	for (int i = 0; i < searchParameterList.size(); i++) {
    		addItem(searchParameterList.get(i));
    	}
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return searchParameters.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the parameter's own id.
        return searchParameters.get(groupPosition).get(childPosition).getSearchParameterId();
    }

    @Override
    public View getChildView( int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
         SearchParameter searchParameter = (SearchParameter) getChild(groupPosition, childPosition);
         EIItemViewHolder listItemHolder;
         // Fresh rows get a holder; recycled rows already carry one as their tag.
         if (convertView == null) {
                 LayoutInflater inflater = LayoutInflater.from(context);
                 // Inflated without a parent, so the root's layout_ attributes in the XML are not
                 // applied.
                 convertView = inflater.inflate(R.layout.list_item_option_for_search, null);

                 listItemHolder = new EIItemViewHolder();
                 listItemHolder.chbSearchOption = (CheckBox) convertView.findViewById(R.id.chb_search_option);
                 convertView.setTag(listItemHolder);
         } else {
        	 	listItemHolder = (EIItemViewHolder) convertView.getTag();
         }

         // Text and check state are set on every call so a recycled row does not keep the previous
         // parameter's state.
         listItemHolder.chbSearchOption.setText(searchParameter.getName());
         listItemHolder.chbSearchOption.setChecked(searchParameter.getIsSelected());
         
         return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return searchParameters.get(groupPosition).size();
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
        // A group's id is its position in groups.
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Headers use the same layout as the article lists and keep no holder, so the
                // title view is looked up each call.
                convertView = inflater.inflate(R.layout.list_group_article, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.row_name);
        // An expanded header gets the orange bar and a collapsed one the black bar.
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

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// Returning false leaves the click unconsumed, so the list's default handling runs.
		return false;
	}
	
	public void setRemoveflag(boolean flag) {
		this.removeFlag = flag;
	}
	
	/**
	 * Caches the row's check box so it is not looked up again on each rebind.
	 */
	public class EIItemViewHolder{
		CheckBox chbSearchOption;
	}
}
