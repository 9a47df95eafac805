/*
 * Defines how a wheel-style widget gets its item views: an item count, a view per index or an
 * empty placeholder (each may reuse convertView), and observer registration for data-change
 * notices.
 */
package com.ei.android.adapter.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    public abstract View getItem(int index, View convertView, ViewGroup parent);

    public abstract View getEmptyItem(View convertView, ViewGroup parent);

    public abstract int getItemsCount();

    public abstract void registerDataSetObserver(DataSetObserver dataSetObserver);

    public abstract void unregisterDataSetObserver(DataSetObserver dataSetObserver);
}
