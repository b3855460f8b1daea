/*
 * Binds each group activity to a list row showing a shortened title, the creator name, the date,
 * the address and the member count. Tapping the row opens CreateActiveActivity, and the
 * member-count button opens PeopleActivity. isOwner, set once per adapter, decides the row mode.
 * In owner mode the first button shows the member count. Otherwise the first button toggles
 * between joining and leaving, updates the item's person list locally right away and calls the
 * server. If that call errors, the callback looks the activity up by id in the adapter's list and
 * undoes the local change.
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

public class GroupAtiveItemAdapter extends CommonAdapter<GroupActivity>{
	private Context context;
	private List<GroupActivity> datas;
	private int activityId;
	private int activityUserId;
	private LinearLayout groupActiveLayout;
	private TextView beginnerView;
	/**
	 * One name shared by every row, set through setUserName and shown on the next bind.
	 */
	private String createUserName;
	private String activityName;
	private TextView joininView1;
	private TextView joininView2;
	private Boolean isOwner;
	
	/**
	 * Cleared and refilled on each bindView, so it holds the members of the row bound last.
	 */
	private List<Integer> memberList = new ArrayList<Integer>();
	private GroupActivity groupActivity;
	private int userId;
	/**
	 * Only the five-argument constructor sets this; with the other one it stays false, and a
	 * non-owner tapping join only gets a toast.
	 */
	private boolean mIsjoined = false;
	public GroupAtiveItemAdapter(Context context, List<GroupActivity> datas,
			int itemLayoutId,Boolean isOwner) {
		super(context, datas, itemLayoutId);
		this.datas = datas;
		this.context = context;
		this.isOwner = isOwner;
	}
	public GroupAtiveItemAdapter(Context context, List<GroupActivity> datas, int itemLayoutId, 
			boolean isOwner, Boolean isjoined) {
		super(context, datas, itemLayoutId);
		this.datas = datas;
		this.context = context;
		this.isOwner = isOwner;
		this.mIsjoined = isjoined;
	}
	
	@Override
	public void bindView(final ViewHolder helper,final GroupActivity item) {
		// These fields keep the views of the row bound last; the click listeners look views up
		// again through helper so they act on their own row.
		groupActiveLayout = helper.findViewById(R.id.groupactive_layout);
		TextView titleView = helper.findViewById(R.id.tv_defaultTitle);
		beginnerView = helper.findViewById(R.id.tv_beginnerTextview);
		TextView timeView = helper.findViewById(R.id.tv_timeTextview);
		TextView placeView = helper.findViewById(R.id.tv_placeTextview);
		joininView1 = helper.findViewById(R.id.tv_joinin_first);
		joininView2 = helper.findViewById(R.id.tv_joinin_second);
		// Names longer than 10 characters are cut to their first 9 characters plus "..."; for
		// example, a 12-character name shows as 9 characters and "...". A name of exactly 10
		// characters is kept whole.
		if (item.getActivityName().length()>10) {
			activityName = item.getActivityName().substring(0, 9)+"...";
		}else{
			activityName = item.getActivityName();
		}
		titleView.setText(activityName);
		beginnerView.setText(createUserName);
		timeView.setText(item.getActivityDate());
		placeView.setText(item.getActivityAddress());
		memberList.clear();
		memberList.addAll(item.getPersonList());
		// The item travels inside a bundle stored under the extra fromKit, together with isFromKit
		// set to true. FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an
		// Activity.
		groupActiveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, CreateActiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupActiviyfromkit", item);
				bundle.putBoolean("isFromKit", true);
				intent.putExtra("fromKit", bundle);
				context.startActivity(intent);
			}
		});

		helper.findViewById(R.id.tv_joinin_second).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no members, only a toast is shown and no screen opens.
				if (item.getPersonList().size()>0) {
					Intent intentpeople = new Intent(context,PeopleActivity.class);
					intentpeople.putExtra("group_id", (Serializable) item);
					intentpeople.putExtra("isFromGroupActive", true);
					intentpeople.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentpeople);
				}else{
					PKMApplication.showToast("暂无人员信息", context);
				}
				
			}
		});
		if (isOwner) {
			joininView1.setText("参与成员("+item.getPersonList().size()+")");
			// INVISIBLE hides the second button in owner mode but keeps its space in the layout.
			joininView2.setVisibility(View.INVISIBLE);
		}else{
			// The user id is boxed to an Integer for contains, so the person list is checked for
			// that id by value.
			if (item.getPersonList().contains(PKMApplication.getsUserId())) {
				((TextView)helper.findViewById(R.id.tv_joinin_first)).setText("退出活动");
			} else {
				((TextView)helper.findViewById(R.id.tv_joinin_first)).setText("参与");
			}
			TextView join2 = ((TextView)helper.findViewById(R.id.tv_joinin_second));
			join2.setText("参与成员("+item.getPersonList().size()+")");
		}
		helper.findViewById(R.id.tv_joinin_first).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断是不是自己创建的
				if (isOwner) {
					if (item.getPersonList().size()>0) {
						Intent intentpeople = new Intent(context,PeopleActivity.class);
						intentpeople.putExtra("group_id", (Serializable) item);
						intentpeople.putExtra("isFromGroupActive", true);
						intentpeople.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentpeople);
					}else{
						PKMApplication.showToast("暂无人员信息", context);
					}
				}else{
					if (!mIsjoined) {
						PKMApplication.showToast("请先加入小圈,再参与活动!", context);
					} else {
						//判断是不是已加入；
						if (item.getPersonList().contains(PKMApplication.getsUserId())) {
							((TextView)helper.findViewById(R.id.tv_joinin_first)).setText("参与");
							//调用参与接口：取消参加
							CallLeaveActiveAPI(PKMApplication.getsUserId(), item.getGroupId(), item.getActivityId(), item.getActivityUserId());
							//本地删除
							for (int i = 0; i < item.getPersonList().size(); i++) {
								// Removes by index each entry whose value equals the current user
								// id.
								if (((Integer) item.getPersonList().get(i)).intValue() == PKMApplication.getsUserId()) {
									item.getPersonList().remove(i);
								}
							}
							//更新界面;
							notifyDataSetChanged();
						}else{
							((TextView)helper.findViewById(R.id.tv_joinin_first)).setText("退出活动");
							// Joining passes the current user id as both addUserId and users, then
							// adds it to the local list before the reply arrives; onError removes
							// it again.
							CallJoinInGroupActivity(item.getActivityId(),PKMApplication.getsUserId(),PKMApplication.getsUserId(),item.getPersonList().size());
							item.getPersonList().add(Integer.valueOf(PKMApplication.getsUserId()));
							//更新界面;
							notifyDataSetChanged();
						}
						
					}		
				}
			}
		});
	}
	/**
	 * Posts activityId, groupId and userId to group/group_leaveActivity.
	 */
	protected void CallLeaveActiveAPI(final int UserId, int groupId, final int activityId,
			int createUserId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("activityId", String.valueOf(activityId)));
        params.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(UserId)));
        //退出活动
        ResultService mWebserviceremovepostBookMark = new ResultService(new BaseService.ServiceCallback() {
        	
			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				// The rollback looks the activity up by id in the adapter's list, and re-adds the
				// user only if absent so it never adds a duplicate.
				GroupActivity activity = findActivityById(activityId);
				if (activity != null && !activity.getPersonList().contains(UserId)) {
					activity.getPersonList().add(Integer.valueOf(UserId));
					notifyDataSetChanged();
				}
				PKMApplication.showToast("退出活动失败", context);
			}
			
			@Override
			public void onSuccess(Object data) {
				BaseActivity.dismissLoading();
				ResultDataBean result = (ResultDataBean) data;
				// 返回参数
				 int  code = result.getReturn_code();
			     // Only a return code of 0 shows the success toast.
			     if (code == 0) {
					PKMApplication.showToast("退出成功", context);
				}
			}
		}, "group/group_leaveActivity", NetworkRequest.HttpMethod.POST, params);
        mWebserviceremovepostBookMark.execute();
		
	}
	/**
	 * Posts activityId, addUserId and users to /link/link_addActivityMember.
	 */
	private void CallJoinInGroupActivity(final int activityId2,int activityUserId2,final int userId2,int size) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		  params.add(new BasicNameValuePair("activityId", String.valueOf(activityId2)));
	      params.add(new BasicNameValuePair("addUserId", String.valueOf(activityUserId2)));
	      params.add(new BasicNameValuePair("users", String.valueOf(userId2)));
	        //加入活动
	        ResultService mWebserviceremovepostBookMark = new ResultService(new BaseService.ServiceCallback() {
	        	
				@Override
				public void onError() {
					BaseActivity.dismissLoading();
					GroupActivity activity = findActivityById(activityId2);
					if (activity != null) {
						// Integer.valueOf makes this remove(Object), which deletes the matching
						// id. A plain int would call remove(int) and delete by index instead.
						activity.getPersonList().remove(Integer.valueOf(userId2));
						notifyDataSetChanged();
					}
					PKMApplication.showToast("加入活动失败", context);
				}
				
				@Override
				public void onSuccess(Object data) {
					BaseActivity.dismissLoading();
					ResultDataBean result = (ResultDataBean) data;
					// 返回参数
					 int  code = result.getReturn_code();
				     if (code == 0) {
						PKMApplication.showToast("成功加入活动", context);
					}
				}
			}, "/link/link_addActivityMember", NetworkRequest.HttpMethod.POST, params);
	        mWebserviceremovepostBookMark.execute();
		
	}
	/**
	 * A linear search that returns the first activity with a matching id, or null if none matches.
	 */
	private GroupActivity findActivityById(int id) {
		for (GroupActivity activity : datas) {
			if (activity.getActivityId() == id) {
				return activity;
			}
		}
		return null;
	}
	/**
	 * Stores the creator name used by every row from the next bind on, and returns it.
	 */
	public String setUserName(String name) {
		createUserName = name;
		return createUserName;
		
		
	}

}
