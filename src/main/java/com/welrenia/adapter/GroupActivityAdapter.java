/*
 * Renders group activity rows with a shortened title, the originator, the date and the address,
 * plus two actions. The first action (tv_joinin_first) posts state -1 to
 * /group/group_closedActivity. It then drops the matching activity from the shared list and
 * refreshes at once, without waiting for the server's reply, and shows a toast when no activities
 * remain. The second action opens CreateActiveActivity in edit mode with startActivityForResult
 * and EDIT_REQUEST_CODE, so the hosting context must be a GroupActiveEditActivity.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.activity.CreateActiveActivity;
import com.welrenia.activity.GroupActiveEditActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.GroupActivity;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GroupActivityAdapter extends CommonAdapter<GroupActivity> {
	
	private Context mContext;
	private List<GroupActivity> activities;
	
	/**
	 * Overwritten on every bindView call, so it refers to the originator view of the last bound
	 * row.
	 */
	private TextView originatorNameView;
	
	private String activityNameText;
	private final int MAX_NAME_LENGTH = 100;
	private int position;
	/**
	 * Public so the hosting activity can match this code in its onActivityResult.
	 */
	public static final int EDIT_REQUEST_CODE = 88;

	public GroupActivityAdapter(Context context, List<GroupActivity> lists,
			int layoutContent) {
		super(context, lists, layoutContent);
		this.mContext=context;
		this.activities=lists;
	}

	@Override
	public void bindView(ViewHolder holder, final GroupActivity activity) {
		final TextView nameView = holder.findViewById(R.id.tv_defaultTitle);
		originatorNameView = holder
				.findViewById(R.id.tv_beginnerTextview);
		final TextView timeView = holder.findViewById(R.id.tv_timeTextview);
		final TextView addressView = holder.findViewById(R.id.tv_placeTextview);
		final TextView chatView = holder.findViewById(R.id.tv_joinin_first);
		final TextView helpView = holder.findViewById(R.id.tv_joinin_second);

		// Names longer than 10 characters are cut to their first 9 plus "...". For example, a
		// 12-character name shows 9 characters and then "...", while a 10-character name shows
		// whole. A null name throws here.
		if (activity.getActivityName().length() > 10) {
			activityNameText = new StringBuilder(activity.getActivityName()
					.substring(0, 9)).append("...").toString();
		} else {
			activityNameText = activity.getActivityName();
		}

		nameView.setText(activityNameText);
		originatorNameView.setText(activity.getOriginatorName());
		timeView.setText(activity.getActivityDate());
		addressView.setText(activity.getActivityAddress());
		
		chatView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 告诉服务器该活动已经关闭
				closeActivity(activity.getGroupId(), activity.getActivityId(), -1);
				// activities is the same list object given to the constructor, so the caller's
				// list loses these entries too.
				for(int i = 0; i < activities.size(); i ++) {
					if(activity.getActivityId() == activities.get(i).getActivityId()) {
						activities.remove(i);
					}
				}
				notifyDataSetChanged();
				// The size is checked after the removal; for example, closing the only activity
				// leaves size 0 and shows the toast.
				if(activities.size() == 0) {
					PKMApplication.showToast("暂时没有活动", context);
				}
			}
		});
		
		helpView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CreateActiveActivity.class);
				intent.putExtra("editToCreate", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupActivity", activity);
				intent.putExtras(bundle);
				((GroupActiveEditActivity) context).startActivityForResult(intent, EDIT_REQUEST_CODE);
			}
		});

	}
	
	/**
	 * Sends the close request and returns at once. onSuccess only toasts when return_code is -1,
	 * other codes pass silently, and onError shows a failure toast.
	 */
	private void closeActivity(int groupId, int activityId, int state) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
		params.add(new BasicNameValuePair("activityId", String.valueOf(activityId)));
		params.add(new BasicNameValuePair("state", String.valueOf(state)));
		
		ResultService request = new ResultService(new BaseService.ServiceCallback() {
			
			@Override
			public void onSuccess(Object object) {
				ResultDataBean bean = (ResultDataBean) object;
				if(bean.getReturn_code() == -1) {
					PKMApplication.showToast("活动已经结束", context);
				}
			}
			
			@Override
			public void onError() {
				Toast.makeText(context, "结束活动失败", Toast.LENGTH_SHORT).show();
			}
		}, "/group/group_closedActivity", NetworkRequest.HttpMethod.POST, params);
		request.execute();
	}



	public void setPosition(int position) {
		this.position = position;
	}


}
