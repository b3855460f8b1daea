/*
 * Generic list adapter over a List<T> with one row layout: count, item and id come from the list
 * by position. getView gets a holder from the ViewHolder class in the util package, hands it and
 * the item to the subclass's convert, and returns the holder's convert view. Subclasses only
 * implement convert.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welrenia.util.ViewHolder;

import java.util.List;

/**
 * 和ViewHolder关联的适配器
 * 
 * @param <T>
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutId;

    public ViewHolderAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(position, convertView, parent);
        // convert runs for new and recycled rows alike, so it must set every view it uses or old
        // values stay.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    private ViewHolder getHolder(int position, View convertView, ViewGroup parent) {
        // The context, layout id and position are passed on unchanged to the util ViewHolder.
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    public abstract void convert(ViewHolder viewHolder, T item);
}
