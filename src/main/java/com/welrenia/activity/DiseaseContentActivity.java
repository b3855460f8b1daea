/*
 * Shows one disease's details and lets the user add it to, or delete it from, their own disease
 * list. initData binds the views and takes the Disease from the intent. It then either renders
 * that disease directly or, when the tag extra is 1007, fetches it again by id through loadDisease
 * before showDisease fills the text views. The bottom button becomes a delete button when the
 * delete extra is set. Otherwise onClick checks the application's shared disease list for a
 * duplicate and a size limit before addDisease posts the request. Add and delete both update that
 * shared list through PKMApplication, hand a result back with setResult and finish.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 疾病介绍（疾病详情）
 *
 */
public class DiseaseContentActivity extends BaseActivity {


    /**
     * 疾病介绍（疾病详情）界面展示
     */
    public static final String TAG = DiseaseContentActivity.class
            .getSimpleName();

    /**
     * 是否是删除操作
     */
    private boolean deleteMode;

    /**
     * 疾病Id
     */
    public static final String EXTRA_DISEASE_ID = "diseaseid";

    /**
     * 顶栏标题
     */
    private final String titleText = "疾病介绍";

    /**
     * 顶栏返回键内容
     */
    private final String backText = "返回";

    /**
     * 疾病名称
     */
    private TextView nameTextView;

    /**
     * 科室
     */
    private TextView departmentTextView;

    /**
     * 部位
     */
    private TextView organTextView;

    /**
     * 疾病描述
     */
    private TextView descriptionTextView;

    /**
     * 底部按钮增加（加号按钮）
     */
    private TextView addTextView;

    /**
     * 声明一个Disease类
     */
    private Disease disease;

    /**
     * 科室（department的简略写）
     */
    private final String departmentLabel = "科室:";

    /**
     * 部位
     */
    private final String organLabel = "部位:";

    /**
     * 声明一个请求网络的变量
     */
    private ResultService currentRequest;

    /**
     * 声明一个PKMApplication的变量
     */
    private PKMApplication app;

    /**
     * 用户是否已添加ID为1822的特殊疾病
     */
    private boolean hasSpecialDisease = false;

    /**
     * 是否从个人信息界面过来
     */
    private boolean fromPersonalInfo;

    /**
     * 记录点击item位置
     */
    private int position;

    /**
     * Reads the personal-info extras after super.onCreate. addTextView must already be assigned
     * here, or the INVISIBLE call fails; a missing disease only skips the log call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disease is only non-null here if it was already assigned during super.onCreate; nothing
        // else in this method reads it.
        if (disease != null) {
            LogUtil.debug(TAG, disease.getDiseaseName());
        }
        // The extra key is spelled exactly as the sender uses it; a missing extra counts as false,
        // leaving the add button and its click handling active.
        fromPersonalInfo = getIntent().getBooleanExtra("isFromPersonalInfomation", false);
        if (fromPersonalInfo) {
            position = getIntent().getIntExtra("position", -1);
            // INVISIBLE hides the button but keeps its layout space; onClick also skips the add
            // logic when fromPersonalInfo is true.
            addTextView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Requires disease to be non-null, since its id is read to build the request. The request is
     * not added to getPendingRequests, so cancelRequests in the base class cannot reach it.
     */
    private void loadDisease() {
        showProgressBar();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("diseaseId", String.valueOf(disease
                .getDiseaseId())));

        ResultService request = new ResultService(
                new BaseService.ServiceCallback() {

                    @Override
                    public void onError() {
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        hideProgressBar();

                        ResultDataBean result = (ResultDataBean) object;

                        // The server's copy replaces the intent's disease, so later add or delete
                        // clicks use this object and its id.
                        disease = result.getDisease();
                        showDisease();
                    }
                },
                "disease/disease_getDiseaseById",
                NetworkRequest.HttpMethod.POST, params);
        request.execute();
    }

    @Override
    protected void onStart() {
        ((PKMApplication) getApplication()).addActivity(this);
        super.onStart();
    }

    @Override
    public void initData() {
        // The content layout is added before any findContentView lookup below.
        addContentLayout(R.layout.activity_disease_content);
        app = (PKMApplication) getApplication();
        nameTextView = (TextView) findContentView(R.id.diseasecontent_nameTextView);
        departmentTextView = (TextView) findContentView(R.id.diseasecontent_departmentTextView);
        organTextView = (TextView) findContentView(R.id.diseasecontent_organTextView);
        descriptionTextView = (TextView) findContentView(R.id.diseasecontent_discriptionTextView);

        // 获取底部按钮
        addTextView = (TextView) findContentView(R.id.diseasecontent_addTextView);

        // 获取上个页面传递的参数
        Intent intent = getIntent();
        // Any tag other than 1007, including the default 1000 when the extra is absent, renders
        // the passed disease without a network call.
        int tag = intent.getIntExtra(MyDiseaseActivity.TAG,
                1000);
        // May be null when the extra is missing. In that case the non-1007 branch shows nothing,
        // and the 1007 branch reaches loadDisease, which reads its id.
        disease = (Disease) intent.getSerializableExtra("diseaseContent");
        if (tag == 1007) {
            loadDisease();
        } else {
            if (disease != null) {
                showDisease();
            }
        }
        // Delete mode replaces onClick for this button, so none of the add checks run.
        deleteMode = intent.getBooleanExtra("delete", false);
        if (deleteMode) {
            addTextView.setText("删除");
            addTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is read when the button is clicked, so a disease replaced by
                    // loadDisease is the one deleted, for the current user id.
                    deleteDisease(disease.getDiseaseId(), PKMApplication.getCurrentUserId());
                }
            });
        } else {
            addTextView.setVisibility(View.VISIBLE);
            addTextView.setOnClickListener(this);
        }
        // Only the title, the back text and their colours are set; the remaining slots get zeros,
        // null and View.GONE.
        configureTopBar(titleText, getTopBarTitleColor(), 0, 0, backText,
                getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
                View.GONE, null, 0, 0);
    }

    /**
     * 初始化数据
     */
    private void showDisease() {
        // append is used throughout, so the text adds to whatever the view already holds. The
        // result reads: content, a blank line, the heading 疾病症状, a blank line, the symptoms, and
        // the same for cause and prevention, each block followed by "\n\n".
        descriptionTextView.append(disease.getDiseaseContent());
        descriptionTextView.append("\n\n");
        descriptionTextView.append("疾病症状");
        descriptionTextView.append("\n\n");
        descriptionTextView.append(disease.getDiseaseSymptom());
        descriptionTextView.append("\n\n");
        descriptionTextView.append("疾病原因");
        descriptionTextView.append("\n\n");
        descriptionTextView.append(disease.getDiseaseCause());
        descriptionTextView.append("\n\n");
        descriptionTextView.append("疾病预防");
        descriptionTextView.append("\n\n");
        descriptionTextView.append(disease.getDiseasePrevent());
        descriptionTextView.append("\n\n");
        nameTextView.setText(disease.getDiseaseName());
        // Department and part are shown by name after the label, for example "科室:" followed by
        // the department name.
        departmentTextView.setText(departmentLabel + disease.getDepartmentGroup());
        organTextView.setText(organLabel + disease.getPartName());
    }

    @Override
    public void onClick(View view) {
        // The base click handling runs first; this switch only reacts to the add button.
        super.onClick(view);
        switch (view.getId()) {

            // 添加
            case R.id.diseasecontent_addTextView:
                //非个人资料界面调用
                if (!fromPersonalInfo) {
                    // The size is taken once before the scan and is compared against 5 below.
                    List<Disease> myDiseases = app.getDiseases();
                    int userDiseaseNum = myDiseases.size();
                    boolean existSameDisease = false;
                    // The loop does not break early, so the whole list is scanned and both flags
                    // can be set.
                    for (Disease d : myDiseases) {
                        if (disease.getDiseaseId() == d.getDiseaseId()) {
                            existSameDisease = true;
                        }
                        // Integer.parseInt("1822") is just 1822. hasSpecialDisease is a field that
                        // is never reset, so once set it stays true for this activity.
                        if (d.getDiseaseId() == Integer
                                .parseInt("1822")) {
                            hasSpecialDisease = true;
                        }
                    }
                    // Examples: 3 entries and no duplicate add the disease; 5 entries with 1822
                    // among them also add, growing the list to 6; 5 entries without 1822, any
                    // duplicate, or 6 or more entries only show the toast.
                    if (!existSameDisease && userDiseaseNum < 5) {
                        showLoading(this);
                        addDisease();
                    } else if (!existSameDisease && userDiseaseNum == 5) {
                        if (hasSpecialDisease) {
                            showLoading(this);
                            addDisease();
                        } else {
                            PKMApplication.showToast(
                                    "病种已存在或者病种添加数量已满", this);
                        }
                    } else if (existSameDisease || userDiseaseNum > 5) {
                        PKMApplication.showToast(
                                "病种已存在或者病种添加数量已满", this);
                    }
                    break;
                }

        }
    }

    /**
     * 请求网络，添加疾病
     */
    private void addDisease() {
        /*友盟统计代码*/
        MobclickAgent.onEvent(getApplicationContext(), "AddDisease");
        // The user id comes from the application and the disease id from the disease currently
        // shown.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));
        params.add(new BasicNameValuePair("diseaseId", String.valueOf(disease.getDiseaseId())));

        // The request is held in a field so the callbacks can remove it from getPendingRequests; a
        // second add started before the first returns overwrites this field.
        currentRequest = new ResultService(
                new BaseService.ServiceCallback() {

                    @Override
                    public void onError() {
                        LogUtil.debug(TAG, "error");
                        hideProgressBar();
                        // dismissLoading pairs with the showLoading call made in onClick before
                        // addDisease.
                        dismissLoading();
                        getPendingRequests().remove(currentRequest);
                        PKMApplication.showToast("网络连接异常！", getApplicationContext());
                    }

                    @Override
                    public void onSuccess(Object object) {
                        LogUtil.debug(TAG, "success");
                        getPendingRequests().remove(currentRequest);
                        hideProgressBar();
                        dismissLoading();
                        ResultDataBean result = (ResultDataBean) object;
                        // Return code 0 is success. Any other code keeps the activity open and
                        // shows the server's message in a dialog.
                        if (result.getReturn_code() == 0) {
                            List<Disease> diseases = app.getDiseases();
                            // No duplicate check happens here; onClick is relied on to have
                            // rejected duplicates before the request was sent.
                            diseases.add(disease);
                            app.setDiseases(diseases);
                            PKMApplication.showToast("添加成功", getApplicationContext());
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The caller receives the added Disease under the key TAG, the simple
                            // class name.
                            bundle.putSerializable(TAG, disease);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            LogUtil.debug(TAG, result.getReturn_message());
                            PKMApplication.showErrorDialog(
                                    DiseaseContentActivity.this,
                                    result.getReturn_message());
                        }
                    }
                },
                "/user/user_addDisease",
                NetworkRequest.HttpMethod.POST, params);
        currentRequest.execute();
        // The request stays in the pending list until onError or onSuccess removes it.
        getPendingRequests().add(currentRequest);
    }

    /**
     * 删除疾病
     *
     * @param diseaseId 疾病ID
     * @param userId    用户ID
     */
    public void deleteDisease(final int diseaseId, final int userId) {
        LogUtil.debug("疾病ID:", String.valueOf(diseaseId));
        LogUtil.debug("用户ID:", String.valueOf(userId));

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("diseaseId", String.valueOf(diseaseId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        // This request is not tracked in getPendingRequests. Its onError does not call
        // dismissLoading, because no loading dialog is shown for delete.
        ResultService request = new ResultService(
                new BaseService.ServiceCallback() {

                    @Override
                    public void onError() {
                        hideProgressBar();
                        LogUtil.error("PersonalInformationActivity", "删除失败!!!");
                        PKMApplication.showToast("网络连接异常！", getApplicationContext());
                    }

                    @Override
                    public void onSuccess(Object object) {
                        ResultDataBean result = (ResultDataBean) object;
                        // A non-zero code shows the server message and leaves the activity open.
                        if (result.getReturn_code() == 0) {
                            // Entries whose id matches diseaseId are removed from the
                            // application's list, which is then stored back with setDiseases.
                            List<Disease> diseases = app.getDiseases();
                            for (int i = 0; i < diseases.size(); i++) {
                                if (diseases.get(i).getDiseaseId() == diseaseId) {
                                    diseases.remove(i);
                                }
                            }
                            app.setDiseases(diseases);
                            PKMApplication.showToast("删除成功!!", getApplicationContext());
                            Intent intent = new Intent();
                            // The caller receives only the deleted id, under EXTRA_DISEASE_ID.
                            intent.putExtra(EXTRA_DISEASE_ID, diseaseId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            LogUtil.debug(TAG, result.getReturn_message());
                            PKMApplication.showErrorDialog(
                                    DiseaseContentActivity.this,
                                    result.getReturn_message());
                        }
                    }
                },
                "/user/user_delDisease",
                NetworkRequest.HttpMethod.POST, params);
        request.execute();
    }

    @Override
    public void onLeaveScreen() {

    }

	/*
     * 友盟统计用户的使用情况
	 * 
	 * */

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page record for TAG before pausing session tracking; onResume starts them
        // in the reverse order.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng page record under the same TAG that onPause ends.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

}
