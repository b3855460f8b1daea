/*
 * Shows the installed version name and, on tap, asks a server endpoint whether a newer build
 * exists. If one does and the user confirms, a background thread downloads the APK to external
 * storage and reports progress and completion to a main-thread Handler. The system installer is
 * then launched only if the file's package name and signing certificates match the installed app.
 * The fields apkUrl, downloadProgress, cancelDownload, progressBar and progressDialog are shared
 * between the UI thread and the download thread. showDownloadDialog creates progressBar and
 * progressDialog before it starts the thread, because the handler and the error path use them.
 */
package com.welrenia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdateActivity extends BaseActivity{
	private final String TAG = UpdateActivity.class.getSimpleName();
	private final String updateTitle = "版本更新";
	private final String backLabel = "返回";
	
	private ResultService versionRequest;
	private String versionName;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private Thread downloadThread;
	private String apkUrl;
	private int downloadProgress;
	/**
	 * Written on the UI thread (true on cancel, reset to false on confirm) and read by the
	 * download loop after each chunk is written.
	 */
	private boolean cancelDownload = false;
	
	private TextView logoTextView;
	private TextView describeTextView;
	private TextView detectionTextView;
	
	private PackageInfo packageInfo;
	
	/**
	 * Message codes the download thread sends to messageHandler: one to refresh the bar, one to
	 * close the dialog and install.
	 */
	private static final int PROGRESS_MESSAGE = 1;
	private static final int INSTALL_MESSAGE = 2;
	private static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/update/";
	/**
	 * installApk rebuilds this path from UPDATE_DIR and a name beginning with a slash; File
	 * collapses the doubled separator, so both name the same file.
	 */
	private static final String APK_FILE_PATH = UPDATE_DIR + "同病相联.apk";
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 }
	 
	 @Override
	 protected void onStart() {
			// Registers this activity with the application object before the base class starts it.
			PKMApplication instance = (PKMApplication) getApplication();
			instance.addActivity(this);
			super.onStart();
	 }
	 
	 @Override
	 public void initData() {
		 addContentLayout(R.layout.activity_update);
		 
		 logoTextView = (TextView) findContentView(R.id.update_logoTextView);
		 describeTextView = (TextView) findContentView(R.id.update_describeTextView);
		 detectionTextView = (TextView) findContentView(R.id.update_detectionTextView);
		 detectionTextView.setOnClickListener(this);
		 
		 // versionName must be set here, before it is shown below and before a tap sends it to the
		 // server.
		 readVersionName();
		 
		 describeTextView.setText("当前版本："+versionName);
		 
		 super.configureTopBar(updateTitle, getTopBarTitleColor(), 0, 0, backLabel, getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0, View.GONE, null, 0, 0);
		 
		 // The red marker depends on a static flag kept in MainActivity.
		 if(MainActivity.updateAvailable){
			  findViewById(R.id.redspan3_textview).setVisibility(View.VISIBLE);
		  }
	 }

	 /**
	  * Caches this app's PackageInfo, read with flags 0, so versionName serves both as the label
	  * text and as the request parameter.
	  */
	 private void readVersionName() {
		 PackageManager packageManager = getPackageManager();
		 try {
    	        packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
    	    } catch (NameNotFoundException e) {
    	    	e.printStackTrace();
    	    }
    	versionName = packageInfo.versionName;
	 }
	 
	 @Override
	 public void onClick(View viewIn) {
	 	super.onClick(viewIn);
	 	switch (viewIn.getId()) {
	 	case R.id.update_detectionTextView:
	 		checkUpdate(versionName);
	 		break;
	 	}
	 }
	
	 /**
	  * Posts the current version name under the key "versionCode". A return code of 0 means up to
	  * date; any other code is taken as an available update carrying apkUrl. Both callbacks drop
	  * the request from the pending list and hide the loading indicator.
	  */
	 private void checkUpdate(String iVersionName) {
		 showLoading(this);
			List<BasicNameValuePair> urlparam=new ArrayList<BasicNameValuePair>(); 
			urlparam.add(new BasicNameValuePair("versionCode", iVersionName));			
			versionRequest= new ResultService(new BaseService.ServiceCallback() {
				@Override
				public void onSuccess(Object response) {
					getPendingRequests().remove(versionRequest);
					dismissLoading();
					ResultDataBean dataBean = (ResultDataBean) response;
					if(dataBean.getReturn_code()==0){
						PKMApplication.showTitledDialog(UpdateActivity.this,"当前已是最新版本", "软件版本更新");
					}else{
						// Stored before the dialog opens because the download thread reads this
						// field later.
						apkUrl=dataBean.getApkUrl();
						AlertDialog dialog = new AlertDialog.Builder(UpdateActivity.this)  
								.setTitle("软件更新")  
								.setMessage("检测到最新版本，确定更新到最新版本？")  
				                .setPositiveButton("确定",   
				                        new DialogInterface.OnClickListener() {  
				                              
				                            @Override  
				                            public void onClick(DialogInterface dialog, int which) {  
				                                dialog.dismiss();
				                                // Clears a cancel left over from an earlier
				                                // download, which would otherwise end the new loop
				                                // after its first chunk.
				                                cancelDownload = false;
				                                showDownloadDialog();//更新  
				                            }  
				                        })
				                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				                              
				                        	@Override  
				                        	public void onClick(DialogInterface dialog, int which) {  
				                        		dialog.dismiss();  
				                        	}  
				                        }).create();
						dialog.setCanceledOnTouchOutside(false);
				                  
				        dialog.show();  
						}
				}

				@Override
				public void onError() {
					dismissLoading();
					getPendingRequests().remove(versionRequest);
					PKMApplication.showToast("网络连接异常！", UpdateActivity.this.getApplicationContext());
				}},"/system/system_getVersionInfo",NetworkRequest.HttpMethod.POST,urlparam);
				versionRequest.execute();	 }
	 
	 /**
	  * Created by a field initializer while the activity is built on the main thread, so
	  * handleMessage runs where views may be touched.
	  */
	 private Handler messageHandler = new Handler(){  
		 @Override  
		 public void handleMessage(Message msg) {  
			 switch (msg.what) {  
			 case PROGRESS_MESSAGE:
				 // Reads the shared field at handling time, so the bar may show a value newer than
				 // the one current when the message was sent.
				 progressBar.setProgress(downloadProgress);
				 break;
			 case INSTALL_MESSAGE:
				progressDialog.dismiss();
				installApk();
				break;
			 default:  
                 break;  
			 }  
		 }  
	 }; 
	 
	 /**
	  * Reads the response in 1 KB chunks and keeps a running byte count. Percent is count / length
	  * * 100; for example, 512000 of 1024000 bytes gives 50.
	  */
	 private Runnable downloadRunnable = new Runnable(){  
		@Override  
		public void run() {  
			URL url;
			try {
				url = new URL(apkUrl);
				LogUtil.debug(TAG, "apkUrl = " + apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.connect();  
		        int length = conn.getContentLength();
		        InputStream InputStreams = conn.getInputStream();
		        try {
		        
		        File file = new File(UPDATE_DIR);  
		        // 判断目录是否存在，不存在则创建  
		        if (!file.exists()) {  
		            file.mkdir();  
		        }  
		        
		        File apkFile = new File(APK_FILE_PATH);  
            
	            FileOutputStream fos = new FileOutputStream(apkFile);
	            try {
	            int count = 0;
	            byte buf[] = new byte[1024];
	            // The cancel flag is checked only after a chunk is written, so at least one read
	            // always happens.
	            do {
	            	int numread = InputStreams.read(buf);
	            	count += numread;
	            	downloadProgress = (int) (((float) count / length) * 100);
	            	messageHandler.sendEmptyMessage(PROGRESS_MESSAGE);
	            	// read returns -1 at end of stream; a progress message has already gone out,
	            	// then the install message is sent and the loop ends.
	            	if(numread <= 0){
	            		messageHandler.sendEmptyMessage(INSTALL_MESSAGE);
	            		break;
	            	}
	            	fos.write(buf, 0, numread);
	            }while(!cancelDownload);// 点击取消就停止下载.
	            
	            } finally {
	            	fos.close();
	            }
		        } finally {
		        	InputStreams.close();
		        	conn.disconnect();
		        }
			} catch (IOException e) {
				e.printStackTrace();
				// Posted to the handler so the dialog and toast are handled on the main thread.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						PKMApplication.showToast("网络连接异常！", UpdateActivity.this.getApplicationContext());
					}
				});
			}
		}
	 };
	 
	 /**
	  * Assigns progressBar and progressDialog before startDownload, since the handler uses both as
	  * soon as messages arrive.
	  */
	 private void showDownloadDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setTitle("软件版本更新");
	     LayoutInflater inflater = LayoutInflater.from(this);
	     View viewLayout = inflater.inflate(R.layout.progress, null);
	     progressBar = (ProgressBar) viewLayout.findViewById(R.id.progress);
	     builder.setView(viewLayout);
	     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	             dialog.dismiss();
	             // Stops the loop after its current chunk; the partly written file stays on disk
	             // and no install message is sent.
	             cancelDownload = true;
	         }
	     });
	     progressDialog = builder.create();
	     progressDialog.show();
	     progressDialog.setCanceledOnTouchOutside(false);
		 startDownload();
	 }
	 
	 private void startDownload(){
		 // Each call starts a fresh thread on the shared runnable.
		 downloadThread = new Thread(downloadRunnable);
		 downloadThread.start();
	 }
	 
	 /**
	  * Hands the downloaded APK to the system installer. It does so only if
	  * the file exists and passes the signature check.
	  */
	 private void installApk() { 
		 String APK_NAME = "/同病相联.apk";
		 File f = new File(UPDATE_DIR + APK_NAME);
		 if (f.exists() && hasSameSignature(f)) {
	    	    Intent intent = new Intent();
	    	    // 执行动作
	    	    intent.setAction(android.content.Intent.ACTION_VIEW);
	    	    // 执行的数据类型
	    	    intent.setDataAndType(Uri.parse("file://" + f.toString()), "application/vnd.android.package-archive");
    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    startActivity(intent);
	     }
	 }
	 
	 /**
	  * True only when the archive parses, carries signatures, has this app's package name, and its
	  * certificate set equals the installed one. HashSet comparison ignores order and duplicates:
	  * installed {A} against archive {A} passes, archive {A, B} fails. A lookup failure gives
	  * false.
	  */
	 private boolean hasSameSignature(File apk) {
		 PackageManager pm = getPackageManager();
		 PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		 if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				 || !getPackageName().equals(archiveInfo.packageName)) {
			 return false;
		 }
		 try {
			 PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			 if (installedInfo.signatures == null) {
				 return false;
			 }
			 return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					 .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		 } catch (NameNotFoundException e) {
			 return false;
		 }
	 }
	 
	 @Override
	 protected void onResume() {
		super.onResume();
		 // Page start and session resume here pair with the page end and pause calls in onPause
		 // for analytics time tracking.
		 MobclickAgent.onPageStart(TAG);
		 MobclickAgent.onResume(this);    //统计时长
	 }
	 
	 @Override
	 protected void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	 }

	/**
	 * Left empty, so leaving this screen triggers no extra work here.
	 */
	@Override
	public void onLeaveScreen() {
		
	}
}
