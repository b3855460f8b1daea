/*
 * Shows an about screen whose three text rows each open another screen, and marks the update row
 * when MainActivity has flagged a newer version. initData builds the layout and makes this
 * activity the click listener, so onClick can route each tap by view id. onResume and onPause
 * bracket the page for Umeng analytics under one page name.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;

/**
 * 关于「同病相连」
 * 
 */
public class AboutPLMActivity extends BaseActivity {
	/**
	 * The same name goes to onPageStart in onResume and onPageEnd in onPause, so both calls refer
	 * to one page.
	 */
	private final String pageName = "AboutPLMActivity";
	private final String title = "关于同病相连";
	private final String backText = "返回";
	private TextView logoTextView;
	private TextView updateTextView;// 版本更新
	private TextView disclaimerTextView;// 免责声明
	private TextView suggestTextView;// 意见反馈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		// 设置内容界面
		addContentLayout(R.layout.activity_about_plm);
		logoTextView = (TextView) findContentView(R.id.aboutplm_logoTextView);
		updateTextView = (TextView) findContentView(R.id.aboutplm_updateTextView);
		disclaimerTextView = (TextView) findContentView(R.id.aboutplm_disclaimerTextView);
		suggestTextView = (TextView) findContentView(R.id.aboutplm_suggestTextView);

		// 绑定监听事件
		updateTextView.setOnClickListener(this);
		disclaimerTextView.setOnClickListener(this);
		suggestTextView.setOnClickListener(this);

		configureTopBar(title, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
				View.GONE, null, 0, 0);
		// 新版本时，标记提示
		if (MainActivity.updateAvailable) {
			findViewById(R.id.redspan2_textview).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first. Ids not listed below fall through with no
		// action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aboutplm_updateTextView: // 版本更新
			startActivityWithJson(null, UpdateActivity.class);
			break;

		case R.id.aboutplm_disclaimerTextView: // 免责申明
			startActivityWithJson(null, DisclaimerActivity.class);
			break;
		case R.id.aboutplm_suggestTextView: // 意见反馈
			startActivityWithJson(null, FeedbackActivity.class);
			break;
		}
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(pageName);

		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(pageName);

		com.umeng.analytics.MobclickAgent.onPause(this);
	}

}
