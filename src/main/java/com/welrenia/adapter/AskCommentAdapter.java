/*
 * Lists a question's answer thread: row 0 shows the header comment with avatar, time, name, text
 * and floor label, and each later row shows one comment through a review layout. Tapping a
 * comment's span makes that comment the reply target with mode "3" and puts a "回复 name:" hint in
 * the shared input box. Tapping the header info area clears the box and resets the mode to "0".
 * The host reads getReplyMode and getReplyTarget when sending, and must call setInputEditText
 * before any row is tapped, since both click handlers use that field directly.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.AskComment;
import com.welrenia.util.PatUtils;
import com.welrenia.view.OthersReviewLayout;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

public class AskCommentAdapter extends BaseAdapter {
	private final String TAG = AskCommentAdapter.class.getSimpleName();
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_COMMENT = 1;
	private Context context;
	/**
	 * Comment being replied to; set when a comment span is tapped and cleared by resetReply.
	 */
	private AskComment replyTarget;
	private AskComment headerComment;
	private List<AskComment> comments;
	private int floor;
	private int pageSize;
	private EditText inputEditText;
	private String replyPrefix;
	/**
	 * Holds "0" until a comment span is tapped, which sets "3"; resetReply puts it back to "0".
	 */
	private String replyMode = "0";

	public AskCommentAdapter(Context context, AskComment headerComment,
			List<AskComment> comments, int floor, int pageSize) {
		this.context = context;
		this.headerComment = headerComment;
		this.comments = comments;
		this.floor = floor;
		this.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		// One row more than the list because the header takes position 0, so an empty comment list
		// still gives one row.
		return comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// position 0 is the header, comments start at position 1
		return position == 0 ? headerComment : comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Header and comment rows inflate different layouts, so they get separate view types and
		// the list never hands one kind of recycled view to the other; getViewTypeCount must stay
		// at 2 to match.
		return position == 0 ? AskCommentAdapter.TYPE_HEADER : AskCommentAdapter.TYPE_COMMENT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		com.android.volley.toolbox.ImageLoader loader = NetworkRequestManager
				.requireInstance().getImageLoader();
		if (type == AskCommentAdapter.TYPE_HEADER) {
			AskCommentAdapter.ReplyHolder holder = null;
			if (convertView == null) {
				holder = new AskCommentAdapter.ReplyHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_reply, null);
				holder.infoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_replyactivity_info_linearlayout);
				holder.icon = (VolleyImageView) convertView
						.findViewById(R.id.replydetail_owner_icon);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.postdetail_date);
				holder.content = (TextView) convertView
						.findViewById(R.id.replydetail_content);
				holder.userName = (TextView) convertView
						.findViewById(R.id.replydetail_owner_userName);
				holder.floorText = (TextView) convertView
						.findViewById(R.id.replydetail_owneroffset_TextView);
				holder.flagIcon = (TextView) convertView
						.findViewById(R.id.replydetail_postowner_flagicon);
				convertView.setTag(holder);
			} else
				holder = (AskCommentAdapter.ReplyHolder) convertView.getTag();
			// When there is no header comment the row is kept but made invisible, so it still
			// takes its space at the top.
			if (headerComment != null) {
				holder.icon
						.setDefaultImageResId(R.drawable.postdetail_default_icon);
				holder.icon
						.setErrorImageResId(R.drawable.postdetail_default_icon);
				if (headerComment.getAnswerHeaderPic() != null) {
					holder.icon.setImageUrl(headerComment.getAnswerHeaderPic(), loader);
				} else {
					// Without a header picture the avatar falls back to a default image on the
					// configured server host.
					String imgUrl = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
					holder.icon.setImageUrl(imgUrl, loader);
				}
				holder.dateText.setText(PatUtils.formatDateWithMinutes(headerComment
						.getAnswerTime()));
				holder.userName.setText(headerComment.getAnswerUsername());
				holder.content.setText(headerComment.getContent());
				// Floor label is the number plus "楼", e.g. floor 3 shows "3楼".
				holder.floorText.setText(new StringBuilder().append(floor)
						.append("楼").toString());
				// Set again on each bind; it empties and unfocuses the input, restores the default
				// hint and clears the reply state, so the next send goes to the header comment.
				holder.infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputEditText.setText("");
						inputEditText.clearFocus();
						inputEditText.setHint("Ta需要你的帮助写点什么吧！");
						resetReply();
					}
				});
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
		} else {
			AskCommentAdapter.CommentHolder holder = null;
			if (convertView == null) {
				holder = new AskCommentAdapter.CommentHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_comment, null);
				holder.reviewLayout = (OthersReviewLayout) convertView
						.findViewById(R.id.comment_OthersReviewLayout);
				convertView.setTag(holder);
			} else {
				holder = (AskCommentAdapter.CommentHolder) convertView.getTag();
			}
			AskComment comment = null;
			if (comments != null)
				comment = comments.get(position - 1);
			if (comment != null) {
				holder.reviewLayout.setContent1Text(comment);
				holder.reviewLayout
						.setOnEventSpanClick(new OthersReviewLayout.EventSpanClickListener() {
							@Override
							public void onSpanClick() {
								replyMode = "3";
								// The list is read again at tap time with the captured position,
								// so the target is whatever comment sits at that index when the
								// span is tapped.
								replyTarget = comments.get(position - 1);
								replyPrefix = new StringBuilder()
										.append("回复 ")
										.append(replyTarget.getAnswerUsername())
										.append(":").toString();
								// The same "回复 name:" prefix is stored on the target comment and
								// shown as the input hint.
								replyTarget.setmReplyhead(replyPrefix);
								inputEditText.setHint(replyPrefix);
								inputEditText.requestFocus();
							}
						});
			}
		}
		return convertView;
	}

	public String getReplyMode() {
		return replyMode;
	}

	public AskComment getReplyTarget() {
		return replyTarget;
	}

	public void setInputEditText(EditText inputEditText) {
		this.inputEditText = inputEditText;
	}

	/**
	 * Clears only the mode and target; the input text and hint are left as they are, which is why
	 * the header click sets them itself.
	 */
	public void resetReply() {
		this.replyMode = "0";
		this.replyTarget = null;
	}

	/**
	 * The holder classes are stored as the row tag, so recycled rows reuse the found views instead
	 * of searching the layout again.
	 */
	class CommentHolder {
		OthersReviewLayout reviewLayout;
	}

	class ReplyHolder {
		VolleyImageView icon;
		TextView userName;
		TextView dateText;
		TextView floorText;
		TextView flagIcon;
		TextView content;
		LinearLayout infoLayout;
	}
}
