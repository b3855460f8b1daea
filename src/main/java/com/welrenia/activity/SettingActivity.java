/*
 * Settings screen whose rows open other screens, check the user's bound phone, or log the user
 * out. initData inflates the layout and routes every row's click to the shared onClick. A red
 * marker is shown when PKMApplication.foreground is set. The bind-phone row first asks the server
 * whether the current user has a phone, then opens ModifyPhoneNumberActivity with the answer. The
 * logout row clears local user data, saves a placeholder user with id 0, disconnects RongIM, and
 * returns to LoginActivity. onResume and onPause report this page to Umeng analytics.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.User;
import com.welrenia.db.DiseaseListDao;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.LogUtil;
import com.welrenia.util.TencentUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseActivity {
	public static final String TAG = SettingActivity.class.getSimpleName();

	private ImageView closePopImage;
	private RelativeLayout feedbackLayout;
	private RelativeLayout disclaimerLayout;
	private RelativeLayout profileLayout;
	private RelativeLayout clearBufferLayout;
	private RelativeLayout bindPhoneLayout;
	private RelativeLayout modifyPwdLayout;
	private RelativeLayout exitToLoginLayout;
	private UserPreferences appPrefs;
	/**
	 * Built when the activity is constructed, with the activity itself as context; appPrefs gets
	 * the application context in initData. The logout branch writes to both.
	 */
	private UserPreferences activityPrefs = UserPreferences
			.getInstance(SettingActivity.this);
	private PKMApplication app;
	/**
	 * Kept in a field so the request object stays referenced while its callback is pending.
	 */
	private ResultService userHasPhoneRequest;
	private Tencent tencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained in onCreate so the instance exists before any click can reach the logout
		// branch, which calls isSessionValid on it.
		tencent = TencentUtil.getTencentInstance(this);
	}
	
	@Override
	public void initData() {
		// Must run before the findContentView calls below, which look up views inside this
		// inflated content.
		addContentLayout(R.layout.activity_setting);
		appPrefs = UserPreferences
				.getInstance(getApplicationContext());
		app = (PKMApplication) getApplication();

		closePopImage = (ImageView) findContentView(R.id.iv_isclosepop_imageview);
		feedbackLayout = (RelativeLayout) findContentView(R.id.tv_feedback_relativelayout);
		disclaimerLayout = (RelativeLayout) findContentView(R.id.rl_disclaimer_relativelayout);
		profileLayout = (RelativeLayout) findContentView(R.id.rl_profile_relativelayout);
		clearBufferLayout = (RelativeLayout) findContentView(R.id.rl_clearbuffer_relativelayout);
		bindPhoneLayout = (RelativeLayout) findContentView(R.id.rl_bindphone_relativelayout);
		modifyPwdLayout = (RelativeLayout) findContentView(R.id.rl_modify_pwd_relativelayout);
		exitToLoginLayout = (RelativeLayout) findContentView(R.id.rl_exit_to_login_relativelayout);
		RelativeLayout updateLayout = (RelativeLayout) findContentView(R.id.rl_update_relativelayout);
		
		TextView redSpanTextView = (TextView) findContentView(R.id.tv_redspan_textview);
		// The marker follows the static foreground flag as it stands when initData runs; it is not
		// updated later on this screen.
		if(PKMApplication.foreground){
			redSpanTextView.setVisibility(View.VISIBLE);
		}else{
			redSpanTextView.setVisibility(View.GONE);
		}

		closePopImage.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		disclaimerLayout.setOnClickListener(this);
		profileLayout.setOnClickListener(this);
		clearBufferLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		exitToLoginLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// BaseActivity handles the click first. Clicks on closePopImage and clearBufferLayout
		// match no case below, so only super.onClick sees them.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_feedback_relativelayout:
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_disclaimer_relativelayout:
			intent.setClass(this, DisclaimerActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_profile_relativelayout:
			intent.setClass(this, UsingDictionaryActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_bindphone_relativelayout:
			checkUserHasPhone();
			break;
		case R.id.rl_modify_pwd_relativelayout:
			intent.setClass(this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_update_relativelayout:
			intent = new Intent();
			intent.setClass(this, UpdateActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_exit_to_login_relativelayout:
			activityPrefs.accessPassWord(null, 2);
			DiseaseListDao diseaseDao = DiseaseListDao
					.getInstance(getApplicationContext());
			UserInfoDao dao = UserInfoDao
					.getInstance(getApplicationContext());
			FriendListDao friendListDao = FriendListDao
					.getInstance(getApplicationContext());
			diseaseDao.deleteByUserId(PKMApplication.getCurrentUserId());
			// Blanks the cached disease preference, in step with app.setDiseases(null) just below.
			activityPrefs.storeOrLoadValue("", "plmuserDisease", 1);
			app.setDiseases(null);
			dao.deleteAll();
			friendListDao.deleteAll();
			UserInfoDao.getInstance(getApplicationContext());
			FriendListDao.getInstance(getApplicationContext());
			// After the user table is emptied, a placeholder user with id 0 and name 匿名 is
			// inserted. The same id and name are then set on PKMApplication, so the database and
			// in-memory state agree.
			User anony = new User();
			anony.setUserId(0);
			anony.setUserName("匿名");
			saveUserInfo(anony, dao);
			// Disconnects only when RongIM has an instance.
			if (null != io.rong.imkit.RongIM.getInstance())
				io.rong.imkit.RongIM.getInstance().disconnect();
			PKMApplication.setDeveloperMode(false);
			PKMApplication.setCurrentUserId(0);
			app.setUserName("匿名");
			// Clears the stored openid and sets an exit flag of "1" in the application-wide
			// preferences.
			appPrefs.storeOrLoadValue("", "openid",1);
			appPrefs.storeOrLoadValue("1", "exit",1);
			Intent loginout_intent = new Intent();
			loginout_intent.setClass(this,
					LoginActivity.class);
			// 标记为从设置页退出登录
			loginout_intent.putExtra(TAG,
					2012);
			startActivity(loginout_intent);
			finish();
			// finish() only schedules the activity's end, so this Tencent logout still runs. It
			// clears openid again, this time through activityPrefs.
			if (tencent.isSessionValid()) {
				tencent.logout(this);
				activityPrefs.storeOrLoadValue("", "openid", 1);
			}
			break;
		}
	}

	/**
	 * POSTs the current user id to the is-user-has-phone endpoint. On success it opens
	 * ModifyPhoneNumberActivity with extra intentString set to the old phone when return_code is
	 * 0, otherwise to "". On error it only dismisses the loading indicator and opens nothing.
	 */
	private void checkUserHasPhone() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair nvp = new BasicNameValuePair("userId",
				String.valueOf(PKMApplication.getCurrentUserId()));
		param.add(nvp);
		userHasPhoneRequest = new ResultService(
				new BaseService.ServiceCallback() {
					@Override
					public void onError() {
						LogUtil.debug(TAG, "error");
						dismissLoading();
					}

					@Override
					public void onSuccess(Object obj) {
						LogUtil.debug(TAG, "success");
						dismissLoading();
						ResultDataBean result = (ResultDataBean) obj;
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this,
								ModifyPhoneNumberActivity.class);
						if (result.getReturn_code() == 0) {
							intent.putExtra("intentString", result.getOldPhone());	
							LogUtil.debug(TAG,result.getOldPhone());
						} else{
							intent.putExtra("intentString", "");		//return_code != 0 时传空
						}
						startActivity(intent);
					}

				},
				"/common/common_isUserHasPhone",
				NetworkRequest.HttpMethod.POST,
				param);
		userHasPhoneRequest.execute();
	}

	/**
	 * Copies six fields from User into a UserInfoModel row. For the logout placeholder only id and
	 * name were set, so the other four carry whatever a fresh User returns.
	 */
	private void saveUserInfo(User user, UserInfoDao dao) {
		// 保存用户信息到local db中
		UserInfoModel userInfo = new UserInfoModel();
		userInfo.setmMotto(user.getUserMotto());
		userInfo.setmUserIcon(user.getUserIcon());
		userInfo.setmUserName(user.getUserName());
		userInfo.setMuserid(user.getUserId());
		userInfo.setmUserType(user.getUserType());
		userInfo.setmToken(user.getToken());
		dao.insert(userInfo);
	}

	/**
	 * The page start here is paired with the page end in onPause, so Umeng times this screen under
	 * TAG.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
