/*
 * A share sheet anchored to the bottom of the screen with six share targets. The constructor
 * inflates the layout at full width and registers the dialog as the click handler of every target.
 * A ShareListener supplied through setListener receives one callback per target. show writes the
 * window attributes before calling the superclass, unlike a dialog that resizes after showing. The
 * dialog closes only through a touch outside, back, or a target click made while a listener is
 * set.
 */
package com.welrenia.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrenia.activity.R;

/**
 * 分享弹窗
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private TextView wxFriendView;
	private TextView wxMomentsView;
	private TextView weiboView;
	private TextView qqView;
	private TextView qqZoneView;
	private TextView qqBlogView;

	
	//上下文
	private Context context;
	
	//监听
	private ShareListener listener;
	
	/**
	 * The shareWindowStyle theme supplies the dialog's look. Layout sizing is forced to
	 * match_parent by wrap_content both here and in show.
	 */
	public ShareDialog(Context context) {
		super(context, R.style.shareWindowStyle);
		this.context = context;
		// 设置布局参数
		setContentView(getLayoutInflater().inflate(R.layout.dialog_share, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// 初始化控件和事件
		wxFriendView    = (TextView) findViewById(R.id.sharedialog_shareWXfriend);
		wxMomentsView   = (TextView) findViewById(R.id.sharedialog_shareWXpengyouquan);
		weiboView       = (TextView) findViewById(R.id.sharedialog_shareXLweibo);
		qqView          = (TextView) findViewById(R.id.sharedialog_shareQQ_textview);
		qqZoneView      = (TextView) findViewById(R.id.sharedialog_shareQQZone_textview);
		qqBlogView      = (TextView) findViewById(R.id.sharedialog_shareQQblog_textview);
		
		wxFriendView.setOnClickListener(this);
		wxMomentsView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		qqZoneView.setOnClickListener(this);
		qqBlogView.setOnClickListener(this);
	}
	
	
	/**
	 * 调用系统dialog的show方法
	 */
	@Override
	public void show(){
		//获得window窗口
		Window window = getWindow();
		//上下文窗口管理器实例对象
		WindowManager m = window.getWindowManager();
		//显示对象
		DisplayMetrics dm = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(dm);
		// 设置窗口参数
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Together with the bottom gravity below, this makes the window span the full width and
		// sit flush with the bottom edge, sized to its content height.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		//设置空白区域可消失
		setCanceledOnTouchOutside(true);
		
		// The attributes are set before the window is shown, so the first frame already has the
		// bottom, full-width placement.
		super.show();
	}


	@Override
	public void onClick(View v) {
		
		// Which listener method each button calls is set only by this switch.
		switch (v.getId()) {
		case R.id.sharedialog_shareWXfriend:// 分享至微信好友
			if(listener != null){//回调指定方法
				// The dialog is dismissed before the callback runs. When no listener is set, the
				// whole branch is skipped, so the tap does nothing and the dialog stays open. The
				// same holds for each case below.
				dismiss();
				listener.onWeChatFriendClick();
			}
			break;
		case R.id.sharedialog_shareWXpengyouquan:// 分享至微信朋友圈
			if(listener != null){//回调指定方法
				dismiss();
				listener.onWeChatTimelineClick();
			}
			break;
		case R.id.sharedialog_shareXLweibo:// 分享至新浪微博
			if(listener != null){//回调指定方法
				dismiss();
				listener.onWeiboClick();
			}
			break;
		case R.id.sharedialog_shareQQ_textview:// 分享至QQ
			if(listener != null){//回调指定方法
				dismiss();
				listener.onQqClick();
			}
			break;
		case R.id.sharedialog_shareQQZone_textview:// 分享至QQ空间
			if(listener != null){//回调指定方法
				dismiss();
				listener.onQqZoneClick();
			}
			break;
		case R.id.sharedialog_shareQQblog_textview:// 分享至QQblog
			if(listener != null){//回调指定方法
				dismiss();
				listener.onQqBlogClick();
			}
			break;
		default:
			break;
		}
		
	}
	
	public ShareListener getListener() {
		return listener;
	}

	/**
	 * This may be set after show. The listener field is read on every click.
	 */
	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	/**
	 * There is one method per share button. The mapping is the one in onClick.
	 */
	public interface ShareListener {

		//分享至微信好友
		void onWeChatFriendClick();

		//分享至微信朋友圈
		void onWeChatTimelineClick();
		
		//分享至新浪微博
		void onWeiboClick();
		
		//QQ分享
		void onQqClick();
		
		//QQ空间分享
		void onQqZoneClick();
		
		//QQblog
		void onQqBlogClick();
	}
}
