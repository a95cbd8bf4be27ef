/*
 * The 我的 lists of consults, complaints and evaluations: what the user stored through the consult
 * routes (ConsultRoutes), newest first, a page at a time. Consults (type 2) are the guestbook rows
 * of type 2 and the "consults" rows; complaints (type 3) the guestbook rows of type 3 and the
 * "complaints" rows. A row is the user's when its user_id or ucid (sent) or user (the session's) is the
 * asked uid. A row with a "reply" (and "replyTime", epoch ms) set counts as answered.
 * Evaluations are the "evaluations" rows of the user, whatever their evaluate_type: the evaluation
 * screen sends 3 and the list asks for 1.
 * Applications are the "applications" rows submitSP stored (ItemRoutes), with their "STATE" code,
 * which a fresh online application doesn't have yet: it waits for pre-review ("11"). Favourites are
 * the "itemFavorites" rows addFavorite stored (ItemRoutes).
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class MyListRoutes {

	static void register(PortalServer server) {
		server.route("c/api.inlcity/iCityGuestBookListByPage", call -> {
			String uid = call.param("uid");
			String table = "2".equals(call.param("type")) ? "consults" : "3".equals(call.param("type")) ? "complaints" : null;
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : server.table("guestbook")) {
				if (call.param("type").equals(row.getString("type"))) {
					rows.add(row);
				}
			}
			if (table != null) {
				rows.addAll(server.table(table));
			}
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject row : mine(rows, uid)) {
				JSONObject item = new JSONObject();
				item.put("ID", row.getString("id"));
				item.put("TITLE", row.getString("title"));
				item.put("CONTENT", row.getString("content"));
				item.put("SXMC", row.getString("sxmc"));
				item.put("SXBM", row.getString("sxbm"));
				item.put("DEPART_NAME", row.containsKey("depart_name") ? row.getString("depart_name") : department(server, row.getString("deptNo")));
				item.put("WRITE_DATE", date(row.getLongValue("time")));
				item.put("STATUS", row.containsKey("reply") ? 1 : 0);
				if (row.containsKey("reply")) {
					item.put("DEAL_RESULT", row.getString("reply"));
					item.put("DEAL_DATE", date(row.getLongValue("replyTime")));
				}
				items.add(item);
			}
			return reply(call, uid, items, (PortalServer.number(call.param("page"), 1) - 1) * PortalServer.number(call.param("limit"), 10));
		});
		server.route("c/api.inlcity/getBusinessIndexByUser", call -> {
			String uid = call.param("uid");
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject row : mine(server.table("applications"), uid)) {
				JSONObject item = new JSONObject();
				item.put("SBLSH", row.getString("receiveNum"));
				item.put("CXMM", row.getString("password"));
				item.put("SXID", row.getString("itemId"));
				item.put("SBXMMC", row.getString("itemName"));
				item.put("SJDW", row.getString("orgName"));
				item.put("SQRMC", row.getString("sqrxm"));
				item.put("SBSJCHAR", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(row.getLongValue("time"))));
				item.put("STATE", row.containsKey("STATE") ? row.getString("STATE") : "11");
				items.add(item);
			}
			return reply(call, uid, items, (PortalServer.number(call.param("page"), 1) - 1) * PortalServer.number(call.param("limit"), 10));
		});
		server.route("c/api.inlcity/getFavoriteList", call -> {
			String uid = call.param("ucid");
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject row : mine(server.table("itemFavorites"), uid)) {
				JSONObject item = new JSONObject();
				item.put("SXID", row.getString("sxid"));
				item.put("SXBM", row.getString("sxbm"));
				item.put("SXMC", row.getString("sxmc"));
				item.put("FTIME", date(row.getLongValue("time")));
				items.add(item);
			}
			return reply(call, uid, items, (PortalServer.number(call.param("page"), 1) - 1) * PortalServer.number(call.param("limit"), 10));
		});
		server.route("c/api.inlcity/getEvaluationList", call -> {
			String uid = call.param("ucid");
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject row : mine(server.table("evaluations"), uid)) {
				JSONObject item = new JSONObject();
				item.put("ITEM_NAME", row.getString("item_name"));
				item.put("EVALUATE_CONTENT", row.getString("evaluate_content"));
				item.put("STAR_LEVEL", row.getIntValue("star_level"));
				item.put("EVALUATE_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.getLongValue("time"))));
				items.add(item);
			}
			return reply(call, uid, items, PortalServer.number(call.param("start"), 0));
		});
	}

	/** The user's rows, newest first. */
	private static List<JSONObject> mine(List<JSONObject> rows, String uid) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject row : rows) {
			if (uid.equals(row.getString("user_id")) || uid.equals(row.getString("user")) || uid.equals(row.getString("ucid"))) {
				mine.add(row);
			}
		}
		mine.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time")).reversed());
		return mine;
	}

	/** State 1 with limit items from the offset; state 0 when the call names no user or token. */
	private static String reply(PortalServer.Call call, String uid, List<JSONObject> items, int from) {
		JSONObject reply = new JSONObject();
		if (uid.isEmpty() || call.param("access_token").isEmpty()) {
			reply.put("state", 0);
			reply.put("message", "请先登录");
			return reply.toJSONString();
		}
		from = Math.max(0, Math.min(items.size(), from));
		reply.put("state", 1);
		reply.put("total", items.size());
		reply.put("data", items.subList(from, Math.min(items.size(), from + PortalServer.number(call.param("limit"), 10))));
		return reply.toJSONString();
	}

	private static String department(PortalServer server, String code) {
		for (JSONObject dept : server.seeded("departments")) {
			if (dept.getString("CODE").equals(code)) {
				return dept.getString("NAME");
			}
		}
		return "";
	}

	private static JSONObject date(long time) {
		JSONObject date = new JSONObject();
		date.put("time", time);
		return date;
	}
}
