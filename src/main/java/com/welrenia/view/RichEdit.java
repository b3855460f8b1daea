/*
 * Builds a vertical editor whose children are EditText blocks mixed with inserted image and voice
 * rows, and flattens them back into one string. insertView splits the focused block at the cursor
 * to place an item. insertText routes characters typed into an item row into the following block.
 * The delete key handler moves focus back and removes empty blocks. Each EditText added here
 * reports changes to onTextChanged, which pushes the running character count and a red or black
 * color to AddDiaryActivity when that is the context.
 */
package com.welrenia.view;

import android.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.util.AudioRecorder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RichEdit extends LinearLayout implements TextWatcher, View.OnKeyListener{
	
	Hashtable<View, R.integer> viewTags = new  Hashtable<View, R.integer>();
	private static final String TAG = RichEdit.class.getSimpleName();
	/**
	 * Character count at which onTextChanged turns the counters red; reaching it only changes the
	 * colors.
	 */
	private int maxLength = 5000;
	private int textLength = 0;
	/**
	 * Written by getFocuseView for every voice row its scan passes, so it holds the last voice row
	 * seen before the scan stopped, not necessarily a focused one; stopAudio uses it.
	 */
	private RecordPlayRelativeLayout focusedVoice;
	/**
	 * Written by getFocuseIndex in the same way as focusedVoice is written by getFocuseView;
	 * stopVoice uses it.
	 */
	private RecordPlayRelativeLayout currentVoice;
	private Context context;
	int index = 0;
	/**
	 * Reset at the start of every getContent call and advanced once per image or voice child.
	 */
	private int imageIndex = 0;
	private int voiceIndex = 0;
	
	/**
	 * Each constructor starts the editor with one focused EditText carrying the first-block hint,
	 * and makes taps on the editor focus or append a trailing block.
	 */
	public RichEdit(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL); 
		addEditText(new EditText(this.context));								//第一个edittext，动态日志详情
		setupClickListener();
	}
	
	public RichEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL); 
		addEditText(new EditText(this.context));
		setupClickListener();
	}

	public RichEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL); 
		addEditText(new EditText(this.context));
		setupClickListener();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	//创建EditText
	private EditText createEditText() {
		// Blocks built here get the text listener but no key listener; insertView attaches that
		// after adding them.
		EditText editText = new EditText(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) context.getResources().getDimension(com.welrenia.activity.R.dimen.margin_small);
		editText.setLayoutParams(params);
		editText.setBackgroundResource(com.welrenia.activity.R.color.transparent);
		editText.setTextSize(16);
		editText.setTextColor(context.getResources().getColor(com.welrenia.activity.R.color.text_color_perfect));
		editText.setLineSpacing(12, 1);
		editText.setPadding(0, 0, 0, 0);
		editText.addTextChangedListener(this);
		return editText;
	}
	
	public void addEditText(EditText editText) {
		// Appends only when the last child is not already an EditText, so repeated calls never
		// stack blocks at the end. On an empty layout getChildAt(-1) returns null, which passes
		// this test.
		if (!(getChildAt(getChildCount()-1) instanceof EditText)) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params.bottomMargin = (int) context.getResources().getDimension(com.welrenia.activity.R.dimen.margin_small);
			editText.setLayoutParams(params);
			editText.setBackgroundResource(com.welrenia.activity.R.color.transparent);
			editText.setTextSize(16);
			editText.setPadding(0, 0, 0, 0);
			editText.setLineSpacing(12, 1);
			editText.addTextChangedListener(this);
			// Only the very first block of an empty editor gets the description hint.
			if (getChildCount()==0) {
				editText.setHint("问题详情描述：");					//第一个edittext，提示用户输入
			}
			addView(editText);
			focusView(editText);
			showKeyboard(editText);
			editText.setOnKeyListener(this);
		}
	}

	/**
	 * view 为要插入的项
	 * @param view
	 * 根据焦点判断在哪里插入
	 */
	public void insertView(View view) {
		EditText firstEdittext = null;
		EditText secondEdittext = null;
		// The focused child's index is -1 when nothing is focused; getFocuseView then gives the
		// last child, so the index of the last child is used.
		int indexofchild = getFocuseIndex();									//插入到哪里
		int count = getChildCount();
		if (indexofchild == -1) {
			indexofchild = count - 1;
		}
		View focusedChild = getFocuseView();
		if (focusedChild instanceof EditText) {
			EditText editText = (EditText) focusedChild;
			// With the cursor at position 2 of "abcd", firsted is "ab" and seconded is "cd".
			int edpos = editText.getSelectionStart();
			String ed = editText.getText().toString();			
			String firsted = ed.substring(0, edpos);							//插入前面的edittext
			String seconded = ed.substring(edpos, ed.length());					//插入后面的edittext
			firstEdittext = createEditText();
			secondEdittext = createEditText();
			// For a focused block at index i: the first copy goes to i, the second copy to i+1,
			// and the item to i+1, pushing the second copy to i+2. The original, now at i+3, is
			// removed, leaving first copy, item, second copy.
			if (!firsted.equals("") && !seconded.equals("")) {							//插入点在中间,需要插入两个edittext
				Log.d(TAG, "中间");
				this.addView(firstEdittext, indexofchild);
				this.addView(secondEdittext, indexofchild + 1);
				this.addView(view, indexofchild + 1);
				firstEdittext.setOnKeyListener(this);
				secondEdittext.setOnKeyListener(this);
				this.removeView(focusedChild);
			}else {
				// Cursor at the start: the item goes above the block. An empty block also takes
				// this path.
				if (firsted.equals("")) {											//在开头插入，只插入一个view
					this.addView(view, indexofchild);
				} else {
					if (seconded.equals("")) {										//在结尾插入的处理
						// When the block is the last child, an empty block is appended after the
						// item so typing can continue below it; otherwise the item goes right
						// after the block.
						if (indexofchild == count - 1) {
							this.addView(view, indexofchild + 1);
							EditText trailingEditText = createEditText();//最后插入一个空文本框
							trailingEditText.setBackgroundResource(com.welrenia.activity.R.color.transparent);
							this.addView(trailingEditText);
							trailingEditText.setOnKeyListener(this);
							trailingEditText.requestFocus();
						} else {										//插入到中间
							addView(view, indexofchild + 1);
						}
					}
				}
			}
			if (firstEdittext != null) {
				firstEdittext.setText(firsted);
			}
			if (secondEdittext != null) {
				secondEdittext.setText(seconded);
				secondEdittext.requestFocus();
			}
		} else {
			// A focused image or voice row gets the item right after it.
			this.addView(view, indexofchild + 1);													
		}
		
		if (view instanceof ImageViewforEditText) {
			((ImageViewforEditText) view).requestEditFocus();
		}
		
		// Setting a click listener makes the item clickable, so it consumes its own taps.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// When an item row gains focus, focus passes to its embedded EditText, where delete keys
		// and typing are handled.
		view.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText editText = null;
					if (v instanceof RecordPlayRelativeLayout) {
						editText = ((RecordPlayRelativeLayout)v).getmEditText();
					} else if (v instanceof ImageViewforEditText) {
						editText = ((ImageViewforEditText) v).getmEditText();
					}
					if (editText != null) {
						editText.setFocusable(true);
						editText.setFocusableInTouchMode(true);//失去焦点情况下点击edittext才会获取焦点
						editText.requestFocus();
						editText.requestFocusFromTouch();
					}
				} 
			}
		});
		
		// Replaces the item's layout params with a copy carrying 20 pixel top and bottom margins.
		setmargintopbottom(view);
		Log.d(TAG, "index = " + indexofchild);
		Log.d(TAG, "getChildCount = " + getChildCount());
	}

	/**
	 * Puts s at the front of the block right after position index, with the cursor just after it.
	 * When that child is missing or is not an EditText, a new block is created there instead. For
	 * example, with index 2, s "x" and child 3 holding "yz", child 3 becomes "xyz" with the cursor
	 * at 1.
	 */
	public void insertText(int index, String s) {
		boolean isInsertNew = true;
		// True only when a child exists at index+1.
		if ((getChildCount()-1 >= index+1)) {
			View view = getChildAt(index + 1);
			if (view instanceof EditText) {
				//将文本插入到已有的editText最前面和指定选择点
				EditText exitingEditText = (EditText) view;
				String str = exitingEditText.getText().toString();
				exitingEditText.setText(s + str);
				exitingEditText.setSelection(s.length());
				isInsertNew = false;
				focusView(view);
				showKeyboard(view);
			}
		} 
		if (isInsertNew) {
			EditText editText = new EditText(context);
			editText.setBackgroundResource(com.welrenia.activity.R.color.transparent);
			editText.addTextChangedListener(this);
			//插入的位置的后面为非view，
			addView(editText,index+1);
			editText.setText(s);
			editText.setSelection(s.length());
			focusView(editText);
			showKeyboard(editText);
			editText.setOnKeyListener(this);
		}
		
	}

	public void removeItem(View view) {
		removeView(view);
		// Keeps at least one block: after the last child goes, a fresh EditText is added through
		// addEditText.
		if (getChildCount() == 0) {					//都移除了，保证一个editText在上面
			addEditText(new EditText(context));
		}
	}
	/*
	 * 去除所有非内容的view，进行text的数据整理
	 */
	private void removeEmptyViews() {
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);
			if (view instanceof EditText) {
				EditText editText = (EditText) view;
				if (editText.getText().toString().equals("")) {
					removeView(editText);
				}
			}
		}
	}
	
	private void setmargintopbottom(View view) {
		// Copying the current params keeps width and height; only the top and bottom margins
		// change.
		LayoutParams params = new LayoutParams(view.getLayoutParams());
		params.setMargins(params.leftMargin, 20, params.rightMargin, 20);
		view.setLayoutParams(params);
	}
	
	private void setupClickListener() {
		// A tap on the editor focuses the last block if it is an EditText, or appends a new block
		// when the layout is empty or ends with an item.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = getcount();
				if (count == 0) {
					addEditText(new EditText(context));
				} else {
					View view = getChildView(count-1);
					if (!(view instanceof EditText)) {
						addEditText(new EditText(context));
					} else {
						view.requestFocus();
					}
				}
			}
		});
	}

	/**
	 * 让当前项的上一个子View获得焦点
	 * @param currentView
	 */
	public void focusPrevious(View currentView) {
		// Finds currentView among the children and focuses the child before it. If currentView is
		// the first child or is not found, focus is left unchanged.
		int count = getChildCount();
		int i = 0;
		for (; i < count; i++) {
			View view = getChildAt(i);
			if (view == currentView) {
				break;
			}
		}
		if (i >= count) {
			i = 0;
		}
		if (i>0) {
			focusView(getChildAt(i-1));
		}
	}
	/**
	 * @param view  弹出软键盘
	 */
	private void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	private void focusView(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);//失去焦点情况下点击edittext才会获取焦点
		view.requestFocus();
		view.requestFocusFromTouch();
	}

	public int getcount() {
		return this.getChildCount();
	}
	
	public View getChildView(int index) {
		return getChildAt(index);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Acts on the first down event of delete in a block. An empty block moves focus to its
		// predecessor and is removed; a non-empty block with the cursor at 0 only moves focus
		// back. Both cases consume the key, and every other key passes through.
		if (view instanceof EditText) {
			
			EditText editText = (EditText) view;
			if(event.getKeyCode() == KeyEvent.KEYCODE_DEL 
							&& event.getRepeatCount() == 0 
							&& event.getAction() == KeyEvent.ACTION_DOWN){
				if (editText.getText().toString().equals("")) {
					focusPrevious(view);
					if (view instanceof RecordPlayRelativeLayout) {
						AudioRecorder recorder = ((RecordPlayRelativeLayout)view).getmAudioutil();
						if (recorder != null) {
							recorder.deleteFile(3);
						}
					}
					removeItem(view);
					return true;
				} else {
					if (editText.getSelectionStart() == 0) {
						focusPrevious(view);
						return true;
					}
				}
			}
		}
		return false;
	}

	public String getText() {
		// Joins only the EditText blocks in child order with no separator, so its length counts
		// typed characters only.
		String text = "";
		View view;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			if (view instanceof EditText) {
				text += ((EditText)view).getText().toString();
			}
		}
		return text;
	}
	
	public String getContent() {
		// Example: text "Hi", an image, text "ok", a voice row and another image give
		// "Hi#0ok##0#1".
		String text = "";
		View view;
		int childCount = getChildCount();
		imageIndex = 0;
		voiceIndex = 0;
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			if (view instanceof EditText) {
				text += ((EditText)view).getText().toString();
			} else if (view instanceof ImageViewforEditText){					//将图片用"#n"特殊字符标记
				text += "#"+imageIndex;
				imageIndex++;
			} else if (view instanceof RecordPlayRelativeLayout) {				//将语音用"##m"标记出来
				text += "##"+voiceIndex;
				voiceIndex++;
			}
		}
		return text;
	}
	
	public List<ImageViewforEditText> getImageItems() {
		// Images in child order, matching the numbering used by getContent.
		List<ImageViewforEditText> imageViews = new ArrayList<ImageViewforEditText>();
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) instanceof ImageViewforEditText) {
				imageViews.add((ImageViewforEditText) getChildAt(i));
			}
		}
		return imageViews;
	}

	public List<RecordPlayRelativeLayout> getVoiceItem() {
		// Voice rows in child order, matching the ## numbering used by getContent.
		int childCount = this.getChildCount();
		List<RecordPlayRelativeLayout> voices = new ArrayList<RecordPlayRelativeLayout>();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) instanceof RecordPlayRelativeLayout) {
				voices.add((RecordPlayRelativeLayout) getChildAt(i));
			}
		}
		return voices;
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recounts the whole editor on every change to any block rather than adding a delta, so
		// the count stays equal to getText after splits and removals.
		textLength  = getText().length();
		AddDiaryActivity add = null;
		if (context instanceof AddDiaryActivity) {
			add = (AddDiaryActivity)context;
		}
		if (add != null) {
			add.getTextSizeView().setText(""+ textLength);
		}
		// At 5000 characters or more both counters turn red; below that they go back to black.
		if (textLength>=maxLength) {
			if (add!=null) {
				int color = getResources().getColor(com.welrenia.activity.R.color.red);
				add.getTextSizeView().setTextColor(color);
				add.getMaxTextSizeView().setTextColor(color);
			}
		} else {
			if (add!=null) {
				int color = getResources().getColor(com.welrenia.activity.R.color.black);
				add.getTextSizeView().setTextColor(color);
				add.getMaxTextSizeView().setTextColor(color);
			}
		}
	}
	
	/**
	 * Returns the index of the child whose own EditText, or the embedded EditText of an image or
	 * voice row, has focus, or -1 when none does. The scan also sets currentVoice to each voice
	 * row it passes.
	 */
	public int getFocuseIndex() {
		View view;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);	
			if (view instanceof EditText) {
				if (view.isFocused()) {
					return  i;
				}
			} else if (view instanceof ImageViewforEditText) {
				if (( (ImageViewforEditText)view).getmEditText().isFocused()) {
					return i;
				}
			} else if (view instanceof RecordPlayRelativeLayout) {
				currentVoice = (RecordPlayRelativeLayout) view;
				if ( ((RecordPlayRelativeLayout)view).getmEditText().isFocused()) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same scan as getFocuseIndex but returns the view itself, and it sets focusedVoice. When
	 * nothing is focused it returns the last child, or null for an empty editor.
	 */
	private View getFocuseView() {
		
		View view = null;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);	
			if (view instanceof EditText) {
				if (view.isFocused()) {
					return view;
				}
			} else if (view instanceof ImageViewforEditText) {
				if (( (ImageViewforEditText)view).getmEditText().isFocused()) {
					return view;
				}
			} else if (view instanceof RecordPlayRelativeLayout) {
				focusedVoice = (RecordPlayRelativeLayout) view;
				if ( ((RecordPlayRelativeLayout)view).getmEditText().isFocused()) {
					return view;
				}
			}
		}
		return view;
	}
	
	public List<ImageViewforEditText> getImages() {
		List<ImageViewforEditText> imeageItems = new ArrayList<ImageViewforEditText>();
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			if ((getChildAt(i) instanceof ImageViewforEditText)) {
				imeageItems.add((ImageViewforEditText)getChildAt(i));
			}
		}
		return imeageItems;
	}
	/**
	 * 停止进行的播放
	 */
	public void stopAudio() {
		// Needs focusedVoice to have been set by an earlier getFocuseView scan.
		focusedVoice.stopPlayback();
	}

	/**
	 * 停止进行的播放
	 */
	public void stopVoice() {
		// Needs currentVoice to have been set by an earlier getFocuseIndex scan.
		currentVoice.stopPlayback();
	}
}
