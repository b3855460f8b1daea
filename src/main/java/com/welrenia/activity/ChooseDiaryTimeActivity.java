/*
 * Shows a fixed, non-refreshable list of years, from the current one back to startYear, each
 * carrying a twelve-slot month array for picking a diary period. buildDates fills the list before
 * the adapter is created. The diary type from the launching intent is passed to the adapter along
 * with it.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.ChooseDiaryTimeAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.DiaryDate;
import com.welrenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseDiaryTimeActivity extends BaseActivity {
	private final String pageName = "ChooseDiaryTime";
	/**
	 * The oldest year listed. If the device clock reads an earlier year, the list is empty.
	 */
	private final int startYear = 2015;
	private final int monthCount = 12;
	private final String title = "年度";
	private final String backText = "返回";
	private List<DiaryDate> dates;
	private PullToRefreshListView diaryListView;
	private ChooseDiaryTimeAdapter adapter;
	private String diaryType;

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
		diaryType = getIntent().getStringExtra("diaryType");
		addContentLayout(R.layout.activity_choose_diary_time);
		diaryListView = (PullToRefreshListView) findContentView(R.id.choosediarytime_pullTORefreshListView);
		dates = new ArrayList<DiaryDate>();
		buildDates();
		adapter = new ChooseDiaryTimeAdapter(this, dates,
				R.layout.adapter_choose_diary_time);
		adapter.setDiaryType(diaryType);
		diaryListView.setAdapter(adapter);
		// Pulling is disabled because the list is built once and never reloaded.
		diaryListView.setMode(PullToRefreshBase.Mode.DISABLED);
		ListView diaryView = diaryListView.getRefreshableView();
		diaryView.setSelector(R.color.transparent);
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
				View.GONE, null, 0, 0);
	}

	private void buildDates() {
		// Date.getYear counts from 1900 and getMonth counts from 0, hence the offsets.
		int year = new Date().getYear() + 1900;
		int month = new Date().getMonth() + 1;
		LogUtil.debug(pageName, "year = " + year + " ; month = " + month);
		// Newest year first, so a current year of 2017 gives 2017, 2016 and 2015.
		for (int i = year; i >= startYear; i--) {
			DiaryDate date = new DiaryDate();
			date.setYear(i);
			// In the current year, slots up to the current month are 1 and later slots are 0. In
			// May (month 5), indices 0 to 4 are 1 and 5 to 11 are 0.
			if (i == year) {
				int[] months = new int[monthCount];
				for (int j = 0; j < monthCount; j++) {
					if (j < month) {
						months[j] = 1;
					} else {
						months[j] = 0;
					}
				}
				date.setMonths(months);
			} else {
				// Every earlier year gets all twelve slots set to 1.
				int[] months = new int[monthCount];
				for (int k = 0; k < monthCount; k++) {
					months[k] = 1;
				}
				date.setMonths(months);
			}
			dates.add(date);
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
