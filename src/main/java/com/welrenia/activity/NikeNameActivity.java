/*
 * Completes a QQ sign-up. When a valid QQ session exists, it fetches the QQ nickname and avatar,
 * fills in the nickname field and shows the avatar, then lets the user choose a password. Pressing
 * enter checks the three fields and posts a registration with the stored openid. On success it
 * saves the credentials and logs in through QqLoginHelper. The avatar download and the login
 * callback both reach the UI through the Handler, which either sets the icon or opens MainActivity
 * and finishes.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.PasswordEncryptor;
import com.welrenia.util.PicManager;
import com.welrenia.util.PreferenceHelper;
import com.welrenia.util.QqLoginHelper;
import com.welrenia.util.TencentUtil;
import com.welrenia.view.LoadingDialog;
import com.welrenia.view.TCircleIcon;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑昵称界面
 */
public class NikeNameActivity extends BaseActivity implements QqLoginHelper.LoginCallback
{
    public static final int REQUEST_CODE = 1016;

    private QqLoginHelper loginHelper;
    private TCircleIcon userIcon;
    private EditText nickNameEdit, passwordEdit, confirmPasswordEdit;
    private LoadingDialog loadingDialog;
    private TextView enterView;

    /**
     * Filled from figureurl_qq_2 in the QQ profile response and passed to registerUser as the
     * userIcon parameter.
     */
    private String iconUrl;
    private String nickName;
    private String loginName;

    private PreferenceHelper prefManager;
    private Tencent tencent;
    private UserInfo userInfo;
    private String logTag = NikeNameActivity.class.getSimpleName();
    private SharedPreferences prefs;

    /**
     * Handler message code for going to MainActivity. It must differ from 1, which carries the
     * avatar bitmap.
     */
    private static final int MSG_GO_MAIN = 1015;
    private final String titleText ="同病相连";
    private final String backText="返回";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart(){
		((PKMApplication)getApplication()).setCurrentActivity(this);
		super.onStart();
	}

    @Override
    public void initViews() {
        configureTopBar(titleText, getTopBarTitleColor(), 0, 0, backText,
                getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
        // Dismissed in the user-info callback, or at once when no valid QQ session exists.
        showLoading(this);
        prefManager = PreferenceHelper.getInstance(getApplicationContext());
        prefs = prefManager.getPreferences();
        tencent = TencentUtil.getTencentInstance(getApplicationContext());
        addContentLayout(R.layout.activity_nike_name);
        nickNameEdit = (EditText) findContentView(R.id.et_nikename_edittext);
        userIcon = (TCircleIcon) findContentView(R.id.TCircleIcon_userIconTextView);
        enterView = (TextView) findContentView(R.id.tv_comeIn_textview);
        passwordEdit = (EditText) findContentView(R.id.et_password1_edittext);
        confirmPasswordEdit = (EditText) findContentView(R.id.et_password2_edittext);
        getTopBar().setVisibility(View.INVISIBLE);
        // Called after the views are found, because the profile callback writes into nickNameEdit
        // and userIcon.
        fetchQqUserInfo();
        loginHelper = new QqLoginHelper(this, this);
        loadingDialog = new LoadingDialog(this, "正在进入...");
        
        enterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nickName = nickNameEdit.getText().toString().trim();
				String passwordString = passwordEdit.getText().toString().trim();
				String password2 = confirmPasswordEdit.getText().toString().trim();

				// All three fields are trimmed first, so input made only of spaces counts as empty
				// and gives the "cannot be empty" toast.
				if (!TextUtils.isEmpty(nickName)
						&& !TextUtils.isEmpty(passwordString)
						&& !TextUtils.isEmpty(password2)) {
					
					// Passwords are compared after trimming, so "abc " and "abc" count as equal.
					if (!passwordString.equals(password2)) {
						PKMApplication.showToast("密码和确认密码不相等！", getApplicationContext());
					} else {
                        // This dialog is dismissed in every branch of registerUser: in either
                        // service callback, or at once when no openid is stored.
                        loadingDialog.show();
                        registerUser(nickName, passwordString, iconUrl);
					}
				} else {
					PKMApplication.showToast("输入不能为空！", getApplicationContext());
				}
				
				
			}
		});
    }

    protected void registerUser(final String completedName, final String completedPassword, String icon_url) {
        // "-1" marks a missing openid. Registration goes ahead only when a real value was stored
        // by the QQ login step.
        final String openid = prefs.getString("openid", "-1");
        if(!"-1".equals(openid)) {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("userName", completedName));
            // The server receives the value from PasswordEncryptor.encrypt, while the
            // untransformed password is what gets passed to savePassword on success.
            params.add(new BasicNameValuePair("passWord", PasswordEncryptor.encrypt(completedPassword)));
            params.add(new BasicNameValuePair("openid", openid));
            params.add(new BasicNameValuePair("userIcon", icon_url));
            ResultService gnsWebService = new ResultService(new BaseService.ServiceCallback() {
                @Override
                public void onSuccess(Object o) {
                    ResultDataBean resultData = (ResultDataBean) o;
                    loadingDialog.dismiss();
                    // A return_code of 0 means success. Any other code leaves the user on this
                    // screen and shows the server's return_message.
                    if (resultData.getReturn_code() == 0) {
                        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "QQRegister");
                        Log.d(logTag, "注册成功！");
                        PKMApplication.showToast("注册成功！", getApplicationContext());

                        prefManager.savePassword(completedPassword, 1);
                        prefManager.saveUserName(completedName, 1);

                        prefManager.saveUserId(resultData.getUserId(), 1);

                        // Login uses the openid with the fixed TencentUtil.LOGIN_BY_QQ_KEY, not the
                        // password just chosen.
                        loginHelper.login(openid, PasswordEncryptor.encrypt(TencentUtil.LOGIN_BY_QQ_KEY));
                    } else {
                        Log.d(logTag, "注册失败！");
                        PKMApplication.showMessage(NikeNameActivity.this, resultData.getReturn_message());
                    }
                }

                @Override
                public void onError() {
                    Log.d(logTag, "网络连接失败！");
                    PKMApplication.showToast("网咯连接异常！", getApplicationContext());
                    loadingDialog.dismiss();
                }
            }, "/user/user_regist", NetworkRequest.HttpMethod.POST, params);
            gnsWebService.execute();
        } else {
            loadingDialog.dismiss();
            PKMApplication.showToast("注册失败！", getApplicationContext());
        }
    }

    /**
     * 获取用户信息
     */
    private void fetchQqUserInfo()
    {
        // Without a Tencent instance or a valid session the profile cannot be fetched, so loading
        // is dismissed and the nickname and icon stay empty.
        if (tencent != null  && tencent.isSessionValid())
        {
            IUiListener listener = new IUiListener()
            {
                @Override
                public void onError(UiError e)
                { dismissLoading(); PKMApplication.showToast("网咯连接异常！", getApplicationContext());}

                @Override
                public void onComplete(final Object response)
                {
                    Log.d(logTag, "response==" + response.toString());
                    JSONObject json = (JSONObject)response;
                    try {
						// Dismissed before parsing, so a missing key in the response still clears
						// the loading indicator.
						dismissLoading();
						nickName = json.getString("nickname");
						nickNameEdit.setText(nickName);
						iconUrl = json.getString("figureurl_qq_2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    // The avatar is downloaded off the main thread. The bitmap goes back with what
                    // = 1, and handleMessage sets it on the icon's ImageView.
                    new Thread(){
                        @Override
                        public void run() {
                            Bitmap bitmap = PicManager.loadBitmap(iconUrl);
                            Message msg = new Message();
                            msg.obj = bitmap;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }

                @Override
                public void onCancel()
                {
                    dismissLoading();
                }
            };
            userInfo = new UserInfo(this, tencent.getQQToken());
            userInfo.getUserInfo(listener);
        } else {
            dismissLoading();
        }
    }
    
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				userIcon.getmIconIV().setImageBitmap(bitmap);
				break;
			// Reached from onLoginSuccess. Finishing removes this screen, so back from
			// MainActivity does not return to it.
			case MSG_GO_MAIN:
				Intent intent = new Intent(NikeNameActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

    @Override
    public void onLoginSuccess() {
        // The callback posts to the Handler instead of starting MainActivity directly, so
        // navigation runs on the Handler's thread whatever thread QqLoginHelper calls back on.
        handler.obtainMessage(MSG_GO_MAIN).sendToTarget();
    }

    @Override
    public void showErrorMessage(int errorCode, String errorString) {
        PKMApplication.showToast(errorString, this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, and both use logTag as the page name.
        com.umeng.analytics.MobclickAgent.onPageStart(logTag);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(logTag);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
