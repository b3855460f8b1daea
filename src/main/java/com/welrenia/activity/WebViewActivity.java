/*
 * Shows a fixed web page in a WebView under a top bar, with JavaScript enabled and page navigation
 * handed to HelpWebViewClient; the Back key steps back through the page history before leaving the
 * screen.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.welrenia.baseactivity.BaseActivity;

public class WebViewActivity extends BaseActivity {
	private final String TOPBARTITLE = "救助详情";
	private final String TOPBARLEFT = "返回";
	private final String TOPBARRIGHT2 = "收藏";
	/**
	 * Assigned in initData and read by onKeyDown, which therefore relies on initData having run.
	 */
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void initData() {
		configureTopBar(TOPBARTITLE, getTopBarTitleColor(), 0, 0, TOPBARLEFT,
				getTopBarLeftRightColor(), 0, 4, null, 0,
				0, 0, TOPBARRIGHT2, getTopBarLeftRightColor(), 0);
		// Must be added before findContentView can find the WebView inside it.
		addContentLayout(R.layout.activity_web_view);
		
		webview = (WebView)findContentView(R.id.help_webview);
		//设置可以支持javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://www.baidu.com/");
	
		// Installing a client keeps link navigation inside this WebView rather than passing it to
		// an outside browser.
		webview.setWebViewClient(new HelpWebViewClient());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's page history; only when there is no earlier page does it
		// pass the key to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
