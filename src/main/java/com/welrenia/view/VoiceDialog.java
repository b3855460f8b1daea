/*
 * Hold-to-talk recording dialog. Pressing the speak button starts a fresh AudioRecorder writing
 * into a music folder under the DCIM directory. Releasing it stops, releases and converts the
 * recording on a background thread, then reports the recorder and the elapsed milliseconds to a
 * listener on the handler's thread. A busy flag, set on release and cleared only by show, ignores
 * touches from then on, so another take needs show to run again. The start and end times and the
 * recorder are shared by the touch handler, the worker thread and the handler.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class VoiceDialog extends Dialog implements View.OnClickListener,View.OnTouchListener {
    
    private Context context = null;
    private TextView cancelView = null;
    private Button speakButton = null;
    
    // 是否正在录制
    private boolean recording = false;
    
    // 录音
    private MediaRecorder mediaRecorder = null;
    
    // 录完的文件名,带后缀
    private String fileName = null;

    // 录音完成时的监听器
    private RecordCompleteListener listener = null;
    
    // 存储录音的路径
    private String tempPath = null;
    
    private boolean finished = false;
    
    private long startTime = 0;
    private long endTime = 0;


    /**
     * Message code the worker thread sends once conversion has finished.
     */
    private static final int RECORD_WHAT = 100;


    /**
     * Fraction of the screen width given to the dialog window.
     */
    private static final double WIDTH_RATIO = 0.85f;
    /** 录音的目录 */
    private static final String RECORD_DIR = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;

    /**
     * While true, onTouch ignores every touch; set on release and reset only in show.
     */
    private boolean busy = false;


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the dialog, and handleMessage runs there rather than on the worker.
     */
    private Handler handler  = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_WHAT:
                    Log.d("VoiceDialog", "OnRecordComplete");
                    // Press duration in milliseconds, e.g. pressed at 1000 and released at 4500
                    // gives 3500.
                    long timeLong = endTime - startTime;
                    // A listener must be set with setListener before the first take completes.
                    listener.onRecordComplete(recorder, timeLong);
                    // Closes the loading indicator shown on ACTION_UP.
                    BaseActivity.dismissLoading();
                    break;

            }
        }
    };

    public VoiceDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        View contentView = getLayoutInflater().inflate(R.layout.dialog_voice, null);
        setContentView(contentView);
        
        cancelView = (TextView) contentView.findViewById(R.id.voicedialog_cancel);
        speakButton = (Button)contentView.findViewById(R.id.speack_button);
        
        // The same folder that startRecording builds; it is created here so later writes into it
        // find it.
        saveDir = RECORD_DIR + File.separator + "music";
        File fileDir = new File(saveDir);
        Log.d("VoiceDialog", "dirPath="+saveDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        
        bindListeners();
    }
    
    private void bindListeners() {
        cancelView.setOnClickListener(this);
        speakButton.setOnTouchListener(this);
    }
    
    @Override
    public void show() {
        // Each show re-enables the speak button after a finished take.
        busy = false;
        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // e.g. a 1080-pixel-wide display gives a 918-pixel window.
        lp.width = (int)(metrics.widthPixels * WIDTH_RATIO);
        getWindow().setAttributes(lp);
        super.show();
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.voicedialog_cancel:
                // Only dismisses; any recorder is left as it is.
                dismiss();
                break;
            default:
                break;
        }
    }
    
    private void stopRecording() {
        recording =false;
        endTime = System.currentTimeMillis();
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
    }
    
    @SuppressLint("SimpleDateFormat") private void startRecording() {
        recording = true;
        startTime = System.currentTimeMillis();
        String dirPath = RECORD_DIR + File.separator + "music";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        
        mediaRecorder = new MediaRecorder();
        
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
       
        
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        tempPath = dirPath + File.separator + "patentlikemetemp" + ".aac"; 
        String[] tokens = tempPath.split(File.separator);
        fileName = tokens[tokens.length - 1];
        
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mediaRecorder.setOutputFile(tempPath);
        
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        mediaRecorder.start();
    }
    
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // Returning false lets the button keep its own touch handling, even while touches are
        // ignored here.
        if (busy)
            return false;
        switch (v.getId()) {
            case R.id.speack_button:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The base name is fixed, so every take uses the same .raw and .mp3 paths.
                    tempPath = saveDir+File.separator+"patentlikeme_voicetemp";
                    // A recorder left from an earlier take is released with argument 2 before a
                    // new one replaces it.
                    if(recorder!=null)
                    recorder.release(2);
                    recorder = new AudioRecorder(null,tempPath+".raw",tempPath+".mp3");
                    // Marks the start of the press for the reported duration.
                    startTime = System.currentTimeMillis();
                    recorder.start();//开始录音
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Set before the worker starts, so touches during stop and conversion are
                    // dropped.
                    busy = true;
                    BaseActivity.showLoading(context);
                    // Stopping, releasing and converting run off the calling thread; the result
                    // comes back through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Taken before stop and conversion, so their time is not counted in
                            // the duration.
                            endTime = System.currentTimeMillis();
                            recorder.stop();//停止录音
                            recorder.release(1);//释放资源
                            recorder.convert();
                            Message msg = new Message();
                            msg.what=RECORD_WHAT;
                            // Delivers RECORD_WHAT to handleMessage on the handler's thread.
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
                break;
        }
        return false;
    }
    
    public RecordCompleteListener getListener() {
        return listener;
    }

    public void setListener(RecordCompleteListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    /**
     * Receives the converted recorder and the press duration in milliseconds.
     */
    public interface RecordCompleteListener {
        /**
         * 当录音完成时回调的方法
         */
        public void onRecordComplete(AudioRecorder recorder, long recordTime);
    }



    /**
     * Kept between takes so the next press can release it; read by both the worker thread and the
     * handler.
     */
    private AudioRecorder recorder;

    /**
     * Recording folder, set once in the constructor.
     */
    private String saveDir;

}
