/*
 * Builds the 同病相连 screen: a top bar, two tabs that switch between a diary content fragment and a
 * dossier content fragment, and a popup for adding either kind of entry. getInstance keeps one
 * shared instance and fills the static child-fragment fields, which onActivityCreated then adds
 * with the dossier hidden. The static currentTab decides which child onResume shows again. Top-bar
 * buttons and popup rows start activities through the host MainActivity with request codes 1008 to
 * 1011, so their results arrive in that activity. A diary list is also requested from the server
 * by offset or by date, with offset and nextOffset tracking the loaded window and the server count
 * driving the empty message.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.activity.ChooseDiaryTimeActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.adapter.DiaryAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.baseactivity.BaseFragment;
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

/** 
 * 功能：同病相连的Fragment
 * @expose rootView		布局文件View
 * @expose  popupWindow 弹出框
 */
public class DiaryFragment extends BaseFragment implements View.OnClickListener,PopupWindow.OnDismissListener{
	private View rootView;
	/**
	 * Set in onAttach; the cast means this fragment can only be attached to a MainActivity, and
	 * every navigation call goes through it.
	 */
	private MainActivity mainActivity;
	private TopBar topBar;
	/**
	 * Holds the add popup only while it is showing; onDismiss sets it back to null.
	 */
	private PopupWindow popupWindow;
	
	private PKMApplication application;
	// 请求服务
	private ResultService listRequest;
	private ResultService dateRequest;
	// 下拉刷新组件
	private PullToRefreshListView listView;
	// 日记列表适配器
	private DiaryAdapter adapter;
	// 日记实体List
	private List<Diary> diaries;
	// 当前请求位置
	private int offset = 0;
	/**
	 * Start of the next page: the requested offset plus the returned count when appending, or the
	 * server offset plus the page size after a date query.
	 */
	private int nextOffset = 0;
	private String selectedDate;

	public int getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(int nextOffset) {
		this.nextOffset = nextOffset;
	}

	/**
	 * Stays -1 until onCreateView reads the current user id; loadDiaries sends it as userId.
	 */
	private int userId = -1;
	/**
	 * Total reported by the server in the last successful loadDiaries call, not the size of the
	 * local list; zero shows the empty message.
	 */
	private int diaryCount = 0;

	public int getDiaryCount() {
		return diaryCount;
	}

	public void setDiaryCount(int diaryCount) {
		this.diaryCount = diaryCount;
	}

	// 加载数据进度条
	private RelativeLayout progressLayout;
	
	private static final String TAG = DiaryFragment.class.getSimpleName();
	//日记和病历夹
	private TextView diaryTextView;
	private TextView dossierTextView;
	
	/**
	 * Static, so the chosen tab (0 diary, 1 dossier) outlives a single instance and is restored in
	 * onResume.
	 */
	private static int currentTab = 0;
	//日记和病历夹类型TAG
	public static final String TYPE_DIARY = "0"; //日记
	public static final String TYPE_DOSSIER = "1";//病历夹
	
	private static DiaryFragment instance = null;
	
	/**
	 * 单例实现
	 * @return
	 */
	public static DiaryFragment getInstance() {
		// Creates the instance lazily, but refreshes the static child-fragment fields on every
		// call; onActivityCreated relies on them being set before it adds them.
		if (instance == null) {
			instance = new DiaryFragment();
		}
		// 设置日记和病历夹的Fragment
				diaryContentFragment = DiaryContentFragment.getInstance();
				dossierContentFragment = DossierContentFragment.getInstance();
		return instance;
	}
	
	private static DiaryContentFragment diaryContentFragment;
	private static DossierContentFragment dossierContentFragment;
	/**
	 * 在onAttach中获取对应的Activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}
	
	/**
	 * 布局声明，以及title文件声明
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// onAttach has already run, so mainActivity is set; the user id is read once per view
		// creation.
		application = (PKMApplication) mainActivity.getApplication();
		rootView = inflater.inflate(R.layout.fragment_diary, container, false);
		userId = PKMApplication.getCurrentUserId();
		
		//当信息为0时，显示消息
		emptyView = (TextView)rootView.findViewById(R.id.diary_havenone_msg);
		
		//设置TopBar字体
		
		topBar = (TopBar) rootView.findViewById(R.id.fragment_topbar);
		topBar.getLeftTextView().setText("年度");
		topBar.getRight2TextView().setText("添加");
		
		topBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mainActivity, ChooseDiaryTimeActivity.class);
				// The request code tells which tab opened the time chooser, 1009 for diary and
				// 1008 for dossier; starting it on the activity delivers the result to
				// MainActivity, not to this fragment.
				if(currentTab==0){//日记
					intent.putExtra("diaryType", "0");
					mainActivity.startActivityForResult(intent,1009);
				} else{//病历夹
					intent.putExtra("diaryType", "1");
					mainActivity.startActivityForResult(intent,1008);
				}
			}
		});
		
		topBar.getRight2TextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAddPopup(topBar.getRight2TextView());
			}
		});
		
		topBar.getTitleTextView().setText("同病相连");
		return rootView;
	}
	
	/**
	 * 控件的声明
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//界面控件初始化
		diaryTextView = (TextView) getView().findViewById(R.id.diary_TextView);
		dossierTextView = (TextView) getView().findViewById(R.id.dossier_TextView);
		//添加点击事件
		diaryTextView.setOnClickListener(this);
		dossierTextView.setOnClickListener(this);
		
		// Adds both children once and hides the dossier; onResume then shows the tab remembered in
		// currentTab.
		showContentFragments(diaryContentFragment,dossierContentFragment);
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume so the remembered tab is shown each time the fragment
		// returns, including in a new instance.
		if (getCurrentTab() == 0) {
			showDiaryTab();
		} else {
			showDossierTab();
		}
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	/** 显示日记和病历夹的Fragment布局 */
	public void showContentFragments(Fragment diaryFragment,
			Fragment dossierFragment) {
		// 获得FragmentTransaction实例
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		// The isAdded checks let repeated calls, such as after the view is recreated, skip
		// fragments already in the manager.
		if (!diaryFragment.isAdded()) {
			ft.add(R.id.RelativeLayout_diaryanddossier_layout, diaryFragment);
		}
		if (!dossierContentFragment.isAdded()) {
			ft.add(R.id.RelativeLayout_diaryanddossier_layout,
					dossierContentFragment);
		}
		// 隐藏病历夹
		ft.hide(dossierContentFragment);

		// commitAllowingStateLoss lets this run even after the activity has saved its state, where
		// a plain commit would throw.
		ft.commitAllowingStateLoss();
	}
	/**右上角加号点击响应弹出窗口*/
	private void showAddPopup(TextView targetView) {

		// Example: screen width 1080, item width 300 and padding 10 give 1080 - 300 - 20 = 760;
		// with the add button at x 900 the horizontal offset is 760 - 900 + 20 = -120, shifting
		// the popup left of the anchor.
		float line1Width = application.getScreenWidth()
				- getResources().getDimension(
						R.dimen.popwindow_contact_itemWidth)
				- getResources().getDimension(R.dimen.padding_small) * 2;
		float diaryPositionX = topBar.getRight2TextView().getX();
		float line1OffsetX = line1Width - diaryPositionX + 20;

		// Negative y offset lifts the popup 25 pixels above the anchor's bottom edge.
		int line2OffsetX = -25;
		LinearLayout contetnLayout = (LinearLayout) LayoutInflater.from(
				mainActivity).inflate(R.layout.popwindow_contact_addopt, null);
		popupWindow = new PopupWindow(contetnLayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// Focus, outside-touchable and the background drawable together let a touch outside the
		// popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这一句是为了实现弹出窗口后，当点击其他地方的时候弹出窗口会消失
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_bg));
		popupWindow.setOnDismissListener(this);

		View findFriendsLayout = contetnLayout
				.findViewById(R.id.popwindow_findfriends_layout);
		TextView findFriends = (TextView) findFriendsLayout
				.findViewById(R.id.popwindow_findfriends_TextView);
		View createGroupLayout = contetnLayout
				.findViewById(R.id.popwindow_creategroup_layout);
		TextView createGroup = (TextView) createGroupLayout
				.findViewById(R.id.popwindow_creategroup_TextView);

		findFriends.setText(R.string.diaryTitle);
		createGroup.setText(R.string.dossierTitle);

		// Both rows route to this fragment's onClick, which dismisses the popup before launching
		// AddDiaryActivity.
		findFriendsLayout.setOnClickListener(this);
		createGroupLayout.setOnClickListener(this);

		popupWindow.showAsDropDown(targetView, (int) line1OffsetX, line2OffsetX);
	}

	// 当弹出框消失的时候执行的动作
	@Override
	public void onDismiss() {
		popupWindow = null;
	}
	
	/**
	 * 需要跳转的地方
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diary_TextView://日记标签项
			showDiaryTab();
			break;
		case R.id.dossier_TextView://病例夹标签项
			
			showDossierTab();
			
			break;
		case R.id.popwindow_findfriends_layout://日记添加标签
			// These rows exist only while the popup shows, so the field is set; dismiss fires
			// onDismiss, which clears it.
			popupWindow.dismiss();
			Intent intent = new Intent();
			intent.setClass(mainActivity, AddDiaryActivity.class);
			intent.putExtra("diaryType", DiaryFragment.TYPE_DIARY);
			// 1010 for a new diary and 1011 for a new dossier entry; the type constants equal the
			// "0" and "1" sent to the time chooser.
			mainActivity.startActivityForResult(intent, 1010);
			
			break;
		case R.id.popwindow_creategroup_layout://病历夹添加标签
			popupWindow.dismiss();
			Intent dossierIntent = new Intent();
			dossierIntent.putExtra("diaryType", DiaryFragment.TYPE_DOSSIER);
			dossierIntent.setClass(mainActivity, AddDiaryActivity.class);
			mainActivity
					.startActivityForResult(dossierIntent, 1011);
			break;
		default:
			break;
		}
	}

	
	public void showDiaryTab() {
		Log.d(TAG, "加载日记Fragment");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		//currentTab当前位置设置标志
		currentTab = 0;
		//日记和病历夹标签bar
		dossierTextView.setBackgroundResource(R.drawable.no_picture);
		diaryTextView.setBackgroundResource(R.drawable.collect_tab_background);
		//显示日记内容Fragment
		ft.show(diaryContentFragment);
		//隐藏病历夹Fragment
		ft.hide(dossierContentFragment);
		// Plain commit needs the activity state not yet saved, as holds in onResume and in tab
		// clicks.
		ft.commit();
	}
	
	public void showDossierTab() {
		Log.d(TAG, "加载病历夹Fragment");
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		
		currentTab = 1;
		
		diaryTextView.setBackgroundResource(R.drawable.no_picture);
		dossierTextView.setBackgroundResource(R.drawable.collect_tab_background);
		//显示病历夹Fragment
		ft.show(dossierContentFragment);
		//隐藏日记Fragment
		ft.hide(diaryContentFragment);
		
		ft.commit();
	}
	/**
	 * 加载日记集合
	 * @param offset
	 * @param limit
	 * @param append
	 */
	private void loadDiaries(final int offset, int limit, final boolean append) {
		// start and limit select the page; userId is the value captured in onCreateView, while
		// visitId is read fresh from the application.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId+""));
		params.add(new BasicNameValuePair("start", offset + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));
		params.add(new BasicNameValuePair("visitId", PKMApplication
				.getCurrentUserId() + ""));
		listRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");

				// Both callbacks end the pull-to-refresh spinner, reset pull-from-start mode and
				// hide both loading indicators before anything else.
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				BaseActivity.dismissLoading();
				/******************* 加载数据进度条 ********************/
				hideProgress();
				/*************************************************/

				PKMApplication.showToast("网络连接异常！", mainActivity);
			}

			@Override
			public void onSuccess(Object Result) {
				LogUtil.debug(TAG, "success");

				BaseActivity.dismissLoading();
				/******************* 加载数据进度条 ********************/
				hideProgress();
				/*************************************************/

				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean data = (ResultDataBean) Result;
				if (data.getReturn_code() == 0) {
					diaryCount = data.getCount();
					if (data.getDiaryList() != null) {
						// Prepends the page keeping its order: for [A,B,C], i=0 inserts C at index
						// 0, i=1 puts B before it and i=2 puts A first, giving A,B,C ahead of the
						// older entries; selecting position size then brings the previously first
						// entry back into view.
						if (append == false) {
							// Only this branch stores offset, recording where the prepended page
							// starts.
							DiaryFragment.this.offset = offset;

							// 反转加载数据
							List<Diary> diaryListcopy = data.getDiaryList();
							for (int i = 0; i < diaryListcopy.size(); i++) {
								diaries.add(0, diaryListcopy.get(diaryListcopy
										.size()
										- i - 1));
							}
							adapter.notifyDataSetChanged();
							int size = diaryListcopy.size();
							LogUtil.debug(TAG, size + "");
							listView.getRefreshableView().setSelection(size);

						} else {
							// Example: offset 20 with 15 diaries returned gives nextOffset 35.
							nextOffset = offset + data.getDiaryList().size();
							diaries.addAll(data.getDiaryList());
							adapter.notifyDataSetChanged();
						}
					}

					// Decided by the server count, so the empty message can show even when
					// diaryList is null.
					if (diaryCount == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.INVISIBLE);
					} else {
						emptyView.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
					}

				} else {
					// A non-zero return code leaves the list unchanged and shows the server's
					// message.
					PKMApplication.showErrorDialog(mainActivity,
							data.getReturn_message());
				}
			}
		}, "/diary/diary_getDiaryList", NetworkRequest.HttpMethod.POST, params);

		listRequest.execute();
	}
	
	/**
	 * 没有条目的信息
	 */
	private TextView emptyView = null;

	/**
	 * Replaces the whole list with the page the server returns for the chosen date; count sets the
	 * page size and the server's own offset becomes the new window start.
	 */
	private void loadDiariesByDate(int count, String date) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication
				.getCurrentUserId()
				+ ""));
		params.add(new BasicNameValuePair("count", count + ""));
		params.add(new BasicNameValuePair("dateTime", date + ""));

		dateRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "error");
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				BaseActivity.dismissLoading();
				/******************* 加载数据进度条 ********************/
				hideProgress();
				/*************************************************/
				PKMApplication.showToast("网络连接异常！", mainActivity);
			}

			@Override
			public void onSuccess(Object Result) {
				LogUtil.debug(TAG, "success");

				BaseActivity.dismissLoading();
				/******************* 加载数据进度条 ********************/
				hideProgress();
				/*************************************************/

				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean data = (ResultDataBean) Result;

				if (data.getReturn_code() == 0) {
					if (data.getDiaryList() != null) {
						diaries.clear();
						adapter.notifyDataSetChanged();
						// Example: server offset 40 with 20 diaries gives offset 40 and nextOffset
						// 60.
						offset = data.getOffset();
						nextOffset = data.getOffset()
								+ data.getDiaryList().size();
						diaries.addAll(data.getDiaryList());
						adapter.notifyDataSetChanged();
						// A new date starts at the top of its page.
						listView.getRefreshableView().setSelection(0);
					} else {
						// A null list keeps the current entries and only shows a toast.
						PKMApplication.showToast("该月份的贴子不存在", mainActivity);
					}

				} else {
					adapter.notifyDataSetChanged();
					PKMApplication.showErrorDialog(mainActivity,
							data.getReturn_message());
				}
			}
		}, "/diary/diary_getDiaryListByDate", NetworkRequest.HttpMethod.POST, params);

		dateRequest.execute();
	}

	/** 数据加载进度条显示*/
	private void showProgress() {
		// The progress layout is looked up on first use and cached for later calls.
		if (progressLayout == null) {
			progressLayout = (RelativeLayout) rootView
					.findViewById(R.id.fragment_progressbar);
		}
		progressLayout.setVisibility(View.VISIBLE);
		// Raised above sibling views so the list does not cover it.
		progressLayout.bringToFront();
	}

	/** 数据加载进度条隐藏 */
	private void hideProgress() {
		if (progressLayout == null) {
			progressLayout = (RelativeLayout) rootView
					.findViewById(R.id.fragment_progressbar);
		}
		progressLayout.setVisibility(View.GONE);
	}
	/**
	 * Expects the chooser's result intent with a selected_date extra; shows the loading dialog,
	 * which both callbacks of loadDiariesByDate dismiss, and asks for 20 diaries on that date.
	 */
	public void onDateSelected(Intent data){
		
		String date =  data.getStringExtra("selected_date");
		
		BaseActivity.showLoading(mainActivity);
		loadDiariesByDate(20, date);	
	}
	/**
	 * Starts over from the first page: append=true adds the page after the cleared list, so
	 * nextOffset becomes the number returned, for example 20.
	 */
	public void reloadDiaries() {
		LogUtil.debug(TAG, TAG + " addDiary");
		diaries.clear();
		offset = 0;
		nextOffset = 0;
		loadDiaries(0, 20, true);
	}

	@Override
	protected void lazyLoad() {
		// Only logs; no data is loaded here.
		LogUtil.debug(TAG, TAG + "lazyLoad");
	}
	
	  public int getCurrentTab() {
			return currentTab;
		}

	public void setCurrentTab(int currentTab) {
			// Writes the static field shared by every instance; the screen changes only at the
			// next onResume or tab switch.
			DiaryFragment.currentTab = currentTab;
			Log.d(TAG, "position>>>>>>" + currentTab);
		}
	  
	  @Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, keeping start and end paired.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared instance only when it is this one, so the next getInstance builds a
		// fresh fragment and refreshes the child fragments.
		if (instance == this) {
			instance = null;
		}
	}
}
