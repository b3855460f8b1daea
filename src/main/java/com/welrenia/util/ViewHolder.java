/*
 * Caches the child views of one adapter row. get inflates a new row layout and stores the holder
 * as its tag when no view is recycled; otherwise it pulls the holder back from the recycled view's
 * tag and updates its position. Setters look child views up through a per-row id cache and return
 * the holder for chaining.
 */
package com.welrenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private final SparseArray<View> views;
    private View convertView;
    private int position;


    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        convertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {

        // A non-null convertView must have been produced by this class, since its tag is cast back
        // to ViewHolder.
        if (convertView == null) {

            return new ViewHolder(context, parent, layoutId, position);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    /**
     * 获取convertView
     */
    public View getConvertView() {

        return convertView;

    }

    /**
     * 通过控件的id获取对应的控件
     *
     * @param viewId 控件的ID
     */
    public <T extends View> T getView(int viewId) {

        // findViewById runs only on the first lookup of an id; a null result is stored too, so a
        // missing id is simply searched again next time.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast: a type mismatch surfaces as ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    /**
     * 设置TextView的值
     */
    public ViewHolder setText(int viewId, String text) {

        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置一个ImageView的图片
     *
     * @param viewId     ImageView控件id
     * @param resourceId 资源id
     */

    public ViewHolder setImageResource(int viewId, int resourceId) {

        ImageView iv = getView(viewId);
        iv.setImageResource(resourceId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {

        ImageView iv = getView(viewId);
        iv.setImageBitmap(bm);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        // Returns the shared loader; the 3 workers and LIFO order only apply if no loader exists
        // yet.
        ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.TaskOrder.LIFO);
        imageLoader.loadImage(url, (ImageView) getView(viewId));
        return this;
    }

    public int getPosition() {
        return position;
    }
}
