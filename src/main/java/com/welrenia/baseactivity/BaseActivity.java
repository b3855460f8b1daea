package com.welrenia.baseactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.event.ConversationRefreshEvent;

import com.welrenia.activity.LoginActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.view.MainButton;
import com.welrenia.view.ProgressMessageDialog;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.ResultService;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of the app's screens: a top bar (back on the left, two actions on the right), the
 * content area that a screen fills with {@link #addContentLayout(int)}, the main tab bar, a
 * progress overlay and the app-wide loading dialog. A screen fills itself in {@link #initViews()}
 * and {@link #initData()}, which run inside onCreate; the requests it keeps in
 * {@link #getPendingRequests()} are cancelled when it goes away.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** Extra that {@link #startActivityWithJson(String, Class)} puts its string under. */
	private static final String JSON_EXTRA = "intentString";

	private static final String LOGIN_PROMPT = "现在是非登录状态，登陆后会有更多帮助！";

	// Pages of MainActivity's pager that the tabs open.
	private static final int HOME_PAGE = 0;
	private static final int MINE_PAGE = 2;
	private static final int FRIEND_PAGE = 3;
	private static final int SERVICE_PAGE = 4;
	private static final int QA_PAGE = 5;
	private static final int CONVERSATION_PAGE = 6;

	private static ProgressMessageDialog loadingDialog;

	private TopBar topBar;
	private View topLineView;
	private FrameLayout contentLayout;
	private View progressView;
	private View bottomView;
	private MainButton topTab;
	private MainButton connectionTab;
	private MainButton qaTab;
	private MainButton serviceTab;
	private MainButton mineTab;

	private final List<ResultService> pendingRequests = new ArrayList<ResultService>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		topBar = (TopBar) findViewById(R.id.base_topbar);
		topLineView = findViewById(R.id.base_topline);
		contentLayout = (FrameLayout) findViewById(R.id.base_content);
		progressView = findViewById(R.id.base_progressbar);
		bottomView = findViewById(R.id.base_bottombar);
		setupTopBar();
		setupBottomBar();

		initBundle(savedInstanceState);
		initViews();
		initData();
		updateBottomTabIcons();
	}

	@Override
	public void onBackPressed() {
		onLeaveScreen();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		cancelRequests();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- hooks

	/** Gets the saved state when the screen is being recreated, else null. */
	public void initBundle(Bundle bundle) {
	}

	/** Builds the screen; runs in onCreate before {@link #initData()}. */
	public void initViews() {
	}

	/** Fills the screen; runs in onCreate after {@link #initViews()}. */
	public void initData() {
	}

	/** Runs when the user leaves by back, before the screen finishes: the place to set a result. */
	public void onLeaveScreen() {
	}

	/** The top bar's left button: back. */
	public void onLeftClick() {
		onBackPressed();
	}

	public void onRight1Click() {
	}

	public void onRight2Click() {
	}

	/** A screen that registers with JMessageClient hears conversation changes here. */
	public void onEvent(ConversationRefreshEvent event) {
	}

	@Override
	public void onClick(View v) {
		if (v == topBar.getLeftTextView() || v == topBar.getLeftlayoutView()) {
			onLeftClick();
		} else if (v == topBar.getRight1TextView() || v == topBar.getRight1LayoutView()) {
			onRight1Click();
		} else if (v == topBar.getRight2TextView() || v == topBar.getRight2layoutView()) {
			onRight2Click();
		}
	}

	// ---------------------------------------------------------------- top bar

	private void setupTopBar() {
		topBar.getTitleTextView().setTextColor(getTopBarTitleColor());
		topBar.getLeftTextView().setText("返回");
		topBar.getLeftTextView().setTextColor(getTopBarLeftRightColor());
		topBar.getRight1TextView().setTextColor(getTopBarLeftRightColor());
		topBar.getRight2TextView().setTextColor(getTopBarLeftRightColor());
		topBar.getLeftTextView().setOnClickListener(this);
		topBar.getLeftlayoutView().setOnClickListener(this);
		topBar.getRight1TextView().setOnClickListener(this);
		topBar.getRight1LayoutView().setOnClickListener(this);
		topBar.getRight2TextView().setOnClickListener(this);
		topBar.getRight2layoutView().setOnClickListener(this);
	}

	/**
	 * Sets the top bar. Each of left, right1 and right2 takes visibility, text, text color and
	 * background image; the title takes text, color and background image. A color or image of 0
	 * keeps the current one; an image replaces the text.
	 */
	public void configureTopBar(String title, int titleColor, int titleBackground,
			int leftVisibility, String leftText, int leftColor, int leftBackground,
			int right1Visibility, String right1Text, int right1Color, int right1Background,
			int right2Visibility, String right2Text, int right2Color, int right2Background) {
		configureText(topBar.getTitleTextView(), View.VISIBLE, title, titleColor);
		if (titleBackground != 0) {
			topBar.setTitleBackgroud(titleBackground);
		}
		configureText(topBar.getLeftTextView(), leftVisibility, leftText, leftColor);
		if (leftBackground != 0) {
			topBar.setLeftBackground(leftBackground);
		}
		configureText(topBar.getRight1TextView(), right1Visibility, right1Text, right1Color);
		if (right1Background != 0) {
			topBar.setRight1Backgroud(right1Background);
		}
		configureText(topBar.getRight2TextView(), right2Visibility, right2Text, right2Color);
		if (right2Background != 0) {
			topBar.setright2Backgroud(right2Background);
		}
	}

	private void configureText(TextView view, int visibility, String text, int color) {
		view.setVisibility(visibility);
		view.setText(text);
		if (color != 0) {
			view.setTextColor(color);
		}
	}

	public TopBar getTopBar() {
		return topBar;
	}

	/** The line under the top bar. */
	public View getTopLineView() {
		return topLineView;
	}

	/** The top bar's left (back) button. */
	public View getTopBarLeftRightView() {
		return topBar.getLeftTextView();
	}

	public int getTopBarTitleColor() {
		return getResources().getColor(R.color.topbar_title_color);
	}

	public int getTitleTextColor() {
		return getTopBarTitleColor();
	}

	public int getTopBarLeftRightColor() {
		return getResources().getColor(R.color.eyeiconblue);
	}

	public int getWhiteColor() {
		return getResources().getColor(R.color.white);
	}

	// ---------------------------------------------------------------- content

	/** Puts the layout in the content area, in place of any earlier one. */
	public void addContentLayout(int layoutId) {
		contentLayout.removeAllViews();
		View content = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
		contentLayout.addView(content);
	}

	public View findContentView(int id) {
		return contentLayout.findViewById(id);
	}

	/** The content area. */
	public View getContextView() {
		return contentLayout;
	}

	/** Opens cls with json under "intentString" (read by ModifyPhoneNumberActivity). */
	public void startActivityWithJson(String json, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(JSON_EXTRA, json);
		startActivity(intent);
	}

	// ---------------------------------------------------------------- progress

	/** Covers the content area with a spinner. */
	public void showProgressBar() {
		progressView.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressView.setVisibility(View.GONE);
	}

	/** Shows the loading dialog, which the user cannot cancel. */
	public static void showLoading(Context context) {
		showLoadingWithListener(context, null, false);
	}

	/** Shows the loading dialog in place of any other; the listener hears its dismissal. */
	public static void showLoadingWithListener(Context context,
			DialogInterface.OnDismissListener listener, boolean cancelable) {
		if (loadingDialog != null) {
			// The dialog being replaced is not dismissed by the user: its listener must not run.
			loadingDialog.setOnDismissListener(null);
			dismissLoading();
		}
		loadingDialog = new ProgressMessageDialog(context, "正在加载...", cancelable);
		loadingDialog.setOnDismissListener(listener);
		loadingDialog.show();
	}

	public static void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	// ---------------------------------------------------------------- requests

	/** Requests this screen waits for; each callback removes its own. */
	public List<ResultService> getPendingRequests() {
		return pendingRequests;
	}

	public void cancelRequests() {
		NetworkRequestManager manager = NetworkRequestManager.requireInstance();
		for (ResultService request : pendingRequests) {
			manager.cancelRequest(request.getResponseData());
		}
		pendingRequests.clear();
	}

	// ---------------------------------------------------------------- tab bar

	private void setupBottomBar() {
		topTab = (MainButton) findViewById(R.id.base_topMainButton);
		connectionTab = (MainButton) findViewById(R.id.base_connectionMainButton);
		qaTab = (MainButton) findViewById(R.id.base_QAMainButton);
		serviceTab = (MainButton) findViewById(R.id.base_diaryMainButton);
		mineTab = (MainButton) findViewById(R.id.base_mineMainButton);
		topTab.getTextTextView().setText("首页");
		connectionTab.getTextTextView().setText("交友");
		qaTab.getTextTextView().setText("问答");
		serviceTab.getTextTextView().setText("服务");
		mineTab.getTextTextView().setText("我");
		// Outside MainActivity a tab goes back to MainActivity at its page; MainActivity sets
		// its own listeners.
		topTab.setOnClickListener(new TabClickListener(HOME_PAGE, false));
		connectionTab.setOnClickListener(new TabClickListener(CONVERSATION_PAGE, true));
		qaTab.setOnClickListener(new TabClickListener(QA_PAGE, false));
		serviceTab.setOnClickListener(new TabClickListener(SERVICE_PAGE, false));
		mineTab.setOnClickListener(new TabClickListener(MINE_PAGE, true));
	}

	private class TabClickListener implements View.OnClickListener {
		private final int page;
		private final boolean needsLogin;

		TabClickListener(int page, boolean needsLogin) {
			this.page = page;
			this.needsLogin = needsLogin;
		}

		@Override
		public void onClick(View v) {
			if (needsLogin && !PKMApplication.isDeveloperMode()) {
				PKMApplication.showConfirmDialog(BaseActivity.this, LOGIN_PROMPT, null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(BaseActivity.this, LoginActivity.class));
							}
						}, "提示:", "登录", "匿名浏览");
				return;
			}
			int target = page;
			if (page == CONVERSATION_PAGE) {
				// The connection tab reopens its last sub-tab, conversations or friends.
				target = PKMApplication.getCacheManager().accessIndex(CONVERSATION_PAGE, 0);
			}
			// MainActivity selects this page when it comes back (onRestart).
			MainActivity.setCurrentPosition(target);
			Intent intent = new Intent(BaseActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/** Marks the tab of MainActivity's current page. */
	public void updateBottomTabIcons() {
		int page = MainActivity.getCurrentPosition();
		markTab(topTab, page == HOME_PAGE);
		markTab(connectionTab, page == FRIEND_PAGE || page == CONVERSATION_PAGE);
		markTab(qaTab, page == QA_PAGE);
		markTab(serviceTab, page == SERVICE_PAGE);
		markTab(mineTab, page == MINE_PAGE);
	}

	private void markTab(MainButton tab, boolean selected) {
		tab.setSelected(selected);
		tab.getTextTextView().setTextColor(getResources().getColor(
				selected ? R.color.bottombartextcolorselected : R.color.gray));
	}

	/** The main tab bar. */
	public View getBottomView() {
		return bottomView;
	}

	public void hideBottomBars() {
		bottomView.setVisibility(View.GONE);
	}

	/** The Q&A tab. */
	public View getQaButton() {
		return qaTab;
	}

	/** The Q&A tab's icon. */
	public View getQaImage() {
		return qaTab.getImageTextView();
	}
}
