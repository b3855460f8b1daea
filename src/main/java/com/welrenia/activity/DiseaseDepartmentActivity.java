/*
 * Shows the list of departments fetched from the server. initData binds the adapter to an empty
 * list, disables pull gestures and calls loadDepartments once. loadDepartments posts with no
 * parameters and, on success, refills that same list in place and notifies the adapter. Because
 * the adapter holds the list, it is cleared and refilled, never reassigned. The request stays in
 * getPendingRequests from execution until one of its callbacks removes it.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiseaseDepartmentAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Department;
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
 * 疾病科室活动
 *
 */
public class DiseaseDepartmentActivity extends BaseActivity {

    /**
     * 显示疾病科室
     */
    private final String TAG = DiseaseDepartmentActivity.class.getSimpleName();

    /**
     * 科室列表
     */
    private PullToRefreshListView departmentListView;
    /**
     * 科室Adapter
     */
    private DiseaseDepartmentAdapter adapter;

    /**
     * 疾病科室的所以内容
     */
    private List<Department> departments;

    private final String titleText = "选择科室";

    private final String backText = "返回";

    /**
     * Held in a field so both callbacks can remove this exact request from getPendingRequests.
     */
    private ResultService request = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens in initData; this override only defers to the base class.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        addContentLayout(R.layout.activity_disease_department);
        departmentListView = (PullToRefreshListView) findContentView(R.id.diseasededepartment_pullToRefreshListView);
        // This list instance is the one handed to the adapter, so later updates must mutate it
        // rather than replace it.
        departments = new ArrayList<Department>();
        // DISABLED turns off pull-to-refresh, so the list loads only once, from initData.
        departmentListView.setMode(Mode.DISABLED);

        adapter = new DiseaseDepartmentAdapter(this, departments,
                R.layout.adapter_disease_department);
        departmentListView.setAdapter(adapter);
        configureTopBar(titleText, getTopBarTitleColor(), 0, 0, backText,
                getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
                View.GONE, null, 0, 0);

        // The progress bar shown here is hidden in both onError and onSuccess.
        showProgressBar();
        loadDepartments();
    }

    @Override
    protected void onStart() {
        ((PKMApplication) getApplication()).addActivity(this);
        super.onStart();
    }

    /**
     * 请求科室列表
     */
    private void loadDepartments() {
        // The department list request sends no parameters.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        request = new ResultService(
                new BaseService.ServiceCallback() {

                    @Override
                    public void onError() {
                        LogUtil.debug(TAG, "error");
                        hideProgressBar();
                        getPendingRequests().remove(request);
                        PKMApplication.showToast("网络连接异常！", getApplicationContext());
                    }

                    @Override
                    public void onSuccess(Object object) {
                        LogUtil.debug(TAG, "success");
                        getPendingRequests().remove(request);
                        hideProgressBar();

                        ResultDataBean result = (ResultDataBean) object;

                        if (result.getReturn_code() == 0) {
                            // An empty server list keeps the current contents; on the first load
                            // that means the list stays empty. The adapter is notified either way.
                            if (result.getDepartmentList().size() > 0) {
                                departments.clear();
                                departments.addAll(result.getDepartmentList());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-zero return code leaves the list unchanged and shows the
                            // server's message.
                            PKMApplication.showErrorDialog(
                                    DiseaseDepartmentActivity.this,
                                    result.getReturn_message());
                        }
                    }
                },
                "/disease/disease_getDepartmentList",
                NetworkRequest.HttpMethod.POST, params);
        request.execute();
        getPendingRequests().add(request);
    }

    @Override
    public void onLeaveScreen() {

    }

	/* 友盟统计 */

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page record for TAG before pausing session tracking.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng page record for TAG after resuming session tracking.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

}
