/*
 * The service halls of the server stand-in: the hall list, the hall details and the user's hall
 * favourites, from the seed halls ("halls" in seed.json) and the favourites stored by the calls.
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class HallRoutes {

	static void register(PortalServer server) {
		server.route("c/api.inlcity/getPubHallListByPage", call -> {
			if (call.param("access_token").isEmpty()) {
				return PortalServer.error("401", "缺少access_token");
			}
			List<JSONObject> halls = server.seeded("halls");
			int limit = Math.max(1, Integer.parseInt(call.param("limit")));
			int from = Math.max(0, Integer.parseInt(call.param("page")) - 1) * limit;
			JSONArray page = new JSONArray();
			for (int i = from; i < halls.size() && i < from + limit; i++) {
				page.add(halls.get(i));
			}
			JSONObject body = new JSONObject();
			body.put("total", halls.size());
			body.put("data", page);
			return body.toJSONString();
		});
		server.route("hall/*", call -> {
			String[] parts = call.path.split("/");
			if (parts.length == 2) {
				boolean service = parts[1].equals("getServiceDetails");
				return detail(server, call, service ? call.param("serviceId") : parts[1], service ? "hall" : "gov");
			}
			if (parts.length != 3 || hall(server, parts[1]) == null) {
				return null;
			}
			switch (parts[2]) {
			case "favorite":
				return favorite(server, call, parts[1], "hall", true);
			case "cancelFavorite":
				return favorite(server, call, parts[1], "hall", false);
			case "govFavorite":
				return favorite(server, call, parts[1], "gov", true);
			case "cancelGovFavorite":
				return favorite(server, call, parts[1], "gov", false);
			default:
				return null;
			}
		});
	}

	private static JSONObject hall(PortalServer server, String id) {
		for (JSONObject hall : server.seeded("halls")) {
			if (hall.getString("ID").equals(id)) {
				return hall;
			}
		}
		return null;
	}

	/** The stored favourite of the session's user of that kind (hall or gov), or null. */
	private static JSONObject favoriteOf(PortalServer server, String user, String id, String kind) {
		for (JSONObject row : server.table("hallFavorites")) {
			if (row.getString("user").equals(user) && row.getString("id").equals(id)
					&& row.getString("kind").equals(kind)) {
				return row;
			}
		}
		return null;
	}

	private static String detail(PortalServer server, PortalServer.Call call, String id, String kind) {
		JSONObject hall = hall(server, id);
		if (hall == null) {
			return PortalServer.error("404", "大厅不存在");
		}
		double lat = hall.getDoubleValue("LATITUDE");
		double lng = hall.getDoubleValue("LONGITUDE");
		String user = server.user(call);
		JSONObject body = new JSONObject();
		body.put("id", id);
		body.put("name", hall.getString("NAME"));
		body.put("detailAddress", hall.getString("ADDRESS"));
		body.put("consultTel", hall.getString("TELPHONE"));
		body.put("workTime", hall.getString("WORK_TIME"));
		body.put("satWorkTime", hall.getString("SAT_WORK_TIME"));
		body.put("sunWorkTime", hall.getString("SUN_WORK_TIME"));
		body.put("lat", lat);
		body.put("lng", lng);
		body.put("distance", distance(lat, lng, Double.parseDouble(call.param("lat")), Double.parseDouble(call.param("lng"))));
		body.put("hasAdded", user != null && favoriteOf(server, user, id, kind) != null ? 1 : 0);
		return body.toJSONString();
	}

	private static String favorite(PortalServer server, PortalServer.Call call, String id, String kind, boolean add) {
		String user = server.user(call);
		if (user == null) {
			return PortalServer.error("701", "请先登录");
		}
		JSONObject row = favoriteOf(server, user, id, kind);
		if (add && row == null) {
			row = new JSONObject();
			row.put("user", user);
			row.put("id", id);
			row.put("kind", kind);
			server.table("hallFavorites").add(row);
		} else if (!add && row != null) {
			server.table("hallFavorites").remove(row);
		}
		return "";
	}

	/** The great-circle distance between two points, in metres below 1 km, else in km. */
	private static String distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		double metres = 6371000 * 2 * Math.asin(Math.sqrt(a));
		return metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000);
	}
}
