/*
 * Shows the signed-in user's profile on the "Me" page, reading name, icon, sex, signature and
 * disease age from the PKMApplication object. It also asks the server whether a phone is bound and
 * fills that field when the reply arrives. The top bar's second right button fetches a QR code
 * image from the server and shows it in a dialog. Each profile row opens another screen. onAttach
 * must run before onActivityCreated, because it caches the activity, application and preferences
 * that later steps read. On every resume the page re-reads user info and checks a stored "exit"
 * value that sends the app back to login.
 */
package com.welrenia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.InfosAndAskActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.MyAskActivity;
import com.welrenia.activity.MyDiseaseActivity;
import com.welrenia.activity.PerfectActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SettingActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.LogUtil;
import com.welrenia.util.TencentUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.NetworkImageDialog;
import com.welrenia.view.TopBar;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 「我」的Fragment
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the page name passed to the analytics start and end calls in
	 * onResume and onPause.
	 */
	private final String TAG = MeFragment.class.getSimpleName();
	private boolean firstTime = true;
	private Activity activity = null;
	/**
	 * Created by the first getInstance call and returned by every later call, so all callers share
	 * one fragment object and its fields.
	 */
	private static MeFragment instance;
	private boolean developerMode;

	private UserPreferences userPreferences = UserPreferences
			.getInstance(getActivity());
	private RelativeLayout personalLayout;// 个人信息点击事件
	private RelativeLayout diseaseMarkLayout;// 我的疾病
	private RelativeLayout myAskLayout;// 我的提问
	private RelativeLayout myCollectionLayout;// 我的收藏
	// 我的疾病圈小队
	private RelativeLayout teamLayout;
	private RelativeLayout settingLayout;// 设置点击事件

	private VolleyImageView iconView;
	private TextView usernameTextView;
	private TextView sexTextView;
	private TextView ageTextView;
	private TextView signatureTextView;
	private TextView phoneTextView;

	private PopupWindow popupWindow;
	private RelativeLayout rootLayout;
	private UserInfoDao userInfoDao;
	private PKMApplication app;

	private TopBar topBar;
	private View rootView;
	private Tencent tencentInstance;
	private Drawable drawable;

	private UserPreferences userPrefs;

	private ResultService request = null;

	public static MeFragment getInstance() {
		if (instance == null) {
			instance = new MeFragment();
		}
		return instance;
	}

	/**
	 * Caches the host activity, application, Tencent instance and preferences; refreshUserInfo,
	 * onClick and onResume all read these fields.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		app = (PKMApplication) activity.getApplication();
		tencentInstance = TencentUtil.getTencentInstance(this.activity);
		userPrefs = UserPreferences.getInstance(this.activity);
	}

	/**
	 * Only the top bar is bound here; the other views are looked up from getView() in
	 * onActivityCreated once this root view is in place.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_me, container, false);
		topBar = (TopBar) rootView.findViewById(R.id.mefragment_topbar);
		topBar.getTitleTextView().setText("同病相连");
		topBar.setright2Backgroud(R.drawable.me_tdc);

		topBar.getRight2layoutView().setOnClickListener(qrCodeListener);
		return rootView;
	}

	/**
	 * Public so other code can reuse it; every click starts a new QR code request through
	 * showQrCode.
	 */
	public View.OnClickListener qrCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showQrCode();
		}
	};

	/**
	 * Views must be found before refreshUserInfo and refreshAge run, because those methods write
	 * straight into them. This fragment is the click listener for all six profile rows.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userInfoDao = UserInfoDao.getInstance(activity);

		personalLayout = (RelativeLayout) getView().findViewById(
				R.id.mefragment_personal_relativelayout);
		iconView = (VolleyImageView) getView().findViewById(
				R.id.mefragment_personalImageTextView);
		iconView.setIsBorder(true);
		usernameTextView = (TextView) getView().findViewById(
				R.id.tv_username_textview);
		sexTextView = (TextView) getView().findViewById(
				R.id.tv_mefragment_sex_textview);
		ageTextView = (TextView) getView().findViewById(
				R.id.tv_mefragment_age_textview);
		signatureTextView = (TextView) getView().findViewById(
				R.id.tv_mefragment_signature_textview);
		phoneTextView = (TextView) getView().findViewById(
				R.id.tv_mefragment_phone_textview);
		diseaseMarkLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_disease_mark_relativelayout);
		myAskLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_myask_relativelayout);
		myCollectionLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_mycollection_relativelayout);
		teamLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_mydiseasefriend_team_relativelayout);
		settingLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_setting_relativelayout);

		personalLayout.setOnClickListener(this);
		diseaseMarkLayout.setOnClickListener(this);
		myAskLayout.setOnClickListener(this);
		myCollectionLayout.setOnClickListener(this);
		teamLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		refreshUserInfo();
		refreshAge();
	}

	/**
	 * Shows the current user's info and disease age again, as on creation; MainActivity calls it
	 * when the Me page is selected.
	 */
	public void refresh() {
		refreshUserInfo();
		refreshAge();
	}

	/**
	 * Reads its values from the application object, not from the database. Each call also sends a
	 * fresh phone-binding request through loadPhoneNumber, so onActivityCreated followed by
	 * onResume sends two requests.
	 */
	private void refreshUserInfo() {

		// 1.设置用户名
		usernameTextView.setText(app.getUserName());
		// 2.设置图片
		ImageLoader imageLoader = NetworkRequestManager.requireInstance()
				.getImageLoader();
		// The same placeholder is shown while the image loads and when loading fails.
		iconView.setDefaultImageResId(R.drawable.postdetail_default_icon);
		iconView.setErrorImageResId(R.drawable.postdetail_default_icon);
		// Any URL beginning with "http" is used, https included. A null value, or one such as
		// "/a.png", falls through to the fixed no-image file on ServerConfig.host().
		if (app.getUserIconUrl() != null && app.getUserIconUrl().startsWith("http")) {
			LogUtil.debug(TAG, "有图片");
			iconView.setImageUrl(app.getUserIconUrl(), imageLoader);
		} else {
			LogUtil.debug(TAG, "没有图片");
			iconView.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", imageLoader);
		}
		// 3.设置性别
		if (app.getSex() == null) {
			// sex为null时补一个值
			app.setSex("1");
		}
		// Only "1" shows 男; any other value, such as "0" or "2", shows 女. A null value was already
		// written back to the application as "1" above, so later reads also get "1".
		sexTextView.setText((app.getSex().equals("1") ? "男" : "女"));
		// 4. 设置个人签名
		if (!TextUtils.isEmpty(app.getSignature())) {
			signatureTextView.setText(app.getSignature());
		} else {
			signatureTextView.setText("这个家伙很懒，什么都没有留下！");
		}

		loadPhoneNumber();
	}

	/**
	 * Flips firstTime from true to false; calls after the first have no effect.
	 */
	@SuppressLint("ShowToast")
	public void markFirstTimeDone() {
		if (firstTime) {
			firstTime = false;
		}
	}

	/**
	 * Sends a GET with the current user id. On success the returned relative path is appended to
	 * ServerConfig.httpBaseUrl, so a path "qr/5.png" becomes httpBaseUrl followed by "qr/5.png".
	 */
	private void showQrCode() {
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", String
				.valueOf(PKMApplication.getCurrentUserId())));
		/** 请求二维码 */
		ResultService getQRCodeService = new ResultService(
				new BaseService.ServiceCallback() {

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess(Object object) {
						ResultDataBean resultDataBean = (ResultDataBean) object;
						String qr_url = resultDataBean.getQRCodeUrl();
						if (TextUtils.isEmpty(qr_url) || qr_url == null) {
							PKMApplication.showToast("获取二维码失败", activity);
						} else {
							NetworkImageDialog networkImageDialog = new NetworkImageDialog(activity,ServerConfig.httpBaseUrl+qr_url);
							networkImageDialog.show();
						}
					}
				}, "common/common_getQRCode", NetworkRequest.HttpMethod.GET,
				basicNameValuePairs);
		getQRCodeService.execute();
	}

	@Override
	public void onClick(View view) {
		// A new intent is built on every click and filled only in the branch that needs it.
		Intent intent = new Intent();
		switch (view.getId()) {
		// This branch casts the host to MainActivity and opens PerfectActivity through
		// startActivityWithJson with a null payload.
		case R.id.mefragment_personal_relativelayout:
			((MainActivity) getActivity()).startActivityWithJson(null,
					PerfectActivity.class);
			break;
		case R.id.rl_disease_mark_relativelayout://我的疾病活动
			intent.setClass(activity, MyDiseaseActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_myask_relativelayout:
			// MyAskActivity receives page = 6 as an extra.
			intent.putExtra("page", 6);
			intent.setClass(activity, MyAskActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mycollection_relativelayout:// 我的收藏
			intent.setClass(activity, InfosAndAskActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mydiseasefriend_team_relativelayout:
			// The team row opens nothing and only shows a toast.
			PKMApplication.showToast("敬请期待", activity);
			break;
		case R.id.rl_setting_relativelayout:
			intent.setClass(activity, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新我的年龄
	 */
	public void refreshAge() {
		// A null or empty disease age is shown as "0".
		String diseaseAge = app.getDiseaseAge();
		if (!TextUtils.isEmpty(diseaseAge)) {
			ageTextView.setText(diseaseAge);
		} else {
			ageTextView.setText("0");
		}
	}

	/**
	 * Left empty; loading is done in onActivityCreated and onResume instead.
	 */
	@Override
	protected void lazyLoad() {
	}

	/**
	 * Refreshes user info but not the disease age. The database loop below only writes debug logs
	 * for the rows stored under user id 0.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		developerMode = PKMApplication.isDeveloperMode();
		refreshUserInfo();
		UserInfoDao dao = UserInfoDao.getInstance(activity);
		List<UserInfoModel> temp_UserInfoModel_list = dao.queryByUserId(0);
		for (UserInfoModel m : temp_UserInfoModel_list) {
			LogUtil.debug(TAG, "info的名字==" + m.getmUserName());
		}

		// A non-empty value here means a logout was recorded. The page then switches to index 0
		// and restarts the login flow.
		String exitString = userPrefs.storeOrLoadValue("", "exit", 0);
		if (!TextUtils.isEmpty(exitString)) {
			// Cleared first: selectPage resumes this page again, and one logout restarts login once.
			userPrefs.storeOrLoadValue("", "exit", 1);
			((MainActivity) activity).selectPage(0);
			((MainActivity) activity).restartLogin();
		}
	}

	/**
	 * Ends the analytics page span that onResume started under the same TAG.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Sends a POST with the current user id. Each call replaces the request field with the newest
	 * request. Both callbacks dismiss the shared loading indicator in BaseActivity.
	 */
	private void loadPhoneNumber() {
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", String
				.valueOf(PKMApplication.getCurrentUserId())));
		/** 查询是否绑定手机 */
		request = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				BaseActivity.dismissLoading();
			}

			@Override
			public void onSuccess(Object object) {
				LogUtil.debug(TAG, "success");

				BaseActivity.dismissLoading();
				ResultDataBean resultDataBean = (ResultDataBean) object;
				int return_code = resultDataBean.getReturn_code();
				// Return code 0 shows and keeps the bound number and any other code shows the
				// not-bound text; onError leaves the field unchanged and only dismisses the loading
				// indicator.
				if (return_code == 0) {
					// The number is also stored on the application so other screens can read the
					// bound phone.
					phoneTextView.setText(resultDataBean.getOldPhone());
					app.setUserPhoneNum(resultDataBean.getOldPhone());
				} else {
					phoneTextView.setText("未绑定手机");
					app.setUserPhoneNum(null);
				}
			}
		}, "/common/common_isUserHasPhone", NetworkRequest.HttpMethod.POST,
				basicNameValuePairs);
		request.execute();
	}
}
