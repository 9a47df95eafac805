/*
 * Shows a flat list of SearchParameter check boxes. Each click flips the parameter's selected flag
 * in place, so the list passed in holds the user's choices.
 */
package com.ei.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.ei.android.R;
import com.ei.android.domain.SearchParameter;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter implements ListAdapter {
	/**
	 * The caller's list itself, whose elements getView's click listener changes through
	 * setIsSelected.
	 */
	private ArrayList<SearchParameter> rows;
	
	private LayoutInflater inflater;
	
	public SearchAdapter(Context context, ArrayList<SearchParameter> rows) {
		this.rows = rows;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public SearchParameter getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the parameter's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_search_param, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.chbSearchParam = (CheckBox) convertView.findViewById(R.id.chb_search_param);
                convertView.setTag(viewHolder);
        } else {
                viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Final so the click listener below can capture this row's parameter.
        final SearchParameter searchParameter = rows.get(position);
        viewHolder.chbSearchParam.setText(searchParameter.getName());
        // setChecked does not fire an OnClickListener, so binding the state never flips the flag.
        viewHolder.chbSearchParam.setChecked(searchParameter.getIsSelected());
        // A new listener replaces the old one on every bind, so a recycled check box always
        // toggles the parameter it now shows.
        viewHolder.chbSearchParam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check box has already flipped its own checked state on click, so flipping
				// the flag keeps the two in step.
				if(searchParameter.getIsSelected()) {
					searchParameter.setIsSelected(false);
				} else {
					searchParameter.setIsSelected(true);
				}
				
			}
		});

        return convertView;
	}
	
	static class ViewHolder {
		CheckBox chbSearchParam;
	}

}
