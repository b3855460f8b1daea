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
import com.welrenia.web.webservice.BaseWebService;
import com.welrenia.web.webservice.WebserviceGeneral;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/*
 * 收藏帖子适配器
 */

public class BookMarkPostsListAdapter extends CommonAdapter<Post> implements MyHorizontalScrollView.DeleteButtonstateChange{
	private Context mContext = null;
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
	public void convert(ViewHolder helper, Post item) {
		final Post f_item = item;
		ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		LinearLayout view = helper.getView(R.id.postAdapter_item);
		TextView title = helper.getView(R.id.postAdapter_postTitleTextView);
		final MyHorizontalScrollView  scorllview = helper.getView(R.id.postAdapter_MyHorizontalScrollView);
		scorllview.setDeleteButtonstateChange(this);
		ImageView deletebutton = helper.getView(R.id.postAdapter_deleteTextView);
		ImageView authorityicon = helper.getView(R.id.postAdapter_authorityflag);
		NetworkImageView userheadimage = helper.getView(R.id.postAdapter_userIconTextView);
		TextView userid = helper.getView(R.id.postAdapter_userNameTextView);
		TextView committime = helper.getView(R.id.postAdapter_committime);
		TextView postcontent = helper.getView(R.id.postAdapter_content);
		
		//是否显示红V
		if(item.getIsAuthority() == 0){
			authorityicon.setVisibility(View.INVISIBLE);
		}else{
			authorityicon.setVisibility(View.VISIBLE);
 		}	
		// 贴子简单信息
		title.setText(item.getPostTitle());
		if(item.getUserIcon()!=null)
		userheadimage.setImageUrl(item.getUserIcon(), mImageLoader);
		scorllview.closedeletebutton();
		userid.setText(item.getUserName());
		committime.setText(TimeUtil.formatPeriod(item.getPostDate()));
		String content = item.getPostBegin().replaceAll("#[0-9]","");
		content = content.replaceAll("##[0-9]", "");
		postcontent.setText(content);
		
		  view.setOnTouchListener(new View.OnTouchListener() {
			  @Override
              public boolean onTouch(View v, MotionEvent event) {
				if(!scorllview.isindeletestate()){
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
			BaseActivity.showLoadingDialog(mContext);
			callRemovePostBookMark(f_item.getPostId(),f_item);
		}

	});

}
	@Override
	public void onDeleteButtonStateChange(boolean isopen) {
		isIndeletestate = isopen;		
	}

private void callRemovePostBookMark(int postid,final Post item){
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication.getsUserId()+""));
		params.add(new BasicNameValuePair("collectId", postid+""));
		params.add(new BasicNameValuePair("collectType", "2"));
		
		WebserviceGeneral webserviceremovepostBookMark = new WebserviceGeneral(
				new BaseWebService.BaseWebServiceListener() {
					
					@Override
					public void onError() {
						BaseActivity.dissmisLoadingDialog();
						
					}
					
					@Override
					public void onComplete(Object data) {
						ResultDataBean result = (ResultDataBean)data;
						if(result.getReturn_code() == 0){
							mDatas.remove(item);
							int num = ((CollectActivity) mContext).getPostcollectNum()-1;
							((CollectActivity) mContext).setPostcollectNum(num);
							notifyDataSetChanged();
							
						}else if(result.getReturn_code() == -1){
							PKMApplication.showAlertDialog(mContext, result.getReturn_message());
						}
						BaseActivity.dissmisLoadingDialog();
						
					}
				},
				"/fav/favorite_deleteFavorite",
				NetworkRequest.RequestMethod.POST, params);
		webserviceremovepostBookMark.executeAPI();
	
	}  

}
