/*
 * The 我的 lists of the server stand-in: the chosen city's weather (seed "weather"), and the session
 * user's consults (table "consults", stored by consult/addConsult), favourite government items and
 * news and comments (the tables "favorites" and "comments" that NewsRoutes stores, joined with the
 * items they name: seed matters with their department, seed news),
 * newest first, a page at a time.
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

class CollectionRoutes {

	static void register(PortalServer server) {
		server.route("owc/homeWeather", call -> {
			// the app sends the chosen name: a city (西安市) or one of the sites of home_sites, which
			// are the districts of the city their code starts with
			String name = call.param("city");
			String code = "";
			for (JSONObject group : server.seeded("home_sites")) {
				for (Object site : group.getJSONArray("list")) {
					if (name.equals(((JSONObject) site).getString("title"))) {
						code = ((JSONObject) site).getString("code").substring(0, 4) + "00";
					}
				}
			}
			for (JSONObject city : server.seeded("weather")) {
				if (city.getString("province").equals(call.param("province"))
						&& (name.replaceFirst("市$", "").equals(city.getString("city")) || code.equals(city.getString("code")))) {
					JSONObject reply = new JSONObject();
					reply.put("tempRange", city.getString("tempRange"));
					reply.put("weatherType", city.getString("weatherType"));
					return reply.toJSONString();
				}
			}
			return "{}";
		});
		server.route("cust/myConsults", call -> page(server, call, "consults", row -> consult(server, row)));
		server.route("consults/*", call -> {
			String user = server.user(call);
			for (JSONObject row : server.table("consults")) {
				if (user != null && user.equals(row.getString("user")) && call.path.equals("consults/" + row.getString("id"))) {
					return consult(server, row).toJSONString();
				}
			}
			return PortalServer.error("404", "咨询不存在");
		});
		server.route("cust/myGov", call -> page(server, call, "favorites", row -> {
			JSONObject matter = "gov".equals(row.getString("type")) ? NewsRoutes.find(server, "gov", row.getString("id")) : null;
			if (matter == null) {
				return null;
			}
			JSONObject item = new JSONObject();
			item.put("id", row.getString("id"));
			item.put("name", matter.getString("NAME"));
			item.put("address", department(server, matter.getString("DEPT_ID")));
			return item;
		}));
		server.route("cust/favoriteNews", call -> page(server, call, "favorites",
				row -> "news".equals(row.getString("type")) ? news(server, row.getString("id")) : null));
		server.route("cust/comments", call -> page(server, call, "comments", row -> comment(server, row)));
	}

	/** The session user's rows of the table, newest first, as shown by the function (null: left out). */
	private static String page(PortalServer server, PortalServer.Call call, String table, Function<JSONObject, JSONObject> show) {
		String user = server.user(call);
		if (user == null) {
			return PortalServer.error("401", "请先登录");
		}
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject row : server.table(table)) {
			JSONObject item = user.equals(row.getString("user")) ? show.apply(row) : null;
			if (item != null) {
				mine.add(item);
			}
		}
		Collections.reverse(mine);
		int limit = Math.max(1, PortalServer.number(call.param("limit"), 12));
		int from = Math.min(mine.size(), (Math.max(1, PortalServer.number(call.param("page"), 1)) - 1) * limit);
		JSONObject reply = new JSONObject();
		reply.put("items", new JSONArray(new ArrayList<Object>(mine.subList(from, Math.min(mine.size(), from + limit)))));
		reply.put("hasNextPage", from + limit < mine.size());
		return reply.toJSONString();
	}

	private static JSONObject consult(PortalServer server, JSONObject row) {
		JSONObject item = new JSONObject();
		item.put("id", row.getString("id"));
		item.put("title", row.getString("title"));
		item.put("content", row.getString("content"));
		item.put("deptName", department(server, row.getString("deptNo")));
		item.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(row.getLongValue("time"))));
		return item;
	}

	/** The name of the seed department of the code, or the code when there is none. */
	private static String department(PortalServer server, String code) {
		for (JSONObject dept : server.seeded("departments")) {
			if (dept.getString("CODE").equals(code)) {
				return dept.getString("NAME");
			}
		}
		return code;
	}

	private static JSONObject news(PortalServer server, String id) {
		JSONObject news = NewsRoutes.find(server, "news", id);
		if (news == null) {
			return null;
		}
		JSONObject item = new JSONObject();
		item.put("id", id);
		item.put("title", news.getString("title"));
		item.put("imgUrl", news.getString("imgUrl"));
		return item;
	}

	private static JSONObject comment(PortalServer server, JSONObject row) {
		JSONObject item = new JSONObject();
		item.put("id", row.getString("id"));
		item.put("itemId", row.getString("itemId"));
		item.put("type", row.getString("type"));
		item.put("nickName", row.getString("userName"));
		item.put("content", row.getString("comment"));
		item.put("createTime", row.getString("createTime"));
		JSONObject commented = NewsRoutes.find(server, row.getString("type"), row.getString("itemId"));
		if (commented != null) {
			item.put("title", commented.containsKey("title") ? commented.getString("title") : commented.getString("NAME"));
		}
		return item;
	}
}
