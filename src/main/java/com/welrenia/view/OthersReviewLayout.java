/*
 * Renders one comment as a single line of styled, clickable text in an inflated layout, plus a
 * formatted time. bindComment picks the info or Q&A form, clears the text, then appends spans in
 * order: a user name that opens that user's detail screen, an optional "回复" marker with the
 * replied-to name, and the body. Taps on the body go to the EventSpanClickListener. The user id
 * from the latest bind is the one used when the name is tapped.
 */
package com.welrenia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.bean.AskComment;
import com.welrenia.bean.InfoComment;
import com.welrenia.bean.Post;
import com.welrenia.util.PatUtils;

/**
 * 自定义信息和问答的局部刷新内容布局
 *
 */
public class OthersReviewLayout extends RelativeLayout {

	private String TAG = OthersReviewLayout.class.getSimpleName();

	
	private TextView contentView;
	private TextView timeView;
	private InfoComment infoComment;
	private String text;
	/**
	 * Overwritten on every bind and read only when the name span is tapped; -1 and 0 mean no user
	 * page is opened.
	 */
	private int userId;
	/**
	 * Set by every constructor and replaceable through setmContext. It resolves colors and starts
	 * the user detail activity.
	 */
	private Context context;
	private EventSpanClickListener eventSpanClickListener=null;

	/**
	 * Takes any object. InfoComment gets the info form, and everything else is cast to AskComment.
	 */
	public void setContent1Text(Object object) {
		
		bindComment(object);
		
	}
	
	public void setReViewTime(String time){
		// The raw string is passed to PatUtils.formatDateWithMinutes as it is.
		timeView.setText(PatUtils.formatDateWithMinutes(time));
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param text
	 * @param color
	 */
	private void appendColoredText(String text, int color) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(color), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A transparent highlight hides the tap flash. LinkMovementMethod is what lets
		// ClickableSpans on this TextView get taps.
		contentView.setHighlightColor(Color.TRANSPARENT);
		contentView.append(ss);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 添加点击事件
	 * 
	 * @param text
	 */
	private void appendClickableText(String text) {

		SpannableString ss = new SpannableString(text);

		// 33 is the value of SPAN_EXCLUSIVE_EXCLUSIVE, the same flag used by name elsewhere in
		// this class.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Overrides the default link look so the body text draws black with no underline.
				ds.setColor(Color.BLACK);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Log.d("", "onTextClick2........");
				if (eventSpanClickListener!=null) {
					eventSpanClickListener.onSpanClick();
				}
			}
		}, 0, ss.length(), 33);

		contentView.setHighlightColor(Color.TRANSPARENT);
		contentView.append(ss);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 添加属主标识
	 * 
	 */
	private void appendOwnerFlag() {

		// The single space is only a carrier for the ImageSpan that replaces it.
		SpannableString ss = new SpannableString(" ");

		Drawable d = getResources().getDrawable(R.drawable.isownerflag_icon);
		int intrinsicWidth = d.getIntrinsicWidth();
		int intrinsicHeight = d.getIntrinsicHeight();
		int height = 40;
		// The width-to-height ratio is divided as integers before scaling. A 60x30 drawable gives
		// 2 × 40 = 80, and a 50x30 drawable gives 1 × 40 = 40.
		int width = (int) (intrinsicWidth / intrinsicHeight * (float) height);

		d.setBounds(0, 0, width, height);
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

		ss.setSpan(span, 0, 1, 33);
		contentView.append(ss);

	}

	/**
	 * 添加小字体尾要点
	 * 
	 * @param text
	 */
	private void appendSecondaryText(final String text) {

		SpannableString ss = new SpannableString(text);
		// The one-argument AbsoluteSizeSpan takes pixels, so this is 25 px whatever the density.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(25);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
				.getColor(R.color.suppert_textcolor));
		ss.setSpan(ass, 0, text.length(), 33);
		ss.setSpan(fcs, 0, text.length(), 33);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The click span would otherwise redraw in the link color, so the secondary color
				// is set again here.
				ds.setColor(getResources().getColor(R.color.suppert_textcolor));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				if (eventSpanClickListener!=null) {
					eventSpanClickListener.onSpanClick();
				}
			}
		}, 0, ss.length(), 33);

		contentView.setHighlightColor(Color.TRANSPARENT);
		contentView.append(ss);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 添加主列表用户名点击事件
	 * 
	 * @param text
	 */
	private void appendUserName(String text) {
		SpannableString ss = new SpannableString(text);

		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.postList_userName_color));

		ss.setSpan(span, 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(
						R.color.postList_userName_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// Zero and -1 are treated as having no user page, and the tap does nothing.
				if (userId == -1 || userId == 0) {

				} else {
					Intent intent = new Intent();
					// The detail screen receives the id as an int extra under the key "userId".
					intent.putExtra("userId", userId);
					intent.setClass(context, UserDetailInfoActivtiy.class);
					context.startActivity(intent);
				}
			}
		}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		contentView.setHighlightColor(Color.TRANSPARENT);
		contentView.append(ss);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}


	private void bindInfoComment(InfoComment infoComment) {
		// Clearing first keeps repeated binds of a recycled layout from adding text to the old
		// spans.
		contentView.setText("");

		String content = infoComment.getContent();
		// A user id that is not numeric throws NumberFormatException here.
		userId = Integer.parseInt(infoComment.getUserId());
		if (content.startsWith("回复")) {
			appendUserName(infoComment.getUsername());
			appendColoredText("回复", context.getResources().getColor(
					R.color.textcolor_reply_string));
			// Example: content "回复Tom:hi" appends the poster's name, then "回复", then "Tom:" cut
			// from index 2 up to and including the first colon, then " hi". Since the content
			// starts with "回复", the colon is at index 2 or later, so the substring bounds hold.
			// With no colon, nothing follows "回复".
			if (content.contains(":") && content.contains("回复")
					&& content.length() > 2) {
				String userName = content.substring(2, content.indexOf(":") + 1);
				appendColoredText(userName, context.getResources().getColor(
						R.color.postList_userName_color));
			}

			if (content.contains(":")) {
				String t = content.substring(content.indexOf(":") + 1, content.length());
				appendClickableText((" " + t));
			}
		} else {
			// A plain comment becomes "name:" followed by a space and the whole content as one
			// tappable span.
			appendUserName(infoComment.getUsername() + ":");
			appendClickableText(" " + content);
		}
	}

	/**
	 * Same layout rules as bindInfoComment, but the shown name comes from getAnswerUsername.
	 */
	private void bindAskComment(AskComment askComment) {
		contentView.setText("");
		String content = askComment.getContent();
		userId = Integer.parseInt(askComment.getUserId());

		if (content.startsWith("回复")) {
			appendUserName(askComment.getAnswerUsername());
			appendColoredText("回复", context.getResources().getColor(
					R.color.textcolor_reply_string));
			if (content.contains(":") && content.contains("回复")
					&& content.length() > 2) {
				String userName = content.substring(2, content.indexOf(":") + 1);
				appendColoredText(userName, context.getResources().getColor(
						R.color.postList_userName_color));
			}

			if (content.contains(":")) {
				String t = content.substring(content.indexOf(":") + 1, content.length());
				appendClickableText(" " + t);
			}
		} else {
			appendUserName(askComment.getAnswerUsername() + ":");
			appendClickableText(" " + content);
		}
	}

	private void bindComment(Object obj) {
		// Any other type, null included, goes to the Q&A branch. An object that is not an
		// AskComment fails the cast there.
		if (obj instanceof InfoComment) {// 信息
			bindInfoComment((InfoComment) obj);
		} else {// 问答
			bindAskComment((AskComment) obj);
		}
	}

	public EventSpanClickListener getOnEventSpanClick() {
		return eventSpanClickListener;
	}

	public void setOnEventSpanClick(EventSpanClickListener eventSpanClick) {
		this.eventSpanClickListener = eventSpanClick;
	}

	/**
	 * Set by the constructors that take it; the Post constructor stores post.getPostId().
	 */
	private int postOwnerId; // 贴主
	private int index;
	
	
	public int getmPostOwnerId() {
		return postOwnerId;
	}

	public void setmPostOwnerId(int mPostOwnerId) {
		this.postOwnerId = mPostOwnerId;
	}

	private View rootView;

	public Context getmContext() {
		return context;
	}

	public void setmContext(Context mContext) {
		this.context = mContext;
	}

	/**
	 * The layout is inflated with no parent, so addView gives it default params. The text and time
	 * stay empty until setContent1Text and setReViewTime are called.
	 */
	public OthersReviewLayout(Context context) {
		super(context);
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.item_postdetail_otherreview_content, null);

		addView(this.rootView);
		// initViews needs rootView to be inflated first.
		initViews();
		this.context = context;
	}

	public OthersReviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.item_postdetail_otherreview_content, null);

		addView(this.rootView);
		initViews();
		this.context = context;
	}

	public OthersReviewLayout(Context context, InfoComment comment,
			int postOwnerId, int index) {
		super(context);
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.item_postdetail_otherreview_content, null);
		this.postOwnerId = postOwnerId;
		this.index = index;
		this.context = context;
		addView(this.rootView);
		initViews();
		this.context = context;
	}

	public OthersReviewLayout(Context context, InfoComment comment, Post post,
			int index) {
		super(context);
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.item_postdetail_otherreview_content, null);
		this.postOwnerId = post.getPostId();
		this.index = index;
		this.context = context;
		addView(this.rootView);
		initViews();
		this.context = context;
	}

	private void initViews() {
		// Both views are looked up in the inflated child, not in this layout.
		contentView = (TextView) this.rootView.findViewById(R.id.otherreview_content);
		timeView = (TextView) rootView.findViewById(R.id.tv_review_time_textview);
	}

	public View getOthersReviewLayout() {
		// Returns the inflated child, not this RelativeLayout.
		return this.rootView;
	}

	/**
	 * Called when the body or secondary text spans are tapped, but not the user name.
	 */
	public interface EventSpanClickListener {

		public void onSpanClick();

	}
}
