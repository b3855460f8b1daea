/*
 * Adapts a caller-owned list for an AdapterView. Count, item and id come straight from that list,
 * and the id is simply the position. getView fetches a row holder through ViewHolder.get using the
 * fixed layout id and the position, lets the subclass fill it through convert, and returns the
 * holder's view.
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
 * Base list adapter where subclasses only implement convert. Creating and reusing the row holder
 * goes through ViewHolder.get with the layout id given here.
 */
public abstract class SelectPhotoCommonAdapter<T> extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * Kept by reference, so changes the caller makes appear only after notifyDataSetChanged.
     */
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public SelectPhotoCommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items are inserted, removed or moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        // convert runs on every getView, recycled rows included, so it must reset every view it
        // touches.
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    private ViewHolder getViewHolder(int position, View convertView,
            ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent,  mItemLayoutId, position);
    }

}
