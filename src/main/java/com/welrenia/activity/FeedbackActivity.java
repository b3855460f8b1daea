/*
 * Collects user feedback, made of free text plus two 1-to-5 star ratings, and posts it to the
 * server. initData gathers each row's five star views into an ordered list and routes their
 * clicks, and the submit button's, to onClick. A star click records its score and repaints its row
 * through highlightUiStars or highlightFunctionStars. Submit reads the text and app version,
 * rejects empty text, and calls submitFeedback, which closes the screen once the server answers
 * with code 0. A row's score stays 0 if the user never clicks it.
 */
package com.welrenia.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private final String TAG = FeedbackActivity.class.getSimpleName();
    private final String title = "意见反馈";
    private final String backText = "返回";

    private EditText contentEditText;
    private TextView commitView;
    private ResultService request;
    /**
     * Star views of the first row in display order; index i holds star number i+1, which the
     * highlight methods rely on.
     */
    private List<ImageView> uiStars;
    /**
     * Same ordering for the second row, built from the function star views.
     */
    private List<ImageView> functionStars;
    private Drawable starOnDrawable;
    private Drawable starOffDrawable;
    /**
     * Rating of the first row, 1 to 5 once a star is clicked, sent as comfortAdvice.
     */
    private int uiScore = 0;
    /**
     * Rating of the second row, sent as moreAdvice.
     */
    private int functionScore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        PKMApplication application = (PKMApplication) getApplication();
        application.addActivity(this);
        super.onStart();
    }

    @Override
    public void initData() {

        addContentLayout(R.layout.activity_feedback);
        // The lists are created only if they are not yet set.
        if (uiStars == null) {
            uiStars = new ArrayList<ImageView>();
        }
        if (functionStars == null) {
            functionStars = new ArrayList<ImageView>();
        }
        starOnDrawable = getResources().getDrawable(R.drawable.star_right);
        starOffDrawable = getResources().getDrawable(R.drawable.star_dark);

        contentEditText = (EditText) findContentView(R.id.feedback_interfaceEditText);
        commitView = (TextView) findContentView(R.id.feedback_commitTextView);

        ImageView defaultstar = (ImageView) findContentView(R.id.iv_default_star_ui_imageview);// 默认第一颗星
        ImageView star2 = (ImageView) findContentView(R.id.iv_star_2_ui_imageview);
        ImageView star3 = (ImageView) findContentView(R.id.iv_star_3_ui_imageview);
        ImageView star4 = (ImageView) findContentView(R.id.iv_star_4_ui_imageview);
        ImageView star5 = (ImageView) findContentView(R.id.iv_star_5_ui_imageview);
        uiStars.add(defaultstar);
        uiStars.add(star2);
        uiStars.add(star3);
        uiStars.add(star4);
        uiStars.add(star5);

        ImageView star2function = (ImageView) findContentView(R.id.iv_star_2_function_imageview);
        ImageView star3function = (ImageView) findContentView(R.id.iv_star_3_function_imageview);
        ImageView star4function = (ImageView) findContentView(R.id.iv_star_4_function_imageview);
        ImageView star5function = (ImageView) findContentView(R.id.iv_star_5_function_imageview);
        ImageView defaultstarfunction = (ImageView) findContentView(R.id.iv_default_function_star_imageview);

        // The default star is added first so that list position matches the star's place, even
        // though its view is looked up last.
        functionStars.add(defaultstarfunction);
        functionStars.add(star2function);
        functionStars.add(star3function);
        functionStars.add(star4function);
        functionStars.add(star5function);

        // One loop wires both rows because each list holds five stars.
        for (int i = 0; i < uiStars.size(); i++) {
            uiStars.get(i).setOnClickListener(this);
            functionStars.get(i).setOnClickListener(this);
        }
        commitView.setOnClickListener(this);

        configureTopBar(title, getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_default_star_ui_imageview:
                // Each case sets the score to the star's number and highlights up to its index;
                // for example, the third star gives index 2 and score 3.
                uiScore = 1;
                highlightUiStars(0);
                break;
            case R.id.iv_star_2_ui_imageview:
                highlightUiStars(1);
                uiScore = 2;
                break;
            case R.id.iv_star_3_ui_imageview:
                highlightUiStars(2);
                uiScore = 3;
                break;
            case R.id.iv_star_4_ui_imageview:
                highlightUiStars(3);
                uiScore = 4;
                break;
            case R.id.iv_star_5_ui_imageview:
                highlightUiStars(4);
                uiScore = 5;
                break;
            case R.id.iv_default_function_star_imageview:
                functionScore = 1;
                highlightFunctionStars(0);
                break;
            case R.id.iv_star_2_function_imageview:
                highlightFunctionStars(1);
                functionScore = 2;
                break;
            case R.id.iv_star_3_function_imageview:
                highlightFunctionStars(2);
                functionScore = 3;
                break;
            case R.id.iv_star_4_function_imageview:
                highlightFunctionStars(3);
                functionScore = 4;
                break;
            case R.id.iv_star_5_function_imageview:
                highlightFunctionStars(4);
                functionScore = 5;
                break;
            case R.id.feedback_commitTextView:
                String feedback = contentEditText.getText().toString();
                PackageManager pm = FeedbackActivity.this.getPackageManager();
                PackageInfo pInfo = null;
                String versionCode = null;
                try {
                    pInfo = pm.getPackageInfo(FeedbackActivity.this.getPackageName(), 0);
                    // The version string joins the numeric code and the name, so code 12 and name
                    // "1.3" give "12.1.3"; if the package lookup fails it stays null and is sent
                    // as null.
                    versionCode = pInfo.versionCode + "." + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Only empty text is rejected; ratings are optional and go out as 0 when unset.
                if ("".equals(feedback)) { // 提交为空
                    Toast.makeText(this, "请留下您的宝贵意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitFeedback(feedback, versionCode);
                break;
            default:
                break;
        }
    }

    /**
     * 提交到服务器
     * 
     * @param content
     */
    private void submitFeedback(String content, String versioncode) {
        // The loading dialog is shown first; both callbacks dismiss it.
        showLoading(FeedbackActivity.this);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Field names pair the text with uiAdvice and the two ratings with comfortAdvice and
        // moreAdvice, as listed here.
        params.add(new BasicNameValuePair("uiAdvice", content));
        params.add(new BasicNameValuePair("comfortAdvice", String.valueOf(uiScore)));
        params.add(new BasicNameValuePair("moreAdvice", String.valueOf(functionScore)));
        params.add(new BasicNameValuePair("versionCode", versioncode));
        request = new ResultService(new ServiceCallback() {

            @Override
            public void onSuccess(Object object) {
                getPendingRequests().remove(request);
                dismissLoading();
                // The Umeng event is counted on any server reply, before the return code is
                // checked.
                MobclickAgent.onEvent(getApplicationContext(), "CommitOption");
                ResultDataBean bean = (ResultDataBean) object;
                if (bean.getReturn_code() == 0) {
                    Toast.makeText(getApplicationContext(), "谢谢您宝贵的意见", Toast.LENGTH_SHORT).show();
                    // The screen closes only on code 0, so after an error dialog the user can
                    // retry with the text still in place.
                    finish();
                } else {
                    PKMApplication.showErrorDialog(FeedbackActivity.this, "网络连接错误");
                }
            }

            @Override
            public void onError() {
                dismissLoading();
                getPendingRequests().remove(request);
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
            }
        }, "/system/system_addAdvice", HttpMethod.POST, params);
        request.execute();
        getPendingRequests().add(request);
    }

    /**
     * Paints stars up to and including position as lit and the rest as dark; position 1 lights
     * indices 0 and 1 and darkens 2 to 4, so picking a lower star after a higher one dims the
     * extra stars.
     */
    public void highlightUiStars(int position) {
        for (int i = 0; i < uiStars.size(); i++) {
            if (i <= position) {
                uiStars.get(i).setImageDrawable(starOnDrawable);
            } else {
                uiStars.get(i).setImageDrawable(starOffDrawable);
            }
        }

    }

    /**
     * Same painting for the second row's stars.
     */
    public void highlightFunctionStars(int position) {
        for (int i = 0; i < functionStars.size(); i++) {
            if (i <= position) {
                functionStars.get(i).setImageDrawable(starOnDrawable);
            } else {
                functionStars.get(i).setImageDrawable(starOffDrawable);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume for Umeng page timing under TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onLeaveScreen() {
    }

}
