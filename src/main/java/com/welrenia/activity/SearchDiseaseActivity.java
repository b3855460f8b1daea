/*
 * Lets the user pick a department or a body part, page through the diseases in it, open one
 * disease's details and add it to the user's disease list. initViews wires the three lists and the
 * detail view, then requests the department and body-part lists. Tapping an entry stores
 * selectedId and listMode and requests the first page of 20 diseases. A successful page switches
 * to the disease list and sets viewState to 1, and tapping a disease shows its details with
 * viewState 2. The up button reads viewState to step back one level. Every request is added to the
 * pending-request collection after execute and removed in its callbacks.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.BodyPartAdapter;
import com.welrenia.adapter.DepartmentAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.BodyPart;
import com.welrenia.bean.Department;
import com.welrenia.bean.Disease;
import com.welrenia.util.LogUtil;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SearchDiseaseActivity extends BaseActivity{
	public static final String TAG = SearchDiseaseActivity.class
			.getSimpleName();
	/**
	 * Request parameter name that carries selectedId when diseases are loaded by department.
	 */
	private static final String departmentIdKey = "departmentId";
	/**
	 * Request parameter name that carries selectedId when diseases are loaded by body part.
	 */
	private static final String partIdKey = "partId";
	/**
	 * Prefix put in front of the disease's department group in the detail view.
	 */
	private final String departmentLabel = "科室:";
	/**
	 * Prefix put in front of the disease's part name in the detail view.
	 */
	private final String partLabel = "部位:";
	private PKMApplication pkmApp;
	/**
	 * 可选科室列表
	 */
	private List<Department> departments = new ArrayList<Department>();
	/**
	 * 可选部位列表
	 */
	private List<BodyPart> bodyParts = new ArrayList<BodyPart>();
	/**
	 * 可选疾病列表
	 */
	private List<Disease> diseases = new ArrayList<Disease>();

	/**
	 * 选中的科室id 或者身体部位id
	 */
	private int selectedId;
	/**
	 * Count reported by the last successful disease page. Paging compares it with diseases.size()
	 * to decide whether another page exists.
	 */
	private int totalCount;
	/**
	 * 列表视图种类 1：按照科室id查询 2：按照部位id查询
	 */
	private int listMode;

	/**
	 * 查询部位网络请求
	 */
	private ResultService request;
	/**
	 * 查询科室网络请求
	 */
	private ResultService departmentRequest;
	/**
	 * 查询疾病网络请求
	 */
	private ResultService diseaseRequest;
	/**
	 * 添加疾病网络请求
	 */
	private ResultService addRequest;

	/**
	 * 科室下拉列表视图
	 */
	private ListView departmentListView;
	private DepartmentAdapter departmentAdapter;
	/**
	 * 部位下拉列表
	 */
	private ListView partListView;
	private BodyPartAdapter partAdapter;
	/**
	 * 疾病列表视图
	 */
	private PullToRefreshListView diseaseListView;
	private SearchDiseaseAdapter diseaseAdapter;
	/**
	 * 疾病详情视图
	 */
	private View detailView;
	private TextView diseaseNameView;
	private TextView departmentView;
	private TextView descriptionView;
	private TextView organView;
	private TextView addView;
	private Disease selectedDisease;

	/**
	 * Only the up button reads this. The disease-page success callbacks set it to 1 and a disease
	 * tap sets it to 2.
	 */
	private int viewState = 0; // 0表示为初始选择状态 1表示在疾病列表视图中 2表示在疾病内容视图中
	/**
	 * 底部按钮
	 */
	private RelativeLayout partLayout;
	private RelativeLayout departmentLayout;
	private RelativeLayout upLayout;

	/**
	 * Adds nothing beyond the base class; the views are built in initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Adapters are attached before loadDepartments and loadBodyParts run, so the
	 * notifyDataSetChanged calls in their callbacks always have an adapter to refresh. The disease
	 * list is set to manual refresh and disabled, so pulling does not start a load; only
	 * setRefreshing and the listeners below do.
	 */
	@Override
	public void initViews() {
		pkmApp = (PKMApplication) getApplication();
		getTopBar().setVisibility(View.GONE);
		getTopLineView().setBackgroundColor(getResources().getColor(R.color.eyeiconblue));
		addContentLayout(R.layout.activity_search_disease);
		TopBar topBar=(TopBar) findViewById(R.id.searchdisease_topbar);
		topBar.getTitleTextView().setText("病种搜索");
		topBar.getLeftTextView().setText("返回");
		topBar.getLeftTextView().setOnClickListener(backListener);
		findContentView(R.id.include_searchdiseasebar_include).setOnClickListener(this);
		partListView = (ListView) findContentView(R.id.lv_searchdisease_part_listview);
		departmentListView = (ListView) findContentView(R.id.lv_searchdisease_department_listview);
		diseaseListView = (PullToRefreshListView) findContentView(R.id.lv_searchdisease_disease_listview);
		detailView = findContentView(R.id.include_searchdisease_content_include);
		diseaseListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		diseaseListView.setEnabled(false);
		initDiseaseListListeners();
		diseaseNameView = (TextView) detailView.findViewById(R.id.diseasecontent_nameTextView);
		departmentView = (TextView) detailView.findViewById(R.id.diseasecontent_departmentTextView);
		descriptionView = (TextView) detailView.findViewById(R.id.diseasecontent_discriptionTextView);
		organView = (TextView) detailView.findViewById(R.id.diseasecontent_organTextView);
		addView = (TextView) detailView.findViewById(R.id.diseasecontent_addTextView);
		addView.setOnClickListener(this);
		departmentAdapter = new DepartmentAdapter(this, departments, R.layout.searchdiseaselistitem);
		partAdapter = new BodyPartAdapter(this, bodyParts, R.layout.searchdiseaselistitem);
		diseaseAdapter = new SearchDiseaseAdapter(this, diseases, R.layout.searchdiseaselistitem);
		partListView.setAdapter(partAdapter); 
		departmentListView.setAdapter(departmentAdapter);
		diseaseListView.setAdapter(diseaseAdapter);
		diseaseListView.setOnItemClickListener(diseaseClickListener);
		partListView.setOnItemClickListener(partClickListener);
		departmentListView.setOnItemClickListener(departmentClickListener);
		partLayout = (RelativeLayout) (findContentView(R.id.rl_searchdisease_part_relativelayout));
		departmentLayout = (RelativeLayout) (findContentView(R.id.rl_searchdisease_department_relativelayout));
		upLayout = (RelativeLayout) (findContentView(R.id.rl_searchdisease_up_relativelayout));
		upLayout.setOnClickListener(this);
		partLayout.setOnClickListener(this);
		departmentLayout.setOnClickListener(this);
		upLayout.setOnClickListener(this);
		// Both requests run independently, and each callback fills only its own list.
		loadDepartments();
		loadBodyParts();
	}
	/**
	 * 初始化后退
	 */
	private View.OnClickListener backListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * 初始化疾病列表事件
	 */
	private void initDiseaseListListeners(){
		// Handles a refresh from the top only (header shown). It empties diseases and reloads rows
		// 0 to 19 in the current listMode, using part when listMode is 2 and department otherwise.
		diseaseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) { 
				if(diseaseListView.isHeaderShown()){
					diseases.clear();
					if(listMode==2)
						loadDiseasesByPart(0, 20);
					else
						loadDiseasesByDepartment(0,20);
				}
			}
		});  
		
		//上拉加载更多
		diseaseListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() { 
				if(listMode==2){
					if(totalCount>diseases.size() && !diseaseListView.isRefreshing()){
						loadDiseasesByPart(diseases.size(), 20); 
						diseaseListView.setRefreshing();
					}
				}else{
					if(totalCount>diseases.size() && !diseaseListView.isRefreshing()){
						loadDiseasesByDepartment(diseases.size(), 20); 
						diseaseListView.setRefreshing();
					}
				}
			}
			
		});
	}

	@Override
	public void initData() {


	}

	/**
	 * Chooses part mode and loads the first page. The page is appended to whatever diseases holds;
	 * the list is emptied by the bottom buttons and the up button.
	 */
	private AdapterView.OnItemClickListener partClickListener = new AdapterView.OnItemClickListener() {
		private BodyPart bodyPart;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			bodyPart = bodyParts.get(position);
			selectedId = bodyPart.getPartId();
			listMode = 2; 
			loadDiseasesByPart(0, 20);
		}
	};

	/**
	 * Same as the part listener, but stores a department id and sets listMode 1, so later paging
	 * and refresh call the department endpoint.
	 */
	private AdapterView.OnItemClickListener departmentClickListener = new AdapterView.OnItemClickListener() {
		private Department department;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			department = departments.get(position);
			selectedId = department.getDepartmentId();
			listMode = 1;
			loadDiseasesByDepartment(0, 20);
		}
	};

	/**
	 * Hides every list, shows the detail view and remembers the tapped disease for the add button.
	 */
	private AdapterView.OnItemClickListener diseaseClickListener = new AdapterView.OnItemClickListener() {
		private Department department;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			viewState = 2;
			partListView.setVisibility(View.GONE);
			departmentListView.setVisibility(View.GONE);
			diseaseListView.setVisibility(View.GONE);
			detailView.setVisibility(View.VISIBLE);
			// The pull-to-refresh list puts its loading header ahead of the adapter rows, so
			// adapter index is position minus one. A tap on the first disease arrives as position
			// 1 and reads index 0.
			selectedDisease = diseases.get(position - 1);
			diseaseNameView.setText(selectedDisease.getDiseaseName());
			departmentView.setText(departmentLabel + selectedDisease.getDepartmentGroup());
			descriptionView.setText(selectedDisease.getDiseaseContent());
			organView.setText(partLabel + selectedDisease.getPartName());

		}
	};

	/**
	 * The bottom buttons empty diseases and show their selector list without changing viewState.
	 * The add button only proceeds while the app holds fewer than 6 diseases: 5 sends the request,
	 * 6 shows a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_searchdiseasebar_include:
			Intent intent = new Intent(SearchDiseaseActivity.this,
					DiseaseNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_searchdisease_part_relativelayout:
			diseases.clear();
			partAdapter.setBodyParts(bodyParts);
			partListView.setVisibility(View.VISIBLE);
			departmentListView.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
			diseaseListView.setVisibility(View.GONE);
			break;
		case R.id.rl_searchdisease_department_relativelayout:
			diseases.clear();
			departmentAdapter.setDepartments(departments);
			partListView.setVisibility(View.GONE);
			departmentListView.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
			diseaseListView.setVisibility(View.GONE);
			break;
		case R.id.diseasecontent_addTextView:
			if(pkmApp.getDiseases().size()<6){
				addDisease();
			}else{
				PKMApplication.showToast("病种已存在或者病种添加数量已满", this);
			}
			break;

		// From the disease list (state 1) it returns to the selector for the current listMode and
		// drops the loaded pages. From the details (state 2) it returns to the disease list and
		// keeps the loaded rows. State 0 does nothing.
		case R.id.rl_searchdisease_up_relativelayout:
			switch (viewState) {
			case 1: {
				diseases.clear();
				if (listMode == 2) {
					partListView.setVisibility(View.VISIBLE);
					departmentListView.setVisibility(View.GONE);
					detailView.setVisibility(View.GONE);
					diseaseListView.setVisibility(View.GONE);

				} else if (listMode == 1) {
					partListView.setVisibility(View.GONE);
					departmentListView.setVisibility(View.VISIBLE);
					detailView.setVisibility(View.GONE);
					diseaseListView.setVisibility(View.GONE);
				}
			}
				break;
			case 2: {
				viewState = 1;
				partListView.setVisibility(View.GONE);
				departmentListView.setVisibility(View.GONE);
				detailView.setVisibility(View.GONE);
				diseaseListView.setVisibility(View.VISIBLE);
			}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The base class still gets every click after the cases above are handled.
		super.onClick(v);
	}

	/**
	 * 获取科室列表
	 */
	private void loadDepartments() {
		// This endpoint is called with no parameters.
		List<BasicNameValuePair> secret = new ArrayList<BasicNameValuePair>();
		departmentRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				hideProgressBar();
				getPendingRequests().remove(departmentRequest);

			}

			@Override
			public void onSuccess(Object result) {
				LogUtil.debug(TAG, "success");
				getPendingRequests().remove(departmentRequest);
				hideProgressBar();
				ResultDataBean resBean = (ResultDataBean) result;
				// A return code of 0 is treated as success. An empty department list leaves the
				// previous entries in place; only a non-empty list replaces them.
				if (resBean.getReturn_code() == 0) {
					if (resBean.getDepartmentList().size() > 0) {
						departments.clear();
						departments.addAll(resBean.getDepartmentList());

					}
					departmentAdapter.notifyDataSetChanged();
				} else {
					PKMApplication.showErrorDialog(SearchDiseaseActivity.this,
							resBean.getReturn_message());
				}

			}

		}, "/disease/disease_getDepartmentList", NetworkRequest.HttpMethod.POST,
				secret);

		// The request is started first and then registered; both callbacks remove it again.
		departmentRequest.execute();
		getPendingRequests().add(departmentRequest);

	}

	/**
	 * 获取部位列表
	 */
	private void loadBodyParts() {
		List<BasicNameValuePair> secret = new ArrayList<BasicNameValuePair>();
		request = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(request);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());

			}

			@Override
			public void onSuccess(Object result) {

				getPendingRequests().remove(request);
				dismissLoading();
				hideProgressBar();
				ResultDataBean resBean = (ResultDataBean) result;
				if (resBean.getReturn_code() == 0) {
					// Unlike departments, body parts are cleared before the null check, so a null
					// list in a successful response leaves the selector empty.
					bodyParts.clear();
					if (resBean.getBodyParList() != null){
						// Only logs each part id; the list is copied in after the loop.
						for (BodyPart bodyPart : resBean.getBodyParList()) {
							LogUtil.debug(TAG, "bodyId="+bodyPart.getPartId());
						}

						bodyParts.addAll(resBean.getBodyParList());
					}
					partAdapter.notifyDataSetChanged();

				} else {
					PKMApplication.showErrorDialog(SearchDiseaseActivity.this,
							resBean.getReturn_message());
				}

			}

		}, "/disease/disease_getBodyPartList", NetworkRequest.HttpMethod.POST, secret);

		request.execute();
		getPendingRequests().add(request);
	}

	/**
	 * 根据部位分页获取该部位内的疾病
	 */
	private void loadDiseasesByPart(int start, int limit) {
		// Sends the part id with the offset and page size that paging and refresh pass in.
		List<BasicNameValuePair> secret = new ArrayList<BasicNameValuePair>();
		secret.add(new BasicNameValuePair(partIdKey, String.valueOf(selectedId)));
		secret.add(new BasicNameValuePair("start",String.valueOf(start)));
		secret.add(new BasicNameValuePair("limit",String.valueOf(limit)));

		diseaseRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				hideProgressBar();
				getPendingRequests().remove(diseaseRequest);
				diseaseListView.onRefreshComplete();
				PKMApplication.showToast("网络连接异常！", getApplicationContext());

			}

			@Override
			public void onSuccess(Object result) {
				LogUtil.debug(TAG, "success");
				// The refresh indicator is ended before the return code is checked, so the
				// isRefreshing guard in paging is released on both success and server error.
				diseaseListView.onRefreshComplete();
				getPendingRequests().remove(diseaseRequest);
				hideProgressBar();
				ResultDataBean resBean = (ResultDataBean) result;
				if (resBean.getReturn_code() == 0) {
					// Any successful response switches to the disease list, even one with no rows.
					// totalCount is updated only when the list field is present, and a non-empty
					// page is appended to diseases, not swapped in.
					viewState = 1;
					partListView.setVisibility(View.GONE);
					departmentListView.setVisibility(View.GONE);
					diseaseListView.setVisibility(View.VISIBLE);
					if (resBean.getDiseaseList() != null) {
						totalCount=resBean.getCount();
						if (resBean.getDiseaseList().size()>0) {
							diseaseListView.setSelected(true);
							diseases.addAll(resBean.getDiseaseList());
						}
						diseaseAdapter.notifyDataSetChanged();
					}

				} else {
					PKMApplication.showErrorDialog(SearchDiseaseActivity.this,
							resBean.getReturn_message());
				}

			}

		}, "/disease/disease_getDiseaseByPartId", NetworkRequest.HttpMethod.POST,
				secret);
		diseaseRequest.execute();
		getPendingRequests().add(diseaseRequest);
	}

	/**
	 * 根据科室分页获取该科室内的疾病
	 */
	private void loadDiseasesByDepartment(int start, int limit) {
		List<BasicNameValuePair> secret = new ArrayList<BasicNameValuePair>();
		secret.add(new BasicNameValuePair(departmentIdKey, String
				.valueOf(selectedId)));
		secret.add(new BasicNameValuePair("start",String.valueOf(start)));
		secret.add(new BasicNameValuePair("limit",String.valueOf(limit)));

		diseaseRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				hideProgressBar();
				getPendingRequests().remove(diseaseRequest);
				diseaseListView.onRefreshComplete();
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				LogUtil.debug(TAG, "success");
				diseaseListView.onRefreshComplete();
				getPendingRequests().remove(diseaseRequest);
				hideProgressBar();
				ResultDataBean resBean = (ResultDataBean) result;
				if (resBean.getReturn_code() == 0) {
					viewState = 1;
					partListView.setVisibility(View.GONE);
					departmentListView.setVisibility(View.GONE);
					diseaseListView.setVisibility(View.VISIBLE);
					if (resBean.getDiseaseList() != null) {
						totalCount=resBean.getCount();
						if (resBean.getDiseaseList().size()>0) {
							diseaseListView.setSelected(true);
							diseases.addAll(resBean.getDiseaseList());
						}
						diseaseAdapter.notifyDataSetChanged();
					}
				} else {
					PKMApplication.showErrorDialog(SearchDiseaseActivity.this,
							resBean.getReturn_message());
				}

			}

		}, "/disease/disease_getDiseaseByDepartId",
				NetworkRequest.HttpMethod.POST, secret);

		diseaseRequest.execute();
		getPendingRequests().add(diseaseRequest);
	}

	/**
	 * 添加到关注
	 */
	private void addDisease() {
		// The analytics event is sent when the add starts and sent again on success.
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),"AddDisease");
		List<BasicNameValuePair> secret = new ArrayList<BasicNameValuePair>();
		secret.add(new BasicNameValuePair("userId", String
				.valueOf(PKMApplication.getCurrentUserId())));
		// selectedDisease is set by the disease tap, and the add button sits in the detail view
		// that tap opens.
		secret.add(new BasicNameValuePair("diseaseId",selectedDisease.getDiseaseId()+""));

		addRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				hideProgressBar();
				dismissLoading();
				getPendingRequests().remove(addRequest);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				LogUtil.debug(TAG, "success");
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),"AddDisease");
				getPendingRequests().remove(addRequest);
				hideProgressBar();
				dismissLoading();
				ResultDataBean resBean = (ResultDataBean) result;
				if (resBean.getReturn_code() == 0) {
					// On success the disease is appended to the app-wide list and stored back. The
					// activity then finishes with RESULT_OK so the caller can react.
					List<Disease> data = pkmApp.getDiseases();
					data.add(selectedDisease);
					pkmApp.setDiseases(data);
					PKMApplication.showToast("添加成功",
							getApplicationContext());
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					LogUtil.debug(TAG, resBean.getReturn_message());
					PKMApplication.showErrorDialog(SearchDiseaseActivity.this,
							resBean.getReturn_message());
				}

			}

		}, "/user/user_addDisease", NetworkRequest.HttpMethod.POST,
				secret);

		addRequest.execute();
		getPendingRequests().add(addRequest);
	}



}
