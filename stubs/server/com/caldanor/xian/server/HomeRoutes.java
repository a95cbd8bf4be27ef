/*
 * The home tab's paths of the portal stand-in: the content list (notices, picture news) and the
 * open cities, from the seed data (home_contents, home_sites).
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeRoutes {

	static void register(PortalServer server) {
		server.route("c/api.inlcity/getContentListByPage", call -> {
			if (call.param("access_token").isEmpty()) {
				return PortalServer.error("701", "access_token is missing");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : server.seeded("home_contents")) {
				if (matches(call.param("cname"), row.getString("CNAME"))
						&& matches(call.param("region_code"), row.getString("REGION_CODE"))
						&& (call.param("keyword").isEmpty() || row.getString("NAME").contains(call.param("keyword")))) {
					rows.add(row);
				}
			}
			Comparator<JSONObject> byTime = Comparator.comparing(row -> row.getString("CTIME"));
			rows.sort("asc".equals(call.param("orderby")) ? byTime : byTime.reversed());
			int limit = PortalServer.number(call.param("limit"), 10);
			int page = PortalServer.number(call.param("page"), 1);
			JSONArray data = new JSONArray();
			for (int i = (page - 1) * limit; i >= 0 && i < rows.size() && i < page * limit; i++) {
				data.add(rows.get(i));
			}
			JSONObject body = new JSONObject();
			body.put("data", data);
			body.put("total", rows.size());
			return body.toJSONString();
		});
		server.route("c/api.inlcity/getWebSite", call -> {
			if (call.param("access_token").isEmpty()) {
				return PortalServer.error("701", "access_token is missing");
			}
			JSONObject body = new JSONObject();
			body.put("data", server.seeded("home_sites"));
			return body.toJSONString();
		});
	}

	/** An empty filter takes every row. */
	private static boolean matches(String wanted, String value) {
		return wanted.isEmpty() || wanted.equals(value);
	}
}
