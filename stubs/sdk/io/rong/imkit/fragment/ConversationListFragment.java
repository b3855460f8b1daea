// Stand-in for the Rong IM SDK: the list of conversations, showing the client's local conversation list (the target ids).
package io.rong.imkit.fragment;

import java.util.ArrayList;
import java.util.List;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {

	private Uri uri;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	/** The rong://<package>/conversationlist URI whose query names the conversation types shown. */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
		for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
			if (uri == null || uri.getQueryParameter(type.getName()) != null) {
				types.add(type);
			}
		}
		List<String> rows = new ArrayList<String>();
		for (Conversation conversation : RongIM.getInstance().getRongIMClient()
				.getConversationList(types.toArray(new Conversation.ConversationType[types.size()]))) {
			rows.add(conversation.getTargetId());
		}
		// In this stub the rows show only target ids and do nothing when tapped. The kit's list
		// opens the tapped conversation.
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		return listView;
	}
}
