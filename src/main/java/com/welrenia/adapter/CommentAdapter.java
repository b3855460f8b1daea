/*
 * List adapter for a post's detail screen: row 0 shows the post itself in the reply layout, and
 * every later row shows one comment. It also tracks who the user is replying to, for the caller to
 * read through getReplyType and getSelectedComment. Tapping the post row resets to replying to the
 * post. Tapping a span inside a comment row calls selectComment, which targets that comment. Both
 * click paths write to the EditText given by setCommentInput, so that setter must be called before
 * any row can be tapped.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.R;
import com.welrenia.bean.InfoComment;
import com.welrenia.util.PatUtils;
import com.welrenia.view.OthersReviewLayout;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

/**
 * <p>评论列表Adapter</p>
 * 
 */
public class CommentAdapter extends BaseAdapter {
	private final String TAG = CommentAdapter.class.getSimpleName();

	private Context context;
	// 帖子
	private InfoComment postInfo;

	// 评论列表
	private List<InfoComment> comments;
	/**
	 * 帖子发布者所在楼层
	 */
	private int floor;
	/**
	 * Row 0 uses the reply layout and all other rows use the comment layout; both values stay
	 * below getViewTypeCount (2) so the list can recycle each layout separately.
	 */
	private static final int VIEW_TYPE_REPLY = 0;
	private static final int VIEW_TYPE_COMMENT = 1;

	/**
	 * floor is the floor number printed in the post row, for example 1 gives "1楼".
	 */
	public CommentAdapter(Context context, InfoComment postInfo,
			List<InfoComment> comments, int floor, int mode) {
		this.context = context;
		this.postInfo = postInfo;
		this.comments = comments;
		this.floor = floor;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// One extra row sits in front of the comments for the post, so 3 comments give 4 rows;
		// comments must not be null here.
		return comments.size() + 1;// 包含回复条目
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return postInfo;
		} else {
			// Comment rows are shifted by one: position 1 maps to comments index 0.
			return comments.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 1.得到当前的条目类型
		int type = getItemViewType(position);

		ImageLoader mImageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		if (type == VIEW_TYPE_REPLY) {
			ReplyViewHolder replyHolder;
			// A new view is inflated only when nothing is recycled; because view types are kept
			// apart, a recycled view here always carries a ReplyViewHolder in its tag.
			if (convertView == null) {
				replyHolder = new ReplyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_reply, null);
				replyHolder.infoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_replyactivity_info_linearlayout);
				replyHolder.ownerIcon = (VolleyImageView) convertView
						.findViewById(R.id.replydetail_owner_icon);
				replyHolder.dateView = (TextView) convertView
						.findViewById(R.id.postdetail_date);
				replyHolder.contentView = (TextView) convertView
						.findViewById(R.id.replydetail_content);
				replyHolder.userNameView = (TextView) convertView
						.findViewById(R.id.replydetail_owner_userName);
				replyHolder.floorView = (TextView) convertView
						.findViewById(R.id.replydetail_owneroffset_TextView);
				replyHolder.ownerFlagView = (TextView) convertView
						.findViewById(R.id.replydetail_postowner_flagicon);
				convertView.setTag(replyHolder);
			} else {
				replyHolder = (ReplyViewHolder) convertView.getTag();
			}
			// 帖子
			if (postInfo != null) {

				// 楼主头像
				replyHolder.ownerIcon.setDefaultImageResId(R.drawable.postdetail_default_icon);
				replyHolder.ownerIcon.setErrorImageResId(R.drawable.postdetail_default_icon);
				// A post without a head picture gets the default user icon from the configured
				// server host instead.
				if (postInfo.getHeadPic() != null) {
					replyHolder.ownerIcon.setImageUrl(postInfo
							.getHeadPic(), mImageLoader);
				} else {
					replyHolder.ownerIcon
							.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png",
									mImageLoader);
				}
				
				replyHolder.dateView.setText(PatUtils.formatDateWithMinutes(postInfo
						.getCommentTime()));
				replyHolder.userNameView.setText(postInfo.getUsername());
				replyHolder.contentView.setText(postInfo.getContent());
				replyHolder.floorView.setText(String.valueOf(floor) + "楼");
				// Tapping the post row empties and unfocuses the input, restores the generic hint
				// and drops any selected comment, so the next send replies to the post.
				replyHolder.infoLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "pinglun");
						commentInput.setText("");
						commentInput.clearFocus();
						commentInput.setHint("我也说一句...");
						resetReplyState();

					}
				});
				convertView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row's space when there is no post.
				convertView.setVisibility(View.INVISIBLE);
			}

		} else {
			CommentReviewHolder ordinaryHolder;
			if (convertView == null) {
				ordinaryHolder = new CommentReviewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_comment, null);
				ordinaryHolder.reviewLayout = (OthersReviewLayout) convertView
						.findViewById(R.id.comment_OthersReviewLayout);
				convertView.setTag(ordinaryHolder);
			} else {
				ordinaryHolder = (CommentReviewHolder) convertView.getTag();
			}
			// 根据位置得到评论的Bean数据
			InfoComment comment = null;
			if (comments != null) {
				comment = comments.get(position - 1);
			}

			if (comment != null) {
				ordinaryHolder.reviewLayout.setContent1Text(comment);
				ordinaryHolder.reviewLayout
						.setOnEventSpanClick(new OthersReviewLayout.EventSpanClickListener() {

							@Override
							public void onSpanClick() {
								// The list is read again at click time, so this selects whatever
								// comment sits at that index when the span is tapped.
								selectComment(comments.get(position - 1));
							}
						});
			}
		}

		return convertView;
	}

	/**
	 * Switches the reply target to one comment: type "3", stores the comment, builds the hint "回复
	 * name:", records that hint on the comment itself and focuses the input.
	 */
	public void selectComment(InfoComment comment) {
		replyType = "3";
		selectedComment = comment;
		replyHint = "回复 "
				+ selectedComment.getUsername() + ":";
		selectedComment.setmReplyhead(replyHint);
		commentInput.setHint(replyHint);
		commentInput.requestFocus();
	}

	// 回复的类型 (0: 帖子; 3:层主评论)
	private String replyType = "0";

	/**
	 * Returns "0" unless a comment has been selected since the last reset.
	 */
	public String getReplyType() {
		return this.replyType;
	}

	// 当前选择的评论（回复其他人）
	private InfoComment selectedComment;
	private String replyHint;

	public InfoComment getSelectedComment() {
		return selectedComment;
	}

	/**
	 * 评论输入框
	 */
	private EditText commentInput;

	/**
	 * Must be called before any click handler runs, since both selectComment and the post row's
	 * listener use this field directly.
	 */
	public void setCommentInput(EditText commentInput) {
		this.commentInput = commentInput;
	}

	/**
	 * 重置
	 */
	public void resetReplyState() {
		// Only the target is cleared here; the input's hint and text are left for the caller to
		// reset, as the post row's click handler does before calling this.
		replyType = "0";
		selectedComment = null;
	}

	private int mode = 0;


	/**
	 * Holds the views of the post row, cached in the row's tag so a recycled view skips the
	 * findViewById lookups.
	 */
	class ReplyViewHolder {

		LinearLayout infoLayout;
		VolleyImageView ownerIcon;
		TextView dateView;
		TextView contentView;
		TextView userNameView;
		TextView floorView;
		TextView ownerFlagView;

	}

	class CommentReviewHolder {
		OthersReviewLayout reviewLayout;
	}
}
