package com.welrenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.PostBar;
import com.welrenia.db.PushManager;

import java.util.List;

/**
 * The post-bar cells of PostsActivity: PostsAdapter's cells, where, when a PushManager is set,
 * each bar's number of unread push notifications follows its name.
 */
public class PostBarAdapter extends PostsAdapter {

	private PushManager pushManager;

	public PostBarAdapter(Context context, List<PostBar> postBars, int layoutId) {
		super(context, postBars, layoutId);
	}

	public void setPushManager(PushManager pushManager) {
		this.pushManager = pushManager;
	}

	@Override
	public void bindView(ViewHolder helper, PostBar item) {
		super.bindView(helper, item);
		if (pushManager == null) {
			return;
		}
		int unread = pushManager.queryByPostbarAndUser(item.getPostBarId(), PKMApplication.getCurrentUserId()).size();
		if (unread > 0) {
			TextView nameView = helper.findViewById(R.id.postbarAdapter_postBarNameTextView);
			SpannableStringBuilder name = new SpannableStringBuilder(nameView.getText());
			int start = name.length();
			name.append(" (").append(String.valueOf(unread)).append(")");
			name.setSpan(new ForegroundColorSpan(Color.RED), start, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameView.setText(name);
		}
	}
}
