/*
 * Base adapter for ListView-style lists. It answers count, item and id from the stored list. For
 * each row it gets a ViewHolder from ViewHolder.get, then passes the holder and the item to the
 * subclass's bindView. The list is kept by reference, so a subclass that keeps and changes the
 * same list changes what getCount reports after notifyDataSetChanged.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    private final String tag = "CommonAdapter";
    protected Context context;
    protected List<T> items;
    protected int layoutId;
    private int currentPosition;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        super();
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = obtainHolder(position, view, parent);
        T item = (T) getItem(position);
        bindView(holder, item);
        // Records the last position bound, which follows scrolling and is not a selection.
        currentPosition = position;
        getCurrentPosition();
        return holder.getConvertView();
    }

    private ViewHolder obtainHolder(int position, View view, ViewGroup parent) {
        return ViewHolder.get(context, view, parent, layoutId, position);
    }

    public abstract void bindView(ViewHolder holder, T item);

    public int getCurrentPosition() {
        return currentPosition;
    }

}
