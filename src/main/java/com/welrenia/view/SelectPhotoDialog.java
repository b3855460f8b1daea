/*
 * Shows a full-width dialog with three buttons from the photo chooser layout, sliding in with a
 * window animation and pinned low on the screen. The constructor inflates the layout and stores
 * the buttons. The dialog attaches no listeners itself, so the getters expose the buttons for
 * that.
 */
package com.welrenia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.welrenia.activity.R;

//自定义选取相片方式的对话框
public class SelectPhotoDialog extends Dialog{
	private Button openPhonesButton;
	private Button openCameraButton;
	private Button cancelButton;
	private Context context;
	
	public SelectPhotoDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		
		this.context = context;
		View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
		setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		setOpenPhonesButton((Button) view.findViewById(R.id.openPhones));
		setOpenCameraButton((Button) view.findViewById(R.id.openCamera));
		setCancelButton((Button) view.findViewById(R.id.cancel));
	}
	
	@Override
	public void show() {
		// Animation, position and size are set on the window just before super.show, so they apply
		// to this showing.
		Window window = this.getWindow();			//获取dialog的window，整个dialog对应的  
				//设置window显示动画  
		window.setWindowAnimations(R.style.photo_menu_animstyle);
		//设置window对齐方式  
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x= 0;										
		// y is the full display height in pixels, which pushes the window to the bottom edge.
		wl.y= getWindow().getWindowManager().getDefaultDisplay().getHeight();	//底部对齐
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the window.
		onWindowAttributesChanged(wl);//设置弹出菜单的位置,宽高
		this.setCanceledOnTouchOutside(true);//外部触摸消失  
		super.show();
	}

	public Button getOpenPhonesButton() {
		return openPhonesButton;
	}

	public void setOpenPhonesButton(Button openPhonesButton) {
		this.openPhonesButton = openPhonesButton;
	}

	public Button getOpenCameraButton() {
		return openCameraButton;
	}

	public void setOpenCameraButton(Button openCameraButton) {
		this.openCameraButton = openCameraButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

}
