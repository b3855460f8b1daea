/*
 * Holds one picture inside RichEdit together with a single-line EditText that acts as a cursor
 * beside it. setImageUrl decodes a local file at a reduced sample size, rotates it upright and
 * scales it to the RichEdit width. Text typed into the field is moved out and inserted into
 * RichEdit at this view's child index. Pressing delete removes the whole block after moving focus
 * to the previous one. Only the constructor that takes a RichEdit wires these listeners; the other
 * two give a plain image and field.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrenia.activity.R;
import com.welrenia.util.BitmapUtil;
import com.welrenia.util.BitmapUtils;

public class ImageViewforEditText extends LinearLayout implements TextWatcher,
		View.OnKeyListener {

	private ImageView imageView;
	private EditText editText;
	private String imageUrl = null;
	private Bitmap bitmap = null;
	private Context context;
	private RichEdit richEdit;
	/**
	 * Horizontal margin in pixels from padding_normal, subtracted twice from the image width.
	 */
	private int padding = 0;

	public ImageViewforEditText(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.image_layout, this);
		setmEditText((EditText) findViewById(R.id.edittext));
		setmImageView((ImageView) findViewById(R.id.imageview));
		padding = (int) this.context.getResources().getDimension(R.dimen.padding_normal);
	}

	public ImageViewforEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.image_layout, this);
		setmEditText((EditText) findViewById(R.id.edittext));
		setmImageView((ImageView) findViewById(R.id.imageview));
	}

	public ImageViewforEditText(Context context, RichEdit richEdit) {
		super(context);
		this.context = context;
		this.richEdit = richEdit;
		LayoutInflater.from(context).inflate(R.layout.image_layout, this);
		setmEditText((EditText) findViewById(R.id.edittext));
		setmImageView((ImageView) findViewById(R.id.imageview));
		editText.setOnKeyListener(this);
		editText.addTextChangedListener(this);
		editText.setSingleLine();
		// Tapping the image puts focus and the soft keyboard on the field, so the next keypress
		// lands beside the picture.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				editText.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) ImageViewforEditText.this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		});
		padding = (int) this.context.getResources().getDimension(R.dimen.padding_normal);
	}

	public void requestEditFocus() {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	public void setImageUrl(String imageUrl) {
		if (imageUrl != null) {
			this.imageUrl = imageUrl;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions; the second decodes with the sample size
			// chosen for a 320 by 480 target.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(imageUrl,
					options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(
					options, 320, 480);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imageUrl,
					options);
			Bitmap samplebitmap = null;
			if (bitmap != null) {
				samplebitmap = BitmapUtils.rotateBitmap(
						BitmapUtils.readPictureDegree(imageUrl),
						bitmap);
				int iw = samplebitmap.getWidth();
				int ih = samplebitmap.getHeight();
				// The width is the RichEdit width minus padding on both sides, and the height
				// keeps the image ratio against the full width. For example, width 1080, padding
				// 16 and a 640 by 480 image give 1048 by 810.
				int screenWidth = richEdit.getWidth();
				// 以宽度为基准
				LayoutParams params = new LayoutParams(screenWidth - padding * 2,
						(int) (screenWidth * 1.0f / iw * ih));
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(samplebitmap);
			}
		}
	}

	public ImageView getmImageView() {
		return imageView;
	}

	public void setmImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public EditText getmEditText() {
		return editText;
	}

	public void setmEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		if (v == editText && editText.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				// Acting only on the first down event keeps a held key from removing several
				// blocks.
				if (event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.d("deleteiamge", "deleteiamge");
					richEdit.focusPrevious(this);
					richEdit.removeView(this);
					flag = true;
				}
			}
		}
		return flag;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() != 0) {
			int count = richEdit.getcount();
			int index = 0;
			// Finds this view's position among RichEdit's children, falling back to 0 when it is
			// not found.
			for (int i = 0; i < count; i++) {
				if (richEdit.getChildView(i) == this) {
					index = i;
					break;
				}
			}
			richEdit.insertText(index, s.toString());
			// Clearing the field calls afterTextChanged again with length 0, which the check above
			// ignores.
			s.clear();
		}
	}

	public String getmImageUrl() {
		return imageUrl;
	}

	public void setmImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getMbitmap() {
		return bitmap;
	}

	public void setMbitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
