// Stand-in for the app's backend: the news/, ask/, disease/ and help/ endpoints of the stub server.
package com.welrenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrenia.stub.server.Store.Ask;
import com.welrenia.stub.server.Store.News;
import com.welrenia.stub.server.Store.Note;
import com.welrenia.stub.server.StubServer.Req;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ContentApi {
	private final Store s;

	ContentApi(Store s) {
		this.s = s;
	}

	Object handle(String endpoint, Req r) {
		switch (endpoint) {
		case "news/news_getNews":
			return newsList(r);
		case "news/news_getNewsDetail":
			return newsDetail(r, true);
		case "news/news_getNewsComment":
			return newsDetail(r, false);
		case "news/news_newsComment":
			return newsComment(r);
		case "news/news_share":
			return newsPage(r);
		case "ask/ask_getAsks":
			return asks(r);
		case "ask/ask_getAskDetail":
			return askDetail(r);
		case "ask/ask_addAsk":
			return addAsk(r);
		case "ask/ask_addAnswer":
			return addAnswer(r);
		case "ask/ask_setBestAnswer":
			return bestAnswer(r);
		case "ask/ask_deleteAsk":
			return s.asks.remove(r.i("questionId", -1)) != null ? Store.ok() : Store.fail(1, "问题不存在");
		case "disease/disease_getDiseaseList":
		case "help/help_getDiseaseList":
			return diseases(r, "name", r.s("diseaseName", ""));
		case "disease/disease_getDiseaseByDepartId":
			return diseases(r, "departmentId", r.s("departmentId", ""));
		case "disease/disease_getDiseaseByPartId":
			return diseases(r, "partId", r.s("partId", ""));
		case "disease/disease_getDiseaseById":
			return disease(r);
		case "disease/disease_getDepartmentList":
			return list("departmentList", s.departments);
		case "disease/disease_getBodyPartList":
			return list("bodyParList", s.bodyParts);
		default:
			return null;
		}
	}

	private static boolean matches(String text, String keyword) {
		return keyword == null || keyword.trim().length() == 0 || text != null && text.toLowerCase().contains(keyword.trim().toLowerCase());
	}

	/** News, newest first, filtered by titleName and diseaseId (0 = all); needAd "2" adds the ads. */
	private JsonObject newsList(Req r) {
		List<News> found = new ArrayList<News>();
		int diseaseId = r.i("diseaseId", 0);
		for (News n : s.news.values()) {
			if (matches(n.title, r.s("titleName")) && (diseaseId == 0 || n.diseaseId == diseaseId)) {
				found.add(n);
			}
		}
		Collections.sort(found, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				return b.time.compareTo(a.time);
			}
		});
		JsonArray list = new JsonArray();
		for (News n : Store.page(found, r.start(), r.limit())) {
			list.add(s.newsView(n));
		}
		JsonObject o = Store.ok();
		o.addProperty("count", found.size());
		o.add("infoList", list);
		if ("2".equals(r.s("needAd"))) {
			JsonArray ads = new JsonArray();
			for (JsonObject ad : s.ads) {
				ads.add(ad);
			}
			o.add("advertisementList", ads);
		}
		return o;
	}

	/** A page of top-level comments (with their replies); the detail also carries the news and counts a view. */
	private JsonObject newsDetail(Req r, boolean withNews) {
		News n = s.news.get(r.i("infoId", -1));
		if (n == null) {
			return Store.fail(1, "资讯不存在");
		}
		if (withNews && r.start() == 0) {
			n.views++;
		}
		List<Note> top = s.notes(s.newsComments, n.id, 0);
		JsonArray comments = new JsonArray();
		for (Note c : Store.page(top, r.start(), r.limit())) {
			comments.add(s.newsCommentView(c));
		}
		JsonObject o = Store.ok();
		if (withNews) {
			o.add("news", s.newsView(n));
		}
		o.addProperty("count", top.size());
		o.add("comments", comments);
		return o;
	}

	/** parentId "0" comments the news; any other id replies under that comment's top-level comment. */
	private JsonObject newsComment(Req r) {
		News n = s.news.get(r.i("newsId", -1));
		if (n == null || r.s("content", "").trim().length() == 0) {
			return Store.fail(1, n == null ? "资讯不存在" : "评论内容不能为空");
		}
		Note parent = find(s.newsComments, r.i("parentId", 0));
		Note c = note(s.newsComments, n.id, parent, r.i("userId", 0), r.s("content"));
		JsonObject o = Store.ok();
		o.addProperty("commentId", String.valueOf(c.id));
		o.add("comment", s.newsCommentView(c));
		return o;
	}

	private static Note find(List<Note> notes, int id) {
		for (Note n : notes) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	private Note note(List<Note> notes, int target, Note parent, int userId, String content) {
		Note c = new Note();
		c.id = s.nextId();
		c.target = target;
		c.parentId = parent == null ? 0 : parent.parentId == 0 ? parent.id : parent.parentId;
		c.toUserId = parent == null ? 0 : parent.userId;
		c.userId = userId;
		c.content = content;
		c.time = Store.now();
		notes.add(c);
		return c;
	}

	private String newsPage(Req r) {
		News n = s.news.get(r.i("id", -1));
		if (n == null) {
			return AccountApi.page("同病相怜", "<p>资讯不存在</p>");
		}
		StringBuilder body = new StringBuilder("<p>" + AccountApi.escape(n.time) + "</p>");
		String[] parts = n.content.replace("[video]", "").split("\\[IMG\\]", -1);
		for (int i = 0; i < parts.length; i++) {
			body.append("<p>").append(AccountApi.escape(parts[i])).append("</p>");
			if (i < n.images.size() && i < parts.length - 1) {
				body.append(AccountApi.images(n.images.subList(i, i + 1)));
			}
		}
		return AccountApi.page(n.title, body.toString());
	}

	/**
	 * Questions, newest first, filtered by asker (userId, 0 = all), diseaseId (0 = all) and titleName. A search
	 * (titleName given) looks through everyone's questions: SearchActivity sends its user's id only as the viewer.
	 */
	private JsonObject asks(Req r) {
		int userId = r.s("titleName") == null ? r.i("userId", 0) : 0, diseaseId = r.i("diseaseId", 0);
		List<Ask> found = new ArrayList<Ask>();
		for (Ask a : Store.newestFirst(s.asks.values())) {
			if ((userId == 0 || a.userId == userId) && (diseaseId == 0 || a.diseaseId == diseaseId)
					&& (matches(a.title, r.s("titleName")) || matches(a.content, r.s("titleName")))) {
				found.add(a);
			}
		}
		JsonArray list = new JsonArray();
		for (Ask a : Store.page(found, r.start(), r.limit())) {
			list.add(s.askView(a, false, 0, 0));
		}
		JsonObject o = Store.ok();
		o.addProperty("count", found.size());
		o.add("questionList", list);
		return o;
	}

	private JsonObject askDetail(Req r) {
		Ask a = s.asks.get(r.i("askId", -1));
		if (a == null) {
			return Store.fail(1, "问题不存在");
		}
		if (r.start() == 0) {
			a.views++;
		}
		JsonObject o = Store.ok();
		o.add("question", s.askView(a, true, r.start(), r.limit()));
		o.addProperty("count", s.notes(s.answers, a.id, 0).size());
		return o;
	}

	/** userId 0 asks anonymously; askImgOrVoice joins the uploaded voice and image URLs with '#'. */
	private JsonObject addAsk(Req r) {
		String title = r.s("askTitle", "").trim();
		int userId = r.i("userId", 0);
		if (title.length() == 0 || userId != 0 && s.user(userId) == null) {
			return Store.fail(1, title.length() == 0 ? "标题不能为空" : "用户不存在");
		}
		Ask a = new Ask();
		a.id = s.nextId();
		a.userId = userId;
		a.title = title;
		a.content = r.s("askContent", "");
		a.media = r.s("askImgOrVoice", "");
		a.diseaseId = r.i("diseaseId", 0);
		a.time = Store.now();
		s.asks.put(a.id, a);
		JsonObject o = Store.ok();
		o.addProperty("questionId", a.id);
		return o;
	}

	private JsonObject addAnswer(Req r) {
		Ask a = s.asks.get(r.i("askId", -1));
		if (a == null || r.s("content", "").trim().length() == 0) {
			return Store.fail(1, a == null ? "问题不存在" : "回答内容不能为空");
		}
		Note parent = find(s.answers, r.i("parentId", 0));
		Note answer = note(s.answers, a.id, parent, r.i("userId", 0), r.s("content"));
		JsonObject o = Store.ok();
		o.addProperty("answerId", String.valueOf(answer.id));
		return o;
	}

	private JsonObject bestAnswer(Req r) {
		Ask a = s.asks.get(r.i("askId", -1));
		Note answer = find(s.answers, r.i("bestAnswer", -1));
		if (a == null || answer == null || answer.target != a.id) {
			return Store.fail(1, "回答不存在");
		}
		if (!"0".equals(a.best)) {
			return Store.fail(1, "已采纳其他回答");
		}
		a.best = String.valueOf(answer.id);
		return Store.ok();
	}

	/** Catalogue search by name (or alias), department or body part, paged. */
	private JsonObject diseases(Req r, String by, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject d : s.diseases.values()) {
			boolean hit = "name".equals(by)
					? matches(d.get("diseaseName").getAsString(), value) || matches(d.get("diseaseOtherName").getAsString(), value)
					: d.get(by).getAsString().equals(value.trim());
			if (hit) {
				found.add(d);
			}
		}
		if (found.isEmpty() && "name".equals(by)) {
			return Store.fail(1, "没有找到相关疾病");
		}
		JsonObject o = list("diseaseList", Store.page(found, r.start(), r.limit()));
		o.addProperty("count", found.size());
		return o;
	}

	private JsonObject disease(Req r) {
		JsonObject d = s.diseases.get(r.i("diseaseId", -1));
		if (d == null) {
			return Store.fail(1, "病种不存在");
		}
		JsonObject o = Store.ok();
		o.add("disease", d);
		return o;
	}

	private static JsonObject list(String key, List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject item : items) {
			a.add(item);
		}
		JsonObject o = Store.ok();
		o.add(key, a);
		o.addProperty("count", items.size());
		return o;
	}
}
