/*
 * Drives a two-type list for one post's detail page: row 0 shows the post itself and rows 1 onward
 * show its replies. The post row rebuilds its body on every bind. It splits the content on voice
 * markers ("##0") and image markers ("#" plus an image index) into text views, image views and
 * voice players, appended in order. Reply rows show up to three comments until their "more" bar is
 * tapped. Tapping a reply or a comment opens ReplyActivity for a result and records lastReplyIndex
 * for the host. The host context must be a PostDetailActivity, because opening a reply and
 * deleting the post both cast it to one.
 */
package com.welrenia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.ReplyActivity;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.activity.ViewPictureActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Comment;
import com.welrenia.bean.Post;
import com.welrenia.bean.Reply;
import com.welrenia.util.DateUtils;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.CustomNetWorkImage;
import com.welrenia.view.OthersReviewLayout;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 帖子详情adapter
 */
public class PostDetailAdapter3 extends BaseAdapter implements OnClickListener {
    private final String TAG = "PostDetailAdapter";
    private Context context = null;
    private Post post;
    private List<Reply> replies = null;
    public final static int REPLY_REQUEST_CODE = 10056;

    /**
     * Index of the next image marker and image URL to place. It is reset to 0 at the start of each
     * post-row bind and advanced by addContentPart, so it carries across content parts.
     */
    private int imageIndex = 0;
    /**
     * The body split into the pieces that lie between voice markers; it is rebuilt on each
     * post-row bind.
     */
    private String[] contentParts;
    /**
     * The part of the current piece not yet rendered. addContentPart consumes it and sets it to ""
     * when nothing is left.
     */
    private String currentPart;
    private final static int VIEW_TYPE_POST = 0;
    private final static int VIEW_TYPE_REPLY = 1;
    /**
     * Index in replies of the reply last opened in ReplyActivity, exposed through
     * getLastReplyIndex.
     */
    private int lastReplyIndex;

    /**
     * List positions (not reply indices) whose comments are fully expanded. The list is cleared
     * only in the constructor, so entries stay tied to row positions when setReplies replaces the
     * data.
     */
    private List<Integer> expandedPositions = new ArrayList<Integer>();
    private int expandedPosition;
    /**
     * Only the most recently created voice player is kept here, so stopVoicePlayback stops that
     * one.
     */
    private RecordPlayRelativeLayout mRecordPlayRelativeLayout;
    private UserPreferences userpre;

    public PostDetailAdapter3(Context context, List<Reply> replies, Post post) {
        this.context = context;
        this.replies = replies;
        this.post = post;
        expandedPositions.clear();
        userpre = UserPreferences.getInstance(context);
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    @Override
    public int getCount() {
        // One post row plus one row per reply, so an empty reply list still gives 1. replies must
        // not be null here.
        return replies.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // 第0项是主贴，回复从第1项开始
        return position == 0 ? post : replies.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types make the list recycle post-row views only for the post row and reply
        // views only for replies, so the getTag casts below get the matching holder type.
        return position == 0 ? VIEW_TYPE_POST : VIEW_TYPE_REPLY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ImageLoader imageLoader = NetworkRequestManager.requireInstance()
                .getImageLoader();
        NetworkImageView avatarImageView = null;
        int userId = -1;
        if (type == VIEW_TYPE_POST) {
            // 加载普通详情
            OwnPostHolder holder;
            if (convertView == null) {
                holder = new OwnPostHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_postdetail_own1, null);
                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.postdetail_externcontent);
                holder.avatar = (NetworkImageView) convertView
                        .findViewById(R.id.postdetail_owner_icon);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.postdetail_posttitle_textview);
                holder.userNameView = (TextView) convertView
                        .findViewById(R.id.postdetail_owner_userName);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.postdetail_date);
                holder.deleteButton = (ImageButton) convertView
                        .findViewById(R.id.post_delete);

                convertView.setTag(holder);
            } else {
                holder = (OwnPostHolder) convertView.getTag();
            }

            // Each post bind restarts image numbering at 0, because the first marker searched for
            // is "#0".
            imageIndex = 0;
            if (post != null) {
                userId = post.getUserId();
                holder.userNameView.setText(post.getUserName());
                holder.avatar
                        .setDefaultImageResId(R.drawable.postdetail_default_icon);
                holder.avatar
                        .setErrorImageResId(R.drawable.postdetail_default_icon);
                if (post.getUserIcon() != null
                        && post.getUserIcon().startsWith("http")) {
                    holder.avatar.setImageUrl(post.getUserIcon(), imageLoader);
                }
                // The delete button shows only for the post's author. INVISIBLE, rather than GONE,
                // keeps its space in the layout.
                if (post.getUserId() == PKMApplication.getCurrentUserId()) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(this);
                } else {
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }

                holder.titleView.setText(post.getPostTitle());
                holder.dateView.setText(DateUtils.formatTimestamp(
                        3, post.getPostDate()));
                // The body views are rebuilt from scratch on every bind, so the children left in a
                // recycled view are removed first.
                holder.contentLayout.removeAllViews();
                // The content is split on "##0" only when the post has a voice clip. Without one,
                // the whole body is a single part.
                if (post.getVoiceUrl() != null) {
                    splitContentParts(post.getPostContent());
                } else {
                    contentParts = new String[]{post.getPostContent()};
                }
                List<String> imagesUrl = new ArrayList<String>();
                if (post.getImageUrls() != null) {
                    imagesUrl = post.getImageUrls();
                }

                if (post.getVoiceUrl() != null) {
                    // A body that starts with "##0" gets a player before any text.
                    // splitContentParts drops the empty leading part that this marker leaves, so
                    // "##0Hi" becomes ["Hi"].
                    if (post.getPostContent().indexOf("##0") == 0) {
                        Log.d(TAG, "第一个加声音的地方！");
                        addVoicePlayer(holder.contentLayout);
                    }
                }
                // The outer loop walks the voice-delimited parts, adds a player between
                // consecutive parts, and stops at an empty part. The inner loop starts at
                // imageIndex, so images placed by an earlier part are not reused. j stays equal to
                // imageIndex, because each addContentPart call either advances imageIndex or
                // empties currentPart, and an empty currentPart ends the loop.
                for (int i = 0; i < contentParts.length; i++) {
                    currentPart = contentParts[i];
                    if (currentPart.equals("")) {
                        break;
                    }
                    // Example with two URLs and the part "#0Nice#1". The first call finds "#0" at
                    // the start, adds image 0 and leaves "Nice#1". The second call finds "#1" at
                    // the end, adds the text "Nice" and then image 1, and empties the part, so
                    // nothing is left for the text view below.
                    for (int j = imageIndex; j < imagesUrl.size(); j++) {
                        addContentPart(holder.contentLayout, imagesUrl.get(j),
                                imageLoader);
                        if (currentPart.equals("")) {
                            break;
                        }
                    }
                    // Adds the text left after the last matched marker, or the whole remaining
                    // part when the image URLs have run out.
                    if (!currentPart.equals("")) {
                        holder.contentLayout.addView(createTextView(currentPart));
                    }
                    if (i != contentParts.length - 1) {
                        Log.d(TAG, "第二个加声音的地方！");
                        if (post.getVoiceUrl() != null) {
                            addVoicePlayer(holder.contentLayout);
                        }
                    }
                }
                // A trailing "##0" adds one more player at the end. String.split drops trailing
                // empty strings, so "Hi##0" gives only ["Hi"] and the loop above adds no player
                // for it. A lone "##0" already has its player from the leading marker.
                if (post.getPostContent().endsWith("##0") && post.getPostContent().length() > 3) {
                    Log.d(TAG, "##0");
                    Log.d(TAG, "第三个加声音的地方！");
                    if (post.getVoiceUrl() != null) {
                        addVoicePlayer(holder.contentLayout);
                    }
                }
                // Only the post and reply branches set avatarImageView, so the avatar tap listener
                // below is attached only when there is a real post or reply.
                avatarImageView = holder.avatar;
                convertView.setVisibility(View.VISIBLE);
            } else {
                // With no post, the row stays in the list but is hidden.
                convertView.setVisibility(View.INVISIBLE);
            }

        } else {
            OtherReplyHolder holder;
            if (convertView == null) {
                holder = new OtherReplyHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_postdetail_others, null);
                holder.reviewCountView = (TextView) convertView
                        .findViewById(R.id.postdetail_otherreview_num);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.postdetail_postotherscontent_textview);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.postdetail_replay_date);
                holder.reviewLayout = (LinearLayout) convertView
                        .findViewById(R.id.postdetail_others_reviewlayout);
                holder.avatar = (VolleyImageView) convertView
                        .findViewById(R.id.postdetail_others_UserIcon);

                holder.floorView = (TextView) convertView
                        .findViewById(R.id.postdetail_othersoffset_TextView);
                holder.userNameView = (TextView) convertView
                        .findViewById(R.id.postdetail_others_userName);
                holder.moreLayout = (LinearLayout) convertView
                        .findViewById(R.id.postdetail_replay_reviewmore);
                holder.replyLayout = (RelativeLayout) convertView
                        .findViewById(R.id.postdetail_replay);
                holder.ownerView = (TextView) convertView
                        .findViewById(R.id.postdetail_othersisowner_TextView);
                convertView.setTag(holder);
            } else {
                holder = (OtherReplyHolder) convertView.getTag();
            }

            Reply reply = null;
            if (replies != null) {
                // List position p maps to replies index p - 1, because row 0 is the post.
                reply = replies.get(position - 1);
            }
            if (reply != null) {
                userId = reply.getUserId();
                // The "more" bar appears only for rows that are not expanded and have more than
                // three comments. It shows how many comments are hidden; for example, 5 comments
                // gives "2".
                if (!expandedPositions.contains(position)
                        && reply.getCommentCount() > 3) {
                    holder.moreLayout.setVisibility(View.VISIBLE);
                    holder.reviewCountView.setText(reply.getCommentCount() - 3
                            + "");
                } else {
                    holder.moreLayout.setVisibility(View.GONE);
                }
                holder.contentView.setText(reply.getContent());
                holder.dateView.setText(DateUtils.formatTimestamp(
                        2, reply.getReplyDate()));
                holder.avatar
                        .setDefaultImageResId(R.drawable.postdetail_default_icon);
                holder.avatar
                        .setErrorImageResId(R.drawable.postdetail_default_icon);
                if (reply.getUserIcon() != null
                        && reply.getUserIcon().startsWith("http")) {
                    holder.avatar.setImageUrl(reply.getUserIcon(), imageLoader);
                } else {
                    // A missing or non-http icon loads the server's default image URL. The post
                    // row, by contrast, keeps its local default drawable in that case.
                    holder.avatar
                            .setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png",
                                    imageLoader);
                }

                // 判断用户是不是楼主
                if (userId == this.post.getUserId()) {
                    holder.ownerView.setVisibility(View.VISIBLE);
                } else {
                    holder.ownerView.setVisibility(View.INVISIBLE);
                }
                avatarImageView = holder.avatar;

                // The floor label is position + 1, so the first reply (position 1) reads "2楼".
                holder.floorView.setText((position + 1) + "楼");

                holder.userNameView.setText(reply.getUserName());
                // Comment views are rebuilt on each bind. The loop stops at index 3, after three
                // comments, unless this position is expanded.
                holder.reviewLayout.removeAllViews();
                if (reply.getCommentList() != null) {
                    for (int i = 0; i < reply.getCommentList().size(); i++) {
                        if (expandedPositions.contains(position) || i < 3) {
                            final Comment comment = (Comment) reply.getCommentList()
                                    .get(i);
                            OthersReviewLayout onLayout = new OthersReviewLayout(
                                    context);
                            LinearLayout.LayoutParams RVLayoutParams = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            onLayout.setLayoutParams(RVLayoutParams);
                            onLayout.setContent1Text(comment);
                            holder.reviewLayout.addView(onLayout);

                            // A tap on a comment sends the same extras as openReply, plus the
                            // tapped comment under "comment_data".
                            final Reply targetReply = reply;
                            onLayout.setOnEventSpanClick(new OthersReviewLayout.EventSpanClickListener() {
                                @Override
                                public void onSpanClick() {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("reply_data",
                                            targetReply);

                                    bundle.putInt("reply_position", position);
                                    bundle.putInt("userId", post.getUserId());
                                    bundle.putSerializable("comment_data",
                                            comment);
                                    intent.putExtras(bundle);
                                    intent.setClass(context, ReplyActivity.class);
                                    lastReplyIndex = replies
                                            .indexOf(targetReply);
                                    ((PostDetailActivity) context)
                                            .startActivityForResult(intent,
                                                    REPLY_REQUEST_CODE);
                                }
                            });
                        } else {
                            break;
                        }
                    }
                }

                final Reply targetReply = reply;
                holder.replyLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openReply(targetReply, position);
                    }
                });
                holder.moreLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recording the position and calling notifyDataSetChanged rebinds the
                        // rows. This row then shows every comment and hides its "more" bar.
                        expandedPosition = position;
                        expandedPositions.add(expandedPosition);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        if (avatarImageView != null) {
            // clickedUserId captures the id for this bind, so a recycled avatar gets a listener
            // for its new owner on every bind.
            final int clickedUserId = userId;
            avatarImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", clickedUserId);
                    intent.setClass(context, UserDetailInfoActivtiy.class);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * reply_position is the list position, which is one more than the replies index kept in
     * lastReplyIndex. The cast requires a PostDetailActivity, which receives the result under
     * REPLY_REQUEST_CODE.
     */
    private void openReply(Reply reply, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("reply_data", reply);
        bundle.putInt("reply_position", position);
        bundle.putInt("userId", post.getUserId());
        intent.putExtras(bundle);
        intent.setClass(context, ReplyActivity.class);
        lastReplyIndex = replies.indexOf(reply);
        ((PostDetailActivity) context).startActivityForResult(intent,
                REPLY_REQUEST_CODE);
    }

    /**
     * Posts the post id with fixed proType and stateType values to system/system_updateProType.
     * The loading indicator is dismissed on both success and error. Only return_code 0 counts as a
     * deletion: the host then gets RESULT_OK with the post id under "post_id" and is finished. Any
     * other code shows a failure toast.
     */
    private void deletePost() {
        BaseActivity.showLoading(context);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("proId", post.getPostId() + ""));
        params.add(new BasicNameValuePair("proType", "1"));
        params.add(new BasicNameValuePair("stateType", "-2"));
        new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onSuccess(Object t) {
                BaseActivity.dismissLoading();
                ResultDataBean data = (ResultDataBean) t;

                if (data.getReturn_code() == 0) {
                    // 友盟统计
                    MobclickAgent.onEvent(context, "DeleteMyPost");
                    if (PostDetailAdapter3.this.context instanceof Activity) {
                        Activity activity = (Activity) PostDetailAdapter3.this.context;
                        Intent intent = new Intent();
                        intent.putExtra("post_id", post.getPostId());
                        ((PostDetailActivity) context).setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                } else {
                    PKMApplication.showToast("删除失败", context);
                }
            }

            @Override
            public void onError() {

                BaseActivity.dismissLoading();
                PKMApplication.showToast("网络连接异常！", context);
            }
        }, "system/system_updateProType", NetworkRequest.HttpMethod.POST, params)
                .execute();
    }

    /**
     * A leading "##0" produces an empty first element, which is dropped so the outer loop in
     * getView does not stop at once. For example, "##0A##0B" splits to ["", "A", "B"] and ends as
     * ["A", "B"]. String.split already removes trailing empty elements.
     */
    private void splitContentParts(String content) {
        contentParts = content.split("##0");
        if (contentParts.length > 0 && contentParts[0].equals("")) {
            contentParts = Arrays.copyOfRange(contentParts, 1, contentParts.length);
        }
    }

    /**
     * Handles the marker "#" + imageIndex in currentPart in one of four cases. Marker at the
     * start: adds the image and keeps the text after it. No marker: adds the whole remainder as
     * text and empties it. Marker at the end: adds the text before it, then the image, and empties
     * it. Marker in the middle: adds the text, then the image, and keeps the rest. Every case
     * except "no marker" advances imageIndex.
     */
    private void addContentPart(LinearLayout layout, String url,
                                ImageLoader imageLoader) {
        if (currentPart.indexOf("#" + imageIndex) == 0) {
            layout.addView(createImageView(imageLoader, url));
            // For example, "#0abc" splits to ["", "abc"] and leaves "abc". A bare "#0" splits to
            // an empty array and leaves "".
            String[] strings = currentPart.split("#" + imageIndex);
            if (strings.length > 0) {
                currentPart = strings[1];
            } else {
                currentPart = "";
            }
            imageIndex++;
        } else if (currentPart.indexOf("#" + imageIndex) == -1) {
            Log.d(TAG, "no image content" + currentPart);
            layout.addView(createTextView(currentPart));
            currentPart = "";
        } else if (currentPart.length() > 2
                && currentPart.indexOf("#" + imageIndex) == currentPart
                .length() - ("#" + imageIndex).length()) {
            // For example, "Hi#1" with imageIndex 1 has the marker at index 2, which equals 4 - 2.
            // The result is the text "Hi" followed by image 1.
            String[] strings = currentPart.split("#" + imageIndex);
            String content = strings[0];
            Log.d(TAG, "content" + content);
            layout.addView(createTextView(content));
            layout.addView(createImageView(imageLoader, url));
            currentPart = "";
            imageIndex++;
        } else {
            // For example, "A#0B" gives the text "A", then image 0, and leaves the remainder "B".
            String[] strings = currentPart.split("#" + imageIndex);
            Log.d(TAG, "strings[0]" + strings[0]);
            String content = strings[0];
            Log.d(TAG, "content" + content);
            layout.addView(createTextView(content));
            layout.addView(createImageView(imageLoader, url));
            currentPart = strings[1];
            imageIndex++;
        }
    }

    /**
     * Each call creates a new player for the post's voice URL and makes it the one that
     * stopVoicePlayback stops. The URL is also stored in user preferences under "voiceAddress".
     */
    private void addVoicePlayer(LinearLayout layout) {

        mRecordPlayRelativeLayout = new RecordPlayRelativeLayout(
                context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) context.getResources().getDimension(
                R.dimen.margin_normal);
        mRecordPlayRelativeLayout.setLayoutParams(layoutParams);

        mRecordPlayRelativeLayout.setMicPath(post.getVoiceUrl());
        userpre.storeOrLoadValue(post.getVoiceUrl(), "voiceAddress", 1);
        layout.addView(mRecordPlayRelativeLayout);

    }

    /**
     * Body text is 16sp, black, selectable and full width, with the same normal bottom margin that
     * every body view uses.
     */
    private TextView createTextView(String content) {
        TextView textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) context.getResources().getDimension(
                R.dimen.margin_normal);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(16.0f);
        textView.setTextColor(Color.BLACK);
        textView.setText(content);
        textView.setTextIsSelectable(true);
        return textView;
    }

    /**
     * The listener puts the no_picture drawable into the view while the image loads and on
     * failure. setImageUrl also binds the same URL, with defaultpic as its fallback. A tap opens
     * ViewPictureActivity with the URL under "UserIcon". FLAG_ACTIVITY_NEW_TASK lets that start
     * from a non-Activity context.
     */
    private NetworkImageView createImageView(ImageLoader imageLoader,
                                             final String url) {
        CustomNetWorkImage image = new CustomNetWorkImage(context);
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(image,
                R.drawable.no_picture, R.drawable.no_picture);
        imageLoader.get(url, listener);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) context.getResources().getDimension(
                R.dimen.margin_normal);
        image.setDefaultImageResId(R.drawable.defaultpic);
        image.setErrorImageResId(R.drawable.defaultpic);
        image.setLayoutParams(layoutParams);

        image.setImageUrl(url, imageLoader);

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(context, ViewPictureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("UserIcon", url);

                context.startActivity(intent);
            }
        });
        return image;
    }

    /**
     * The adapter is registered as listener only on the post row's delete button. A tap asks for
     * confirmation, and deletePost runs only when the positive button is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_delete:
                new AlertDialog.Builder(context)
                        .setTitle("删除医享")
                        .setMessage("确认删除该医享？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        deletePost();
                                    }
                                })
                        .setNegativeButton("取消", null).show();

                break;
        }
    }

    /**
     * Holders keep each row's child views in the view's tag, so recycled rows skip the
     * findViewById calls.
     */
    class OwnPostHolder {
        NetworkImageView avatar;
        TextView userNameView, titleView, countView, dateView;
        LinearLayout contentLayout;
        ImageView imageView;
        ImageButton deleteButton;
    }

    class OtherReplyHolder {
        VolleyImageView avatar;
        TextView userNameView, contentView, floorView, reviewCountView,
                dateView, ownerView;
        LinearLayout reviewLayout, moreLayout;
        RelativeLayout replyLayout;
    }

    public int getLastReplyIndex() {
        return lastReplyIndex;
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    /**
     * Stops only the most recent player. Players created by earlier binds are not tracked.
     */
    public void stopVoicePlayback() {
        if (mRecordPlayRelativeLayout != null) {
            mRecordPlayRelativeLayout.stopPlayback();
        }
    }

    /**
     * Replaces the reply list and rebinds. expandedPositions is kept, so expansion follows row
     * positions rather than particular replies.
     */
    public void setReplies(List<Reply> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }
}
