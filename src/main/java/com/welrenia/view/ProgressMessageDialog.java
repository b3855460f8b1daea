/*
 * Progress dialog built with a message and a cancelable flag; show only forwards to the platform.
 */
package com.welrenia.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressMessageDialog extends ProgressDialog {

	public ProgressMessageDialog(Context context,String message, boolean cancelable){
		super(context);
		setMessage(message);
		setCancelable(cancelable);
	}
	
	/**
	 * Without the flag, the dialog is not cancelable, so the back key does not close it.
	 */
	public ProgressMessageDialog(Context context,String message){
		super(context);
		setMessage(message);
		setCancelable(false);
	}
	
	@Override
	public void show(){
		super.show();
	}
}
