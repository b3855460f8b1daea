/*
 * Shows the current user's friends as a selectable list. When the confirm button is pressed it
 * takes one of three paths, chosen by intent extras: create a group from the picks, post the picks
 * to a group-invite endpoint, or return the picked ids to the caller. initData reads the extras
 * first, because loadFriends and buildUserList both consult selectedIds and isAddFriendIm to
 * decide which friends appear and which start ticked. The users list is shared by the adapter, the
 * item click handler and the confirm actions, and each entry's selected flag is the state they all
 * read; selectedCount mirrors those flags for the button label.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenia.adapter.SelectFriendAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.User;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.CharacterParser;
import com.welrenia.view.ClearEditText;
import com.welrenia.view.SideBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 *邀请朋友界面
 */
public class InviteFriendActivity extends BaseActivity {

	/**日志标签*/
	private final String TAG = InviteFriendActivity.class.getSimpleName();
	/**已选人数*/
	private int selectedCount = 0;
	/**确认按钮*/
	private TextView selectButton = null;
	/**获取控件*/
	private ListView  listView;
	/**右边栏*/
	private SideBar sideBar;
	/**字母表*/
	private TextView dialogText;
	/**数据适配器*/
	private SelectFriendAdapter adapter;
	/**好友集合*/
	private List<User> users;
	/**输入框*/
	private ClearEditText searchEditText;
	/**公共类*/
	private PKMApplication application;
	/**判断是否是添加选择朋友的接口*/
	private boolean isAddFriendIm = false;
	/**群id*/
	private int groupId;
	/**判断是否是创建群*/
	private boolean isCreateGroup = false;
	/**可选的用户id*/
	private List<Integer> candidateIds = new ArrayList<Integer>(); 
	/**已选用户id*/
	private List<Integer> selectedIds = new ArrayList<Integer>(); 
	/**网络链接*/
	private ResultService inviteRequest = null;
	/**
	 * Holds the create-group call so its callbacks can take it back out of the pending requests
	 * list, just as inviteRequest does for invitations.
	 */
	private ResultService createGroupRequest = null;
	/**群名称*/
	private String groupName = null;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication)getApplication()).addActivity(this);
		super.onStart();
	}
	
	@Override
	public void initData() {

		addContentLayout(R.layout.activity_selectfriend);
		application = (PKMApplication)getApplication();
		listView = (ListView) findContentView(R.id.friendactivity_listView);
		sideBar = (SideBar)findContentView(R.id.friendactivity_sidebar);
		dialogText = (TextView)findContentView(R.id.friendactivity_dialog);
		selectButton = (TextView) findContentView(R.id.friendactivity_select);
		selectButton.setOnClickListener(this);
		
		//接受数据
		@SuppressWarnings("unchecked")
		List<Integer> selected = (List<Integer>)this.getIntent().getSerializableExtra("user_friendsid");
		// A missing extra leaves groupId at -1, and that value is what the invite request sends as
		// groupid.
		groupId = this.getIntent().getIntExtra("group_id", -1);
		groupName = this.getIntent().getStringExtra("is_groupname");
		
		isAddFriendIm = this.getIntent().getBooleanExtra("is_addfriendim", false);
		isCreateGroup = this.getIntent().getBooleanExtra("creategroup_flag", false);
		// Without the extra, selectedIds stays the empty list the field was initialised with, so
		// the later loops simply find no matches.
		if(selected != null){
			selectedIds = selected;
		}
		// In add-to-group mode the passed ids are members to exclude, so none of the listed
		// friends starts ticked and the count stays 0. Otherwise they are earlier picks shown
		// ticked, so passing 3 ids makes the button read the label followed by (3).
		if(!isAddFriendIm){
			selectedCount = selectedIds.size();
		}
		
		// users must be filled here, before the adapter below is built on it and before the click
		// handler indexes into it.
		loadFriends();
		updateSelectButton();
		adapter = new SelectFriendAdapter(this, users);
		searchEditText = (ClearEditText)findContentView(R.id.friendactivity_searchEditView);
		adapter = new SelectFriendAdapter(this, users);
		// Typing in the search box is forwarded to the adapter, which also backs the side index
		// bar and the list.
		searchEditText.setTextChangeListener(adapter);    
		//加载索引栏
		sideBar.bindList(adapter, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// The tapped position indexes users directly. Toggling the flag and adjusting
				// selectedCount together keeps the label in step with the ticks before the list is
				// redrawn.
				if(users.get(position).isSelected()){
					users.get(position).setSelected(false);
					selectedCount--;
				}else{
					users.get(position).setSelected(true);
					selectedCount++;
				}
				updateSelectButton();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 设置顶端文本
	 * 
	 * 设置顶端文本
	 */
	private void updateSelectButton(){

		// A count of 0 shows only the plain label. A count of 4 shows the label followed by (4).
		if(selectedCount == 0){
			selectButton.setText(getResources().getString(R.string.determine));
		}else{
				selectButton.setEnabled(true);
				selectButton.setText(new StringBuilder(getResources().getString(R.string.determine)).append("(").append(selectedCount).append(")").toString());
		}
	}

	/** 初始化可选好友数据
	 * @Description:读取好友并生成用户列表
	 */
	private void loadFriends() {

		//获取id集合
		List<FriendModel> friendlist = FriendListDao.getInstance(this).queryByUserId(PKMApplication.getCurrentUserId());
		// Clearing first keeps a second call from adding the same friend ids twice.
		candidateIds.clear();
		for (int i = 0; i < friendlist.size(); i++) {

			// In add-to-group mode, friends already in selectedIds are skipped. For example,
			// friends 5, 7 and 9 with selectedIds [7] give candidates 5 and 9. In every other mode
			// all friends are candidates.
			if(isAddFriendIm){
				boolean isFlag = false;
				for (int j = 0; j < selectedIds.size(); j++) {
					if(selectedIds.get(j) == friendlist.get(i).getMfriendid()){
						isFlag = true;
					}
				}
				if(!isFlag){
					candidateIds.add(friendlist.get(i).getMfriendid());
				}

			}else{
				candidateIds.add(friendlist.get(i).getMfriendid());
			}
			
		}
		//获取信息集合
		List<UserInfoModel> infolist = UserInfoDao.getInstance(this).queryByUserIds(candidateIds);
		//判断是否为空
		if(infolist != null){
			//初始化用户数据
			users = buildUserList(infolist);
		}
	}
	
	/**
	 * 	
	 * 构建用户列表，添加拼音与概要信息
	 * @param infolist
	 * @return
	 */
    @SuppressLint("DefaultLocale")
	public List<User> buildUserList(List<UserInfoModel> infolist){
    	// Turns each stored profile into a User, ticks it when its id is in selectedIds, and
    	// derives the letter the list and side bar group it under.
    	List<User> userList = new ArrayList<User>();
    	//循环遍历朋友
    	for (int i = 0; i < infolist.size(); i++) {
    		//新建用户
    		User user = new User();
			// This is a linear scan of selectedIds for every profile, so the work grows with
			// profiles times selected ids.
			for (int j = 0; j < selectedIds.size(); j++) {
				if(infolist.get(i).getMuserid() == selectedIds.get(j)){
					user.setSelected(true);
				}
			}
    		//设置名称
			user.setUserName(infolist.get(i).getmUserName());
			//设置id
			user.setUserId(infolist.get(i).getMuserid());
			//设置头像
			user.setUserIcon(infolist.get(i).getmUserIcon());
			//概要信息
			user.setUserMotto(infolist.get(i).getmMotto());
			//获取拼音
			String pinyin = CharacterParser.getInstance().toPinyin(infolist.get(i).getmUserName());
			//判断是否为空
			if(pinyin != null){
				// The first pinyin character is upper-cased, and an empty pinyin gives "#". A name
				// whose pinyin starts "zhang" sorts under Z, while one starting with a digit fails
				// the letter test below and sorts under "#".
				String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					user.setSortLetters(sortString.toUpperCase());
				} else {
					user.setSortLetters("#");
				}
				// The add happens inside the null check, so a profile whose pinyin comes back null
				// is left out of the list.
				userList.add(user);
			}
		}
    	return userList;
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick( v);
    	switch(v.getId()){
    	// The create-group flag wins over the add-friend flag. Only when both are false are the
    	// picks handed back to the calling screen.
    	case R.id.friendactivity_select:
    		//创建群
    		if(isCreateGroup){
    			//调用接口群创建
    			createGroup();
    		}else if(!isAddFriendIm){
        		Intent data = new Intent();
        		// selectedIds is rebuilt from the current flags, so a passed-in id the user
        		// unticked is dropped. The result goes back under the same user_friendsid key that
        		// initData reads.
        		selectedIds.clear();
        		for (int i = 0; i < users.size(); i++) {
        			if(users.get(i).isSelected()){
        				selectedIds.add(users.get(i).getUserId());
        			}
				}
        		// The cast selects the Serializable overload of putExtra, since a plain List has
        		// no overload of its own.
        		data.putExtra("user_friendsid", (Serializable)selectedIds);
        		setResult(Activity.RESULT_OK, data);
        		finish();
    		}else{
    			inviteSelectedFriends();
    		}
    		break;
    	default:
    		break;
    	
    	}
    }
    
    /**
     * 邀请选中的好友加入群
     */
    private void inviteSelectedFriends() {
 		// 显示该界面的加载条
 		BaseActivity.showLoading(this);
 		// 得到选中的id
 		List<Integer> mCheckedIds = new ArrayList<Integer>();
 		// The picked ids are read from the users' flags rather than from selectedCount.
 		for (int i = 0; i < users.size(); i++) {
 			if (users.get(i).isSelected()) {
 				mCheckedIds.add(users.get(i).getUserId());
 			}
 		}
 		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
 		params.add(new BasicNameValuePair("groupid", new StringBuilder(String
 				.valueOf(this.groupId)).toString()));

 		params.add(new BasicNameValuePair("userid1", new StringBuilder(String
 				.valueOf(PKMApplication.getCurrentUserId())).toString()));

 		// Each pick adds its own userid2 pair, so the key repeats. Picks 5 and 9 send userid2=5
 		// and userid2=9.
 		for (int i = 0; i < mCheckedIds.size(); i++) {
 			params.add(new BasicNameValuePair("userid2", (mCheckedIds.get(i))
 					+ ""));
 		}
 		params.add(new BasicNameValuePair("groupName", new StringBuilder(String
 				.valueOf(groupName)).toString()));

 		params.add(new BasicNameValuePair("type", "1"));

 		inviteRequest = new ResultService(new BaseService.ServiceCallback() {

 			@Override
 			public void onError() {

 				// Both callbacks drop the request from the pending list and hide the loading bar
 				// before reporting the outcome.
 				getPendingRequests().remove(inviteRequest);
 				// 去掉加载条
 				BaseActivity.dismissLoading();
 				// 显示错误提示
 				PKMApplication.showToast("网络连接异常！",
 						InviteFriendActivity.this.getApplicationContext());
 			}

 			@Override
 			public void onSuccess(Object result) {

 				getPendingRequests().remove(inviteRequest);
 				// 去掉加载条
 				BaseActivity.dismissLoading();
 				// 得到消息列表
 				final ResultDataBean request = (ResultDataBean) result;
 				// A return code of 0 counts as success, which shows a toast and closes the screen.
 				// Any other code shows the server's message in a dialog and keeps the screen open.
 				if (request.getReturn_code() == 0) {

					PKMApplication.showToast("成功邀请",
							InviteFriendActivity.this);
 					finish();

 				} else {
 					PKMApplication.showErrorDialog(InviteFriendActivity.this,
 							request.getReturn_message());
 				}
 			}

 		}, "/link/link_addRemoveUserToGroup", NetworkRequest.HttpMethod.POST, params);
 		inviteRequest.execute();
 		// The request is registered after it starts, and its callbacks remove it again.
 		getPendingRequests().add(inviteRequest);
 		
 	}
    
    /**
     * 创建群并加入选中的好友
     * @Description:群名称由自己与选中好友的名称组成
     */
    private void createGroup() {
    	
		//显示该界面的加载条
		BaseActivity.showLoading(this);
		//得到选中的id
		String groupname = application.getUserName();
		// The group name starts with the user's own name and appends each pick's name after "、". A
		// user Ann picking Bo and Cy gives Ann、Bo、Cy.
		List<Integer> mCheckedIds = new ArrayList<Integer>();
		for (int i = 0; i < users.size(); i++) {
			if(users.get(i).isSelected()){
				mCheckedIds.add(users.get(i).getUserId());
				groupname = groupname+"、"+users.get(i).getUserName();
			}
		}
		// A name longer than 20 characters keeps its first 20 characters plus "...", so the sent
		// name is at most 23 characters long.
		if(groupname.length() > 20){
			groupname = groupname.substring(0, 20);
			groupname = groupname+"...";
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The member list repeats the users key: the creator comes first, then each pick in list
        // order.
        params.add(new BasicNameValuePair("users", new StringBuilder(String.valueOf(PKMApplication.getCurrentUserId())).toString()));
    
        for (int i = 0; i < mCheckedIds.size(); i++) {
        	params.add(new BasicNameValuePair("users", (mCheckedIds.get(i)) + ""));
		}

        params.add(new BasicNameValuePair("createUserId", new StringBuilder(String.valueOf(PKMApplication.getCurrentUserId())).toString()));
        params.add(new BasicNameValuePair("groupType", "1"));
        params.add(new BasicNameValuePair("groupName", groupname));
        
        createGroupRequest = new ResultService(new BaseService.ServiceCallback() {
			
			@Override
			public void onSuccess(Object result) {
				
				getPendingRequests().remove(createGroupRequest);
				//去掉加载条
				BaseActivity.dismissLoading();
				//得到消息列表
				final ResultDataBean request = (ResultDataBean)result;
				// On success the screen just closes, with no toast. Otherwise the server's message
				// appears in a dialog.
				if(request.getReturn_code() == 0){

					finish();
					
				}else{
					PKMApplication.showErrorDialog(InviteFriendActivity.this, request.getReturn_message());
				}
			}
			
			@Override
			public void onError() {
				
				//去掉加载条
				BaseActivity.dismissLoading();
				getPendingRequests().remove(createGroupRequest);
				//显示错误提示
				PKMApplication.showToast("网络连接异常！", InviteFriendActivity.this.getApplicationContext());
			}
		}, "/link/link_createGroup", NetworkRequest.HttpMethod.POST, params);
		createGroupRequest.execute();
		getPendingRequests().add(createGroupRequest);
	
    }
    
    /**
     * Nothing needs to happen when this screen is left.
     */
    @Override
    public void onLeaveScreen() {
	}


    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end events are paired by TAG, so both must use the same name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
