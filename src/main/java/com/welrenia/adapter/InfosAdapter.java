/*
 * Feeds a ListView with a mixed list of Infos items, choosing one of four row layouts (text,
 * disease, picture, ad) from each item's layout type. getView builds a view and tags it with a
 * holder of the matching kind, or reuses the holder from a recycled view. It then fills the title,
 * the tag-stripped summary, a category label, comment and view counts and any images through
 * Volley's shared ImageLoader. The holder fields, currentInfo, itemView and summaryText are
 * overwritten on every call, so between calls they only reflect the last bound row.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.bean.Infos;
import com.welrenia.web.network.NetworkRequestManager;

import java.util.ArrayList;
import java.util.List;

public class InfosAdapter extends BaseAdapter implements ListAdapter {
	

	/**
	 * The view most recently inflated; it is only used while a new row is being built, before
	 * being handed back as convertView.
	 */
	private View itemView;
	private Context context;
	private List<Infos> infos;
	// 标题项
	private TopHolder topHolder;
	private DiseaseHolder diseaseHolder;
	private PicHolder picHolder;
	private AdHolder adHolder;
	private static final String TAG = InfosAdapter.class.getSimpleName();
	
	/**
	 * Fetched again from NetworkRequestManager.requireInstance() on each getView call.
	 */
	private ImageLoader imageLoader;
	
	private Infos currentInfo;

	/**
	 * Holds the result of the last stripTags call, shared across calls.
	 */
	private String summaryText;


	public InfosAdapter(List<Infos> infos, Context context) {
		this.infos = infos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs follow list order and shift when items are added
		// or removed.
		return position;
	}
	

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		switch (infos.get(position).getInfoLayoutType()) {
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		default:
			type = 0;
			break;
		}
	
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType result to be below this count, and 10 covers 0
		// to 4. ListView recycles views per type, so the convertView passed in for a type was
		// built for that type and its tag casts to the matching holder.
		return 10;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The type is resolved first because it decides which layout to inflate and which holder
		// class the recycled view's tag is cast to.
		int infoLayoutType = getItemViewType(position);
		
		imageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		
		currentInfo = infos.get(position);

		// Types 1 to 4 map to text, disease, picture and ad layouts. For any other type an empty
		// view is returned, or convertView as passed in when one is given.
		switch (infoLayoutType) {
		case 1:
			// 图文

			if (convertView == null) {

				// Building the holder only when no view is recycled means the findViewById lookups
				// run once per row view; later reuses read them back from the tag.
				topHolder = new TopHolder();
				itemView = LayoutInflater.from(context).inflate(
						R.layout.topitem_text, null);
				topHolder.titleView = (TextView) itemView
						.findViewById(R.id.tv_text_title_textview);
				topHolder.contentView = (TextView) itemView
						.findViewById(R.id.tv_text_content_textview);
				topHolder.dataBar = itemView
						.findViewById(R.id.include_topfragment_data_include);

				// The category label and counts sit inside the included data bar, so they are
				// looked up in dataBar; all four layouts use the same IDs inside their bars.
				topHolder.typeView = (TextView) topHolder.dataBar
						.findViewById(R.id.tv_top_datawindow_title_textview);
				topHolder.commentCountView = (TextView) topHolder.dataBar
						.findViewById(R.id.tv_datawindow_comment_textview);
				topHolder.viewCountView = (TextView) topHolder.dataBar
						.findViewById(R.id.tv_datawindow_number_textview);
				itemView.setTag(topHolder);
				convertView = itemView;
			} else {
				topHolder = (TopHolder) convertView.getTag();
			}
			
			topHolder.titleView.setText(currentInfo.getInfoTitle());
			topHolder.contentView.setText(stripTags(currentInfo.getInfoBeginText()));
			// Info type 2 is labelled as promotion (推广) and every other type as popular science
			// (科普); the same rule repeats in each case.
			if (currentInfo.getInfoType() == 2) {
				topHolder.typeView.setText("推广");
			} else {
				topHolder.typeView.setText("科普");
			}
			// String.valueOf turns the count into text, whereas TextView.setText(int) would
			// instead look up a string resource with that ID.
			topHolder.commentCountView.setText(String.valueOf(currentInfo
					.getInfoCommentCount()));
			topHolder.viewCountView.setText(String.valueOf(currentInfo
					.getInfoPageViewCount()));
			// 图文显示结束
			break;

		case 2:
			// 疾病
			if (convertView == null) {
				diseaseHolder = new DiseaseHolder();
				this.itemView = LayoutInflater.from(context).inflate(
						R.layout.topitem_disease, null);
				diseaseHolder.iconView = (NetworkImageView) itemView
						.findViewById(R.id.network_icon_networkimageview);
				diseaseHolder.titleView = (TextView) itemView
						.findViewById(R.id.tv_item_disease_title);
				diseaseHolder.contentView = (TextView) itemView
						.findViewById(R.id.tv_content_textview);
				diseaseHolder.dataBar = itemView
						.findViewById(R.id.include_infos_window_include);

				diseaseHolder.typeView = (TextView) diseaseHolder.dataBar
						.findViewById(R.id.tv_top_datawindow_title_textview);
				diseaseHolder.commentCountView = (TextView) diseaseHolder.dataBar
						.findViewById(R.id.tv_datawindow_comment_textview);
				diseaseHolder.viewCountView = (TextView) diseaseHolder.dataBar
						.findViewById(R.id.tv_datawindow_number_textview);
				itemView.setTag(diseaseHolder);
				convertView = itemView;
			} else {
				diseaseHolder = (DiseaseHolder) convertView.getTag();
			}
			// Disease rows show only the first image URL, so the item must carry at least one;
			// get(0) on an empty list throws.
			diseaseHolder.iconView.setImageUrl(currentInfo.getInfoImageUrls().get(0), imageLoader);
			diseaseHolder.titleView.setText(currentInfo.getInfoTitle());
			diseaseHolder.contentView.setText(stripTags(currentInfo.getInfoBeginText()));
			if (currentInfo.getInfoType() == 2) {
				diseaseHolder.typeView.setText("推广");
			} else {
				diseaseHolder.typeView.setText("科普");
			}
			diseaseHolder.commentCountView.setText(String.valueOf(currentInfo
					.getInfoCommentCount()));
			diseaseHolder.viewCountView.setText(String.valueOf(currentInfo
					.getInfoPageViewCount()));
			// 疾病显示结束
			break;

		case 3:
			// 图片
			if (convertView == null) {
				picHolder = new PicHolder();
				itemView = LayoutInflater.from(context).inflate(
						R.layout.topitem_pic, null);
				picHolder.titleView = (TextView) itemView
						.findViewById(R.id.tv_pic_title_textview);
				picHolder.picLayout = (LinearLayout) itemView
						.findViewById(R.id.ll_pic_pic_linearlayout);
				picHolder.contentView = (TextView) itemView
						.findViewById(R.id.tv_pic_content_textview);
				picHolder.image1 = (NetworkImageView) itemView
						.findViewById(R.id.networkimageview_1);
				picHolder.image2 = (NetworkImageView) itemView
						.findViewById(R.id.networkimageview_2);
				picHolder.image3 = (NetworkImageView) itemView
						.findViewById(R.id.networkimageview_3);

				picHolder.dataBar = itemView
						.findViewById(R.id.include_topfragment_pics_include);

				picHolder.typeView = (TextView) picHolder.dataBar
						.findViewById(R.id.tv_top_datawindow_title_textview);
				picHolder.commentCountView = (TextView) picHolder.dataBar
						.findViewById(R.id.tv_datawindow_comment_textview);
				picHolder.viewCountView = (TextView) picHolder.dataBar
						.findViewById(R.id.tv_datawindow_number_textview);
				itemView.setTag(picHolder);
				convertView = itemView;
			} else {
				picHolder = (PicHolder) convertView.getTag();
			}
			
			
			picHolder.titleView.setText(currentInfo.getInfoTitle());
			picHolder.contentView.setText(stripTags(currentInfo.getInfoBeginText()));
			if (currentInfo.getInfoType() == 2) {
				picHolder.typeView.setText("推广");
			} else {
				picHolder.typeView.setText("科普");
			}
			
			// Collecting the three views in a list lets them be filled by index in URL order.
			List<NetworkImageView> list = new ArrayList<NetworkImageView>();
			list.add(picHolder.image1);
			list.add(picHolder.image2);
			list.add(picHolder.image3);
			
			// At most three image views are filled, in URL order. For example, 5 URLs fill all
			// three views, while 2 URLs fill image1 and image2 and clear image3.
			if (currentInfo.getInfoImageUrls().size() > 3) {
				for (int j = 0; j < 3; j ++) {
					list.get(j).setImageUrl(currentInfo.getInfoImageUrls().get(j), imageLoader);
				}
			} else {
				for (int j = 0; j < currentInfo.getInfoImageUrls().size(); j ++) {
					list.get(j).setImageUrl(currentInfo.getInfoImageUrls().get(j), imageLoader);
				}
				// Resetting the unused views matters because a recycled row still holds the
				// previous item's images.
				for (int j = currentInfo.getInfoImageUrls().size(); j < 3; j ++) {
					list.get(j).setImageUrl(null, imageLoader);
				}
			}
			
			picHolder.commentCountView.setText(String.valueOf(currentInfo
					.getInfoCommentCount()));
			picHolder.viewCountView.setText(String.valueOf(currentInfo
					.getInfoPageViewCount()));
			// 图片显示结束
			break;

		case 4:
			// 广告
			if (convertView == null) {
				adHolder = new AdHolder();

				itemView = LayoutInflater.from(context).inflate(
						R.layout.topitem_ad, null);
				adHolder.titleView = (TextView) itemView
						.findViewById(R.id.tv_ad_title_textview);
				adHolder.picView = (NetworkImageView) itemView
						.findViewById(R.id.nwi_ad_pic_networkimageview);
				adHolder.contentView = (TextView) itemView
						.findViewById(R.id.tv_ad_content_textview);

				adHolder.dataBar = itemView
						.findViewById(R.id.include_topfragment_ad_data_include);

				adHolder.typeView = (TextView) adHolder.dataBar
						.findViewById(R.id.tv_top_datawindow_title_textview);
				adHolder.commentCountView = (TextView) adHolder.dataBar
						.findViewById(R.id.tv_datawindow_comment_textview);
				adHolder.viewCountView = (TextView) adHolder.dataBar
						.findViewById(R.id.tv_datawindow_number_textview);
				itemView.setTag(adHolder);
				convertView = itemView;
			} else {
				adHolder = (AdHolder) convertView.getTag();
			}
			adHolder.titleView.setText(currentInfo.getInfoTitle());
			adHolder.contentView.setText(stripTags(currentInfo.getInfoBeginText()));
			if (currentInfo.getInfoType() == 2) {
				adHolder.typeView.setText("推广");
			} else {
				adHolder.typeView.setText("科普");
			}
			// Ad rows also use only the first URL and so need at least one.
			adHolder.picView.setImageUrl(currentInfo.getInfoImageUrls().get(0), imageLoader);

			adHolder.commentCountView.setText(String.valueOf(currentInfo
					.getInfoCommentCount()));
			adHolder.viewCountView.setText(String.valueOf(currentInfo
					.getInfoPageViewCount()));
			// 广告显示结束
			break;

		default:
			if (convertView == null) {
				// Unknown layout types get a blank view, so such items take a row slot but show
				// nothing.
				convertView = new View(context);
			}
			break;

		}// 布局显示结束
		return convertView;
	}

	/**
	 * Removes every "[IMG]" and "[video]" marker, since String.replace replaces all occurrences.
	 * For example, "a[IMG]b[video]c" becomes "abc", and "a[IMG]b[IMG]" becomes "ab". The four
	 * conditions cover each mix of present and absent markers, so summaryText is always assigned
	 * before it is returned. summary must not be null, as the first contains call would throw.
	 */
	public String stripTags(String summary) {
		if (summary.contains("[IMG]") && summary.contains("[video]")) {
			if (summary.contains("[IMG]")) {
				summaryText = summary.replace("[IMG]", "");
			}
			if (summaryText.contains("[video]")) {
				summaryText = summaryText.replace("[video]", "");
			}
		}
		if (summary.contains("[IMG]") && !summary.contains("[video]")) {
			if (summary.contains("[IMG]")) {
				summaryText = summary.replace("[IMG]", "");
			}

		}

		if (!summary.contains("[IMG]") && summary.contains("[video]")) {
			if (summary.contains("[video]")) {
				summaryText = summary.replace("[video]", "");
			}
		}

		if (!summary.contains("[IMG]") && !summary.contains("[video]")) {
			summaryText = summary;
		}

		return summaryText;
	}

	// 前面的图标和最后的数据栏布满
	public class TopHolder {
		// 标题
		TextView titleView;
		// 内容
		TextView contentView;

		// 数据栏
		View dataBar;
		/**
		 * These three views come from the data bar rather than the row root; getView fills the
		 * label from the info type and the counts as text.
		 */
		TextView typeView;
		TextView commentCountView;
		TextView viewCountView;
	}

	// 内容中有图片的类型:在内容中间有图片
	public class DiseaseHolder {
		/**
		 * Gets the first image URL of the item.
		 */
		NetworkImageView iconView;
		TextView titleView;
		TextView contentView;
		View dataBar;
		TextView typeView;
		TextView commentCountView;
		TextView viewCountView;
	}

	// 内容布满
	public class PicHolder {
		// 标题
		TextView titleView;

		LinearLayout picLayout;

		// 内容
		TextView contentView;

		// 数据栏
		View dataBar;
		TextView typeView;
		TextView commentCountView;
		TextView viewCountView;
		/**
		 * The three image views are filled in URL order, and any view without a URL is reset to
		 * null.
		 */
		NetworkImageView image1;
		NetworkImageView image2;
		NetworkImageView image3;
	}

	// 前面的图标和最后的数据栏布满，内容旁边带一个小图片
	public class AdHolder {
		// 标题
		TextView titleView;
		// 图标
		NetworkImageView picView;
		// 内容
		TextView contentView;

		// 数据栏
		View dataBar;
		/**
		 * Filled in the same way as the other holders' data bars.
		 */
		TextView typeView;
		TextView commentCountView;
		TextView viewCountView;
	}
}
