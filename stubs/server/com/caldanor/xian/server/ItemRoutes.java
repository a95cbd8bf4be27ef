/*
 * The item detail's and the online application's paths of the portal stand-in: an item's basic
 * information, window and materials (seed item_permissions), file uploads, applications,
 * favourites and the evaluations stored by insertGuideEvaluation.
 * Tables: "uploads" (path, url, fullName, bytes, user), "applications" (the submitted data with
 * receiveNum, password, user, time), "itemFavorites" (sxbm, sxid, sxmc, ucid, time).
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class ItemRoutes {

	private static final Random RANDOM = new Random();

	static void register(PortalServer server) {
		server.route("c/api.inlcity/getPermission", call -> {
			if (call.param("access_token").isEmpty()) {
				return PortalServer.error("701", "access_token is missing");
			}
			for (JSONObject item : server.seeded("item_permissions")) {
				if (call.param("itemCode").equals(item.getJSONObject("itemBasicInfo").getString("ITEM_CODE"))) {
					JSONObject reply = new JSONObject();
					reply.put("data", item);
					return reply.toJSONString();
				}
			}
			return PortalServer.error("404", "事项不存在");
		});
		server.route("c/api.inlcity/uploadify", call -> {
			JSONArray files = call.param("access_token").isEmpty() ? null : JSON.parseArray(call.param("attachment"));
			JSONArray data = new JSONArray();
			for (int i = 0; files != null && i < files.size(); i++) {
				JSONObject file = files.getJSONObject(i);
				byte[] bytes = Base64.getDecoder().decode(file.getString("fileContent"));
				if (bytes.length == 0) {
					return PortalServer.state(0, "文件为空", null);
				}
				JSONObject stored = new JSONObject();
				stored.put("path", "upload/" + UUID.randomUUID() + "." + file.getString("fileType").replaceFirst("^\\.", ""));
				stored.put("url", "http://gov-service.example/bsp/uploadify?action=downloadFileToServer&path="
						+ stored.getString("path") + "&name=" + file.getString("fullName"));
				stored.put("fullName", file.getString("fullName"));
				stored.put("bytes", bytes);
				stored.put("user", server.user(call));
				server.table("uploads").add(stored);
				JSONObject row = new JSONObject();
				row.put("path", stored.getString("path"));
				row.put("url", stored.getString("url"));
				data.add(row);
			}
			return data.isEmpty() ? PortalServer.state(0, "没有文件", null) : PortalServer.state(1, "上传成功", data);
		});
		server.route("c/api.inlcity/submitSP", call -> {
			if (call.param("access_token").isEmpty() || call.param("data").isEmpty()) {
				return PortalServer.state(0, "提交失败", null);
			}
			JSONObject application = JSON.parseObject(call.param("data"));
			JSONArray materials = application.getJSONArray("metail");
			for (int i = 0; materials != null && i < materials.size(); i++) {
				if (!uploaded(server, materials.getJSONObject(i).getString("FILE_PATH"))) {
					return PortalServer.state(0, "材料未上传", null);
				}
			}
			application.put("receiveNum", new SimpleDateFormat("yyyyMMdd").format(new Date())
					+ String.format("%06d", server.table("applications").size() + 1));
			application.put("password", String.format("%06d", RANDOM.nextInt(1000000)));
			application.put("user", server.user(call));
			application.put("time", System.currentTimeMillis());
			server.table("applications").add(application);
			JSONObject data = new JSONObject();
			data.put("receiveNum", application.getString("receiveNum"));
			data.put("password", application.getString("password"));
			return PortalServer.state(1, "提交成功", data);
		});
		server.route("c/api.inlcity/addFavorite", call -> {
			if (call.param("ucid").isEmpty()) {
				return PortalServer.state(0, "未登录", null);
			}
			if (favorite(server, call.param("ucid"), call.param("sxbm")) == null) {
				JSONObject row = new JSONObject();
				for (String key : Arrays.asList("sxbm", "sxid", "sxmc", "ucid")) {
					row.put(key, call.param(key));
				}
				row.put("time", System.currentTimeMillis());
				server.table("itemFavorites").add(row);
			}
			return PortalServer.state(1, "收藏成功", null);
		});
		server.route("c/api.inlcity/delFavorite", call -> {
			JSONObject row = favorite(server, call.param("ucid"), call.param("itemCode"));
			if (row == null) {
				return PortalServer.state(0, "未收藏该事项", null);
			}
			server.table("itemFavorites").remove(row);
			return PortalServer.state(1, "取消收藏成功", null);
		});
		server.route("c/api.icity/getStarLevelEvaluationByItem", call -> {
			List<String> types = Arrays.asList(call.param("evaluate_type").split(","));
			JSONArray found = new JSONArray();
			for (JSONObject evaluation : server.table("evaluations")) {
				if ((call.param("region_id").isEmpty() || call.param("region_id").equals(evaluation.getString("region_id")))
						&& (call.param("evaluate_type").isEmpty() || types.contains(evaluation.getString("evaluate_type")))) {
					found.add(evaluation);
				}
			}
			int limit = call.param("limit").isEmpty() ? found.size() : Integer.parseInt(call.param("limit"));
			int from = Math.min(found.size(), (Math.max(1, call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"))) - 1) * limit);
			JSONObject reply = new JSONObject();
			reply.put("state", 1);
			reply.put("total", found.size());
			reply.put("data", found.subList(from, Math.min(found.size(), from + limit)));
			return reply.toJSONString();
		});
	}

	private static boolean uploaded(PortalServer server, String path) {
		for (JSONObject upload : server.table("uploads")) {
			if (upload.getString("path").equals(path)) {
				return true;
			}
		}
		return false;
	}

	/** The user's favourite of the item, or null; the matter list marks its rows with it. */
	static JSONObject favorite(PortalServer server, String ucid, String code) {
		for (JSONObject row : server.table("itemFavorites")) {
			if (row.getString("ucid").equals(ucid) && row.getString("sxbm").equals(code)) {
				return row;
			}
		}
		return null;
	}
}
