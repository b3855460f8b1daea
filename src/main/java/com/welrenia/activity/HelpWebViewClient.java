/*
 * Keeps navigation inside the same WebView by loading each clicked URL there and reporting the URL
 * as handled.
 */
package com.welrenia.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpWebViewClient extends WebViewClient{

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		//重写此方法表明点击网页里面的链接还是在当前的webview里跳转,不用新开浏览器
		view.loadUrl(url);
		return true;                                                               
	}
	
}
