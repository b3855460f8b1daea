/*
 * Searches diseases by name through the "/help/help_getDiseaseList" endpoint and shows the results
 * in a pull-to-refresh list, 10 rows at a time. initData loads the first page with an empty
 * keyword. The search button stores the typed text in keyword and reloads from offset 0, and later
 * pull or load-more refreshes reuse that stored keyword. Each callback removes its request from
 * the pending set, then does nothing further unless it belongs to the most recent request.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiseaseAdapter2;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 救助中心
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private final String tag = HelpActivity.class.getSimpleName();
	private final String title = "救助中心";
	private final String backText = "返回";
	private final int pageSize = 10;
	private ResultService requestCall = null;

	private TextView searchButton;
	private EditText searchEdit;
	private PullToRefreshListView refreshListView;
	private DiseaseAdapter2 adapter;
	private List<Disease> diseases;
	/**
	 * Last searched text. The refresh listeners and the empty-result dialog read it, so onClick
	 * sets it before calling loadDiseases.
	 */
	private String keyword = "";

	private int lastStart = 0;
	/**
	 * Tracks diseases.size() after each successful load that returns a list, and drops to 0 when a
	 * fresh search fails.
	 */
	private int loadedCount = 0;
	/**
	 * Total reported by the server; compared with diseases.size() to decide whether another page
	 * exists.
	 */
	private int totalCount = 0;

	public int getLoadedCount() {
		return loadedCount;
	}

	public void setLoadedCount(int loadedCount) {
		this.loadedCount = loadedCount;
	}

	@Override
	protected void onStart() {
		((PKMApplication) this.getApplication()).addActivity(this);
		super.onStart();
	}

	
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_disease_helper);
		// The visible title is set here directly, not from the title field.
		getTopBar().getTitleTextView().setText("疾病查询");
		searchButton = (TextView) findViewById(R.id.ll_search_diasease);
		searchButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.et_disease_searchEditView);
		refreshListView = (PullToRefreshListView) findViewById(R.id.help_pullToRefreshListView);
		diseases = new ArrayList<Disease>();
		adapter = new DiseaseAdapter2(this, diseases, R.layout.item_diasease_name);
		refreshListView.setAdapter(adapter);
		initRefreshListView();
		showProgressBar();
		loadDiseases("", 0, pageSize, true);
	}

	private void initRefreshListView() {

		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setEnabled(false);

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshListView.isHeaderShown()) {
					loadDiseases(keyword, 0, pageSize, true);
				} else if (refreshListView.isFooterShown()) {
					// Load-more continues from the current size: with 10 loaded it asks for start
					// 10 and limit 10.
					loadDiseases(keyword, diseases.size(), pageSize, false);
				}
			}

		});
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With a total of 23 and 20 loaded, one more page fetches rows 20 to 22. At 23 no
				// further load starts.
				if (totalCount > diseases.size()) {
					refreshListView.setMode(Mode.MANUAL_REFRESH_ONLY);
					refreshListView.setRefreshing();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.ll_search_diasease:
			// An empty search goes back to the whole list, so the shown list always matches keyword.
			keyword = searchEdit.getText().toString();
			if ("".equals(keyword)) {
				searchEdit.requestFocus();
			}
			showProgressBar();
			loadDiseases(keyword, 0, pageSize, true);

			break;
		}
	}

	/**
	 * The keyword parameter hides the field. The failure dialog below reads
	 * HelpActivity.this.keyword, so it shows the stored search text.
	 */
	private void loadDiseases(String keyword, int start, int pageSize, final boolean clear) {
		List<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("diseaseName", keyword));
		paras.add(new BasicNameValuePair("start", start + ""));
		paras.add(new BasicNameValuePair("limit", pageSize + ""));
		// A holder lets the callback compare itself with requestCall, because the request object
		// exists only after the callback is built.
		final ResultService[] call = new ResultService[1];
		requestCall = new ResultService(
				new ServiceCallback() {
					@Override
					public void onError() {
						getPendingRequests().remove(call[0]);
						// requestCall always holds the newest request. If a second search starts
						// before the first one answers, the first callback removes itself and
						// stops here, leaving the spinner and list to the newer request.
						if (call[0] != requestCall) {
							return;
						}
						refreshListView.onRefreshComplete();
						refreshListView.setMode(Mode.PULL_FROM_START);
						BaseActivity.dismissLoading();
						HelpActivity.this.hideProgressBar();
						PKMApplication.showToast("网络连接异常！", getApplicationContext());
					}

					@Override
					public void onSuccess(Object result) {
						getPendingRequests().remove(call[0]);
						// Same check as in onError, so results from an older search never
						// overwrite the rows of a newer one.
						if (call[0] != requestCall) {
							return;
						}
						BaseActivity.dismissLoading();
						HelpActivity.this.hideProgressBar();
						refreshListView.onRefreshComplete();
						refreshListView.setMode(Mode.PULL_FROM_START);
						ResultDataBean response = (ResultDataBean) result;
						if (response.getReturn_code() == 0) {
							totalCount = response.getCount();
							if (clear)
								diseases.clear();
							// A null disease list keeps the current rows and loadedCount, but the
							// total is still updated.
							if (response.getDiseaseList() != null) {
								diseases.addAll(response.getDiseaseList());
								loadedCount = diseases.size();
							}
							adapter.notifyDataSetChanged();
						} else {
							// A non-zero code on a fresh search empties the list and shows a
							// dialog naming the keyword. On a load-more it changes nothing, and
							// the rows already shown stay.
							if (clear) {
								diseases.clear();
								adapter.notifyDataSetChanged();
								loadedCount = 0;
								PKMApplication.showTitledDialog(HelpActivity.this, "不存在" + HelpActivity.this.keyword + "疾病或相关疾病", "疾病查询");
							}
						}
					}

				}, "/help/help_getDiseaseList", HttpMethod.POST, paras);
		call[0] = requestCall;
		requestCall.execute();
		getPendingRequests().add(requestCall);
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

}
