/*
 * Presents a list of diseases to pick from, reusing the post bar list layout with its heading
 * changed to a prompt for the question's disease. The list is a single ArrayList owned by this
 * dialog and shared with PostBarDiseaseAdapter. For that reason, updateDiseases refills that same
 * list and notifies the adapter rather than building a new one. Callers reach the list through
 * getListView or getAdapter.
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
import com.welrenia.adapter.PostBarDiseaseAdapter;
import com.welrenia.bean.Diary;
import com.welrenia.bean.Disease;
import com.welrenia.bean.PostBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseDiseaseDialog extends Dialog{

	private PostBarDiseaseAdapter adapter;
	private Context context;
	private Diary diary;
	private PostBar postBar;
	private ListView listView;
	/**
	 * The adapter holds this same list instance, so it is changed in place and never reassigned.
	 */
	private List<Disease> diseases = new ArrayList<Disease>();
	private Disease disease;
	
	public ChooseDiseaseDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		this.context = context;
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.item_postbarlist_diary, null);
		setContentView(view);
		
		listView = (ListView) view.findViewById(R.id.lv_postbarListName_listview);
		
		TextView chooseTitleView = (TextView) view.findViewById(R.id.tv_PostBarList_chooseTitle_textview);
		chooseTitleView.setText("请选择提问病种");
		
		adapter = new PostBarDiseaseAdapter(context, diseases, R.layout.item_postbarlist_dialog);
		
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * Only the one-argument constructor inflates the layout and creates the list view and adapter;
	 * this constructor and the next one only configure the Dialog.
	 */
	public ChooseDiseaseDialog(Context context, int theme) {
		super(context, theme);
	}

	public ChooseDiseaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public void updateDiseases(List<Disease> diseases) {
		// Clearing first makes this a full replace, so passing an empty list empties the dialog.
		this.diseases.clear();
		this.diseases.addAll(diseases);
		adapter.notifyDataSetChanged();
	}
	
	public ListView getListView() {
		return listView;
	}

	public PostBarDiseaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void show() {
		super.show();
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics d = new DisplayMetrics();     
		windowManager.getDefaultDisplay().getMetrics(d); 
        WindowManager.LayoutParams lp = getWindow().getAttributes();      
        // Same rule as the other dialogs: 80 percent of the display width, set after the window is
        // shown.
        lp.width = (int)(d.widthPixels * 0.8f);    
        getWindow().setAttributes(lp);
	}

	public Disease getDisease() {
		return disease;
	}
	
}
