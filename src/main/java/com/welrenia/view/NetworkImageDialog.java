/*
 * Transparent-framed dialog that shows one image from a URL through the shared image loader. It is
 * sized to 85% of the screen width, placed above center, and closes on a touch outside it.
 */
package com.welrenia.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.web.network.NetworkRequestManager;

public class NetworkImageDialog extends Dialog {

	/**
	 * Runs as a field initializer, which Java runs after the Dialog constructor, so
	 * getLayoutInflater already has a context here.
	 */
	private View contentView = getLayoutInflater().inflate(
			R.layout.tdc_pic_dialog, null);

	public NetworkImageDialog(Context context, String url) {
		super(context, R.style.transparentFrameWindowStyle);
		NetworkImageView networkImageView = (NetworkImageView) contentView
				.findViewById(R.id.network_tdc_pic_networkimageview);
		setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		networkImageView.setImageUrl(url, NetworkRequestManager
				.requireInstance().getImageLoader());
	}

	@Override
	public void show() {
		WindowManager wm = this.getWindow().getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// With center gravity, y is an offset from the center, so -120 lifts the window 120 pixels
		// up; the width is 85% of the display, e.g. 918 on a 1080-pixel-wide screen.
		lp.y = -120;
		lp.width = (int) (0.85f * metrics.widthPixels);
		getWindow().setAttributes(lp);

		this.setCanceledOnTouchOutside(true);
		super.show();
	}
}
