/*
 * Registration screen with account, password and confirmation inputs that turn red or black by
 * length as the user types, and a submit button that validates them and posts to the register
 * endpoint. Upper limits count GBK bytes, so a Chinese character counts as two, while the live
 * password minimum counts bytes in the platform default charset. A successful reply stores the
 * account, password and returned user id in UserPreferences and opens LoginOnlyActivity. Failures
 * show a toast or the server's message, and the request stays in the pending set between execute
 * and either callback.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.FileUtils;
import com.welrenia.util.UserPreferences;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity
{
    private final String TAG = RegisterActivity.class.getSimpleName();
    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView registerButton;

    @Override
    @SuppressLint("InflateParams")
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
        addContentLayout(R.layout.activity_register);
        registerButton = (TextView) findContentView(R.id.register_TextView);
        registerButton.setOnClickListener(this);
        accountInput = (EditText) findContentView(R.id.register_useraccount);
        passwordInput = (EditText) findContentView(R.id.register_userpassword);
        confirmInput = (EditText) findContentView(R.id.register_sureuserpassword);
        // 初始化底部文本
        updateBottomTabIcons();

        getTopBar().getTitleTextView().setText(R.string.register_TextView);
        getTopBar().getTitleTextView()
                .setTextColor(getResources()
                        .getColor(R.color.eyeiconblue));
        getTopBarLeftRightView().setVisibility(View.GONE);

        // Recolours after every edit: red once the account exceeds maxAccountBytes GBK bytes. Ten
        // Chinese characters are 20 bytes and stay black; an eleventh makes 22 and turns red.
        accountInput.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String accountString = accountInput.getText().toString();
                try {
                    if (accountString.getBytes("GBK").length > maxAccountBytes) {
                        accountInput.setTextColor(Color.RED);
                    } else {
                        accountInput.setTextColor(Color.BLACK);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String passwordString = passwordInput.getText().toString();
                try {
                    // Red above 20 GBK bytes or below 6 bytes in the default charset: "12345" is 5
                    // bytes and red, "123456" is black. If the encoding is unsupported, the colour
                    // is left as it was.
                    if (passwordString.getBytes("GBK").length > maxPasswordBytes) {
                        passwordInput.setTextColor(Color.RED);
                    } else if (passwordString.getBytes().length < minPasswordLength) {
                        passwordInput.setTextColor(Color.RED);
                    } else {
                        passwordInput.setTextColor(Color.BLACK);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        confirmInput.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String passwordString = confirmInput.getText().toString();
                try {
                    // Same rule as the password field, applied to the confirmation text alone;
                    // whether the two match is checked only on submit.
                    if (passwordString.getBytes("GBK").length > maxPasswordBytes) {
                        confirmInput.setTextColor(Color.RED);
                    } else if (passwordString.getBytes().length < minPasswordLength) {
                        confirmInput.setTextColor(Color.RED);
                    } else {
                        confirmInput.setTextColor(Color.BLACK);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Checks run in order and the first failure shows a toast and breaks out, so only one
            // message appears: empty account, empty password, empty confirmation, mismatch, then
            // the byte limits.
            case R.id.register_TextView:
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                String confirming = confirmInput.getText().toString();
                if (account.equals("")) {
                    PKMApplication.showToast("请填写用户名", this);
                    break;
                }
                if (password.equals("")) {
                    PKMApplication.showToast("请填写密码", this);
                    break;
                }
                if (confirming.equals("")) {
                    PKMApplication.showToast("请确认密码", this);
                    break;
                }
                if (!confirming.equals(password)) {
                    PKMApplication.showToast("确定密码不正确", this);
                    break;
                }
                // If GBK is unavailable, the exception is printed and this limit check is skipped,
                // so registration goes ahead.
                try {
                    if (account.getBytes("GBK").length > maxAccountBytes) {
                        PKMApplication.showToast("用户名最大20位字符",
                                this);
                        break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    if (password.getBytes("GBK").length > maxPasswordBytes) {
                        PKMApplication.showToast("密码最大20位字符",
                                this);
                        break;
                    }
                    // Here the minimum counts GBK bytes, while the live watcher counts
                    // default-charset bytes.
                    if (password.getBytes("GBK").length < minPasswordLength) {
                        PKMApplication.showToast("密码最小6位字符",
                                this);
                        break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 注册
                register(account, password);
                break;
            default:
                break;
        }

    }

    /**
     * Sends userName and the password after FileUtils.md5; the plain password is kept only for the
     * local cache write on success.
     */
    private void register(final String account, final String password) {
        BaseActivity.showLoading(this);
        final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userName", String.valueOf(account)));
        params.add(new BasicNameValuePair("passWord", FileUtils.md5(password)));
        // The callbacks read the registerRequest field, which holds this request once the
        // assignment completes.
        registerRequest = new ResultService(new ServiceCallback()
        {
            @Override
            public void onError() {
                BaseActivity.dismissLoading();
                getPendingRequests().remove(registerRequest);
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
            }

            @Override
            public void onSuccess(Object obj) {
                getPendingRequests().remove(registerRequest);
                BaseActivity.dismissLoading();
                ResultDataBean resultDataBean = (ResultDataBean) obj;
                // Return code 0 is success; the three cache writes finish before LoginOnlyActivity
                // opens.
                if (resultDataBean.getReturn_code() == 0) {
                    UserPreferences cache = PKMApplication.getCacheManager();
                    cache.accessPassWord(password, 1);
                    cache.accessAccount(account, 1);
                    cache.accessUserId(resultDataBean.getUserId(), 1);
                    startActivityWithJson(null, LoginOnlyActivity.class);
                } else {
                    PKMApplication.showMessage(RegisterActivity.this, resultDataBean.getReturn_message());
                }
            }
        }, "/user/user_register2", HttpMethod.POST, params);
        registerRequest.execute();
        // Added after execute; each callback removes it again.
        getPendingRequests().add(registerRequest);

    }

    private ResultService registerRequest = null;
    /**
     * Byte limits shared by the live watchers and the submit checks.
     */
    private final int maxAccountBytes = 20;
    private final int maxPasswordBytes = 20;
    private final int minPasswordLength = 6;

    @Override
    public void onLeaveScreen() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with the calls in onPause under the same TAG.
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(TAG);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

}
