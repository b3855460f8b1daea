/*
 * Popup that lists image folders and reports a tapped folder to a registered listener. Each row
 * shows the folder name, an image loaded from the folder's first image path, and its count
 * followed by 张. The base popup gets the anchor view, size and folder list, and its initView and
 * initData hooks build the list and its click handling. initData sets the click listener on the
 * ListView that initView looks up, so initView has to run first.
 */
package com.welrenia.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrenia.activity.R;
import com.welrenia.adapter.ViewHolderAdapter;
import com.welrenia.bean.ImageFloder;
import com.welrenia.util.BasePopupWindow;
import com.welrenia.util.ViewHolder;

import java.util.List;

public class ImageFolderPopup extends BasePopupWindow<ImageFloder> {

	/**
	 * 监听器，用来监听用户点击的相册
	 */
	public interface FolderSelectListener {
		void onFolderSelected(ImageFloder folder);
	}

	/**
	 * 图片文件夹ListView
	 */
	private ListView listView;
	/**
	 * 监听器
	 */
	private FolderSelectListener listener;

	public ImageFolderPopup(int width, int height, List<ImageFloder> folders,
			View v) {
		// The folder list is handed to the base class; the adapter and the click handler below
		// read the folders back through items.
		super(v, width, height, true, folders);
	}

	/**
	 * 初始化展示文件夹的pupWindow
	 */
	@Override
	public void initView() {
		listView = (ListView) findView(R.id.id_list_dir);
		listView.setAdapter(new ViewHolderAdapter<ImageFloder>(context, items,
				R.layout.item_slelectphoto_list_dir) {
			@Override
			public void convert(ViewHolder helper,
					ImageFloder item) {
				helper.setText(R.id.id_dir_item_name,
						item.getName());
				helper.setImageUrl(
						R.id.id_dir_item_image,
						item.getFirstImagePath());
				helper.setText(R.id.id_dir_item_count,
						item.getCount() + "张");
			}
		});
	}

	/**
	 * 设置文件夹选中监听器，用来监听用户点击的相册
	 * 
	 * @param listener
	 *            文件被选中时的监听器
	 */
	public void setOnFolderSelectListener(FolderSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置文件夹列表的点击事件
	 */
	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener set, taps are ignored; the position indexes items directly, so
				// it must match the order the adapter shows.
				if (listener != null)
					listener.onFolderSelected(items.get(position));
			}
		});
	}

	@Override
	public void initListener() {

	}

	@Override
	protected void setArguments(Object... args) {

	}

}
