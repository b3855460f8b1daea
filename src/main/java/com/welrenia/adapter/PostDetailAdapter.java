/*
 * Feeds a post-detail list: row 0 renders the post itself, and each later row renders the comment
 * at index position minus one. The post body is split at [video] and IMG markers into text views,
 * network images and an audio player, in the order the markers appear. Comment rows show up to
 * three sub-comments. Tapping a comment's text or a sub-comment's span fills the reply state
 * (type, target comment, positions) and retargets the reply input. The host reads that state
 * through the getters and clears it with resetReply. setReplyInput has to be called before any
 * such tap.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.activity.ReplyActivity;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.activity.ViewPictureActivity;
import com.welrenia.activity.infosDetailActivity;
import com.welrenia.bean.InfoComment;
import com.welrenia.bean.Infos;
import com.welrenia.util.AppConstants;
import com.welrenia.util.PatUtils;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.CustomNetWorkImage;
import com.welrenia.view.OthersReviewLayout;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class PostDetailAdapter extends BaseAdapter {
	private final String logTag="PostDetailAdapter";
	
	/**
	 * Two view types keep recycled post and comment rows apart, so each getTag cast sees the
	 * holder class built for that type.
	 */
	private static final int TYPE_OWN = 0;
	private static final int TYPE_OTHERS = 1;

	private Context context;
	private List<InfoComment> comments;
	private Infos infos;
	private String replyHint;

	/**
	 * Index of the tapped sub-comment within its parent's list; only sub-comment taps set it.
	 */
	private int replyParentPosition;
	/**
	 * List row of the comment being replied to, set by both comment-text and sub-comment taps.
	 */
	private int replyPosition;

	private UserPreferences fileCache;

	/**
	 * Most recently created audio player; stopVoice stops only this one.
	 */
	private RecordPlayRelativeLayout recordLayout;
	/**
	 * Reply kind read by the host: "0" after reset, "2" for a top-level comment, "3" for a
	 * sub-comment.
	 */
	private String replyType = "0";
	
	private EditText replyInput;
	private InfoComment replyComment;

	/**
	 * Rows recorded by the more link's click handler; the comment bind checks this list.
	 */
	private List<Integer> expandedPositions = new ArrayList<Integer>();
	private int lastPosition;
	private float density;
	private String content;
	private String videoContent;
	/**
	 * Number of IMG markers before the first [video] marker, computed only while rendering a video
	 * placed mid-text.
	 */
	private int imageCount;
	private int clickedPosition;

	private String draftText;
	
	private String  imageTag="[IMG]";
	private String videoTag="[video]";
	
	/**
	 * Inside getView a local variable of the same name shadows this field; the helper methods use
	 * the field.
	 */
	final ImageLoader imageLoader = NetworkRequestManager.requireInstance()
			.getImageLoader();

	public PostDetailAdapter(Context context, List<InfoComment> comments,
			Infos infos) {
		this.context = context;
		this.comments = comments;
		this.infos = infos;

		expandedPositions.clear();
		fileCache = UserPreferences.getInstance(context);
	}

	public Infos getInfos() {
		return infos;
	}

	public void setInfos(Infos infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		// One extra row for the post, so an empty comment list still yields a count of 1.
		return comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 maps to the post and row n to comments[n-1], e.g. row 3 gives the third comment.
		return position == 0 ? infos : comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_OWN : TYPE_OTHERS;
	}

	@Override
	public int getViewTypeCount() {
		int typeCount = 2;
		return typeCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);
		NetworkImageView avatar = null;
		ImageLoader imageLoader = NetworkRequestManager.requireInstance()
				.getImageLoader();
		// -1 marks that no comment user id has been parsed for this row.
		int uid = -1;
		if (itemViewType == TYPE_OWN) {
			final OwnItemHolder ownItemHolder;
			if (convertView == null) {
				ownItemHolder = new OwnItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_postdetail_own, null);
				ownItemHolder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_infos_externcontent_linearlayout);
				ownItemHolder.title = (TextView) convertView
						.findViewById(R.id.tv_infos_posttitle_textview);

				convertView.setTag(ownItemHolder);
			} else {
				ownItemHolder = (OwnItemHolder) convertView.getTag();
			}

			// A missing post or an empty body hides the row but keeps its height.
			if (infos == null || infos.getContent() == null
					|| TextUtils.isEmpty(infos.getContent())) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				ownItemHolder.title.setText(infos.getInfoTitle());

				// A recycled row still holds the views built for its last bind, so they are
				// removed before rebuilding.
				ownItemHolder.contentLayout.removeAllViews();
				
				List<String> url = new ArrayList<String>();

							// Without image URLs an empty list is used, so the body must then
							// contain no IMG markers for addContentViews to find a URL.
							if (infos.getInfoImageUrls() != null) {
								url = infos.getInfoImageUrls();

							}
			
							
						 content = infos.getContent();
						// Case selection: [video] at the start puts the player first, at the end
						// puts it last, and elsewhere puts it between the pieces. With only image
						// markers the whole body goes through addContentViews, and with neither
						// marker it becomes one text view.
						if (content.contains(videoTag)||content.contains(imageTag)){
							
							if (content.contains(videoTag) ){
							
									if (content.startsWith(videoTag)){
										addVoicePlayer(ownItemHolder.contentLayout,infos);
										
									    // replace removes every [video] occurrence, and only one
									    // player is added in this case.
									    videoContent =content.replace(videoTag, "");
										
										addContentViews(ownItemHolder.contentLayout, videoContent, url);
									}else if (content.endsWith(videoTag)) {
										
										 videoContent =content.replace(videoTag, "");
											
											addContentViews(ownItemHolder.contentLayout, videoContent, url);
										addVoicePlayer(ownItemHolder.contentLayout,infos);
										
										
									}else {
										// Splitting on the [video] marker splits the images too. The first
										// piece uses the first imageCount URLs and later pieces
										// get the rest, e.g. "a[IMG]b[video]c[IMG]" with 2 URLs:
										// the first piece uses url[0] and urlold holds url[1].
										String[] strs=content.split("\\[video\\]");
										List<String> urlold=new ArrayList<String>();
										
										for (int i = 0; i < strs.length; i++) {
											if (i==0){
												
												String videooldcontent=strs[i];
												// Marker count from split length, e.g. "a[IMG]b"
												// splits into 2 pieces, so 1 image.
												imageCount=videooldcontent.split("IMG").length-1;
												
												Log.d(logTag, "num====="+imageCount +"imageurl.size=="+url.size() );
												
												addContentViews(ownItemHolder.contentLayout, videooldcontent, url);
												
												// When imageCount equals or exceeds the URL count,
												// urlold stays empty, so the later pieces must then
												// hold no IMG markers.
												if (imageCount<url.size()) {
													 
													// 视频之后的片段使用剩余的图片地址
													for (int j = imageCount; j < url.size(); j++) {
														
														urlold.add(url.get(j));
													}
													 
													
													
												}
												
												// The player sits right after the first piece and
												// before every later piece.
												addVoicePlayer(ownItemHolder.contentLayout,infos);
											}else {
												
												
												// Each later piece takes its images from urlold,
												// starting at index 0.
												addContentViews(ownItemHolder.contentLayout, strs[i], urlold);
												
											}
											
										}
									}
									
									
									
								
							}else {
								if (!content.contains(videoTag)) {
									
									addContentViews(ownItemHolder.contentLayout,content, url);
								}
								
								
							}
						}else{
						
							
						// No markers at all: the body becomes one selectable text view, with no
						// tag trimming.
						TextView contentView = createTextView(content);

						ownItemHolder.contentLayout.addView(contentView);
						}
					

				convertView.setVisibility(View.VISIBLE);

			}

		} else {
			
			final OthersItemHolder othersItemHolder;
			if (convertView == null) {
				othersItemHolder = new OthersItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_postdetail_others, null);
				othersItemHolder.replyNum = (TextView) convertView
						.findViewById(R.id.postdetail_otherreview_num);
				othersItemHolder.contentText = (TextView) convertView
						.findViewById(R.id.postdetail_postotherscontent_textview);
				othersItemHolder.dateText = (TextView) convertView
						.findViewById(R.id.postdetail_replay_date);
				othersItemHolder.reviewLayout = (LinearLayout) convertView
						.findViewById(R.id.postdetail_others_reviewlayout);
				othersItemHolder.avatar = (VolleyImageView) convertView
						.findViewById(R.id.postdetail_others_UserIcon);				
				othersItemHolder.floorText = (TextView) convertView
						.findViewById(R.id.postdetail_othersoffset_TextView);
				othersItemHolder.userName = (TextView) convertView
						.findViewById(R.id.postdetail_others_userName);
				othersItemHolder.moreReviews = (LinearLayout) convertView
						.findViewById(R.id.postdetail_replay_reviewmore);
				othersItemHolder.replyButton = (RelativeLayout) convertView
						.findViewById(R.id.postdetail_replay);
				othersItemHolder.ownerText=(TextView) convertView
						.findViewById(R.id.postdetail_othersisowner_TextView);

				convertView.setTag(othersItemHolder);
			} else {
				othersItemHolder = (OthersItemHolder) convertView.getTag();
			}

			InfoComment comment = null;
			String headPic = null;
			if(comments !=null){
				Log.d(logTag, comments.toString());
				comment = comments.get(position - 1);
				// The reply button shows only for more than three sub-comments, which is more than
				// the three rendered below.
				if (comment.getSubComments() != null && comment.getSubComments().size() > 3) {
					othersItemHolder.replyButton.setVisibility(View.VISIBLE);
				} else {
					othersItemHolder.replyButton.setVisibility(View.INVISIBLE);
				}
			}
	


			if (comment != null) {

				// The user id must be a decimal integer string, or parseInt throws
				// NumberFormatException; the value feeds the avatar click.
				uid = Integer.parseInt(comment.getUserId());

				// replyNum counts rows, post row included, minus 3, e.g. 5 comments give a count
				// of 6 and show 3. The more link is set to GONE in either branch.
				if (!expandedPositions.contains(position) && getCount() > 3) {
					othersItemHolder.moreReviews.setVisibility(View.GONE);
					othersItemHolder.replyNum.setText(String
							.valueOf(getCount() - 3));

				} else {
					othersItemHolder.moreReviews.setVisibility(View.GONE);

				}

				othersItemHolder.contentText.setText(comment.getContent());
				// Tapping the text targets this comment with reply type "2". The comment is read
				// again by position at tap time, so a list swapped in by setComments is the one
				// used.
				othersItemHolder.contentText
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String contentname = comments.get(position - 1)
										.getUsername();
								replyComment = comments.get(position - 1);

								replyHint = "回复 " + contentname + ":";

								replyType = "2";
								replyPosition = position;
								replyInput.setHint(replyHint);
								replyInput.requestFocus();

							}
						});
				othersItemHolder.dateText.setText(PatUtils
						.formatDateWithMinutes(comment.getCommentTime()));
				othersItemHolder
						.avatar.setDefaultImageResId(R.drawable.postdetail_default_icon);

				othersItemHolder
						.avatar.setErrorImageResId(R.drawable.postdetail_default_icon);
				
				// Avatar source: an http URL from the comment, the app default for user id "0",
				// and otherwise a fixed no-image file on the configured host.
				if(comment.getHeadPic()!=null &&comment.getHeadPic().startsWith("http"))
				{
					headPic = comment.getHeadPic();
					othersItemHolder.avatar.setImageUrl(headPic, imageLoader);
				}else if (comment.getUserId().equals(String.valueOf(0))) {
					
					headPic=AppConstants.DEFAULT_USER_PIC_URL;
					othersItemHolder.avatar.setImageUrl(headPic, imageLoader);
				} else {
					headPic="http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
					othersItemHolder.avatar.setImageUrl(headPic, imageLoader);
				}
				
				othersItemHolder.ownerText
						.setVisibility(View.INVISIBLE);
				
				avatar = othersItemHolder.avatar;
				// The post counts as floor 1, so row 1 shows "2楼".
				othersItemHolder.floorText.setText(position + 1
						+ "楼");
				othersItemHolder.userName.setText(comment.getUsername());
				othersItemHolder.reviewLayout.removeAllViews();

				if (comment.getSubComments() != null){
					final int index = position;
					final InfoComment infoComment = comment;
					// Only the first three sub-comments are added, each keeping its index i for
					// reply targeting.
					for (int i = 0; i < comment.getSubComments().size(); i++) {
						if (i < 3) {
							final InfoComment subComment = comment.getSubComments().get(i);
							
							addSubComment(index, i, othersItemHolder.reviewLayout, infoComment, subComment);
						}
					}
				}
				final InfoComment parentComment = comment;
				othersItemHolder.replyButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the whole parent comment and its list row to
								// ReplyActivity.
								openReply(parentComment, position);

							}
						});
				
				othersItemHolder.moreReviews.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records the row and refreshes, so the next bind sees it in
						// expandedPositions.
						clickedPosition = position;
						expandedPositions.add(clickedPosition);
						notifyDataSetChanged();
						
					}
				});
					
				
			}

		}

		

		if (avatar != null) {
			final int finalUserId = uid;
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids -1 and 0 open no profile; 0 is also the id that gets the default avatar
					// above.
					if (finalUserId == -1 || finalUserId == 0) {
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("userId", finalUserId);
					intent.setClass(context,
							UserDetailInfoActivtiy.class);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * Adds one sub-comment view to the comment's review layout. position is the comment's list
	 * row, and index is the sub-comment's place in its parent.
	 */
	private void addSubComment(final int position, final int index,
			LinearLayout parentView, final InfoComment parentComment, final InfoComment subComment) {
		
		final OthersReviewLayout reviewLayout = new OthersReviewLayout(context);
		reviewLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		parentView.addView(reviewLayout);

		reviewLayout.setContent1Text(subComment);
		reviewLayout
				.setOnEventSpanClick(new OthersReviewLayout.EventSpanClickListener() {

					@Override
					public void onSpanClick() {

						replyParentPosition = index;
						replyPosition = position;
						replyComment = subComment;
						// Writes onto the shared sub-comment object, so the host can read which
						// comment it answers; the hint is stored on it as well.
						replyComment.setParentId(parentComment.getCommentId());
						replyHint = "回复 " + subComment.getUsername() + ":";
						replyComment.setmReplyhead(replyHint);
						replyType = "3";
						replyInput.setHint(replyHint);
						replyInput.requestFocus();
					}
				});

	}

	/**
	 * Splits on the bare text IMG and puts url[i] after piece i, so it needs at least as many URLs
	 * as markers. Example "a[IMG]b": the pieces "a[" and "]b" give text a, image url[0], then text
	 * b.
	 */
	private void addContentViews(LinearLayout parentView,
			String content,List<String> url) {

		if (!content.contains("IMG")) {
			TextView contentView = createTextView(trimTagMarkers(content));
			parentView.addView(contentView);
		} else {

			String[] strs = content.split("IMG");
			NetworkImageView picView;
			
			for (int i = 0; i < strs.length; i++) {
				
				// A one-character first piece means the body starts with a marker, e.g. "[IMG]b"
				// gives "[" first, so only the image url[0] is added for that piece.
				if (strs[i].length()==1&&i==0) {
					picView = createImageView(imageLoader, url.get(i));
					parentView.addView(picView);
				}else {
					// When the content ends in IMG, every piece gets its text followed by the
					// image at the same index.
					if (content.endsWith("IMG")) {
						TextView contentView = createTextView(trimTagMarkers(strs[i]));
						parentView.addView(contentView);
						picView = createImageView(imageLoader, url.get(i));
						parentView.addView(picView);
					}else {
						
							// Otherwise every piece but the last is followed by its image, and the
							// last piece is text only.
							if (i < strs.length - 1) {

								TextView contentView = createTextView(trimTagMarkers(strs[i]));
								parentView.addView(contentView);

								picView = createImageView(imageLoader, url.get(i));
								parentView.addView(picView);

							} else {

								TextView contentView = createTextView(trimTagMarkers(strs[i]));
								parentView.addView(contentView);

							}
						}
					}
					
					
			}

		}
	}

	/**
	 * Used on pieces cut at "IMG", which end with "[" or start with "]". A
	 * one-character piece becomes empty.
	 */
	public String trimTagMarkers(String subString) {

		// E.g. "a[" becomes "a", "]b" becomes "b", and "]a[" loses both ends to become "a".
		if (subString.endsWith("[")) {
			if (subString.length()>1) {
				subString = subString.substring(0, subString.length()-1);
			}else {
				subString="";
			}
			
		}
		Log.d(logTag, "subString="+subString);
        if (subString.startsWith("]")){
        	if (subString.length()>1) {
        		  
				subString = subString.substring(1);
			
			}else{
                subString="";
				
			}
		}
		return subString;
	}

	/**
	 * Uses only the first audio URL, so it needs a non-empty audio list. The new player replaces
	 * the one that stopVoice will stop.
	 */
	private void addVoicePlayer(LinearLayout parentView, Infos infos) {
		recordLayout = new RecordPlayRelativeLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) context.getResources().getDimension(
				R.dimen.margin_normal);
		recordLayout.setLayoutParams(params);
		recordLayout.setMicPath((String) infos.getInfoAudioUrls().get(0));
		// Passes that same URL, with the name voiceAddress, to the preferences helper.
		fileCache.storeOrLoadValue(infos.getInfoAudioUrls().get(0),"voiceAddress", 1);
		parentView.addView(recordLayout);

	}

	private TextView createTextView(String text) {
		TextView textView = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) context.getResources().getDimension(
				R.dimen.margin_normal);
		textView.setLayoutParams(params);
		textView.setTextSize(16);
		textView.setText(text);
		textView.setTextIsSelectable(true);
		density = context.getResources().getDisplayMetrics().density;
		textView.setTextColor(context.getResources().getColor(
				R.color.text_color_perfect));
		// With multiplier 0 the line height comes from the added 25dp alone; density converts it
		// to pixels, e.g. 25 * 2.0 = 50.
		textView.setLineSpacing(25 * density, 0);

		return textView;

	}

	private NetworkImageView createImageView(final ImageLoader imageLoader,
			final String url) {

		CustomNetWorkImage image = new CustomNetWorkImage(context);

		// Fallback drawables for this listener request; setImageUrl below loads the same URL again
		// with defaultpic placeholders.
		ImageListener listener = ImageLoader.getImageListener(image,
				R.drawable.no_picture, R.drawable.no_picture);

		imageLoader.get(url, listener);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) context.getResources().getDimension(
				R.dimen.margin_normal);
		image.setDefaultImageResId(R.drawable.defaultpic);
		image.setErrorImageResId(R.drawable.defaultpic);
		image.setLayoutParams(params);
		image.setImageUrl(url, imageLoader);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, ViewPictureActivity.class);
				// NEW_TASK allows starting the activity from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("UserIcon", url);
				context.startActivity(intent);
			}
		});

		return image;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	class OwnItemHolder {
		LinearLayout contentLayout;
		TextView title;
		ImageView icon;
		TextView subtitle;
		TextView detail;
		ImageButton button;
	}

	class OthersItemHolder {

		VolleyImageView avatar;
		TextView floorText;
		TextView userName;
		TextView contentText;
		TextView dateText;
		LinearLayout reviewLayout;
		LinearLayout moreReviews;
		RelativeLayout replyButton;
		TextView replyNum;
		TextView ownerText;
	}

	public void stopVoice() {
		// Null until some post body with a [video] marker has been rendered.
		if (recordLayout != null) {
			recordLayout.stopPlayback();
		}
	}

	public void setComments(List<InfoComment> comments) {
		// Swapping the list and refreshing rebinds every visible row against the new comments.
		this.comments = comments;
		notifyDataSetChanged();
	}
	
	/**
	 * Needs the context to be an infosDetailActivity; the result returns to that activity under
	 * request code 2009.
	 */
	private void openReply(InfoComment comment, int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("reply_data", comment);
		bundle.putInt("reply_position", position);
		intent.putExtras(bundle);
		intent.setClass(context, ReplyActivity.class);
		((infosDetailActivity) context).startActivityForResult(intent, 2009);
	}

	/**
	 * Must be set before any comment tap, since those handlers set the hint on this input and
	 * focus it.
	 */
	public void setReplyInput(EditText replyInput) {
		this.replyInput = replyInput;
	}

	public String getReplyType() {
		return replyType;
	}

	public InfoComment getReplyComment() {
		return replyComment;
	}

	public int getReplyParentPosition() {
		return replyParentPosition;
	}

	public int getReplyPosition() {
		return replyPosition;
	}

	/**
	 * Clears the type, the target comment and the parent index; replyPosition keeps its last
	 * value.
	 */
	public void resetReply() {
		replyParentPosition = 0;
		replyComment = null;
		replyType = "0";
	}
}
