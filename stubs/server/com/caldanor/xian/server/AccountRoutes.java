/*
 * The server stand-in's accounts: verify codes, login, registration and passwords. Accounts live in
 * the table "accounts" (ucid, loginName, mobile, userName, cardNo, userType "0" person / "1"
 * company, isRealName, checkPhone, md5: the MD5 of the password, its one stored form, which the
 * cust/ paths send as it is, c/api.uiauth and modifyPasswordByPhone in the app's EncryptUtils
 * transport form); verify codes in "verifyCodes" (phone, code, verified), the
 * texts sent by SMS in "sms" (phone, text).
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.base.util.Md5Util;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.UUID;

class AccountRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(PortalServer server) {
		server.route("c/api.icity/generateVerifyCode", call -> {
			String phone = call.param("mobilePhone").isEmpty() ? call.param("phoneNum") : call.param("mobilePhone");
			if (!phone.matches("1[3-9]\\d{9}")) {
				return PortalServer.error("400", "手机号码格式不正确");
			}
			StringBuilder code = new StringBuilder();
			for (int i = "shanxisms".equals(call.param("format")) ? 6 : 4; i > 0; i--) {
				code.append(RANDOM.nextInt(10));
			}
			server.table("verifyCodes").removeIf(row -> phone.equals(row.getString("phone")));
			JSONObject row = new JSONObject();
			row.put("phone", phone);
			row.put("code", code.toString());
			row.put("verified", false);
			server.table("verifyCodes").add(row);
			return PortalServer.state(1, "验证码已发送");
		});
		server.route("c/api.icity/verifyCode", call -> {
			for (JSONObject row : server.table("verifyCodes")) {
				if (row.getString("code").equals(call.param("VerifyCode"))) {
					row.put("verified", true);
					return PortalServer.state(1, "验证通过！");
				}
			}
			return PortalServer.state(0, "验证码错误");
		});
		// The app sends this new password in its EncryptUtils form.
		server.route("c/api.icity/modifyPasswordByPhone", call -> {
			String phone = call.param("phone");
			if (!server.table("verifyCodes").removeIf(row -> phone.equals(row.getString("phone")) && row.getBooleanValue("verified"))) {
				return PortalServer.state(0, "请先验证手机号码");
			}
			JSONObject account = find(server, "mobile", phone);
			if (account == null) {
				return PortalServer.state(0, "该手机号未注册");
			}
			account.put("md5", md5(call.param("password")));
			return PortalServer.state(1, "密码修改成功");
		});
		server.route("c/api.uiauth/executeAuth", call -> {
			if (call.param("access_token").isEmpty()) {
				return PortalServer.error("403", "缺少access_token");
			}
			switch (call.param("action")) {
				case "login":
					for (JSONObject account : server.table("accounts")) {
						if (account.getString("userType").equals(call.param("utype"))
								&& (call.param("account").equals(account.getString("loginName")) || call.param("account").equals(account.getString("mobile")))
								&& md5(call.param("password")).equals(account.getString("md5"))) {
							server.login(call, account.getString("ucid"));
							return PortalServer.state(1, "登录成功", data(account));
						}
					}
					return PortalServer.state(0, "用户名或密码错误");
				case "checkUserExist":
				case "checkCorpExist":
					String field = "1".equals(call.param("type")) ? "loginName"
							: "checkUserExist".equals(call.param("action")) && "2".equals(call.param("type")) ? "mobile" : "cardNo";
					int count = 0;
					for (JSONObject account : server.table("accounts")) {
						count += call.param("value").equals(account.getString(field)) ? 1 : 0;
					}
					JSONObject check = new JSONObject();
					check.put("state", "200");
					check.put("count", count);
					JSONObject reply = new JSONObject();
					reply.put("data", check);
					return reply.toJSONString();
				case "registerUser":
					String mobile = call.param("mobile");
					if (!server.table("verifyCodes").removeIf(row -> mobile.equals(row.getString("phone"))
							&& row.getString("code").equals(call.param("verifyCode")))) {
						return PortalServer.state(0, "验证码错误");
					}
					return create(server, call.param("login_name"), call.param("login_pwd"), call.param("user_name"),
							call.param("mobile"), call.param("card_no"), "0");
				case "registerCorp":
					JSONObject unit = JSON.parseArray(call.param("userJson")).getJSONObject(0);
					return create(server, unit.getString("unitaccount"), unit.getString("unitpasswd"), unit.getString("unitname"),
							"", unit.getString("unit_credentials_number"), "1");
				case "getSelfUserInfo":
				case "getCorpInfo":
					for (JSONObject account : server.table("accounts")) {
						if (call.param("value").equals(account.getString("mobile"))
								&& account.getString("userType").equals("getSelfUserInfo".equals(call.param("action")) ? "0" : "1")) {
							return PortalServer.state(1, "", data(account));
						}
					}
					return PortalServer.state(0, "用户不存在");
				case "updateUserPass":
					// uid is the login name, or the nickname the account's profile holds
					JSONObject account = find(server, "loginName", call.param("uid"));
					JSONObject profile = find(server.table("userProfiles"), "nickName", call.param("uid"));
					account = account != null || profile == null ? account : find(server, "ucid", profile.getString("user"));
					if (account == null) {
						return PortalServer.state(0, "用户不存在");
					}
					if (!md5(call.param("pass")).equals(account.getString("md5"))) {
						return PortalServer.state(0, "原密码错误");
					}
					account.put("md5", md5(call.param("repass")));
					return PortalServer.state(1, "密码修改成功！");
				default:
					return null;
			}
		});
		server.route("cust/quicklyLogin", call -> {
			String phone = call.param("mobile");
			if (!server.table("verifyCodes").removeIf(row -> phone.equals(row.getString("phone"))
					&& row.getString("code").equals(call.param("verifyCode")))) {
				return PortalServer.error("400", "验证码错误");
			}
			JSONObject account = findOrCreate(server, phone);
			server.login(call, account.getString("ucid"));
			return PortalServer.state(1, "登录成功", data(account));
		});
		server.route("cust/accountSecurityInfo", call -> {
			JSONObject account = find(server, "ucid", server.user(call));
			if (account == null) {
				return PortalServer.error("401", "请先登录");
			}
			JSONObject info = new JSONObject();
			info.put("custId", account.getString("ucid"));
			info.put("custName", account.getString("userName"));
			info.put("idCard", account.getString("cardNo"));
			info.put("checkPhone", account.getString("checkPhone"));
			info.put("mobilePhone", account.getString("mobile"));
			info.put("isRealName", "1".equals(account.getString("isRealName")) ? "1" : "0");
			info.put("isPassWord", account.getString("md5") != null ? "1" : "0");
			JSONObject reply = new JSONObject();
			reply.put("state", "1");
			reply.put("result", new JSONArray().fluentAdd(info));
			return reply.toJSONString();
		});
		server.route("cust/passWordRegister", call -> {
			if (!call.param("mobile").matches("1[3-9]\\d{9}") || call.param("passWord").isEmpty()) {
				return PortalServer.state(0, "手机号码或密码不正确");
			}
			JSONObject account = findOrCreate(server, call.param("mobile"));
			account.put("md5", call.param("passWord"));
			server.login(call, account.getString("ucid"));
			return PortalServer.state(1, "密码设置成功");
		});
		server.route("cust/changePassword", call -> {
			JSONObject account = find(server, "ucid", server.user(call));
			if (account == null) {
				return PortalServer.error("401", "请先登录");
			}
			if (account.getString("md5") != null && !account.getString("md5").equals(call.param("oldPassWord"))) {
				return PortalServer.state(0, "原密码错误");
			}
			account.put("md5", call.param("newPassWord"));
			return PortalServer.state(1, "密码设置成功");
		});
		server.route("cust/getUserPassword", call -> {
			String phone = call.param("mobile");
			JSONObject account = find(server, "mobile", phone);
			if (account == null) {
				return PortalServer.state(0, "该手机号未注册");
			}
			if (!server.table("verifyCodes").removeIf(row -> phone.equals(row.getString("phone"))
					&& row.getString("code").equals(call.param("verifyCode")))) {
				return PortalServer.state(0, "验证码错误");
			}
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
			}
			account.put("md5", Md5Util.GetMD5Code(password.toString()));
			JSONObject sms = new JSONObject();
			sms.put("phone", phone);
			sms.put("text", "您的新密码：" + password);
			server.table("sms").add(sms);
			return PortalServer.state(1, "密码已发送至" + phone);
		});
	}

	/** The latest verify code sent to the phone, or null. */
	static String code(PortalServer server, String phone) {
		JSONObject row = find(server.table("verifyCodes"), "phone", phone);
		return row == null ? null : row.getString("code");
	}

	static JSONObject find(PortalServer server, String field, String value) {
		return find(server.table("accounts"), field, value);
	}

	private static JSONObject find(Iterable<JSONObject> rows, String field, String value) {
		for (JSONObject row : rows) {
			if (value != null && value.equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject findOrCreate(PortalServer server, String phone) {
		JSONObject account = find(server, "mobile", phone);
		if (account == null) {
			account = new JSONObject();
			account.put("ucid", UUID.randomUUID().toString());
			account.put("loginName", phone);
			account.put("mobile", phone);
			account.put("userType", "0");
			server.table("accounts").add(account);
		}
		return account;
	}

	private static String create(PortalServer server, String loginName, String password, String userName,
			String mobile, String cardNo, String userType) throws Exception {
		if (find(server, "loginName", loginName) != null) {
			return PortalServer.state(0, "用户名已存在");
		}
		JSONObject account = new JSONObject();
		account.put("ucid", UUID.randomUUID().toString());
		account.put("loginName", loginName);
		account.put("md5", md5(password));
		account.put("userName", userName);
		account.put("mobile", mobile);
		account.put("cardNo", cardNo);
		account.put("userType", userType);
		server.table("accounts").add(account);
		return PortalServer.state(1, "注册成功");
	}

	/**
	 * The MD5 of a password sent in the app's EncryptUtils form, turned back into its text: each
	 * UTF-8 byte's two hex digits, each sent as the character 'p' + digit ('o' for 15).
	 */
	private static String md5(String sent) throws Exception {
		String digits = URLDecoder.decode(sent, "UTF-8");
		byte[] text = new byte[digits.length() / 2];
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			text[i / 2] = (byte) (digit(digits.charAt(i)) << 4 | digit(digits.charAt(i + 1)));
		}
		return Md5Util.GetMD5Code(new String(text, "UTF-8"));
	}

	private static int digit(char sent) {
		return sent == 'o' ? 15 : sent - 'p';
	}

	/** The login reply's account, in the portal's upper-case field names. */
	private static JSONObject data(JSONObject account) {
		JSONObject data = new JSONObject();
		data.put("UCID", account.getString("ucid"));
		data.put("LOGIN_NAME", account.getString("loginName"));
		data.put("MOBILE", account.getString("mobile"));
		data.put("USER_NAME", account.getString("userName"));
		data.put("CARD_NO", account.getString("cardNo"));
		data.put("USER_TYPE", account.getString("userType"));
		return data;
	}
}
