/*
 * A title bar with four slots: left, title, right1 and right2. Each slot shows either a text view
 * or an image. Only the two-argument constructor reads the TopBar XML attributes, inflates the
 * layout, stores references to its text, image and container views, and applies the text color,
 * background and text to each text view. With the other constructors every view field stays null,
 * so the getters return null and the background setters would throw NullPointerException. The
 * setXBackground methods switch a slot from text to image by hiding its text view, showing its
 * image container, and setting the image's background resource.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.R;

public class TopBar extends RelativeLayout {

	private final String tag = "TopBar";
	private int right1TextColor;
	private Drawable right1Background;
	private String right1Text;

	private int right2TextColor;
	private Drawable right2Background;
	private String right2Text;

	
	private int leftTextColor;
	private Drawable leftBackground;
	private String leftText;

	private int titleTextColor;
	private Drawable titleBackground;
	private String titleText;
	
	
	private TextView titleTextView;
	private TextView leftTextView;
	private TextView right1TextView;
	private TextView right2TextView;

	private ImageView leftImageView;
	private ImageView titleImageView;
	private ImageView right1ImageView;
	private ImageView right2ImageView;

	private RelativeLayout leftLayoutView;
	private RelativeLayout right1LayoutView;
	private RelativeLayout right2LayoutView;
	public TopBar(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(tag,"TopBar");
		// The TypedArray must be read completely before recycle below. After recycle, none of the
		// values can be fetched.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TopBar);
		
		// The indexes are positions in the R.styleable.TopBar array, so this grouping only holds
		// while that declaration keeps its order. A missing color falls back to 0, which is fully
		// transparent, so text without a color attribute does not show. A missing drawable or
		// string comes back null.
		right1TextColor = ta.getColor(6, 0);
		right1Background = ta.getDrawable(7);
		right1Text = ta.getString(8);

		right2TextColor = ta.getColor(9, 0);
		right2Background = ta.getDrawable(10);
		right2Text = ta.getString(11);


		leftTextColor = ta.getColor(3, 0);
		leftBackground = ta.getDrawable(4);
		leftText = ta.getString(5);

		titleTextColor = ta.getColor(1, 0);
		titleBackground = ta.getDrawable(2);
		titleText = ta.getString(0);

		ta.recycle();

		// Inflating with a null root drops the layout root's own layout params. The params built
		// below replace them.
		View v = LayoutInflater.from(context).inflate(R.layout.topbar,
				null);
		
		leftTextView       = (TextView) v.findViewById(R.id.topbar_leftTextView);
		right1TextView     = (TextView) v.findViewById(R.id.topbar_right1TextView);
		right2TextView     = (TextView) v.findViewById(R.id.topbar_right2TextView);
		titleTextView      = (TextView) v.findViewById(R.id.topbar_titleTextView);
		
		leftImageView      = (ImageView) v.findViewById(R.id.iv_left_return_imageview);
		titleImageView     = (ImageView) v.findViewById(R.id.iv_title_bg_imageview);

		right1ImageView    = (ImageView) v.findViewById(R.id.iv_right1_iamgeview);
		right2ImageView    = (ImageView) v.findViewById(R.id.iv_right2_imageview);
		
		leftLayoutView     = (RelativeLayout) v.findViewById(R.id.rl_left_image_relativelayout);
		right1LayoutView   = (RelativeLayout) v.findViewById(R.id.rl_right1_image_relativelayout);
		right2LayoutView   = (RelativeLayout) v.findViewById(R.id.rl_right2_image_relativelayout);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// -1 is RelativeLayout.TRUE, which switches the centering rule on for the inflated view.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(v, params);

	    

		// A null background from an absent attribute clears the text view's background.
		right1TextView.setTextColor(right1TextColor);
		right1TextView.setBackgroundDrawable(right1Background);
		right1TextView.setText(right1Text);
		right2TextView.setTextColor(right2TextColor);
		right2TextView.setBackgroundDrawable(right2Background);
		right2TextView.setText(right2Text);


		leftTextView.setTextColor(leftTextColor);
		leftTextView.setBackgroundDrawable(leftBackground);
		leftTextView.setText(leftText);

		titleTextView.setTextColor(titleTextColor);
		titleTextView.setBackgroundDrawable(titleBackground);
		titleTextView.setText(titleText);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	
	

	public TextView getLeftTextView() {
		return leftTextView;
	}

	/**
	 * Each setter replaces only the stored reference. The inflated view stays in the hierarchy,
	 * and later calls such as setLeftBackground act on the new object.
	 */
	public void setLeftTextView(TextView leftTextView) {
		this.leftTextView = leftTextView;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public TextView getRight1TextView() {
		return right1TextView;
	}

	public void setRight1TextView(TextView rightTextView) {
		this.right1TextView = rightTextView;
	}

	
	public TextView getRight2TextView() {
		return right2TextView;
	}

	public void setRight2TextView(TextView rightTextView) {
		this.right2TextView = rightTextView;
	}

	public ImageView getLeftImageView() {
		return leftImageView;
	}

	public void setLeftImageView(ImageView leftImageView) {
		this.leftImageView = leftImageView;
	}

	public ImageView getTitlebgImageView() {
		return titleImageView;
	}

	public void setTitlebgImageView(ImageView titlebgImageView) {
		this.titleImageView = titlebgImageView;
	}

	public ImageView getRight1ImageView() {
		return right1ImageView;
	}

	public void setRight1ImageView(ImageView rightImageView) {
		this.right1ImageView = rightImageView;
	}
	
	public ImageView getRight2ImageView() {
		return right2ImageView;
	}

	public void setRight2ImageView(ImageView rightImageView) {
		this.right2ImageView = rightImageView;
	}

	/**
	 * The argument is a drawable resource id, which is set as the background of the left image
	 * view rather than its src. The left container is made visible, not the image view itself, so
	 * the image's own visibility comes from the layout.
	 */
	public void setLeftBackground(int left_Back) {
		getLeftTextView().setVisibility(View.GONE);
		getLeftlayoutView().setVisibility(View.VISIBLE);
		getLeftImageView().setBackgroundResource(left_Back);
	}

	/**
	 * Unlike the other slots, the title has no container, so the image view itself is made
	 * visible.
	 */
	public void setTitleBackgroud(int title_back) {
		getTitleTextView().setVisibility(View.GONE);
		getTitlebgImageView().setVisibility(View.VISIBLE);
		getTitlebgImageView().setBackgroundResource(title_back);
	}

	public void setRight1Backgroud(int right_Backgroud) {
		getRight1TextView().setVisibility(View.GONE);
		getRight1LayoutView().setVisibility(View.VISIBLE);
		getRight1ImageView().setBackgroundResource(right_Backgroud);
	}
	
	/**
	 * This follows the same pattern for the right2 slot, using the right2 container and right2
	 * image.
	 */
	public void setright2Backgroud(int right_Backgroud) {
		getRight2TextView().setVisibility(View.GONE);
		getRight2layoutView().setVisibility(View.VISIBLE);
		getRight2ImageView().setBackgroundResource(right_Backgroud);
	}
	public RelativeLayout getLeftlayoutView() {
		return leftLayoutView;
	}

	public void setLeftlayoutView(RelativeLayout leftlayoutView) {
		this.leftLayoutView = leftlayoutView;
	}

	public RelativeLayout getRight1LayoutView() {
		return right1LayoutView;
	}

	public void setRight1LayoutView(RelativeLayout rightlayoutView) {
		this.right1LayoutView = rightlayoutView;
	}

	public RelativeLayout getRight2layoutView() {
		return right2LayoutView;
	}

	public void setRight2layoutView(RelativeLayout rightlayoutView) {
		this.right2LayoutView = rightlayoutView;
	}
	
	
}
