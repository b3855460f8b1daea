/*
 * Binds each Post to a list row, filling in its title, an authority flag, the avatar, the user
 * name, a relative post time and the support and comment counts. Tapping the row opens
 * PostDetailActivity with the post id. When the context is PostsActivity or PostListActivity, that
 * launch uses startActivityForResult with POSTUPDATA; any other context uses a plain start. Before
 * launching, the click records the tapped item's list index in mpos, which getPos exposes. Tapping
 * the avatar opens UserDetailInfoActivtiy with the user id.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.PostsActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.bean.Post;
import com.welrenia.util.TimeUtil;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

public class PostsListAdapter extends CommonAdapter<Post>  {
	/**
	 * Request code for the detail launch, so the host's onActivityResult can tell this result
	 * apart from others.
	 */
	public static final int POSTUPDATA =10035;
	private Context mContext = null;
	/**
	 * Index of the last tapped post, written in the row click handler; it stays 0 until the first
	 * tap or a setPos call.
	 */
	private int mpos=0;
	public PostsListAdapter(Context context, List<Post> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mContext = context;
	}
	public void bindView(ViewHolder helper, Post item) {
		// The anonymous listeners capture this final copy. A recycled row gets new listeners on
		// each bind, so it always opens the post bound to it most recently.
		final Post itemdata=item;
        ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
        View view=helper.getConvertView();
        TextView title=helper.findViewById(R.id.postlist_item_title);
        ImageView authorityicon=helper.findViewById(R.id.authority_authentication_flag);
        NetworkImageView userheadimage=helper.findViewById(R.id.postlist_user_headimage);
        TextView userid=helper.findViewById(R.id.postlist_user_userid);
        TextView committime=helper.findViewById(R.id.postlist_committime);
        TextView enjoynumber=helper.findViewById(R.id.enjoy_number);
        TextView commentsnumber=helper.findViewById(R.id.comments_number);
        // Any nonzero value shows the flag; INVISIBLE keeps its space, so the row layout does not
        // shift.
        if(item.getIsAuthority()==0){
        	authorityicon.setVisibility(View.INVISIBLE);
        }else{
        	authorityicon.setVisibility(View.VISIBLE);
        }
        title.setText(item.getPostTitle());
        // The placeholder is set before setImageUrl so it is already in place while the network
        // load runs.
        userheadimage.setDefaultImageResId(R.drawable.usericon_noimage);
        // Only values starting with "http" are loaded as URLs; null or other values fall back to
        // the no-image icon on the host from ServerConfig.
        if((item.getUserIcon() !=null)&&(item.getUserIcon().startsWith("http"))){
        	userheadimage.setImageUrl(item.getUserIcon(), mImageLoader);
		}else{
			userheadimage.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", mImageLoader);
		}
        userid.setText(item.getUserName());
        committime.setText(TimeUtil.formatPeriod(item.getPostDate()));
        // The +"" turns the count into text; an int passed straight to setText would be read as a
        // string resource id.
        enjoynumber.setText(item.getSupportCount()+"");
        commentsnumber.setText(item.getCommentCount()+"");
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent();
		        intent.putExtra("post_id", itemdata.getPostId());
				intent.setClass(mContext, PostDetailActivity.class);
				// indexOf returns the first matching element, or -1 if the item has left the list
				// since this row was bound.
				mpos=items.indexOf(itemdata);
				// Only these two activity types launch for a result, so they get POSTUPDATA back
				// when the detail screen closes.
				if(mContext instanceof PostsActivity){
					PostsActivity postsActivity = (PostsActivity) mContext;
					postsActivity.startActivityForResult(intent, POSTUPDATA);	
				}else if(mContext instanceof PostListActivity){
					PostListActivity postsActivity = (PostListActivity) mContext;
					postsActivity.startActivityForResult(intent, POSTUPDATA);	
				}else{
					mContext.startActivity(intent);
				}
			}
        });
        userheadimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                // The user id travels under the "userId" key; the row click uses "post_id"
                // instead.
                intent.putExtra("userId", itemdata.getUserId());
				intent.setClass(mContext,
						UserDetailInfoActivtiy.class);
				mContext.startActivity(intent);				
			}
        });
        
    }
	public int getPos() {
		return mpos;
	}
	public void setPos(int pos) {
		this.mpos = pos;
	}
}
