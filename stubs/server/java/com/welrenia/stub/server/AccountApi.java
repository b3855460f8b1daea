// Stand-in for the app's backend: the user/, common/, system/ and service/ endpoints of the stub server.
package com.welrenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrenia.stub.server.Store.Ask;
import com.welrenia.stub.server.Store.Diary;
import com.welrenia.stub.server.Store.Post;
import com.welrenia.stub.server.Store.User;
import com.welrenia.stub.server.StubServer.Req;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps each endpoint name to one handler and returns null for any name it does not list. Each
 * handler reads its parameters from Req, looks up or changes users and other records in the shared
 * Store, and answers with JSON built by Store.ok() or Store.fail(code, message). The share and
 * service endpoints instead return HTML strings built by page, with text passed through escape.
 * Verification codes go through StubServer.newCode, which registByPhone and autoCode call, and
 * StubServer.checkCode, which the checkVerification, updatePassword and updateMobilePhone paths
 * call. Saved news and questions go into the user's saves as "type:id" strings, and saves parses
 * them back to ids.
 */
class AccountApi {
	private final Store s;

	AccountApi(Store s) {
		this.s = s;
	}

	Object handle(String endpoint, Req r) {
		switch (endpoint) {
		case "user/user_login2":
		case "user/user_login":
			return login(r);
		case "user/user_register2":
		case "user/user_regist":
			return register(r);
		case "user/user_getUserInfo":
		case "user/user_getUserDetail":
			return userInfo(r);
		case "user/user_updateUserInfo":
			return updateUserInfo(r);
		case "user/user_uploadHeadPic":
			return uploadHeadPic(r);
		case "user/user_addDisease":
			return addDisease(r);
		case "user/user_delDisease":
			return delDisease(r);
		case "user/user_isAcceptDisclaimer":
			return disclaimer(r, false);
		case "user/user_updateDisclaimer":
			return disclaimer(r, true);
		case "user/user_getFriends":
			return diseaseMates(r);
		case "user/user_registByPhone":
			return registByPhone(r);
		case "user/user_updatePassword":
			return updatePassword(r);
		case "user/user_updateMobilePhone":
			return updateMobilePhone(r);
		case "user/user_saveNewsAndAsk":
			return save(r);
		case "user/user_deleteSave":
			return deleteSave(r);
		case "user/user_getSaves":
			return saves(r);
		case "common/common_isUserHasPhone":
			return hasPhone(r);
		case "common/common_getAutoCode":
			return autoCode(r);
		case "common/common_checkVerification":
			return StubServer.checkCode(r.s("telPhone"), r.s("verification")) ? Store.ok() : Store.fail(1, "验证码错误");
		case "common/common_getQRCode":
			return qrCode(r);
		case "system/system_getVersionInfo":
			return version(r);
		case "system/system_addAdvice":
			s.advices.add(s.obj("uiAdvice", r.s("uiAdvice", ""), "comfortAdvice", r.s("comfortAdvice", ""),
					"moreAdvice", r.s("moreAdvice", ""), "versionCode", r.s("versionCode", ""), "time", Store.now()));
			return Store.ok();
		case "system/system_confirmIdentify":
			return confirmIdentify(r);
		case "system/system_updateProType":
			return updateProType(r);
		case "system/system_shareForFriend":
			return sharePage(r);
		case "service/service_servicePage":
			return servicePage();
		default:
			return null;
		}
	}

	private User user(Req r, String key) {
		return s.user(r.i(key, -1));
	}

	private JsonObject withUser(User u) {
		JsonObject o = Store.ok();
		o.add("user", s.userView(u));
		o.addProperty("userId", u.userId);
		o.addProperty("userType", u.userType);
		return o;
	}

	/** loginType "1": name and md5 password; "2": third-party openId, which makes the account on first use. */
	private JsonObject login(Req r) {
		String name = r.s("userName", r.s("username"));
		String password = r.s("passWord", r.s("password"));
		User u;
		if ("2".equals(r.s("loginType"))) {
			String openId = r.s("openId");
			if (openId == null || openId.length() == 0) {
				return Store.fail(1, "第三方账号信息缺失");
			}
			u = null;
			for (User each : s.users.values()) {
				if (openId.equals(each.openId)) {
					u = each;
				}
			}
			if (u == null) {
				String base = name == null || name.length() == 0 ? "病友" : name, free = base;
				for (int n = 1; s.userByName(free) != null; n++) {
					free = base + n;
				}
				u = s.newUser(free, password);
				u.openId = openId;
				u.userIcon = r.s("headPic", "");
			}
		} else {
			u = name == null ? null : s.userByName(name);
			if (u == null || password == null || !password.equalsIgnoreCase(u.passWord)) {
				return Store.fail(1, "用户名或密码错误");
			}
		}
		return withUser(u);
	}

	private JsonObject register(Req r) {
		String name = r.s("userName", "").trim(), password = r.s("passWord", "");
		if (name.length() == 0 || password.length() == 0) {
			return Store.fail(1, "用户名和密码不能为空");
		}
		if (s.userByName(name) != null) {
			return Store.fail(1, "用户名已存在");
		}
		User u = s.newUser(name, password);
		u.openId = r.s("openid");
		u.userIcon = r.s("userIcon", "");
		return withUser(u);
	}

	private JsonObject userInfo(Req r) {
		User u = user(r, "userId");
		return u == null ? Store.fail(1, "用户不存在") : withUser(u);
	}

	private JsonObject updateUserInfo(Req r) {
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		u.userMotto = r.s("userMotto", u.userMotto);
		u.sex = r.s("sex", u.sex);
		u.userAddress = r.s("userAddress", u.userAddress);
		u.userBirthday = r.s("userBirthday", u.userBirthday);
		u.diseaseAge = r.s("diseaseAge", u.diseaseAge);
		return withUser(u);
	}

	private JsonObject uploadHeadPic(Req r) {
		User u = user(r, "userId");
		if (u == null || r.s("imageURL") == null) {
			return Store.fail(1, u == null ? "用户不存在" : "头像地址为空");
		}
		u.userIcon = r.s("imageURL");
		return withUser(u);
	}

	private JsonObject addDisease(Req r) {
		User u = user(r, "userId");
		int diseaseId = r.i("diseaseId", -1);
		if (u == null || !s.diseases.containsKey(diseaseId)) {
			return Store.fail(1, u == null ? "请先登录" : "病种不存在");
		}
		if (u.diseases.contains(diseaseId)) {
			return Store.fail(1, "该病种已添加");
		}
		u.diseases.add(diseaseId);
		return withUser(u);
	}

	private JsonObject delDisease(Req r) {
		User u = user(r, "userId");
		Integer diseaseId = r.i("diseaseId", -1);
		if (u == null || !u.diseases.remove(diseaseId)) {
			return Store.fail(1, "未添加该病种");
		}
		return withUser(u);
	}

	private JsonObject disclaimer(Req r, boolean update) {
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		if (update) {
			u.disclaimer = r.i("disclaimer", u.disclaimer);
		}
		JsonObject o = Store.ok();
		o.addProperty("disclaimer", u.disclaimer);
		return o;
	}

	/** Fellow patients: users sharing one of the diseases in diseaseList (all users without it), the caller left out. */
	private JsonObject diseaseMates(Req r) {
		List<Integer> wanted = r.ints("diseaseList");
		int self = r.i("userId", -1);
		List<User> found = new ArrayList<User>();
		for (User u : s.users.values()) {
			boolean shares = wanted.isEmpty();
			for (int d : wanted) {
				shares |= u.diseases.contains(d);
			}
			if (shares && u.userId != self) {
				found.add(u);
			}
		}
		JsonObject o = Store.ok();
		o.addProperty("count", found.size());
		o.add("userInfoList", s.userViews(Store.page(found, r.start(), r.limit())));
		return o;
	}

	private JsonObject registByPhone(Req r) {
		String phone = r.s("mobilePhone", "").trim();
		if (phone.length() == 0) {
			return Store.fail(1, "请输入手机号");
		}
		if (s.userByPhone(phone) != null) {
			return Store.fail(1, "该手机号已注册");
		}
		StubServer.newCode(phone);
		return Store.ok();
	}

	/** A code for the phone bound to userName, or for the new number being bound. */
	private JsonObject autoCode(Req r) {
		String phone;
		if (r.s("userName") != null) {
			User u = s.userByName(r.s("userName"));
			if (u == null) {
				return Store.fail(2, "用户名不存在");
			}
			if (u.phone == null) {
				return Store.fail(1, "该用户未绑定手机号，请先绑定手机号");
			}
			phone = u.phone;
		} else {
			phone = r.s("newPhone", r.s("telPhone", r.s("mobilePhone", "")));
			if (phone.trim().length() == 0) {
				return Store.fail(1, "请输入手机号");
			}
			if (s.userByPhone(phone) != null) {
				return Store.fail(1, "该手机号已被绑定");
			}
		}
		StubServer.newCode(phone);
		return Store.ok();
	}

	private JsonObject updatePassword(Req r) {
		User u = s.userByName(r.s("userName", ""));
		if (u == null || u.phone == null) {
			return Store.fail(1, u == null ? "用户名不存在" : "该用户未绑定手机号");
		}
		if (r.s("password", "").length() == 0 || !StubServer.checkCode(u.phone, r.s("verification"))) {
			return Store.fail(1, "验证码错误");
		}
		u.passWord = r.s("password");
		return Store.ok();
	}

	private JsonObject updateMobilePhone(Req r) {
		User u = user(r, "userId");
		String phone = r.s("newPhone");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		if (!StubServer.checkCode(phone, r.s("verification"))) {
			return Store.fail(1, "验证码错误");
		}
		u.phone = phone;
		return Store.ok();
	}

	/**
	 * By userName (forgotten password): 1 bound, 0 no phone, -1 unknown user. By userId (profile and
	 * settings): 0 with oldPhone when bound, 1 when not, -1 unknown user.
	 */
	private JsonObject hasPhone(Req r) {
		if (r.s("userName") != null) {
			User u = s.userByName(r.s("userName"));
			return u == null ? Store.fail(-1, "用户名不存在") : u.phone != null ? Store.fail(1, "已绑定手机号") : Store.fail(0, "未绑定手机号");
		}
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(-1, "用户不存在");
		}
		if (u.phone == null) {
			return Store.fail(1, "未绑定手机号");
		}
		JsonObject o = Store.ok();
		o.addProperty("oldPhone", u.phone);
		return o;
	}

	private JsonObject qrCode(Req r) {
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		JsonObject o = Store.ok();
		// The app prefixes this path with its base address.
		o.addProperty("qRCodeUrl", "files/" + s.qrCode(u.userId));
		return o;
	}

	/** 0 when the app's version (sent as versionCode) is the latest, else 1 with the apk's address. */
	private JsonObject version(Req r) {
		String[] mine = r.s("versionCode", "0").split("\\D+"), latest = s.latestVersion.split("\\D+");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(mine.length, latest.length); i++) {
			cmp = Integer.compare(part(mine, i), part(latest, i));
		}
		JsonObject o = cmp >= 0 ? Store.ok() : Store.fail(1, "有新版本 " + s.latestVersion);
		o.addProperty("apkUrl", s.fileUrl(s.apkName));
		o.addProperty("versionName", s.latestVersion);
		return o;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonObject confirmIdentify(Req r) {
		User u = user(r, "userId");
		List<String> paths = r.all("filePath");
		if (u == null || paths.isEmpty()) {
			return Store.fail(1, u == null ? "用户不存在" : "请上传证件照片");
		}
		s.certifications.add(s.obj("userId", u.userId, "drType", r.i("drType", 0), "filePath", paths, "state", "审核中",
				"time", Store.now()));
		return Store.ok();
	}

	/** stateType -2 deletes the post, or else the question, with id proId. */
	private JsonObject updateProType(Req r) {
		int id = r.i("proId", -1);
		if (r.i("stateType", 0) != -2) {
			return Store.fail(1, "不支持的操作");
		}
		if (s.posts.remove(id) == null && s.asks.remove(id) == null) {
			return Store.fail(-1, "内容不存在");
		}
		return Store.ok();
	}

	private JsonObject save(Req r) {
		User u = user(r, "userId");
		String type = r.s("type", "1");
		int id = r.i("newsOrAskId", -1);
		if (u == null || ("1".equals(type) ? !s.news.containsKey(id) : !s.asks.containsKey(id))) {
			return Store.fail(2, u == null ? "请先登录" : "内容不存在");
		}
		return u.saves.add(type + ":" + id) ? Store.ok() : Store.fail(1, "已收藏");
	}

	private JsonObject deleteSave(Req r) {
		User u = user(r, "userId");
		if (u == null || !u.saves.remove(r.s("type", "1") + ":" + r.i("newsOrAskId", -1))) {
			return Store.fail(1, "收藏不存在");
		}
		return Store.ok();
	}

	/** type 1: saved news as infoList; type 2: saved questions as questionList; newest first. */
	private JsonObject saves(Req r) {
		User u = user(r, "userId");
		if (u == null) {
			return Store.fail(1, "用户不存在");
		}
		String type = r.s("type", "1");
		List<Integer> ids = new ArrayList<Integer>();
		for (String key : Store.newestFirst(u.saves)) {
			if (key.startsWith(type + ":")) {
				int id = Integer.parseInt(key.substring(key.indexOf(':') + 1));
				if ("1".equals(type) ? s.news.containsKey(id) : s.asks.containsKey(id)) {
					ids.add(id);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (int id : Store.page(ids, r.start(), r.limit())) {
			list.add("1".equals(type) ? s.newsView(s.news.get(id)) : s.askView(s.asks.get(id), false, 0, 0));
		}
		JsonObject o = Store.ok();
		o.addProperty("count", ids.size());
		o.add("1".equals(type) ? "infoList" : "questionList", list);
		return o;
	}

	// ---- pages ----

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
	}

	static String images(List<String> urls) {
		StringBuilder b = new StringBuilder();
		for (String url : urls) {
			b.append("<p><img style=\"max-width:100%\" src=\"").append(escape(url)).append("\"></p>");
		}
		return b.toString();
	}

	/** The shared page of a diary (diaryId), post (postId) or question (questionId). */
	private String sharePage(Req r) {
		if (r.s("diaryId") != null) {
			Diary d = s.diaries.get(r.i("diaryId", -1));
			if (d != null && d.permission == 0) {
				return page("记录：" + d.date, "<p>" + escape(s.userName(d.userId)) + "</p><p>"
						+ escape(Store.begin(d.content, Integer.MAX_VALUE)) + "</p>" + images(d.images));
			}
		} else if (r.s("postId") != null) {
			Post p = s.posts.get(r.i("postId", -1));
			if (p != null) {
				return page(p.title, "<p>" + escape(s.userName(p.userId)) + " " + escape(p.date) + "</p><p>"
						+ escape(Store.begin(p.content, Integer.MAX_VALUE)) + "</p>" + images(p.images)
						+ "<p>赞 " + p.praises.size() + " · 评论 " + s.count(s.replies, p.id) + "</p>");
			}
		} else if (r.s("questionId") != null) {
			Ask a = s.asks.get(r.i("questionId", -1));
			if (a != null) {
				JsonObject view = s.askView(a, false, 0, 0);
				List<String> imgs = new ArrayList<String>();
				for (int i = 0; i < view.getAsJsonArray("imgUrlList").size(); i++) {
					imgs.add(view.getAsJsonArray("imgUrlList").get(i).getAsString());
				}
				return page(a.title, "<p>" + escape(s.userName(a.userId)) + " " + escape(a.time) + "</p><p>"
						+ escape(Store.begin(a.content, Integer.MAX_VALUE)) + "</p>" + images(imgs)
						+ "<p>回答 " + s.notes(s.answers, a.id, 0).size() + "</p>");
			}
		}
		return page("同病相怜", "<p>内容不存在或未公开</p>");
	}

	/** The services tab: shows the login state and location that the app's JSInterface2 bridge reports. */
	private String servicePage() {
		StringBuilder departments = new StringBuilder("<ul>");
		for (JsonObject d : s.departments) {
			departments.append("<li>").append(escape(d.get("departmentName").getAsString())).append("</li>");
		}
		departments.append("</ul>");
		return page("服务区", "<p id=\"status\"></p><p id=\"location\"></p>"
				+ "<button onclick=\"refresh()\">刷新</button> <button onclick=\"retry()\">重新定位</button>"
				+ "<h3>科室导诊</h3>" + departments
				+ "<script>"
				+ "function bridge(){return window.JSInterface2;}"
				+ "function refresh(){var b=bridge();if(!b){document.getElementById('status').innerHTML='请在应用内打开';return;}"
				+ "var id=b.getStatus();document.getElementById('status').innerHTML=id>0?'当前用户：'+id:'未登录';"
				+ "var loc=String(b.getLocation()).split('=');"
				+ "document.getElementById('location').innerHTML='纬度 '+loc[0]+'，经度 '+(loc.length>1?loc[1]:'');}"
				+ "function retry(){var b=bridge();if(b){b.retry();}refresh();}"
				+ "refresh();"
				+ "</script>");
	}
}
