/*
 * Registration step that checks a phone number with a text code: the user enters a phone, asks the
 * server to send a code, then submits the phone and code for checking. initData wires the views,
 * and both taps go through onClick. requestCaptcha and verifyCaptcha each post a form request,
 * show a loading indicator and put the request in the base activity's pending list until a
 * callback removes it. A successful code request starts a once-per-second countdown on a Timer
 * that locks the phone field and the code button. A successful check stores the phone in the
 * application and opens RegisterActivity.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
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

public class RegisterPhoneActivity extends BaseActivity{
	
	private final String TAG = RegisterPhoneActivity.class.getSimpleName();
	//edittext for inputting the user's phone
	private EditText phoneEditText;
	//edittext for inputting the CAPTICHA 
	private EditText captchaEditText;
	//textview for getting CAPTICHA
	private TextView captchaTextView;
	//textview for next step
	private TextView nextTextView;
	
	//time control
	private int countdownSeconds = 60;
	/**
	 * One Timer serves the activity's whole life; it is cancelled in onDestroy, and a cancelled
	 * Timer cannot schedule tasks again.
	 */
	private Timer timer = new Timer();
	private TimerTask countdownTask;
	
	/**
	 * Used with matches(), so the whole string must fit: eleven digits starting with 1, e.g.
	 * "12345678901" passes, while a ten-digit string or one starting with 2 fails.
	 */
	private final static String PHONE_PATTERN = "[1]{1}[0-9]{1}[0-9]{9}"; //regular expression for phone number
	
	
	
	
	/**
	 * Holds the latest request; each callback removes whatever this field holds at the time it
	 * runs.
	 */
	private ResultService request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_register_phone);
		
		getTopBar().getTitleTextView().setText("手机验证");
		getTopBar().getTitleTextView().setTextColor(getResources().getColor(R.color.white));
		
		phoneEditText = (EditText) findContentView(R.id.register_phone_phoneNumberET);
		captchaEditText = (EditText) findContentView(R.id.register_phone_CAPTCHAET);
		captchaTextView = (TextView) findContentView(R.id.register_phone_getCAPTCHATV);
		nextTextView = (TextView) findContentView(R.id.register_phone_nextTV);
		getBottomView().setVisibility(View.GONE);
		hideBottomBars();
		captchaTextView.setOnClickListener(this);
		nextTextView.setOnClickListener(this);
	}
	
	//handles the captcha button and the next-step button
    @Override
	public void onClick(View v) {
    	super.onClick(v);
		switch (v.getId()) {
		case R.id.register_phone_getCAPTCHATV:
			//this is the logic to trigger back end requesting captcha
			String phoneNumber = phoneEditText.getText().toString();
			// Only a number that passes isValidPhone reaches the server; otherwise a toast is
			// shown and nothing is sent.
			if(isValidPhone(phoneNumber)){
				//the phone no is valid
				requestCaptcha(phoneNumber);
			}else{
				//the phone no is invalid
				PKMApplication.showToast("手机号码格式不正确", getApplicationContext());
			}
			
			break;
			
		case R.id.register_phone_nextTV:
			// This is an exact empty check with no trimming, so a field holding only spaces still
			// goes on to verification.
			if(phoneEditText.getText().toString().equals("") || captchaEditText.getText().toString().equals("")){
				PKMApplication.showToast("输入不允许为空", this);
			}else{
				verifyCaptcha(phoneEditText.getText().toString(), captchaEditText.getText().toString());
			}
			break;
		default:
			break;
		}
	}
    
    
    /**
     * request a CAPTCHA
     */
    private void requestCaptcha(final String phone){
    	BaseActivity.showLoading(this);
    	List<BasicNameValuePair> params = new ArrayList<>();
    	params.add(new BasicNameValuePair("mobilePhone", phone));
    	
    	request = new ResultService(new ServiceCallback(){

			@Override
			public void onSuccess(Object data) {
				Log.d(TAG, "data.toString = " + data.toString());
				getPendingRequests().remove(request);
				BaseActivity.dismissLoading();
				// The analytics event is recorded for every response that reaches onSuccess,
				// before the return code is checked.
				MobclickAgent.onEvent(getApplicationContext(), "Register");
				ResultDataBean resultData = (ResultDataBean) data;
				// Return code 0 means the code was sent; any other code shows the server's message
				// in an error dialog, and the button stays enabled.
				if(resultData.getReturn_code() == 0){
					//captcha sent, start the countdown
					startCountdown();
				}else {
					PKMApplication.showErrorDialog(RegisterPhoneActivity.this, resultData.getReturn_message());
				}
			}

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				getPendingRequests().remove(request);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
    		
    	}, "user/user_registByPhone", HttpMethod.POST, params);
    	request.execute();
    	// The request is added to the pending list after execute, and both callbacks take it back
    	// out.
    	getPendingRequests().add(request);
    	
    }
    
    /**
     * Posts the phone and code under telPhone and verification; code 0 saves the phone in the
     * application for the next screen, and any other code shows a fixed dialog whatever message
     * the server returned.
     */
    private void verifyCaptcha(final String phone, String captcha){
    	BaseActivity.showLoading(this);
    	List<BasicNameValuePair> params = new ArrayList<>();
    	params.add(new BasicNameValuePair("telPhone", phone));
    	params.add(new BasicNameValuePair("verification", captcha));
    	
    	request = new ResultService(new ServiceCallback(){

			@Override
			public void onSuccess(Object data) {
				Log.d(TAG, "data.toString = " + data.toString());
				getPendingRequests().remove(request);
				BaseActivity.dismissLoading();
				ResultDataBean resultData = (ResultDataBean) data;
				if(resultData.getReturn_code() == 0){
					//captcha verified, then go to register
					((PKMApplication)getApplication()).setContactPhoneNum(phone);
					startActivityWithJson(null, RegisterActivity.class);
				}else {
					PKMApplication.showErrorDialog(RegisterPhoneActivity.this, "请检查手机号是否正确或已注册");
				}
				
			}

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				getPendingRequests().remove(request);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
    		
    	}, "common/common_checkVerification", HttpMethod.POST, params);
    	request.execute();
    	getPendingRequests().add(request);
    	
    }
    
    /**
     * validate the phone number
     * @return true - for valid phone number
     */
    private boolean isValidPhone(String phoneNum){
    	// Null or empty input returns false through TextUtils.isEmpty, so matches is never called
    	// on null.
    	boolean validFlag = false;
    	//code to verify the phone
    	if(TextUtils.isEmpty(phoneNum)){
    		//if phoneNumber is empty
    	}else {
    		validFlag = phoneNum.matches(PHONE_PATTERN) ? true : false;
		}
    	return validFlag;
    }
	

	@Override
	public void onLeaveScreen() {
		
	}
	
	
	
	/**
	 * Runs the resend countdown: the captcha button is disabled and the
	 * phone field locked until the count reaches zero.
	 */
	public void startCountdown(){
		// The button stays disabled for the whole countdown, so no new code can be requested until
		// it ends.
		captchaTextView.setEnabled(false);
		
		countdownTask = new TimerTask(){

			@Override
			public void run() {
				// A TimerTask runs on the Timer's background thread, so each tick posts its view
				// changes to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Trace: the first tick runs at once and shows 60, then each second lowers
						// it by one; the tick that finds 0 enables the button, makes the phone
						// field focusable and cancels the task, about 60 seconds after the start.
						if (countdownSeconds <= 0) {
							captchaTextView.setEnabled(true);
							captchaTextView.setText("获取验证码");
							phoneEditText.setFocusable(true);
			    			phoneEditText.setFocusableInTouchMode(true);
			    			countdownTask.cancel();
						}else {
							phoneEditText.setFocusableInTouchMode(false);
							phoneEditText.setFocusable(false);
							captchaTextView.setText("重新获取验证码(" + String.valueOf(countdownSeconds) + ")");
						}
						countdownSeconds--;
					}
				});
			}
			
		};
		// The count is reset before scheduling so a second countdown also starts from 60.
		countdownSeconds = 60;
		timer.schedule(countdownTask, 0, 1000);
		
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Stops the Timer thread so no later tick posts changes to the views of a destroyed
		// activity.
		timer.cancel();
		super.onDestroy();
	}

}
