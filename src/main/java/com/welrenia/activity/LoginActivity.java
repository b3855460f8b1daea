/*
 * Shows the sign-in entry screen, whose buttons lead to guest mode, account login, registration,
 * password recovery, or a QQ or WeChat authorization through the Umeng share API. A social sign-in
 * runs in two steps: qqAuthListener, once authorization succeeds, asks the platform for the user's
 * profile, and wxAuthListener stores openid, avatar and nickname in the session store and hands
 * them to LoginManager with login type "2". LoginManager reports back through onLoginSuccess,
 * which posts message 1 to uiHandler so that goToMain opens MainActivity. Guest mode empties the
 * local disease, user and friend tables and inserts an anonymous user with id 0.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.User;
import com.welrenia.db.DiseaseListDao;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.AppConstants;
import com.welrenia.util.FileUtils;
import com.welrenia.util.LoginManager;
import com.welrenia.util.TencentUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录界面，目前用户可以通过微信、QQ、用户名密码登录
 */
public class LoginActivity extends Activity implements
        Handler.Callback, OnClickListener, LoginManager.LoginCallback {

    /**
     * LoginActivity的TAG
     */
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * 用于传递登录请求码，判断是登录还是忘记密码启动了登录界面
     */
    private final int requestCode = 1011;

    /**
     * 当前是否正在登录
     */
    public static boolean isLoginRunning = false;

    /**
     * Set back to 0, together with loginThread, when handleMessage receives message 0.
     */
    private int loginState = 0;

    private Thread loginThread = null;

    private TextView statusView = null;

    private EditText emailInput = null;

    private TextView hintView;

    private Handler handler;

    private PKMApplication app = null;

    private UserPreferences sessionStore = null;

    private LoginManager loginManager = null;

    private ResultService phoneCheckRequest;

    private ResultService pendingRequest = null;

    private TextView forgotPasswordView = null;

    private RelativeLayout qqLoginView;//qq登录ImageView

    private RelativeLayout wxLoginView;//微信登录ImageView

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private UMShareAPI shareApi;

    private Intent intent;

    private Bundle extras;

    private boolean loginStarted = false;

    private boolean loginFinished = false;

    /**
     * 登录按钮的布局
     */
    private RelativeLayout loginView;

    /**
     * 注册按钮
     */
    private RelativeLayout registerView;


    /**
     * 无账号登录
     */
    private RelativeLayout noLoginView;

    /**
     * Static, so it is shared by every instance of this activity; loginWithQq and saveAuthToken
     * both use it.
     */
    private static Tencent tencent;

    @Override
    protected void onStart() {
        // Registers this activity with the application on every start, before super.onStart runs.
        PKMApplication app = (PKMApplication) getApplication();
        app.addActivity(this);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, because Android rejects window features requested
        // after the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* 初始化UI界面 */
        setContentView(R.layout.activity_login);

        sessionStore = PKMApplication.getCacheManager();

        shareApi = UMShareAPI.get(this);

        // 读取设置
        UserPreferences userPrefs = UserPreferences.getInstance(getApplicationContext());

        prefs = userPrefs.getPrefs();

        // Passes this activity as the Handler.Callback, so messages sent to this handler reach
        // handleMessage below.
        handler = new Handler(this);

        // Must run after setContentView, since its findViewById lookups need the inflated layout.
        this.initViews();

        this.app = (PKMApplication) this.getApplication();

        // The activity is both the context and the LoginCallback. The social listeners only call
        // loginManager after a click, so creating it last in onCreate is enough.
        loginManager = new LoginManager(this, this);
    }

    private void initViews() {
        int fromWhere = getIntent().getIntExtra(SettingActivity.TAG, -1);

        /* 注册第三方登录入口按钮 */
        /* qq登录 */
        qqLoginView = (RelativeLayout) findViewById(R.id.rl_other_login_qq_imageview);
        qqLoginView.setOnClickListener(clickListener);//qq登录

        /* 微信登录 */
        wxLoginView = (RelativeLayout) findViewById(R.id.rl_other_login_wx_imageview);
        wxLoginView.setOnClickListener(clickListener);//微信登录

        ImageView finishView = (ImageView) findViewById(R.id.iv_login_finish_imageview);
        finishView.setOnClickListener(this);

        /* 无账号登录 */
        noLoginView = (RelativeLayout) findViewById(R.id.rl_no_login_relativelayout);
        /* 登录按钮 */
        loginView = (RelativeLayout) findViewById(R.id.rl_login_relativelayout);
        /* 注册按钮 */
        registerView = (RelativeLayout) findViewById(R.id.rl_register_relativelayout);

        noLoginView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guest mode opens MainActivity, wipes the local user data, resets the developer
                // flag and avatar, then closes this screen.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                //清除当前用户信息，登录到访客模式
                clearLocalUser();

                sessionStore.accessPassWord(null, 2);

                PKMApplication.setDeveloperMode(false);

                app.setUserIcon(AppConstants.DEFAULT_USER_PIC_URL);

                finish();
            }
        });
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);

        forgotPasswordView = (TextView) findViewById(R.id.tv_login_frogetpassword);
        forgotPasswordView.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }



    /**
     * @see Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    //注册第三方登录点击监听
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            SHARE_MEDIA type = null;
            switch (v.getId()) {
                //微信登录
                case R.id.rl_other_login_wx_imageview:

                    type = SHARE_MEDIA.WEIXIN;
                    break;

                //qq登录
                case R.id.rl_other_login_qq_imageview:
                    type = SHARE_MEDIA.QQ;
                    break;

                default:
                    break;
            }

            // The click handler is shared by both buttons, and both platforms report to
            // qqAuthListener despite its name.
            shareApi.doOauthVerify(LoginActivity.this, type, qqAuthListener);
        }
    };

    UMAuthListener qqAuthListener = new UMAuthListener() {

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d(TAG, "Authorize cancel");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            Log.d(TAG, "Authorize succeed");
            // After authorization succeeds, requests the user's profile from the same platform;
            // wxAuthListener receives it for QQ and for WeChat.
            shareApi.getPlatformInfo(LoginActivity.this, platform,
                    wxAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.d(TAG, "Authorize fail");
        }
    };

    UMAuthListener wxAuthListener = new UMAuthListener() {

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d(TAG, "get cancel");
            Toast.makeText(getApplicationContext(), "get cancel",
                    Toast.LENGTH_SHORT).show();
        }

        private ResultService resultService;

        /**
         * 第三方平台授权登录成功之后，调用友盟成功记录
         * 并请求本应用服务器自己的登录服务
         */
        @Override
        public void onComplete(final SHARE_MEDIA platform, int action,
                               final Map<String, String> data) {

            // A null profile ends the flow without a toast or a login request.
            if (data != null) {
                // The two platforms use different profile keys: QQ uses profile_image_url and
                // screen_name, WeChat uses headimgurl and nickname. Any platform other than QQ
                // takes the WeChat branch.
                if (platform == SHARE_MEDIA.QQ) {
                    sessionStore.storeOrLoadValue(data.get("openid"), "openid", 1);
                    sessionStore.storeOrLoadValue(data.get("profile_image_url"), "headpic", 1);
                    sessionStore.storeOrLoadValue(data.get("screen_name"), "username", 1);

                    MobclickAgent.onEvent(getApplicationContext(), "QQLogin");
                    // The password argument is the MD5 of a fixed key, and "2" marks a third-party
                    // login, in contrast to the "1" sent by LoginOnlyActivity. The openid and
                    // avatar are passed along too.
                    loginManager.login(data.get("screen_name"), FileUtils.md5(TencentUtil.LOGIN_BY_QQ_KEY), "2", data.get("openid"), data.get("profile_image_url"));
                } else {
                    sessionStore.storeOrLoadValue(data.get("openid"), "openid", 1);
                    sessionStore.storeOrLoadValue(data.get("headimgurl"), "headpic", 1);
                    sessionStore.storeOrLoadValue(data.get("nickname"), "username", 1);
                    MobclickAgent.onEvent(getApplicationContext(), "WXLogin");
                    loginManager.login(data.get("nickname"), FileUtils.md5(TencentUtil.LOGIN_BY_QQ_KEY), "2", data.get("openid"), data.get("headimgurl"));
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.d(TAG, "get fail");
            Toast.makeText(getApplicationContext(), "get fail",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 按钮点击回调函数，用于登录或者修改密码
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_login_finish_imageview:
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // The close icon goes to MainActivity and finishes this screen without logging in.
                finish();
                break;

            case R.id.rl_login_relativelayout:
                intent = new Intent();
                intent.setClass(this, LoginOnlyActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_register_relativelayout:
                intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_frogetpassword:
                // Sends requestCode 1011 under the key TAG; LoginOnlyActivity compares against
                // that value to switch into password-recovery mode.
                intent = new Intent(LoginActivity.this, LoginOnlyActivity.class);
                intent.putExtra(TAG, this.requestCode);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loginWithQq() {
        // Starts a Tencent login only when the stored session is not valid; otherwise it does
        // nothing. The result arrives at qqListener.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", qqListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
                    + SystemClock.elapsedRealtime());
        }
    }

    /**
     * 检查用户是否绑定手机号，如果绑定手机号，可以修改密码；否则，不能修改密码
     *
     * @param userName
     */
    private void checkUserHasPhone(final String userName) {
        // 显示滚动条
        BaseActivity.showLoading(this);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userName", userName));
        phoneCheckRequest = new ResultService(
                new BaseService.ServiceCallback() {

                    // A network error only hides the spinner; the user sees no message.
                    @Override
                    public void onError() {
                        // 隐藏滚动条
                        BaseActivity.dismissLoading();
                        getRequests().remove(phoneCheckRequest);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        getRequests().remove(phoneCheckRequest);
                        // 隐藏滚动条
                        BaseActivity.dismissLoading();
                        ResultDataBean data = (ResultDataBean) result;
                        // Return code 1 means a phone is bound and opens ModifyPasswordActivity
                        // with the user name. Code 0 means no phone is bound, and any other code
                        // is shown as an unknown user.
                        if (data.getReturn_code() == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("userName", userName);
                            intent.setClass(LoginActivity.this,
                                    ModifyPasswordActivity.class);
                            LoginActivity.this.startActivity(intent);
                        }
                        else if (data.getReturn_code() == 0) {
                            PKMApplication.showTitledDialog(LoginActivity.this, "该用户未绑定手机号，请重新注册！", "忘记密码");
                        }
                        else {
                            PKMApplication.showTitledDialog(LoginActivity.this, "用户名不存在！", "忘记密码");
                        }

                    }
                }, "/common/common_isUserHasPhone", NetworkRequest.HttpMethod.POST, params);
        phoneCheckRequest.execute();
        getRequests().add(phoneCheckRequest);
    }

    public List<ResultService> getRequests() {
        List<ResultService> requests = new ArrayList<ResultService>();
        return requests;
    }

    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainActivity.class);
        // Sets MainActivity.loginKey to true on the intent and finishes this screen, so Back from
        // MainActivity does not return here.
        intent.putExtra(MainActivity.loginKey, true);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 opens MainActivity, and message 0 resets the login state and drops
        // loginThread. Returning false lets the Handler's own handleMessage run as well, as
        // Handler.Callback defines.
        switch (msg.what) {
            case 1:
                // 跳转到主页面
                this.goToMain();
                break;
            case 0:
                // 重置登录状态
                this.loginState = 0;
                loginThread = null;
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * 腾讯登录回调接口
     */
    IUiListener qqListener = new QqAuthCallback() {

        @Override
        protected void onAuthData(JSONObject auth) {
            Log.d("SDKQQAgentPref",
                    "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            saveAuthToken(auth);
        }

    };

    public void saveAuthToken(JSONObject auth) {
        try {
            // getString throws when a key is absent, and the catch below swallows it, so a missing
            // field stores nothing.
            String openid = auth.getString("openid");
            String token = auth.getString("access_token");
            String expires = auth.getString("expires_in");
            // All three values must be non-empty before anything is written to the SDK or the
            // session store.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openid)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openid);

                sessionStore.storeOrLoadValue(token, "access_token", 1);
                sessionStore.storeOrLoadValue(openid, "openid", 1);

                // Turns the relative lifetime in seconds into an absolute time in milliseconds.
                // For example, expires "7200" at time T gives T + 7,200,000. If expires is not
                // numeric, the token and openid are already stored but expires_in is not.
                long dateExpires = System.currentTimeMillis()
                        + Long.valueOf(expires) * 1000;
                sessionStore.storeOrLoadValue(String.valueOf(dateExpires),
                        "expires_in", 1);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Base Tencent listener: cancel and error do nothing, and onComplete validates the response
     * before handing it to onAuthData.
     */
    class QqAuthCallback implements IUiListener {

        @Override
        public void onCancel() {

        }

        /**
         * called when login success, unpack the auth data will enter.
         */
        @Override
        public void onComplete(Object response) {
            // A null response and an empty JSON object both produce the same failure toast and
            // stop there.
            if (null == response) {
                PKMApplication.showToast("登录失败", getApplicationContext());
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                PKMApplication.showToast("登录失败", getApplicationContext());
                return;
            }

            onAuthData((JSONObject) response);
        }

        /**
         * handles the auth data; overridden by subclasses.
         *
         * @param auth
         */
        protected void onAuthData(JSONObject auth) {
        }

        @Override
        public void onError(UiError e) {
        }

    }

    /**
     * 登录回调函数
     */
    @Override
    public void onLoginSuccess() {
        BaseActivity.dismissLoading();
        // Goes through uiHandler rather than handler; message 1 makes it call goToMain.
        this.uiHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onLoginFailed(int errId, String msg) {
        // LoginManager dismisses the loading dialog and toasts server messages itself; only its
        // network failure (-2) arrives here unseen by the user.
        if (errId == -2) {
            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created during field initialization, so it is bound to the thread that constructs the
     * activity. It reacts only to message 1 and ignores every other value.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoginActivity.this.goToMain();
                    break;
            }
        }
    };

    /*
     * 清理当前用户信息，使DB都为空
     */

    private void clearLocalUser() {
        DiseaseListDao mainDiseaseData = DiseaseListDao.getInstance(this.getApplicationContext());
        UserInfoDao currentUserInfoData = UserInfoDao.getInstance(this.getApplicationContext());
        FriendListDao currentUserFriendData = FriendListDao.getInstance(this.getApplicationContext());
        // All rows of the three tables are deleted before the anonymous user is inserted below.
        mainDiseaseData.deleteAll();
        currentUserInfoData.deleteAll();
        currentUserFriendData.deleteAll();

        DiseaseListDao.getInstance(this.getApplicationContext());
        UserInfoDao.getInstance(this.getApplicationContext());
        FriendListDao.getInstance(this.getApplicationContext());

        // 注销用户时使用，将当前用户信息更新为未登录状态
        com.welrenia.bean.User currentUser = new com.welrenia.bean.User();
        // User id 0 with the name 匿名 is the not-logged-in record. setCurrentUserId(0) keeps the
        // application's current id in line with it.
        currentUser.setUserId(0);
        currentUser.setUserName("匿名");
        this.saveUserInfo(currentUser, currentUserInfoData);
        PKMApplication.setCurrentUserId(0);
    }

    // 保存账户基本信息，目前包括：userId、userName、userIcon，userType，userToken
    private void saveUserInfo(com.welrenia.bean.User currentUser, UserInfoDao currentUserInfoData) {
        // Copies motto, icon, name, id, type and token into a new model and inserts it. For the
        // anonymous user only id and name were set, so the other fields carry whatever User leaves
        // by default.
        UserInfoModel userInfo = new UserInfoModel();
        userInfo.setmMotto(currentUser.getUserMotto());
        userInfo.setmUserIcon(currentUser.getUserIcon());
        userInfo.setmUserName(currentUser.getUserName());
        userInfo.setMuserid(currentUser.getUserId());
        userInfo.setmUserType(currentUser.getUserType());
        userInfo.setmToken(currentUser.getToken());
        currentUserInfoData.insert(userInfo);
    }

}
