/*
 * Lets the user choose one of two certification kinds and opens CertificationActivity for it. On
 * setup it sets the shared "Audit" flag to false. Each choice writes a label under "certification"
 * and an integer code under "特殊申请" to SharedPreferences before the next screen starts.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.SharedPreferencesUtil;

public class ApplyActivity extends BaseActivity {

	private final String TAG = ApplyActivity.class.getSimpleName();

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private TextView mDectorTextView;
	private TextView mFactoryTextView;
	private final String TOPBARTITLE = "特殊申请";
	private final String TOPBARLEFT = "返回";
	private boolean auditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_apply);
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.initInstance(getApplicationContext());
		editor = sp.getEditor();
		sharedPreferences = sp.getSharedPreferences();
		mDectorTextView = (TextView) findContentView(R.id.apply_dectorTextView);
		mFactoryTextView = (TextView) findContentView(R.id.apply_factoryTextView);
		mDectorTextView.setOnClickListener(this);
		mFactoryTextView.setOnClickListener(this);
		// 退出审核的状态
		editor.putBoolean("Audit", false);
		// Because "Audit" is now false, CertificateCompletActivity shows its upload button instead
		// of the waiting text, until a later successful submission sets the flag to true again.
		editor.commit();
		configureTopBar(TOPBARTITLE, getTopBarTitleColor(), 0, 0, TOPBARLEFT,
				getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
				View.GONE, null, 0, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both cases write the same two keys: label and code 0 or 1. CertificateCompletActivity
		// later reads the code as drType. commit writes synchronously, so the values are stored
		// before startActivity runs.
		case R.id.apply_dectorTextView:
			if (!auditing) {
				Intent intent = new Intent(ApplyActivity.this,
						CertificationActivity.class);
				editor.putString("certification", "医生认证");
				editor.putInt("特殊申请", 0);
				editor.commit();
				startActivity(intent);
			} else {
				PKMApplication.showToast("审核中...", getApplicationContext());
			}
			break;
		case R.id.apply_factoryTextView:
			if (!auditing) {
				Intent intent1 = new Intent(ApplyActivity.this,
						CertificationActivity.class);
				editor.putString("certification", "药企认证");
				editor.putInt("特殊申请", 1);
				editor.commit();
				startActivity(intent1);
			} else {
				PKMApplication.showToast("审核中...", getApplicationContext());
			}
			break;

		default:
			break;
		}
	}
}
