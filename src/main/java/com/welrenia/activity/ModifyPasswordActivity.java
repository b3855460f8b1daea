/*
 * Changes a user's password after the user proves who they are with a one-time code. initData
 * picks the account name in one of two ways. A non-empty "userName" intent extra is used as given,
 * and the bottom view is hidden. Otherwise the logged-in user's name is read from the application.
 * The code button posts that name to the code endpoint and, on success, starts a 60-second
 * countdown on the button. The submit button checks the fields locally, then posts the MD5 of the
 * new password together with the code and the name. requestTask holds whichever request is in
 * flight, so its callbacks can remove it from the pending-request list.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.FileUtils;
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

@SuppressLint("ResourceAsColor")
public class ModifyPasswordActivity extends BaseActivity {

	private final String TAG = ModifyPasswordActivity.class.getSimpleName();

	private final String title = "修改密码";
	private final String backText = "返回";
	private EditText newPasswordEditText;
	private EditText surePasswordEditText;
	private EditText captchaEditText;
	private TextView captchaTextView;
	private TextView modifyTextView;
	/**
	 * Set on every tap of the code button, including when the unbound-phone dialog is shown
	 * instead of a request being sent. The submit path will not go on until this is true.
	 */
	private boolean captchaObtained;
	/**
	 * Matches a "1", then any digit, then nine more digits, for eleven digits in all. In this
	 * class it is used only by isValidPhone.
	 */
	private static final String phoneRegex = "[1]{1}[0-9]{1}[0-9]{9}";
	private ResultService requestTask;
	private PKMApplication application = null;
	private String userName = null;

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
	 * One timer serves every countdown for the life of the activity. onDestroy cancels it, which
	 * also stops any scheduled countdown task.
	 */
	private Timer countdownTimer = new Timer();
	private TimerTask countdownTask;

	@Override
	public void initData() {
		application = (PKMApplication) getApplication();
		userName = getIntent().getStringExtra("userName");
		// An empty extra counts the same as a missing one; both fall back to the logged-in
		// account.
		if (userName == null || "".equals(userName)) {// 登录后修改密码
			userName = application.getUserName();
			LogUtil.info("userName = ", userName);
		} else {// 点击密码界面的修改密码

			this.getBottomView().setVisibility(View.GONE);

		}
		addContentLayout(R.layout.activity_modify_password);
		newPasswordEditText = (EditText) findContentView(R.id.modifypassword_newPasswordEditText);
		surePasswordEditText = (EditText) findContentView(R.id.modifypassword_surePasswordEditText);
		captchaEditText = (EditText) findContentView(R.id.modifypassword_getCAPTCHAEditText);
		captchaTextView = (TextView) findContentView(R.id.modifypassword_getCAPTCHATextView);
		modifyTextView = (TextView) findContentView(R.id.modifypassword_modifyPasswordTextView);

		modifyTextView.setOnClickListener(this);
		captchaTextView.setOnClickListener(this);

		configureTopBar(title, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modifypassword_getCAPTCHATextView:// 获取验证码
			// 忘记密码时调用方已查过该用户绑定了手机号
			if (getIntent().getStringExtra("userName") == null && application.getUserPhoneNum() == null) {
				PKMApplication.showTitledDialogWithListener(this,
						"未绑定手机号，请先绑定手机号",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivityWithJson("",
										ModifyPhoneNumberActivity.class);
								ModifyPasswordActivity.this.finish();
							}
						}, title);
			} else {
				requestVerificationCode(userName);
			}
			captchaObtained = true;
			break;

		case R.id.modifypassword_modifyPasswordTextView:// 修改密码
			String password = newPasswordEditText.getText().toString();
			String surePassword = surePasswordEditText.getText().toString();
			String verification = captchaEditText.getText().toString();
			// The checks run in this order and stop at the first failure: a code was requested,
			// the password is not empty, the confirmation is not empty, the code is not empty, the
			// two entries match, and the length is 6 to 16. For example, "abc12" typed twice with
			// a code filled in passes every check except the last, so it gets the length toast.
			if (!captchaObtained) {
				PKMApplication.showToast("请先进行获取验证码操作", this);
				return;
			}
			if (password.equals("")) {
				PKMApplication.showToast("请填写密码", this);
				newPasswordEditText.requestFocus();
				return;
			} else if (surePassword.equals("")) {
				PKMApplication.showToast("请填确认密码", this);
				surePasswordEditText.requestFocus();
				return;
			} else if (verification.equals("")) {
				PKMApplication.showToast("请填验证码", this);
				captchaEditText.requestFocus();
				return;
			} else if (!password.equals(surePassword)) {
				PKMApplication.showToast("确认密码不正确", this);
				// Only the confirmation field is cleared, so the user retypes just that entry.
				surePasswordEditText.setText("");
				surePasswordEditText.requestFocus();
				return;
			} else if (password.length() < 6 || password.length() > 16) {
				PKMApplication.showToast("密码长度为6~16位！", this);
				captchaEditText.requestFocus();
				return;
			} else {
				// The loading indicator shown here is dismissed by updatePassword's callbacks.
				showLoading(this);
				updatePassword(password, verification, userName);
			}
			break;
		}
	}

	/**
	 * Posts the account name to the shared code endpoint. This method only reacts to return_code;
	 * it does not see the code itself.
	 */
	private void requestVerificationCode(String userName) {
		showLoading(this);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userName", userName));
		requestTask = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object data) {
				getPendingRequests().remove(requestTask);
				dismissLoading();
				ResultDataBean resultDataBean = (ResultDataBean) data;
				// A return_code of 0 starts the countdown. Any other value shows the server's
				// message in a dialog whose button opens ModifyPhoneNumberActivity and closes this
				// screen.
				if (resultDataBean.getReturn_code() == 0) {
					countdownTask = new TimerTask() {

						@Override
						public void run() {
							// The TimerTask runs on the timer's own thread, so the view changes
							// and the counter update are posted to the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Starting from 60, the first tick shows 60 and disables the
									// button. The sixty-first tick sees 0, re-enables the button
									// and cancels this task. The counter is still decremented on
									// that pass, leaving it at -1.
									if (countdownSeconds <= 0) {
										captchaTextView.setEnabled(true);
										captchaTextView.setText("获取验证码");
										countdownTask.cancel();
									} else {

										captchaTextView.setEnabled(false);
										captchaTextView.setText("重新获取验证码("
												+ String.valueOf(countdownSeconds)
												+ ")");
									}
									countdownSeconds = countdownSeconds - 1;
								}
							});
						}
					};

					// Reset just before scheduling, so every successful request counts down from
					// 60. The first run is immediate and then repeats every 1000 ms.
					countdownSeconds = 60;
					countdownTimer.schedule(countdownTask, 0, 1000);// 设置计时器
				} else {
					PKMApplication.showTitledDialogWithListener(
							ModifyPasswordActivity.this,
							resultDataBean.getReturn_message(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivityWithJson("",
											ModifyPhoneNumberActivity.class);
									ModifyPasswordActivity.this.finish();
								}
							}, title);
				}
			}

			@Override
			public void onError() {
				dismissLoading();
				getPendingRequests().remove(requestTask);
				LogUtil.warn("getVerificationCode", "访问失败");

				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}
		}, "/common/common_getAutoCode", HttpMethod.POST, params);
		requestTask.execute();
		// Tracked in BaseActivity's pending list while in flight; both callbacks remove it again.
		getPendingRequests().add(requestTask);
	}

	private void updatePassword(String newPassword, String verificationCode,
			String oldUserName) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("verification", verificationCode));
		params.add(new BasicNameValuePair("userName", oldUserName));
		// The new password is never sent as typed, only its MD5 from FileUtils.md5. The code and
		// the account name are sent unchanged.
		params.add(new BasicNameValuePair("password", FileUtils
				.md5(newPassword)));

		requestTask = new ResultService(new ServiceCallback() {

			@Override
			public void onSuccess(Object data) {
				LogUtil.debug(TAG, "success");
				getPendingRequests().remove(requestTask);
				dismissLoading();
				ResultDataBean resultDataBean = (ResultDataBean) data;
				// On success it records the ChangePwd analytics event, shows a toast and closes
				// the screen. On failure the server message is shown and the screen stays open for
				// another try.
				if (resultDataBean.getReturn_code() == 0) {

					MobclickAgent.onEvent(getApplicationContext(), "ChangePwd");
					PKMApplication.showToast("密码修改成功", ModifyPasswordActivity.this);
					ModifyPasswordActivity.this.finish();
				} else {
					PKMApplication.showTitledDialog(ModifyPasswordActivity.this,
							resultDataBean.getReturn_message(), "修改密码");
				}
			}

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				dismissLoading();
				// Unlike onSuccess, the error path also hides the progress bar.
				hideProgressBar();
				getPendingRequests().remove(requestTask);

				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}
		}, "/user/user_updatePassword", HttpMethod.POST, params);
		requestTask.execute();
		getPendingRequests().add(requestTask);
	}

	/**
	 * 手机号格式验证
	 * 
	 * @param mobile
	 *            手机号
	 */
	private boolean isValidPhone(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return mobile.matches(phoneRegex);
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	protected void onDestroy() {
		// Cancelling the shared timer discards any countdown task, so no tick updates the views
		// after destroy.
		countdownTimer.cancel();
		super.onDestroy();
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
}
