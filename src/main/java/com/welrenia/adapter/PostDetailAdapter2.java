/*
 * Feeds a ListView whose first row is the question post and whose other rows are its comments,
 * each comment showing up to three sub-replies inline. The post text carries markers: "##0"
 * separates it around voice players and "#N" marks where image N of the parsed image list goes.
 * getView walks the text parts through splitContent and appendContentPart, which share
 * contentParts, remainingContent and imageIndex as scratch state. Tapping a comment or a sub-reply
 * records a reply type, target and position and points the EditText from setReplyInput at it. The
 * getters expose that state and resetReplyState clears it. Accepting an answer and deleting the
 * post go to the server through ResultService.
 */
package com.welrenia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.NewsDetailActivity;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.ReplyAskActivity;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.activity.ViewPictureActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.AskComment;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.util.AppConstants;
import com.welrenia.util.PatUtils;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.CustomNetWorkImage;
import com.welrenia.view.OthersReviewLayout;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** 帖子详情 */
public class PostDetailAdapter2 extends BaseAdapter implements OnClickListener
{
    private final String TAG = "PostDetailAdapter";
    
    /**
     * Request code given to startActivityForResult in openReplyActivity; it is public so a caller
     * can compare it with the code of a returned result.
     */
    public static final int REPLY_REQUEST_CODE = 10056;//回复的请求码
    
    /**第一个view的位置*/
    private static final int TYPE_QUESTION = 0;//帖子正文
    
    /**其他的view*/
    private static final int TYPE_COMMENT= 1;//评论
    

    
    private Context context;
    
    /**问题*/
    private QuestionAnswer question;
    
    /**
     * Index within comments of the comment last opened in ReplyAskActivity, set by
     * openReplyActivity or setReplyPosition.
     */
    private int replyPosition;
    
    /**回复和跟帖的数据集*/
    private List<AskComment> comments;
    
    /**点击“更多”的位置*/
    private int clickedPosition;
    
    /**list中设置展开的位置*/
    private List<Integer> expandedPositions = new ArrayList<Integer>();
    
    /**
     * Screen density, refreshed on each createTextView call and used to turn the 25 dp line
     * spacing into pixels.
     */
    private float density;
    
    /**
     * Number of the next #N image marker to look for; it keeps counting across all voice-separated
     * parts of one post and is reset at the start of each post row build.
     */
    private int imageIndex=0;
    
    /**将内容分离成各部分*/
    private String[] contentParts;
    
    /**剩余的的内容*/
    private String remainingContent;
    
    /**声音播放控件*/
    private RecordPlayRelativeLayout voicePlayer;
    
    /**声音的辅助类*/
    private UserPreferences voiceFileHelper;
    
    private boolean videoPending;
    
    /** 回复类型：0 默认，2 回复评论，3 回复评论中的回复 */
    private String replyType="0";
 
    /**
     * 被回复的评论
     */
    private AskComment replyTarget;

    /**
     * 被回复的评论在listview中的位置
     */
    private int replyTargetPosition;
    
    /**
     * Reply box from setReplyInput; the comment and sub-reply tap handlers set its hint and focus,
     * so it must be set before those taps happen.
     */
    private EditText replyInput;

    /**
     * Parses the question's media string at once, so q must not be null; comments must not be null
     * either, since getCount calls size on it.
     */
    public PostDetailAdapter2(Context context,List<AskComment> list,QuestionAnswer q) {
        this.context = context;
        this.comments = list;
        question = parseMediaUrls(q);
        expandedPositions.clear();
        voiceFileHelper = UserPreferences.getInstance(context);
    }
    
    public QuestionAnswer getQuestion() {
        return question;
    }

    /**
     * Re-parses the media URLs of the new question but does not call notifyDataSetChanged, unlike
     * setComments.
     */
    public void setQuestion(QuestionAnswer q) {
        this.question = parseMediaUrls(q);
    }
    
    @Override
    public int getCount() {
        // One extra row for the question, so an empty comment list still shows the post at
        // position 0.
        return comments.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Comment rows are shifted by one: position 1 maps to comments index 0.
        return position == 0 ? question : comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {        
        return position==0?TYPE_QUESTION:TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycled post rows and comment rows apart, which is what keeps the holder
        // casts in getView valid.
        return 2;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // -1 means there is no user to open; it stays -1 when a row has no data.
        int userId = -1;
        final int viewType = getItemViewType(position);
        NetworkImageView views = null;
        ImageLoader loader = NetworkRequestManager.requireInstance().getImageLoader();      
        if (viewType == TYPE_QUESTION) {
            //问题和评论布局的不太一样
            OwnPostHolder objHolder = null;
            if (convertView == null) {
                objHolder = new OwnPostHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_postdetail_own1, null);
                objHolder.content = (LinearLayout)convertView.findViewById(R.id.postdetail_externcontent);
                objHolder.icon = (VolleyImageView)convertView.findViewById(R.id.postdetail_owner_icon);
                objHolder.title = (TextView)convertView.findViewById(R.id.postdetail_posttitle_textview);
                objHolder.userName = (TextView)convertView.findViewById(R.id.postdetail_owner_userName);
                objHolder.date = (TextView)convertView.findViewById(R.id.postdetail_date);                   
                objHolder.deleteButton = (ImageButton)convertView.findViewById(R.id.post_delete);
                convertView.setTag(objHolder);
            } else {
                objHolder = (OwnPostHolder) convertView.getTag();
            }
                        
                
                // Images are numbered from 0 on every rebuild of the post row, as the markers in
                // the text are.
                imageIndex = 0;   
                
                if (question != null && question.getQuestionContent() != null) {
                    // Throws NumberFormatException unless the author id is a decimal integer
                    // string.
                    userId = Integer.parseInt(question.getQuestionUserId());
                    objHolder.userName.setText(question.getQuestionUserName());
                    objHolder.icon.setDefaultImageResId(R.drawable.postdetail_default_icon);
                    objHolder.icon.setErrorImageResId(R.drawable.postdetail_default_icon);
                    objHolder.icon.setDefaultImageResId(R.drawable.qa_default_pic);
                    objHolder.icon.setErrorImageResId(R.drawable.qa_default_pic);
                    // A URL starting with http is loaded as it is; anything else falls back to the
                    // server's no-image icon.
                    if (question.getQuestionUserUrl()!=null&&question.getQuestionUserUrl().startsWith("http")) {
                        objHolder.icon.setImageUrl(question.getQuestionUserUrl(), loader);
                    } else {
                        objHolder.icon.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", loader);
                    }
                    objHolder.deleteButton.setVisibility(View.INVISIBLE);
                    objHolder.title.setText(question.getQuestionTitle());
                    
                    objHolder.date.setText(PatUtils.formatDateWithMinutes(question.getQuestionTime()));
                    // Clears views left from an earlier bind, since the holder's view may be
                    // recycled.
                    objHolder.content.removeAllViews();
                    //全文进行分割

                                          
                    if (question.getVideoUrl() != null) {
                          // The text is split on voice markers only when parseMediaUrls found an
                          // mp3 voice URL; otherwise the whole text is a single part.
                          splitContent(question.getQuestionContent());
                      } else {                      
                      contentParts = new String[]{question.getQuestionContent()};
                      }
                    
                    // Stays empty when there are no images, so the inner loop adds nothing and
                    // each part is shown as plain text.
                    List<String> list = new ArrayList<String>();
                    if (question.getImgUrlList() != null) {
                        list = question.getImgUrlList();
                    }
                    if (question.getVideoUrl() != null) { 
                      // splitContent drops the piece before a leading marker, so that marker's
                      // player is added first here.
                      if (question.getQuestionContent().indexOf("##0") == 0) {
                          Log.d(TAG, "第一个加声音的地方！");
                          addVoicePlayer(objHolder.content);
                      }
                      }

                    for (int j = 0; j < contentParts.length; j++) {
                        // remainingContent is the part's unconsumed text, which appendContentPart
                        // shortens one marker at a time.
                        remainingContent = contentParts[j];

                        // An empty part ends the loop, so any later parts are skipped as well.
                        if (remainingContent.equals("")) {
                            break;
                        }
                        

                        // Starts at imageIndex so images already placed in earlier parts are not
                        // offered again; it stops once the part's text is used up, leaving later
                        // images for the next part.
                        for (int i = imageIndex; i < list.size(); i++) {

                            appendContentPart(objHolder.content, list.get(i), loader);
                        
                            if (remainingContent.equals("")) {
                                break;
                            }
                        }
                        
                        // Text after the last image marker of this part, or the whole part if no
                        // marker matched.
                        if (!remainingContent.equals("")) {
                            objHolder.content.addView(createTextView(remainingContent));
                        }
                        
                        // A player goes between consecutive parts: "a##0b##0c" gives a, player, b,
                        // player, c.
                        if (j != contentParts.length-1) { 
                            Log.d(TAG, "第二个加声音的地方！");
                            if (question.getVideoUrl() != null) {                                               
                        addVoicePlayer(objHolder.content);
                            }
                        }
                        
                        }                    
                    Log.d(TAG,"##0"+question.getQuestionContent().length());
                    // A trailing ##0 leaves no part after it, because split drops trailing empty
                    // strings, so its player is added here. The > 0 test stops content without a marker
                    // (-1) and a lone leading marker, whose player was added above, from matching.
                    if (question.getQuestionContent().lastIndexOf("##0")==question.getQuestionContent().length()-3&&question.getQuestionContent().lastIndexOf("##0")>0) {  
                        Log.d(TAG, "##0");
                    Log.d(TAG, "第三个加声音的地方！");
                    if (question.getVideoUrl() != null) { 
                        addVoicePlayer(objHolder.content);}
                        }                                  
                    
                    // The post author's icon gets the profile click handler set near the end of
                    // getView.
                    views = objHolder.icon;
                    // A recycled row may have been hidden by the empty-question branch, so
                    // visibility is restored.
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    //问题为空
                    convertView.setVisibility(View.INVISIBLE);
                }    
        } else {
                // 评论和跟帖部分
                OtherReplyHolder objHolder = null;
                
                if (convertView == null) {
                    objHolder = new OtherReplyHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_postdetail_others, null);
                    objHolder.replyNum = (TextView) convertView.findViewById(R.id.postdetail_otherreview_num);
                    objHolder.acceptImage = (ImageView) convertView.findViewById(R.id.iv_ask_accept_imageview);
                    objHolder.contentText = (TextView) convertView.findViewById(R.id.postdetail_postotherscontent_textview);
                    objHolder.replyDate = (TextView) convertView.findViewById(R.id.postdetail_replay_date);
                    objHolder.reviewContainer = (LinearLayout) convertView.findViewById(R.id.postdetail_others_reviewlayout);
                    objHolder.icon = (NetworkImageView) convertView.findViewById(R.id.postdetail_others_UserIcon);
                    objHolder.floorText = (TextView) convertView.findViewById(R.id.postdetail_othersoffset_TextView);
                    objHolder.userName = (TextView) convertView.findViewById(R.id.postdetail_others_userName);
                    objHolder.replyMoreLayout = (LinearLayout) convertView.findViewById(R.id.postdetail_replay_reviewmore);
                    objHolder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.postdetail_replay);
                    objHolder.ownerText = (TextView) convertView.findViewById(R.id.postdetail_othersisowner_TextView);
 
                    convertView.setTag(objHolder);
                } else {
                    objHolder = (OtherReplyHolder) convertView.getTag();
                }
                
                objHolder.acceptImage.setVisibility(View.VISIBLE);
                final AskComment replyComment;
                
                if (this.comments != null) {
                    Log.d(TAG, this.comments.toString());
                    replyComment = this.comments.get(position - 1);
                    
                    // The more-replies bar appears only with more than three sub-replies, because
                    // only the first three are added inline below.
                    if (replyComment.getSubAnswers() != null) {
                        if (replyComment.getSubAnswers().size()>3) {
                            objHolder.replyLayout.setVisibility(View.VISIBLE);
                        } else {
                            objHolder.replyLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        objHolder.replyLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    replyComment = null;
                }
                
                // A best-answer id of "0" means none is chosen yet; only then can the question's
                // author pick one by tapping a comment's accept image.
                if (question.getQuestionBestAnswer().equals("0")) {
                    objHolder.acceptImage.setBackgroundResource(R.drawable.qa_noaccept_bg);
                    if (question.getQuestionUserId().equals(String.valueOf(PKMApplication.getCurrentUserId()))) {
                        
                        objHolder.acceptImage.setOnClickListener(new OnClickListener(){

                            @Override
                            public void onClick(View v) {                                
                                // Reads the comment from the current list at tap time, using the
                                // row's position.
                                setBestAnswer(comments.get(position-1).getAskId(), comments.get(position-1).getAnswerId());
                                
                            }
                            
                        });                      
                    }
                } else { 
                    if (replyComment != null) {                    
                        // Once an answer is chosen the accept image is no longer clickable, and
                        // only the comment whose answer id matches shows it as accepted.
                        objHolder.acceptImage.setOnClickListener(null);
                        if (question.getQuestionBestAnswer().equals(replyComment.getAnswerId())) {
                            objHolder.acceptImage.setBackgroundResource(R.drawable.qa_accept_bg);
                        } else {
                            objHolder.acceptImage.setBackgroundResource(R.drawable.qa_noaccept_bg);
                        }
                    }                    
                }
                
                objHolder.contentText.setOnClickListener(new OnClickListener() {
                    
                    private String hintText;
                    @Override
                    public void onClick(View v) {
                        

                            
                            // Tapping the text sets up a reply to this comment: type 2, the
                            // comment as target and its row position, with its author's name in
                            // the input hint.
                            AskComment comment = comments.get(position - 1);
                            replyTarget = comments.get(position - 1);
                            hintText = "回复 "+comment.getAnswerUsername()+":";
                            replyType = "2";
                            replyTargetPosition = position;
                            replyInput.setHint(hintText);
                            replyInput.requestFocus(); 
                    }
                });
                
                Log.d(TAG, replyComment.toString());
                if (replyComment != null) {                
                    userId = Integer.parseInt(replyComment.getUserId());
                    objHolder.replyMoreLayout.setVisibility(View.GONE);
                    objHolder.contentText.setText(replyComment.getContent());                   
                    objHolder.replyDate.setText(PatUtils.formatDateWithMinutes(replyComment.getAnswerTime()));
                    // 设置图片
                    objHolder.icon.setDefaultImageResId(R.drawable.postdetail_default_icon);
                    objHolder.icon.setErrorImageResId(R.drawable.postdetail_default_icon);                    
                    // Avatar choice: an http URL is used directly, user id "0" gets the app's
                    // default picture, and any other id gets the server's no-image icon.
                    if (replyComment.getAnswerHeaderPic()!=null&&replyComment.getAnswerHeaderPic().startsWith("http")) {
                        objHolder.icon.setImageUrl(replyComment.getAnswerHeaderPic(), loader);
                    } else if(replyComment.getUserId().equals(String.valueOf(0))){
                        objHolder.icon.setImageUrl(AppConstants.DEFAULT_USER_PIC_URL, loader);
                    } else {
                        objHolder.icon.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", loader);
                    }

                                 
                    views = objHolder.icon;
                    // The post counts as floor 1, so the first comment at position 1 shows 2楼.
                    objHolder.floorText.setText((position + 1) + "楼");
                    objHolder.userName.setText(replyComment.getAnswerUsername());          
                    // Sub-replies from a recycled row are removed before this comment's first
                    // three are added.
                    objHolder.reviewContainer.removeAllViews();
                    
                    if (replyComment.getSubAnswers() != null) {
                        for (int i = 0; i < replyComment.getSubAnswers().size() && i < 3; i++) {
                            AskComment subComment = replyComment.getSubAnswers().get(i);
                            addSubReview(position, objHolder.reviewContainer, replyComment, subComment);
                        }
                    }

                    final AskComment c = replyComment;
                    objHolder.replyLayout.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // Opens the full reply screen for this comment and its row
                                // position.
                                openReplyActivity(c, position);                   
                            }
                    });
                    
                    objHolder.replyMoreLayout.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Records the row as expanded and rebuilds the list.
                            clickedPosition = position;
                            expandedPositions.add(clickedPosition);
                            notifyDataSetChanged();
                        }
                    });
                } else {                  
                    userId = -1;
                }
            
        }
        
        // 对不同的视图做点击事件
        if (views != null) { 
            // 设置点击事件
            final int clickUserId = userId;
            // Opens the user's profile screen; ids -1 and 0 open nothing.
            views.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) { 
                    
                    if (clickUserId != -1&&clickUserId!=0) {
                        
                        Intent intent = new Intent();
                        intent.putExtra("userId", clickUserId);
                        intent.setClass(context, UserDetailInfoActivtiy.class); 
                        
                        context.startActivity(intent);                    
                    }
                }
            }); 
        } 
        return convertView;
    }

    /**
     * 添加评论的评论框
     */
    private void addSubReview(final int index, LinearLayout container, final AskComment replyComment, final AskComment subComment) {
        // Each sub-reply gets its own OthersReviewLayout, filling the width and sized to its
        // content.
        OthersReviewLayout l = new OthersReviewLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        l.setLayoutParams(lp);
        container.addView(l);
        // 设置控件的参数
        l.setContent1Text(subComment);
        // 监听点击事件
        l.setOnEventSpanClick(new OthersReviewLayout.EventSpanClickListener() {
                    private String hintText;

                    @Override
                    public void onSpanClick() {  
                        
                        // 设置点击的内评论params
                        replyTargetPosition = index;
                        // Tapping a span in a sub-reply sets up a reply of type 3 to that
                        // sub-reply, while replyTargetPosition keeps the parent comment's row
                        // position.
                        replyTarget = subComment;
                        hintText = "回复 "+subComment.getAnswerUsername()+":";
                        // Stores the hint on the target without spaces, so "回复 X:" becomes "回复X:".
                        replyTarget.setmReplyhead(hintText.replace(" ", ""));
                        replyType = "3";                       
                        replyInput.setHint(hintText);
                        replyInput.requestFocus();                       
 
                    }
                });
    }
    
    /**
     * 打开回复的activity
     */
    private void openReplyActivity(AskComment comment, int position) {
        // reply_position carries the row position, while replyPosition becomes the comment's index
        // in the list, normally one less: row 3 gives index 2.
        Intent replyIntent = new Intent();
        Bundle replyBundle = new Bundle();
        replyBundle.putSerializable("reply_data", comment);
        replyBundle.putInt("reply_position", position);
        // The userId extra is the question author's id, parsed the same way as in getView.
        replyBundle.putInt("userId", Integer.parseInt(question.getQuestionUserId()));
        replyIntent.putExtras(replyBundle);        
        replyIntent.setClass(context, ReplyAskActivity.class);
        // indexOf finds the first equal comment; the context must be a NewsDetailActivity, since
        // the next line casts to it to start the reply screen for a result.
        replyPosition = comments.indexOf(comment);
        ((NewsDetailActivity)context).startActivityForResult(replyIntent, REPLY_REQUEST_CODE);
    }
    
    /**
     * 删除帖子
     */
    private void deletePost(){
        // Shows the loading indicator, which both callbacks dismiss.
        BaseActivity.showLoading(context);

        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        // Asks the server to change this post's state, sending proType 1 and stateType -2.
        pairs.add(new BasicNameValuePair("proId", String.valueOf((question.getQuestionId()))));
        pairs.add(new BasicNameValuePair("proType", "1"));
        pairs.add(new BasicNameValuePair("stateType", "-2"));

        ResultService service = new ResultService(new BaseService.ServiceCallback() {

            @Override
            public void onError() {      
                BaseActivity.dismissLoading();
                PKMApplication.showToast("网络连接异常！", context); 
            }

            @Override
            public void onSuccess(Object object) {
                BaseActivity.dismissLoading();
                // Return code 0 means success: the analytics event is sent and the screen returns
                // RESULT_OK and closes.
                if (((ResultDataBean) object).getReturn_code() == 0) {
                    com.umeng.analytics.MobclickAgent.onEvent(context, "DeleteMyPost");
                    // 成功则跳到上一个activity中
                    if(context instanceof Activity){
                        // The context must be a PostDetailActivity here, because setResult is
                        // called through that cast.
                        Activity activity = ((Activity)context);
                        Intent data = new Intent();
                        ((PostDetailActivity)context).setResult(Activity.RESULT_OK, data);
                            activity.finish();
                    }
                    
                } else {
                    PKMApplication.showToast("删除失败", context);
                }
            }
        }, "system/system_updateProType", HttpMethod.POST, pairs);

        service.execute();
    }
    
    /**
     * 分离内容
     *
     */
    private void splitContent(String str) {
        // The content is cut at each ##0 voice marker. Java's split drops trailing empty pieces,
        // and when the content starts with a marker the empty piece before it is dropped, so a marker
        // at either end yields no extra part and getView adds those players itself. Example:
        // "a##0b" gives ["a", "b"], with one player between them.
        contentParts = str.split("##0");
        
        // The length check covers text made only of markers, such as "##0", which splits into an
        // empty array.
        if (contentParts.length > 0 && contentParts[0].equals("")) {
            contentParts = Arrays.copyOfRange(contentParts, 1, contentParts.length);
        }
        
    }
    
    /**
     * 分割内容
     *
     */
    private void appendContentPart(LinearLayout contents, String url,ImageLoader loader) {
        // Case 1, marker at the start: the image comes first and the text after the marker is
        // left, so "#0ab" leaves "ab".
        if (remainingContent.indexOf("#" + imageIndex) == 0) {
            contents.addView(createImageView(loader, url));
            String[] strings = remainingContent.split("#" + imageIndex);
                                    
            // A text that is only the marker, such as "#0", splits into an empty array, so nothing
            // is left.
            if (strings.length > 0) {
                remainingContent = strings[1];
            } else {                       
                remainingContent = "";
            }
            imageIndex++;
            
        } else if (remainingContent.indexOf("#" + imageIndex) == -1) {
            // Case 2, no marker for this image: the rest is shown as text and the part ends, while
            // imageIndex stays so the next part starts with the same image.
            Log.d(TAG, "no image content" + remainingContent);
            contents.addView(createTextView(remainingContent));
            remainingContent = "";
        } else if (remainingContent.length() > 2 && remainingContent.indexOf("#" + imageIndex) == remainingContent.length()-("#" + imageIndex).length()) { //纯文本，且在最后的地方写# 正文的逻辑
            // The end test uses the marker's full length, so it matches indices of any number of
            // digits. Example: "see#0" shows "see" and then image 0.
            String[] strings = remainingContent.split("#" + imageIndex);
            // This case exists because split drops the trailing empty piece, so only strings[0] is
            // present here.
            Log.d(TAG, "content" + strings[0]);
            contents.addView(createTextView(strings[0]));

            contents.addView(createImageView(loader, url));
            remainingContent = "";
            imageIndex++;
        } else {
            // Case 4, marker in the middle: "ab#0cd" shows "ab", then image 0, and leaves "cd".
            String[] strings = remainingContent.split("#" + imageIndex);
            Log.d(TAG, "strings[0]" + strings[0]);
            Log.d(TAG, "content" + strings[0]);
            contents.addView(createTextView(strings[0]));

            contents.addView(createImageView(loader, url));
            remainingContent = strings[1];
            imageIndex++;
        }
    }
   
    
   /**
     * 添加语音播放控件 
     */
    private void addVoicePlayer(LinearLayout contents) {
        // Each call creates a new player; the field keeps only the latest one, which is the one
        // releasePlayer stops.
        voicePlayer = new RecordPlayRelativeLayout(context);        
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
         lpp.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_normal);                
        voicePlayer.setLayoutParams(lpp);
        voicePlayer.setMicPath(question.getVideoUrl());
        // Also records the voice URL in UserPreferences under the key voiceAddress.
        voiceFileHelper.storeOrLoadValue(question.getVideoUrl(), "voiceAddress", 1);
        contents.addView(voicePlayer);
    }

    /** 
     * 创建显示正文文字的控件
     */
    private TextView createTextView(String str) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_normal);
        textView.setLayoutParams(lp);
        textView.setTextSize(16.0f);
        density = context.getResources().getDisplayMetrics().density;
        textView.setTextColor(context.getResources().getColor(R.color.text_color_perfect));
        // With a multiplier of 0 every line is exactly 25 dp tall, converted to pixels by density:
        // at density 2 that is 50 px.
        textView.setLineSpacing(25f * density, 0);
        textView.setText(str);
        textView.setTextIsSelectable(true);
        return textView;
    }
    
    private NetworkImageView createImageView(ImageLoader loader, final String url) {
        // 创建图片
        CustomNetWorkImage networkImage = new CustomNetWorkImage(context);
        String requestUrl = url;
        // Fetches the image once with no_picture as placeholder and error image; setImageUrl below
        // requests the same URL again with defaultpic for those states.
        loader.get(requestUrl, ImageLoader.getImageListener(networkImage, R.drawable.no_picture, R.drawable.no_picture));
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_normal);
        networkImage.setDefaultImageResId(R.drawable.defaultpic);
        networkImage.setErrorImageResId(R.drawable.defaultpic);
        networkImage.setLayoutParams(lp);                        
        networkImage.setImageUrl(url, loader);
        networkImage.setOnClickListener(new OnClickListener() { 
            @Override 
            public void onClick(View v) {        
                Intent it = new Intent();                                                
                it.setClass(context, ViewPictureActivity.class);                
                // NEW_TASK lets startActivity work even when context is not an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                                                           
                // The picture viewer receives the image URL under the extra name UserIcon.
                it.putExtra("UserIcon", url);
                context.startActivity(it);
            }                    
        });        
        return networkImage;
    }
    
    @Override
    public void onClick(View v) {
        // Only the delete button is handled, and it asks for confirmation before deletePost runs.
        switch(v.getId()){
            case R.id.post_delete:                
                new AlertDialog.Builder(context).setTitle("删除医享")
                .setMessage("确认删除该医享？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){                  

                    @Override
                    public void onClick(DialogInterface dialog, int which) {                            
                            deletePost();
                        }
                        
                    }).setNegativeButton("取消",null)               
                .show();  
                    
                
                
            break;
        }
        
    }
    
    public int getReplyPosition() {
        return replyPosition;
    }

    public void setReplyPosition(int replyPosition) {
        this.replyPosition = replyPosition;
    }
    
    /**
     * Stops only the player most recently created by addVoicePlayer.
     */
    public void releasePlayer() {
        
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
    }
    
    /**
     * Replaces the list and redraws; the list must not be null, since getCount uses it.
     */
    public void setComments(List<AskComment> comments) { 
        this.comments = comments;   
        notifyDataSetChanged();
    }

    /**
     * Views of a comment row, cached in the row's tag so findViewById runs only when the row is
     * inflated.
     */
    class OtherReplyHolder{
        LinearLayout reviewContainer;
        RelativeLayout replyLayout;
        TextView replyNum;//回复数目
        TextView contentText;//评论内容
        ImageView acceptImage; //采纳
        TextView ownerText;//显示是否为楼主
        TextView replyDate;//评论的时间
        NetworkImageView icon;
        TextView floorText;
        TextView userName;
        LinearLayout replyMoreLayout;
    }
    
    /**
     * Views of the post row, cached in its tag in the same way.
     */
    class OwnPostHolder{
        LinearLayout content;
        VolleyImageView icon;
        TextView title;
        TextView userName;
        TextView date;
        TextView unusedText;
        ImageView unusedImage;
        ImageButton deleteButton;
    }
    
    /**
     * 分割字符串
     *
     * @param questionAnswer
     * @return
     */
   public QuestionAnswer parseMediaUrls(QuestionAnswer questionAnswer) {
        // Changes and returns the same object; a null or empty media string leaves it unchanged.
        List<String> imgUrlList = new ArrayList<String>();
        String allImgsAndAudios = questionAnswer.getQuestionImgsAndAudios();
        if (!TextUtils.isEmpty(allImgsAndAudios)&&allImgsAndAudios != null) {
            if (allImgsAndAudios.contains("#")) {//图片加声音 或 只有图片
                // If the first piece names an mp3 it becomes the voice URL and the rest are
                // images, else every piece is an image: "x.mp3#a.jpg#b.jpg" gives voice x.mp3 and
                // images a.jpg and b.jpg.
                String[] strings = allImgsAndAudios.split("#");
                if (strings[0].contains("mp3")) {//有声音
                    questionAnswer.setVideoUrl(strings[0]);
                    for (int i=1;i< strings.length;i++) {
                        imgUrlList.add(strings[i]);
                    }
                } else {//只有图片
                    for (int i=0;i< strings.length;i++) {
                        imgUrlList.add(strings[i]);
                    }
                }
                questionAnswer.setImgUrlList(imgUrlList);
            } else if(allImgsAndAudios.contains("mp3")){//只有声音
                questionAnswer.setVideoUrl(allImgsAndAudios);
            } else {//图片
                imgUrlList.add(allImgsAndAudios);
                questionAnswer.setImgUrlList(imgUrlList);
            }
        }
        return questionAnswer;
        
    }
    
   /**
    * Sets the best answer for askId on the server; on return code 0 the local question is updated
    * and the list redrawn, so the accept images switch state.
    */
   public void setBestAnswer(String askId,final String answerId) {
           
           List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
           pairs.add(new BasicNameValuePair("askId", askId));
           pairs.add(new BasicNameValuePair("bestAnswer", answerId));
           ResultService service = new ResultService(new BaseService.ServiceCallback() {
    
               @Override
               public void onError() {
                   BaseActivity.dismissLoading();
                   PKMApplication.showToast("网络连接异常！", context);
               }
    
               @Override
               public void onSuccess(Object object) {
                   BaseActivity.dismissLoading();
                   if (((ResultDataBean) object).getReturn_code() == 0) { 
                       PKMApplication.showToast("采纳成功！", context);
                       question.setQuestionBestAnswer(answerId);
                       notifyDataSetChanged();
                   } else {
                       PKMApplication.showToast("采纳失败！", context);
                   }
               }
           }, "ask/ask_setBestAnswer", HttpMethod.POST, pairs);
    
           service.execute();
           
       }
   
   
   public String getReplyType() {
       return replyType;
   }

   public AskComment getReplyTarget() {
       return replyTarget!=null?replyTarget:null;
   }

   public int getReplyTargetPosition() {
       return replyTargetPosition;
   }
   
   public void setReplyInput(EditText editText) {
    this.replyInput = editText;
    }
   
   /**
    * Restores the default reply state: type 0, no target and position 0.
    */
   public void resetReplyState(){
       replyType = "0";
       replyTarget = null;
       replyTargetPosition = 0;
   }
}
