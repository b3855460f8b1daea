package com.welrenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a sorted list: touching or sliding over a letter scrolls the bound list
 * to the first row of that letter and shows the letter in the text view given to setTextView.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int chosen = -1;
	private TextView textDialog;
	private SectionIndexer indexer;
	private ListView listView;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The view that shows the touched letter while a finger is on the bar. */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	/**
	 * The list to scroll; adapter gives the first row of a letter through getPositionForSection,
	 * called with the letter's character code.
	 */
	public void bindList(SectionIndexer adapter, ListView listView) {
		this.indexer = adapter;
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.RED : Color.GRAY);
			paint.setFakeBoldText(i == chosen);
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2 - (paint.ascent() + paint.descent()) / 2,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			chosen = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				onLetterTouched(LETTERS[index]);
				invalidate();
			}
			break;
		}
		return true;
	}

	private void onLetterTouched(String letter) {
		if (textDialog != null) {
			textDialog.setText(letter);
			textDialog.setVisibility(View.VISIBLE);
		}
		if (indexer != null && listView != null) {
			int position = indexer.getPositionForSection(letter.charAt(0));
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	}
}
