/*
 * Shows a group's activities, which are passed in by the caller rather than fetched here, and lets
 * the group owner add or edit them. initData fills the list from the Intent and builds one of two
 * screens. Owners get an edit button and a header with a count and a create button; others can tap
 * a row to toggle its join label. The create and edit screens are started for a result, and
 * onActivityResult rebuilds the list and count from what they return. onLeaveScreen hands the
 * current list back to the caller.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.GroupActivity;
import com.welrenia.web.webservice.ResultService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子活动
 * 
 */
public class GroupActiveActivity extends BaseActivity {
	private String tag = GroupActiveActivity.class.getSimpleName();
	private final String title = "圈子活动";
	private final String backText = "返回";
	private final String editText = "编辑";

	private ListView listView;
	private ResultService requestCall = null;
	private int pageIndex = 0;
	private boolean isOwner;
	private TextView countText;
	private GroupActivityAdapter adapter;
	/**
	 * Passed to the adapter only for non-owners; the owner's adapter always gets true.
	 */
	private boolean joined = false;
	private List<GroupActivity> activities;
	private boolean isActive;
	private String pendingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) this.getApplication()).addActivity(this);
		super.onStart();
	}

	private String groupName;
	/**
	 * Request codes that tell the edit screen's result (1010) apart from the create screen's
	 * result (1013) in onActivityResult.
	 */
	private final int REQUEST_EDIT = 1000 + 10;
	private final int REQUEST_CREATE = 1000 + 13;
	/**
	 * -1 when the caller sends no "groupactiveId"; it is forwarded to the create screen and
	 * returned to the caller.
	 */
	private int groupId;

	@Override
	public void initData() {
		// The list is created only when null, so it outlives repeated initData calls and is
		// appended to, not replaced.
		if (null == activities)
			activities = new ArrayList<GroupActivity>();
		addContentLayout(R.layout.activity_group_active);
		listView = (ListView) findContentView(R.id.lv_groupactive_listview);
		Intent mIntent = getIntent();
		boolean noActivity = mIntent.getBooleanExtra("NoActivity", false);
		if (!noActivity) {
			// Read only when "NoActivity" is false; in that case the caller must supply the list
			// under activityListKey.
			ArrayList<GroupActivity> activitiesList = mIntent.getParcelableArrayListExtra(activityListKey);
			activities.addAll(activitiesList);
		}
		groupId = mIntent.getIntExtra("groupactiveId", -1);
		isOwner = mIntent.getBooleanExtra("isOwner", false);
		joined = mIntent.getBooleanExtra("mIsjoined", false);
		if (isOwner) {
			// Only the owner's top bar gets the right-hand edit text, which leads to
			// onRight2Click.
			configureTopBar(title, getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0, 0, editText, getTopBarLeftRightColor(), 0);
			View headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.itemheader, null);
			countText = (TextView) headView.findViewById(R.id.tv_groupnum_textview);
			Button addButton = (Button) headView.findViewById(R.id.tv_buildinggroup_button);
			listView.addHeaderView(headView);
			adapter = new GroupActivityAdapter(getApplicationContext(), activities, R.layout.item_groupactive, isOwner, true);
			listView.setAdapter(adapter);
			addButton.setOnClickListener(this);

			// The limit of 3 activities is enforced in onClick. With 1 activity this reads
			// "当前有1个活动,还能创建2个活动.".
			countText.setText("当前有" + activities.size() + "个活动,还能创建" + (3 - activities.size()) + "个活动.");

		} else {
			configureTopBar(title, getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0, View.GONE, null, 0, 0);
			adapter = new GroupActivityAdapter(getApplicationContext(), activities, R.layout.item_groupactive, isOwner, joined);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the tapped row's label flips between "参与" and "退出活动"; no request is
					// sent and the activities list is not changed.
					TextView tv = (TextView) view.findViewById(R.id.tv_joinin_first);
					String mText = tv.getText().toString().trim();
					if (mText.equals("退出活动")) {
						tv.setText("参与");
					} else {
						tv.setText("退出活动");
					}
				}
			});
		}
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		if (activities.size() > 0 && activities != null) {
			Intent mIntent = new Intent();
			// The edit screen reads this list back under the same activityListKey.
			mIntent.putParcelableArrayListExtra(activityListKey, (ArrayList<? extends Parcelable>) activities);
			mIntent.setClass(this, GroupActiveEditActivity.class);
			startActivityForResult(mIntent, REQUEST_EDIT);
		} else {
			PKMApplication.showToast("暂无活动,无法编辑", getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_buildinggroup_button:
			// The create button exists only in the owner's header. Creation is refused once 3
			// activities exist, matching the count text.
			if (activities.size() >= 3) {
				PKMApplication.showToast("添加失败,小圈最多创建3个活动!", getApplicationContext());
			} else {
				Intent mIntent = new Intent();
				mIntent.setClass(this, CreateActiveActivity.class);
				mIntent.putExtra("groupId", groupId);
				startActivityForResult(mIntent, REQUEST_CREATE);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT:
			// The edit screen returns either allDelete true or a full replacement list under
			// "activitys". Both paths replace the contents rather than merging.
			if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				boolean allDelete = bundle.getBoolean("allDelete", false);
				if (allDelete) {
					activities.clear();
					countText.setText("当前有0个活动,还能创建3个活动.");
					adapter.notifyDataSetChanged();
				} else {
					ArrayList<GroupActivity> modifyActivities = bundle.getParcelableArrayList("activitys");
					activities.clear();
					activities.addAll(modifyActivities);
					adapter.notifyDataSetChanged();
					countText.setText("当前有" + activities.size() + "个活动,还能创建" + (3 - activities.size()) + "个活动.");
				}
			}
			break;
		case REQUEST_CREATE:
			if (resultCode == RESULT_OK) {
				// The created activity comes back as a Serializable extra, unlike the lists, which
				// travel as Parcelable.
				GroupActivity creategroupActivity = (GroupActivity) data.getSerializableExtra("creategroupActivity");
				activities.add(creategroupActivity);
				adapter.notifyDataSetChanged();
				countText.setText("当前有" + activities.size() + "个活动,还能创建" + (3 - activities.size()) + "个活动.");
			}
			break;
		}

	}

	@Override
	public void onLeaveScreen() {
		// The result always carries groupId. A non-empty list travels under activityListKey; an
		// empty one is signalled by "noactivityitem" set to true instead.
		Intent mIntent = new Intent();
		mIntent.putExtra("groupId", groupId);
		Bundle bundle = new Bundle();
		if (activities != null && activities.size() > 0) {
			bundle.putParcelableArrayList(activityListKey, (ArrayList<? extends Parcelable>) activities);
		} else {
			mIntent.putExtra("noactivityitem", true);
		}
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
	}

	/**
	 * Extra key under which the activity list moves between the caller, this screen and
	 * GroupActiveEditActivity.
	 */
	public final static String activityListKey = "groupActivityList";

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
