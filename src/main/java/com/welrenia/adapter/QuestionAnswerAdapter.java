/*
 * Binds QuestionAnswer rows for the CommonAdapter base class: avatar, title, cleaned-up opening
 * text, and an included info window with accept badge, comment count, view count and asker name.
 * Avatars load through Volley's ImageLoader. Before each request the avatar's image view is tagged
 * with its URL, and the listener from getAvatarListener applies a response only if that tag still
 * matches. This check lets a recycled row ignore an image that arrives late for its previous item.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.R;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.view.TCircleIcon;
import com.welrenia.web.network.NetworkRequestManager;

import java.util.List;

/**
 * <p>问答列表界面的Adapter</p>
 * 
 */
public class QuestionAnswerAdapter extends CommonAdapter<QuestionAnswer> implements ImageLoader.ImageListener{
	private static final String TAG = QuestionAnswerAdapter.class.getSimpleName();
	/**
	 * These fields hold the views of the row bound most recently; each avatar request gets a
	 * listener of its own row's icon, so a late image does not land in another row.
	 */
	private TCircleIcon avatarIcon;
	private TextView titleText;
	private TextView contentText;
	private View includeView;
	private TextView commentCountText;
	private TextView viewCountText;
	private TextView userNameText;
	private ImageView acceptIcon;
	public QuestionAnswerAdapter(Context context, List<QuestionAnswer> items, int layoutId) {
		super(context, items, layoutId);
	}
	
	@Override
	public void bindView(ViewHolder holder, QuestionAnswer item) {
		avatarIcon = (TCircleIcon) holder.findViewById(R.id.tc_icon_networkimageview);
		titleText = (TextView) holder.findViewById(R.id.tv_item_disease_title);
		contentText = (TextView) holder.findViewById(R.id.tv_content_textview);
		// The accept badge, counters and user name live inside the included info window, so they
		// are looked up from that view rather than from the holder.
		includeView = (View) holder.findViewById(R.id.include_infos_window_include);
		
		acceptIcon = (ImageView) includeView.findViewById(R.id.iv_accepter_imageview);
		commentCountText = (TextView) includeView.findViewById(R.id.tv_datawindow_comment_textview);
		viewCountText = (TextView) includeView.findViewById(R.id.tv_datawindow_number_textview);
		userNameText = (TextView) includeView.findViewById(R.id.tv_top_datawindow_title_textview);
		TextView leftSpecialText = (TextView) includeView.findViewById(R.id.tv_left_special_textview);
		TextView rightSpecialText = (TextView) includeView.findViewById(R.id.tv_right_special_textview);
		// The two special labels of the info window are hidden on every row.
		leftSpecialText.setVisibility(View.INVISIBLE);
		rightSpecialText.setVisibility(View.INVISIBLE);
		
		ImageLoader mImageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		
		// The tag is set even when there is no usable URL, so a pending response for the row's
		// previous item no longer matches and is dropped.
		avatarIcon.getmIconIV().setTag(item.getQuestionUserUrl());
		if (item.getQuestionUserUrl() != null && item.getQuestionUserUrl().startsWith("http")) {
			mImageLoader.get(item.getQuestionUserUrl(), getAvatarListener(avatarIcon.getmIconIV(), item.getQuestionUserUrl()));
		}else {
			// Non-http or null URLs show the default question picture without a network request.
			avatarIcon.getmIconIV().setImageDrawable(context.getResources().getDrawable(R.drawable.qa_default_pic));
		}
		// An accept value of 0 hides the badge and any other value shows it.
		if (item.getQuestionIsAccept() == 0) {
			acceptIcon.setVisibility(View.INVISIBLE);
		}else {
			acceptIcon.setVisibility(View.VISIBLE);
			acceptIcon.setBackgroundResource(R.drawable.qa_ask_accept);
		}
		titleText.setText(item.getQuestionTitle());
		
		String contentString = item.getQuestionBeginText();
		// Markers are stripped in two steps: "a##0b#3c" first loses "##0" to become "ab#3c", then
		// every '#' followed by one digit is removed, giving "abc"; the text must not be null.
		if (contentString.contains("##0")) {
			contentString = contentString.replace("##0", "");
		}
		
		contentText.setText(contentString.replaceAll("#[0-9]", ""));
		commentCountText.setText(String.valueOf(item.getQuestionCommentCount()));
		viewCountText.setText(String.valueOf(item.getQuestionPageViewCount()));
		userNameText.setText(item.getQuestionUserName());
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		avatarIcon.getmIconIV().setImageBitmap(response.getBitmap());
	}

	/**
	 * Wraps Volley's standard listener, which shows qa_default_pic until a bitmap arrives and also
	 * on error, and forwards each event only while the view's tag still equals url.
	 */
	private ImageLoader.ImageListener getAvatarListener(final ImageView view, final String url) {
		final ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, R.drawable.qa_default_pic, R.drawable.qa_default_pic);
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// url is non-null here, because bindView asks for a listener only with an http
				// URL.
				if (url.equals(view.getTag())) {
					listener.onResponse(response, isImmediate);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (url.equals(view.getTag())) {
					listener.onErrorResponse(error);
				}
			}
		};
	}
}
