/*
 * The account screens' paths of the portal stand-in: real-name check, phone binding, the profile
 * (nickname, sex, birthday, avatar, served back at its imgUrl), feedback and the user's apps. Each
 * serves the session's user from what the calls stored and from seed.json (realNameRegister,
 * appCategories).
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class UserRoutes {

	static void register(PortalServer server) {
		server.route("realNameAuthent/phoneCheck", call -> withUser(server, call, user -> {
			for (JSONObject person : server.seeded("realNameRegister")) {
				if (person.getString("realName").equals(call.param("realName"))
						&& person.getString("idCard").equalsIgnoreCase(call.param("idCard"))
						&& person.getString("mobile").equals(call.param("mobile"))) {
					JSONObject account = AccountRoutes.find(server, "ucid", user);
					if (account == null) {
						return PortalServer.error("401", "请先登录");
					}
					account.put("isRealName", "1");
					account.put("userName", call.param("realName"));
					account.put("cardNo", call.param("idCard"));
					account.put("checkPhone", call.param("mobile"));
					return PortalServer.state(1, "认证成功");
				}
			}
			return PortalServer.state(0, "姓名、身份证号与手机号不一致");
		}));
		server.route("cust/bindPhone/*", call -> withUser(server, call, user -> {
			String phone = call.path.substring("cust/bindPhone/".length());
			for (JSONObject code : server.table("verifyCodes")) {
				if (phone.equals(code.getString("phone")) && code.getString("code").equals(call.param("verifyCode"))) {
					row(server.table("userProfiles"), user).put("mobilePhone", phone);
					JSONObject account = AccountRoutes.find(server, "ucid", user);
					if (account != null) {
						account.put("mobile", phone);
					}
					return PortalServer.state(1, "绑定成功");
				}
			}
			return PortalServer.error("400", "验证码错误");
		}));
		server.route("cust/detail", call -> withUser(server, call, user -> {
			JSONObject profile = (JSONObject) row(server.table("userProfiles"), user).clone();
			JSONObject account = AccountRoutes.find(server, "ucid", user);
			// the reply's nickname is the login name until one is set
			if (profile.get("nickName") == null && account != null) {
				profile.put("nickName", account.getString("loginName"));
			}
			profile.remove("user");
			return profile.toJSONString();
		}));
		change(server, "cust/changeNickerName", "nickerName", "nickName");
		change(server, "cust/changeGender", "gender", "sex");
		change(server, "cust/changeBirthday", "birthday", "birthday");
		server.route("cust/changeCustImage", call -> withUser(server, call, user -> {
			byte[] image = call.files.get("imageFile");
			if (image == null || image.length == 0) {
				return PortalServer.error("400", "没有图片");
			}
			JSONObject upload = new JSONObject();
			upload.put("user", user);
			upload.put("bytes", image);
			upload.put("path", "upload/avatar/" + user + "-" + server.table("uploads").size() + ".png");
			server.table("uploads").add(upload);
			row(server.table("userProfiles"), user).put("imgUrl", "/" + upload.getString("path"));
			return PortalServer.state(1, "上传成功");
		}));
		server.route("cust/addFeedBack", call -> withUser(server, call, user -> {
			if (call.param("msg").isEmpty()) {
				return PortalServer.error("400", "留言不能为空");
			}
			JSONObject item = new JSONObject();
			item.put("user", user);
			item.put("msg", call.param("msg"));
			item.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			server.table("feedbacks").add(item);
			return PortalServer.state(1, "留言成功");
		}));
		server.route("cust/feedBacks", call -> withUser(server, call, user -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject item : server.table("feedbacks")) {
				if (user.equals(item.getString("user"))) {
					mine.add(item);
				}
			}
			// page 1 holds the newest messages; each page is oldest first
			int page = Math.max(1, PortalServer.number(call.param("page"), 1));
			int limit = Math.max(1, PortalServer.number(call.param("limit"), 12));
			int end = Math.max(0, mine.size() - (page - 1) * limit);
			JSONArray items = new JSONArray();
			for (JSONObject item : mine.subList(Math.max(0, end - limit), end)) {
				JSONObject shown = new JSONObject();
				shown.put("msg", item.get("msg"));
				shown.put("createTime", item.get("createTime"));
				items.add(shown);
			}
			JSONObject reply = new JSONObject();
			reply.put("page", page);
			reply.put("hasNextPage", end - limit > 0);
			reply.put("items", items);
			return reply.toJSONString();
		}));
		server.route("app/addAppListNew", call -> withUser(server, call, user -> {
			List<String> mine = Arrays.asList(String.valueOf(row(server.table("userApps"), user).get("appList")).split(","));
			JSONArray reply = new JSONArray();
			for (JSONObject category : server.seeded("appCategories")) {
				String city = category.getString("cityCode");
				if (city != null && !city.equals(call.param("cityCode"))) {
					continue;
				}
				JSONObject shown = new JSONObject();
				shown.put("name", category.getString("name"));
				JSONArray apps = new JSONArray();
				for (Object app : category.getJSONArray("apps")) {
					JSONObject item = (JSONObject) ((JSONObject) app).clone();
					item.put("added", mine.contains(item.getString("id")));
					apps.add(item);
				}
				shown.put("apps", apps);
				reply.add(shown);
			}
			return reply.toJSONString();
		}));
		// the app reads an empty reply as done
		server.route("app/addApp", call -> withUser(server, call, user -> {
			row(server.table("userApps"), user).put("appList", call.param("appList"));
			return "";
		}));
	}

	interface UserRoute {
		String handle(String user) throws Exception;
	}

	private static String withUser(PortalServer server, PortalServer.Call call, UserRoute route) throws Exception {
		String user = server.user(call);
		return user == null ? PortalServer.error("401", "请先登录") : route.handle(user);
	}

	/** Stores the param under field in the user's profile. */
	private static void change(PortalServer server, String path, String param, String field) {
		server.route(path, call -> withUser(server, call, user -> {
			row(server.table("userProfiles"), user).put(field, call.param(param));
			return PortalServer.state(1, "修改成功");
		}));
	}

	/** The user's row of a table, added empty on first use. */
	static JSONObject row(List<JSONObject> table, String user) {
		synchronized (table) {
			for (JSONObject row : table) {
				if (user.equals(row.getString("user"))) {
					return row;
				}
			}
			JSONObject row = new JSONObject();
			row.put("user", user);
			table.add(row);
			return row;
		}
	}
}
