/*
 * Click handler that moves focus to the edit text of the given RecordPlayRelativeLayout and asks
 * the input method service to show the soft keyboard for it.
 */
package com.welrenia.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardShowClickListener implements View.OnClickListener {
	private Context context;
	private RecordPlayRelativeLayout recordLayout;

	public KeyboardShowClickListener(Context context,
			RecordPlayRelativeLayout recordLayout) {
		this.context = context;
		this.recordLayout = recordLayout;
	}

	@Override
	public void onClick(View v) {
		// The edit text is made focusable first, because requestFocus has no effect on a view that
		// cannot take focus.
		recordLayout.getmEditText().setFocusable(true);
		recordLayout.getmEditText().setFocusableInTouchMode(true);

		recordLayout.getmEditText().requestFocus();
		recordLayout.getmEditText().requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(recordLayout.getmEditText(), 0);
	}

}
