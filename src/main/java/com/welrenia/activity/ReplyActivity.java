/*
 * Detail screen for one head comment, either a news comment or a post's floor, listing its
 * sub-comments and sending new replies to it. initData reads the caller's extras, turns a post
 * floor into a head comment with toComment, and hands the head and its list to CommentAdapter. A
 * tap on the send area goes through submitReply, which reads the reply mode and the selected
 * comment from the adapter, and then through sendReply, which picks the endpoint and parameter
 * names by whether a post floor was given. An accepted reply is appended to the list in place, and
 * onLeaveScreen returns the head, its position and the list as the activity result.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welrenia.adapter.CommentAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Comment;
import com.welrenia.bean.InfoComment;
import com.welrenia.bean.Reply;
import com.welrenia.util.AppConstants;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ReplyActivity extends BaseActivity implements View.OnTouchListener{

	/**
	 * Also serves as the result key under which the head comment is returned.
	 */
	public static final String TAG = ReplyActivity.class.getSimpleName();		
	
	private TopBar topBar;

	private ResultService request;

	private InfoComment comment;
	/** The floor of a post when opened from PostDetailAdapter3, else null (a news comment). */
	private Reply postReply;
	private PKMApplication app;
	private ListView replyList = null;
	private List<InfoComment> subComments = new ArrayList<InfoComment>();
	private EditText commentEditText = null;
	private RelativeLayout replyLayout = null;
	/**
	 * "2" sends to the head comment; other values come from the adapter's selection, and "3" puts
	 * the selected comment's reply header before the text.
	 */
	private String replyType = "2";
	/**
	 * The selected sub-comment; submitReply sets it only when the adapter reports a selection.
	 */
	private InfoComment replyTarget;
	private CommentAdapter adapter;
	/**
	 * Position of the head in the caller's list; it is passed to the adapter and returned
	 * unchanged.
	 */
	private int position;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {		
		app = (PKMApplication) getApplication();		
		app.addActivity(this);
		super.onStart();
	}
	@Override
	public void initData() {

		addContentLayout(R.layout.activity_reply);
		topBar = getTopBar();
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			Serializable data = bundle.getSerializable("reply_data");
			// A Reply extra marks a post floor and is converted; any other value is cast to
			// InfoComment as a news comment.
			if (data instanceof Reply) {
				postReply = (Reply) data;
				comment = toComment(postReply);
			} else {
				comment = (InfoComment) data;
			}
			position = bundle.getInt("reply_position");
			// subComments becomes the list held by the head, so items appended after a reply are
			// the ones returned in onLeaveScreen.
			subComments = comment.getSubComments();
		}
		replyList = (ListView)findContentView(R.id.replydetail_commnets);
		commentEditText = (EditText) findContentView(R.id.et_comment_reply_editText);
		commentEditText.setHint("我也说一句...");
		
		// A head whose user id is "0" is shown with the default picture.
		if(comment.getUserId().equals(String.valueOf(0))){
			comment.setHeadPic(AppConstants.DEFAULT_USER_PIC_URL);
		}
		adapter = new CommentAdapter(ReplyActivity.this, comment,
				subComments, position,0);
		replyList.setAdapter(adapter);
		adapter.setCommentInput(commentEditText);
		// A comment tapped under the floor in the post comes selected, as a tap on it here does.
		if (bundle != null && bundle.getSerializable("comment_data") != null) {
			adapter.selectComment((InfoComment) bundle.getSerializable("comment_data"));
		}
		replyLayout = (RelativeLayout) findContentView(R.id.rl_commnent_replydetail_reply);
		hideBottomBars();
		topBar.getTitleTextView().setText("详情");
		replyLayout.setOnClickListener(this);
		// Both listeners route to submitReply.
		replyLayout.setOnTouchListener(this);
	}

	/**
	 * Sends the reply; content is trimmed, and empty content only shows a
	 * toast.
	 */
	public void sendReply() {

		final String content = commentEditText.getText().toString().trim();
		// The text is trimmed first, so input made only of whitespace counts as empty.
		if (content.equals("")) {
			PKMApplication.showToast("评论内容不能为空", ReplyActivity.this);
		} else {
			BaseActivity.showLoading(this);

			List<BasicNameValuePair> params = new ArrayList<>();
			// A post's floor takes the comment through the post reply endpoint, with the floor as parent.
			boolean onPost = postReply != null;
			// Example: a post floor sends postId, userid, commentContent and parentId to
			// /post/post_addReply, while a news comment sends newsId, userId, content and parentId
			// to news/news_newsComment; parentId is the head's id in both cases.
			params.add(new BasicNameValuePair(onPost ? "postId" : "newsId", comment.getNewsId()));
			params.add(new BasicNameValuePair(onPost ? "userid" : "userId",String.valueOf(PKMApplication.getCurrentUserId())));
			// replying to a sub-comment: prefix the reply header
			if(replyType.equals("3")){
				// The sent text strips every space from the reply header, and the local copy
				// built on success does the same.
				params.add(new BasicNameValuePair(onPost ? "commentContent" : "content", replyTarget.getmReplyhead().replace(" ", "") + content));
			}else{
				params.add(new BasicNameValuePair(onPost ? "commentContent" : "content", content));
			}
			
			params.add(new BasicNameValuePair("parentId", comment.getCommentId()));
			// The one-element array lets each callback remove exactly this request even after a
			// later send has reassigned the request field; it is filled before execute.
			final ResultService[] sent = new ResultService[1];
			
			request = new ResultService(new ServiceCallback() {

				private InfoComment newComment;

				@Override
				public void onError() {
					dismissLoading();
					hideProgressBar();
					getPendingRequests().remove(sent[0]);
					PKMApplication.showToast("评论失败", getApplicationContext());

				}

				@Override
				public void onSuccess(Object data) {
					
					getPendingRequests().remove(sent[0]);
					dismissLoading();
					hideProgressBar();
					ResultDataBean result = (ResultDataBean) data;
					// Only code 0 appends the new item locally; any other code shows a failure toast.
					if(result.getReturn_code() == 0){					
						if(replyType.equals("2")){
							if(newComment == null){							
								// A post reply is built as a Comment and a news reply as an
								// InfoComment, the same types the head gets in toComment and
								// initData.
								newComment = postReply != null ? new Comment() : new InfoComment();
							}
							newComment.setContent(content);
							newComment.setHeadPic(app.getUserIcon());
							newComment.setNewsId(comment.getNewsId());
							newComment.setParentId(comment.getCommentId());												
							newComment.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
							newComment.setUsername(app.getUserName());
						}else{
							if(newComment == null){							
								newComment = postReply != null ? new Comment() : new InfoComment();
							}
							// For a reply to a sub-comment, the local item takes the target's news
							// id, uses the target's comment id as parent and carries the same
							// prefixed text that was sent.
							newComment.setContent(replyTarget.getmReplyhead().replace(" ", "") + content);
							newComment.setHeadPic(app.getUserIcon());
							newComment.setNewsId(replyTarget.getNewsId());
							newComment.setParentId(replyTarget.getCommentId());												
							newComment.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
							newComment.setUsername(app.getUserName());
							
						}
						
						subComments.add(newComment);
						// The new item is built on the client from the typed text and the app's
						// user name and icon; only the return code is read from the response.
						adapter.notifyDataSetChanged();
						
					}else{
						PKMApplication.showToast("评论失败", getApplicationContext());
						return;
					}
					// Runs only after an accepted reply, so a rejected reply keeps the typed text.
					replyType = "2";
					adapter.resetReplyState();
					commentEditText.setText("");
					commentEditText.clearFocus();
				}
			}, onPost ? "/post/post_addReply" : "news/news_newsComment", HttpMethod.POST, params);
			
			sent[0] = request;
			request.execute();
			getPendingRequests().add(request);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.rl_commnent_replydetail_reply:
			submitReply();
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.rl_commnent_replydetail_reply:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				submitReply();
			}
			break;
		default:
			break;
		}
		// Returning true consumes the touch, so the layout's OnClickListener gets no click from
		// it, and the reply is sent on ACTION_DOWN.
		return true;
	}

	@Override
	public void onLeaveScreen() {
		// Sets RESULT_OK with the head under TAG, the position and the sub-comment list, so the
		// caller can refresh the item it opened.
		Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(TAG, comment);
    	bundle.putInt("reply_position", position);
    	// PostDetailActivity takes the floor's comments back under this key.
    	bundle.putSerializable("commnetlist_flag", (Serializable) subComments);
    	intent.putExtras(bundle);
    	setResult(RESULT_OK,intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		
	}

	/** The floor of a post shown as the head comment, its comments as the sub-comments. */
	private InfoComment toComment(Reply reply) {
		// Ids become strings, the head's parent id is set to "0", and the post id is stored as the
		// news id so that sendReply sends it as postId.
		Comment head = new Comment();
		head.setCommentId(String.valueOf(reply.getReplyId()));
		head.setNewsId(String.valueOf(reply.getPostId()));
		head.setParentId("0");
		head.setUserId(String.valueOf(reply.getUserId()));
		head.setUsername(reply.getUserName());
		head.setHeadPic(reply.getUserIcon());
		head.setContent(reply.getContent());
		head.setCommentTime(reply.getReplyDate());
		List<InfoComment> comments = new ArrayList<InfoComment>();
		// A null comment list becomes an empty list, so a post floor's head always has a non-null
		// list to append to.
		if (reply.getCommentList() != null) {
			comments.addAll(reply.getCommentList());
		}
		head.setSubComments(comments);
		return head;
	}

	private void submitReply(){

		// The adapter gives "0" when no sub-comment is selected; then the mode goes back to "2"
		// and the reply goes to the head.
		String selectedCommentId = adapter.getReplyType();
		if(!selectedCommentId.equals("0")){
			replyType = selectedCommentId;
			replyTarget = adapter.getSelectedComment();
			Log.d(TAG, "通过给评论者的评论发评论");
			sendReply();
		}else{
			replyType = "2";
			sendReply();
		}
	}

}
