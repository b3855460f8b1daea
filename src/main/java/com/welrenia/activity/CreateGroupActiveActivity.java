/*
 * Date selection screen that shows the picked date as yyyy-MM-dd. Tapping the select-date view
 * calls showDialog, onCreateDialog opens a date picker from HiddenKeyboardDatePickerDialog on
 * today's date, and dateSetListener stores the choice in year, month and day before updateDateText
 * formats the label.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.view.HiddenKeyboardDatePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateGroupActiveActivity extends BaseActivity {

	private final String TAG = CreateGroupActiveActivity.class.getSimpleName();
	/**
	 * Dialog id shared by onClick and onCreateDialog; the two must match for the picker to appear.
	 */
	private final int DATE_DIALOG_ID = 1;
	private TextView dateText;
	private int year;
	/**
	 * 1-based month once a date is picked; stays 0 until then.
	 */
	private int month;
	private int day;

	@SuppressLint("InflateParams")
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
		addContentLayout(R.layout.activity_createactivity);
		getTopBar().getTitleTextView()
				.setText(R.string.createactivity_topbar_title);
		getTopBar().getTitleTextView()
				.setTextColor(getResources().getColor(R.color.eyeiconblue));
		dateText = (TextView) findContentView(R.id.createactivity_date);
		findContentView(R.id.createactivity_selectdate).setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Today is read into locals that shadow the fields, keeping the 0-based month the
			// picker expects; Activity.showDialog calls this only once per id, so later opens
			// reuse the dialog and its last date.
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			d = new HiddenKeyboardDatePickerDialog(
					CreateGroupActiveActivity.this, dateSetListener, year,
					month, day);
			break;
		default:
			break;
		}
		return d;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			CreateGroupActiveActivity.this.year = year;
			// Converts the picker's 0-based month to the 1-based value that updateDateText prints.
			month = monthOfYear + 1;
			day = dayOfMonth;
			updateDateText();
		}

	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.createactivity_selectdate:
			showDialog(DATE_DIALOG_ID);
			break;

		default:
			break;
		}
	}

	// 以 yyyy-MM-dd 格式显示所选日期
	private void updateDateText() {
		String month = new StringBuilder().append(this.month).toString();
		String day = new StringBuilder().append(this.day).toString();

		// Single digits get a leading zero: month 3 and day 12 become "03" and "12", so the label
		// reads year-03-12.
		if (this.month <= 9) {
			month = "0" + this.month;
		}
		if (this.day <= 9) {
			day = "0" + this.day;
		}

		dateText.setText(new StringBuilder().append(year).append("-")
				.append(month).append("-").append(day).toString());
	}

	@Override
	public void onLeaveScreen() {

	}
	
	@Override
	protected void onPause() {
		super.onPause();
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
