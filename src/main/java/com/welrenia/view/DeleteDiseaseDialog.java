/*
 * Confirms deleting a disease, reusing the add-title dialog layout with its text field and confirm
 * and cancel buttons. Confirm calls the optional OnDeleteListener and then closes, while cancel or
 * a touch outside only closes. Each time the dialog appears, show sets the window to 80 percent of
 * the display width.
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
 * UI控件 删除病种确认框
 */
public class DeleteDiseaseDialog extends Dialog implements View.OnClickListener{

	private EditText titleEditText = null;
	private TextView determineView = null;
	private TextView cancelView = null;
	/**
	 * This is optional; when it is null, confirm only dismisses.
	 */
	private OnDeleteListener listener = null;
	
	public DeleteDiseaseDialog(Context context) {
		super(context, R.style.FullHeightDialog);
	
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_addtitle, null);
		setContentView(view);
		titleEditText = (EditText) findViewById(R.id.addtitledialog_title_EditText);
		determineView = (TextView) findViewById(R.id.addtitledialog_determine_TextView);
		cancelView = (TextView) findViewById(R.id.addtitledialog_cancel_TextView);
		
		// Both buttons route to onClick, which tells them apart by view id.
		determineView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics d = new DisplayMetrics();     
		windowManager.getDefaultDisplay().getMetrics(d); 
        WindowManager.LayoutParams lp = getWindow().getAttributes();      
        // For example, a 720 px wide display gives a 576 px wide dialog.
        lp.width = (int)(d.widthPixels * 0.8f);    
        getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addtitledialog_determine_TextView:	
			if(listener != null) {
				// The listener runs before dismiss, so it can still read the dialog's views,
				// including any text in the title field.
				listener.onDelete();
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
		// Swapping a view changes only the returned reference; the click listener stays on the
		// inflated button.
		this.cancelView = cancelView;
	}

	public OnDeleteListener getListener() {
		return listener;
	}

	public void setListener(OnDeleteListener listener) {
		this.listener = listener;
	}



	/**
	 * 确定完成之后的监听对象
	 */
	public interface OnDeleteListener {
		public void onDelete();
	};
}
