// Stand-in for the app's backend: the link/ (friends, circles, activities) and group/ endpoints of the stub server.
package com.welrenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrenia.stub.server.Store.Act;
import com.welrenia.stub.server.Store.Bar;
import com.welrenia.stub.server.Store.Group;
import com.welrenia.stub.server.Store.User;
import com.welrenia.stub.server.StubServer.Req;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LinkApi {
	private final Store s;

	LinkApi(Store s) {
		this.s = s;
	}

	Object handle(String endpoint, Req r) {
		switch (endpoint) {
		case "link/link_getFriend":
			return friends(r);
		case "link/link_findUser":
			return findUser(r);
		case "link/link_addFriend":
			return addFriend(s.user(r.i("userId1", -1)), s.user(r.i("userId2", -1)));
		case "link/link_delFriend":
			return delFriend(r);
		case "link/link_applyFriend":
			return apply(r);
		case "link/link_getApplyFirendList":
			return applies(r);
		case "link/link_agreeOrNot":
			return agree(r);
		case "link/link_getGroupList":
			return groups(r);
		case "link/link_getGroupInfo":
			return groupInfo(r);
		case "link/link_createGroup":
			return createGroup(r);
		case "link/link_addRemoveUserToGroup":
			return addRemove(r);
		case "group/group_leaveGroup":
			return leaveGroup(r);
		case "group/group_closedGroup":
			return closeGroup(r);
		case "link/link_createActivity":
		case "group/group_editActivity":
			return saveActivity(r, endpoint.startsWith("group/"));
		case "link/link_addActivityMember":
			return joinActivity(r);
		case "group/group_leaveActivity":
			return leaveActivity(r);
		case "group/group_closedActivity":
			return closeActivity(r);
		default:
			return null;
		}
	}

	private JsonObject users(String key, List<User> found, Req r) {
		JsonObject o = Store.ok();
		o.addProperty("count", found.size());
		o.add(key, s.userViews(Store.page(found, r.start(), r.limit())));
		return o;
	}

	// ---- friends ----

	private JsonObject friends(Req r) {
		User u = s.user(r.i("userId", -1));
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		List<User> list = new ArrayList<User>();
		for (int id : u.friends) {
			list.add(s.user(id));
		}
		JsonObject o = Store.ok();
		o.addProperty("count", list.size());
		o.add("friendList", s.userViews(list));
		return o;
	}

	private JsonObject findUser(Req r) {
		String name = r.s("username", "").trim().toLowerCase();
		List<User> found = new ArrayList<User>();
		for (User u : s.users.values()) {
			if (name.length() > 0 && u.userName.toLowerCase().contains(name)) {
				found.add(u);
			}
		}
		return users("users", found, r);
	}

	private JsonObject addFriend(User a, User b) {
		if (a == null || b == null || a == b) {
			return Store.fail(1, a == b && a != null ? "不能添加自己为好友" : "用户不存在");
		}
		if (a.friends.contains(b.userId)) {
			return Store.fail(1, "已经是好友");
		}
		a.friends.add(b.userId);
		b.friends.add(a.userId);
		a.applies.remove(b.userId);
		b.applies.remove(a.userId);
		JsonObject o = Store.ok();
		o.add("user", s.userView(b));
		return o;
	}

	private JsonObject delFriend(Req r) {
		User a = s.user(r.i("userId1", -1)), b = s.user(r.i("userId2", -1));
		if (a == null || b == null || !a.friends.remove(b.userId)) {
			return Store.fail(1, "不是好友");
		}
		b.friends.remove(a.userId);
		return Store.ok();
	}

	private JsonObject apply(Req r) {
		User from = s.user(r.i("fromUserId", -1)), to = s.user(r.i("toUserId", -1));
		if (from == null || to == null || from == to) {
			return Store.fail(1, "用户不存在");
		}
		if (from.friends.contains(to.userId)) {
			return Store.fail(1, "已经是好友");
		}
		to.applies.add(from.userId);
		return Store.ok();
	}

	private JsonObject applies(Req r) {
		User u = s.user(r.i("userId", -1));
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		List<User> list = new ArrayList<User>();
		for (int id : Store.newestFirst(u.applies)) {
			list.add(s.user(id));
		}
		return users("applyList", list, r);
	}

	/** agree 1 accepts the request of userid2 to userId1, 0 turns it down. */
	private JsonObject agree(Req r) {
		User u = s.user(r.i("userId1", -1)), applicant = s.user(r.i("userid2", -1));
		if (u == null || applicant == null || !u.applies.remove(applicant.userId)) {
			return Store.fail(1, "好友请求不存在");
		}
		return r.i("agree", 0) == 1 ? addFriend(u, applicant) : Store.ok();
	}

	// ---- circles ----

	/** type 0 all, 1 the circles of user searchkey, 2 the circles user searchkey made, 3 the circles of bar searchkey. */
	private JsonObject groups(Req r) {
		int type = r.i("type", 0), key = r.i("searchkey", -1);
		List<Group> found = new ArrayList<Group>();
		for (Group g : Store.newestFirst(s.groups.values())) {
			if (type == 0 || type == 1 && g.users.contains(key) || type == 2 && g.owner == key || type == 3 && g.barId == key) {
				found.add(g);
			}
		}
		JsonArray list = new JsonArray();
		for (Group g : Store.page(found, r.start(), r.limit())) {
			list.add(s.groupView(g));
		}
		JsonObject o = Store.ok();
		o.addProperty("count", found.size());
		o.add("groupList", list);
		// Only a bar's list names its bar: the app opens a row of a named list as the circle's info, of any other as its chat.
		Bar b = type == 3 ? s.bars.get(key) : null;
		if (type == 3) {
			o.addProperty("postBarName", b == null ? "" : b.name);
		}
		return o;
	}

	private Group group(Req r) {
		return s.groups.get(r.i("groupid", r.i("groupId", -1)));
	}

	private JsonObject groupInfo(Req r) {
		Group g = group(r);
		if (g == null) {
			return Store.fail(1, "小圈不存在或已解散");
		}
		JsonObject o = Store.ok();
		o.add("group", s.groupView(g));
		return o;
	}

	/** The maker and the users listed join the new circle; barid ties it to a post bar. */
	private JsonObject createGroup(Req r) {
		User owner = s.user(r.i("createUserId", -1));
		String name = r.s("groupName", "").trim();
		if (owner == null || name.length() == 0) {
			return Store.fail(1, owner == null ? "请先登录" : "小圈名称不能为空");
		}
		Group g = new Group();
		g.id = s.nextId();
		g.owner = owner.userId;
		g.name = name;
		g.barId = s.bars.containsKey(r.i("barid", 0)) ? r.i("barid", 0) : 0;
		g.type = r.i("groupType", 1);
		g.pic = r.s("head", "");
		g.desc = r.s("desc", "");
		g.time = Store.now();
		g.users.add(owner.userId);
		for (int id : r.ints("users")) {
			if (s.user(id) != null && !g.users.contains(id) && g.users.size() < Store.GROUP_MAX_COUNT) {
				g.users.add(id);
			}
		}
		s.groups.put(g.id, g);
		JsonObject o = Store.ok();
		o.addProperty("groupId", g.id);
		o.add("group", s.groupView(g));
		return o;
	}

	/** type 1 adds the users of userid2 (invited by userid1), any other type removes them. */
	private JsonObject addRemove(Req r) {
		Group g = group(r);
		if (g == null) {
			return Store.fail(1, "小圈不存在或已解散");
		}
		List<Integer> ids = r.ints("userid2");
		if (r.i("type", 1) == 1) {
			for (int id : ids) {
				if (s.user(id) != null && !g.users.contains(id)) {
					if (g.users.size() >= Store.GROUP_MAX_COUNT) {
						return Store.fail(1, "小圈人数已满");
					}
					g.users.add(id);
				}
			}
		} else {
			g.users.removeAll(ids);
		}
		JsonObject o = Store.ok();
		o.add("group", s.groupView(g));
		return o;
	}

	private JsonObject leaveGroup(Req r) {
		Group g = group(r);
		Integer userId = r.i("userId", -1);
		if (g == null || !g.users.contains(userId)) {
			return Store.fail(1, "不在该小圈中");
		}
		if (g.owner == userId) {
			return Store.fail(1, "圈主不能退出，请解散小圈");
		}
		g.users.remove(userId);
		for (Act a : s.acts.values()) {
			if (a.groupId == g.id) {
				a.persons.remove(userId);
			}
		}
		return Store.ok();
	}

	private JsonObject closeGroup(Req r) {
		Group g = group(r);
		if (g == null || g.owner != r.i("groupUserId", -1)) {
			return Store.fail(1, g == null ? "小圈不存在或已解散" : "只有圈主可以解散小圈");
		}
		s.groups.remove(g.id);
		for (Iterator<Act> it = s.acts.values().iterator(); it.hasNext();) {
			if (it.next().groupId == g.id) {
				it.remove();
			}
		}
		return Store.ok();
	}

	// ---- activities ----

	/** Creates an activity in a circle, or (edit) updates activityId; answers activityId as text. */
	private JsonObject saveActivity(Req r, boolean edit) {
		Group g = group(r);
		User u = s.user(r.i("activityUserId", -1));
		String title = r.s("activityTitle", "").trim();
		if (g == null || u == null || title.length() == 0) {
			return Store.fail(1, g == null ? "小圈不存在或已解散" : u == null ? "请先登录" : "活动标题不能为空");
		}
		Act a;
		if (edit) {
			a = s.acts.get(r.i("activityId", -1));
			if (a == null || a.groupId != g.id) {
				return Store.fail(1, "活动不存在");
			}
		} else {
			a = new Act();
			a.id = s.nextId();
			a.groupId = g.id;
			a.userId = u.userId;
			s.acts.put(a.id, a);
		}
		a.name = title;
		a.content = r.s("activityContent", "");
		a.date = r.s("activityDate", "");
		a.address = r.s("activityAddress", "");
		JsonObject o = Store.ok();
		o.addProperty("activityId", String.valueOf(a.id));
		o.add("groupActivity", s.actView(a));
		return o;
	}

	private JsonObject joinActivity(Req r) {
		Act a = s.acts.get(r.i("activityId", -1));
		if (a == null) {
			return Store.fail(1, "活动不存在");
		}
		for (int id : r.ints("users")) {
			if (s.user(id) != null && !a.persons.contains(id)) {
				a.persons.add(id);
			}
		}
		JsonObject o = Store.ok();
		o.add("groupActivity", s.actView(a));
		return o;
	}

	private JsonObject leaveActivity(Req r) {
		Act a = s.acts.get(r.i("activityId", -1));
		Integer userId = r.i("userId", -1);
		if (a == null || !a.persons.remove(userId)) {
			return Store.fail(1, "未参加该活动");
		}
		return Store.ok();
	}

	/** state -1 closes (removes) the activity. */
	private JsonObject closeActivity(Req r) {
		Act a = s.acts.get(r.i("activityId", -1));
		if (a == null || a.groupId != r.i("groupId", a.groupId)) {
			return Store.fail(-1, "活动不存在");
		}
		if (r.i("state", -1) != -1) {
			return Store.fail(-1, "不支持的操作");
		}
		s.acts.remove(a.id);
		return Store.ok();
	}
}
