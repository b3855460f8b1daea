/*
 * Shows a username and password form that serves either as the account login or, when started with
 * 1011 under LoginActivity.TAG, as the first step of password recovery. In login mode, login()
 * saves the typed credentials, hashes the password with MD5 and sends it through LoginManager with
 * type "1". Success returns through onLoginSuccess, which posts to handler so goToMain opens
 * MainActivity. In recovery mode the button instead asks the server whether the account has a
 * bound phone, and opens ModifyPasswordActivity if it has. Pressing Back cancels the login request
 * and LoginManager's pending requests by tag before leaving.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.FileUtils;
import com.welrenia.util.LoginManager;
import com.welrenia.util.UserPreferences;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 仅通过用户名密码登录
 */
public class LoginOnlyActivity extends BaseActivity implements
        LoginManager.LoginCallback {

    private static final String TAG = LoginOnlyActivity.class
            .getSimpleName();

    /**
     * Holds -1 when the intent carries no extra, which selects login mode.
     */
    private int requestCode;

    private LoginManager loginManager;

    /**
     * Kept so onBackPressed can cancel it by its tag; it stays null until a login is actually
     * sent.
     */
    private ResultService loginRequest;

    private UserPreferences sessionStore = null;

    private ResultService phoneCheckRequest;

    private TextView loginButton;

    private EditText passwordInput;

    private EditText accountInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void initData() {
        // Inflates the content first, because every findContentView lookup below depends on it.
        addContentLayout(R.layout.activity_login_only);
        sessionStore = PKMApplication.getCacheManager();

        requestCode = getIntent().getIntExtra(LoginActivity.TAG, -1);

        getTopBar().getTitleTextView().setText("登录");
        getTopBar().setLeftBackground(
                R.drawable.mydisease_return);
        passwordInput = (EditText) findContentView(R.id.et_login_userpassword);
        loginButton = (TextView) findContentView(R.id.tv_login_TextView);
        LinearLayout passwordLayout = (LinearLayout) findContentView(R.id.ll_password_linearlayout);

        getTopBar().getLeftlayoutView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        getTopBar().getTitleTextView().setTextColor(
                getResources().getColor(R.color.white));

        accountInput = (EditText) findContentView(R.id.et_login_useraccount);

        // Recovery mode hides the password row and relabels the button and the title. Every other
        // value shows the normal login form.
        if (requestCode == 1011) {//理论上requestCode不能去魔法值
            passwordLayout.setVisibility(View.GONE);
            loginButton.setText("开始找回");
            this.getTopBar().getTitleTextView().setText("忘记密码");
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            loginButton.setText("登录");
            this.getTopBar().getTitleTextView().setText("登录");
        }

        // Mode 0 reads back the account and password that login() saved with mode 1, so the form
        // is prefilled. A null result leaves the field as it is.
        String accountString = sessionStore.accessAccount("", 0);
        String passwordString = sessionStore.accessPassWord("", 0);
        if (passwordString != null)
            passwordInput.setText(passwordString);
        if (accountString != null)
            accountInput.setText(accountString);
        // The activity itself is the click listener, so taps arrive in onClick below.
        loginButton.setOnClickListener(this);

        loginManager = new LoginManager(this, this);
    }

    @Override
    public void onLeaveScreen() {

    }

    /**
     * 通过UI登录主流程
     */
    private void login() {
        // Both values are trimmed, so " bob " becomes "bob" and a field of only spaces counts as
        // empty.
        final String username = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        // The hash is computed before the empty check, and only the hashed value goes to the
        // server.
        String passwordString = FileUtils.md5(password);

        // The trimmed account and the plain password are saved even when one of them is empty and
        // no request is sent, so the next prefill shows them.
        sessionStore.accessAccount(username, 1);
        sessionStore.accessPassWord(password, 1);

        if (!username.equals("") && !password.equals("")) {
            BaseActivity.showLoading(this);
            // Type "1" is sent with an empty openid and avatar, which separates an account login
            // from the type "2" social login.
            loginRequest = loginManager.login(username, passwordString, "1", "",
                    "");
        } else {
            Toast.makeText(LoginOnlyActivity.this, "用户名密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginSuccess() {
        BaseActivity.dismissLoading();
        // Message 1 makes handler call goToMain, which opens MainActivity with loginKey set and
        // finishes this screen.
        this.handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onLoginFailed(int errId, String msg) {
        // LoginManager dismisses the loading dialog and toasts server messages itself; only its
        // network failure (-2) arrives here unseen by the user.
        if (errId == -2) {
            Toast.makeText(LoginOnlyActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_TextView:
                Log.d(TAG, "登陆sss");
                // The same button either starts recovery or logs in, depending on how the screen
                // was opened. Recovery needs a non-empty user name; otherwise a toast appears and
                // the account field takes focus.
                if (requestCode == 1011) {
                    String userName = accountInput.getText().toString()
                            .trim();
                    if (userName != null && !"".equals(userName)) {
                        checkUserHasPhone(userName);
                    } else {
                        Toast.makeText(LoginOnlyActivity.this, "请输入用户名",
                                Toast.LENGTH_SHORT).show();
                        accountInput.requestFocus();
                    }
                } else {
                    login();
                }
                break;

        }
        // Every click, the login button included, is also passed on to BaseActivity.onClick.
        super.onClick(v);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoginOnlyActivity.this.goToMain();
                    break;
                default:
                    break;
            }
        }
    };

    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(LoginOnlyActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.loginKey, true);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        NetworkRequestManager requestManager = NetworkRequestManager
                .requireInstance();

        // Cancels by tag in NetworkRequestManager, so a login in flight gets no callback after the
        // user leaves.
        if (loginRequest != null) {
            requestManager.cancelRequest(loginRequest.getTag());
        }

        // Also cancels every request LoginManager still tracks.
        List<ResultService> pendingRequests = loginManager.getRequests();
        for (int i = 0; i < pendingRequests.size(); i++) {
            requestManager.cancelRequest(pendingRequests.get(i).getTag());
        }

        super.onBackPressed();
    }

    /**
     * 判断用户是否注册，以及是否绑定过手机号
     */
    private void checkUserHasPhone(final String userName) {
        // 显示滚动条
        showLoading(this);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userName", userName));
        phoneCheckRequest = new ResultService(
                new BaseService.ServiceCallback() {

                    @Override
                    public void onError() {
                        // 隐藏滚动条
                        dismissLoading();
                        // A network error hides the spinner and shows a retry toast.
                        Toast.makeText(LoginOnlyActivity.this, "网络异常，请稍后重试",
                                Toast.LENGTH_SHORT).show();

                        getPendingRequests().remove(phoneCheckRequest);
                    }

                    @Override
                    public void onSuccess(Object result) {

                        getPendingRequests().remove(phoneCheckRequest);

                        // 隐藏滚动条
                        dismissLoading();
                        ResultDataBean data = (ResultDataBean) result;

                        // 1 means a phone is bound, so ModifyPasswordActivity opens with the user
                        // name. 0 means no phone is bound, and any other value is shown as an
                        // unknown user.
                        if (data.getReturn_code() == 1) {// 已经绑定了手机号
                            Intent intent = new Intent();
                            intent.putExtra("userName", userName);
                            intent.setClass(LoginOnlyActivity.this,
                                    ModifyPasswordActivity.class);
                            LoginOnlyActivity.this.startActivity(intent);
                        }
                        else if (data.getReturn_code() == 0) {// 未绑定手机号
                            PKMApplication.showTitledDialog(LoginOnlyActivity.this, "该用户未绑定手机号，请重新注册！", "忘记密码");
                        }
                        else {// 用户不存在
                            PKMApplication.showTitledDialog(LoginOnlyActivity.this, "用户名不存在！", "忘记密码");
                        }

                    }
                }, "/common/common_isUserHasPhone", NetworkRequest.HttpMethod.POST, params);
        phoneCheckRequest.execute();

        getPendingRequests().add(phoneCheckRequest);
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
