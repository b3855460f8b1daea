/*
 * Hosts the treatment-center web page in a WebView with JavaScript enabled and hides the shared
 * top and bottom bars. A back press first steps through the WebView's own history. Once there is
 * no page left to go back to, it starts MainActivity. Lifecycle hooks register the current
 * activity and mark the start and end of the page for analytics.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;

/**
 * 诊疗中心
 */
public class DTCWebViewActivity extends BaseActivity
{
    private final String logTag = DTCWebViewActivity.class.getSimpleName();

    private final String title = "诊疗中心";
    private final String backText="返回";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The shared top bar is hidden here, even though initViews still fills in its title and
        // back text.
        getTopBar().setVisibility(View.INVISIBLE);/*设置顶部标题栏目隐藏*/
        hideBottomBars();
    }

    @Override
    protected void onStart(){
        ((PKMApplication)getApplication()).setCurrentActivity(this);   /*this 某一个被调用界面*/
        super.onStart();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        addContentLayout(R.layout.activity_dtcweb_view);

        webView=(WebView)findContentView(R.id.wb_DTC_webView);
        // The lint warning for enabling JavaScript is suppressed on initViews because of this
        // call.
        webView.getSettings().setJavaScriptEnabled(true);
        // Focus is requested so the WebView can take key and text input as soon as the page
        // appears.
        webView.requestFocus();
        webView.loadUrl("http://m.guahao.zjol.com.cn/app/#/home");

        configureTopBar(title, getTopBarTitleColor(), 0, 0, backText,
                getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back step inside the WebView is reported as handled. Other keys, and the back
        // press that starts MainActivity, return false.
        boolean handled = false;
        if(webView.canGoBack()&&keyCode==KeyEvent.KEYCODE_BACK){
            webView.goBack();
            handled = true;
        }else if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
        }
        return handled;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume, and both use logTag as the page name.
        com.umeng.analytics.MobclickAgent.onPageEnd(logTag);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(logTag);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
