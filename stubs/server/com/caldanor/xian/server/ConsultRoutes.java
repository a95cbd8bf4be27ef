/*
 * The server stand-in's consult routes: departments and their matters (seeded), consults,
 * suggestions, complaints and evaluations (stored as sent, for the 我的 lists).
 * Tables: "guestbook" (iCityAddGuestBook: type 2 consult, 10 suggestion; user_id as sent),
 * "consults" (consult/addConsult), "complaints" (consult/addComplain), "evaluations"
 * (insertGuideEvaluation); the last three keep the session's user, if any, under "user".
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class ConsultRoutes {

	static void register(PortalServer server) {
		server.route("c/api.inlcity/getDeptList", call -> {
			JSONArray organ = new JSONArray();
			for (JSONObject dept : server.seeded("departments")) {
				if (matches(dept, "REGION_CODE", call.param("region_code"))) {
					organ.add(dept);
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("organ", organ);
			return reply.toJSONString();
		});
		server.route("department/getList", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject dept : server.seeded("departments")) {
				if (matches(dept, "REGION_CODE", call.param("cityCode"))) {
					JSONObject item = new JSONObject();
					item.put("departmentId", dept.getString("CODE"));
					item.put("name", dept.getString("NAME"));
					list.add(item);
				}
			}
			return list.toJSONString();
		});
		server.route("c/api.inlcity/getMattersList", call -> {
			JSONArray found = new JSONArray();
			for (JSONObject matter : server.seeded("matters")) {
				if (matches(matter, "DEPT_ID", call.param("dept_id"))
						&& matches(matter, "REGION_CODE", call.param("region_code"))
						&& ("theme".equals(call.param("cat")) ? matches(matter, "TITLE_NAME", call.param("title_name")) : true)) {
					JSONObject row = (JSONObject) matter.clone();
					row.put("IS_COLLECTION", ItemRoutes.favorite(server, server.user(call), matter.getString("FOLDER_CODE")) == null ? "0" : "1");
					found.add(row);
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("total", found.size());
			reply.put("data", page(found, call.param("page"), call.param("limit")));
			return reply.toJSONString();
		});
		server.route("c/api.inlcity/iCityAddGuestBook", call -> {
			JSONObject reply = new JSONObject();
			if (call.param("access_token").isEmpty() || call.param("title").isEmpty()) {
				reply.put("state", 0);
				reply.put("message", "提交失败");
				return reply.toJSONString();
			}
			server.table("guestbook").add(stored(server, call));
			reply.put("state", 1);
			return reply.toJSONString();
		});
		server.route("consult/addConsult", call -> add(server, call, "consults"));
		server.route("consult/addComplain", call -> add(server, call, "complaints"));
		server.route("c/api.icity/insertGuideEvaluation", call -> {
			JSONObject reply = new JSONObject();
			if (call.param("evaluate_content").isEmpty()) {
				reply.put("total", 0);
				reply.put("message", "评价内容不能为空");
				return reply.toJSONString();
			}
			server.table("evaluations").add(stored(server, call));
			reply.put("total", 1);
			reply.put("message", "评价成功");
			return reply.toJSONString();
		});
	}

	/** An empty filter lets every row through. */
	private static boolean matches(JSONObject row, String key, String value) {
		return value.isEmpty() || value.equals(row.getString(key));
	}

	private static List<Object> page(JSONArray rows, String page, String limit) {
		if (limit.isEmpty()) {
			return rows;
		}
		int size = Integer.parseInt(limit);
		int from = Math.min(rows.size(), (Math.max(1, page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static String add(PortalServer server, PortalServer.Call call, String table) {
		if (call.param("deptNo").isEmpty() || call.param("title").isEmpty()) {
			return PortalServer.error("400", "部门和标题不能为空");
		}
		JSONObject row = stored(server, call);
		server.table(table).add(row);
		JSONObject reply = new JSONObject();
		reply.put("id", row.getString("id"));
		return reply.toJSONString();
	}

	/** What the call sent, with an id, the time and the session's user. */
	private static JSONObject stored(PortalServer server, PortalServer.Call call) {
		JSONObject row = new JSONObject();
		row.putAll(call.params);
		row.remove("access_token");
		row.put("id", String.valueOf(System.nanoTime()));
		row.put("time", System.currentTimeMillis());
		row.put("user", server.user(call));
		return row;
	}
}
