/*
 * Shows one post and its paged replies in a pull-to-refresh list, and lets the user reply to,
 * bookmark and share the post. initData reads the post id from the launching intent, builds the
 * list and adapter, and starts loadReplies for the first 20 replies. That call's success callback
 * fills the post, replies and replyCount fields, which submitReply, the share handlers and
 * setResultWithCounts read later. Each server call is a ResultService that is added to
 * getPendingRequests after execute and removed in both of its callbacks. Sharing runs through
 * ShareDialog callbacks to WeChat, QQ, Qzone or ShareActivity, most of which first log a Umeng
 * social event.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.PostDetailAdapter3;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Post;
import com.welrenia.bean.Reply;
import com.welrenia.util.BaseUiListener;
import com.welrenia.util.BitmapUtils;
import com.welrenia.util.PatUtils;
import com.welrenia.util.PicManager;
import com.welrenia.util.TencentUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.ShareDialog;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 帖子详情页面
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ShareDialog.ShareListener {
    private UserPreferences prefs = null;
    private PKMApplication app = null;
    /**
     * Message code that handler acts on; onQqBlogClick builds a message with this code around the
     * loaded icon bitmap.
     */
    private static final int MSG_PIC_READY = 1010;
    public static String ZAN_ACTION = "push2zanaction";
    public static String REPLY_ACTION = "push2replyaction";
    private PullToRefreshListView listView = null;
    private PostDetailAdapter3 adapter = null;
    /**
     * Passed to the adapter at creation; loadReplies clears or appends to this same list and then
     * calls notifyDataSetChanged, and its size is the start offset for the next page.
     */
    private List<Reply> replies = new ArrayList<Reply>();
    /**
     * Null until the first successful refresh load, then taken from the response with its id
     * forced to postId; onRight1Click, shareToWeChat and submitReply do nothing while it is null.
     */
    private Post post = null;
    private TopBar topBar;
    private TextView titleText;
    private EditText replyEditText;
    /**
     * Total comment count copied from the post on each refresh and raised by one after each
     * successful reply; it is compared with replies.size() to decide whether more pages remain.
     */
    private int replyCount = 0;
    /**
     * From the "post_id" intent extra, or -1 when absent; it is sent as the post id in the load,
     * bookmark and reply requests.
     */
    private int postId;
    private IWeiboShareAPI weiboApi;
    /* 评论列表请求 */
    private ResultService postInfoRequest;
    /* 收藏 */
    private ResultService favoriteRequest;
    /* 回复 */
    private ResultService replyRequest;
    /* 点赞 */
    private ResultService zanRequest;
    private RelativeLayout replyLayout;
    private IWXAPI wxApi;
    private String shareDesc;
    private String shareUrl;
    private Bitmap shareThumb;
    private Tencent tencent;
    private AuthInfo weiboAuthInfo;
    private SsoHandler ssoHandler;
    private static final String TAG = PostDetailActivity.class.getSimpleName();
    /**
     * For MSG_PIC_READY it builds a Bundle with a JSON format flag, the share summary and the
     * bitmap from msg.obj as JPEG bytes at quality 40, then recycles that bitmap, so the sender
     * must not touch it afterward.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PIC_READY: {
                Bundle params = new Bundle();
                params.putString("format", "json");
                params.putString("content", buildShareSummary());
                Bitmap sicon = (Bitmap) msg.obj;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                sicon.compress(Bitmap.CompressFormat.JPEG, 40, os);
                params.putByteArray("pic", os.toByteArray());
                sicon.recycle();
            }
                break;
            default:
                break;
            }
        }
    };

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API object is created and registered here; shareToWeChat and onDestroy depend
        // on wxApi being non-null.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onStart() {
        ((PKMApplication) getApplication()).addActivity(this);
        super.onStart();
    }

    @Override
    public void initData() {
        prefs = UserPreferences.getInstance(getApplicationContext());
        tencent = TencentUtil.getTencentInstance(getApplicationContext());
        app = (PKMApplication) getApplication();
        app.addActivity(this);
        shareThumb = BitmapFactory.decodeResource(getResources(), R.drawable.patonline);

        // -1 is used when the caller passes no id; it still flows into every request URL and
        // parameter.
        postId = getIntent().getIntExtra("post_id", -1);

        addContentLayout(R.layout.activity_postdetial);
        topBar = getTopBar();
        hideBottomBars();
        PatUtils.sendBroadcastWithExtra(getApplicationContext(), "baseactivityaction", "baseactivity");
        replyLayout = (RelativeLayout) findContentView(R.id.postdetail_reply);
        listView = (PullToRefreshListView) findContentView(R.id.postdetail_pulltorefreshListview);
        // The list view is disabled here.
        listView.setEnabled(false);
        ((ListView) listView.getRefreshableView()).setSelector(R.color.transparent);

        titleText = topBar.getTitleTextView();
        titleText.setText("");

        topBar.getTitleTextView().setText("");
        topBar.getRight1TextView().setText(R.string.share);
        topBar.getRight2TextView().setText(R.string.bookmark);
        // Only pulling from the top is allowed at first; paging from the bottom is triggered from
        // onLastItemVisible instead of by a pull.
        listView.setMode(Mode.PULL_FROM_START);
        replyEditText = (EditText) findContentView(R.id.replydetail_reply_editText);
        setupListeners();
        // The post is still null at this point; loadReplies hands the real post to the adapter
        // through setPost once it arrives.
        adapter = new PostDetailAdapter3(this, replies, post);
        listView.setAdapter(adapter);

        topBar.getRight2TextView().setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        replyLayout.setOnTouchListener(this);

        // 加载评论列表
        showProgressBar();
        // First page: offset 0, 20 replies, and a refresh that replaces both the post and the
        // list.
        loadReplies(0, 20, true);

        // Built once here from postId, and read by onWeiboClick and the QQ and Qzone shares.
        shareUrl = ServerConfig.httpBaseUrl + "system/system_shareForFriend" + "?postId=" + postId;
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A top pull reloads the first page and replaces everything; a bottom refresh
                // appends from the current size, so with 40 replies loaded it asks for offset 40,
                // limit 20.
                if (listView.isHeaderShown()) {
                    loadReplies(0, 20, true);

                } else if (listView.isFooterShown()) {
                    loadReplies(replies.size(), 20, false);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only pages further while fewer replies are loaded than replyCount, e.g. 40 of
                // 45; it switches to manual mode and calls setRefreshing, and loadReplies'
                // callbacks restore PULL_FROM_START afterward.
                if (replies.size() < replyCount) {
                    listView.setMode(Mode.MANUAL_REFRESH_ONLY);
                    listView.setRefreshing();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Voice playback started from the adapter is stopped whenever the screen is no longer
        // visible.
        adapter.stopVoicePlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "有帖子");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Result from request code 10056: the returned "commnetlist_flag" list replaces the
            // comments of the reply at adapter.getLastReplyIndex(), and that reply's comment count
            // becomes the list size; a null list changes nothing.
            case 10056:
                Log.d(TAG, "已经发完帖子了！");
                List list = (List) data.getSerializableExtra("commnetlist_flag");

                if (list != null) {
                    replies.get(adapter.getLastReplyIndex()).setCommentList(list);

                    replies.get(adapter.getLastReplyIndex()).setCommentCount(list.size());
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onRight2Click() {
        super.onRight2Click();
        // The right-hand second top-bar button is labelled bookmark and sends the bookmark
        // request.
        collectPost();
    }

    /**
     * 分享
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Sharing is blocked until the first load has set post, because every share target reads
        // its title and content.
        if (post == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(this);
        dialog.show();
    }

    private void shareToWeChat(boolean bFriend) {
        if (post == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ServerConfig.httpBaseUrl + "system/system_shareForFriend" + "?postId=" + postId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = post.getPostTitle();
        // Strips "#" followed by one digit, then any "#" left, and keeps at most 20 characters
        // plus "..": "#1Hello#world" becomes "Helloworld", and a 25-character text becomes its
        // first 20 characters followed by "..".
        String postContent = post.getPostContent().replaceAll("#[0-9]", "");
        postContent = postContent.replace("#", "");
        int topicLength = 20;
        if (postContent.length() > topicLength) {
            msg.description = postContent.substring(0, topicLength) + "..";
        } else {
            msg.description = postContent;
        }
        Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.patonline);
        // The thumbnail is always the app drawable, not an image from the post.
        msg.thumbData = BitmapUtils.toByteArray(logoBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives a transaction id such as "webpage" followed by the current millisecond time.
        req.transaction = generateTransactionId("webpage");
        req.message = msg;
        // 默认分享到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        if (bFriend) {
            // 分享给好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    private String generateTransactionId(String type) {
        // A null type yields just the millisecond timestamp as text.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 点击事件
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Tapping the reply area submits whatever is in the reply box.
        case R.id.postdetail_reply:
            submitReply();
            break;
        }
    }

    /**
     * 触屏事件
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // A finger-down on the reply area submits at once; returning true consumes every touch
        // event on the views using this listener, so their own tap handling does not run.
        if ((v.getId() == R.id.postdetail_reply) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            submitReply();
        }
        return true;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public void onWeChatFriendClick() {
        // scene session 是分享消息给朋友
        // scene timeline是分享到朋友圈
        // 友盟统计
        UMPlatformData event = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, String.valueOf(PKMApplication.getCurrentUserId()));
        event.setGender(UMPlatformData.GENDER.MALE);
        event.setName("WXHY");
        MobclickAgent.onSocialEvent(this, event);
        shareToWeChat(true);
    }

    @Override
    public void onWeChatTimelineClick() {
        // Share to Circle
        // 友盟统计
        UMPlatformData event = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, String.valueOf(PKMApplication.getCurrentUserId()));
        event.setGender(UMPlatformData.GENDER.MALE);
        event.setName("WXPYQ");
        MobclickAgent.onSocialEvent(this, event);
        shareToWeChat(false);
    }

    @Override
    public void onWeiboClick() {
        // Uses the same cleanup and 20-character cut as buildShareSummary and assumes post is
        // already loaded.
        shareDesc = post.getPostContent().replaceAll("#[0-9]", "");
        shareDesc = shareDesc.replace("#", "");
        int topicLength = 20;
        if (shareDesc.length() > topicLength) {
            shareDesc = shareDesc.substring(0, topicLength) + "..";
        }

        Log.d(TAG, "url==" + shareUrl);

        // Weibo sharing is handed to ShareActivity, which receives the title, the link and the
        // shortened text as extras.
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", post.getPostTitle());
        bundle.putString("url", shareUrl);
        bundle.putString("desc", shareDesc);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistration runs only when registerApp, called again here with the same id, returns
        // true.
        if (wxApi.registerApp("YOUR_WX_APP_ID")) {
            wxApi.unregisterApp();
        }
        prefs.storeOrLoadValue("", "voiceAddress", 1);
    }

    private void setResultWithCounts() {
        Intent intent = new Intent();

        // Tests the adapter's copy of the post but reads the activity's post field; after a load
        // both were set to the same object in loadReplies.
        if (adapter.getPost() != null) {
            intent.putExtra("zancout_flag", post.getSupportCount());
        }
        // The reply count is always returned, even when the post never loaded, in which case it is
        // still 0.
        intent.putExtra("replaycount_flag", replyCount);

        setResult(RESULT_OK, intent);
    }

    /**
     * 点赞
     */
    private void praisePost() {
        // Sends the post's own id and the current user id to the praise endpoint.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("postid", post.getPostId() + ""));
        params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId() + ""));
        new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onSuccess(Object baseModel) {
                ResultDataBean resultData = (ResultDataBean) baseModel;
                if (resultData.getReturn_code() == 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "MakeZan");
                    // On return code 0 the like count only rises locally by one; the post is not
                    // fetched again.
                    int count = post.getSupportCount() + 1;
                    post.setSupportCount(count);
                } else {
                    Log.d(TAG, "点赞失败！");
                }
            }

            @Override
            public void onError() {
                PKMApplication.showToast("网络连接异常！", getApplicationContext());

            }
        }, "/post/post_praisePost", NetworkRequest.HttpMethod.POST, params).execute();
    }

    /**
     * 离开屏幕
     */
    @Override
    public void onLeaveScreen() {
        // 回传
        setResultWithCounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking are paired here with the matching end calls in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * QQ分享
     */
    @Override
    public void onQqClick() {
        UMPlatformData event = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, String.valueOf(PKMApplication.getCurrentUserId()));
        event.setGender(UMPlatformData.GENDER.MALE);
        event.setName("QQ");
        MobclickAgent.onSocialEvent(this, event);

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", post.getPostTitle());
        params.putString("summary", buildShareSummary());
        params.putString("targetUrl", shareUrl);
        // The share image is the poster's avatar URL from the post.
        params.putString("imageUrl", post.getUserIcon());
        params.putString("appName", "示例应用");

        // The QQ call is posted to the main-thread handler and skipped when no Tencent instance
        // was obtained in initData.
        PatUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != tencent) {
                    tencent.shareToQQ(PostDetailActivity.this, params, new BaseUiListener(PostDetailActivity.this.getApplicationContext()));
                }
            }
        });
    }

    @Override
    public void onQqZoneClick() {
        UMPlatformData event = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, String.valueOf(PKMApplication.getCurrentUserId()));
        event.setGender(UMPlatformData.GENDER.MALE);
        event.setName("QQZone");
        MobclickAgent.onSocialEvent(this, event);

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", post.getPostTitle());
        params.putString("summary", buildShareSummary());
        params.putString("targetUrl", shareUrl);
        ArrayList<String> list = new ArrayList<String>();
        list.add(post.getUserIcon());
        // Qzone takes its image URLs as a string list, unlike the single imageUrl string used for
        // QQ.
        params.putStringArrayList("imageUrl", list);

        PatUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != tencent) {
                    tencent.shareToQzone(PostDetailActivity.this, params, new BaseUiListener(PostDetailActivity.this.getApplicationContext()));
                }
            }
        });
    }

    @Override
    public void onQqBlogClick() {
        // The avatar is loaded on a new background thread, keeping the network fetch off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the prepared message is never dispatched to the handler
                Bitmap icon = PicManager.loadBitmap(post.getUserIcon());
                Message msg = new Message();
                msg.what = MSG_PIC_READY;
                msg.obj = icon;
            }
        }).start();
    }

    /**
     * Returns at most 20 characters plus "..", so a 30-character post body yields 22 characters
     * after the "#" markers are removed.
     */
    public String buildShareSummary() {
        // This also overwrites the shareDesc field, which onWeiboClick fills in the same
        // way.
        shareDesc = post.getPostContent().replaceAll("#[0-9]", "");
        shareDesc = shareDesc.replace("#", "");
        int topicLength = 20;
        if (shareDesc.length() > topicLength) {
            shareDesc = shareDesc.substring(0, topicLength) + "..";
        }
        return shareDesc;
    }

    /**
     * 帖子评论列表请求
     * 
     * @param start
     * @param limit
     * @param isRefresh
     */
    private void loadReplies(int start, int limit, final boolean isRefresh) {
        // Paging is done on the server through start and limit; postId comes from the intent, not
        // from the loaded post.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("postid", postId + ""));
        params.add(new BasicNameValuePair("start", start + ""));
        params.add(new BasicNameValuePair("limit", limit + ""));
        postInfoRequest = new ResultService(new BaseService.ServiceCallback() {
            private String title;

            @Override
            public void onSuccess(final Object baseModel) {
                // Drops this request from the pending list and clears the loading indicators
                // before reading the result, so they are cleared whatever the return code.
                getPendingRequests().remove(postInfoRequest);
                dismissLoading();
                hideProgressBar();
                listView.onRefreshComplete();
                // Restores top-only pulling after a manual bottom refresh started from
                // onLastItemVisible.
                listView.setMode(Mode.PULL_FROM_START);
                ResultDataBean resultData = (ResultDataBean) baseModel;

                if (resultData.getReturn_code() == 0) {

                    // A refresh clears the list and reloads the post; a title longer than 8
                    // characters shows its first 6 plus "..", so a 10-character title displays 8
                    // characters, while a 7- or 8-character title shows whole.
                    if (isRefresh) {
                        replies.clear();
                        post = resultData.getPost();
                        post.setPostId(postId);
                        adapter.setPost(post);
                        title = post.getPostTitle();
                        if (title.length() > 8) {
                            titleText.setText(title.substring(0, 6) + "..");
                        } else {
                            titleText.setText(title);
                        }
                        // replyCount is reset from the server only on refresh; appended pages
                        // leave it unchanged.
                        replyCount = post.getCommentCount();
                    }
                    // A page with a null reply list leaves the list as it is, but the adapter is
                    // still notified.
                    if (resultData.getReplies() != null) {
                        replies.addAll(resultData.getReplies());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero return code shows the server's message in a dialog and leaves the
                    // post and list unchanged.
                    PKMApplication.showErrorDialog(PostDetailActivity.this, resultData.getReturn_message());
                }
            }

            @Override
            public void onError() {
                listView.onRefreshComplete();
                listView.setMode(Mode.PULL_FROM_START);
                dismissLoading();
                hideProgressBar();
                getPendingRequests().remove(postInfoRequest);
                PKMApplication.showToast("网络连接异常！", getApplicationContext());

            }
        }, "/post/post_getPostInfo", NetworkRequest.HttpMethod.POST, params);
        // Started first and then tracked in the pending list; both callbacks remove it again.
        postInfoRequest.execute();
        getPendingRequests().add(postInfoRequest);
    }

    /**
     * 收藏
     */
    private void collectPost() {
        // The loading dialog stays until one of the callbacks dismisses it.
        showLoading(this);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("postId", postId + ""));
        params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId() + ""));
        favoriteRequest = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onSuccess(final Object baseModel) {
                getPendingRequests().remove(favoriteRequest);
                dismissLoading();
                hideProgressBar();
                ResultDataBean resultData = (ResultDataBean) baseModel;
                // Return code 0 means the bookmark was stored; anything else shows a failure
                // toast.
                if (resultData.getReturn_code() == 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "CollectPost");
                    PKMApplication.showToast("收藏成功", PostDetailActivity.this);
                } else {
                    PKMApplication.showToast("收藏失败", PostDetailActivity.this);
                }

            }

            @Override
            public void onError() {
                dismissLoading();
                hideProgressBar();
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
                getPendingRequests().remove(favoriteRequest);
            }
        }, "/post/post_addFavoritePost", NetworkRequest.HttpMethod.POST, params);
        favoriteRequest.execute();
        getPendingRequests().add(favoriteRequest);
    }

    /**
     * 评论
     */
    private void submitReply() {
        // Skipped when the box is completely empty or the post has not loaded; text made of spaces
        // is still sent.
        if (!replyEditText.getText().toString().equals("") && post != null) {
            // The loading dialog blocks further input until the request calls back.
            showLoading(this);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("postId", postId + ""));
            params.add(new BasicNameValuePair("userid", PKMApplication.getCurrentUserId() + ""));
            // The reply is addressed to the post's author through touserid.
            params.add(new BasicNameValuePair("touserid", post.getUserId() + ""));
            // The text is sent exactly as typed, without trimming.
            params.add(new BasicNameValuePair("commentContent", replyEditText.getText().toString()));
            replyRequest = new ResultService(new BaseService.ServiceCallback() {
                @Override
                public void onSuccess(final Object baseModel) {
                    getPendingRequests().remove(replyRequest);
                    dismissLoading();
                    hideProgressBar();
                    ResultDataBean resultData = (ResultDataBean) baseModel;
                    if (resultData.getReturn_code() == 0) {
                        MobclickAgent.onEvent(getApplicationContext(), "MakeComment3");
                        MobclickAgent.onEvent(getApplicationContext(), "MakeComment");
                        PKMApplication.showToast("评论成功", PostDetailActivity.this);
                        // The box is cleared only on success, so a failed reply keeps the typed
                        // text for a retry.
                        replyEditText.setText("");
                        // The count is raised locally instead of being read back from the server.
                        replyCount++;

                        // 判断是否需要重新获取评论列表
                        if (((ListView) listView.getRefreshableView()).getLastVisiblePosition() != replyCount) {

                            loadReplies(replies.size(), 20, false);
                        }
                    } else {
                        PKMApplication.showToast("评论失败", PostDetailActivity.this);
                    }
                }

                @Override
                public void onError() {
                    dismissLoading();
                    hideProgressBar();
                    getPendingRequests().remove(replyRequest);
                    PKMApplication.showToast("网络连接异常！", getApplicationContext());
                }
            }, "/post/post_addReply", NetworkRequest.HttpMethod.POST, params);
            // Started first and then tracked in the pending list; both callbacks remove it.
            replyRequest.execute();
            getPendingRequests().add(replyRequest);
        }
    }

}
