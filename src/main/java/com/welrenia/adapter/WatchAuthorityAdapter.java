/*
 * Single-choice list of authority options, where each row shows a title, an introduction and a
 * check mark drawn from isIsselected. Tapping the select view on an unselected row clears the flag
 * on every item in the shared list and sets it on the tapped one. It then calls
 * notifyDataSetChanged so every row redraws from the flags. Tapping an already selected row does
 * nothing.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.AuthorityadpterData;

import java.util.List;

public class WatchAuthorityAdapter extends CommonAdapter<AuthorityadpterData> {
	/**
	 * The same list the base adapter was given, so flag changes here are what rebinding reads.
	 */
	private List<AuthorityadpterData> mdatas;
	public WatchAuthorityAdapter(Context context, List<AuthorityadpterData> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mdatas=datas;
	}
	public void bindView(ViewHolder helper, AuthorityadpterData item) {
		final AuthorityadpterData itemdata=item;
        TextView watchauthoriytitle=helper.findViewById(R.id.watchauthoriy_title);
        watchauthoriytitle.setText(item.getTitle());
        TextView watchauthoriyintroduction=helper.findViewById(R.id.watchauthoriy_introduction);
        watchauthoriyintroduction.setText(item.getIntroduction());
        TextView watchauthority_select=helper.findViewById(R.id.watchauthoriy_select);
        final TextView selectedicon=helper.findViewById(R.id.selected_icon);
        // Both states are set because recycled rows keep their old background.
        if(item.isIsselected()){
        	selectedicon.setBackgroundResource(R.drawable.checked_icon);
        }else{
        	selectedicon.setBackgroundResource(R.color.white);
        }
        watchauthority_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all flags first keeps at most one item selected.
				if(!itemdata.isIsselected()){
					for(int i=0;i<mdatas.size();i++){
						mdatas.get(i).setIsselected(false);
					}
					itemdata.setIsselected(true);
		        	// Updates this row at once; the notify that follows redraws the others
		        	// unchecked.
		        	selectedicon.setBackgroundResource(R.drawable.checked_icon);    	
		        	notifyDataSetChanged();
				}
			}
		});
    }
}
