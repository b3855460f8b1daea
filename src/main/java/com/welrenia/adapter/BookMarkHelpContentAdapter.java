/*
 * Shows a mixed list of bookmarked help items in rows that slide sideways to reveal a delete
 * button, using one of two row layouts for medicines and for treatment plans. Each row's
 * MyHorizontalScrollView reports when its button opens or closes through onDeleteStateChanged,
 * which sets the shared isIndeletestate flag. While that flag is set, the next touch or click on a
 * row that is not itself open only clears the flag and redraws the list, and the redraw closes
 * every row, instead of acting on that row. The delete button shows a loading indicator and posts
 * a removal request. When the server confirms it, the entry leaves the list, the CollectActivity
 * help counter goes down by one, and the list is redrawn.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.CollectActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.HelpContent;
import com.welrenia.bean.Medicine;
import com.welrenia.bean.TreatmentPlan;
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

public class BookMarkHelpContentAdapter extends BaseAdapter implements MyHorizontalScrollView.DeleteStateListener,View.OnClickListener{
	private final String TAG = "CommonAdapter";

	private Context mContext;
	private List<HelpContent> mDatas;
	/**
	 * View type codes; they must stay within 0 to getViewTypeCount()-1 so ListView can keep a
	 * separate recycle pool for each.
	 */
	private static final int TYPE_MEDICIN = 0;
	private static final int TYPE_PLAN = 1;
	/**
	 * One flag shared by all rows: true while some row's delete button is open, cleared by the
	 * first later touch or click outside an open row.
	 */
	private boolean isIndeletestate = false;
	private boolean closeflag =  true;
	
	class ViewHolderMedicine{
		MyHorizontalScrollView mMDScrollview;
		ImageView mMDdeleteTextView;
		LinearLayout mMDlayout;
		NetworkImageView mMDNetworkImageView;
		TextView mMDpostTitleTextView;
		TextView mMDuserNameTextView;
	}
	class ViewHolderPlan{
		MyHorizontalScrollView mPlanScrollview;
		ImageView mPLANdeleteTextView;
		LinearLayout mPlanlayout;
		TextView mPLANDateTextView;
		TextView mPLANTitleTextView;
		TextView mPLANcontentTextView;
	}
	public BookMarkHelpContentAdapter(Context context, List<HelpContent> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public HelpContent getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A non-null medicine selects the medicine layout; any other entry is treated as a plan
		// and getView then reads getmPost() on it.
		return mDatas.get(position).getmMedicine()!=null ? TYPE_MEDICIN:TYPE_PLAN;
	}
	@Override
	public int getViewTypeCount() {
	    // Two types let ListView hand back only a convertView of the matching layout, so the tag
	    // cast in getView finds the matching holder class.
	    return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup vg) {
		final int f_position = position;
		ImageView DeleteButton ;
		int currentType =getItemViewType(position);
		ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		if(currentType == TYPE_MEDICIN){ //新的药的显示
			final ViewHolderMedicine f_viewholder ;
			// A fresh row is inflated once and its child views are cached in a holder stored as
			// the view's tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				f_viewholder = new ViewHolderMedicine(); 
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_helpmedicine_collection, null);
				f_viewholder.mMDScrollview = (MyHorizontalScrollView)convertView.findViewById(R.id.md_scrollview);
				f_viewholder.mMDdeleteTextView = (ImageView)convertView.findViewById(R.id.deleteTextView);
				f_viewholder.mMDNetworkImageView = (NetworkImageView)convertView.findViewById(R.id.helpmedicine_userIconTextView);
				f_viewholder.mMDpostTitleTextView = (TextView)convertView.findViewById(R.id.helpmedicine_postTitleTextView);
				f_viewholder.mMDuserNameTextView = (TextView)convertView.findViewById(R.id.helpmedicine_userNameTextView);
				f_viewholder.mMDlayout = (LinearLayout)convertView.findViewById(R.id.md_item);
				convertView.setTag(f_viewholder);				
			
			 } else {
				 f_viewholder = (ViewHolderMedicine)convertView.getTag(); 
				}
			
			
			DeleteButton = f_viewholder.mMDdeleteTextView;
			Medicine medicine = mDatas.get(position).getmMedicine();
			f_viewholder.mMDpostTitleTextView.setText(medicine.getMedicineName());
			// Both the title and the user-name fields show the medicine name.
			f_viewholder.mMDuserNameTextView.setText(medicine.getMedicineName());
			f_viewholder.mMDNetworkImageView.setImageUrl(medicine.getMedicineIcon(), mImageLoader);
			final MyHorizontalScrollView f_scrollview = f_viewholder.mMDScrollview;
			// If this row is closed but another row is open, the touch is consumed: the flag is
			// cleared and the redraw closes the open row. Returning true stops the click from
			// firing, so the first tap only closes.
			f_viewholder.mMDlayout.setOnTouchListener(new View.OnTouchListener(){
					@SuppressLint("ClickableViewAccessibility") @Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if(!f_scrollview.isInDeleteState()){
							if(isIndeletestate){
								isIndeletestate = false;
								notifyDataSetChanged();
								return true;	
							}
						}
						return false;
					}
				});
			f_viewholder.mMDlayout.setOnClickListener(this);
			f_viewholder.mMDScrollview.setDeleteButtonstateChange(this);
			// Closing on every bind keeps a recycled view from carrying its previous row's open
			// state into the new position.
			f_viewholder.mMDScrollview.slideClose();
			
		} else {
			
			final ViewHolderPlan f_viewholder ;
			if (convertView == null) {
				f_viewholder = new ViewHolderPlan(); 
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_helpplan_collection, null);
				f_viewholder.mPlanScrollview = (MyHorizontalScrollView)convertView.findViewById(R.id.plan_scrollview);
				f_viewholder.mPLANdeleteTextView = (ImageView)convertView.findViewById(R.id.deleteTextView);
				f_viewholder.mPLANTitleTextView = (TextView)convertView.findViewById(R.id.helpplan_postTitleTextView);
				f_viewholder.mPLANDateTextView = (TextView)convertView.findViewById(R.id.helpplan_DateTextView);
				f_viewholder.mPLANcontentTextView = (TextView)convertView.findViewById(R.id.helpplan_content);
				f_viewholder.mPlanlayout = (LinearLayout)convertView.findViewById(R.id.plan_item);
				convertView.setTag(f_viewholder);				
			
			} else {
				f_viewholder = (ViewHolderPlan)convertView.getTag(); 
				}
			TreatmentPlan treantmentplan = mDatas.get(position).getmPost();
			DeleteButton = f_viewholder.mPLANdeleteTextView;
			// The post date is shown through TimeUtil.formatPeriod rather than as a raw value.
			f_viewholder.mPLANDateTextView.setText(TimeUtil.formatPeriod(treantmentplan.getPostDate()));
			f_viewholder.mPLANcontentTextView.setText(treantmentplan.getPostContent());
			f_viewholder.mPLANTitleTextView.setText(treantmentplan.getPostTitle());
			final MyHorizontalScrollView f_scrollview = f_viewholder.mPlanScrollview;
			f_viewholder.mPlanlayout.setOnTouchListener(new View.OnTouchListener(){
				@SuppressLint("ClickableViewAccessibility") @Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if(!f_scrollview.isInDeleteState()){
						if(isIndeletestate){
							isIndeletestate = false;
							notifyDataSetChanged();
							return true;	
						}
					}
					return false;
				}
			});
			
	        f_viewholder.mPlanlayout.setOnClickListener(this);
			f_viewholder.mPlanScrollview.setDeleteButtonstateChange(this);
			f_viewholder.mPlanScrollview.slideClose();
		}
		
		// A new listener is set on each bind so it carries the position this view now shows, not
		// one from an earlier use of the recycled view.
		DeleteButton.setOnClickListener(new onClickListenerDeleteButton(f_position));  //设置删除的onclicklistener
		return convertView;
	
	}
	@Override
	public void onDeleteStateChanged(boolean isopen) {
		// Called by each row's scroll view when its delete button opens (true) or closes (false).
		isIndeletestate = isopen;	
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
	public void onClick(View v) {
		// With a row open, a click only closes it; otherwise it shows a short toast.
		if(isIndeletestate){
			isIndeletestate = false;
			notifyDataSetChanged();
		}else{
			Toast.makeText(mContext, "救助方案详细webview画面", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	/**
	 * Holds the list position captured at bind time and removes the entry at that position.
	 */
	class onClickListenerDeleteButton implements View.OnClickListener{
		int position;
		onClickListenerDeleteButton(int position){
			this.position=position;
		}

		@Override
		public void onClick(View arg0) {
			HelpContent helpContent = mDatas.get(position);
			int typle;
			int id;
			// The type code follows the same rule as getItemViewType: 0 for a medicine id, 1 for a
			// plan's post id. It is sent as collectType.
			if(helpContent.getmMedicine() != null){
				typle = 0;		//medicine
				id =  helpContent.getmMedicine().getMedicineId();
			}else{
				typle = 1;		//plan
				id = helpContent.getmPost().getPostId();
				
			}
			
			// The loading indicator shown here is dismissed in the request callback on both the
			// error and success paths.
			BaseActivity.showLoading(mContext);
			callRemovehelpBookMark(id,typle,position);
		
		}

	}
    /**
     * Sends userId, collectId and collectType as POST form pairs to the favorite-delete endpoint
     * and updates the list from the result.
     */
    private void callRemovehelpBookMark(int helpid, int type, final int position){
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication.getsUserId()+""));
		params.add(new BasicNameValuePair("collectId", helpid+""));
		params.add(new BasicNameValuePair("collectType", type+""));
		
		ResultService webserviceremovehelpBookMark = new ResultService(
				new BaseService.ServiceCallback() {
					@Override
					public void onError() {
						BaseActivity.dismissLoading();
					}

					@Override
					public void onSuccess(Object data) {
						ResultDataBean result = (ResultDataBean)data;
						// Code 0 removes the entry by index and lowers the counter; mContext must
						// be a CollectActivity or these casts throw. Code -1 shows the server
						// message. Any other code changes nothing but the loading indicator.
						if(result.getReturn_code() == 0){
							mDatas.remove(position);
							int num = ((CollectActivity) mContext).getHelpCollectNum()-1;
							((CollectActivity) mContext).setHelpCollectNum(num);
							notifyDataSetChanged();
							
						}else if(result.getReturn_code() == -1){
							PKMApplication.showAlertDialog(mContext, result.getReturn_message());
						}
						BaseActivity.dismissLoading();
						
					} 
				},
				"/fav/favorite_deleteFavorite",
				NetworkRequest.HttpMethod.POST, params);
		webserviceremovehelpBookMark.execute();
	}

}
