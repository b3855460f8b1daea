/*
 * Binds a phone number to the logged-in user, or replaces the current one, after a code sent to
 * the new number is confirmed. initData reads the current number from the "intentString" extra. An
 * empty value hides the old-number row and marks the change as a first binding. The code button
 * takes an 11-character entry, posts it to the code endpoint and, on success, runs a 60-second
 * countdown that locks the phone field and the button. The submit button posts the user id, the
 * new number and the code; on success it stores the number in the application. startCountdown and
 * stopCountdown share the timer, task and counter fields.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class ModifyPhoneNumberActivity extends BaseActivity {

	private final String TAG = ModifyPhoneNumberActivity.class.getSimpleName();

	private final String title = "绑定手机号";
	private final String backText = "返回";
	private EditText newPhoneEditText;
	private EditText captchaEditText;
	private TextView oldPhoneTextView;
	private TextView captchaTextView;
	private TextView modifyTextView;
	private boolean captchaSent;
	private ResultService requestTask;
	private PKMApplication application;
	/**
	 * 主要显示老号码
	 */
	private String oldPhone;
	/**
	 * Decides whether a successful change is logged as the ModifyPhone or the BindPhone analytics
	 * event.
	 */
	private boolean hasOldPhone;
	private TextView oldPhoneMsgTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	// 计时器
	private int countdownSeconds = 60;
	/**
	 * Null until the first code request and again after stopCountdown cancels it. A cancelled
	 * Timer rejects new tasks, so onClick creates a fresh one before each request when the field
	 * is null.
	 */
	private Timer countdownTimer;
	private TimerTask countdownTask;

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_modify_phone_number);
		LinearLayout oldPhoneNumberLayout = (LinearLayout) findContentView(R.id.modifyphonenumber_oldnumber_layout);
		oldPhoneTextView = (TextView) findContentView(R.id.modifyphonenumber_oldPhoneNumberTextView);
		newPhoneEditText = (EditText) findContentView(R.id.modifyphonenumber_newPhoneNumberEditText);
		captchaEditText = (EditText) findContentView(R.id.modifyphonenumber_getCAPTCHAEditText);
		captchaTextView = (TextView) findContentView(R.id.modifyphonenumber_getCAPTCHATextView);
		modifyTextView = (TextView) findContentView(R.id.modifyphonenumber_modifyPhoneNumberTextView);
		oldPhoneMsgTextView = (TextView) findContentView(R.id.modifyphonenumber_oldphonenummsg);
		oldPhone = getIntent().getStringExtra("intentString");
		if ("".equals(oldPhone)) {
			oldPhoneNumberLayout.setVisibility(View.GONE);
			hasOldPhone = false;
		} else {
			oldPhoneTextView.setText(oldPhone);
			hasOldPhone = true;
		}
		captchaTextView.setOnClickListener(this);
		modifyTextView.setOnClickListener(this);
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, 8, null, 0, 0, 0, null, 0, 0);
		application = (PKMApplication) getApplication();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modifyphonenumber_getCAPTCHATextView:// 获取验证码
			String phoneNumber = newPhoneEditText.getText().toString().trim();

			// Only the length of the trimmed text is checked. For example, " 1381234567 " trims to
			// 10 characters and gets the wrong-number toast.
			if (phoneNumber.length() == 11) {
				if (countdownTimer == null) {
					countdownTimer = new Timer();
				}
				requestVerificationCode(phoneNumber);
				// Set as soon as the request starts, whatever the server later answers.
				captchaSent = true;
			} else if (phoneNumber.length() == 0) {
				PKMApplication.showToast("请输入手机号", this);
				newPhoneEditText.requestFocus();
				return;
			} else {
				PKMApplication.showToast("请输入正确的手机号", this);
				newPhoneEditText.requestFocus();
				return;
			}

			break;

		case R.id.modifyphonenumber_modifyPhoneNumberTextView:// 修改手机号
			// The number is read here without trimming and is not checked again. Only a non-empty
			// code is required, and only after a code request has been started.
			String newPhone = newPhoneEditText.getText().toString();
			String verification = captchaEditText.getText().toString();
			if (!captchaSent) {
				PKMApplication.showToast("请先进行获取验证码操作", this);
				return;
			}
			if (verification.equals("")) {
				PKMApplication.showToast("请填验证码", this);
				return;
			} else {
				showLoading(this);
				updatePhone(newPhone, verification);
			}
			break;
		}
	}

	private void requestVerificationCode(String newPhoneNumber) {
		showLoading(this);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newPhone", newPhoneNumber));
		requestTask = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object data) {
				getPendingRequests().remove(requestTask);
				dismissLoading();
				ResultDataBean resultDataBean = (ResultDataBean) data;
				// On success the countdown starts. Otherwise the server's message is shown and the
				// button stays usable.
				if (resultDataBean.getReturn_code() == 0) {
					
					startCountdown();
				} else {
					PKMApplication.showTitledDialog(
							ModifyPhoneNumberActivity.this,
							resultDataBean.getReturn_message(), "获取验证码");
				}
			}

			@Override
			public void onError() {
				dismissLoading();
				
				getPendingRequests().remove(requestTask);
				LogUtil.warn("getVerificationCode", "访问失败");
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "/common/common_getAutoCode", HttpMethod.POST, params);
		requestTask.execute();
		getPendingRequests().add(requestTask);
	}

	/**
	 * 修改手机号
	 */
	private void updatePhone(String newPhone, String verification) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The numeric user id is sent as its decimal string by appending an empty string.
		params.add(new BasicNameValuePair("userId", PKMApplication
				.getCurrentUserId()
				+ ""));
		params.add(new BasicNameValuePair("newPhone", newPhone));
		params.add(new BasicNameValuePair("verification", verification));

		requestTask = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object data) {
				LogUtil.debug(TAG, "success");
				getPendingRequests().remove(requestTask);
				dismissLoading();
				hideProgressBar();
				ResultDataBean resultDataBean = (ResultDataBean) data;
				if (resultDataBean.getReturn_code() == 0) {

					if (hasOldPhone)
						MobclickAgent.onEvent(getApplicationContext(), "ModifyPhone");
					else
						MobclickAgent.onEvent(getApplicationContext(), "BindPhone");

					PKMApplication.showToast("修改成功", ModifyPhoneNumberActivity.this);
					// The application keeps the new number, so later getUserPhoneNum calls, such
					// as the bound-phone check in ModifyPasswordActivity, return it.
					application.setUserPhoneNum(newPhone);

					ModifyPhoneNumberActivity.this.finish();
				} else {
					// When the server rejects the change, the phone field and the code button are
					// unlocked and the countdown is torn down, so a new code can be requested at
					// once.
					PKMApplication.showErrorDialog(ModifyPhoneNumberActivity.this,
							resultDataBean.getReturn_message());
					newPhoneEditText.setFocusableInTouchMode(true);
					newPhoneEditText.setFocusable(true);
					captchaTextView.setEnabled(true);
					captchaTextView.setText("获取验证码");
					LogUtil.debug(TAG, "密码修改失败！");
					stopCountdown();
				}
			}

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(requestTask);

				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "user/user_updateMobilePhone", HttpMethod.POST, params);
		requestTask.execute();
		getPendingRequests().add(requestTask);
	}

	/**
	 * 初始话上面的计时器
	 */
	public void startCountdown() {
		// Needs countdownTimer to be non-null; onClick makes sure of this before the request.
		// Starting from 60, the first tick runs at once, locks the phone field and shows 60. After
		// sixty ticks the counter reaches 0, the views are unlocked and stopCountdown runs. The
		// decrement that follows leaves the counter at -1.
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (countdownSeconds <= 0) {
							newPhoneEditText.setFocusableInTouchMode(true);
							newPhoneEditText.setFocusable(true);
							captchaTextView.setEnabled(true);
							captchaTextView.setText("获取验证码");
							stopCountdown();
						} else {
							newPhoneEditText.setFocusableInTouchMode(false);
							newPhoneEditText.setFocusable(false);
							captchaTextView.setEnabled(false);
							captchaTextView.setText("重新获取验证码("
									+ String.valueOf(countdownSeconds) + ")");
						}
						countdownSeconds = countdownSeconds - 1;
					}
				});
			}
		};
		countdownSeconds = 60;
		countdownTimer.schedule(countdownTask, 0, 1000);// 设置计时器

	}


	/**
	 * May be called more than once, since each of the timer and the task is cancelled and cleared
	 * only when non-null. Setting the counter to 0 makes any tick already posted to the UI thread
	 * take the unlock branch.
	 */
	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		countdownSeconds = 0;
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计打点
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计打点
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick touches the views after the activity is destroyed.
		stopCountdown();
		super.onDestroy();
	}

}
