/*
 * Shows stream titles from a cursor, one text view per row. Rows whose column at index 3 is 0 are
 * drawn in gray and all others in black. The constructor passes the cursor straight to
 * CursorAdapter with autoRequery off.
 */
package com.ei.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ei.android.R;

public class StreamsAdapter extends CursorAdapter {

	public StreamsAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	    StreamViewHolder listItem = (StreamViewHolder)view.getTag();
	    // Column index 2 is read as the row's title text.
	    listItem.StreamTitle.setText(cursor.getString(2));
	    // 0 in column 3 picks gray; any other value picks black.
	    if(cursor.getInt(3)==0) {
	    	listItem.StreamTitle.setTextColor(context.getResources().getColor(R.color.gray));
	    } else {
	    	listItem.StreamTitle.setTextColor(context.getResources().getColor(android.R.color.black));
	    }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    // Inflated without a parent, so the root's layout_ attributes in the XML are not applied.
	    View view = inflater.inflate(R.layout.newsletter_list_item, null);

	     // The holder saves bindView a findViewById lookup for the title on every rebind.
	     StreamViewHolder listItem = new StreamViewHolder();
	     listItem.StreamTitle = (TextView) view.findViewById(R.id.txt_publication_title);
	     view.setTag(listItem);

	     return view;
	}

	public class StreamViewHolder{
		TextView StreamTitle;
	}

}
