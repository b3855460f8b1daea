/*
 * Fills each activity row with a shortened title, the originator, date and address, a join or
 * leave label and a member count, and wires three click handlers. Tapping the row opens the
 * activity detail. Tapping the count opens the member list when there are members. Tapping join or
 * leave changes the row's person list at once, redraws, and then sends the request; each error
 * callback undoes that change by searching the activities list, which holds the objects the rows
 * show.
 */
package com.welrenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenia.adapter.CommonAdapter;
import com.welrenia.adapter.ViewHolder;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.GroupActivity;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 康复圈主页面加载适配器
 */
public class GroupActivityAdapter extends CommonAdapter<GroupActivity> {
	private List<GroupActivity> activities;
	private Context context2;
	private Boolean fromKit;
	private String activityTitle;
	private TextView beginnerText;
	private TextView joinButton;
	private TextView membersButton;
	private List<Integer> personIds = new ArrayList<Integer>();
	private int participantCount;
	private int activityType;
	private int activityStatus;
	private boolean inGroup = false;// 判断当前用户是否为加入的圈子成员
	private String keyword;
	private GroupActivity selectedActivity;
	private LinearLayout groupLayout;

	/**
	 * Leaves inGroup false, so every join or leave tap on rows from this adapter only shows the
	 * join-the-circle-first toast.
	 */
	public GroupActivityAdapter(Context context, List<GroupActivity> list,
			int layoutId, Boolean fromKit) {
		super(context, list, layoutId);
		activities = list;
		context2 = context;// 拿到上下文 传给这里的成员变量
		this.fromKit = fromKit;
	}

	/**
	 * Both constructors keep list as activities, which the request error callbacks scan to undo a
	 * local change.
	 */
	public GroupActivityAdapter(Context context, List<GroupActivity> list,
			int layoutId, boolean fromCircle, Boolean inGroup) {
		super(context, list, layoutId);
		activities = list;
		context2 = context;
		this.fromKit = fromCircle;
		this.inGroup = inGroup;// 判断当前用户是否为加入的圈子成员
	}

	/**
	 * Replaces the list that the join and leave error callbacks scan when they undo a change.
	 */
	public void setActivities(List<GroupActivity> activities) {
		this.activities = activities;
	}

	@Override
	public void bindView(final ViewHolder holder, final GroupActivity activity) {
		// 康复圈主页面 活动name,活动时间,活动地点
		groupLayout = (LinearLayout) holder
				.findViewById(R.id.groupactive_layout);
		TextView activityTextContent = (TextView) holder
				.findViewById(R.id.tv_defaultTitle);
		// These view fields are overwritten on every bind, so they point at the most recently
		// bound row; the click handlers look their views up through holder instead.
		beginnerText = (TextView) holder
				.findViewById(R.id.tv_beginnerTextview);
		TextView timeText = (TextView) holder.findViewById(R.id.tv_timeTextview);
		TextView placeText = (TextView) holder
				.findViewById(R.id.tv_placeTextview);

		joinButton = (TextView) holder.findViewById(R.id.tv_joinin_first);
		membersButton = (TextView) holder.findViewById(R.id.tv_joinin_second);

		// 对活动名称过长进行处理
		if (activity.getActivityName().length() > 10) {
			// Names over 10 characters keep only their first 9 plus an ellipsis: a 12-character
			// name shows 9 characters and "...", while a 10-character name is shown whole.
			activityTitle = activity.getActivityName().substring(0, 9) + "...";
		} else {
			activityTitle = activity.getActivityName();
		}
		activityTextContent.setText(activityTitle);

		// 活动发起者
		beginnerText.setText((activity.getOriginatorName()));
		// 活动时间
		timeText.setText((activity.getActivityDate()));
		// 活动地点
		placeText.setText((activity.getActivityAddress()));

		// Refilled from scratch on each bind, so it holds only the people of the row bound last.
		personIds.clear();
		personIds.addAll(activity.getPersonList());

		// 显示活动详情
		groupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen always gets isFromKit true, and the activity travels inside a
				// bundle stored under the extra fromKit rather than as top-level extras.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, CreateActiveActivity.class);
				Bundle bDelay = new Bundle();
				bDelay.putSerializable("groupActiviyfromkit", activity);
				bDelay.putBoolean("isFromKit", true);
				intent.putExtra("fromKit", bDelay);
				context.startActivity(intent);
			}
		});
		holder.findViewById(R.id.tv_joinin_second).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (activity.getPersonList().size() > 0) {
							Intent intent = new Intent(context,
									PeopleActivity.class);
							// The whole activity object is passed under the key group_id.
							intent.putExtra("group_id", (Serializable) activity);
							intent.putExtra("isFromGroupActive", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							PKMApplication.showToast("暂无人员信息", context);
						}
					}
				});

		// The label follows membership: leave when the current user id is in the person list, join
		// otherwise.
		if (activity.getPersonList().contains(PKMApplication.getCurrentUserId())) {
			((TextView) holder.findViewById(R.id.tv_joinin_first)).setText("退出活动");
		} else {
			((TextView) holder.findViewById(R.id.tv_joinin_first)).setText("参与");
		}

		((TextView) holder.findViewById(R.id.tv_joinin_second)).setText("参与成员("
				+ activity.getPersonList().size() + ")");


		holder.findViewById(R.id.tv_joinin_first).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!inGroup) {
					PKMApplication.showToast("请先加入小圈,再参与活动!",
							context2);
				} else {
					// Leave path: the label flips, the request goes out, then the user is removed
					// locally and the list redrawn before the server answers.
					if  (activity.getPersonList().contains(PKMApplication.getCurrentUserId())) {
						((TextView) holder.findViewById(R.id.tv_joinin_first))
						.setText("参与");
						// 退出活动
						leaveActivity(PKMApplication.getCurrentUserId(),
								activity.getGroupId(),
								activity.getActivityId(),
								activity.getActivityUserId());
						for (int x=0; x < activity.getPersonList().size(); x++) {
							if (activity.getPersonList().get(x) == PKMApplication.getCurrentUserId()) {
								activity.getPersonList().remove(x);
							}
						}
						notifyDataSetChanged();
					} else {
						((TextView) holder.findViewById(R.id.tv_joinin_first))
						.setText("退出活动");
						// 参与
						joinActivity(activity.getActivityId(),
								PKMApplication.getCurrentUserId(),
								PKMApplication.getCurrentUserId(),
								activity.getPersonList().size());
						// The user is added locally before any reply, so the shown count grows by
						// one at once; the size sent as pCount is taken before this add.
						activity.getPersonList()
								.add(PKMApplication.getCurrentUserId());
						notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 退出活动
	 * 
	 * @param uid
	 * @param groupId
	 * @param activityId
	 */
	protected void leaveActivity(final int uid, int groupId, final int activityId,
			int activityUserId) {
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("activityId", String
				.valueOf(activityId)));
		nvps.add(new BasicNameValuePair("groupId", String
				.valueOf(groupId)));
		nvps.add(new BasicNameValuePair("userId", String
				.valueOf(uid)));
		new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				// Undoes a failed leave by putting uid back into each listed activity with this id
				// that lacks it, redrawing after each match.
				BaseActivity.dismissLoading();
				for (GroupActivity a : activities) {
					if (a.getActivityId() == activityId && !a.getPersonList().contains(uid)) {
						a.getPersonList().add(uid);
						notifyDataSetChanged();
					}
				}
				PKMApplication
						.showToast("网络连接异常！",
								context);
			}

			@Override
			public void onSuccess(Object response) {
				BaseActivity.dismissLoading();
				ResultDataBean resultDataBean = (ResultDataBean) response;
				// Only return code 0 shows a toast; other codes show nothing and the local change
				// stays as it is.
				if (resultDataBean.getReturn_code() == 0) {
					PKMApplication.showToast("退出成功", context);
				}
			}

		}, "group/group_leaveActivity", NetworkRequest.HttpMethod.POST, nvps).execute();
	}

	/**
	 * 参与活动
	 */
	private void joinActivity(final int activityId, int adduId, final int joinUId, int pCount) {
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("activityId", String
				.valueOf(activityId)));
		nvps.add(new BasicNameValuePair("addUserId", String
				.valueOf(adduId)));
		nvps.add(new BasicNameValuePair("users", String
				.valueOf(joinUId)));
		new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				for (GroupActivity a : activities) {
					if (a.getActivityId() == activityId) {
						// Integer.valueOf makes this remove(Object), which deletes the id by value
						// rather than the element at that index.
						a.getPersonList().remove(Integer.valueOf(joinUId));
						notifyDataSetChanged();
					}
				}
				PKMApplication
						.showToast("网络连接异常！",
								context);
			}

			@Override
			public void onSuccess(Object response) {
				BaseActivity.dismissLoading();
				ResultDataBean resultDataBean = (ResultDataBean) response;
				if (resultDataBean.getReturn_code() == 0) {
					PKMApplication.showToast("成功加入活动", context2);
				}
			}

		}, "/link/link_addActivityMember", NetworkRequest.HttpMethod.POST, nvps).execute();
	}

	/**
	 * Stores the keyword and returns the same string.
	 */
	public String setKeyword(String s) {
		keyword = s;
		return keyword;
	}

}
