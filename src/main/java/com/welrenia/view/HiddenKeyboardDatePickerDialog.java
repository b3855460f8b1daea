/*
 * A date picker dialog that keeps the soft keyboard hidden when it opens; the constructor passes
 * its arguments straight to the platform dialog.
 */
package com.welrenia.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 启动datePickerDialog后自动隐藏软键盘
 * 
 */
public class HiddenKeyboardDatePickerDialog extends DatePickerDialog {

	public HiddenKeyboardDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the superclass has built the dialog, so the window exists and the keyboard
		// stays down over the picker.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
