/*
 * Measures a Volley NetworkImageView so its height follows the loaded drawable's aspect ratio at
 * the given width. Without a drawable it takes both sizes straight from the measure specs.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public class CustomNetWorkImage extends NetworkImageView {

	public CustomNetWorkImage(Context context) {
		super(context);
	}

	public CustomNetWorkImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();

		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (d != null) {
			
			int dh = d.getIntrinsicHeight();
			int dw = d.getIntrinsicWidth();
			Log.d("b size", "h:" + dh + " / w:" + dw);
			// For example, a 400 by 200 drawable at width 1080 gives a height of 540.
			height = (int) ((double) dh / dw * width);
			Log.d("b size", height + "");

		}

		setMeasuredDimension(width, height);
	}

}
