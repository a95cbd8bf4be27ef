/*
 * The detail pages of the portal stand-in: a news item (seed "detail_news") or a government item
 * (the seed matters, with their department) with the session user's favourite and its comment
 * count, favourites ("favorites": user, type, id), comments and replies ("comments") on news,
 * government items, consults and complaints, and an item's comment list.
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class NewsRoutes {

	static void register(PortalServer server) {
		server.route("news/*", call -> item(server, call, "news"));
		server.route("gov/*", call -> item(server, call, "gov"));
		server.route("consult/addComment/*", call -> {
			String[] parts = call.path.split("/");
			return parts.length == 4 ? comment(server, call, parts[2], parts[3]) : null;
		});
	}

	/** news/{id}, news/{id}/newsView, gov/govDetail, {type}/{id}/(cancel)favorite|comments, {type}/addComment/{type}/{id}. */
	private static String item(PortalServer server, PortalServer.Call call, String type) {
		String[] parts = call.path.split("/");
		if (parts.length == 4 && parts[1].equals("addComment") && parts[2].equals(type)) {
			return comment(server, call, type, parts[3]);
		}
		if (type.equals("gov") && parts.length == 2 && parts[1].equals("govDetail")) {
			return detail(server, call, type, call.param("govId"));
		}
		if (parts.length == 2 && type.equals("news")) {
			return detail(server, call, type, parts[1]);
		}
		if (parts.length == 3 && parts[2].equals("newsView")) {
			// the page asks for every item's head; an item that is no news item has no picture
			JSONObject item = find(server, type, parts[1]);
			JSONObject header = new JSONObject();
			header.put("imgUrl", item == null ? null : item.getString("imgUrl"));
			return header.toJSONString();
		}
		if (parts.length != 3 || find(server, type, parts[1]) == null) {
			return null;
		}
		String id = parts[1];
		switch (parts[2]) {
		case "favorite":
		case "cancelFavorite":
			String user = server.user(call);
			if (user == null) {
				return PortalServer.error("701", "请先登录");
			}
			JSONObject favorite = favorite(server, user, type, id);
			if (parts[2].equals("favorite") && favorite == null) {
				favorite = new JSONObject();
				favorite.put("user", user);
				favorite.put("type", type);
				favorite.put("id", id);
				server.table("favorites").add(favorite);
			} else if (parts[2].equals("cancelFavorite") && favorite != null) {
				server.table("favorites").remove(favorite);
			}
			return "";
		case "comments":
			JSONArray items = new JSONArray();
			for (JSONObject comment : server.table("comments")) {
				if (comment.getString("type").equals(type) && comment.getString("itemId").equals(id)) {
					items.add(0, comment);
				}
			}
			JSONObject list = new JSONObject();
			list.put("items", items);
			list.put("hasNextPage", false);
			return list.toJSONString();
		default:
			return null;
		}
	}

	/** The seeded news item or government item (matter), or null. */
	static JSONObject find(PortalServer server, String type, String id) {
		for (JSONObject row : server.seeded(type.equals("news") ? "detail_news" : "matters")) {
			if (id.equals(row.getString(type.equals("news") ? "id" : "ITEM_ID"))) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject favorite(PortalServer server, String user, String type, String id) {
		for (JSONObject row : server.table("favorites")) {
			if (row.getString("user").equals(user) && row.getString("type").equals(type) && row.getString("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static String detail(PortalServer server, PortalServer.Call call, String type, String id) {
		JSONObject item = find(server, type, id);
		if (item == null) {
			return PortalServer.error("404", "内容不存在");
		}
		JSONObject body = new JSONObject();
		if (type.equals("news")) {
			body.put("title", item.getString("title"));
			body.put("source", item.getString("source"));
		} else {
			JSONObject matter = new JSONObject();
			matter.put("name", item.getString("NAME"));
			for (JSONObject department : server.seeded("departments")) {
				if (department.getString("CODE").equals(item.getString("DEPT_ID"))) {
					matter.put("orgName", department.getString("NAME"));
				}
			}
			body.put("item", matter);
		}
		String user = server.user(call);
		body.put("hasCollect", user != null && favorite(server, user, type, id) != null ? 1 : 0);
		int count = 0;
		for (JSONObject comment : server.table("comments")) {
			count += comment.getString("type").equals(type) && comment.getString("itemId").equals(id) ? 1 : 0;
		}
		body.put("commentCount", count);
		return body.toJSONString();
	}

	/**
	 * Stores the session user's comment on the item; a reply names the item in the param commentId
	 * and the comment it answers in the path.
	 */
	private static String comment(PortalServer server, PortalServer.Call call, String type, String pathId) {
		String user = server.user(call);
		if (user == null) {
			return PortalServer.error("701", "请先登录");
		}
		String itemId = call.param("commentId").isEmpty() ? pathId : call.param("commentId");
		boolean found = type.equals("news") || type.equals("gov") ? find(server, type, itemId) != null
				: server.table(type.equals("consults") ? "consults" : "complaints").stream()
						.anyMatch(row -> itemId.equals(row.getString("id")));
		if (!found || call.param("comment").trim().isEmpty()) {
			return PortalServer.error("400", found ? "评论内容不能为空" : "内容不存在");
		}
		JSONObject comment = new JSONObject();
		comment.put("id", String.valueOf(System.nanoTime()));
		comment.put("user", user);
		comment.put("userName", name(server, user));
		comment.put("type", type);
		comment.put("itemId", itemId);
		comment.put("replyTo", itemId.equals(pathId) ? "" : pathId);
		comment.put("comment", call.param("comment"));
		comment.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		server.table("comments").add(comment);
		return "";
	}

	/** The user's nickname, else the login name, else the user id. */
	private static String name(PortalServer server, String user) {
		for (String[] source : new String[][] {{"userProfiles", "user", "nickName"}, {"accounts", "ucid", "loginName"}}) {
			for (JSONObject row : server.table(source[0])) {
				if (user.equals(row.getString(source[1])) && row.getString(source[2]) != null) {
					return row.getString(source[2]);
				}
			}
		}
		return user;
	}
}
