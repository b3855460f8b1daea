/*
 * Shows an advertisement's web page in a JavaScript-enabled WebView. initData takes the
 * Advertisement serialized under TopFragment.TAG from the launching intent and loads its URL, or
 * shows a failure toast when the URL is empty. It then titles the top bar with the advertisement's
 * title and a back label.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Advertisement;
import com.welrenia.fragment.TopFragment;
import com.umeng.analytics.MobclickAgent;

public class URLActivity extends BaseActivity {
	private static final String TAG = URLActivity.class.getSimpleName();
	private final String loadingText = "资料";
	private final String backText = "返回";
	private Advertisement advertisement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		final Intent intent = getIntent();
		// Requires the launching intent to carry extras holding an Advertisement under
		// TopFragment.TAG. With no extras or no Advertisement, the calls below throw a
		// NullPointerException.
		advertisement = (Advertisement) intent.getExtras().getSerializable(TopFragment.TAG);
		String url = intent.getStringExtra("url");
		addContentLayout(R.layout.activity_url);
		WebView webView = (WebView) findContentView(R.id.wv_url_webview);

		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		
		webView.requestFocus();
		// TextUtils.isEmpty treats both null and "" as empty, so either case shows the toast and
		// loads nothing.
		if(TextUtils.isEmpty(advertisement.getAdvertisementUrl())){
			PKMApplication.showToast("加载网页失败", getApplicationContext());
		}else{
			// 设置Web视图
			webView.loadUrl(advertisement.getAdvertisementUrl());
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// On a load error the WebView is hidden, so the error page is not shown.
					view.setVisibility(View.INVISIBLE);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			});
		}
		// Runs whether or not the URL loaded, so the advertisement title shows even after the
		// failure toast.
		configureTopBar(advertisement.getAdvertisementTitle(), getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, View.GONE, null,  0, 0, View.GONE, null,  0, 0);
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	

	/**
	 * Page start and end are paired across onResume and onPause so Umeng times this screen under
	 * TAG.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
