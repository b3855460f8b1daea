/*
 * List adapter for a user's collected help items, each entry holding either a medicine or a
 * treatment plan and drawn with its own layout. Every row sits in a MyHorizontalScrollView that
 * can slide open to show a delete button. The scroll views report their state through
 * onDeleteStateChanged into the shared isDeleteMode flag. While that flag is set, a touch or click
 * on another row only closes open rows. Deleting sends a POST to the favorite-delete endpoint and,
 * on success, removes the entry and lowers the collect count kept by the hosting CollectActivity.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.welrenia.util.DateUtils;
import com.welrenia.view.MyHorizontalScrollView;
import com.welrenia.view.MyHorizontalScrollView.DeleteStateListener;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HelpCollectAdapter extends BaseAdapter implements OnClickListener,
		DeleteStateListener {
	private final String TAG = "CommonAdapter";
	private Context context;
	private List<HelpContent> helpList;
	/**
	 * True while some row has its delete button showing; one flag is shared by all rows and is set
	 * by the scroll views and cleared by touches and clicks.
	 */
	private boolean isDeleteMode = false;
	private boolean isEditable = true;

	/**
	 * Entries with a medicine use the medicine layout; any other entry is treated as a plan.
	 */
	private static final int VIEW_TYPE_MEDICINE = 0;
	private static final int VIEW_TYPE_PLAN = 1;

	public HelpCollectAdapter(Context context, List<HelpContent> helpList) {
		super();
		this.context = context;
		this.helpList = helpList;
	}

	@Override
	public int getCount() {
		return helpList.size();
	}

	@Override
	public Object getItem(int position) {

		return getHelpContent(position);
	}

	public HelpContent getHelpContent(int position) {
		return helpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// An entry whose medicine is null is assumed to carry a plan in getmPost, which the plan
		// branch reads without a null check.
		return helpList.get(position).getmMedicine() != null ? VIEW_TYPE_MEDICINE
				: VIEW_TYPE_PLAN;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both branches assign scrollView and deleteButton, so the shared wiring after the if/else
		// can use them for either layout.
		final MyHorizontalScrollView scrollView;
		// 1.得到当前的条目类型
		int type = getItemViewType(position);
		// 2.初始化条目对象
		ImageLoader mImageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		final ImageView deleteButton;
		if (type == VIEW_TYPE_MEDICINE) {
			MedicineViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MedicineViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_helpmedicine_collection, null);
				viewHolder.scrollView = (MyHorizontalScrollView) convertView
						.findViewById(R.id.md_scrollview);
				viewHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.deleteTextView);
				viewHolder.iconView = (NetworkImageView)convertView.findViewById(
						R.id.helpmedicine_userIconTextView);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.helpmedicine_postTitleTextView);
				viewHolder.userNameView = (TextView) convertView
						.findViewById(R.id.helpmedicine_userNameTextView);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.md_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MedicineViewHolder) convertView.getTag();
			}
			// 删除
			deleteButton = viewHolder.deleteButton;
			// 根据position得到对应的对象
			Medicine medicine = helpList.get(position).getmMedicine();
			// 用控件设置数据
			viewHolder.titleView.setText(medicine.getMedicineName());
			viewHolder.userNameView.setText(medicine.getMedicineName());
			
			viewHolder.iconView.setImageUrl(medicine.getMedicineIcon(), mImageLoader);
			
			// 6.定义一个全局遍历scrollView
			scrollView = viewHolder.scrollView;

			viewHolder.itemLayout.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// If this row is the open one, or no row is open, the event passes through so
					// swiping and clicking still work; otherwise the touch is consumed to close
					// the open row instead.
					if (scrollView.isInDeleteState() || !isDeleteMode) {
						return false;// 设置为false事件才会继续，才会响应点击事件,否则滑动没反映
					}

					// 改变删除状态
					isDeleteMode = !isDeleteMode;
					// Rebinding the visible rows calls slideClose on each, which closes the open
					// one.
					notifyDataSetChanged();
					return true;
				}
			});

			// 设置每个条目的监听设置删除状态
			viewHolder.itemLayout.setOnClickListener(this);
		} else {
			PlanViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new PlanViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_helpplan_collection, null);
				viewHolder.scrollView = (MyHorizontalScrollView) convertView
						.findViewById(R.id.plan_scrollview);
				viewHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.deleteTextView);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.helpplan_postTitleTextView);
				viewHolder.dateView = (TextView) convertView
						.findViewById(R.id.helpplan_DateTextView);
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.helpplan_content);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.plan_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PlanViewHolder) convertView.getTag();
			}
			// 根据position得到对应的对象
			TreatmentPlan plan = helpList.get(position).getmPost();
			// 用控件设置数据
			// 删除
			deleteButton = viewHolder.deleteButton;
			// The post date is formatted through DateUtils before display.
			viewHolder.dateView.setText(DateUtils.formatTimestamp(2,
					plan.getPostDate()));
			viewHolder.contentView.setText(plan.getPostContent());
			viewHolder.titleView.setText(plan.getPostTitle());
			// 6.定义一个全局遍历scrollView
			scrollView = viewHolder.scrollView;

			// Same touch rule as the medicine rows: a touch on another row while one is open
			// closes it instead of scrolling.
			viewHolder.itemLayout.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (scrollView.isInDeleteState() || !isDeleteMode) {
						return false;// 设置为false事件才会继续，才会响应点击事件,否则滑动没反映
					}

					// 改变删除状态
					isDeleteMode = !isDeleteMode;
					notifyDataSetChanged();
					return true;
				}
			});

			// 设置每个条目的监听设置删除状态
			// 设置每个条目的监听设置删除状态
			viewHolder.itemLayout.setOnClickListener(this);
		}

		// Registering this adapter lets each row's swipe update isDeleteMode, and the following
		// slideClose shows every rebound row closed.
		scrollView.setDeleteButtonstateChange(HelpCollectAdapter.this);
		// item每次重新进入界面,没有侧滑删除的条目显示出来
		scrollView.slideClose();
		// 设置删除事件监听器
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int helpType;
				int helpId;
				// position is the one captured when the row was bound; type 0 sends the medicine
				// id and type 1 sends the plan's post id.
				HelpContent content = helpList.get(position);
				if (content.getmMedicine() != null) {
					helpType = 0;
					helpId = content.getmMedicine().getMedicineId();
				}else {
					helpType = 1;
					helpId = content.getmPost().getPostId();
				}
				// The loading dialog is dismissed in both the error and success callbacks of
				// deleteFavorite.
				BaseActivity.showLoading(context);
				deleteFavorite(helpId, helpType, position);
			}

		});

		return convertView;
	}

	/**
	 * 当删除状态发生变化的回调
	 */
	@Override
	public void onDeleteStateChanged(boolean isDeleteMode) {
		// Called by the row scroll views when a delete button is revealed or hidden.
		this.isDeleteMode = isDeleteMode;
	}

	/**
	 * 当前条目是否是删除状态
	 */

	public boolean isDeleteMode() {
		return isDeleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	@Override
	public void onClick(View v) {
		// 当条目点击的时候，删除状态置为false
		if (isDeleteMode) {
			isDeleteMode = false;
			notifyDataSetChanged();
			return;
		}
		
		Toast.makeText(context, "救助方案详细webview画面", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends userId, collectId and collectType as POST parameters; the result arrives
	 * asynchronously in the callback below.
	 */
	private void deleteFavorite(int helpId, int helpType,
			final int position) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication
				.getCurrentUserId() + ""));
		params.add(new BasicNameValuePair("collectId", helpId + ""));
		params.add(new BasicNameValuePair("collectType", helpType + ""));

		ResultService service = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				PKMApplication.showToast("网络连接异常！", context);
			}

			@Override
			public void onSuccess(Object result) {
				ResultDataBean resultData = (ResultDataBean) result;
				// return_code 0 removes the entry at the bound position and lowers the host's
				// count, for example 5 to 4; the cast requires the context to be a
				// CollectActivity.
				if (resultData.getReturn_code() == 0) {
					helpList.remove(position);
					int listCount = ((CollectActivity) context).getHelpCollectNum();
					--listCount;
					((CollectActivity) context).setHelpCollectNum(listCount);
					notifyDataSetChanged();
				} else if (resultData.getReturn_code() == -1) {
					PKMApplication
							.showToast(context, resultData.getReturn_message());
				}
				BaseActivity.dismissLoading();
			}
		}, "/fav/favorite_deleteFavorite", NetworkRequest.HttpMethod.POST, params);
		service.execute();
	}

	/**
	 * Views of a medicine row, kept in the row's tag for reuse.
	 */
	class MedicineViewHolder {
		MyHorizontalScrollView scrollView;
		LinearLayout itemLayout;
		NetworkImageView iconView;
		TextView userNameView;
		TextView titleView;
		ImageView deleteButton;
	}

	/**
	 * Views of a plan row, kept in the row's tag for reuse.
	 */
	class PlanViewHolder {
		MyHorizontalScrollView scrollView;
		LinearLayout itemLayout;
		TextView dateView;
		ImageView deleteButton;
		TextView titleView;
		TextView contentView;
	}

}
