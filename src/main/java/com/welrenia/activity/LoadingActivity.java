/*
 * Splash screen that tries to log in automatically from saved preferences, then opens the main
 * screen on success or the login screen otherwise. onCreate reads the saved account, password and
 * third-party openid, and login chooses between a QQ login and an account login. LoginManager
 * reports back through onLoginSuccess and onLoginFailed, which post messages to a Handler so the
 * navigation happens in handleMessage. login also stores the screen size on the application, with
 * the navigation bar height added to the height.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.util.DisplayUtil;
import com.welrenia.util.FileUtils;
import com.welrenia.util.LoginManager;
import com.welrenia.util.TencentUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.ResultService;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 *加载界面
 *<br/>
 *等待
 */
public class LoadingActivity extends Activity implements Handler.Callback,LoginManager.LoginCallback{

	/**日志标签*/
	private final String TAG = LoadingActivity.class.getSimpleName();
	/**判断登录成功*/
	public static final int MSG_LOGIN_SUCCESS = 1;
	/**判断是否登录失败*/
	public static final int MSG_LOGIN_FAILED = 2;
	/**账号*/
	private String account = null;
	/**密码*/
	private String password = null;
	/**管理者*/
	private PKMApplication application;
	/**登录管理*/
	private LoginManager loginManager;
	/**偏好设置*/
	private UserPreferences preferenceHelper = null;
	/**属性*/
	private SharedPreferences preferences;
	/**处理消息*/
	private Handler handler;
	/**网络连接*/
	private ResultService loginRequest = null;
	/**判断是否登录失败*/
	private boolean loginFailed = false;
	/**是否使用账号登录*/
	private boolean useAccountLogin = true;
	/**QQ*/
	private Tencent tencent;
	/**第三方登录唯一标识*/
	private String openId;
	/**splash图像*/
	private AlphaAnimation fadeAnimation;
	private View splashView;
	
	@Override
	protected void onStart() {
		((PKMApplication)getApplication()).addActivity(this);
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle  savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_loading);
		((TextView)findViewById(R.id.center)).setBackgroundResource(R.drawable.beginer);
		
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		this.application = (PKMApplication)getApplication();
		// The handler is built with this activity as its callback, so the login messages are
		// handled by handleMessage on the thread that ran onCreate.
		this.handler = new Handler(this);
		preferenceHelper = PKMApplication.getCacheManager();
		preferences = preferenceHelper.getPrefs();
		account =  preferenceHelper.accessAccount(null, 0);
		password = preferenceHelper.accessPassWord(null,0);
		preferenceHelper.storeOrLoadValue("", "exit", 1);
        loginManager = new LoginManager(this, this);
        //获取openid
    	openId = preferenceHelper.storeOrLoadValue("","openid", 0); //注意第一个参数值要与保存token密钥时填的参数一样,最后一个参数0代表读取
		// login needs loginManager and openId, so it must run after both are set.
		this.login();
		
	}
	
	/**
	 * 
	 * 登录
	 */
	private void login(){
	
		// An openid of "-1" or an empty one selects account login. Any other value logs in through
		// QQ with type "2", the saved head picture and nickname, and the md5 of a fixed key in
		// place of a password.
		if(openId.equals(String.valueOf(-1)) || (TextUtils.isEmpty(openId) && openId.equals(""))){
			useAccountLogin = true;
		}else{
    		useAccountLogin = false;
    		String logourl = preferenceHelper.storeOrLoadValue(null,"headpic", 0);
    		String nickname = preferenceHelper.storeOrLoadValue(null,"username", 0);
    		loginRequest = loginManager.login(nickname,FileUtils.md5(TencentUtil.LOGIN_BY_QQ_KEY),"2",openId,logourl);
		}
		if(useAccountLogin){
			// With no saved account or password the screen goes straight to the login screen, and
			// no network call is made.
			if ((account == null || password == null || TextUtils.isEmpty(password)|| TextUtils.isEmpty(account))) {
	        	this.loginFailed = true;
	        	this.promptLogin();
	        }else{
	        	// The guard keeps a second account request from starting when one already exists
	        	// or a failure was recorded.
	        	if (!this.loginFailed && loginRequest == null) {
	        		loginRequest = loginManager.login(account, FileUtils.md5(password),"1","","");
	        	}
	           
	        }
		}
        
		Resources resources = this.getResources();
		int navigationBar = 0;
	     
	    // The bar height is counted only when the system exposes config_showNavigationBar, that
	    // flag is true, and the height dimension exists; otherwise it is 0. A reported 1080 by
	    // 1794 screen with a 126-pixel bar is stored as 1080 by 1920.
	    int showNavigationBar = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showNavigationBar > 0) {
            int barHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (barHeightId > 0 && resources.getBoolean(showNavigationBar)) {
                navigationBar = resources.getDimensionPixelSize(barHeightId);
            }
        }

        // Index 0 is stored as the width and index 1 as the height.
        int[] heightAndWidth = DisplayUtil.getScreenSize(this);
        application.setScreenWidth(heightAndWidth[0]);
        application.setScreenHeight(heightAndWidth[1] + navigationBar);
	}

	/**
	 * 
	 * 提示登录
	 */
	private void promptLogin() {
        //不存在用户信息,进入登录界面
       this.openLoginActivity();
    }

	@Override
	public void onLoginSuccess() {
		Log.d(TAG, "登录成功！");
		// Navigation is left to handleMessage by posting through the handler instead of starting
		// activities here.
		this.handler.obtainMessage(MSG_LOGIN_SUCCESS).sendToTarget();
	}

	@Override
	public void onLoginFailed(int error, String msg) {
		this.loginFailed = true;
		Log.d(TAG, "登录失败！");
		this.handler.obtainMessage(MSG_LOGIN_FAILED).sendToTarget();
	}
	
	/**
	 * 
	 * 打开登录界面
	 */
	private void openLoginActivity(){
		Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
	}

	@Override
	public void onBackPressed() {
		// Back cancels, by tag, this screen's own login request and every request LoginManager
		// tracks, and only then lets the default handling close the screen.
		NetworkRequestManager requestManager = NetworkRequestManager.requireInstance();
		if (this.loginRequest != null) {
			requestManager.cancelRequest(loginRequest.getTag());
		}

		List<ResultService> requests = this.loginManager.getRequests();
		for (int i = 0; i < requests.size(); i++) {
			requestManager.cancelRequest(requests.get(i).getTag());
		}
		super.onBackPressed();
	}

	@Override
	public boolean handleMessage(Message message) {
		 switch (message.what) {
	        case MSG_LOGIN_SUCCESS:
	            Intent intent = new Intent(this, MainActivity.class);
	            intent.putExtra(MainActivity.loginKey, true);
	            startActivity(intent);
	            finish();
	            break;
	            
	        case MSG_LOGIN_FAILED:
	        	// An open QQ session is logged out before the login screen opens, so a failed QQ
	        	// login does not leave that session active.
	        	if (tencent.isSessionValid()) {
	        		tencent.logout(this);
	        		Log.d(TAG, "退出QQ");
	        	}
	        	
	        	this.openLoginActivity();

	        default:
	            break;
        }
		// Returning false lets the Handler's own handleMessage run as well; the plain Handler
		// built in onCreate does nothing there.
		return false;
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
	
}
