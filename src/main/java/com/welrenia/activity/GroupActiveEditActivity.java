/*
 * Shows a group's activities for editing and returns the resulting list to GroupActiveActivity
 * when the screen is left. The list arrives under GroupActiveActivity.activityListKey. A result
 * with request code 88 carries one updated activity, which is merged into the list by id.
 * onLeaveScreen returns either the list under "activitys" or allDelete true, the two cases
 * GroupActiveActivity's edit branch reads.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.welrenia.adapter.GroupActivityAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.GroupActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子活动编辑
 * 
 */
public class GroupActiveEditActivity extends BaseActivity {
	private final String tag = GroupActiveEditActivity.class.getSimpleName();
	private final String title = "圈子活动";
	private final String backText = "返回";
	private List<GroupActivity> activities;
	private Intent intent;
	private GroupActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) this.getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		// Rebuilt on every initData call, so it always starts from the list passed in.
		activities = new ArrayList<GroupActivity>();
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0, View.GONE, null, 0, 0);
		addContentLayout(R.layout.activity_group_active_edit);
		ListView listView = (ListView) findContentView(R.id.lv_groupactive_editlistview);
		intent = getIntent();
		ArrayList<GroupActivity> activitiesList = intent.getParcelableArrayListExtra(GroupActiveActivity.activityListKey);
		// The caller must supply this extra. GroupActiveActivity opens this screen only when its
		// list is non-empty.
		activities.addAll(activitiesList);
		adapter = new GroupActivityAdapter(this, activities, R.layout.item_groupactive_edit);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code, or without RESULT_OK, are ignored.
		if (resultCode == RESULT_OK && (88 == requestCode)) {
			Bundle bundle = data.getExtras();
			GroupActivity groupActivity = (GroupActivity) bundle.getSerializable("groupActivity");
			// Matches by activity id and copies address, content, date and name onto the held
			// object. Other fields, and activities with no matching id, are left as they were.
			for (GroupActivity market : activities) {
				if (market.getActivityId() == groupActivity.getActivityId()) {
					market.setActivityAddress(groupActivity.getActivityAddress());
					market.setActivityContent(groupActivity.getActivityContent());
					market.setActivityDate(groupActivity.getActivityDate());
					market.setActivityName(groupActivity.getActivityName());
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onLeaveScreen() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		// An empty list is reported as allDelete instead of an empty list. GroupActiveActivity
		// then clears its list and resets its count text to 0 of 3.
		if (activities != null && activities.size() > 0) {
			bundle.putParcelableArrayList("activitys", (ArrayList<? extends Parcelable>) activities);
		} else {
			bundle.putBoolean("allDelete", true);
		}
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

}
