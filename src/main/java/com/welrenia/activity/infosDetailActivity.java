/*
 * Shows one news item with its comment thread and lets the user comment, reply to comments,
 * collect the item and share it through WeChat, Weibo, QQ and QQ Zone. initData builds the screen
 * from the "info" extra and requests the first page of 20 comments. loadComments fills newsDetail
 * and replaces the comment list it shares with PostDetailAdapter; loadMoreComments appends the
 * next page. The share handlers and getContentText read newsDetail, so onRight1Click opens the
 * share dialog only after a detail load has succeeded. A reply starts in onReplyClick, which
 * copies the adapter's reply state into replyType, replyComment and replyPosition; sendComment
 * posts it, updates the list and resets that state.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.PostDetailAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.InfoComment;
import com.welrenia.bean.Infos;
import com.welrenia.bean.Post;
import com.welrenia.util.BaseUiListener;
import com.welrenia.util.BitmapUtils;
import com.welrenia.util.LogUtil;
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
import com.umeng.analytics.social.UMPlatformData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 资讯详情
 */
public class infosDetailActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, ShareDialog.ShareListener {

    private static final String TAG = infosDetailActivity.class.getSimpleName();
    public static String PUSH_ZAN_ACTION = "push2zanaction";
    public static String PUSH_REPLY_ACTION = "push2replyaction";

    /**
     * What the handler below expects in Message.what for a loaded picture; onQqBlogClick tags its
     * message with it.
     */
    private static final int MSG_PIC_LOADED = 1010;

    /**
     * Set to true only by loadComments, when a successful reload returns an empty list. While it
     * is true, reaching the last row no longer starts a refresh.
     */
    private boolean noMoreData;

    private PullToRefreshListView commentList = null;

    /**
     * The same list object is handed to PostDetailAdapter in initData. Every change made here in
     * place (clear, addAll, sub-comment edits) is what the adapter shows after
     * notifyDataSetChanged, so the field must not be swapped for a new list.
     */
    private List<InfoComment> comments = new ArrayList<InfoComment>();

    private List<InfoComment> commentCache = new ArrayList<InfoComment>();

    private Post post = null;

    private TopBar topBar;

    private RelativeLayout replyLayout;

    private EditText commentEditText;

    private PostDetailAdapter adapter;

    /**
     * Only read and written through getCurrentPosition and setCurrentPosition; nothing in this
     * class uses it.
     */
    private int currentPosition = 0;

    private PKMApplication pkmApp;

    private Bitmap placeholderBitmap;

    private UserPreferences userPrefs;

    private ResultService detailRequest, collectRequest, commentRequest, pendingRequest;

    private String infoId;

    private IWeiboShareAPI weiboApi;

    private String shareUrl;

    private Tencent tencent;

    /** current reply type: 0 default, 1 reply to the news, 2 reply to a comment, 3 reply to a sub comment **/
    private String replyType = "0";

    /** 当前回复的评论,用于引用 **/
    private InfoComment replyComment;

    /** 若回复小楼层，回复当前小楼层所在大楼层的位置 **/
    private int replyPosition;

    /**
     * Set from the adapter for type "3" replies; here it is only written to the log.
     */
    private int replyParentPosition;

    private IWXAPI wxApi;

    private AuthInfo authInfo;

    private SsoHandler ssoHandler;

    /**
     * The item passed in under the "info" extra. It supplies infoId and is given to the adapter
     * before the detail request returns.
     */
    private Infos intentInfo;

    /**
     * Null until a detail request succeeds with a news object. Sharing and getContentText
     * dereference it, which is why onRight1Click returns early while it is null.
     */
    private Infos newsDetail;

    private String shareDesc;

    private TextView footerView;

    /**
     * Holds the last result of getContentText, overwritten on each call.
     */
    private String contentText;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API object is created and registered here; shareToWeixin sends its requests
        // through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onStart() {
        // Registers this screen with the application object. This relies on pkmApp having been set
        // by initData before onStart runs.
        pkmApp.addActivity(this);
        super.onStart();
    }

    @Override
    public void initData() {
        userPrefs = UserPreferences.getInstance(getApplicationContext());
        tencent = TencentUtil.getTencentInstance(getApplicationContext());
        pkmApp = (PKMApplication) getApplication();
        Bundle extras = getIntent().getExtras();

        // The "info" extra must be an Infos. Its id is read right away, so an intent without this
        // extra fails at once.
        intentInfo = (Infos) extras.getSerializable("info");

        // The source type is read under the key InfosAndAskActivity puts it under, that class's
        // simple name. When it is missing, it defaults to -1.
        int sourceType = extras.getInt(InfosAndAskActivity.class.getSimpleName(), -1);

        infoId = intentInfo.getInfoId();

        // Decoded once from the same drawable that shareToWeixin decodes again for its thumbnail.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.patonline);

        addContentLayout(R.layout.activity_postdetial);

        // init UI
        topBar = getTopBar();
        hideBottomBars();
        replyLayout = (RelativeLayout) findContentView(R.id.postdetail_reply);
        commentList = (PullToRefreshListView) findContentView(R.id.postdetail_pulltorefreshListview);

        // Both the list's enabled flag and MANUAL_REFRESH_ONLY mode keep the user from pulling
        // before the first load ends. Both load callbacks then switch the mode to PULL_FROM_START.
        commentList.setEnabled(false);
        ((ListView) commentList.getRefreshableView()).setSelector(R.color.transparent);
        topBar.getTitleTextView().setText("医讯");
        topBar.getRight1TextView().setBackgroundResource(R.drawable.qa_share_bg);

        // When the caller passed source type 1004, the collect button is hidden; for every other
        // value, including the -1 default, it shows the collection background.
        if (sourceType == 1004) {
            topBar.getRight2TextView().setVisibility(View.INVISIBLE);
        } else {
            topBar.getRight2TextView().setBackgroundResource(R.drawable.qa_collection_bg);
        }

        commentList.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        commentEditText = (EditText) findContentView(R.id.replydetail_reply_editText);
        initListeners();
        adapter = new PostDetailAdapter(this, comments, intentInfo);
        commentList.setAdapter(adapter);
        // The collect button on the right also has a click listener, which invokes onClick. Its id
        // does not match postdetail_reply, so it falls through to the default case there.
        topBar.getRight2TextView().setOnClickListener(this);

        replyLayout.setOnClickListener(this);
        // The reply area gets both a click and a touch listener. onTouch returns true for every
        // event, which by Android's rules stops the view's own click handling, so the reply is
        // sent on the press (ACTION_DOWN), not on release.
        replyLayout.setOnTouchListener(this);
        adapter.setReplyInput(commentEditText);
        // The progress bar shown here is hidden by either callback of the loadComments request
        // below.
        showProgressBar();

        // The public page link used by every share path, e.g. id 57 gives httpBaseUrl +
        // "news/news_share?id=57".
        shareUrl = ServerConfig.httpBaseUrl + "news/news_share" + "?id=" + infoId;
        Log.d(TAG, "url=" + shareUrl);
        // The first request asks for offset 0 and limit 20; pull-to-refresh from the top repeats
        // this same call.
        loadComments(0, 20);
    }

    /**
     * Sets up the refresh and last-item listeners of the comment list.
     */
    private void initListeners() {
        // The listener dispatches by which end of the list is refreshing. The header reloads the
        // first 20 comments and replaces the list. The footer asks for the next page at offset
        // comments.size(), e.g. 20 after one full page, 40 after two.
        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (commentList.isHeaderShown()) {
                    loadComments(0, 20);
                } else if (commentList.isFooterShown()) {
                    loadMoreComments(comments.size(), 20);
                }
            }
        });

        // Reaching the last row starts a refresh in code unless noMoreData is set. The mode is
        // forced to MANUAL_REFRESH_ONLY first because the load callbacks leave it at
        // PULL_FROM_START.
        commentList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!noMoreData) {
                    commentList.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    commentList.setRefreshing();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Stops any voice playback the adapter started, so audio does not keep playing after the
        // screen is hidden.
        adapter.stopVoice();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "有帖子");
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            // Result from the reply screen. The returned comment carries the full updated
            // sub-comment list for one top-level comment. It replaces the local one so replies
            // posted there show up here.
            case 2009:
                Bundle extras = data.getExtras();
                int replyPosition = extras.getInt("reply_position", -1);
                InfoComment replyComment = (InfoComment) extras.getSerializable(ReplyActivity.TAG);

                // reply_position is one-based against the comments list: position 3 updates
                // comments.get(2). Clearing the old sub-comment list in place matters for any
                // other holder of that same list object.
                comments.get(replyPosition - 1).getSubComments().clear();
                comments.get(replyPosition - 1).setSubComments(replyComment.getSubComments());

                adapter.notifyDataSetChanged();
            break;
            default:
            break;
            }
        }
    }

    @Override
    public void onRight2Click() {
        super.onRight2Click();
        // Collecting runs only when PKMApplication reports developer mode; otherwise the login
        // screen is opened with no payload.
        if (PKMApplication.isDeveloperMode()) {
            collectNews();
        } else {
            startActivityWithJson((String) null, LoginActivity.class);
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Every share path reads newsDetail's title or content, so the dialog stays closed until a
        // detail load has stored a news object.
        if (newsDetail == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(this);
        shareDialog.show();
    }

    /**
     * Reloads the item and its first page of comments in one request. On success the list is
     * cleared and refilled, not appended. On error only the refresh UI is reset and the current
     * list stays.
     */
    private void loadComments(int start, int limit) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("infoId", infoId));
        params.add(new BasicNameValuePair("start", String.valueOf(start)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        ResultService service = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onError() {
                commentList.onRefreshComplete();
                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                dismissLoading();
                hideProgressBar();
                // Both callbacks remove detailRequest from the pending requests, although this
                // method never assigns it.
                getPendingRequests().remove(detailRequest);
            }

            @Override
            public void onSuccess(Object result) {
                getPendingRequests().remove(detailRequest);

                dismissLoading();
                hideProgressBar();
                commentList.onRefreshComplete();
                // Both callbacks end the refresh animation and switch to PULL_FROM_START, so after
                // the first response the user can pull down to reload.
                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                ResultDataBean bean = (ResultDataBean) result;
                // A return code of 0 means success. Any other code shows the server's message as a
                // toast and leaves newsDetail and the list unchanged.
                if (bean.getReturn_code() == 0) {

                    newsDetail = bean.getNews();

                    if (newsDetail != null) {
                        adapter.setInfos(newsDetail);
                    }

                    // The list is cleared even when the response has no comment list. A null list
                    // then leaves the screen empty without setting noMoreData; only an empty list
                    // sets it.
                    comments.clear();
                    List<InfoComment> loadedComments = bean.getComments();

                    if (loadedComments != null) {
                        if (loadedComments.size() > 0) {
                            comments.addAll(loadedComments);
                        } else {
                            noMoreData = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    PKMApplication.showToast(bean.getReturn_message(), infosDetailActivity.this);
                }
            }
        }, "news/news_getNewsDetail", NetworkRequest.HttpMethod.POST, params);
        service.execute();
    }

    /**
     * Builds a WeChat webpage message whose link is shareUrl. toSession picks a chat (true) or the
     * timeline (false).
     */
    private void shareToWeixin(boolean toSession) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = newsDetail.getInfoTitle();

        String shareText = getContentText();

        // The description keeps the first 20 characters of the cleaned text and adds "..". A
        // 35-character text becomes 20 characters plus "..", 22 in all; text of 20 characters or
        // fewer is used whole.
        if (shareText.length() > 20)
            msg.description = shareText.substring(0, 20) + "..";
        else
            msg.description = shareText;

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.patonline);
        // The thumbnail is always the bundled app drawable, never an image from the item.
        msg.thumbData = BitmapUtils.toByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is "webpage" plus the current milliseconds, so each request gets
        // its own id.
        req.transaction = createTransaction("webpage");
        req.message = msg;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private String createTransaction(String type) {
        // With a null type the id is the bare millisecond count; otherwise the type is prefixed,
        // e.g. "webpage" at 1500 ms gives "webpage1500".
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.postdetail_reply:
            onReplyClick();
        break;
        default:
        break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.postdetail_reply:
            // Only the press starts a reply. Move and release events are consumed too, since the
            // method returns true for every event on any view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onReplyClick();
            }
        break;
        }
        return true;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public void onWeChatFriendClick() {
        // Each WeChat share first logs a Umeng social event tagged with the current user id and a
        // fixed label, then hands off to shareToWeixin.
        UMPlatformData infosEvent = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, String.valueOf(PKMApplication
                .getCurrentUserId()));
        infosEvent.setGender(UMPlatformData.GENDER.MALE);
        infosEvent.setName("WXHY");
        com.umeng.analytics.MobclickAgent.onSocialEvent(this, infosEvent);
        shareToWeixin(true);
    }

    @Override
    public void onWeChatTimelineClick() {
        UMPlatformData infosEvent = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, String.valueOf(PKMApplication
                .getCurrentUserId()));
        infosEvent.setGender(UMPlatformData.GENDER.MALE);
        infosEvent.setName("WXPYQ");
        com.umeng.analytics.MobclickAgent.onSocialEvent(this, infosEvent);
        shareToWeixin(false);
    }

    @Override
    public void onWeiboClick() {
        // The Weibo description is cut like the WeChat one: 20 characters plus "..". The actual
        // post is left to ShareActivity, which gets title, url and desc as extras.
        shareDesc = getContentText();
        if (shareDesc.length() > 20) {
            shareDesc = shareDesc.substring(0, 20) + "..";
        }

        Log.d(TAG, "url==" + shareUrl);

        Intent intent = new Intent(this, ShareActivity.class);
        Bundle extras = new Bundle();
        extras.putString("title", newsDetail.getInfoTitle());
        extras.putString("url", shareUrl);
        extras.putString("desc", shareDesc);

        intent.putExtras(extras);

        startActivity(intent);
    }

    private void clearState() {
    }

    @Override
    public void onLeaveScreen() {
        clearState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start call here is paired with the page-end call in onPause under the same TAG,
        // so Umeng can time the visit.
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(TAG);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onQqClick() {
        UMPlatformData mine = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, String.valueOf(PKMApplication.getCurrentUserId()));
        mine.setGender(UMPlatformData.GENDER.MALE);
        mine.setName("QQ");
        com.umeng.analytics.MobclickAgent.onSocialEvent(this, mine);

        // A QQ share request of req_type 1 with title, cleaned text as summary and the share link.
        // The image URL is left empty. The call is posted to the main handler and skipped if no
        // Tencent instance was obtained.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", newsDetail.getInfoTitle());
        params.putString("summary", getContentText());
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", "");
        params.putString("appName", "同病相连");
        PatUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ(infosDetailActivity.this, params,
                            new BaseUiListener(getApplicationContext()));
                }
            }
        });
    }

    @Override
    public void onQqZoneClick() {
        UMPlatformData mine = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, String.valueOf(PKMApplication.getCurrentUserId()));
        mine.setGender(UMPlatformData.GENDER.MALE);
        mine.setName("QQZone");
        com.umeng.analytics.MobclickAgent.onSocialEvent(this, mine);

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", newsDetail.getInfoTitle());
        params.putString("summary", getContentText());
        params.putString("targetUrl", shareUrl);
        // The Qzone API takes its images as a string ArrayList, so the item's image URLs are
        // copied into one. If the item has no URLs, the list is sent empty.
        ArrayList<String> imagesList = new ArrayList<String>();

        if (newsDetail.getInfoImageUrls() != null) {
            for (String s : newsDetail.getInfoImageUrls()) {
                imagesList.add(s);
            }
        }

        params.putStringArrayList("imageUrl", imagesList);
        PatUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tencent != null) {
                    tencent.shareToQzone(infosDetailActivity.this, params,
                            new BaseUiListener(getApplicationContext()));
                }
            }
        });
    }

    @Override
    public void onQqBlogClick() {
        // Loads the item's first image, or passes null when there is none, on a background thread.
        // It then builds a message tagged MSG_PIC_LOADED with that bitmap as its object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> imageUrls = newsDetail.getInfoImageUrls();
                Bitmap userIcon = PicManager.loadBitmap(imageUrls == null || imageUrls.isEmpty() ? null : imageUrls.get(0));
                Message msgM = new Message();
                msgM.what = MSG_PIC_LOADED;
                msgM.obj = userIcon;
            }
        }).start();
    }

    /**
     * Strips every "[IMG]" and "[video]" marker from the item's content: "a[IMG]b[video]c" becomes
     * "abc". newsDetail and its content must be non-null, since contains is called on the content
     * before any empty check.
     */
    public String getContentText() {
        String content = newsDetail.getContent();
        contentText = content;

        if (content.contains("[IMG]")) {
            contentText = content.replace("[IMG]", "");
        }

        if (!TextUtils.isEmpty(contentText) && contentText.contains("[video]")) {
            contentText = contentText.replace("[video]", "");
        }

        return contentText;
    }

    /**
     * For MSG_PIC_LOADED the handler builds a bundle of format, cleaned text and the picture as
     * JPEG at quality 40. The bitmap is recycled only after its bytes are copied out, since a
     * recycled bitmap can no longer be compressed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PIC_LOADED:
                Bundle params = new Bundle();
                params.putString("format", "json");
                params.putString("content", getContentText());
                Bitmap picture = (Bitmap) msg.obj;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                params.putByteArray("pic", baos.toByteArray());
                picture.recycle();
            }
        }
    };

    /**
     * Appends one page from news_getNewsComment at the given offset. The limit sent is always 20,
     * whatever is passed in. Unlike loadComments, it never clears the list and never sets
     * noMoreData.
     */
    private void loadMoreComments(int start, int limit) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("infoId", infoId));
        params.add(new BasicNameValuePair("start", String.valueOf(start)));
        params.add(new BasicNameValuePair("limit", String.valueOf(20)));
        ResultService service = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onError() {
                commentList.onRefreshComplete();
                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                dismissLoading();
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                hideProgressBar();
                commentList.onRefreshComplete();
                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                ResultDataBean bean = (ResultDataBean) result;
                if (bean.getReturn_code() == 0) {
                    // This local list shadows the field, which is why the field is named through
                    // infosDetailActivity.this.
                    List<InfoComment> comments = bean.getComments();
                    infosDetailActivity.this.comments.addAll(comments);
                    adapter.notifyDataSetChanged();
                }
            }
        }, "news/news_getNewsComment", NetworkRequest.HttpMethod.POST, params);
        service.execute();
    }

    /**
     * Saves the item for the current user; type "1" is sent with the item's id as newsOrAskId. The
     * request is added to the pending list right after execute, and both callbacks remove it
     * again.
     */
    private void collectNews() {
        showLoading(this);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("newsOrAskId", infoId));
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("userId",
                String.valueOf(PKMApplication.getCurrentUserId())));

        collectRequest = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onError() {
                dismissLoading();
                hideProgressBar();
                getPendingRequests().remove(collectRequest);
            }

            @Override
            public void onSuccess(Object result) {
                getPendingRequests().remove(collectRequest);
                dismissLoading();
                hideProgressBar();
                ResultDataBean bean = (ResultDataBean) result;
                // Only return code 0 counts as newly collected. Every other code is shown to the
                // user as the item being already collected.
                if (bean.getReturn_code() == 0) {
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "CollectPost");
                    PKMApplication.showToast("收藏成功", infosDetailActivity.this);
                } else {
                    PKMApplication.showToast("已收藏", infosDetailActivity.this);
                }
            }
        }, "user/user_saveNewsAndAsk", NetworkRequest.HttpMethod.POST, params);
        collectRequest.execute();
        getPendingRequests().add(collectRequest);
    }

    /**
     * Posts the edit box text as a comment on postId under parentId. Trimmed text that is empty
     * shows a toast and sends nothing. onReplyClick must set replyType (and for "2" or "3" also
     * replyComment and replyPosition) first, because this method and its callback read those
     * fields.
     */
    private void sendComment(String postId, String parentId) {
        String eidtContent = commentEditText.getText().toString().trim();

        // the reply content must not be empty
        if (eidtContent.equals("")) {
            PKMApplication.showToast("评论内容不能为空", this);
        } else {

            showLoading(this);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("newsId", postId));
            params.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication
                    .getCurrentUserId())));
            // For a reply to a sub comment, the quoted reply head has all spaces removed and is
            // put before the typed text. A head of "@ab : " and text "ok" send "@ab:ok".
            if (replyType.equals("3")) {
                params.add(new BasicNameValuePair("content", replyComment.getmReplyhead().replace(
                        " ", "")
                        + eidtContent));
            } else {
                params.add(new BasicNameValuePair("content", eidtContent));
            }
            params.add(new BasicNameValuePair("parentId", parentId));

            commentRequest = new ResultService(new BaseService.ServiceCallback() {
                @Override
                public void onError() {
                    dismissLoading();
                    hideProgressBar();
                    getPendingRequests().remove(commentRequest);
                    PKMApplication.showToast("评论失败", getApplicationContext());
                }

                @Override
                public void onSuccess(Object result) {
                    getPendingRequests().remove(commentRequest);
                    dismissLoading();
                    hideProgressBar();

                    ResultDataBean bean = (ResultDataBean) result;
                    if (bean.getReturn_code() == 0) {
                        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "MakeComment");
                        PKMApplication.showToast("评论成功", infosDetailActivity.this);
                        // 评论成功，清除掉输入框的内容
                        commentEditText.setHint("我也说一句...");
                        commentEditText.setText("");
                        // A top-level comment is not built locally; the next page is fetched from
                        // offset comments.size() so the server's copy is appended. Replies to
                        // comments are instead added straight into the sub-comment list of
                        // comments.get(replyPosition - 1).
                        if (replyType.equals("1")) { // 回复大楼层
                            loadMoreComments(comments.size(), 20);
                        } else { // 回复小楼层
                            if (replyType.equals("2")) {

                                InfoComment newReply = new InfoComment();
                                newReply.setContent(eidtContent);
                                newReply.setHeadPic(pkmApp.getUserIcon());
                                newReply.setNewsId(replyComment.getNewsId());
                                newReply.setParentId(replyComment.getCommentId());
                                newReply.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
                                newReply.setUsername(pkmApp.getUserName());

                                comments.get(replyPosition - 1).getSubComments().add(newReply);
                                adapter.notifyDataSetChanged();
                            } else {

                                InfoComment newReply = new InfoComment();
                                // A reply to a sub comment gets the same space-stripped head
                                // prefix as the sent text, so the local copy reads like the
                                // server's.
                                newReply.setContent(replyComment.getmReplyhead().replace(" ", "") + eidtContent);
                                newReply.setHeadPic(pkmApp.getUserIcon());
                                newReply.setNewsId(replyComment.getNewsId());
                                newReply.setParentId(replyComment.getCommentId());
                                newReply.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
                                newReply.setUsername(pkmApp.getUserName());

                                List<InfoComment> subcomments = comments.get(replyPosition - 1)
                                        .getSubComments();

                                Log.d(TAG, "reply.position===" + replyParentPosition
                                        + "subcomments.size" + subcomments.size());

                                comments.get(replyPosition - 1).getSubComments().add(newReply);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // 回复后将回复状态重置为默认值
                        adapter.resetReply();
                        // Both the adapter's reply state and replyType go back to default.
                        // onReplyClick reads the adapter's state, so without resetResponse the
                        // next send would reply to the same comment again.
                        replyType = "0";
                        final int lastVisiblePosition = ((ListView) commentList
                                .getRefreshableView()).getLastVisiblePosition();
                    } else {
                        PKMApplication.showToast("评论失败", infosDetailActivity.this);
                    }
                }
            }, "news/news_newsComment", NetworkRequest.HttpMethod.POST, params);
            commentRequest.execute();
            getPendingRequests().add(commentRequest);
        }
    }

    /**
     * Turns the adapter's reply state into a request. "0" posts a top-level comment with parent id
     * "0". "3" replies under the parent of the chosen sub comment, so it lands in the same
     * top-level thread. Any other value is treated as "2" and uses the chosen comment's own id as
     * parent.
     */
    private void onReplyClick() {
        String replyTypeStr = adapter.getReplyType();

        if (replyTypeStr.equals("0")) {
            // 如果当前是默认回复状态，则状态变为1，表示回复大楼层
            Log.d(TAG, "给楼主发评论");
            replyType = "1";
            sendComment(infoId, "0");
        } else {
            replyType = replyTypeStr;
            replyComment = adapter.getReplyComment();
            replyPosition = adapter.getReplyPosition();

            if (replyType.equals("3")) {
                Log.d(TAG, "通过给评论者的评论发评论");
                replyParentPosition = adapter.getReplyParentPosition();
                LogUtil.debug(TAG, "reply====" + replyParentPosition);
                sendComment(infoId, replyComment.getParentId());
            } else {
                Log.d(TAG, "给评论者发帖");
                replyType = "2";
                sendComment(infoId, replyComment.getCommentId());
            }
        }
    }
}
