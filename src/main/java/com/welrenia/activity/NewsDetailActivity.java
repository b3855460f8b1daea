/*
 * An Android screen that shows one question with its paged list of answers, lets the user post
 * answers at three depths, bookmarks the question and shares it to WeChat, Weibo, QQ or Qzone. The
 * question comes in through the launching intent, and loadComments then replaces it with the
 * server copy and fills the comments list that the adapter draws. A reply is triggered by touching
 * the reply area: onReplyClick reads the adapter's selected target, sets replyLevel, replyTarget
 * and replyPosition, and postComment builds the request from those fields. After a reply succeeds,
 * buildComment creates a local AskComment that is inserted at the matching depth, so no reload is
 * needed.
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
import com.welrenia.adapter.PostDetailAdapter2;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.AskComment;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.fragment.QAFragment;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 说明：查看、评论问答帖子，收藏与分享问题
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ShareDialog.ShareListener {

	/**
	 * Serves both as the log tag and as the page name passed to the Umeng page-start and page-end
	 * calls.
	 */
	private static final String TAG = NewsDetailActivity.class.getSimpleName();

	// UI控件
	private TopBar topBar;//顶部导航条
	private PullToRefreshListView listView = null;
	private RelativeLayout replyLayout; // 发评论的layout
	private PostDetailAdapter2 adapter = null;

	// 发帖需要的临时变量
	private EditText replyEditText; // 发评论输入框
	/**
	 * The same list object is handed to the adapter, so any change here only needs
	 * notifyDataSetChanged to show up. A load at offset 0 empties it, later pages append to it,
	 * and top-level replies are added to its end.
	 */
	private List<AskComment> comments = new ArrayList<AskComment>();  // 评论记录
	/**
	 * Total answer count reported by the server, not the number loaded. onLastItemVisible compares
	 * it with comments.size() to decide whether another page exists.
	 */
	private int commentCount = 0;  // 记录评论总数
	
	// 其他变量
	private UserPreferences sessionManager;
	private String replyLevel = "0"; // 评论等级：若是回复楼主，则为1；回复评论者，则为2；回复评论者的评论，为3
	private AskComment replyTarget; // 评论的对象
	/**
	 * Holds the adapter's position of the target, which is one larger than its index in comments,
	 * so every lookup uses replyPosition - 1 (position 1 maps to comments.get(0)).
	 */
	private int replyPosition; // 对评论者进行评论后，获取回复位置
	private int questionId; // 记住问题的id
	private QuestionAnswer question;
	private List<AskComment> subComments = new ArrayList<AskComment>(); // 构造临时变量，记住AskComment列表
				                                                        // ，相当于一个转存
	private AskComment newComment;
	private ResultService spareRequest;
	
	/** 分享需要用到的变量 **/
	private static final int LOAD_PIC_WHAT = 1010;
	//分享显示内容
	private String shareUrl;
	private String shareDesc;
	private TextView headerView;
	private AuthInfo weiboAuthInfo;
	private Bitmap defaultThumb;
	public static String PUSH_ZAN_ACTION = "push2zanaction";
	public static String PUSH_REPLY_ACTION = "push2replyaction";
	/**
	 * Set in initData; onStart and buildComment read it for the activity registry and the current
	 * user's name and icon.
	 */
	private PKMApplication application;

	// 微信Openapi
	private IWXAPI wxApi;
	private IWeiboShareAPI weiboShareApi;
	private SsoHandler ssoHandler;
	private Tencent tencent;
	
	/**
	 * Creates the WeChat API handle that shareToWeixin sends through, and registers the app under
	 * the same id it was created with.
	 */
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//注册微信OpenApi
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		
	}

	/**
	 * Registers this screen with the application object each time it becomes visible, before the
	 * base class's own start handling.
	 */
	@Override
	protected void onStart() {
		application.addActivity(this);  
		super.onStart();
	}
	/**
	 * Does the screen's setup in dependency order: the question must be read before questionId,
	 * the adapter and the share URL can be built, and the content layout must be added before any
	 * findContentView lookup. It ends by starting the first page load, whose callbacks hide the
	 * progress bar shown just before it.
	 */
	@Override
	public void initData() {
		sessionManager = UserPreferences.getInstance(getApplicationContext());
		tencent = TencentUtil.getTencentInstance(getApplicationContext());
		
		application = (PKMApplication) getApplication();
		application.addActivity(this);
		
		defaultThumb = BitmapFactory.decodeResource(getResources(),R.drawable.patonline);

		// The launching intent must carry a serializable QuestionAnswer under
		// QAFragment.EXTRA_KEY. This copy is only used until the first successful load replaces
		// it.
		question = (QuestionAnswer) getIntent().getExtras().getSerializable(QAFragment.EXTRA_KEY);
		
		questionId = question.getQuestionId();
		addContentLayout(R.layout.activity_postdetial);

		topBar = getTopBar();
		hideBottomBars();
		
		replyLayout = (RelativeLayout) findContentView(R.id.postdetail_reply);
		listView = (PullToRefreshListView)findContentView(R.id.postdetail_pulltorefreshListview);
		listView.setEnabled( false );
		
		((ListView)listView.getRefreshableView()).setSelector(R.color.transparent);
		
		// 初始化控件
		topBar.getTitleTextView().setText("问答");
		topBar.getRight1TextView().setBackgroundResource(R.drawable.qa_share_bg);
		topBar.getRight2TextView().setBackgroundResource(R.drawable.qa_collection_bg);


		// Only pull-down refresh is enabled by the user's gesture; loading further pages is
		// started from the last-item listener instead.
		listView.setMode(Mode.PULL_FROM_START);
		replyEditText = (EditText) findContentView(R.id.replydetail_reply_editText);
		replyEditText.setHint("Ta需要你的帮助写点什么吧！");
		replyEditText.clearFocus();

		// The adapter receives the comments list itself and the initial question; setQuestion
		// later swaps in the reloaded question.
		adapter = new PostDetailAdapter2(this, comments, question);
		
		listView.setAdapter(adapter);
		adapter.setReplyInput(replyEditText);
		setListeners();

		// 点击控件时触发
		topBar.getRight2TextView().setOnClickListener(this);
		replyLayout.setOnClickListener(this);
		replyLayout.setOnTouchListener(this);

		// 获取问帖详细信息
		showProgressBar();
		// First page: start 0 and limit 20. Because the offset is 0, a successful response clears
		// comments before adding the rows.
		loadComments(0, 20);
	   
	   // Shared link for Weibo, QQ and Qzone; shareToWeixin builds the same address itself. It
	   // only depends on questionId, so it stays valid after the question is reloaded.
	   shareUrl = ServerConfig.httpBaseUrl + "system/system_shareForFriend" + "?"+"questionId="+questionId;				
	   
	}

	private void setListeners() {
		
		listView.setOnRefreshListener(new OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is chosen by which end is refreshing. Pulling the header reloads from
				// 0; a footer refresh continues from the rows already loaded, e.g. 20 loaded gives
				// start=20, limit=20.
				if(listView.isHeaderShown()){
					loadComments(0, 20);
				}else if(listView.isFooterShown()){
					loadComments(comments.size(), 20);
				}
			}
			
		});
		
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				
				// With commentCount 45 and 20 loaded, this switches to manual refresh and starts
				// one programmatically. When 45 of 45 are loaded, nothing happens. Both load
				// callbacks restore PULL_FROM_START.
				if (comments.size() < commentCount) {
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
		// The adapter owns a player for the list rows, and it is released whenever the screen
		// stops being visible.
		adapter.releasePlayer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 接受评论者回复的评论后对该askComment进行设置
			case 10056:
				AskComment replyTarget = (AskComment) data.getExtras().getSerializable(ReplyAskActivity.TAG);

				int replyPosition = data.getIntExtra("reply_position", -1);
				comments.get(replyPosition - 1).getSubAnswers().clear();
				comments.get(replyPosition - 1).setSubAnswers(replyTarget.getSubAnswers());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}


	// 导航栏右键功能
	@Override
	public void onRight2Click() {
		super.onRight2Click();
		
			// The second top-bar button bookmarks the question on the server.
			collectQuestion();
	}

	// 导航栏右键功能
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// This activity is the dialog's listener, so each platform choice comes back to one of the
		// on...Click methods below.
		ShareDialog dialog = new ShareDialog(NewsDetailActivity.this);
		dialog.setListener(NewsDetailActivity.this);
		dialog.show();
	}
	
	
	/**
	 * 微信分享
	 * @param isWeixin 微信好友/朋友圈
	 */
	private void shareToWeixin(boolean isWeixin ){
		  WXWebpageObject webpage = new WXWebpageObject();
		  //设置网络链接标识
		  webpage.webpageUrl = ServerConfig.httpBaseUrl + "system/system_shareForFriend" + "?"+"questionId="+questionId;	        
	      WXMediaMessage msg = new WXMediaMessage(webpage);
	      //设置标题
	      msg.title = question.getQuestionTitle();
	      //拼装分享的具体内容参数
	      String content = getQuestionText();
	      // Same trimming as getShareContent: "#" is removed and text over 20 characters is cut to
	      // 20 plus "..", so a 25-character body becomes 22 characters.
	      content = content.replace("#", "");
	      if (content.length()>20) {
	    	  content = content.substring(0, 20) + "..";
			}
	      msg.description = content;
	      //压缩
	      Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.patonline);
	      // The thumbnail is decoded fresh from the app icon on each share and converted to bytes
	      // with BitmapUtils before it is attached.
	      byte[] thumbData = BitmapUtils.toByteArray(thumbBitmap, true);
	      msg.thumbData = thumbData;
	      
	      SendMessageToWX.Req req = new SendMessageToWX.Req();
	      // The transaction id is "webpage" followed by the current milliseconds, so each request
	      // gets its own id.
	      req.transaction = buildTransaction("webpage");
	      req.message = msg;
	      //发送到朋友圈还是微信好友
	      req.scene = isWeixin ? 0 : 1;
	      wxApi.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
        // A null type yields the bare millisecond count; otherwise the type is used as a prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.postdetail_reply: // 回复区域点击
			onReplyClick();
			break;
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(final View v, final MotionEvent event) {
		// Only the reply area's own touch is handled, and the reply starts on ACTION_DOWN rather
		// than waiting for the finger to lift.
		if (v.getId() == R.id.postdetail_reply) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onReplyClick();
			}
		}
		// Every touch is reported as consumed, so the press itself drives onReplyClick.
		return true;
	}

	
	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public void onWeChatFriendClick() {
		// Records a share event for analytics, keyed by the current user id, before the share
		// itself is sent; the other platform handlers do the same with their own media type and
		// name.
		com.umeng.analytics.social.UMPlatformData wechat = new com.umeng.analytics.social.UMPlatformData(com.umeng.analytics.social.UMPlatformData.UMedia.WEIXIN_FRIENDS, String.valueOf(com.welrenia.application.PKMApplication.getCurrentUserId()));
		wechat.setGender(com.umeng.analytics.social.UMPlatformData.GENDER.MALE);
		wechat.setName("WXHY");
		com.umeng.analytics.MobclickAgent.onSocialEvent(this, wechat);
		
		shareToWeixin(true);
	}
	
	@Override
	public void onWeChatTimelineClick()
	{
		com.umeng.analytics.social.UMPlatformData wechatcircle = new com.umeng.analytics.social.UMPlatformData(com.umeng.analytics.social.UMPlatformData.UMedia.WEIXIN_CIRCLE, String.valueOf(com.welrenia.application.PKMApplication.getCurrentUserId()));
		wechatcircle.setGender(com.umeng.analytics.social.UMPlatformData.GENDER.MALE);
		wechatcircle.setName("WXPYQ");
		com.umeng.analytics.MobclickAgent.onSocialEvent(this, wechatcircle);
		shareToWeixin(false);
	}
	
	@Override
	public void onWeiboClick()
	{
		// Repeats the trimming of getShareContent. The shortened text goes to ShareActivity as
		// "desc" along with the title and shareUrl.
		shareDesc = getQuestionText(); 
		shareDesc = shareDesc.replace("#", "");
		   if (shareDesc.length()>20) {
			   shareDesc = shareDesc.substring(0, 20) + "..";
				}
		   Log.d(TAG, "url=="+shareUrl);
			Intent shareIntent = new Intent(this, ShareActivity.class);
	    	Bundle shareContent = new Bundle();
	    	shareContent.putString("title", question.getQuestionTitle());
	    	shareContent.putString("url", shareUrl);
	    	shareContent.putString("desc", shareDesc);
	    	shareIntent.putExtras(shareContent);
	    	startActivity(shareIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void onEmpty()
	{
		
	}
	@Override
	public void onLeaveScreen() {
		// Leaving the screen triggers no work here, because onEmpty has an empty body.
		onEmpty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timer and the session resume for analytics; onPause ends both in the
		// matching order.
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
		com.umeng.analytics.social.UMPlatformData wechat = new com.umeng.analytics.social.UMPlatformData(com.umeng.analytics.social.UMPlatformData.UMedia.TENCENT_QQ, String.valueOf(com.welrenia.application.PKMApplication.getCurrentUserId()));
		wechat.setGender(com.umeng.analytics.social.UMPlatformData.GENDER.MALE);
		wechat.setName("QQ");
		com.umeng.analytics.MobclickAgent.onSocialEvent(this, wechat);

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", question.getQuestionTitle());
		// The QQ share uses the full cleaned question text as the summary, while the Qzone share
		// uses the 20-character shortened form.
		params.putString("summary", getQuestionText());
		params.putString("targetUrl", shareUrl);
		params.putString("imageUrl", question.getQuestionUserUrl());
		params.putString("appName", "同病相连");
		
		// The QQ SDK call is posted to the main thread's handler, and it is skipped when no
		// Tencent instance was obtained in initData.
		PatUtils.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != tencent) {
					tencent.shareToQQ(NewsDetailActivity.this, params,new BaseUiListener(NewsDetailActivity.this.getApplicationContext()));
				}
			}
		});
	}

	
	@Override
	public void onQqZoneClick() {
		com.umeng.analytics.social.UMPlatformData wechat = new com.umeng.analytics.social.UMPlatformData(com.umeng.analytics.social.UMPlatformData.UMedia.TENCENT_QZONE, String.valueOf(com.welrenia.application.PKMApplication.getCurrentUserId()));
		wechat.setGender(com.umeng.analytics.social.UMPlatformData.GENDER.MALE);
		wechat.setName("QQZone");
		com.umeng.analytics.MobclickAgent.onSocialEvent(this, wechat);

		
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", question.getQuestionTitle());
		params.putString("summary", getShareContent());
		params.putString("targetUrl",shareUrl);
		// For Qzone the image is passed as a list of URLs, holding only the asker's avatar URL.
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(question.getQuestionUserUrl());
		params.putStringArrayList("imageUrl", strList);
		
		PatUtils.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != tencent) {
					tencent.shareToQzone(NewsDetailActivity.this, params,new BaseUiListener(NewsDetailActivity.this.getApplicationContext()));
				}
			}
		});
	}

	@Override
	public void onQqBlogClick() {
		// The avatar is downloaded on a new thread so the network load stays off the UI thread.
		// The bitmap is then put into a Message tagged LOAD_PIC_WHAT, the code the handler below
		// matches.
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = PicManager.loadBitmap(question.getQuestionUserUrl());
			
				Message msg = new Message();
				msg.what = LOAD_PIC_WHAT;
				msg.obj = bitmap;
			}
		}).start();
	}

	//用于分享的回调类
	Handler mHander  = new Handler() 
	 { 
	    @Override
	    public void handleMessage(Message msg) {  
	        switch (msg.what) {  
	        // Builds a share bundle holding the shortened content and the bitmap as a JPEG at
	        // quality 40. The bitmap is recycled once it is compressed, so it must not be used
	        // afterwards.
	        case LOAD_PIC_WHAT: {
		        Bundle params = new Bundle();
		        params.putString("format", "json");
		        params.putString("content", getShareContent());
		        Bitmap bitmap = (Bitmap)msg.obj;
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		        params.putByteArray("pic",baos.toByteArray());
		        bitmap.recycle();
		        break;
		    }
	        default: 
	            break;             
	      }  
	    }  
	};
	
	/**
	 * Cleans the question text, removes "#" and keeps at most 20 characters plus "..". It also
	 * stores the result in shareDesc as a side effect.
	 */
	public String getShareContent(){
		shareDesc = getQuestionText(); 
		shareDesc = shareDesc.replace("#", "");
		if (shareDesc.length()>20) {
			shareDesc = shareDesc.substring(0, 20) + "..";
		}
		return shareDesc;
	}

	private ResultService loadDetailRequest;
	/**
	 * Requests one page of the question's details from ask/ask_getAskDetail with askId, start and
	 * limit. Both callbacks end the refresh animation, restore pull-from-start mode, hide the
	 * loading indicators and drop the request from the pending set.
	 */
	private void loadComments(final int offset, int count) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("askId", String.valueOf(questionId)));
		params.add(new BasicNameValuePair("start", String.valueOf(offset)));
		params.add(new BasicNameValuePair("limit", String.valueOf(count)));

		loadDetailRequest = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onError() {
				listView.onRefreshComplete();
				listView.setMode(Mode.PULL_FROM_START);
				dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(loadDetailRequest);
				// On failure the input stops taking focus, so the user cannot type a reply to a
				// question that did not load.
				replyEditText.setFocusable(false);
			}

			@Override
			public void onSuccess(Object result) {
				getPendingRequests().remove(loadDetailRequest);
				dismissLoading();
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(Mode.PULL_FROM_START);
				ResultDataBean resultObject = (ResultDataBean) result;
				// A return_code of 0 means success; any other code shows an error dialog and
				// disables the input, the same as a network error.
				if (resultObject.getReturn_code() == 0) {
					// 更新问题信息
					QuestionAnswer loaded = resultObject.getQuestion();
					if (loaded != null) {
						question = loaded;
						// Typing is enabled only after the server has returned the question.
						replyEditText.setFocusableInTouchMode(true);
						adapter.setQuestion(question);
						setCommentCount(question.getQuestionCommentCount());
						List<AskComment> askCommentList = question.getQuestionAnswers();
						// Offset 0 means a fresh load, either the first page or a pull-down, so
						// older rows are discarded instead of being duplicated. A null answer list
						// leaves comments as it is, apart from that clearing.
						if (offset == 0) {
							comments.clear();
						}
						if (askCommentList != null) {
							comments.addAll(askCommentList);
						}
						adapter.notifyDataSetChanged();
					} else {
						Log.d(TAG, "没有获得数据");
					}
					adapter.notifyDataSetChanged();
				} else {
					PKMApplication.showErrorDialog(NewsDetailActivity.this, "数据获取失败");
					replyEditText.setFocusable(false);
				}
			}

		}, "ask/ask_getAskDetail", NetworkRequest.HttpMethod.POST, params);

		loadDetailRequest.execute();
		// Each request stays in the pending set from dispatch until one of its callbacks removes
		// it.
		getPendingRequests().add(loadDetailRequest);
	}

	/**
	 * 收藏问题
	 * 
	 */
	private ResultService collectRequest;
	/**
	 * Sends user/user_saveNewsAndAsk with the question id, type "2" and the current user id. It
	 * shows a toast for success, a rejected code or a network error, and logs an analytics event
	 * only on success.
	 */
	private void collectQuestion() {
	showLoading(this);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 涉及接口：user_saveNewsAndAsk
		params.add(new BasicNameValuePair("newsOrAskId", String.valueOf(questionId)));
		// 类型：2代表问答，本模块为问答收藏
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));

		collectRequest = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onError() {
				dismissLoading();
				hideProgressBar();
				com.welrenia.application.PKMApplication.showToast("网络连接异常！", getApplicationContext());
				getPendingRequests().remove(collectRequest);
			}

			@Override
			public void onSuccess(Object result) {
				getPendingRequests().remove(collectRequest);
				dismissLoading();
				hideProgressBar();

				ResultDataBean resultHead = (ResultDataBean) result;
				// Only return_code 0 counts as bookmarked; every other code shows the failure
				// toast.
				if (resultHead.getReturn_code() == 0)// success
				{
					com.umeng.analytics.MobclickAgent.onEvent(NewsDetailActivity.this.getApplicationContext(), "CollectPost");
					com.welrenia.application.PKMApplication.showToast("收藏成功", NewsDetailActivity.this);
				} else {
					com.welrenia.application.PKMApplication.showToast("收藏失败", NewsDetailActivity.this);
				}
			}

		}, "user/user_saveNewsAndAsk", NetworkRequest.HttpMethod.POST, params);

		collectRequest.execute();
		getPendingRequests().add(collectRequest);
	}

	/**
	 * 上传评论
	 * 
	 * @param askId
	 *            问题id
	 * @param parentId
	 *            被回复评论的id，回复楼主时为"0"
	 */
	private ResultService replyRequest;
	@SuppressLint("SimpleDateFormat")
	private void postComment(String askId, String parentId) {

		final String text = replyEditText.getText().toString();

		if (!text.equals("")) {
			showLoading(this);

			List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
			paramsList.add(new BasicNameValuePair("askId", askId));
			paramsList.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));
			paramsList.add(new BasicNameValuePair("parentId", parentId));

			// A third-level reply is sent with the target's reply header, spaces removed, in front
			// of the text. buildComment builds the local copy's content the same way, so both
			// match.
			if (replyLevel.equals("3")) {
				String content = replyTarget.getmReplyhead().replace(" ", "") + text;
				paramsList.add(new BasicNameValuePair("content", content));
			} else {
				paramsList.add(new BasicNameValuePair("content", text));
			}

			replyRequest = new ResultService(new BaseService.ServiceCallback() {
				@Override
				public void onError() {
					dismissLoading();
					hideProgressBar();
					getPendingRequests().remove(replyRequest);
				}

				@Override
				public void onSuccess(Object result) {
					getPendingRequests().remove(replyRequest);
					dismissLoading();
					hideProgressBar();

					ResultDataBean resultHead = (ResultDataBean) result;
					if (resultHead.getReturn_code() == 0) // success
					{
						String answerId = resultHead.getAnswerId(); // 回帖成功获得新评论的id
						// Level 1 appends a new top-level answer. Level 2 copies the target's
						// sub-answers, adds the new reply at the end and installs the new list.
						// Any other level appends to the existing sub-answer list, and does
						// nothing if that list is null.
						if (replyLevel.equals("1")) {
							buildComment(newComment, text, answerId);
							Log.d(TAG, "第一层评论");
							comments.add(newComment);
							adapter.notifyDataSetChanged();
						} else if (replyLevel.equals("2")) {
							Log.d(TAG, "第er层评论");
							// The existing sub-answers are copied into a new list of this reply's
							// own before the original list is cleared; the new reply goes last.
							subComments = new ArrayList<AskComment>();
							if (comments.get(replyPosition - 1).getSubAnswers() != null) {
								subComments.addAll(comments.get(replyPosition - 1).getSubAnswers());
							}
							subComments.add(buildComment(replyTarget, text, answerId));

							if (comments.get(replyPosition - 1).getSubAnswers() != null) {
								comments.get(replyPosition - 1).getSubAnswers().clear();
							}

							comments.get(replyPosition - 1).setSubAnswers(subComments);
							adapter.notifyDataSetChanged();
						} else {
							Log.d(TAG, "第三层评论");
							if (comments.get(replyPosition - 1).getSubAnswers() != null) {
								comments.get(replyPosition - 1).getSubAnswers().add(buildComment(replyTarget, text, answerId));
							}
							adapter.notifyDataSetChanged();
						}

						// Successful replies reset the input, the hint, replyLevel and the
						// adapter's selection, so the next touch defaults to answering the
						// question. A failed reply keeps the text so it can be sent again.
						replyEditText.setText("");
						replyEditText.setHint("Ta需要你的帮助写点什么吧！");
						replyEditText.clearFocus();
						replyLevel = "0";
						adapter.resetReplyState();
					} else {
						PKMApplication.showToast("评论失败", NewsDetailActivity.this);
					}
				}
			}, "ask/ask_addAnswer", NetworkRequest.HttpMethod.POST, paramsList);

			replyRequest.execute();
			getPendingRequests().add(replyRequest);
		}
	}
	/**
	 * Shared by all share paths. It strips "#"-digit markers from the question body and can return
	 * an empty string, which the callers pass on as is.
	 */
	public String getQuestionText() {
		// Removes a "#" or "##" and the single digit after it: "#12 pain" becomes "2 pain".
		String questionText = question.getQuestionContent().replaceAll("##?[0-9]", "");
		return (questionText);
	}
	/*************************************** 发表回复ReplyTopost **********************************/
	/**
	 * 功能描述: 发表回复
	 */
	private void onReplyClick() {
		// The adapter reports "0" when no answer is selected; any other value means the user
		// picked an answer or a sub-answer to reply to.
		String target = adapter.getReplyType();
		// 回复评论者，或回复评论者的评论
		if (!target.equals("0")) {
			// 获取回复层数
			replyLevel = target;
			replyTarget = adapter.getReplyTarget();
			replyPosition = adapter.getReplyTargetPosition();

			// A reply to a sub-answer uses that sub-answer's parentId, so it joins the same
			// top-level answer instead of nesting deeper.
			if (replyLevel.equals("3")) {
				Log.d(TAG, "通过给评论者的评论发评论");
				postComment(replyTarget.getAskId(), replyTarget.getParentId());
			} else {
				Log.d(TAG, "给评论者发帖");
				// Every non-zero type other than "3" is treated as level 2, with the target's
				// answerId as the parent.
				replyLevel = "2";
				postComment(replyTarget.getAskId(), replyTarget.getAnswerId());
			}
		} else {// 回复楼主
			Log.d(TAG, "给楼主发评论");
			replyLevel = "1";
			// A reply to the question itself uses the question id as askId and parentId "0".
			postComment(String.valueOf(questionId), "0");
		}
	}

	@SuppressLint("SimpleDateFormat")
	public AskComment buildComment(AskComment target, String text, String answerId) {
		newComment = new AskComment();
		// 记录评论回复的部分基本信息
		newComment.setAnswerId(answerId); // 回贴成功返回
		newComment.setAnswerHeaderPic(application.getUserIcon());
		newComment.setAnswerUsername(application.getUserName());
		newComment.setAskId(String.valueOf(questionId));

		// The addressee and parent depend on the level. Level 1 addresses the asker with parent
		// "0", level 2 uses the target answer as the parent, and level 3 shares the target's own
		// parent. Every new comment starts with an empty sub-answer list.
		if (replyLevel.equals("1")) {
			newComment.setAskTo(question.getQuestionUserName());
			newComment.setParentId("0");
			newComment.setSubAnswers(new ArrayList<AskComment>());
		} else if (replyLevel.equals("2")) {
			newComment.setAskTo(target.getAnswerUsername());
			newComment.setParentId(target.getAnswerId());
			newComment.setSubAnswers(new ArrayList<AskComment>());
		} else {
			newComment.setAskTo(target.getAnswerUsername());
			newComment.setParentId(target.getParentId());
			newComment.setSubAnswers(new ArrayList<AskComment>());
		}

		// Applies the same space-stripped reply-header prefix as postComment, so the local copy
		// shows what the server stored.
		if (replyLevel.equals("3")) {
			newComment.setContent(target.getmReplyhead().replace(" ", "") + text);
		} else {
			newComment.setContent(text);
		}
		newComment.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
		newComment.setAnswerTime(PatUtils.currentTimestamp());

		newComment.toString();
		Log.d(TAG, "提问评价==" + newComment.toString());
		return newComment;
	}
}
