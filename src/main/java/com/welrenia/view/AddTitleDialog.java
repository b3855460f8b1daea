/*
 * Asks the user for a post title in a dialog with a text field and confirm and cancel buttons,
 * inflated from dialog_addtitle. Clicks on both buttons come back to onClick. Confirm notifies the
 * optional OnConfirmListener before closing, while cancel or a touch outside only closes. The
 * caller reads the typed text through getTitleEditText, and show resizes the window each time it
 * appears.
 */
package com.welrenia.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.activity.R;

/**
 * UI控件 添加帖子头提示框
 */
public class AddTitleDialog extends Dialog implements View.OnClickListener{

	private EditText titleEditText = null;
	private TextView determineView = null;
	private TextView cancelView = null;
	private OnConfirmListener listener = null;
	
	public AddTitleDialog(Context context) {
		super(context, R.style.FullHeightDialog);
	
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_addtitle, null);
		setContentView(view);
		titleEditText = (EditText) findViewById(R.id.addtitledialog_title_EditText);
		determineView = (TextView) findViewById(R.id.addtitledialog_determine_TextView);
		cancelView = (TextView) findViewById(R.id.addtitledialog_cancel_TextView);
		
		cancelView.setOnClickListener(this);
		// Both buttons share this dialog as their listener, and onClick tells them apart by view
		// id.
		determineView.setOnClickListener(this);
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics d = new DisplayMetrics();     
		windowManager.getDefaultDisplay().getMetrics(d); 
        WindowManager.LayoutParams lp = getWindow().getAttributes();      
        // The width is 80 percent of the display, truncated: a 1080 px wide screen gives 864. It
        // is applied after super.show, on every call.
        lp.width = (int)(d.widthPixels * 0.8f);    
        getWindow().setAttributes(lp);
	}

	/**
	 * Confirm calls onConfirm only when a listener is set, then dismisses either way. The typed
	 * title is not passed on, so the listener reads it through getTitleEditText().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addtitledialog_determine_TextView:	
			if(listener != null) {
				listener.onConfirm();
			}
			dismiss();
			break;
		case R.id.addtitledialog_cancel_TextView:
			dismiss();
			break;
		}
	}

	// 设置标题
	public EditText getTitleEditText() {
		return titleEditText;
	}

	public void setTitleEditText(EditText titleEditText) {
		// Replacing a view here changes only the returned reference; click handling stays on the
		// inflated buttons.
		this.titleEditText = titleEditText;
	}

	// 按钮信息
	public TextView getDetermineView() {
		return determineView;
	}

	public void setDetermineView(TextView determineView) {
		this.determineView = determineView;
	}
	
	public TextView getCancelView() {
		return cancelView;
	}

	public void setCancelView(TextView cancelView) {
		this.cancelView = cancelView;
	}

	public OnConfirmListener getListener() {
		return listener;
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}



	/**
	 * 确定完成之后的监听对象
	 */
	public interface OnConfirmListener {
		public void onConfirm();
	};
}
