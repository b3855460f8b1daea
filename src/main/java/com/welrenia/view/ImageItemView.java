/*
 * A removable thumbnail tile that inflates its own layout and shows a downsampled, rotated image
 * for a file path. Tapping its delete text removes the tile from the parent LinearLayout and, when
 * a list was given, from that list of tiles. The parent and the list come from the caller and are
 * not copied, so a deletion changes the caller's view tree and collection.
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

public class ImageItemView extends LinearLayout{

	private LinearLayout mParentView;
	private View mView;
	private TextView mDeleteButton;
	private ImageView mImage;
	private String imageUrl;
	private List<ImageItemView> items;
	public String getmImageUrl() {
		return imageUrl;
	}
	public void setmImageUrl(String url) {
		this.imageUrl = url;
		int width=100;//设置需要显示的宽
		int height=100;//设置需要主显示的高
		// Decoding targets about 100 by 100 pixels, so large photos load at reduced size; if
		// decoding returns null, the url is still stored but the image view keeps what it showed
		// before.
		Bitmap sampledBitmap = BitmapUtils.decodeSampledBitmapFromFd(url, width, height);
		if(sampledBitmap != null){
			// The angle read for this path is applied to the sampled bitmap before it is shown.
			Bitmap bitmap = BitmapUtils.rotateBitmap(BitmapUtils.readPictureDegree(url), sampledBitmap);
			mImage.setImageBitmap(bitmap);
		}
	}
	public ImageItemView(Context context, LinearLayout parentView, List<ImageItemView> items) {
		super(context);
		mParentView = parentView;
		this.items = items;
		// Attaches the inflated layout to this view, so the child lookups below search inside it
		// and must come after this call.
		this.inflate(context, R.layout.item_image, this);
		mView =(View) this.findViewById(R.id.image_layout);
		mDeleteButton = (TextView)this.findViewById(R.id.delete_item_button);
		mImage = (ImageView)this.findViewById(R.id.image_view);
		mDeleteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//从父组件中删除自己
				removeFromParent();
				// The list may be null, in which case only the view is removed.
				if(ImageItemView.this.items != null)
					removeFromList();
			}
		});
	}
	private void removeFromList(){
		items.remove(this);
	}
	/**
	 * 从父组件删除调用该方法的布局组件
	 */
	private void removeFromParent(){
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
