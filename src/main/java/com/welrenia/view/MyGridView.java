/*
 * A GridView that always lays out every row at full height, so it can sit inside a scrolling
 * parent without scrolling by itself.
 */
package com.welrenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// 不限制高度，显示全部子项
    	heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
    	// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is a size that fits
    	// the remaining bits, and AT_MOST lets the grid report the height of all its rows.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
