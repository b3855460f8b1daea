package com.welrenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图片与文字整体居中显示的TextView
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {  
	       // The canvas is shifted so the left drawable and the text sit centered as one block.
	       // Other compound drawables are not counted. E.g. width 300, text 100, drawable 24 and
	       // padding 8 give a body of 132, so the shift is (300 - 132) / 2 = 84 px.
	       Drawable[] drawables = getCompoundDrawables();    
	    
	       if (drawables != null) {   
	          //这里我们是只设置了Left,也就是drawableLeft,所以这里我们只边界测量左边图片  
	          Drawable drawableLeft = drawables[0];   
	          if (drawableLeft != null) {    
	             float textWidth = getPaint().measureText(getText().toString());   
	             int drawablePadding = getCompoundDrawablePadding();   
	             int drawableWidth = 0;    
	             drawableWidth = drawableLeft.getIntrinsicWidth();    
	             float bodyWidth = textWidth + drawableWidth + drawablePadding;   
	             canvas.translate((getWidth() - bodyWidth) / 2, 0);   
	          }   
	       }    
	       super.onDraw(canvas);   
	    }

}
