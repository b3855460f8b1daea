/*
 * Grid adapter for the file names in one folder that lets the user tick photos. The chosen full
 * paths go into a static list shared by every instance. Each bound cell first resets its
 * placeholder, checkmark and tint, then puts the selected look back if its path is already listed.
 * A tap toggles the path in that list, capped by the remaining allowance.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrenia.activity.R;
import com.welrenia.adapter.ViewHolderAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class SelectablePhotoAdapter extends ViewHolderAdapter<String> {
	/**
	 * Number of images already added elsewhere; it lowers how many more may be picked here, and
	 * neither static field is cleared by this class.
	 */
	public static int alreadyAddedCount = 0;
	// 存放被选中的图片路径
	public static List<String> selectedPaths = new LinkedList<String>();
	// 最多可以选中的图片张数
	private static final int MAX_SELECT_COUNT = 10;
	// 当前文件夹路径
	private String folderPath;
	private PKMApplication app;

	public SelectablePhotoAdapter(Context context, List<String> list,
			int itemLayoutId, String folderPath) {
		super(context, list, itemLayoutId);
		this.folderPath = folderPath;
		app = (PKMApplication) context
				.getApplicationContext();
	}

	@Override
	public void convert(final ViewHolder holder, final String fileName) {
		// Cells are recycled, so the placeholder and the unselected marker are set first to clear
		// the previous file's look before the new image loads.
		holder.setImageResource(R.id.id_item_image,
				R.drawable.pictures_no);
		holder.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		holder.setImageUrl(R.id.id_item_image, folderPath + "/"
				+ fileName);
		// 动态设置ImageView的高度
		final ImageView image = holder.getView(R.id.id_item_image);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
				.getLayoutParams();
		// Height is a third of the screen width, e.g. 360 pixels on a 1080-pixel screen.
		params.height = app.getScreenWidth() / 3;
		image.setLayoutParams(params);

		final ImageView select = holder
				.getView(R.id.id_item_select);

		// Clears any tint left from a recycled cell; the tint is put back below if the path is
		// selected.
		image.setColorFilter(null);

		// 当点击背景图片时触发的事件
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedPaths.contains(folderPath + "/" + fileName)) {
					selectedPaths.remove(folderPath + "/" + fileName);
					select.setImageResource(R.drawable.picture_unselected);
					image.setColorFilter(null);
				} else {
					// The cap is what remains after alreadyAddedCount: with 3 already added, a
					// seventh pick is accepted and an eighth shows the toast, while the message
					// still names the full 10.
					if(selectedPaths.size()>=MAX_SELECT_COUNT-alreadyAddedCount){
						Toast.makeText(context, "最多添加" + MAX_SELECT_COUNT + "张图片",
								Toast.LENGTH_SHORT).show();
						return;
					}
					selectedPaths.add(folderPath + "/" + fileName);
					select.setImageResource(R.drawable.pictures_selected);
					// Darkens the image with a translucent black overlay to mark it as chosen.
					image.setColorFilter(Color.parseColor("#77000000"));
				}
			}
		});
		if (selectedPaths.contains(folderPath + "/" + fileName)) {
			select.setImageResource(R.drawable.pictures_selected);
			image.setColorFilter(Color.parseColor("#77000000"));
		}
	}
}
