/*
 * A RelativeLayout that inflates the circle-icon layout, gives its image a default user drawable
 * as background, and adds the inflated tree as its child.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.R;

/**
 * 圆形自定义组件
 */
public class TCircleIcon extends RelativeLayout {
	private TextView labelView; // 提示文本
	private ImageView iconView; // 图片

	@SuppressLint("InflateParams")
	public TCircleIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.t_circleicon, null);
		iconView = (ImageView) v.findViewById(R.id.t_circleicon_icon_IV);
		iconView.setBackgroundResource(R.drawable.default__user_boy);
		addView(v);
	}

	public ImageView getmIconIV() {
		return iconView;
	}

	/**
	 * Only the field changes. The image already added to the layout stays in place and keeps its
	 * background.
	 */
	public void setmIconIV(ImageView mIconIV) {
		this.iconView = mIconIV;
	}

}
