/*
 * Plain activity that only sets the scan layout as its content when it is created.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.os.Bundle;

public class ScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan);
	}
}
