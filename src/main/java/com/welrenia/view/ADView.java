/*
 * Shows one advertisement item as a network-loaded picture on a colored background, inflated from
 * ad_item_layout and placed inside this RelativeLayout. Callers set the picture path with setPic
 * and the background with setBackgroud. They also attach a link and an Advertisement object, which
 * this view only stores for them and never displays. Pictures load through the shared Volley
 * ImageLoader held by NetworkRequestManager.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.bean.Advertisement;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

/**
 * UI控件 广告ITEM
 */
public class ADView extends RelativeLayout {

	private NetworkImageView adImage; // 广告图片
	private String title; // 标题
	private String url; // 链接
	private Context mContext;
	private RelativeLayout adContainer;
	private View itemView;
	private Advertisement advertisement;
	private String TAG = ADView.class.getSimpleName();
	
	public ADView(Context context) {
		super(context);
		init(context);
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		this.mContext = context;
		// 将layout转为view引入
		itemView = LayoutInflater.from(mContext).inflate(
				R.layout.ad_item_layout, null);
		adImage = (NetworkImageView) itemView.findViewById(R.id.network_pic_html_ad_networkImageview);
		adContainer = (RelativeLayout) itemView
				.findViewById(R.id.rl_ad_html5_3_relativelayout);
		// 设置RelativeLayout.LayoutParams，宽高自适应内容

		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Every constructor goes through init, so the child tree exists before any setter runs.
		// Because inflation used a null parent, these WRAP_CONTENT params replace whatever size
		// the layout root declared.
		addView(itemView, lp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	public void setPic(String path) {
		// 获取图片管理器
		ImageLoader mImageLoader = NetworkRequestManager.requireInstance()
				.getImageLoader();
		// The path is appended to the server base URL with no separator added, so it must match
		// how the base URL ends.
		adImage.setImageUrl(ServerConfig.httpBaseUrl + path,
				mImageLoader);
	}

	public NetworkImageView getAdPicNetworkImageView() {
		return adImage;
	}

	public void setAdPicNetworkImageView(NetworkImageView adImage) {
		// This replaces only the reference, and the inflated image stays in the layout, so setPic
		// then loads into the new view instead.
		this.adImage = adImage;
	}
	public void setTitle(String title) {
		// 标题不在此控件中显示
	}
	/**
	 * 
	 * @param color
	 * 根据颜色字符串设置背景
	 */
	public void setBackgroud(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name and throws
		// IllegalArgumentException otherwise; "#FF0000", for example, paints the container red.
		adContainer.setBackgroundColor(Color.parseColor(color));
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}


	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}



}
