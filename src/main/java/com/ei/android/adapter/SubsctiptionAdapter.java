/*
 * Shows subscription rows from a cursor in a list. newView inflates each row layout once and
 * caches its two text views in a holder stored as the view's tag. bindView reads that holder back
 * to fill in the publication name and an expiry text.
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
import com.ei.android.utils.Utilities;

public class SubsctiptionAdapter extends CursorAdapter {

    public SubsctiptionAdapter(Activity context, Cursor cursor) {
        super(context, null);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        // The tag is always a holder here because newView sets it on every row view it creates,
        // and CursorAdapter only passes views made by newView to bindView.
        SubsctiptionItemViewHolder listItem = (SubsctiptionItemViewHolder) v.getTag();
        // Indexes 1 and 3 are the expire-date and subscription-name columns of the SUBSCRIPTION
        // table in DatabaseController when a query selects all of its columns in table order.
        listItem.txtPublicationName.setText(c.getString(3));

        // An expire value of 0 gets a fixed trial label; any other value is formatted by
        // Utilities.subscriptionLongToDate.
        if (c.getLong(1) == 0) {
            listItem.txtPublicationDate.setText("Trial. No expire date.");
        } else {
            listItem.txtPublicationDate.setText(Utilities.subscriptionLongToDate(c.getLong(1)));
        }


    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.list_item_subscription, null);

        // The holder saves repeated findViewById lookups each time a recycled row is bound again.
        SubsctiptionItemViewHolder listItem = new SubsctiptionItemViewHolder();
        listItem.txtPublicationName = (TextView) v.findViewById(R.id.txt_publication_name);
        listItem.txtPublicationDate = (TextView) v.findViewById(R.id.txt_publication_date);
        v.setTag(listItem);

        return v;
    }

    public class SubsctiptionItemViewHolder {

        TextView txtPublicationName;
        TextView txtPublicationDate;
    }

}
