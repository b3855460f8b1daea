/*
 * Displays a static help screen: initViews hides the top line and the bottom bars, adds the
 * activity_using_dictionary layout and sets the title to "使用简介". onStart registers the activity in
 * the application's activity stack before calling super, and onResume and onPause report page
 * start and end to Umeng under the class's simple name.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.view.View;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用简介
 */
public class UsingDictionaryActivity extends BaseActivity{
	private final String tag = UsingDictionaryActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this); //添加当前活动到Activity栈
		super.onStart();
	}
	
	@Override
	public void initViews() {
		getTopLineView().setVisibility(View.GONE);
		hideBottomBars();
		addContentLayout(R.layout.activity_using_dictionary);
		getTopBar().getTitleTextView().setText("使用简介");
	}
	
	@Override
	public void onLeaveScreen() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this); 
	}
}
