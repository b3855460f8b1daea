/*
 * Lets the user choose how to look up a disease: by name, by body position or by department, each
 * option opening its own screen. initData binds the three layouts to this activity as click
 * listener. onClick maps the view id to the target screen after logging the choice. The analytics
 * calls in onResume and onPause share one page name.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;

public class ChooseDiseaseActivity extends BaseActivity {
	private final String pageName = "ChooseDiseaseActivity";
	private final String title = "病种选择";
	private final String backText = "返回";
	
	private RelativeLayout nameLayout;
	private RelativeLayout positionLayout;
	private RelativeLayout departmentLayout;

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
		addContentLayout(R.layout.activity_choose_disease);
		nameLayout = (RelativeLayout) findContentView(R.id.choosedisease_accordingToNameView);
		// The department field holds the view whose id says organ. onClick opens the department
		// screen for that id.
		departmentLayout = (RelativeLayout) findContentView(R.id.choosedisease_accordingToOrganView);
		positionLayout = (RelativeLayout) findContentView(R.id.choosedisease_accordingToPositionView);
		nameLayout.setOnClickListener(this);
		departmentLayout.setOnClickListener(this);
		positionLayout.setOnClickListener(this);
		
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
				View.GONE, null, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first. Any other id does nothing.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.choosedisease_accordingToNameView:
			Log.d(pageName, "按照名称");
			startActivityWithJson(null, DiseaseNameActivity.class);
			break;
		case R.id.choosedisease_accordingToPositionView:
			Log.d(pageName, "按照部位");
			startActivityWithJson(null, DiseasePositionActivity.class);
			break;
		case R.id.choosedisease_accordingToOrganView:
			Log.d(pageName, "按照科室");
			startActivityWithJson(null, DiseaseDepartmentActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(pageName);
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(pageName);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
}
