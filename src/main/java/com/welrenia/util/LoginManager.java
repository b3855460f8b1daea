/*
 * Sends the login request and, on return code 0, spreads the returned user across app state:
 * analytics sign-in, preferences, the application object, the Rong IM connection, an avatar
 * download, and the local disease and user-info tables. login builds the POST parameters, executes
 * a ResultService against /user/user_login2 and returns it. The caller learns the outcome only
 * through LoginCallback. Both service callbacks first dismiss the shared loading indicator.
 */
package com.welrenia.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.application.RongManager;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.User;
import com.welrenia.db.DiseaseListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.DiseaseModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LoginManager {
	private final String tag = "LoginInitDataManage";

	/**
	 * Not filled by login; only getRequests and setRequests touch it.
	 */
	private List<ResultService> requests = new ArrayList<>();
	private UserPreferences userPreferences = null;
	private LoginCallback callback = null;
	/**
	 * Set from the response on success and used for the disease rows and the user-info delete.
	 */
	private int userId;

	private String username;
	private String password;

	private Context context;
	private PKMApplication app = null;

	/**
	 * The application context is cast to PKMApplication, so this only works inside that
	 * application.
	 */
	public LoginManager(Context context, LoginCallback callback) {
		this.context = context;
		userPreferences = PKMApplication.getCacheManager();
		this.callback = callback;
		app = (PKMApplication) context.getApplicationContext();
	}

	/**
	 * The returned service has already been executed. loginType must not be null, because equals
	 * is called on it.
	 */
	public ResultService login(final String userName, final String password, String loginType, String openId,
							   String headPic) {
		this.username = userName;
		this.password = password;

		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userName", username));
		params.add(new BasicNameValuePair("passWord", password));
		params.add(new BasicNameValuePair("loginType", loginType));
		// Only loginType "2" sends openId and headPic; for other types they are ignored.
		if (loginType.equals("2")) {
			params.add(new BasicNameValuePair("openId", openId));
			params.add(new BasicNameValuePair("headPic", headPic));
		}
		ResultService service = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onSuccess(Object obj) {
				BaseActivity.dismissLoading();
				final ResultDataBean result = (ResultDataBean) obj;
				// Only return code 0 counts as success. Any other code goes to the failure branch
				// with the server's message.
				if (result.getReturn_code() == 0) {// 登陆成功
					userId = result.getUser().getUserId();

					// A QQ login is recognised by a password equal to the MD5 of
					// TencentUtil.LOGIN_BY_QQ_KEY. Its analytics sign-in carries the QQ app code
					// as provider.
					if (password.equals(FileUtils.md5(TencentUtil.LOGIN_BY_QQ_KEY))) {
						MobclickAgent.onProfileSignIn(TencentUtil.qqAppCode, String.valueOf(userId));
					} else {
						MobclickAgent.onProfileSignIn(String.valueOf(userId));
					}

					// 非QQ登录时把openid置为""
					if (!password.equals(FileUtils.md5(TencentUtil.LOGIN_BY_QQ_KEY))) {
						userPreferences.storeOrLoadValue("", "openid", 1);
						MobclickAgent.onEvent(context, "UserLogin");
					}

					// 开发者模式
					PKMApplication.setDeveloperMode(true);

					PKMApplication.setCurrentUserId(result.getUser().getUserId());

					// 登陆成功将用户类型保存下来
					userPreferences.storeOrLoadValue(String.valueOf(result.getUserType()), "plmuserType", 1);
					userPreferences.accessUserId(result.getUser().getUserId(), 1);
					userPreferences.accessAccount(result.getUser().getUserName(), 1);
					userPreferences.accessRongToken(result.getUser().getToken(), 1);

					// Rong IM is connected only when the response carries a non-empty token; the
					// token is stored in preferences either way.
					if (result.getUser().getToken() != "" && !TextUtils.isEmpty(result.getUser().getToken())) {
						connectRongIM(result.getUser().getToken());
					} else {
						LogUtil.debug(tag, "token为空");
					}
					// 将我们返回的结果信息保存进去
					app.setUserName(result.getUser().getUserName());
					app.setUserIcon(result.getUser().getUserIcon());
					app.saveUserProfile(result.getUser());
					app.setUserType(result.getUserType());
					app.setUserRole(result.getUser().getSex());
					app.setUserAddress(result.getUser().getUserAddress());

					if (result.getUserType() == 0) {// 如果是普通用户，清空掉原有的状态
						userPreferences.clearAuditState();

					}
					// Reset for the new user even when the response has no icon URL.
					PKMApplication.defaultAvatar = null;
					if (result.getUser().getUserIcon() != null
							&& !result.getUser().getUserIcon().equals("")) {
						// The avatar is fetched on a background thread, so onLoginSuccess can fire
						// before the file exists and before its preference entry is written.
						Thread thread = new Thread(new Runnable() {
							private String extension;

							@Override
							public void run() {
								String[] split = result.getUser()
										.getUserIcon().split(File.separator);
								// Example: an icon URL ending in "/a/face.png" gives name
								// "face.png" and extension "png". A name with no dot or a trailing
								// dot falls back to "jpg".
								String name = split[split.length - 1];
								int dot = name.lastIndexOf('.');
								if (dot >= 0 && dot < name.length() - 1) {
									extension = name.substring(dot + 1);
									Log.d(tag, extension);
								} else {
									extension = "jpg";
								}
								String path = AddDiaryActivity.diaryImageDirectory
										+ app.getUserName() + "." + extension;
								BitmapUtil.downloadImage(result.getUser()
										.getUserIcon(), path);

								// Maps the user name to the local avatar path once the download
								// call returns.
								UserPreferences.getInstance(
										context).storeOrLoadByKey(
										app.getUserName(), path,
										1);
							}
						});
						thread.start();
					}
					// 登陆成功把该用户的疾病集合存储下来
					DiseaseListDao instanse = DiseaseListDao.getInstance(context);
					// 删除之前该用户的疾病集合
					instanse.deleteByUserId(result.getUser().getUserId());
					// 重新添加
					List<DiseaseModel> mList = new ArrayList<DiseaseModel>();
					List<Disease> userDisease = result.getUser()
							.getUserDisease();
					// With no disease list in the response the old rows are still deleted, and
					// nothing is inserted.
					if (result.getUser().getUserDisease() != null) {
						for (int i = 0; i < userDisease.size(); i++) {
							DiseaseModel model = new DiseaseModel();
							model.setMuserid(userId);
							model.setMdiseaseid(userDisease.get(i).getDiseaseId());
							model.setDiseaseName(userDisease.get(i).getDiseaseName());
							model.setDiseaseIcon(userDisease.get(i).getIconUrl());
							mList.add(model);
						}
						instanse.insertAll(mList);
					}

					// 把用户的信息保存到数据库
					UserInfoDao userInfoDao = UserInfoDao
							.getInstance(context);
					// 删除旧的信息重新加载
					userInfoDao.deleteByUserId(0);
					// Together with the id 0 deletion just above, this clears old rows before
					// saveUserInfo inserts the fresh one.
					userInfoDao.deleteByUserId(userId);

					result.getUser().setUserIcon(
							result.getUser().getUserIcon());
					saveUserInfo(result.getUser(), userInfoDao);

					PKMApplication.setDeveloperMode(true);

					// Runs after every local store is updated, except the avatar thread, which may
					// still be working.
					if (callback != null) {
						callback.onLoginSuccess();
					}
				} else {// 登陆失败
					// With no callback, a failed login shows no toast and leaves developer mode
					// unchanged.
					if (callback != null) {
						PKMApplication.setDeveloperMode(false);
						PKMApplication.showToast(result.getReturn_message(), context);
						callback.onLoginFailed(result.getReturn_code(), result.getReturn_message());
					}
				}
			}

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				PKMApplication.setDeveloperMode(false);
				if (callback != null) {
					// Request errors are reported with code -2, apart from the server's own return
					// codes.
					callback.onLoginFailed(-2, "请求超时");
				}
			}
		}, "/user/user_login2", NetworkRequest.HttpMethod.POST, params);
		service.execute();
		return service;
	}

	public List<ResultService> getRequests() {
		return requests;
	}

	public void setRequests(List<ResultService> requests) {
		this.requests = requests;
	}

	/**
	 * Copies motto, icon, name, id, type and token into one UserInfoModel row; other User fields
	 * are not stored here.
	 */
	private void saveUserInfo(User user, UserInfoDao userInfoDao) {
		UserInfoModel model = new UserInfoModel();
		model.setmMotto(user.getUserMotto());
		model.setmUserIcon(user.getUserIcon());
		model.setmUserName(user.getUserName());
		model.setMuserid(user.getUserId());
		model.setmUserType(user.getUserType());
		model.setmToken(user.getToken());
		userInfoDao.insert(model);
	}

	/**
	 * onLoginSuccess comes after local state is stored; onLoginFailed gets the server code and
	 * message, or -2 on a request error.
	 */
	public interface LoginCallback {
		public void onLoginFailed(int statusCode, String msg);

		public void onLoginSuccess();
	}

	/**
	 * An incorrect token and a connection error are only logged; a successful connection is passed
	 * on through connectToRongYun.
	 */
	private void connectRongIM(String token) {
		/**
		 * 建立与融云服务器的连接
		 */
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			/**
			 * Token 错误
			 */
			@Override
			public void onTokenIncorrect() {
				Log.d(tag, "onTokenIncorrect()");
			}

			/**
			 * 连接融云成功
			 *
			 * @param userid 当前用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				Log.d(tag, "登陆融云，融云连接服务器成功");

				// Tells RongManager that the connection is up.
				connectToRongYun(userid);

			}

			/**
			 * 连接融云失败
			 *
			 * @param errorCode 错误码
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d(tag, "登陆融云，融云连接服务器失败");
			}
		});


	}

	// 连接融云成功
	protected void connectToRongYun(String uid) {
		RongManager.getInstance().onConnected();

	}
}
