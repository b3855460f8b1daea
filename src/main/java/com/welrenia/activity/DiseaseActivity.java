/*
 * Lists diseases for either a department (type 1) or a body part (type 2), both taken from a
 * DiseaseIntent extra. onCreate stores the id and type and requests the first page, which is 20
 * rows from offset 0. initData builds the list view and the adapter over the shared diseases list.
 * Paging runs in a chain: when the last row becomes visible and totalCount is larger than the
 * loaded count, setRefreshing fires onRefresh. onRefresh then asks for 20 more rows starting at
 * diseases.size(). Each successful reply replaces totalCount, appends its rows to diseases and
 * notifies the adapter.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiseaseAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.DiseaseIntent;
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
 * 病种页面
 */
public class DiseaseActivity extends BaseActivity {

	private final String tag = DiseaseActivity.class.getSimpleName();
	private final String title = "病种选择";
	private final String backLabel = "返回";
	
	/**
	 * 1 selects the department endpoint and 2 the body-part endpoint. Any other value makes both
	 * the first load and later page loads do nothing.
	 */
	private int type;
	/**
	 * Sent as departmentId or partId, depending on type.
	 */
	private int id;
	private PullToRefreshListView listView;
	private DiseaseAdapter adapter;
	private List<Disease> diseases;
	/**
	 * Each endpoint keeps its own field, so its callbacks remove their own request from the
	 * pending list.
	 */
	private ResultService departmentRequest;
	private ResultService partRequest;
	/**
	 * The total row count the server reported in its last successful reply. It stays 0 until the
	 * first reply, so reaching the last row triggers no load before then.
	 */
	private int totalCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DiseaseIntent diseaseIntent = (DiseaseIntent) getIntent()
				.getSerializableExtra("diseaseIntent");
		if (diseaseIntent != null) {
			handleIntent(diseaseIntent);
		} else {
			LogUtil.debug(tag, "diseaseIntent == null");
		}
	}
	
	@Override
	protected void onStart() {
		((PKMApplication) this.getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_disease);
		listView = (PullToRefreshListView) findContentView(R.id.disease_pullToRefreshListView);
		// The adapter is built over this same list instance, so the callbacks only need addAll
		// plus notifyDataSetChanged to update the display.
		diseases = new ArrayList<Disease>();
		adapter = new DiseaseAdapter(this, diseases, R.layout.item_disease);
		listView.setAdapter(adapter);
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backLabel, getTopBarLeftRightColor(),
				0, View.GONE, null, 0, 0, View.GONE, null, 0, 0);
		// In the pull-to-refresh library this mode turns off the pull gestures, so refreshes start
		// only from the setRefreshing call in onLastItemVisible.
		listView.setMode(Mode.MANUAL_REFRESH_ONLY);
		showProgressBar();
		setupListView();
	}

	@Override
	public void onLeaveScreen() {
	}

	/**
	 * 病种上下拉
	 */
	private void setupListView() {
		// 触摸listview锁定
		listView.setEnabled(false);
		// 下拉刷新事件
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a refresh that shows the footer and not the header counts as a request for
				// more rows.
				if (!listView.isHeaderShown() && listView.isFooterShown()) {
		             // 加载更多
		             switch (type) {
						case 1:
							// The offset is the number of rows already loaded. For example, with
							// 20 rows shown this requests start=20 and limit=20.
							loadByDepartment(diseases.size(), 20);
							break;
						case 2:
							loadByPart(diseases.size(), 20);
							break;
					}
		        } 
				
			}
		  
		});
		//滚动到最后一个条目局部刷新
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
				// For example, a total of 45 with 40 loaded calls listView.setRefreshing(). With 45 loaded,
				// nothing happens.
				if(totalCount > diseases.size()){//代表还有更多内容可以加载
					listView.setRefreshing();
					
				}
				
			}
		});
	}
	
	private void handleIntent(DiseaseIntent diseaseIntent) {
		id = diseaseIntent.getId();
		// id and type are kept in fields so that later page loads reuse them.
		type = diseaseIntent.getType();
		
		switch (diseaseIntent.getType()) {
		case 1:
			loadByDepartment(0 , 20);
			break;
		case 2:
			loadByPart(0 , 20);
			break;
		}
	}

	private void loadByDepartment(int start , int limit) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("departmentId", String.valueOf(id)));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		departmentRequest = new ResultService(
				new ServiceCallback() {

					@Override
					public void onError() {
						LogUtil.debug(tag, "error");
						hideProgressBar();
						getPendingRequests().remove(departmentRequest);
						// onRefreshComplete runs on both failure and success, which ends the
						// refreshing state so the next last-item event can start another load.
						listView.onRefreshComplete();
						PKMApplication.showToast("网络连接异常！",getApplicationContext());
					}

					@Override
					public void onSuccess(Object object) {
						LogUtil.debug(tag, "success");
						listView.onRefreshComplete();
						getPendingRequests().remove(departmentRequest);
						hideProgressBar();
						ResultDataBean resultDataBean = (ResultDataBean) object;
						if (resultDataBean.getReturn_code() == 0) {
							if (resultDataBean.getDiseaseList() != null) {
								//获得总数
								totalCount = resultDataBean.getCount();
								//如果本次加载的不为0，添加到集合中
								if(resultDataBean.getDiseaseList().size() > 0){
									diseases.addAll(resultDataBean.getDiseaseList());
								}
								
								adapter.notifyDataSetChanged();
							}
							
						} else {
							// For a non-zero return_code, the list and totalCount stay as they
							// were and the server's message is shown in a dialog.
							PKMApplication.showErrorDialog(DiseaseActivity.this,
									resultDataBean.getReturn_message());
						}
					}
				}, "/disease/disease_getDiseaseByDepartId",
				HttpMethod.POST, params);
		departmentRequest.execute();
		getPendingRequests().add(departmentRequest);
	}
	
	/**
	 * Mirrors loadByDepartment, but sends partId and uses the part endpoint.
	 */
	private void loadByPart(int start , int limit) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("partId", String.valueOf(id)));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		partRequest = new ResultService(
				new ServiceCallback() {

					@Override
					public void onError() {
						LogUtil.debug(tag, "error");
						hideProgressBar();
						getPendingRequests().remove(partRequest);
						listView.onRefreshComplete();
						PKMApplication.showToast("网络连接异常！",getApplicationContext());
					}

					@Override
					public void onSuccess(Object object) {
						LogUtil.debug(tag, "success");
						listView.onRefreshComplete();
						getPendingRequests().remove(partRequest);
						hideProgressBar();
						ResultDataBean resultDataBean = (ResultDataBean) object;
						if (resultDataBean.getReturn_code() == 0) {
							if (resultDataBean.getDiseaseList() != null) {
								//获得总数
								totalCount = resultDataBean.getCount();
								//如果本次加载的不为0，添加到集合中
								if(resultDataBean.getDiseaseList().size() > 0){
									diseases.addAll(resultDataBean.getDiseaseList());
								}
								adapter.notifyDataSetChanged();
							}
							
						} else {
							PKMApplication.showErrorDialog(DiseaseActivity.this,
									resultDataBean.getReturn_message());
						}
					}
				}, "/disease/disease_getDiseaseByPartId",
				HttpMethod.POST, params);
		partRequest.execute();
		getPendingRequests().add(partRequest);
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page that onPause ends, using the same tag.
		MobclickAgent.onPageStart(tag); 
		MobclickAgent.onResume(this);
	}
}
