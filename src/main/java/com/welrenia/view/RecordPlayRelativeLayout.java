/*
 * Shows one recorded audio clip as a tappable row inside a rich editor and plays it through a
 * MediaPlayer that every instance shares. A tap on the play area resolves the clip path and calls
 * play. play pauses a running clip, resumes a paused clip whose path was the last one loaded, or
 * resets the player and prepares the path asynchronously so that onPrepared starts playback and
 * the wave animation. playing and paused belong to each instance, while stopped, loadedPath and
 * the two icon views are static. When built with a RichEdit, the embedded single-line EditText
 * turns a delete key into removal of this row and moves typed text into the editor next to it.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.util.AudioRecorder;
import com.welrenia.util.UserPreferences;

import java.io.File;
import java.io.IOException;

public class RecordPlayRelativeLayout extends RelativeLayout implements MediaPlayer.OnPreparedListener,TextWatcher,View.OnClickListener,View.OnKeyListener{
	private String tag = RecordPlayRelativeLayout.class.getSimpleName();
	/**
	 * True from the moment play starts or resumes a clip until a pause, a completion or a failed
	 * load. A tap while it is true and stopped is false pauses instead of playing.
	 */
	private boolean playing = false;
	private RelativeLayout playLayout = null;
	private String micPath = null;					//音频的播放路径
	/**
	 * Set only when play pauses the player and cleared when a fresh path is loaded. Together with
	 * loadedPath it decides whether the next tap resumes rather than reloads.
	 */
	private boolean paused = false;
	private static TextView pauseIcon;
	/**
	 * One MediaPlayer serves all instances. Each constructor registers itself as the prepared
	 * listener, and play registers the tapped instance again before loading, so onPrepared
	 * reaches the instance that started the load.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Static like pauseIcon, so each constructor overwrites it with its own view, and every
	 * instance then toggles the icons of the most recently built row.
	 */
	private static TextView redIcon = null;
	/**
	 * Set by stopPlayback. play reads it to skip both the pause branch and the resume branch,
	 * forcing a reset and reload, and its finally block clears it again.
	 */
	private static boolean stopped = false;
	/**
	 * Path last handed to setDataSource on the shared player. A paused clip resumes only when the
	 * tapped path equals it; for example, pausing a.amr and then tapping b.amr reloads.
	 */
	private static String loadedPath = null;
	private EditText editText;
	private AudioRecorder audioUtil;
	private TextView recordLengthTextView;
	private RichEdit richEdit;
	private Context context;
	private ImageView playerImage;
	private ProgressBar progressBar;//旋转进度条控件
	private AnimationDrawable animationDrawable;
	private UserPreferences preferenceHelper;

	/**
	 * Constructor for rows built in code without an editor: no EditText is looked up, so editText
	 * stays null.
	 */
	public RecordPlayRelativeLayout(Context context) {
		super(context);
		preferenceHelper = UserPreferences.getInstance(context);
		// The row layout is inflated without a parent and then added as this view's child, so the
		// findViewById calls below search inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.item_recordplay, null);
		addView(view);
		this.context = context;
		mediaPlayer.setOnPreparedListener(this);
		setmRecordlengthTextView((TextView)findViewById(R.id.adddiary_recordlength_second));
		redIcon = (TextView) findViewById(R.id.beginplay_redicon);
		pauseIcon = (TextView) findViewById(R.id.beginplay_Pauseicon);
		playLayout = (RelativeLayout)findViewById(R.id.adddiary_recordplay);
		progressBar = (ProgressBar)findViewById(R.id.myProgressBarSmallcircle);
		playerImage = (ImageView) findViewById(R.id.iv_voice_player_imageview);
		playLayout.setOnClickListener(this);
	}
	
	public RecordPlayRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.item_recordplay, null);
		addView(view);
		this.context = context;
		mediaPlayer.setOnPreparedListener(this);
		preferenceHelper = UserPreferences.getInstance(context);
		setmRecordlengthTextView((TextView)findViewById(R.id.adddiary_recordlength_second));
		redIcon = (TextView) findViewById(R.id.beginplay_redicon);
		progressBar = (ProgressBar)findViewById(R.id.myProgressBarSmallcircle);
		pauseIcon = (TextView) findViewById(R.id.beginplay_Pauseicon);
		playLayout = (RelativeLayout)findViewById(R.id.adddiary_recordplay);
		playerImage = (ImageView) findViewById(R.id.iv_voice_player_imageview);
		playLayout.setOnClickListener(this);
	}
	
	/**
	 * Editor constructor: the row's EditText forwards delete keys to onKey and typed characters to
	 * afterTextChanged, and both call back into richEdit.
	 */
	public RecordPlayRelativeLayout(Context context, RichEdit richEdit) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.item_recordplay, null);
		addView(view);
		preferenceHelper = UserPreferences.getInstance(context);
		this.richEdit = richEdit;
		this.context = context;
		setClickable(true);
		setmEditText((EditText)view.findViewById(R.id.edittext));
		editText.setOnKeyListener(this);
		editText.addTextChangedListener(this);
		editText.setSingleLine();
		mediaPlayer.setOnPreparedListener(this);
		setmRecordlengthTextView((TextView)findViewById(R.id.adddiary_recordlength_second));
		redIcon = (TextView) findViewById(R.id.beginplay_redicon);
		playLayout = (RelativeLayout)findViewById(R.id.adddiary_recordplay);
		pauseIcon = (TextView) findViewById(R.id.beginplay_Pauseicon);
		progressBar = (ProgressBar)findViewById(R.id.myProgressBarSmallcircle);
		playerImage = (ImageView) findViewById(R.id.iv_voice_player_imageview);
		playLayout.setOnClickListener(this);
	}
	
	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	/**
	 * Replaces the player for all instances. The new player gets this class's prepared listener
	 * only once a constructor runs or play reloads a clip.
	 */
	public static void setMediaPlayer(MediaPlayer mediaPlayer) {
		RecordPlayRelativeLayout.mediaPlayer = mediaPlayer;
	}
	/**
	 * A tap while playing pauses; a tap after pausing the same path resumes; anything else resets
	 * the shared player and prepares videoPath asynchronously. Paths starting with http go
	 * straight to the player, while other paths must exist as files or the call returns without
	 * changing any state.
	 */
	public void play(String videoPath) {
		Log.d(tag, videoPath+"--------------------");
		if (playing && (!stopped)) {
			mediaPlayer.pause();
			paused=true;
			redIcon.setVisibility(INVISIBLE);
			pauseIcon.setVisibility(VISIBLE);
			stopVoiceAnimation();
			Log.d(tag, "暂停");
			playing=false;
			return;
		}
		if (!videoPath.startsWith("http") && !new File(videoPath).exists()) {
			Log.d(tag, "没有音频文件！");
			return;
		}
		// A previous stopPlayback is only logged here, because the stopped checks in the
		// surrounding branches already force a reload.
		if (stopped) {
			Log.d(tag, "已经处于停止状态！");
		}
		try{
			playing=true;
			Log.d(tag, "开始播放");
			if (paused && (!stopped) && videoPath.equals(loadedPath)) {
				redIcon.setVisibility(INVISIBLE);
				pauseIcon.setVisibility(INVISIBLE);
				mediaPlayer.start();
				startVoiceAnimation();
			} else {
				// 0 is View.VISIBLE. The spinner stays up until onPrepared or a load failure hides
				// it.
				progressBar.setVisibility(0);
				// reset returns the shared player to idle whatever state the last row left it in,
				// which setDataSource requires.
				mediaPlayer.reset();
				paused = false;
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setDataSource(videoPath);
				loadedPath = videoPath;
				// prepareAsync returns at once; the clip starts later in onPrepared on this
				// instance.
				mediaPlayer.prepareAsync();
			}
			// The completion listener is replaced on every call, so only the row tapped last
			// restores its icon and stops its animation at the end of a clip.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					redIcon.setVisibility(VISIBLE);
					playing = false;
					stopVoiceAnimation();
				}
			});
		}catch(IllegalStateException e){
			// After a failure, playing is cleared, and paused was already reset in the reload
			// branch, so the next tap tries a fresh load rather than a pause.
			e.printStackTrace();
			playing = false;
			progressBar.setVisibility(INVISIBLE);
		}catch(IOException e){
			e.printStackTrace();
			playing = false;
			progressBar.setVisibility(INVISIBLE);
		}finally{
			// Clearing stopped even on failure means only the first tap after stopPlayback is
			// forced to reload.
			stopped = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(INVISIBLE);
		redIcon.setVisibility(INVISIBLE);
		Log.d(tag, "点击了！");
		mp.start();
		startVoiceAnimation();
	}

	@Override
	public void onClick(View v) {
		Log.d(tag, "micPath===="+ micPath);
		if (TextUtils.isEmpty(micPath)) {
			micPath = preferenceHelper.storeOrLoadValue("", "voiceAddress", 0);
		}
		play(micPath);
	}

	public String getMicPath() {
		return micPath;
	}

	public void setMicPath(String micPath) {
		this.micPath = micPath;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean needDeleteItem = false;
		if (view == editText && editText.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getRepeatCount()==0 && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Focus moves before removal because focusPrevious finds this row by scanning
				// richEdit's children.
				this.richEdit.focusPrevious(RecordPlayRelativeLayout.this);
				richEdit.removeView(this);
				needDeleteItem = true;
			}
		}
		return needDeleteItem;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() != 0) {
			int count = this.richEdit.getcount();
			// Stays 0 if the row is not among richEdit's children, so the text then goes after the
			// first child.
			int index = 0;
			View child;
			for (int i = 0; i < count; i++) {
				child = richEdit.getChildView(i);
				if (child == RecordPlayRelativeLayout.this) {
					index = i;
					break;
				}
			}
			//插入的地方的后一个若不是editText则插入text
			Log.e("s", s.toString());
			richEdit.insertText(index, s.toString());
			s.clear();
		}
		
	}
	
	public EditText getmEditText() {
		return editText;
	}

	public void setmEditText(EditText editText) {
		this.editText = editText;
	}

	public AudioRecorder getmAudioutil() {
		return audioUtil;
	}

	/**
	 * Also takes the clip path from the recorder, so attaching a recorder overrides any earlier
	 * setMicPath.
	 */
	public void setmAudioutil(AudioRecorder audioUtil) {
		this.audioUtil = audioUtil;
		this.setMicPath(audioUtil.getFilePath(2));
	}

	public TextView getmRecordlengthTextView() {
		return recordLengthTextView;
	}

	public void setmRecordlengthTextView(TextView recordLengthTextView) {
		this.recordLengthTextView = recordLengthTextView;
	}
	
	/**
	 * Stops the shared player whichever row started it and sets the static stopped flag, so the
	 * next play call on any row reloads instead of pausing or resuming.
	 */
	public void stopPlayback() {
		mediaPlayer.stop();
		stopVoiceAnimation();
		stopped  = true;
		Log.d("View", "mediaplayer 处于停止状态");
		redIcon.setVisibility(VISIBLE);
		pauseIcon.setVisibility(INVISIBLE);
	}
	
	/**
	 * Installs the voiceplayer drawable each time and casts it to AnimationDrawable before
	 * starting it.
	 */
	public void startVoiceAnimation() {
		playerImage.setImageResource(R.drawable.voiceplayer);
		animationDrawable = (AnimationDrawable) playerImage.getDrawable();
		animationDrawable.start();
	}
	
	/**
	 * Stops whatever animation the image currently holds; a null drawable is skipped.
	 */
	public void stopVoiceAnimation() {
		animationDrawable = (AnimationDrawable) playerImage.getDrawable();
		if (animationDrawable!=null) {
			animationDrawable.stop();
		}
	}
}
