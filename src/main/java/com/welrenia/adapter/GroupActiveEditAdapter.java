/*
 * Lists a group's activities for editing. Each row shows the title, creator id, date and address,
 * with one control that ends the activity and another that opens the edit form. Ending posts the
 * group id, activity id and state -1 to the server through ResultService, and it removes the row
 * from the adapter's list at once. Editing starts CreateActiveActivity for a result from the
 * hosting GroupActiveEditActivity.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class GroupActiveEditAdapter extends CommonAdapter<GroupActivity> {

	private Context context;
	/**
	 * This is the list given to the constructor, which is also passed to CommonAdapter. Delete
	 * clicks remove entries from it directly.
	 */
	private List<GroupActivity> datas;
	private final int EditCode =100;
	private GroupActivity groupActivity;
	private  int mgroupId;
	private TextView beginnerView;
	private String activityName;

	public GroupActiveEditAdapter(Context context, List<GroupActivity> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
		this.context = context;
		this.datas = datas;
	}

	@Override
	public void bindView(ViewHolder helper, final GroupActivity item) {
		TextView titleView = helper.findViewById(R.id.tv_defaultTitle);
		beginnerView = helper.findViewById(R.id.tv_beginnerTextview);
		TextView timeView = helper.findViewById(R.id.tv_timeTextview);
		TextView placeView = helper.findViewById(R.id.tv_placeTextview);
		TextView joininView1 = helper.findViewById(R.id.tv_joinin_first);
		TextView joininView2 = helper.findViewById(R.id.tv_joinin_second);
		
	
		// Names longer than 10 characters are cut to their first 9 characters plus "...". For
		// example, a 12-character name shows 9 characters and then the ellipsis, while a name of
		// exactly 10 characters is shown whole.
		if(item.getActivityName().length()>10){
			activityName = item.getActivityName().substring(0, 9)+"...";
		}else{
			activityName = item.getActivityName();
		}
		titleView.setText(activityName);
		
		// Concatenating with "" passes the id as text. Calling setText(int) would instead treat
		// the number as a string resource id.
		beginnerView.setText(item.getActivityUserId()+"");
		
		timeView.setText(item.getActivityDate());
		placeView.setText(item.getActivityAddress());
		
		joininView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//提交给后台删除活动操作
				CallEndActivityAPI(item.getGroupId(),item.getActivityId(),-1);
				
				//界面删除活动
				for (int i = 0; i < datas.size(); i++) {
					// Rows are matched by activity id, not by object identity.
					if (item.getActivityId() == datas.get(i).getActivityId()) {
						datas.remove(i);
					}
				}
				// The list is redrawn right after the local removal, without waiting for the
				// server's reply to the end request.
				GroupActiveEditAdapter.this.notifyDataSetChanged();
				
				// When the last activity has been removed, a toast tells the user there are no
				// activities for now.
				if(datas.size()==0){
					PKMApplication.showToast("暂时没有活动", context);
				}
				
			}
		});

		joininView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 进入修改页面
				Intent intent = new Intent();
				// CreateActiveActivity receives the "editToCreate" flag and the serialized
				// activity under "groupActivity". The start goes through the context cast to
				// GroupActiveEditActivity, so the adapter must be built with that activity as its
				// context. The result returns there with request code 88.
				intent.setClass(context, CreateActiveActivity.class);
				intent.putExtra("editToCreate", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupActivity", item);
				intent.putExtras(bundle);
				((GroupActiveEditActivity) context).startActivityForResult(intent,88);

			}
		});

	}

	/**
	 * Builds a POST to /group/group_closedActivity with groupId, activityId and state, where the
	 * only caller passes -1, and runs it through ResultService. Replies arrive in the callback
	 * below.
	 */
	private void CallEndActivityAPI(int groupId,int activityId,int stateend) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
		params.add(new BasicNameValuePair("activityId", String.valueOf(activityId)));
		params.add(new BasicNameValuePair("state", String.valueOf(stateend)));


		BaseService.ServiceCallback listener = new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				// A failed request only shows a toast. The row already removed from the list stays
				// removed.
				Toast.makeText(context, "结束活动失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object data) {
				ResultDataBean result = (ResultDataBean) data;

				// Only return code -1 brings up the "activity has ended" toast; any other code
				// shows nothing.
				if (result.getReturn_code() == -1) {
					PKMApplication.showToast("活动已经结束", context);
					}
				}
		};

		ResultService webserviceGeneral = new ResultService(listener,
				"/group/group_closedActivity", NetworkRequest.HttpMethod.POST, params);
		webserviceGeneral.execute();
	}

	/**
	 * The id is stored in mgroupId, but the end request uses each item's own group id.
	 */
	public void setGroupId(int groupId) {
		this.mgroupId = groupId;
		
	}

}
