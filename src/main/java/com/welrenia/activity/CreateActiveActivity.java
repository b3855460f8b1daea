/*
 * Form screen that creates a group activity, edits an existing one, or shows one read-only, chosen
 * in initData from the launching intent. A tap on the date label posts a message to dialogHandler,
 * which calls showDialog. onCreateDialog builds a date picker from the year, month and day fields,
 * and dateSetListener writes the choice back to those fields and the label. Submit trims and
 * checks the three text inputs, then createActivity or updateActivity posts them through
 * ResultService. When the server's return code is 0, a GroupActivity goes back through setResult
 * and the screen finishes. The month field is held 1-based, as displayed.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.GroupActivity;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 描述：创建活动界面
 * 
 */
@SuppressLint("HandlerLeak")
public class CreateActiveActivity extends BaseActivity {

	/**
	 * Intent extra key under which an edited GroupActivity arrives and under which the updated
	 * object is returned.
	 */
	public static final String EXTRA_GROUP_ACTIVITY = "groupActivity";
	private static final String TAG = CreateActiveActivity.class
			.getSimpleName();
	private TextView dateText;
	/**
	 * Read from the "editToCreate" boolean extra; when true, submit calls updateActivity instead
	 * of createActivity.
	 */
	private boolean isEditMode;
	private EditText addressEdit;
	private EditText contentEdit;
	private EditText titleEdit;
	/**
	 * Sent as activityUserId: the original activity's user in edit mode, the current user when
	 * creating.
	 */
	private int userId;
	/**
	 * Group id as text; when creating without a "groupId" extra it becomes "-1".
	 */
	private String groupIdText;
	private String date;
	/**
	 * Date state with a 1-based month, set to today in initData and overwritten only by
	 * dateSetListener.
	 */
	private int day;
	private int year;
	private int month;
	private TextView submitButton;
	private String title;
	private String address;
	private String content;
	private final String groupActivityTitle = "圈子活动";
	private final String backText = "返回";
	/**
	 * Created with no explicit looper, so handleMessage runs on the thread that built the
	 * activity, after the click callback returns; what 1 opens the dialog with the same id, other
	 * values are ignored.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showDialog(msg.what);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Edit mode mutates this object on a successful update; kit mode only displays it.
	 */
	private GroupActivity groupActivity;
	// 修改圈子活动时需要传递的
	private int activityId;
	// 提交webservice请求时使用
	private ResultService webServiceTask;
	// 来自健康包的intent
	private Bundle kitBundle;
	/**
	 * Set only from the "fromKit" bundle and stays false when that bundle is absent.
	 */
	private boolean isFromKit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		configureTopBar(groupActivityTitle, getTopBarTitleColor(), 0, 0, backText,
				getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
				View.GONE, null, 0, 0);
		addContentLayout(R.layout.activity_createactivedetail);
		// 活动标题输入框
		titleEdit = (EditText) findContentView(R.id.et_activeTitle_edittext);
		// 活动时间
		dateText = (TextView) findContentView(R.id.et_activeDate_edittext);
		// 获取日期
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so March comes back as 2 and is stored as 3, matching the
		// "3月" text; onCreateDialog subtracts the 1 again.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		dateText.setText(new StringBuilder().append(year).append("年")
				.append(month).append("月").append(day).append("日").toString());
		// 地址输入框
		addressEdit = (EditText) findContentView(R.id.et_activeaddress_edittext);
		// 内容输入框
		contentEdit = (EditText) findContentView(R.id.et_activecontent_edittext);
		// 提交按钮
		submitButton = (TextView) findContentView(R.id.tv_activesubmit_buttontextview);
		// 获取传递过来的intent
		Intent groupActivityduringIntent = getIntent();
		// The edit flag takes precedence over the kit bundle, and the plain create form is the
		// fallback when neither applies.
		isEditMode = groupActivityduringIntent.getBooleanExtra(
				"editToCreate", false);
		kitBundle = groupActivityduringIntent.getBundleExtra("fromKit");
		if (kitBundle != null) {
			isFromKit = kitBundle.getBoolean("isFromKit");
		}
		// 如果为编辑模式
		if (isEditMode) {
			// 将控件设为可编辑
			addressEdit.setFocusable(true);
			addressEdit.setFocusableInTouchMode(true);
			contentEdit.setFocusable(true);
			contentEdit.setFocusableInTouchMode(true);
			titleEdit.setFocusable(true);
			titleEdit.setFocusableInTouchMode(true);
			// 获取点击的groupActivity内容
			groupActivity = (GroupActivity) groupActivityduringIntent
					.getSerializableExtra(EXTRA_GROUP_ACTIVITY);
			userId = groupActivity.getActivityUserId();
			activityId = groupActivity.getActivityId();
			groupIdText = String.valueOf(groupActivity.getGroupId());
			// The label takes the stored date string, but year, month and day still hold today, so
			// the picker opens on today rather than on this date.
			dateText.setText(groupActivity.getActivityDate());
			addressEdit.setText(groupActivity.getActivityAddress());
			contentEdit.setText(groupActivity.getActivityContent());
			titleEdit.setText(groupActivity.getActivityName());
			// Date and submit listeners are attached only in the edit and create branches, so in
			// kit mode both stay inert.
			dateText.setOnClickListener(this);
			submitButton.setOnClickListener(this);
		} else if (isFromKit) {
			// Kit mode reads its object from the bundle under its own key and shows it read-only:
			// submit is hidden and the text fields cannot take focus.
			groupActivity = (GroupActivity) kitBundle
					.getSerializable("groupActiviyfromkit");
			dateText.setText(groupActivity.getActivityDate());
			addressEdit.setText(groupActivity.getActivityAddress());
			contentEdit.setText(groupActivity.getActivityContent());
			titleEdit.setText(groupActivity.getActivityName());
			submitButton.setVisibility(View.INVISIBLE);
			// 将控件设置为不可编辑
			addressEdit.setFocusable(false);
			addressEdit.setFocusableInTouchMode(false);
			contentEdit.setFocusable(false);
			contentEdit.setFocusableInTouchMode(false);
			titleEdit.setFocusable(false);
			titleEdit.setFocusableInTouchMode(false);
		}else {
			// 将控件设为可编辑
			addressEdit.setFocusable(true);
			addressEdit.setFocusableInTouchMode(true);
			contentEdit.setFocusable(true);
			contentEdit.setFocusableInTouchMode(true);
			titleEdit.setFocusable(true);
			titleEdit.setFocusableInTouchMode(true);
			// 获取点击的圈子活动的圈子id
			groupIdText = String
					.valueOf(groupActivityduringIntent.getIntExtra("groupId",
							-1));
			userId = PKMApplication.getCurrentUserId();
			dateText.setOnClickListener(this);
			submitButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 设置日期
		case R.id.et_activeDate_edittext:
			// Routed through dialogHandler so showDialog runs on a later pass of the message queue
			// instead of inside this click callback.
			Message msg = new Message();
			msg.what = 1;
			dialogHandler.sendMessage(msg);
			break;
		// 判断输入是否有误，若有误，则重新填写
		// 若无误，则提交到服务器端
		case R.id.tv_activesubmit_buttontextview:
			title = titleEdit.getText().toString().trim();
			// The date is not validated because every mode fills the label before submit can be
			// pressed.
			date = dateText.getText().toString().trim();
			address = addressEdit.getText().toString().trim();
			content = contentEdit.getText().toString().trim();
			// Checks stop at the first empty field in the order title, address, content; each
			// failure only shows a toast, leaving the form as it is for another try.
			if (TextUtils.isEmpty(title)) {
				PKMApplication.showToast("标题不能为空", getApplicationContext());
			} else if (TextUtils.isEmpty(address)) {
				PKMApplication.showToast("地址不能为空", getApplicationContext());
			} else if (TextUtils.isEmpty(content)) {
				PKMApplication.showToast("内容不能为空", getApplicationContext());
			} else {
				if (!isEditMode) {
					createActivity(title, date, address, content, groupIdText,
							String.valueOf(userId));
				} else {
					updateActivity(title, date, address, content, groupIdText,
							String.valueOf(activityId), String.valueOf(userId));
				}
			}
			break;
		default:
			break;
		}
	}

	// 修改圈子活动
	private void updateActivity(final String title1, final String date,
			final String address, final String content, final String groupId,
			final String activityId, final String userId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("activityTitle",
				title1));
		params.add(new BasicNameValuePair("activityUserId",
				userId));
		params.add(new BasicNameValuePair("activityContent",
				content));
		params.add(new BasicNameValuePair("activityDate", date));
		params.add(new BasicNameValuePair("activityAddress",
				address));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("activityId",
				activityId));
		webServiceTask = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object result) {
				ResultDataBean resultDataBean = (ResultDataBean) result;
				// A nonzero return code is dropped silently: no toast, and the screen stays open.
				if (resultDataBean.getReturn_code() == 0) {
					Intent intent = new Intent();
					// The new values are written into the object that came in with the intent, and
					// that same object is returned under EXTRA_GROUP_ACTIVITY.
					groupActivity.setActivityAddress(address);
					groupActivity.setActivityContent(content);
					groupActivity.setActivityDate(date);
					groupActivity.setActivityName(title1);
					Bundle bundle = new Bundle();
					bundle.putSerializable(EXTRA_GROUP_ACTIVITY, groupActivity);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onError() {
				// Only a toast; the inputs stay in place, so pressing submit again resends them.
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "/group/group_editActivity", NetworkRequest.HttpMethod.POST, params);
		webServiceTask.execute();
	}

	/**
	 * 描述：用于创建日期选择器的Dialog
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time for a given id and reuses the dialog
		// afterwards, so later opens start from the dialog's last date rather than re-reading the
		// fields.
		Log.d(TAG, "onCreateDialog");
		Dialog d = null;
		switch (id) {
		case 1:
			// The field is 1-based while DatePickerDialog takes a 0-based month, so a stored 3
			// opens on March.
			d = new DatePickerDialog(this, dateSetListener, year, month - 1,
					day);
			break;
		default:
			break;
		}
		return d;
	}

	// 时间选择器的回调函数
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Qualified because the year parameter shadows the field; month and day resolve to the
			// fields directly.
			CreateActiveActivity.this.year = year;
			// The picker reports a 0-based month, so adding 1 keeps the field in the same form as
			// initData: monthOfYear 11 becomes 12, shown as "12月".
			month = monthOfYear + 1;
			day = dayOfMonth;
			dateText.setText(new StringBuilder().append(CreateActiveActivity.this.year).append("年")
					.append(month).append("月").append(day).append("日")
					.toString());
		}

	};

	/**
	 * 描述：创建新的活动
	 * 
	 */
	private void createActivity(final String title1, final String date,
			final String address, final String content, final String groupId,
			final String userId) {
		// Same fields as updateActivity minus activityId, posted to the create endpoint; the id
		// comes back in the response.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("activityTitle",
				title1));
		params.add(new BasicNameValuePair("activityUserId",
				userId));
		params.add(new BasicNameValuePair("activityContent",
				content));
		params.add(new BasicNameValuePair("activityDate", date));
		params.add(new BasicNameValuePair("activityAddress",
				address));
		params.add(new BasicNameValuePair("groupId", groupId));
		webServiceTask = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object result) {
				ResultDataBean resultDataBean = (ResultDataBean) result;
				if (resultDataBean.getReturn_code() == 0) {
					// The returned object is built from the submitted values plus the id from the
					// response, and travels back only through setResult.
					Intent intent = new Intent(CreateActiveActivity.this,
							GroupActiveActivity.class);
					// 创建前一个界面所需要的GroupActivity对象
					GroupActivity groupActiv = new GroupActivity();
					groupActiv.setActivityAddress(address);
					groupActiv.setActivityContent(content);
					groupActiv.setActivityDate(date);
					// groupId came from String.valueOf of an int, so it parses back, giving -1
					// when the launch intent had no group id.
					groupActiv.setGroupId(Integer.parseInt(groupId));
					groupActiv.setActivityName(title1);
					// Uses the current user instead of the userId argument; in create mode the two
					// hold the same value.
					groupActiv.setActivityUserId(PKMApplication
							.getCurrentUserId());
					String activityId = resultDataBean.getActivityId();
					groupActiv
							.setOriginatorName(((PKMApplication) getApplication())
									.getUserName());
					// Integer.parseInt throws NumberFormatException if the response id is null or
					// not a decimal integer.
					groupActiv.setActivityId(Integer.parseInt(activityId));
					groupActiv.setPersonList(new ArrayList<>());
					// Returned under "creategroupActivity", not EXTRA_GROUP_ACTIVITY, so the
					// caller reads a different key for a created activity than for an edited one.
					intent.putExtra("creategroupActivity", (Serializable) groupActiv);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onError() {
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "/link/link_createActivity", NetworkRequest.HttpMethod.POST, params);
		webServiceTask.execute();
	}

	@Override
	public void onLeaveScreen() {

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking is paired: onPageStart in onResume and onPageEnd in onPause, both under
		// TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
