/*
 * Binds EI Select rows to list items. newView inflates newsletter_list_item and keeps its title
 * view in a holder set as the view's tag. bindView reuses that holder to write the NEWSLETTER_NAME
 * column, so findViewById runs once per row view rather than once per bind.
 */
package com.ei.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ei.android.R;
import com.ei.android.provider.EISelectQuery;

/**
 * Shows the name of each EI Select row; the cursor must use EISelectQuery's projection.
 */
public class EISelectAdapter extends CursorAdapter {

	public EISelectAdapter(Activity activity, Cursor c) {
		// false turns off automatic requery, so the cursor is refreshed only when the caller swaps
		// it.
		super(activity, c, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is the holder newView set, because every view passed to bindView was made by
		// newView.
		EISelectViewHolder listItem = (EISelectViewHolder) view.getTag();
		listItem.eiSelectTitle.setText(cursor.getString(EISelectQuery.NEWSLETTER_NAME));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so layout parameters on the item's root are not applied against
		// the list.
		View view = inflater.inflate(R.layout.newsletter_list_item, null);
		EISelectViewHolder listItem = new EISelectViewHolder();
		listItem.eiSelectTitle = (TextView) view.findViewById(R.id.txt_publication_title);
		view.setTag(listItem);
		return view;
	}

	public class EISelectViewHolder {
		TextView eiSelectTitle;
	}
}
