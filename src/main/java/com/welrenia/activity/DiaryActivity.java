/*
 * Shows a paged list of one user's pathology diary entries, loaded from the diary web service and
 * extended in both directions by pull-to-refresh. initData picks the target user from the intent,
 * builds the adapter and requests the first 20 entries. loadDiaries then appends or prepends
 * further pages, and a picked date replaces the whole list through loadDiariesByDate. Both loaders
 * share the diaries list and the firstOffset/nextOffset window, which records the server range on
 * screen, and each request stays in getPendingRequests until its callback runs. Results from the
 * add screen trigger a reload, and leaving the screen reports the diary count back to the caller.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiaryAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Diary;
import com.welrenia.util.LogUtil;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DiaryActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	/**
	 * Request code for the add screen opened from the top bar; its result reloads the list and
	 * sets a new diary count.
	 */
	private static final int REQUEST_CODE_ADD_DIARY = 1022;

	private final String logTag = DiaryActivity.class.getSimpleName();

	private DiaryAdapter adapter;

	private PullToRefreshListView listView;

	private List<Diary> diaries;

	private int selectedIndex;

	private PKMApplication app;

	/**
	 * Same value as refreshRequestCode, so results from screens started by the popup items fall
	 * into the refresh branch of onActivityResult.
	 */
	private final int addRequestCode = 1010; // 增加

	private final String titleText = "病理记录";

	private final String backText = "返回";

	private final String addText = "添加";

	private int viewMode;
	private int firstOffset = 0;// 记录第一条日志的 offset
	/**
	 * Server offset just past the last loaded entry; the footer refresh and the last-item check
	 * both read it.
	 */
	private int nextOffset = 0;
	
	public int getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(int nextOffset) {
		this.nextOffset = nextOffset;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	private final int dateRequestCode = 1009;

	private final int refreshRequestCode = 1010;

	private TopBar topBar;

	/**
	 * Whose diaries are listed: -1 until initData reads the intent, which falls back to the
	 * signed-in user.
	 */
	private int targetUserId = -1;

	private ResultService diaryListRequest, diaryByDateRequest;

	private String dateFilter;

	private int totalCount = 0; // 总条数

	private RelativeLayout emptyMessageLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void initData() {

		// viewMode holds a diary count from the intent, defaulting to 0. It is passed to the
		// adapter, whose count (kept up to date on deletes) is forwarded to the add screen.
		viewMode = getIntent()
				.getIntExtra(UserDetailInfoActivtiy.allDiaryNum, 0);
		addContentLayout(R.layout.activity_diary);

		app = (PKMApplication) getApplication();

		registerUnreadReceiver();

		topBar = getTopBar();
		targetUserId = getIntent().getIntExtra("userId",
				PKMApplication.getCurrentUserId());
		emptyMessageLayout = (RelativeLayout) findContentView(R.id.diary_havenone_msg);

		listView = (PullToRefreshListView) findContentView(R.id.diary_listView);
		diaries = new ArrayList<Diary>();

		setupListView();

		configureTopBar(titleText, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, 0, "", 0, 0, 0, addText,
				getTopBarLeftRightColor(), 0);

		// Viewing someone else's diaries hides the add button and builds the adapter with its last
		// flag false; for the signed-in user's own diaries the flag is true.
		if (targetUserId != PKMApplication.getCurrentUserId()) {
			topBar.getLeftTextView().setVisibility(View.VISIBLE);
			topBar.getRight2TextView().setVisibility(View.INVISIBLE);
			adapter = new DiaryAdapter(this, diaries,
					R.layout.adapter_diary, false);
		} else {
			adapter = new DiaryAdapter(this, diaries,
					R.layout.adapter_diary, true);
		}
		listView.setAdapter(adapter);
		adapter.setEmptyView(emptyMessageLayout);
		adapter.setListView(listView);
		adapter.setDiaryCount(viewMode);
		showProgressBar();
		// Initial page: offset 0, 20 entries, appended, so nextOffset ends at the number of rows
		// returned.
		diaries.clear();
		loadDiaries(0, 20, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; the date and add branches read extras from data, so
		// they expect a non-null intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case dateRequestCode:
				String selectedDate = data.getStringExtra("selected_date");
				BaseActivity.showLoading(this);
				loadDiariesByDate(20, selectedDate);
				break;
			// Full reset: both offsets return to 0 before the first page is fetched again, so
			// header and footer paging start from a fresh window.
			case refreshRequestCode:
				diaries.clear();
				firstOffset = 0;
				nextOffset = 0;
				loadDiaries(0, 20, true);
				break;
			case REQUEST_CODE_ADD_DIARY:
				diaries.clear();
				loadDiaries(0, 20, true);
				// The add screen returns the updated count under the same extra key used at
				// start-up; the adapter keeps it for the next add and for onLeaveScreen.
				viewMode = data
						.getIntExtra(UserDetailInfoActivtiy.allDiaryNum, 0);
				adapter.setDiaryCount(viewMode);
				break;
			}
		}
	}

	@Override
	public void onRight2Click() {
		Intent intent = new Intent();
		intent.setClass(this, AddDiaryActivity.class);
		intent.putExtra(AddDiaryActivity.allDiaryNum, adapter.getDiaryCount());
		intent.putExtra(AddDiaryActivity.isFromUserDetailCreateDiary, true);
		intent.putExtra("diaryType", "0");
		startActivityForResult(intent, REQUEST_CODE_ADD_DIARY);
	}

	private void showAddPopup() {
		// Popup x offset is the screen width minus the item width and two small paddings, less the
		// button's x and 10 px; e.g. 1080 - 400 - 2*16 = 648, and with the button at x 900 that
		// gives 648 - 900 - 10 = -262.
		float popupWindowMaxWidth = app.getScreenWidth();
		popupWindowMaxWidth -= getResources().getDimension(
				R.dimen.popwindow_contact_itemWidth);
		popupWindowMaxWidth -= getResources().getDimension(
				R.dimen.padding_small) * 2;
		float xOffset = topBar.getRight2TextView().getX();
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout popupWindowRootViewGroup = (LinearLayout) inflater
				.inflate(R.layout.popwindow_contact_addopt, null);
		PopupWindow popupWindow = new PopupWindow(popupWindowRootViewGroup,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_bg));
		popupWindow.setOnDismissListener(this);
		View v1 = popupWindowRootViewGroup
				.findViewById(R.id.popwindow_findfriends_layout);
		TextView t1 = (TextView) v1
				.findViewById(R.id.popwindow_findfriends_TextView);
		View v2 = popupWindowRootViewGroup
				.findViewById(R.id.popwindow_creategroup_layout);
		TextView t2 = (TextView) v2
				.findViewById(R.id.popwindow_creategroup_TextView);
		t1.setText(R.string.diaryTitle);
		t2.setText(R.string.dossierTitle);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		popupWindow.showAsDropDown(
				topBar.getRight2TextView(),
				(int) (popupWindowMaxWidth - xOffset - 10), 0);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Both popup entries open the add screen with addRequestCode; super.onClick runs first so
		// the base class still handles its own views.
		switch (view.getId()) {
		case R.id.popwindow_findfriends_TextView:
			Intent intent = new Intent();
			intent.setClass(this, AddDiaryActivity.class);
			startActivityForResult(intent, addRequestCode);
			break;
		case R.id.popwindow_creategroup_TextView:
			intent = new Intent();
			intent.setClass(this, AddDiaryActivity.class);
			startActivityForResult(intent, addRequestCode);
			break;
		}
	}

	private void registerUnreadReceiver() {
	}

	private void setupListView() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull fetches the 20 entries before firstOffset, or fewer near the top:
				// firstOffset 35 gives start 15 and count 20, firstOffset 12 gives start 0 and
				// count 12, and firstOffset 0 sends a limit of 0.
				if (listView.isHeaderShown()) {
					int start, count = 20;
					if (firstOffset <= 20) {
						start = 0;
						count = firstOffset;
					} else {

						count = 20;
						start = firstOffset - 20;
					}
					loadDiaries(start, count, false);
				} else if (listView.isFooterShown()) {
					// A footer pull continues from nextOffset and appends.
					loadDiaries(nextOffset, 20, true);
				}
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Log.d(logTag, totalCount + "=====>" + nextOffset);
				// While entries remain on the server, manual mode plus setRefreshing starts a
				// refresh without a user pull; both request callbacks switch the mode back to
				// PULL_FROM_START.
				if (totalCount > nextOffset) {
					listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
					listView.setRefreshing();
				}
			}
		});
	}

	/**
	 * With LOADMORE true the page is appended and nextOffset moves; with false it is prepended and
	 * firstOffset moves. visitId is always the signed-in user, while userId is the user whose
	 * diaries are listed.
	 */
	private void loadDiaries(int start, int count, final boolean LOADMORE) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", targetUserId + ""));
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", count + ""));
		params.add(new BasicNameValuePair("diaryType", "0"));
		params.add(new BasicNameValuePair("visitId",
				PKMApplication.getCurrentUserId() + ""));

		diaryListRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onSuccess(Object obj) {
				LogUtil.debug(logTag, "success");
				// The request leaves the pending list and all loading indicators are cleared
				// before the body is read, so they are reset even when the server returns an error
				// code.
				getPendingRequests().remove(diaryListRequest);
				BaseActivity.dismissLoading();
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean data = (ResultDataBean) obj;
				if (data.getReturn_code() == 0) {
					// totalCount is refreshed from the server on each successful call; it drives
					// the empty view below and the last-item check.
					totalCount = data.getCount();
					if (data.getDiaryList() != null) {
						if (LOADMORE) {
							// nextOffset is start plus the rows returned; e.g. start 20 with 15
							// rows gives 35, and once it reaches totalCount the last-item listener
							// stops requesting.
							nextOffset = start + data.getDiaryList().size();
							diaries.addAll(data.getDiaryList());
							adapter.notifyDataSetChanged();
						} else {
							firstOffset = start;
							List<Diary> tmp = data.getDiaryList();
							// Inserting at index 0 from the last row backwards keeps server order:
							// rows a, b, c go in as c, then b, then a, leaving a, b, c ahead of
							// the old entries.
							for (int i = 0; i < tmp.size(); i++) {
								diaries.add(0, tmp.get(tmp.size() - i - 1));
							}
							adapter.notifyDataSetChanged();
							// Selecting the page size keeps the entry that was on top before the
							// prepend in view, instead of jumping to the new first row.
							int count = tmp.size();
							LogUtil.debug(logTag, count + "");
							((ListView) listView.getRefreshableView())
									.setSelection(count);

						}
					}

					// The empty message follows the server total, not the local list size.
					if (totalCount == 0) {
						emptyMessageLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.INVISIBLE);
					} else {
						emptyMessageLayout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					PKMApplication.showErrorDialog(DiaryActivity.this,
							data.getReturn_message());

				}
			}

			@Override
			public void onError() {
				LogUtil.debug(logTag, "error");
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				BaseActivity.dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(diaryListRequest);
				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}
		}, "/diary/diary_getDiaryList", NetworkRequest.HttpMethod.POST, params);
		// The request is added to the pending list right after execute, and each callback removes
		// it.
		diaryListRequest.execute();
		getPendingRequests().add(diaryListRequest);

	}

	/**
	 * Replaces the list with entries around dateTime for the signed-in user; unlike loadDiaries,
	 * it does not update totalCount.
	 */
	private void loadDiariesByDate(int count, String dateTime) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId",
				PKMApplication.getCurrentUserId() + ""));
		params.add(new BasicNameValuePair("count", count + ""));
		params.add(new BasicNameValuePair("dateTime", dateTime + ""));

		diaryByDateRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onSuccess(Object obj) {
				LogUtil.debug(logTag, "success");
				getPendingRequests().remove(diaryByDateRequest);
				BaseActivity.dismissLoading();
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean data = (ResultDataBean) obj;
				if (data.getReturn_code() == 0) {
					// A missing or empty list leaves the current entries and offsets unchanged.
					if (data.getDiaryList() != null
							&& data.getDiaryList().size() > 0) {
						diaries.clear();
						adapter.notifyDataSetChanged();
						// The window is rebuilt from the server's offset: offset 40 with 20 rows
						// sets firstOffset 40 and nextOffset 60, so later header and footer pulls
						// continue from there.
						firstOffset = data.getOffset();
						nextOffset = data.getOffset()
								+ data.getDiaryList().size();
						diaries.addAll(data.getDiaryList());
						adapter.notifyDataSetChanged();
						// 滚动到开始位置
						((ListView) listView.getRefreshableView())
								.setSelection(0);
					}
				} else {
					adapter.notifyDataSetChanged();
					PKMApplication.showErrorDialog(DiaryActivity.this,
							data.getReturn_message());
				}
			}

			@Override
			public void onError() {
				LogUtil.debug(logTag, "error");
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				BaseActivity.dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(diaryByDateRequest);
				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}
		}, "/diary/diary_getDiaryListByDate", NetworkRequest.HttpMethod.POST, params);
		diaryByDateRequest.execute();
		getPendingRequests().add(diaryByDateRequest);

	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onLeaveScreen() {
		// Only the owner's view sets a result with the count; for another user's diaries no result
		// is set.
		if (targetUserId == PKMApplication.getCurrentUserId()) {
			Intent intent = new Intent();
			intent.setClass(this, UserDetailInfoActivtiy.class);
			Log.d(logTag,
					"病志是" + adapter.getDiaryCount() + "条数据");
			intent.putExtra(UserDetailInfoActivtiy.diaryNum,
					adapter.getDiaryCount());
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end is recorded before the session pause, pairing with onPageStart in onResume.
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}
}
