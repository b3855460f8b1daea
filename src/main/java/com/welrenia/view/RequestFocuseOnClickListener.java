/*
 * Handles a click by making the voice player's edit text focusable in touch mode and focusing it.
 * It then asks the input method service to show the soft keyboard for it.
 */
package com.welrenia.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 获得焦点显示输入法.
 */
public class RequestFocuseOnClickListener implements View.OnClickListener {
    private Context mContext;
    private RecordPlayRelativeLayout mVoicePlayer;

    public RequestFocuseOnClickListener(Context context, RecordPlayRelativeLayout voicePlayer) {
        mContext = context;
        mVoicePlayer = voicePlayer;
    }

    @Override
    public void onClick(View view) {
        mVoicePlayer.getmEditText().setFocusable(true);
        // Focusable-in-touch-mode is needed so requestFocusFromTouch can take focus while the
        // device is in touch mode.
        mVoicePlayer.getmEditText().setFocusableInTouchMode(true);
        //编辑框获取焦点
        mVoicePlayer.getmEditText().requestFocus();
        mVoicePlayer.getmEditText().requestFocusFromTouch();
        //强制显示键盘
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This runs after the focus requests so the keyboard opens for the focused edit text; 0
        // passes no flags.
        imm.showSoftInput(mVoicePlayer.getmEditText(), 0);
    }
}
