// Stand-in for the app's backend: the post/, fav/ and diary/ endpoints of the stub server.
package com.welrenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrenia.stub.server.Store.Bar;
import com.welrenia.stub.server.Store.Diary;
import com.welrenia.stub.server.Store.Note;
import com.welrenia.stub.server.Store.Post;
import com.welrenia.stub.server.Store.User;
import com.welrenia.stub.server.StubServer.Req;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps post, favourite and diary endpoint names to handlers and returns null for any other name.
 * Each handler reads its parameters from Req, reads or changes the bars, posts, replies and
 * diaries in the shared Store, and builds the JSON answer with Store.ok or Store.fail. List
 * handlers order their items first, with Store.newestFirst or Store.notes, and only then cut the
 * requested page with Store.page, so their count fields hold the total before paging. Favourite
 * posts go into the user's saves as "fav2:" keys, in the same set that AccountApi fills with its
 * "type:id" keys, and deleteFavourite rebuilds such a key from collectType and collectId.
 */
class CommunityApi {
	private static final Pattern DAY = Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})");
	private final Store s;

	CommunityApi(Store s) {
		this.s = s;
	}

	Object handle(String endpoint, Req r) {
		switch (endpoint) {
		case "post/post_getPostBarList":
			return userBars(r);
		case "post/post_getHotBars":
			return hotBars();
		case "post/post_getPostList":
			return barPosts(r, "postInfoList", null, false);
		case "post/post_searchPostList":
			return barPosts(r, "postList", r.s("postName"), "1".equals(r.s("isAuthority")));
		case "post/post_getUserPosts":
			return userPosts(r);
		case "post/post_getPostInfo":
			return postInfo(r);
		case "post/post_addPost":
			return addPost(r);
		case "post/post_addReply":
			return addReply(r);
		case "post/post_addFavoritePost":
			return addFavourite(r);
		case "post/post_praisePost":
			return praise(r);
		case "post/post_getGroupMembers":
			return members(r);
		case "fav/favorite_getFavoritePosts":
			return favourites(r);
		case "fav/favorite_getHelpCollection":
			return helpFavourites(r);
		case "fav/favorite_deleteFavorite":
			return deleteFavourite(r);
		case "diary/diary_addDiary":
			return addDiary(r);
		case "diary/diary_getDiaryList":
			return diaries(r);
		case "diary/diary_getDiaryListByDate":
			return diariesByDate(r);
		case "diary/diary_getDiaryById":
			return diary(r);
		case "diary/diary_deleteDiaryById":
			return deleteDiary(r);
		case "diary/diary_updateDiaryPermission":
			return diaryPermission(r);
		default:
			return null;
		}
	}

	private User user(Req r, String key) {
		return s.user(r.i(key, -1));
	}

	// ---- post bars and posts ----

	/** The bars of the user's diseases (the app adds the square itself). */
	private JsonObject userBars(Req r) {
		User u = user(r, "userId");
		JsonArray list = new JsonArray();
		if (u != null) {
			for (int diseaseId : u.diseases) {
				Bar b = s.barOfDisease(diseaseId);
				if (b != null) {
					list.add(s.barView(b));
				}
			}
		}
		JsonObject o = Store.ok();
		o.add("postBarList", list);
		o.addProperty("count", list.size());
		return o;
	}

	/** Up to nine disease bars: those with posts, busiest first, then the catalogue's hot ones. */
	private JsonObject hotBars() {
		List<Bar> candidates = new ArrayList<Bar>();
		for (Bar b : s.bars.values()) {
			if (b.diseaseId != 0 && (b.hot || !s.livePosts(b.id).isEmpty())) {
				candidates.add(b);
			}
		}
		Collections.sort(candidates, new Comparator<Bar>() {
			@Override
			public int compare(Bar a, Bar b) {
				return s.livePosts(b.id).size() - s.livePosts(a.id).size();
			}
		});
		JsonArray list = new JsonArray();
		for (Bar b : Store.page(candidates, 0, 9)) {
			list.add(s.obj("t_bar_id", b.id, "t_bar_name", b.name, "t_disease_id", String.valueOf(b.diseaseId)));
		}
		JsonObject o = Store.ok();
		o.add("hotBars", list);
		return o;
	}

	/**
	 * A bar's posts, newest first: the top posts (first page only) apart, the rest paged under listKey;
	 * postName searches titles and text, authorityOnly keeps the authority posts.
	 */
	private JsonObject barPosts(Req r, String listKey, String keyword, boolean authorityOnly) {
		Bar b = s.bars.get(r.i("postBarId", -1));
		if (b == null) {
			return Store.fail(1, "贴吧不存在");
		}
		List<Post> top = new ArrayList<Post>(), rest = new ArrayList<Post>();
		for (Post p : Store.newestFirst(s.livePosts(b.id))) {
			boolean hit = keyword == null || keyword.length() == 0
					|| p.title.contains(keyword) || p.content.contains(keyword);
			if (hit && (!authorityOnly || p.authority == 1)) {
				(p.top && (keyword == null || keyword.length() == 0) ? top : rest).add(p);
			}
		}
		JsonObject o = Store.ok();
		o.add("postBar", s.barView(b));
		o.add("topPostList", s.postViews(r.start() == 0 ? top : new ArrayList<Post>()));
		o.add(listKey, s.postViews(Store.page(rest, r.start(), r.limit())));
		o.addProperty("postNum", top.size() + rest.size());
		o.addProperty("count", rest.size());
		return o;
	}

	private JsonObject userPosts(Req r) {
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		List<Post> mine = new ArrayList<Post>();
		for (Post p : Store.newestFirst(s.posts.values())) {
			if (p.userId == u.userId) {
				mine.add(p);
			}
		}
		JsonObject o = Store.ok();
		o.add("postInfoList", s.postViews(Store.page(mine, r.start(), r.limit())));
		o.add("topPostList", new JsonArray());
		o.addProperty("postNum", mine.size());
		o.addProperty("count", mine.size());
		return o;
	}

	/** The post with a page of its replies, oldest first. */
	private JsonObject postInfo(Req r) {
		Post p = s.posts.get(r.i("postid", r.i("postId", -1)));
		if (p == null) {
			return Store.fail(1, "帖子不存在或已删除");
		}
		List<Note> all = s.notes(s.replies, p.id, 0);
		JsonArray list = new JsonArray();
		for (Note reply : Store.page(all, r.start(), r.limit())) {
			list.add(s.replyView(reply));
		}
		JsonObject o = Store.ok();
		o.add("post", s.postView(p));
		o.add("replies", list);
		o.addProperty("count", all.size());
		return o;
	}

	/** Comes as a query or as a form body: images as repeated imageUrls, voice clips as repeated voiceurl. */
	private JsonObject addPost(Req r) {
		User u = user(r, "postUserId");
		Bar b = s.bars.get(r.i("postBarId", -1));
		String title = r.s("postTitle", "").trim(), content = r.s("postContent", "");
		if (u == null || b == null || title.length() == 0 || content.length() == 0) {
			return Store.fail(1, u == null ? "请先登录" : b == null ? "贴吧不存在" : "标题和内容不能为空");
		}
		Post p = new Post();
		p.id = s.nextId();
		p.userId = u.userId;
		p.barId = b.id;
		p.title = title;
		p.content = content;
		p.begin = Store.begin(content, 20);
		p.authority = r.i("isAuthority", 0);
		p.images.addAll(r.all("imageUrls"));
		p.voices.addAll(r.all("voiceurl"));
		p.voices.addAll(r.all("voiceUrl"));
		p.date = Store.now();
		s.posts.put(p.id, p);
		JsonObject o = Store.ok();
		o.addProperty("postId", p.id);
		o.add("post", s.postView(p));
		return o;
	}

	private JsonObject addReply(Req r) {
		Post p = s.posts.get(r.i("postId", -1));
		User u = user(r, "userid");
		String text = r.s("commentContent", "");
		if (p == null || u == null || text.length() == 0) {
			return Store.fail(1, p == null ? "帖子不存在或已删除" : u == null ? "请先登录" : "评论内容不能为空");
		}
		Note reply = new Note();
		reply.id = s.nextId();
		reply.target = p.id;
		reply.userId = u.userId;
		reply.toUserId = r.i("touserid", p.userId);
		// With parentId (a floor of this post) the reply is a comment on that floor.
		for (Note floor : s.notes(s.replies, p.id, 0)) {
			if (floor.id == r.i("parentId", 0)) {
				reply.parentId = floor.id;
				reply.toUserId = r.i("touserid", floor.userId);
			}
		}
		reply.content = text;
		reply.time = Store.now();
		s.replies.add(reply);
		JsonObject o = Store.ok();
		o.add("reply", s.replyView(reply));
		return o;
	}

	private JsonObject addFavourite(Req r) {
		User u = user(r, "userId");
		Post p = s.posts.get(r.i("postId", -1));
		if (u == null || p == null) {
			return Store.fail(2, u == null ? "请先登录" : "帖子不存在或已删除");
		}
		return u.saves.add("fav2:" + p.id) ? Store.ok() : Store.fail(1, "已收藏");
	}

	private JsonObject praise(Req r) {
		User u = user(r, "userId");
		Post p = s.posts.get(r.i("postid", r.i("postId", -1)));
		if (u == null || p == null) {
			return Store.fail(2, u == null ? "请先登录" : "帖子不存在或已删除");
		}
		if (!p.praises.add(u.userId)) {
			return Store.fail(1, "已赞过");
		}
		JsonObject o = Store.ok();
		o.addProperty("count", p.praises.size());
		return o;
	}

	/** The users of userIdList, or a page of a bar's members. */
	private JsonObject members(Req r) {
		List<User> found = new ArrayList<User>();
		if (r.params.containsKey("userIdList")) {
			for (int id : r.ints("userIdList")) {
				if (s.user(id) != null) {
					found.add(s.user(id));
				}
			}
		} else {
			Bar b = s.bars.get(r.i("postBarId", -1));
			if (b == null) {
				return Store.fail(1, "贴吧不存在");
			}
			found = s.barMembers(b);
		}
		JsonObject o = Store.ok();
		o.addProperty("count", found.size());
		o.add("userList", s.userViews(r.params.containsKey("userIdList") ? found : Store.page(found, r.start(), r.limit())));
		return o;
	}

	// ---- favourites ----

	private JsonObject favourites(Req r) {
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		List<Post> found = new ArrayList<Post>();
		for (String key : Store.newestFirst(u.saves)) {
			Post p = key.startsWith("fav2:") ? s.posts.get(Integer.parseInt(key.substring(5))) : null;
			if (p != null) {
				found.add(p);
			}
		}
		JsonObject o = Store.ok();
		o.addProperty("collectNum", found.size());
		o.addProperty("count", found.size());
		o.add("postsList", s.postViews(Store.page(found, r.start(), r.limit())));
		return o;
	}

	/** Collected medicines (type 0) and treatment plans (type 1): the app has no way to collect them, so none. */
	private JsonObject helpFavourites(Req r) {
		if (user(r, "userId") == null) {
			return Store.fail(1, "用户不存在");
		}
		JsonObject o = Store.ok();
		o.addProperty("num", 0);
		o.add("helpContentList", new JsonArray());
		return o;
	}

	private JsonObject deleteFavourite(Req r) {
		User u = user(r, "userId");
		if (u == null || !u.saves.remove("fav" + r.s("collectType", "2") + ":" + r.i("collectId", -1))) {
			return Store.fail(-1, "收藏不存在");
		}
		return Store.ok();
	}

	// ---- diaries ----

	/** Comes as a form body: images as repeated imageUrls, voice clips as repeated voiceUrl; date is now. */
	private JsonObject addDiary(Req r) {
		User u = user(r, "diaryUserId");
		String content = r.s("diaryContent", "");
		if (u == null || content.length() == 0) {
			return Store.fail(1, u == null ? "请先登录" : "内容不能为空");
		}
		Diary d = new Diary();
		d.id = s.nextId();
		d.userId = u.userId;
		d.type = r.s("diaryType", "0");
		d.content = content;
		d.begin = r.s("diaryBegin", Store.begin(content, 20));
		d.permission = r.i("diaryPermission", 0);
		d.images.addAll(r.all("imageUrls"));
		d.voices.addAll(r.all("voiceUrl"));
		d.date = Store.now();
		s.diaries.put(d.id, d);
		JsonObject o = Store.ok();
		o.addProperty("diaryId", d.id);
		return o;
	}

	/** The owner's diaries of the type (all types without one) that the viewer may read, newest first. */
	private List<Diary> visibleDiaries(Req r) {
		int owner = r.i("userId", -1), viewer = r.i("visitId", owner);
		String type = r.s("diaryType");
		List<Diary> list = new ArrayList<Diary>();
		for (Diary d : Store.newestFirst(s.diaries.values())) {
			if (d.userId == owner && (type == null || type.equals(d.type)) && s.canSee(d, viewer)) {
				list.add(d);
			}
		}
		return list;
	}

	private JsonObject diaries(Req r) {
		List<Diary> list = visibleDiaries(r);
		JsonObject o = Store.ok();
		o.addProperty("count", list.size());
		o.add("diaryList", s.diaryViews(Store.page(list, r.start(), r.limit())));
		return o;
	}

	/**
	 * count diaries from the newest one written on or before dateTime, with offset = its position in
	 * the list; no diaryList when the chosen month has none.
	 */
	private JsonObject diariesByDate(Req r) {
		String dateTime = r.s("dateTime", "");
		if (dateTime.matches("\\d{9,}")) {
			// milliseconds since the epoch
			dateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(dateTime)));
		}
		Matcher m = DAY.matcher(dateTime);
		if (!m.find()) {
			return Store.fail(1, "日期格式错误");
		}
		String month = String.format("%04d-%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		String day = month + String.format("-%02d", Integer.parseInt(m.group(3)));
		List<Diary> list = visibleDiaries(r);
		JsonObject o = Store.ok();
		o.addProperty("count", list.size());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).date.substring(0, 10).compareTo(day) <= 0) {
				if (list.get(i).date.startsWith(month)) {
					o.addProperty("offset", i);
					o.add("diaryList", s.diaryViews(Store.page(list, i, r.i("count", 20))));
				}
				break;
			}
		}
		return o;
	}

	/** No diary (with code 0) when it does not exist; a refusal when the reader may not see it. */
	private JsonObject diary(Req r) {
		Diary d = s.diaries.get(r.i("diaryId", -1));
		JsonObject o = Store.ok();
		if (d != null) {
			if (!s.canSee(d, r.i("userId", -1))) {
				return Store.fail(1, "无权查看该记录");
			}
			o.add("diary", s.diaryView(d));
		}
		return o;
	}

	private JsonObject deleteDiary(Req r) {
		Diary d = s.diaries.get(r.i("diaryId", -1));
		if (d == null || d.userId != r.i("userId", -1)) {
			return Store.fail(-1, d == null ? "记录不存在" : "只能删除自己的记录");
		}
		s.diaries.remove(d.id);
		return Store.ok();
	}

	private JsonObject diaryPermission(Req r) {
		Diary d = s.diaries.get(r.i("diaryId", -1));
		int permission = r.i("diaryPermission", -1);
		if (d == null || d.userId != r.i("userId", -1)) {
			return Store.fail(1, d == null ? "记录不存在" : "只能修改自己的记录");
		}
		if (permission != 0 && permission != 1 && permission != 3 && permission != 10) {
			return Store.fail(1, "权限值无效");
		}
		d.permission = permission;
		return Store.ok();
	}
}
