/*
 * A bottom-choice dialog with two post-type options and a cancel option. The constructor inflates
 * the layout and registers the dialog itself as the click handler of all three text views. onClick
 * then looks up the listener set through setListener and calls the matching PostTypeListener
 * method, and every handled click dismisses the dialog. show lets the superclass display the
 * window first and then narrows it to 80% of the screen width.
 */
package com.welrenia.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrenia.activity.R;

/**
 * 选择发帖类型的dialog
 */
public class SelectPostTypeDialog extends Dialog implements View.OnClickListener{
	private TextView normalButton = null;// 普通
	private TextView authorityButton = null;// 权威
	private TextView cancelButton = null;// 取消

	public SelectPostTypeDialog(Context context) {
		super(context, R.style.FullHeightDialog);

		// 设置点击对话框以外的区域时是否取消
		setCanceledOnTouchOutside(true);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selectposttype, null);
		setContentView(dialogView);
		
		//初始化
		normalButton     = (TextView) findViewById(R.id.posttype_dialog_normal);
		authorityButton   = (TextView) findViewById(R.id.posttype_dialog_authority);
		cancelButton   = (TextView) findViewById(R.id.posttype_dialog_cancel_TextView);
		
		//绑定事件
		cancelButton.setOnClickListener(this);
		authorityButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		// 设置宽度为屏幕宽度的80%，要设置在show的后面
		WindowManager m = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is a fraction of the default display width in pixels. For example, 1080 px
		// gives (int) 864.0 = 864 px. Height and the other attributes keep the values from the
		// style.
		params.width = (int) (dm.widthPixels * 0.8F);
		getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		// The listener is read at click time, so setListener can be called at any point before the
		// user taps.
		PostTypeListener listener = null;
		switch (v.getId()) {
		case R.id.posttype_dialog_normal:
			listener = getListener();
			if (listener != null) {
				listener.onNormalClick();
			}
			// Dismissal happens whether or not a listener is set. A null listener only means no
			// callback runs.
			dismiss();
			break;
		case R.id.posttype_dialog_authority:
			listener = getListener();
			if (listener != null) {
				listener.onAuthorityClick();
			}
			dismiss();
			break;
		case R.id.posttype_dialog_cancel_TextView:// 取消
			dismiss();
			break;
		default:
			break;
		}
	}

	public TextView getCancelButton(){
		return cancelButton;
	}

	/**
	 * Only the field is replaced. The view bound in the constructor keeps this dialog as its click
	 * listener, and onClick matches on view ids, not on this field.
	 */
	public void setCancelButton(TextView cancelButton){
		this.cancelButton = cancelButton;
	}

	private PostTypeListener listener = null;

	public PostTypeListener getListener() {
		return listener;
	}

	public void setListener(PostTypeListener listener) {
		this.listener = listener;
	}
	/**
	 * 发帖类型选择监听
	 */
	public interface PostTypeListener {

		// 普通
		public void onNormalClick();

		// 权威
		public void onAuthorityClick();
	}

}
