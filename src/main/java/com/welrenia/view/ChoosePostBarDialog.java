/*
 * Lets the user pick a post bar from a list in a dialog. It also carries an AddTitleDialog created
 * alongside it, which callers open through getAddTitleDialog. As in the disease picker, the
 * adapter shares the dialog's own postBars list, and updatePostBars refills that list in place
 * before notifying the adapter. The diary passed to setDiary is only stored.
 */
package com.welrenia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.adapter.PostBarListAdapter;
import com.welrenia.bean.Diary;
import com.welrenia.bean.PostBar;

import java.util.ArrayList;
import java.util.List;

public class ChoosePostBarDialog extends Dialog{

	private AddTitleDialog addTitleDialog;
	private PostBarListAdapter adapter;
	private Context context;
	private Diary diary;
	private PostBar postBar;
	private ListView listView;
	private List<PostBar> postBars = new ArrayList<PostBar>();
	
	public ChoosePostBarDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		this.context = context;
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.item_postbarlist_diary, null);
		setContentView(view);
		// Built up front with the same context so it is ready whenever a caller fetches it; it is
		// not shown here.
		addTitleDialog = new AddTitleDialog(context);
		
		listView = (ListView) view.findViewById(R.id.lv_postbarListName_listview);
		
		// The heading is looked up but keeps the layout's own text.
		TextView chooseTitleView = (TextView) view.findViewById(R.id.tv_PostBarList_chooseTitle_textview);
		
		adapter = new PostBarListAdapter(context, postBars, R.layout.item_postbarlist_dialog);
		
		listView.setAdapter(adapter);
		
	}
	
	public ChoosePostBarDialog(Context context, int theme) {
		super(context, theme);
	}

	public ChoosePostBarDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public void updatePostBars(List<PostBar> postBars) {
		// This is a full replace: earlier entries are dropped, and an empty argument leaves the
		// list empty.
		this.postBars.clear();
		this.postBars.addAll(postBars);
		adapter.notifyDataSetChanged();
	}
	
	public ListView getListView() {
		return listView;
	}

	@Override
	public void show() {
		super.show();
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics d = new DisplayMetrics();     
		windowManager.getDefaultDisplay().getMetrics(d); 
        WindowManager.LayoutParams lp = getWindow().getAttributes();      
        lp.width = (int)(d.widthPixels * 0.8f);    
        // For example, a 720 px wide display gives a 576 px wide dialog.
        getWindow().setAttributes(lp);
	}

	public AddTitleDialog getAddTitleDialog() {
		return addTitleDialog;
	}

	public void setDiary(Diary diary) {
		this.diary = diary;
	}
	
}
