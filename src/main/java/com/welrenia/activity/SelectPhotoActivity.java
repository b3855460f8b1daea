/*
 * Lets the user browse device images folder by folder. A background thread queries the media store
 * for JPEG and PNG entries, groups them by parent directory, counts each directory's .jpg, .png
 * and .jpeg files and remembers the directory with the most. It then sends a message so the main
 * thread hides the progress dialog, fills the grid from that directory and builds the folder
 * popup. The bottom bar opens the popup and dims the window; picking a folder refills the grid
 * from it, and dismissing the popup restores full brightness. The complete button only returns an
 * OK result, with no data.
 */
package com.welrenia.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.ImageFloder;
import com.welrenia.view.ImageFolderPopup;
import com.welrenia.view.SelectablePhotoAdapter;
import com.welrenia.view.TopBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SelectPhotoActivity extends BaseActivity implements ImageFolderPopup.FolderSelectListener  {
	private final String TAG = SelectPhotoActivity.class.getSimpleName();
	/** 所有文件夹中的图片总数 */
	int totalImageCount = 0;
	/** 图片数量最多的文件夹中的图片数量 */
	private int maxDirImageCount;
	/**
	 * Directory shown in the grid. The scan sets it to the folder with the most images, a folder
	 * pick replaces it, and it stays null when the scan found none.
	 */
	private File currentDir;
	private List<String> imageNames;
	private GridView gridView;
	private TextView chooseDirTextView;
	private TextView totalCountTextView;
	private TopBar topBar;
	private RelativeLayout bottomLayout;
	private ImageFolderPopup dirPopup;
	/**
	 * Display height in pixels, read in initData before the scan; the folder popup is 70% of it.
	 */
	private int screenHeight;
	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> imageFolders = new ArrayList<ImageFloder>();
	/** 临时的辅助类用于防止同一个文件夹的多次扫描 */
	private HashSet<String> scannedDirs = new HashSet<String>();

	private ProgressDialog progressDialog;

	
	@Override
	protected void onStart() {
		((PKMApplication)getApplication()).addActivity(this);
		super.onStart();
	}

	/**
	 * Created on the main thread, so handleMessage runs there. It ignores the message code and
	 * reacts to any message, which the scanning thread sends only after it has finished writing
	 * the folder list, the counts and currentDir.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			showImages();
			createFolderPopup();
		};
	};
	private void showImages(){
		// Also reached when the media store returned no usable image folder.
		if (currentDir == null) {
			Toast.makeText(getApplicationContext(), "图片没扫描到", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		imageNames = new ArrayList<String>();
		String[] fileNames = currentDir.list();
		for (int i = 0; i < fileNames.length; i++) {
			String onePhotoName = fileNames[i];
			// Suffix checks are case-sensitive, so a file ending in ".JPG" is not shown; the same
			// rule is used when counting.
			if (onePhotoName.endsWith(".png") || onePhotoName.endsWith(".jpg")
					|| onePhotoName.endsWith(".jpeg"))
				imageNames.add(onePhotoName);
		}

		imageAdapter = new SelectablePhotoAdapter(getApplicationContext(),
				imageNames,R.layout.item_selectphoto_grid
				, currentDir.getAbsolutePath());
		gridView.setAdapter(imageAdapter);
		// Shows the total over all scanned folders, not the count of currentDir; onFolderSelected
		// later shows the chosen folder's own count.
		totalCountTextView.setText(totalImageCount + "张");
	}
	private void createFolderPopup() {
		// Example: on a 1920-pixel-high screen the popup is 1344 pixels tall.
		dirPopup = new ImageFolderPopup(WindowManager.LayoutParams.FILL_PARENT,
				(int) (screenHeight * 0.7), imageFolders,
				LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.selectphoto_list_dir, null));
		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss()
			{
			//content issue: when the popwindow disappears, the content behind should be visible.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		// 设置选择文件夹的回调
		dirPopup.setOnFolderSelectListener(this);
	}
	@Override
	public void initData() {
		addContentLayout(R.layout.activity_selectphoto);
		getBottomView().setVisibility(View.GONE);
		hideBottomBars();
		
		topBar = getTopBar();
		//left text : back to last page
		topBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//title text
		topBar.getTitleTextView().setText(R.string.title_text_selectphoto);
		topBar.getTitleTextView().setTextColor(this.getResources().getColor(R.color.eyeiconblue));
		
		//right1 text is not needed
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		
		//right2 complete button
		topBar.getRight2TextView().setText(R.string.text_complete);
		topBar.getRight2TextView().setBackgroundResource(R.color.eyeiconblue);
		topBar.getRight2TextView().setTextColor(Color.WHITE);
		topBar.getRight2TextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets result -1 (RESULT_OK) with no intent, so nothing about the picked photos is
				// passed back here.
				showLoading(SelectPhotoActivity.this);
				setResult(-1, null);
				finish();
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    screenHeight = metrics.heightPixels;
	    
	    // findViews must come before setupBottomClick, which uses bottomLayout, and before the
	    // scan's message calls showImages.
	    findViews();
		scanImages();
		setupBottomClick();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private SelectablePhotoAdapter imageAdapter;

	/**
	 * 扫描外部存储中的图片文件夹
	 */
	private void scanImages() {

		// Without mounted external storage no scan thread starts and no message is sent, so
		// dirPopup stays null and the bottom bar does nothing.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The query below keeps only image/jpeg and image/png rows sorted by modification
				// date, so the cursor's order decides which image is recorded as each folder's
				// first image.
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = SelectPhotoActivity.this
						.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]
						{ "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED );

				Log.e("TAG", mCursor.getCount() + "");
				String Uri = null;
				while (mCursor.moveToNext())
				{
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					if (Uri == null)
						Uri = path;

					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					// Each directory is handled once, from the first image the cursor returns in
					// it; later images in the same directory are skipped.
					String dirPath = parentFile.getAbsolutePath();
					// 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
					if (scannedDirs.contains(dirPath))
					{
						continue;
					} else
					{
						scannedDirs.add(dirPath);
					}

					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// A directory that cannot be listed is marked as scanned but never added as a
					// folder.
					if (parentFile.list() == null)
					{
						continue;
					}

					int picSize = parentFile.list(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg")) {
								return true;
							} else {
								return false;
							}
						}
					}).length;
					totalImageCount += picSize;
					imageFloder.setCount(picSize);
					imageFolders.add(imageFloder);

					// The comparison is strict and starts from 0, so a folder with no matching
					// files never becomes current, and on a tie the earlier folder is kept.
					// Example: folders of 12 and 30 images give a total of 42 and make the
					// 30-image folder current.
					if (picSize > maxDirImageCount) {
						maxDirImageCount = picSize;
						currentDir = parentFile;
					}
				}
				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				scannedDirs = null; //free memory
				// This message is the only hand-back to the main thread; the value 0x110 is not
				// checked by the handler.
				handler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	/**
	 * 初始化View
	 */
	private void findViews() {
		gridView = (GridView) findContentView(R.id.id_gridView);
		chooseDirTextView = (TextView) findContentView(R.id.id_choose_dir);
		totalCountTextView = (TextView) findContentView(R.id.id_total_count);

		bottomLayout = (RelativeLayout) findContentView(R.id.id_bottom_ly);
	}

	private void setupBottomClick() {
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The popup exists only after the scan's message has been handled.
				if (dirPopup == null)
					return;
				dirPopup.setAnimationStyle(R.style.anim_popup_dir);
				dirPopup.showAsDropDown(bottomLayout, 0, 0);

				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity to 30% while the popup is open; the dismiss listener sets it
				// back to 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void onFolderSelected(ImageFloder imageFolder) {
		// Rebuilds the grid from a fresh listing of the chosen folder rather than from scan data,
		// while the count shown is the one stored at scan time.
		currentDir = new File(imageFolder.getDir());
		// Arrays.asList gives a fixed-size list, unlike the ArrayList built in showImages.
		imageNames = Arrays.asList(currentDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg"))
					return true;
				return false;
			}
		}));
		imageAdapter = new SelectablePhotoAdapter(getApplicationContext(),
				imageNames, R.layout.item_selectphoto_grid, currentDir.getAbsolutePath());
		gridView.setAdapter(imageAdapter);
		totalCountTextView.setText(imageFolder.getCount() + "张");
		chooseDirTextView.setText(imageFolder.getName());
		// Dismissing fires the listener set in createFolderPopup, which restores the window's
		// alpha.
		dirPopup.dismiss();
	}

	@Override
	public void onLeaveScreen() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(TAG);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(TAG);
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
