/*
 * A bottom or top tab button that inflates one of three layouts into itself, picking the layout
 * from the view's own id at construction time, and keeps references to the child text views and
 * the unread badge. Callers reach those children through the getters to set icon, label and
 * background. setPushNum shows or hides the badge.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.R;

/**
 * 自定义首页底部切换按钮的自定义组件
 */
public class MainButton extends RelativeLayout {

	private static final String TAG = "MainButton";
	private TextView imageTextView;
	private TextView textTextView;	
	private TextView mainBackGroundView;
	private RelativeLayout pushView;
	private TextView pushNumView;

	public MainButton(Context context) {
		super(context);
		// With this constructor no XML id has been applied yet, so getId() normally returns
		// View.NO_ID and the topbutton layout is used.
		initView(context, getId());
	}

	@SuppressLint("InflateParams") 
	public MainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The superclass constructor has already read android:id from attrs, so the XML id decides
		// the layout.
		initView(context, getId());
	}

	public MainButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, getId());
	}

	@SuppressLint("InflateParams") 
	private void initView(Context context ,int id) {
		Log.d(TAG, "");
		View view ;
		// Seven specific ids share the bottom-bar layout, one id gets button_main, and every other
		// id, including none, falls through to topbutton.
		if (id == R.id.base_topMainButton || id == R.id.base_connectionMainButton||id == R.id.base_mineMainButton||id == R.id.base_diaryMainButton||id == R.id.base_QAMainButton||id == R.id.main_group_tv||id == R.id.main_conversation_tv) {
			view = LayoutInflater
					.from(context).inflate(R.layout.button_bottom, null);
		}else if (id == R.id.main_postBarMainButton) {
			view = LayoutInflater
					.from(context).inflate(R.layout.button_main, null);
		}else{
			view = LayoutInflater
					.from(context).inflate(R.layout.topbutton, null);
		}

		// findViewById returns null for an id the chosen layout lacks, so a field here can be null
		// for some layouts.
		mainBackGroundView = (TextView) view
				.findViewById(R.id.mainbutton_centerTextView);
		imageTextView = (TextView) view
				.findViewById(R.id.mainbutton_imageTextView);
		pushView = (RelativeLayout) view
				.findViewById(R.id.include_mefragment_include);
		pushNumView=(TextView) view
				.findViewById(R.id.tv_push_number1_textview);
		textTextView = (TextView) view
				.findViewById(R.id.mainbutton_textTextView);
		// The inflated tree is the only child and fills this button in both directions.
		addView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

	}
	/**
	 * Zero hides the badge with INVISIBLE, which keeps its space. Any other value, negative ones
	 * included, is shown as text: 5 becomes "5".
	 */
	public void setPushNum(int num){
		if (num==0) {
			pushView.setVisibility(INVISIBLE);
		}else {
			pushView.setVisibility(VISIBLE);
			pushNumView.setText(num+"");
		}
	}
	
	public View getPushView(){
		return pushView;
	}
	public TextView getPushNumView() {
		return pushNumView;
	}
	
	
	
	public TextView getImageTextView() {
		return imageTextView;
	}

	/**
	 * This and the other setters only swap the cached reference; the view tree is not changed.
	 */
	public void setImageTextView(TextView imageTextView) {
		this.imageTextView = imageTextView;
	}

	public TextView getTextTextView() {
		return textTextView;
	}

	public void setTextTextView(TextView textTextView) {
		this.textTextView = textTextView;
	}

	public TextView getMainBackGroundView() {
		return mainBackGroundView;
	}

	public void setMainBackGroundView(TextView mainBackGroundView) {
		this.mainBackGroundView = mainBackGroundView;
	}
}
