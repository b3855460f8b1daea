// Stand-in for the app's backend: the stub server's in-memory data (seeded from seed.json) and its JSON views.
package com.welrenia.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

class Store {
	/** The date format the app parses (PatUtils.formatDate). */
	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	static final int SQUARE_BAR_ID = 7891;
	static final int GROUP_MAX_COUNT = 50;

	static class User {
		int userId, userType, disclaimer;
		String userName, passWord, openId, token, phone;
		String userIcon = "", userMotto = "", sex = "1", userAddress = "", userBirthday = "", diseaseAge = "0";
		final List<Integer> diseases = new ArrayList<Integer>();
		final Set<Integer> friends = new LinkedHashSet<Integer>(), applies = new LinkedHashSet<Integer>();
		/** Saved news ("1:id"), questions ("2:id") and favourite posts ("fav2:id"). */
		final Set<String> saves = new LinkedHashSet<String>();
	}

	static class Bar {
		int id, diseaseId;
		String name, describe, icon;
		boolean hot;
	}

	/** A news item. */
	static class News {
		int id, type, layout, views, diseaseId;
		String title, content, time;
		final List<String> images = new ArrayList<String>(), audios = new ArrayList<String>();
	}

	/** A news comment, a question's answer or a post's reply: parentId is the top-level note, 0 for one. */
	static class Note {
		int id, target, parentId, userId, toUserId;
		String content, time;
	}

	static class Ask {
		int id, userId, diseaseId, views;
		String title, content, media, time, best = "0";
	}

	static class Diary {
		int id, userId, permission;
		String type, content, begin, date;
		final List<String> images = new ArrayList<String>(), voices = new ArrayList<String>();
	}

	static class Post {
		int id, userId, barId, authority;
		String title, content, begin, date;
		boolean top;
		final List<String> images = new ArrayList<String>(), voices = new ArrayList<String>();
		final Set<Integer> praises = new LinkedHashSet<Integer>();
	}

	static class Group {
		int id, owner, barId, type;
		String name, pic, desc, time;
		final List<Integer> users = new ArrayList<Integer>();
	}

	static class Act {
		int id, groupId, userId;
		String name, content, date, address;
		final List<Integer> persons = new ArrayList<Integer>();
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** Absolute base of this server as the app addresses it, e.g. http://127.0.0.1:8080/pat2/. */
	final String base;
	private int sequence = 20000;
	String latestVersion, apkName, defaultAvatar;

	final Map<Integer, JsonObject> diseases = new LinkedHashMap<Integer, JsonObject>();
	final List<JsonObject> departments = new ArrayList<JsonObject>(), bodyParts = new ArrayList<JsonObject>();
	final List<JsonObject> ads = new ArrayList<JsonObject>();
	final Map<Integer, Bar> bars = new LinkedHashMap<Integer, Bar>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, News> news = new LinkedHashMap<Integer, News>();
	final Map<Integer, Ask> asks = new LinkedHashMap<Integer, Ask>();
	final Map<Integer, Diary> diaries = new LinkedHashMap<Integer, Diary>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final Map<Integer, Act> acts = new LinkedHashMap<Integer, Act>();
	final List<Note> newsComments = new ArrayList<Note>(), answers = new ArrayList<Note>(), replies = new ArrayList<Note>();
	final List<JsonObject> advices = new ArrayList<JsonObject>(), certifications = new ArrayList<JsonObject>();
	/** Stored files by name, served under files/. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Store(String base, Reader seedReader) {
		this.base = base;
		JsonObject seed = gson.fromJson(seedReader, JsonObject.class);
		JsonObject version = seed.getAsJsonObject("version");
		latestVersion = version.get("versionName").getAsString();
		apkName = version.get("apk").getAsString();
		files.put(apkName, ("stand-in apk " + latestVersion).getBytes(StandardCharsets.UTF_8));
		defaultAvatar = seed.get("defaultAvatar").getAsString();
		image(defaultAvatar);
		Map<Integer, String> departmentNames = new HashMap<Integer, String>(), partNames = new HashMap<Integer, String>();
		for (JsonElement e : seed.getAsJsonArray("departments")) {
			departments.add(e.getAsJsonObject());
			departmentNames.put(e.getAsJsonObject().get("departmentId").getAsInt(), e.getAsJsonObject().get("departmentName").getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("bodyParts")) {
			bodyParts.add(e.getAsJsonObject());
			partNames.put(e.getAsJsonObject().get("partId").getAsInt(), e.getAsJsonObject().get("partName").getAsString());
		}
		JsonObject square = seed.getAsJsonObject("squareBar");
		addBar(square.get("postBarId").getAsInt(), 0, square.get("postBarName").getAsString(),
				square.get("describe").getAsString(), square.get("icon").getAsString(), false);
		if (square.has("pinned")) {
			// The square's pinned post, shown first in its list (topPostList).
			Post pinned = new Post();
			pinned.id = nextId();
			pinned.barId = square.get("postBarId").getAsInt();
			pinned.title = square.getAsJsonObject("pinned").get("title").getAsString();
			pinned.content = square.getAsJsonObject("pinned").get("content").getAsString();
			pinned.begin = begin(pinned.content, 20);
			pinned.date = now();
			pinned.top = true;
			posts.put(pinned.id, pinned);
		}
		for (JsonElement e : seed.getAsJsonArray("diseases")) {
			JsonObject d = e.getAsJsonObject();
			int id = d.get("diseaseId").getAsInt(), department = d.get("departmentId").getAsInt(), part = d.get("partId").getAsInt();
			String name = d.get("diseaseName").getAsString(), describe = d.get("describe").getAsString();
			image(d.get("icon").getAsString());
			diseases.put(id, obj("diseaseId", id, "diseaseName", name, "diseaseOtherName", d.get("otherName").getAsString(),
					"diseaseDescribe", describe, "diseaseContent", describe, "diseaseSymptom", d.get("symptom").getAsString(),
					"diseaseCause", d.get("cause").getAsString(), "diseaseReason", d.get("cause").getAsString(),
					"diseasePrevent", d.get("prevent").getAsString(), "diseaseCheckup", d.get("checkup").getAsString(), "diseaseSyndrome", d.get("syndrome").getAsString(), "diseaseIdentify", d.get("identify").getAsString(),
					"iconUrl", fileUrl(d.get("icon").getAsString()), "departmentId", department, "partId", part,
					"departmentGroup", departmentNames.get(department), "partName", partNames.get(part), "organGroup", part));
			addBar(d.get("barId").getAsInt(), id, name, describe, d.get("icon").getAsString(), d.get("hot").getAsBoolean());
		}
		for (JsonElement e : seed.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			News item = new News();
			item.id = nextId();
			item.title = n.get("infoTitle").getAsString();
			item.content = n.get("content").getAsString();
			item.type = n.get("infoType").getAsInt();
			item.layout = n.get("infoLayoutType").getAsInt();
			item.diseaseId = n.get("diseaseId").getAsInt();
			item.time = n.get("infoTime").getAsString();
			if (n.has("images")) {
				for (JsonElement i : n.getAsJsonArray("images")) {
					item.images.add(fileUrl(image(i.getAsString())));
				}
			}
			news.put(item.id, item);
		}
		List<News> newsList = new ArrayList<News>(news.values());
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject a = e.getAsJsonObject();
			// The feed prefixes the image path with the app's base address, so it stays relative.
			ads.add(obj("advertisementTitle", a.get("advertisementTitle").getAsString(),
					"advertisementImageUrl", "files/" + image(a.get("image").getAsString()),
					"advertisementUrl", base + "news/news_share?id=" + newsList.get(a.get("news").getAsInt()).id));
		}
	}

	private void addBar(int id, int diseaseId, String name, String describe, String icon, boolean hot) {
		Bar b = new Bar();
		b.id = id;
		b.diseaseId = diseaseId;
		b.name = name;
		b.describe = describe;
		b.icon = fileUrl(image(icon));
		b.hot = hot;
		bars.put(id, b);
	}

	int nextId() {
		return ++sequence;
	}

	static String now() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	String fileUrl(String name) {
		return base + "files/" + name;
	}

	// ---- files ----

	/** Makes a small placeholder picture for a seeded image name, coloured from the name. */
	private String image(String name) {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				boolean inner = x > 15 && x < 48 && y > 15 && y < 48;
				img.setRGB(x, y, inner ? rgb | 0x202020 : rgb);
			}
		}
		files.put(name, png(img));
		return name;
	}

	/** Makes (once) the QR code picture of a user's id, which the app's scanner reads as a friend id. */
	String qrCode(int userId) {
		String name = "qr_" + userId + ".png";
		if (!files.containsKey(name)) {
			try {
				BitMatrix m = new QRCodeWriter().encode(String.valueOf(userId), BarcodeFormat.QR_CODE, 240, 240);
				BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < m.getHeight(); y++) {
					for (int x = 0; x < m.getWidth(); x++) {
						img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
					}
				}
				files.put(name, png(img));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return name;
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- JSON helpers ----

	JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	void put(JsonObject o, String key, Object value) {
		o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("return_code", 0);
		o.addProperty("return_message", "成功");
		return o;
	}

	static JsonObject fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("return_code", code);
		o.addProperty("return_message", message);
		return o;
	}

	static <T> List<T> page(List<T> all, int start, int limit) {
		int from = Math.max(0, Math.min(start, all.size()));
		return new ArrayList<T>(all.subList(from, Math.max(from, Math.min(all.size(), from + Math.max(0, limit)))));
	}

	static <T> List<T> newestFirst(Iterable<T> items) {
		List<T> list = new ArrayList<T>();
		for (T t : items) {
			list.add(t);
		}
		Collections.reverse(list);
		return list;
	}

	/** Text without the app's media markers ([IMG], [video], #n and ##n), cut to a short lead. */
	static String begin(String content, int length) {
		String text = content == null ? "" : content.replace("[IMG]", "").replace("[video]", "").replaceAll("#+[0-9]+", "").trim();
		return text.length() > length ? text.substring(0, length) : text;
	}

	// ---- lookups ----

	User user(int id) {
		return users.get(id);
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (u.userName.equals(name)) {
				return u;
			}
		}
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	User newUser(String name, String passWord) {
		User u = new User();
		u.userId = nextId();
		u.userName = name;
		u.passWord = passWord;
		u.token = "rong-" + u.userId + "-" + Integer.toHexString((name + u.userId).hashCode());
		users.put(u.userId, u);
		return u;
	}

	String userName(int id) {
		User u = users.get(id);
		return u == null ? "匿名用户" : u.userName;
	}

	String userIcon(int id) {
		User u = users.get(id);
		return u == null ? fileUrl(defaultAvatar) : u.userIcon;
	}

	List<Post> livePosts(int barId) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (barId < 0 || p.barId == barId) {
				list.add(p);
			}
		}
		return list;
	}

	/** Members of a post bar: the users who have its disease, or everyone for the square. */
	List<User> barMembers(Bar b) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (b.diseaseId == 0 || u.diseases.contains(b.diseaseId)) {
				list.add(u);
			}
		}
		return list;
	}

	Bar barOfDisease(int diseaseId) {
		for (Bar b : bars.values()) {
			if (b.diseaseId == diseaseId) {
				return b;
			}
		}
		return null;
	}

	List<Note> notes(List<Note> all, int target, int parentId) {
		List<Note> list = new ArrayList<Note>();
		for (Note n : all) {
			if (n.target == target && n.parentId == parentId) {
				list.add(n);
			}
		}
		return list;
	}

	int count(List<Note> all, int target) {
		int c = 0;
		for (Note n : all) {
			if (n.target == target) {
				c++;
			}
		}
		return c;
	}

	/** Whether viewer may read the diary: 0 everyone, 1 friends, 3 doctors, 10 only the owner. */
	boolean canSee(Diary d, int viewer) {
		if (d.userId == viewer || d.permission == 0) {
			return true;
		}
		User owner = users.get(d.userId), v = users.get(viewer);
		if (d.permission == 1) {
			return owner != null && owner.friends.contains(viewer);
		}
		return d.permission == 3 && v != null && v.userType == 3;
	}

	// ---- views (the JSON the app's beans read) ----

	JsonObject userView(User u) {
		JsonArray userDisease = new JsonArray();
		for (int id : u.diseases) {
			userDisease.add(diseases.get(id));
		}
		int postCount = 0, diaryCount = 0;
		for (Post p : posts.values()) {
			postCount += p.userId == u.userId ? 1 : 0;
		}
		for (Diary d : diaries.values()) {
			diaryCount += d.userId == u.userId ? 1 : 0;
		}
		return obj("userId", u.userId, "userName", u.userName, "userIcon", u.userIcon, "userMotto", u.userMotto,
				"token", u.token, "userType", u.userType, "sex", u.sex, "userAddress", u.userAddress,
				"userBirthday", u.userBirthday, "diseaseAge", u.diseaseAge, "userDisease", userDisease,
				"postCount", postCount, "diaryCount", diaryCount);
	}

	JsonArray userViews(List<User> list) {
		JsonArray a = new JsonArray();
		for (User u : list) {
			a.add(userView(u));
		}
		return a;
	}

	JsonObject barView(Bar b) {
		int groupCount = 0;
		for (Group g : groups.values()) {
			groupCount += g.barId == b.id ? 1 : 0;
		}
		int members = barMembers(b).size();
		return obj("postBarId", b.id, "postBarName", b.name, "postBarDescribe", b.describe, "postImageUrl", b.icon,
				"diseaseId", b.diseaseId, "userNum", members, "userCount", members, "postNum", livePosts(b.id).size(),
				"groupCount", groupCount);
	}

	JsonObject newsView(News n) {
		return obj("infoId", String.valueOf(n.id), "infoTitle", n.title, "infoBeginText", begin(n.content, 40),
				"content", n.content, "infoType", n.type, "infoLayoutType", n.layout, "infoTime", n.time,
				"infoCommentCount", count(newsComments, n.id), "infoPageViewCount", n.views,
				"infoImageUrls", n.images, "infoAudioUrls", n.audios);
	}

	JsonObject newsCommentView(Note c) {
		JsonObject o = obj("commentId", String.valueOf(c.id), "newsId", String.valueOf(c.target),
				"parentId", String.valueOf(c.parentId), "userId", String.valueOf(c.userId), "username", userName(c.userId),
				"headPic", userIcon(c.userId), "content", c.content, "commentTime", c.time);
		if (c.parentId == 0) {
			JsonArray subs = new JsonArray();
			for (Note sub : notes(newsComments, c.target, c.id)) {
				subs.add(newsCommentView(sub));
			}
			o.add("subComments", subs);
		}
		return o;
	}

	JsonObject askView(Ask a, boolean withAnswers, int start, int limit) {
		// The media string joins a voice URL (first, when present) and image URLs with '#'.
		String videoUrl = null;
		List<String> images = new ArrayList<String>();
		if (a.media != null && a.media.length() > 0) {
			for (String m : a.media.split("#")) {
				if (m.length() == 0) {
					continue;
				}
				if (videoUrl == null && images.isEmpty() && m.contains("mp3")) {
					videoUrl = m;
				} else {
					images.add(m);
				}
			}
		}
		List<Note> top = notes(answers, a.id, 0);
		JsonObject o = obj("questionId", a.id, "questionUserId", String.valueOf(a.userId), "questionUserName", userName(a.userId),
				"questionUserUrl", userIcon(a.userId), "questionTitle", a.title, "questionContent", a.content,
				"questionBeginText", begin(a.content, 40), "questionTime", a.time, "questionCommentCount", top.size(),
				"questionPageViewCount", a.views, "questionIsAccept", "0".equals(a.best) ? 0 : 1,
				"questionBestAnswer", a.best, "questionImgsAndAudios", a.media == null ? "" : a.media,
				"videoUrl", videoUrl, "imgUrlList", images, "diseaseId", a.diseaseId);
		if (withAnswers) {
			JsonArray list = new JsonArray();
			for (Note n : page(top, start, limit)) {
				JsonObject answer = answerView(n, top.indexOf(n) + 2, a);
				JsonArray subs = new JsonArray();
				for (Note sub : notes(answers, a.id, n.id)) {
					subs.add(answerView(sub, top.indexOf(n) + 2, a));
				}
				answer.add("subAnswers", subs);
				list.add(answer);
			}
			o.add("questionAnswers", list);
		}
		return o;
	}

	private JsonObject answerView(Note n, int floor, Ask a) {
		return obj("answerId", String.valueOf(n.id), "askId", String.valueOf(n.target), "userId", String.valueOf(n.userId),
				"answerUsername", userName(n.userId), "answerHeaderPic", userIcon(n.userId), "answerTime", n.time,
				"content", n.content, "parentId", String.valueOf(n.parentId), "parent", String.valueOf(n.parentId),
				"askTo", n.parentId == 0 ? userName(a.userId) : userName(n.toUserId), "replyfloor", String.valueOf(floor));
	}

	JsonObject diaryView(Diary d) {
		return obj("diaryId", d.id, "userId", d.userId, "diaryUserId", d.userId, "diaryType", d.type,
				"diaryContent", d.content, "diaryBegin", d.begin, "diaryDate", d.date, "diaryPermissdion", d.permission,
				"diaryPermission", d.permission, "imageUrls", d.images, "voiceUrls", d.voices,
				"voiceUrl", d.voices.isEmpty() ? null : d.voices.get(0));
	}

	JsonArray diaryViews(List<Diary> list) {
		JsonArray a = new JsonArray();
		for (Diary d : list) {
			a.add(diaryView(d));
		}
		return a;
	}

	JsonObject postView(Post p) {
		Bar b = bars.get(p.barId);
		return obj("postId", p.id, "postTitle", p.title, "postContent", p.content, "postBegin", p.begin,
				"postDate", p.date, "committime", p.date, "userId", p.userId, "userName", userName(p.userId),
				"userIcon", userIcon(p.userId), "isAuthority", p.authority, "supportCount", p.praises.size(),
				"commentCount", notes(replies, p.id, 0).size(), "imageUrls", p.images,
				"voiceUrl", p.voices.isEmpty() ? null : p.voices.get(0), "postBarId", p.barId, "postsBarId", p.barId,
				"postBarName", b == null ? "" : b.name);
	}

	JsonArray postViews(List<Post> list) {
		JsonArray a = new JsonArray();
		for (Post p : list) {
			a.add(postView(p));
		}
		return a;
	}

	/** A floor of a post with its comments (notes whose parentId is the floor), as InfoComment fields. */
	JsonObject replyView(Note r) {
		JsonArray comments = new JsonArray();
		for (Note c : notes(replies, r.target, r.id)) {
			comments.add(obj("commentId", String.valueOf(c.id), "newsId", String.valueOf(c.target),
					"parentId", String.valueOf(c.parentId), "userId", String.valueOf(c.userId), "username", userName(c.userId),
					"headPic", userIcon(c.userId), "content", c.content, "commentTime", c.time));
		}
		return obj("replyId", r.id, "postId", r.target, "userId", r.userId, "userName", userName(r.userId),
				"userIcon", userIcon(r.userId), "toUserId", r.toUserId, "content", r.content, "replyDate", r.time,
				"commentCount", comments.size(), "commentList", comments);
	}

	JsonObject groupView(Group g) {
		JsonArray activitys = new JsonArray();
		List<Integer> activityIds = new ArrayList<Integer>();
		for (Act a : acts.values()) {
			if (a.groupId == g.id) {
				activitys.add(actView(a));
				activityIds.add(a.id);
			}
		}
		Bar b = bars.get(g.barId);
		return obj("groupId", g.id, "groupName", g.name, "groupPic", g.pic, "groupDesc", g.desc, "groupType", g.type,
				"postBarId", g.barId, "postBarName", b == null ? "" : b.name, "groupOwner", g.owner,
				"groupOwnerName", userName(g.owner), "MaxCount", GROUP_MAX_COUNT, "currentCount", g.users.size(),
				"createTime", g.time, "users", g.users, "activityList", activityIds, "activitys", activitys);
	}

	JsonObject actView(Act a) {
		return obj("activityId", a.id, "groupId", a.groupId, "activityUserId", a.userId, "activityName", a.name,
				"activityContent", a.content, "activityDate", a.date, "activityAddress", a.address,
				"originatorName", userName(a.userId), "personList", a.persons);
	}
}
