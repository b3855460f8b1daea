/*
 * Shows bookmarked posts in rows that slide sideways to reveal a delete button, filling each row
 * in CommonAdapter's bindView. Rows share one isIndeletestate flag, set by each
 * MyHorizontalScrollView through onDeleteStateChanged. While a row is open, a touch or click
 * elsewhere only clears the flag and redraws the list, and each rebind closes its row. Otherwise a
 * click opens PostDetailActivity with the post id. Delete posts a removal request. On success it
 * drops that Post from the inherited items list and lowers the CollectActivity post counter by
 * one.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.CollectActivity;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Post;
import com.welrenia.util.TimeUtil;
import com.welrenia.view.MyHorizontalScrollView;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/*
 * 收藏帖子适配器
 */

public class BookMarkPostsListAdapter extends CommonAdapter<Post> implements MyHorizontalScrollView.DeleteStateListener{
	private Context mContext = null;
	/**
	 * True while any row's delete button is open; shared by all rows.
	 */
	private boolean isIndeletestate = false;
	private boolean closeflag =  true;
	
	public BookMarkPostsListAdapter(Context context, List<Post> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mContext = context;
	}
	
	public boolean isIndeletestate() {
		return isIndeletestate;
	}

	public void setIndeletestate(boolean isIndeletestate) {
		this.isIndeletestate = isIndeletestate;
	}

	public boolean isCloseflag() {
		return closeflag;
	}

	public void setCloseflag(boolean closeflag) {
		this.closeflag = closeflag;
	}



	@Override
	public void bindView(ViewHolder helper, Post item) {
		final Post f_item = item;
		ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		LinearLayout view = helper.findViewById(R.id.postAdapter_item);
		TextView title = helper.findViewById(R.id.postAdapter_postTitleTextView);
		final MyHorizontalScrollView  scorllview = helper.findViewById(R.id.postAdapter_MyHorizontalScrollView);
		// The adapter registers itself on every bind so any row's scroll view can update the
		// shared flag.
		scorllview.setDeleteButtonstateChange(this);
		ImageView deletebutton = helper.findViewById(R.id.postAdapter_deleteTextView);
		ImageView authorityicon = helper.findViewById(R.id.postAdapter_authorityflag);
		NetworkImageView userheadimage = helper.findViewById(R.id.postAdapter_userIconTextView);
		TextView userid = helper.findViewById(R.id.postAdapter_userNameTextView);
		TextView committime = helper.findViewById(R.id.postAdapter_committime);
		TextView postcontent = helper.findViewById(R.id.postAdapter_content);
		
		//是否显示红V
		if(item.getIsAuthority() == 0){
			authorityicon.setVisibility(View.INVISIBLE);
		}else{
			authorityicon.setVisibility(View.VISIBLE);
 		}	
		// 贴子简单信息
		title.setText(item.getPostTitle());
		// Passing null explicitly lets NetworkImageView reset the image, so a recycled row does
		// not keep the previous post's icon.
		if(item.getUserIcon()!=null)
		userheadimage.setImageUrl(item.getUserIcon(), mImageLoader);
		else
		userheadimage.setImageUrl(null, mImageLoader);
		// Each bind closes the row, so a redraw after the flag is cleared shuts any open delete
		// button.
		scorllview.slideClose();
		userid.setText(item.getUserName());
		committime.setText(TimeUtil.formatPeriod(item.getPostDate()));
		// The double-hash pattern goes first. For "a##3b" this pass gives "ab", while stripping
		// "#[0-9]" alone would leave "a#b". getPostBegin() must not be null here.
		String content = item.getPostBegin().replaceAll("##[0-9]","");
		content = content.replaceAll("#[0-9]", "");
		postcontent.setText(content);
		
		  view.setOnTouchListener(new View.OnTouchListener() {
			  @Override
              public boolean onTouch(View v, MotionEvent event) {
				// The touch is consumed only when another row is open. It clears the flag and
				// redraws, and returning true keeps the click below from opening the post.
				if(!scorllview.isInDeleteState()){
					if(isIndeletestate){
						isIndeletestate = false;
						notifyDataSetChanged();
						return true;	
					} 
                }
               return false;
            }
          }); 
		
	view.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isIndeletestate){
				isIndeletestate = false;
				notifyDataSetChanged();
			}else{
				Intent intent = new Intent();
				intent.putExtra("post_id", item.getPostId());
				intent.setClass(mContext, PostDetailActivity.class);
				mContext.startActivity(intent);
			}
			
		}

	});
	
	deletebutton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The loading indicator is dismissed in the request callback on both paths.
			BaseActivity.showLoading(mContext);
			callRemovePostBookMark(f_item.getPostId(),f_item);
		}

	});

}
	@Override
	public void onDeleteStateChanged(boolean isopen) {
		isIndeletestate = isopen;		
	}

private void callRemovePostBookMark(int postid,final Post item){
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication.getsUserId()+""));
		params.add(new BasicNameValuePair("collectId", postid+""));
		// Posts use collectType 2, while the help adapter uses 0 for medicines and 1 for plans.
		params.add(new BasicNameValuePair("collectType", "2"));
		
		ResultService webserviceremovepostBookMark = new ResultService(
				new BaseService.ServiceCallback() {
					
					@Override
					public void onError() {
						BaseActivity.dismissLoading();
						
					}
					
					@Override
					public void onSuccess(Object data) {
						ResultDataBean result = (ResultDataBean)data;
						if(result.getReturn_code() == 0){
							// Removing by object rather than index drops the right post even if
							// the list changed since this row was bound. Code -1 shows the server
							// message, and other codes change only the loading indicator.
							items.remove(item);
							int num = ((CollectActivity) mContext).getPostCollectNum()-1;
							((CollectActivity) mContext).setPostCollectNum(num);
							notifyDataSetChanged();
							
						}else if(result.getReturn_code() == -1){
							PKMApplication.showAlertDialog(mContext, result.getReturn_message());
						}
						BaseActivity.dismissLoading();
						
					}
				},
				"/fav/favorite_deleteFavorite",
				NetworkRequest.HttpMethod.POST, params);
		webserviceremovepostBookMark.execute();
	
	}  

}
