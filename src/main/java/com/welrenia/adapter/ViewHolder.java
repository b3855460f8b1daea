/*
 * Inflates a row layout once, stores itself as that row's tag, and caches child views by id so
 * binds of a recycled row do not search the layout again. get returns the tagged holder for a
 * recycled view or builds a new one.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
	private final String holderName = "ViewHolder";
	private SparseArray<View> views;
	private View convertView;
	public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.views = new SparseArray<View>();
		// Passing the parent with attach set to false gives the row layout params from the parent
		// and leaves adding the row to the list.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// A non-null convertView must carry a ViewHolder tag, which only the constructor sets.
		return (ViewHolder) convertView.getTag();
	}
	
	// 缓存查找过的子View
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // An id that is not in the layout caches null, so it is searched again on the next
            // call.
            views.put(id, view);
        }
        return (T) view;
    }
	
	public View getConvertView() {
		return convertView;
	}
	
}
