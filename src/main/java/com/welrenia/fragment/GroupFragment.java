/*
 * Lists the bar groups the current user has joined under type 2, rebuilt from local tables on
 * every resume. onCreateView creates the groups list and gives it to the adapter. loadGroups then
 * reads the joined rows, their group info and each group's member ids into that same list and
 * calls notifyDataSetChanged. Because onResume calls loadGroups, the view and list must already
 * exist by then.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.R;
import com.welrenia.adapter.GroupListAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.Group;
import com.welrenia.db.BarGroupInfoDao;
import com.welrenia.db.BarGroupListTable;
import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends BaseFragment implements View.OnClickListener {
	private static GroupFragment instance;
	/**
	 * Creates the static instance on the first call and returns the same fragment object on every
	 * later call.
	 */
	public static GroupFragment getInstance() {
		if (instance == null) {
			instance = new GroupFragment();
		}
		return instance;
	}
	
	private final String TAG = GroupFragment.class.getSimpleName();
	private Activity activity = null;
	
	private View rootView;
	private PullToRefreshListView listView;
	/**
	 * Created in onCreateView and passed to the adapter; loadGroups clears and refills this same
	 * object.
	 */
	private List<Group> groups;
	private GroupListAdapter adapter;

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_group, container, false);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.groupfragment_pullTORefreshListView);
		groups = new ArrayList<Group>();
		adapter = new GroupListAdapter(getActivity(), groups, R.layout.item_postbargrouplist);
		listView.setAdapter(adapter);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadGroups();
		MobclickAgent.onPageStart(TAG);
	}
	
	/**
	 * Runs one query for joined rows, one for their info, and one member query per group, so 3
	 * groups cost 5 queries. Every Group built here is tagged type 2 to match the filter, and
	 * clearing first means repeated resumes do not stack duplicates.
	 */
	private void loadGroups() {
		groups.clear();
		BarGroupListTable groupListDao = BarGroupListTable.getInstance(activity);
		List<JoinedBarGroupModel> queryList = 
				groupListDao.queryByUserAndType(PKMApplication.getCurrentUserId(), 2);
		BarGroupInfoDao groupInfoDao = BarGroupInfoDao.getInstance(getActivity());
		List<BarGroupInfoModel> infoList = groupInfoDao.queryByJoinedGroups(queryList);
		// An empty info list leaves groups empty, and the adapter is still notified so any old
		// rows disappear.
		for (BarGroupInfoModel item : infoList) {
			Group group = new Group();
			List<JoinedBarGroupModel> userList = 
					groupListDao.queryByBargroupId(item.getMbargroupid());
			group.setGroupId(item.getMbargroupid());
			group.setMaxCount(item.getmMaxCount());
			group.setGroupIcon(item.getmGroupIcon());
			group.setCurrentCount(item.getmCurrentCount());
			group.setGroupName(item.getmGroupName());
			group.setCreateTime(item.getmCreateTime());
			group.setGroupOwner(item.getmGroupOwner());
			group.setGroupType(2);
			List<Integer> userIdList = new ArrayList<Integer>();
			// Collects the user id from each member row of this group, in query order.
			for (int i = 0; i < userList.size(); i++) {
				userIdList.add(userList.get(i).getMuserid());
			}
			group.setUserIdList(userIdList);
			groups.add(group);
		}
		adapter.notifyDataSetChanged();
	}
	

	@Override
	public void onClick(View view) {

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page opened in onResume.
		MobclickAgent.onPageEnd(TAG);
	}
}
