/*
 * Logs a user in and then rebuilds that user's local data from the server. A successful login
 * response saves the account, password, user id and token to shared preferences and application
 * state, downloads the head icon on a background thread, and replaces the user's disease and
 * user-info rows. It then starts a friend-list request and a joined-group request. Each follow-up
 * request sits in webserviceGenerals while pending; its callback removes it, writes its results to
 * the local tables, and reports success once the list is empty. An error or non-zero return code
 * cancels the requests still pending and reports failure.
 */
package com.welrenia.util;

import android.content.Context;

import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.Disease;
import com.welrenia.bean.Group;
import com.welrenia.bean.User;
import com.welrenia.db.BarGroupInfoDao;
import com.welrenia.db.BarGroupListTable;
import com.welrenia.db.DiseaseListDao;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.DiseaseModel;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LoginInitDataManage {
	private final String TAG = "LoginInitDataManage";
	private Context mContext;
	private SharedPreferencesUtil mSharedPreferencesUtil = null;
	private LoginInitComplete mLoginInitComplete = null;

	/**
	 * Set from the login response and then used as the key for every follow-up request and every
	 * table write, so the follow-up calls must run after a successful login.
	 */
	private int UserId;
	private String Account;
	private String PassWord;

	/**
	 * Requests still pending; a callback removes its own entry first, so the callback that leaves
	 * this list empty reports overall success.
	 */
	private List<ResultService> webserviceGenerals = new ArrayList<ResultService>();
	private ResultService mGetFriendAPI = null;
	private ResultService mGetJoinedGroupAPI = null;
	private ResultService mWebserviceGetGroupList = null;

	private PKMApplication mPKMapp = null;

	public interface LoginInitComplete {
		public void onLoginSuccessedComplete();

		public void onLoginFailedComplete();
	}

	public LoginInitDataManage(Context context,
			LoginInitComplete loginInitComplete) {
		mContext = context;
		mSharedPreferencesUtil = PKMApplication.getSharedPreferencesUtil();
		mLoginInitComplete = loginInitComplete;
		// Casts the application context, so the host application must be a PKMApplication.
		mPKMapp = (PKMApplication) mContext.getApplicationContext();
	}

	/**
	 * Starts the login request and returns the running service object; the outcome arrives through
	 * mLoginInitComplete, not through the return value.
	 */
	public ResultService callLoginAPI(String account, String passWord) {
		Account = account;
		PassWord = passWord;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", Account));
		params.add(new BasicNameValuePair("password", PassWord));
		ResultService mWebserviceLogin = new ResultService(
				new BaseService.ServiceCallback() {

					@Override
					public void onError() {
						// A failed login request marks the application as logged out before
						// notifying the listener.
						PKMApplication.setLogin(false);
						if (mLoginInitComplete != null) {
							mLoginInitComplete.onLoginFailedComplete();
						}
					}

					@Override
					public void onSuccess(Object data) {
                        final ResultDataBean reuslt = (ResultDataBean) data;
						// A return code of 0 means success; any other code goes to the failure
						// branch and skips all local writes and follow-up requests.
						if (reuslt.getReturn_code() == 0) {
							UserId = reuslt.getUser().getUserId();
							PKMApplication.setsUserId(reuslt.getUser()
									.getUserId());
							mSharedPreferencesUtil.do_userId(reuslt.getUser()
									.getUserId(), 1);
							mSharedPreferencesUtil.do_account(Account, 1);
							mSharedPreferencesUtil
									.do_SavePassWord(PassWord, 1);
							mSharedPreferencesUtil.do_RongToken(reuslt
									.getUser().getToken(), 1);
							mPKMapp.setUserName(reuslt.getUser().getUserName());
							mPKMapp.setUserIcon(reuslt.getUser().getUserIcon());
							mPKMapp.setUser(reuslt.getUser());
							// Resets the shared head bitmap to null so a bitmap cached from an
							// earlier user is not kept.
							PKMApplication.sUserheadBitMap = null;
							
							// The icon is downloaded only when the URL is non-null and non-empty;
							// the download and the preference write both run on a new thread, so
							// the login flow continues without waiting for them.
							if(reuslt.getUser().getUserIcon()!=null&&!reuslt.getUser().getUserIcon().equals("")){

								Thread thread=new Thread(new Runnable() {
									@Override
									public void run() {
										String imageurl=reuslt.getUser().getUserIcon();
										String[] strings= imageurl.split(File.separator);
										// Takes the part after the last dot of the last path
										// segment: "img/face.png" gives "png", "face.v2.png" gives
										// "png". A segment with no dot gives no extension.
										String lastsegment=strings[strings.length-1];
										int dot=lastsegment.lastIndexOf('.');
										String stringend=dot>=0?lastsegment.substring(dot+1):"";
										// Names the file after the user name, not the server file
										// name: for user "amy" and icon "x/face.png" the path is
										// diaryImageDirectory + "amy.png".
										String filepath=AddDiaryActivity.diaryImageDirectory+mPKMapp.getUserName()+(stringend.length()>0?"."+stringend:"");
										PictureUtil.downloadImage(reuslt.getUser().getUserIcon(), filepath);
										SharedPreferencesUtil.initInstance(mContext).do_usericon(mPKMapp.getUserName(),filepath, 1);
									}
								});
								thread.start();
							}

							// 清楚原有的用户的病种信息
							DiseaseListDao diseaseTableHelper = DiseaseListDao
									.getInstance(mContext);
							// Old disease rows are deleted even when the response has no disease
							// list, so a null list leaves the user with no disease rows.
							diseaseTableHelper.deleteByUserId(reuslt.getUser()
									.getUserId());
							// 存入数据库
							List<DiseaseModel> infos = new ArrayList<DiseaseModel>();
							List<Disease> diseaseids = reuslt.getUser()
									.getUserDisease();
							if (reuslt.getUser().getUserDisease() != null) {
								for (int i = 0; i < diseaseids.size(); i++) {
									DiseaseModel diseaseModel = new DiseaseModel();
									diseaseModel.setMuserid(UserId);
									diseaseModel.setMdiseaseid(diseaseids.get(i).getDiseaseId());
									diseaseModel.setDiseaseName(diseaseids.get(i).getDiseaseName());
									diseaseModel.setDiseaseIcon(diseaseids.get(i).getIconUrl());
									infos.add(diseaseModel);
								}
								diseaseTableHelper.insertAll(infos);
							}
							
							// The user-info row is deleted before insertuserinfo, because that
							// method only inserts.
							UserInfoDao userInfoTableHelper=UserInfoDao.getInstance(mContext);
							// 清楚原有的用户的个人信息
							userInfoTableHelper.deleteByUserId(UserId);
							
							//存入用户的个人信息
							reuslt.getUser().setUserIcon(reuslt.getUser().getUserIcon());
							insertuserinfo(reuslt.getUser(),userInfoTableHelper);

							// The friend request starts before the joined-group request, with a 50
							// ms sleep on the callback thread between them.
							callGetFriendList();
							
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							callGetGroupJoinedList();

						} else {
							if (mLoginInitComplete != null) {
								mLoginInitComplete.onLoginFailedComplete();
							}
						}
					}
				}, "/user/user_login", NetworkRequest.HttpMethod.POST, params);
		mWebserviceLogin.execute();
		return mWebserviceLogin;
	}

	private void callGetFriendList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", UserId + ""));

		// The callbacks read the field mGetFriendAPI to find their own entry in
		// webserviceGenerals.
		mGetFriendAPI = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				// Removes itself first so the loop below cancels only the other pending requests.
				webserviceGenerals.remove(mGetFriendAPI);
				for (int i = 0; i < webserviceGenerals.size(); i++) {
					NetworkRequestManager.getInstance().cancelRequest(
							webserviceGenerals.get(i).getResponseData());
				}
				PKMApplication.setLogin(false);
				if (mLoginInitComplete != null) {
					mLoginInitComplete.onLoginFailedComplete();
				}
			}

			@Override
			public void onSuccess(Object data) {
				webserviceGenerals.remove(mGetFriendAPI);
				ResultDataBean reuslt = (ResultDataBean) data;
				if (reuslt.getReturn_code() == 0) {
					List<User> userlist = reuslt.getFriendList();

					FriendListDao friendTableHelper = FriendListDao
							.getInstance(mContext);
					UserInfoDao userInfoTableHelper = UserInfoDao
							.getInstance(mContext);
					// 清楚原有的用户的好友信息
					friendTableHelper.deleteByUserId(UserId);

					List<FriendModel> infos = new ArrayList<FriendModel>();
					if (userlist != null) {
						for (int i = 0; i < userlist.size(); i++) {
							FriendModel friendModel = new FriendModel();
							friendModel.setMuserid(UserId);
							friendModel.setMfriendid(userlist.get(i).getUserId());
							infos.add(friendModel);
							
							//存入用户的用户信息
							List<UserInfoModel> userinfo=userInfoTableHelper.queryByUserId(userlist.get(i).getUserId());
							if(userinfo!=null&&userinfo.size()>0){
								userInfoTableHelper.deleteByUserId(userlist.get(i).getUserId());
							}
							
							insertuserinfo(userlist.get(i),userInfoTableHelper);

						}
						friendTableHelper.insertAll(infos);
					}
					// Success is reported here only if the group request has already finished;
					// otherwise its callback reports it.
					if (webserviceGenerals.size() == 0) {
						PKMApplication.setLogin(true);
						if (mLoginInitComplete != null) {
							mLoginInitComplete.onLoginSuccessedComplete();
						}
					}
				} else {
					PKMApplication.setLogin(false);
					if (mLoginInitComplete != null) {
						for(int i = 0; i < webserviceGenerals.size();i++){
							NetworkRequestManager.getInstance().cancelRequest(webserviceGenerals.get(i).getResponseData());
						}
						mLoginInitComplete.onLoginFailedComplete();
					}
				}
				webserviceGenerals.size();
			}
		}, "/link/link_getFriend", NetworkRequest.HttpMethod.POST, params);
		mGetFriendAPI.execute();
		webserviceGenerals.add(mGetFriendAPI);
	}

	private void callGetGroupJoinedList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The type value 1 selects the joined-group list for this user id; the same type is stored
		// on each membership row below.
		params.add(new BasicNameValuePair("searchkey", UserId + ""));
		params.add(new BasicNameValuePair("type", "1"));
		mGetJoinedGroupAPI = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				webserviceGenerals.remove(mGetJoinedGroupAPI);
				for (int i = 0; i < webserviceGenerals.size(); i++) {
					NetworkRequestManager.getInstance().cancelRequest(
							webserviceGenerals.get(i).getResponseData());
				}
				PKMApplication.setLogin(false);
				if (mLoginInitComplete != null) {
					mLoginInitComplete.onLoginFailedComplete();
				}
			}

			@Override
			public void onSuccess(Object data) {
				webserviceGenerals.remove(mGetJoinedGroupAPI);
				ResultDataBean reuslt = (ResultDataBean) data;
				if (reuslt.getReturn_code() == 0) {
					List<Group> grouplist = reuslt.getGroupList();

					BarGroupListTable barGroupTableHelper = BarGroupListTable
							.getInstance(mContext);
					BarGroupInfoDao barGroupInfoTableHelper = BarGroupInfoDao
							.getInstance(mContext);
					// 清楚原有的用户的所有加入的话吧信息
					barGroupTableHelper.deleteByUserAndType(UserId, 1);

					// 逐条删除同一个话吧的信息model
					List<JoinedBarGroupModel> infos = new ArrayList<JoinedBarGroupModel>();
					if (grouplist != null) {
						for (int i = 0; i < grouplist.size(); i++) {
							// Clears all membership rows of this group, so its member list is
							// rebuilt from the server.
							barGroupTableHelper.deleteByBargroupId(grouplist.get(i)
									.getGroupId());

							// Membership rows are collected into infos and inserted only after the
							// loop, so a later deleteByBargroupId cannot remove rows already built
							// for an earlier group.
							if (grouplist.get(i).getUserIdList() != null) {
								List<Integer> usersid = grouplist.get(i)
										.getUserIdList();
								for (Integer userid : usersid) {
									JoinedBarGroupModel joinedBarGroupModel = new JoinedBarGroupModel();
									joinedBarGroupModel.setMuserid(userid);
									joinedBarGroupModel
											.setMbargroupid(grouplist.get(i)
													.getGroupId());
									joinedBarGroupModel.setMgrouptype(1);
									infos.add(joinedBarGroupModel);
								}
							}

							List<BarGroupInfoModel> bargroupinfo = barGroupInfoTableHelper
									.queryByGroupId(grouplist.get(i).getGroupId());
							// A non-null result, even an empty list, triggers the delete; the
							// fresh group-info row is then saved in either case.
							if (bargroupinfo != null) {
								barGroupInfoTableHelper.deleteByGroupId(grouplist.get(i)
										.getGroupId());
							}
							BarGroupInfoModel barGroupInfoModel = new BarGroupInfoModel();
							barGroupInfoModel.setMbargroupid(grouplist.get(i)
									.getGroupId());
							barGroupInfoModel.setmCreateTime(grouplist.get(i)
									.getCreateTime());
							// The current count comes from the server's count field here, while
							// the type-2 request counts the member ids instead.
							barGroupInfoModel.setmCurrentCount(grouplist.get(i)
									.getCurrentCount());
							barGroupInfoModel.setmGroupIcon(grouplist.get(i)
									.getGroupIcon());
							barGroupInfoModel.setmGroupName(grouplist.get(i)
									.getGroupName());
							barGroupInfoModel.setmGroupOwner(grouplist.get(i)
									.getGroupOwner());
							barGroupInfoModel.setmMaxCount(grouplist.get(i)
									.getMaxCount());
							barGroupInfoModel.setmPostBarId(grouplist.get(i)
									.getPostBarId());
							barGroupInfoTableHelper.save(barGroupInfoModel);
						}
						barGroupTableHelper.insertAll(infos);
					}
					
					// Success is reported only if the friend request has already finished and
					// removed itself.
					if (webserviceGenerals.size() == 0) {
						PKMApplication.setLogin(true);
						if (mLoginInitComplete != null) {
							mLoginInitComplete.onLoginSuccessedComplete();
						}
					}
				} else {
					PKMApplication.setLogin(false);
					if (mLoginInitComplete != null) {
						for(int i = 0; i < webserviceGenerals.size();i++){
							NetworkRequestManager.getInstance().cancelRequest(webserviceGenerals.get(i).getResponseData());
						}
						mLoginInitComplete.onLoginFailedComplete();
					}
				}
			}
		}, "/link/link_getGroupList", NetworkRequest.HttpMethod.POST, params);
		mGetJoinedGroupAPI.execute();
		webserviceGenerals.add(mGetJoinedGroupAPI);
	}

	private void callGetGroupList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("searchkey", UserId + ""));
		// Same flow as callGetGroupJoinedList, but with type 2, so it replaces type-2 membership
		// rows and marks new rows with type 2.
		params.add(new BasicNameValuePair("type", "2"));
		mWebserviceGetGroupList = new ResultService(
				new BaseService.ServiceCallback() {

					@Override
					public void onError() {
						webserviceGenerals.remove(mWebserviceGetGroupList);
						for (int i = 0; i < webserviceGenerals.size(); i++) {
							NetworkRequestManager.getInstance().cancelRequest(
									webserviceGenerals.get(i).getResponseData());
						}
						PKMApplication.setLogin(false);
						if (mLoginInitComplete != null) {
							mLoginInitComplete.onLoginFailedComplete();
						}
					}

					@Override
					public void onSuccess(Object data) {
						webserviceGenerals.remove(mWebserviceGetGroupList);
						ResultDataBean reuslt = (ResultDataBean) data;
						if (reuslt.getReturn_code() == 0) {
							List<Group> grouplist = reuslt.getGroupList();

							BarGroupListTable barGroupTableHelper = BarGroupListTable
									.getInstance(mContext);
							BarGroupInfoDao barGroupInfoTableHelper = BarGroupInfoDao
									.getInstance(mContext);
							// 清楚原有的用户的所有加入的话吧信息
							barGroupTableHelper.deleteByUserAndType(UserId, 2);

							// 逐条删除同一个话吧的信息model
							List<JoinedBarGroupModel> infos = new ArrayList<JoinedBarGroupModel>();
							if (grouplist != null) {
								for (int i = 0; i < grouplist.size(); i++) {
									barGroupTableHelper.deleteByBargroupId(grouplist
											.get(i).getGroupId());

									if (grouplist.get(i).getUserIdList() != null) {
										List<Integer> usersid = grouplist.get(i)
												.getUserIdList();
										for (Integer userid : usersid) {
											JoinedBarGroupModel joinedBarGroupModel = new JoinedBarGroupModel();
											joinedBarGroupModel.setMuserid(userid);
											joinedBarGroupModel
													.setMbargroupid(grouplist
															.get(i).getGroupId());
											joinedBarGroupModel.setMgrouptype(2);
											infos.add(joinedBarGroupModel);
										}
									}

									List<BarGroupInfoModel> bargroupinfo = barGroupInfoTableHelper
											.queryByGroupId(grouplist.get(i).getGroupId());
									if (bargroupinfo != null) {
										barGroupInfoTableHelper.deleteByGroupId(grouplist
												.get(i).getGroupId());
									}
									BarGroupInfoModel barGroupInfoModel = new BarGroupInfoModel();
									barGroupInfoModel.setMbargroupid(grouplist
											.get(i).getGroupId());
									barGroupInfoModel.setmCreateTime(grouplist
											.get(i).getCreateTime());
									// Takes the current count from the size of the member-id list:
									// a group with ids [4, 9, 12] stores 3.
									barGroupInfoModel.setmCurrentCount(grouplist
											.get(i).getUserIdList().size());
									barGroupInfoModel.setmGroupIcon(grouplist
											.get(i).getGroupIcon());
									barGroupInfoModel.setmGroupName(grouplist
											.get(i).getGroupName());
									barGroupInfoModel.setmGroupOwner(grouplist
											.get(i).getGroupOwner());
									barGroupInfoModel.setmMaxCount(grouplist.get(i)
											.getMaxCount());
									barGroupInfoModel.setmPostBarId(grouplist
											.get(i).getPostBarId());
									barGroupInfoTableHelper
											.save(barGroupInfoModel);
								}
								barGroupTableHelper.insertAll(infos);
							}
							
							if (webserviceGenerals.size() == 0) {
								PKMApplication.setLogin(true);
								if (mLoginInitComplete != null) {
									mLoginInitComplete.onLoginSuccessedComplete();
								}
							}

							
						} else {
							PKMApplication.setLogin(false);
							if (mLoginInitComplete != null) {
								for(int i = 0; i < webserviceGenerals.size();i++){
									NetworkRequestManager.getInstance().cancelRequest(webserviceGenerals.get(i).getResponseData());
								}
								mLoginInitComplete.onLoginFailedComplete();
							}	
						}
					}
				}, "/link/link_getGroupList", NetworkRequest.HttpMethod.POST, params);
		mWebserviceGetGroupList.execute();
		webserviceGenerals.add(mWebserviceGetGroupList);
	}

	/**
	 * Returns the live list itself, so changes made by the caller affect which requests are
	 * treated as pending.
	 */
	public List<ResultService> getWebserviceGenerals() {
		return webserviceGenerals;
	}

	/**
	 * Replaces the pending list; callbacks read the field when they run, so they use whichever
	 * list is set at that time.
	 */
	public void setWebserviceGenerals(
			List<ResultService> webserviceGenerals) {
		this.webserviceGenerals = webserviceGenerals;
	}
	
	/**
	 * Returns Constants.SRCFILEPATH plus the text after the last "/" of the URL, or null for a
	 * null or empty URL: "a/b/c.jpg" gives SRCFILEPATH + "c.jpg".
	 */
	private String filepath(String imageURL){
		
		String s = null;
		if (imageURL != null && !imageURL.equals("")) {
			String[] strings = imageURL.split("/");
			String temp = strings[strings.length - 1];
			String imageName = temp;
			s = Constants.SRCFILEPATH + imageName;
		}

		return s;
		
	}
	
	/**
	 * Copies motto, icon, name, id, type and token from the server user into a new row and inserts
	 * it without removing existing rows, so callers delete any old row for that id first.
	 */
	private void insertuserinfo(User user,UserInfoDao userInfoTableHelper){
		UserInfoModel userInfoModel = new UserInfoModel();
		userInfoModel.setmMotto(user.getUserMotto());
		userInfoModel.setmUserIcon(user.getUserIcon());
		userInfoModel.setmUserName(user.getUserName());
		userInfoModel.setMuserid(user.getUserId());
		userInfoModel.setmUserType(user.getUserType());
		userInfoModel.setmToken(user.getToken());
		userInfoTableHelper.insert(userInfoModel);
	}

}
