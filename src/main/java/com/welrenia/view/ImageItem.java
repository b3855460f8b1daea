/*
 * A LinearLayout row shows one image thumbnail with a delete button. Deleting removes the row from
 * the parent layout it was given and, if a list was passed, from that list too. The creator still
 * has to add the row to both. setmImageUrl treats its argument as a file path: it decodes a
 * sampled bitmap near 100x100, rotates it by the picture's stored degree, and displays it.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.util.BitmapUtils;

import java.util.List;

/**
 * 成功资源自定义
 * 
 * 
 */
public class ImageItem extends LinearLayout {

	private String mImageUrl;
	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
		// If decoding returns null, the path is still stored but the image view keeps whatever it
		// showed before.
		Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(mImageUrl, 100, 100);
		if (bitmap != null) {
			int degree = BitmapUtils.readPictureDegree(mImageUrl);
			Bitmap newbitmap = BitmapUtils.rotateBitmap(degree, bitmap);
			mImage.setImageBitmap(newbitmap);
		}

	}

	private List<ImageItem> mImageList;
	private TextView mDeleteButton;
	private ImageView mImage;
	private LinearLayout mParentView;
	private View mView;

	/**
	 * 成功资源自定义.
	 * 
	 * 
	 * @param context
	 * @param parentView
	 * @param list
	 */
	public ImageItem(Context context, LinearLayout parentView, List<ImageItem> list) {
		super(context);
		setmParentView(parentView);
		mImageList = list;
		// Inflating with this as the root attaches the layout inside this row, so the findViewById
		// calls must come after it.
		View.inflate(context, R.layout.item_image, this);
		mView = findViewById(R.id.image_layout);
		setmDeleteButton((TextView) findViewById(R.id.delete_item_button));
		setmImage((ImageView) findViewById(R.id.image_view));
		// mDeleteButton must be assigned just above, or setting the listener would throw.
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mParentView must be non-null here; the list is optional and checked separately.
				removeview();
				if (mImageList != null) {
					removeatlist();
				}
			}
		});
	}

	/**
	 * 移除集合中的对象.
	 */
	private void removeatlist() {
		// List.remove(Object) matches by equals, which for views is identity, so only this exact
		// row is removed.
		mImageList.remove(this);

	}

	/**
	 * 移除父View.
	 */
	private void removeview() {
		mParentView.removeView(this);

	}

	public TextView getmDeleteButton() {
		return mDeleteButton;
	}

	public void setmDeleteButton(TextView mDeleteButton) {
		this.mDeleteButton = mDeleteButton;
	}

	public ImageView getmImage() {
		return mImage;
	}

	public void setmImage(ImageView mImage) {
		this.mImage = mImage;
	}

	public View getmParentView() {
		return mParentView;
	}

	public void setmParentView(LinearLayout mParentView) {
		this.mParentView = mParentView;
	}

	public View getmView() {
		return mView;
	}

	public void setmView(View mView) {
		this.mView = mView;
	}

}
