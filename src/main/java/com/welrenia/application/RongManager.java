package com.welrenia.application;

import android.net.Uri;

import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.UserInfoModel;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the chat kit once the chat server is connected: its user cache gets the names and
 * icons of the logged-in user and friends stored locally, so conversations show them.
 */
public class RongManager {

	private static RongManager instance;

	private RongManager() {
	}

	public static synchronized RongManager getInstance() {
		if (instance == null) {
			instance = new RongManager();
		}
		return instance;
	}

	public void init() {
		PKMApplication app = PKMApplication.getInstance();
		if (RongContext.getInstance() == null) {
			RongContext.init(app);
		}
		int userId = PKMApplication.getCurrentUserId();
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(userId);
		List<FriendModel> friends = FriendListDao.getInstance(app).queryByUserId(userId);
		for (FriendModel friend : friends) {
			ids.add(friend.getMfriendid());
		}
		List<UserInfoModel> users = UserInfoDao.getInstance(app).queryByUserIds(ids);
		if (users == null) {
			return;
		}
		for (UserInfoModel model : users) {
			String id = String.valueOf(model.getMuserid());
			Uri portrait = model.getmUserIcon() != null ? Uri.parse(model.getmUserIcon()) : null;
			RongContext.getInstance().getUserInfoCache()
					.put(id, new UserInfo(id, model.getmUserName(), portrait));
		}
	}

	/** Called when the login has connected to the chat server. */
	public void onConnected() {
		init();
	}
}
