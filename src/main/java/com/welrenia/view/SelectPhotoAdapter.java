/*
 * Grid adapter for the images in one folder. Each cell is bound with a placeholder, then the real
 * image, and sized to a third of the screen width. Tapping a cell toggles its full path in a
 * static selection list shared by every adapter instance, so picks made in different folders add
 * up. The limit is MAXIMAGESIZE minus sCurrentImageSize. Views are recycled, so convert resets the
 * image, the marker and the dimming filter before reapplying the selected state.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrenia.activity.R;
import com.welrenia.adapter.SelectPhotoCommonAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class SelectPhotoAdapter extends SelectPhotoCommonAdapter<String> {
    /**
     * 用户选择的图片，存储为图片的完整路径
     */
    public static List<String> mSelectedImage = new LinkedList<>();
    /**
     * 文件夹路径
     */
    private String mDirPath;
    /**
     * Counts images already taken elsewhere, and each one lowers the slots left here.
     */
    public static int sCurrentImageSize = 0;
    private static final int MAXIMAGESIZE = 10;


    public SelectPhotoAdapter(Context context, List<String> mDatas, int itemLayoutId,
                              String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        //设置no_pic
        helper.setImageResource(R.id.id_item_image,
                R.drawable.pictures_no);
        //设置no_selected
        helper.setImageResource(R.id.id_item_select,
                R.drawable.picture_unselected);
        //设置图片
        helper.setImageUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        RelativeLayout.LayoutParams mRelativeLayoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        // Only the height is set, to one third of the screen width; the width comes from the
        // layout.
        mRelativeLayoutParams.height = PKMApplication.sScreenWidth / 3;
        mImageView.setLayoutParams(mRelativeLayoutParams);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        //重置状态，因图片是循环展示的
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    // Example: with sCurrentImageSize 3, the limit is 10 - 3 = 7, so the toast
                    // appears once 7 paths are selected. If sCurrentImageSize is 10 or more,
                    // nothing new can be selected.
                    if (mSelectedImage.size() >= MAXIMAGESIZE - sCurrentImageSize) {
                        //设置最多可以选择的图片张数，图片总数不超过十张
                        Toast.makeText(mContext, "最多添加" + MAXIMAGESIZE + "张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        //未选择该图片
                        mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.pictures_selected);
                        // The translucent black filter darkens a selected image; the same color is
                        // applied at bind time below.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
            }
        });

        // 已经选择过的图片，显示出选择过的效果
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

}
