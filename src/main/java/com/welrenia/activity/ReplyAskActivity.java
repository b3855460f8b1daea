/*
 * Detail screen for one answer to a question, listing its sub-answers and posting new ones to
 * ask/ask_addAnswer. initData takes the answer and its position from the extras and hands them to
 * AskCommentAdapter. A tap on the send area runs submitReply, which reads the reply mode and
 * target from the adapter, and then sendReply, which posts the text with the head answer as
 * parent. An accepted post is appended to the list with the answer id from the response, and
 * onLeaveScreen returns the head answer and its position as the result.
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

import com.welrenia.adapter.AskCommentAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.AskComment;
import com.welrenia.util.AppConstants;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ReplyAskActivity extends BaseActivity implements View.OnTouchListener{

	public static final String TAG = ReplyAskActivity.class.getSimpleName();		
	
	private TopBar topBar;
	private ResultService request;
	private AskComment comment;
	private PKMApplication app;
	private ListView replyList = null;
	private List<AskComment> subAnswers = new ArrayList<AskComment>();
	private EditText commentEditText = null;
	private RelativeLayout replyLayout = null;
	/**
	 * "2" answers the head; other values come from the adapter's selection, and "3" puts the
	 * target's reply header before the text.
	 */
	private String replyType = "2";
	private AskComment replyTarget;
	private AskCommentAdapter adapter;
	/**
	 * Position of the head answer in the caller's list; it is passed to the adapter and returned
	 * unchanged.
	 */
	private int position;
	private int pendingCount;
	private boolean pending = false;

	@SuppressLint("InflateParams")
	@Override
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
			comment = (AskComment) bundle.getSerializable("reply_data");
			position = bundle.getInt("reply_position");
			// The list held by the head answer is the one shown and appended to.
			subAnswers = comment.getSubAnswers();
		}
		
		// A head answer whose user id is "0" is shown with the default picture.
		if(comment.getUserId().equals(String.valueOf(0))){
			comment.setAnswerHeaderPic(AppConstants.DEFAULT_USER_PIC_URL);
		}
		replyList = (ListView)findContentView(R.id.replydetail_commnets);
		commentEditText = (EditText) findContentView(R.id.et_comment_reply_editText);
		commentEditText.setHint("Ta需要你的帮助写点什么吧！");
		adapter = new AskCommentAdapter(ReplyAskActivity.this, comment,
				subAnswers, position,0);
		replyList.setAdapter(adapter);
		adapter.setInputEditText(commentEditText);
		
		
		replyLayout = (RelativeLayout) findContentView(R.id.rl_commnent_replydetail_reply);
		hideBottomBars();
		topBar.getTitleTextView().setText("详情");
		replyLayout.setOnClickListener(this);
		replyLayout.setOnTouchListener(this);
	}

	/**
	 * Sends the reply; content is trimmed, and empty content only shows a
	 * toast.
	 */
	public void sendReply() {
		final String content = commentEditText.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input only shows a toast and sends
		// nothing.
		if(content.equals("")){
			PKMApplication.showToast("评论内容不能为空", ReplyAskActivity.this);
		}else{
			BaseActivity.showLoading(this);

			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("askId", comment.getAskId()));
			params.add(new BasicNameValuePair("userId",String.valueOf(PKMApplication.getCurrentUserId())));
			// replying to a sub-answer: prefix the reply header
			if(replyType.equals("3")){
				// The sent text strips every space from the reply header, and the local copy
				// built on success does the same.
				params.add(new BasicNameValuePair("content", replyTarget.getmReplyhead().replace(" ", "") + content));
			}else{
				params.add(new BasicNameValuePair("content", content));
			}
			
			// The sent parentId is the head answer's id in both modes; the target only adds its
			// header to the text.
			params.add(new BasicNameValuePair("parentId", comment.getAnswerId()));
			// The one-element array lets each callback remove exactly this request even after a
			// later send has reassigned the request field; it is filled before execute.
			final ResultService[] sent = new ResultService[1];
			
			request = new ResultService(new ServiceCallback() {

				private AskComment newComment;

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
					// A non-zero code adds nothing and keeps the input and reply mode.
					if(result.getReturn_code() != 0){
						PKMApplication.showToast("评论失败", getApplicationContext());
						return;
						
					}else{
						// The answer id comes from the response, so the local item carries the id
						// the server assigned.
						String answerId = result.getAnswerId();
						if(replyType.equals("2")){
							if(newComment == null){							
								newComment = new AskComment();
							}
							newComment.setContent(content);
							newComment.setAnswerHeaderPic(app.getUserIcon());
							newComment.setAnswerId(answerId);
							newComment.setParentId(comment.getAnswerId());												
							newComment.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
							newComment.setAnswerUsername(app.getUserName());
						}else{
							if(newComment == null){							
								newComment = new AskComment();
							}
							newComment.setContent(replyTarget.getmReplyhead().replace(" ", "") + content);
							newComment.setAnswerHeaderPic(app.getUserIcon());
							newComment.setAnswerId(answerId);
							// For a reply to a sub-answer, the local item's parent is the target's
							// answer id.
							newComment.setParentId(replyTarget.getAnswerId());												
							newComment.setUserId(String.valueOf(PKMApplication.getCurrentUserId()));
							newComment.setAnswerUsername(app.getUserName());
							
						}
						
						subAnswers.add(newComment);
						adapter.notifyDataSetChanged();
						
					}
					// Reached only after an accepted post: the mode goes back to the head, the
					// adapter's selection is reset, the input is cleared and the hint is restored.
					replyType = "2";
					adapter.resetReply();
					commentEditText.setText("");
					commentEditText.setHint("Ta需要你的帮助写点什么吧！");
					commentEditText.clearFocus();
				}
			}, "ask/ask_addAnswer", HttpMethod.POST, params);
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

	@SuppressLint("ClickableViewAccessibility")
	@Override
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
		// Returning true consumes the touch, so no click reaches the layout's OnClickListener, and
		// the answer is sent on ACTION_DOWN.
		return true;
	}

	@Override
	public void onLeaveScreen() {
		// Sets RESULT_OK with the head answer under TAG and its position; the sub-answer list is
		// not put in separately.
		Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(TAG, comment);
    	bundle.putInt("reply_position", position);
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

	private void submitReply(){
		// The adapter gives "0" when no sub-answer is selected, and then the answer goes to the
		// head.
		String selectedAnswerId = adapter.getReplyMode();
		if(!selectedAnswerId.equals("0")){
			replyType = selectedAnswerId;
			replyTarget = adapter.getReplyTarget();
			Log.d(TAG, "通过给评论者的评论发评论");
			sendReply();
		}else{
			replyType = "2";
			sendReply();
		}
	}

}
