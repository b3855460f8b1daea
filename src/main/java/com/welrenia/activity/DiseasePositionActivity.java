/*
 * Shows the list of body parts the user can pick as the site of discomfort. initData sets up the
 * list, shows a progress bar and calls loadBodyParts; pulling down from the top calls it again. A
 * reply with return code 0 replaces the whole list, while a non-zero code shows the server's
 * message in a dialog and leaves the list as it was. The single request field is shared between
 * the callbacks and the pending-request list of BaseActivity.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiseasePositionAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.BodyPart;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 选择疾病位置
 */
public class DiseasePositionActivity extends BaseActivity {
    private final String TAG = DiseasePositionActivity.class.getSimpleName();
    private final String title = "选择不适的部位";
    private final String backText = "返回";

    private PullToRefreshListView listView;
    private DiseasePositionAdapter adapter;
    /**
     * Backing list shared with the adapter; it is replaced in place on each successful load, so
     * the adapter keeps the same reference.
     */
    private List<BodyPart> bodyParts;
    /**
     * Latest request started; the callbacks remove whatever this field holds at reply time, which
     * is their own request unless another load has begun since.
     */
    private ResultService request = null;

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
        addContentLayout(R.layout.activity_disease_position);
        listView = (PullToRefreshListView) findContentView(R.id.diseaseposition_listView);
        bodyParts = new ArrayList<BodyPart>();
       
        adapter = new DiseasePositionAdapter(this, bodyParts, R.layout.adapter_disease_position);
        listView.setAdapter(adapter);
        // Only pulling from the top of the list is enabled; there is no paging, since every load
        // asks for the full list.
        listView.setMode(Mode.PULL_FROM_START);
        // Registers the pull-to-refresh listener, which calls loadBodyParts to refetch the list.
        setupListView();
        configureTopBar(title, getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
        showProgressBar();
        loadBodyParts();
    }

    /**
     * 获取身体不适部位列表
     * 
     */
    private void loadBodyParts() {
        // The body-part list call takes no parameters, so an empty list is sent.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        request = new ResultService(new ServiceCallback() {

            @Override
            public void onSuccess(Object object) {
                getPendingRequests().remove(request);
                // The loading dialog, progress bar and refresh indicator are all cleared because
                // the load may have come from initData or from a pull.
                dismissLoading();
                hideProgressBar();
                listView.onRefreshComplete();
                ResultDataBean resultDataBean = (ResultDataBean) object;
                if (resultDataBean.getReturn_code() == 0) {
                    // Clearing before adding makes a refresh replace the rows rather than
                    // duplicate them; a null list from the server leaves the list empty.
                    bodyParts.clear();
                    if (resultDataBean.getBodyParList() != null) {
                        for (BodyPart bodyPart : resultDataBean.getBodyParList()) {
                            LogUtil.debug(TAG, "bodyId=" + bodyPart.getPartId());
                        }
                        bodyParts.addAll(resultDataBean.getBodyParList());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The list is left unchanged on a non-zero code, so a failed refresh keeps the
                    // rows from the last good load.
                    PKMApplication.showErrorDialog(DiseasePositionActivity.this, resultDataBean.getReturn_message());
                }
            }

            @Override
            public void onError() {
                listView.onRefreshComplete();
                dismissLoading();
                hideProgressBar();
                getPendingRequests().remove(request);
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
            }

        }, "/disease/disease_getBodyPartList", HttpMethod.POST, params);
        request.execute();
        getPendingRequests().add(request);
    }

    /**
     * 下拉刷新监听
     * 
     */
    private void setupListView() {
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBodyParts();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so that Umeng tracks time spent on this page under TAG.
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
