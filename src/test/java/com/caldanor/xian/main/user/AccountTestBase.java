/*
 * Shared helpers for the account tests: building intents for a screen, clicking views, and reading
 * or adding rows in the server's tables, including polling for a sent verify code.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.Md5Util;

/** Starting the account screens, typing, clicking, and reading the server's accounts and codes. */
public abstract class AccountTestBase extends ServerTest {

	/**
	 * Class name passed as the comefrom extra when a login screen is opened.
	 */
	static final String FROM = "com.caldanor.xian.main.user.fragment.HomePageUserLoginFragment";

	/**
	 * Extras are key-value pairs in order, so intent(X, "comefrom", FROM, "strPhone", "139...")
	 * adds two string extras; an odd count makes extras[i + 1] go out of bounds.
	 */
	static Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(MyApplication.get(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The latest verify code the server sent to the phone, once it sent one. */
	String code(String phone) throws Exception {
		// Polls until a row for the phone exists, then returns the code from the first matching
		// row in table order.
		waitFor(() -> row("verifyCodes", "phone", phone) != null);
		return row("verifyCodes", "phone", phone).getString("code");
	}

	/**
	 * Linear scan that returns the first row whose field equals value, or null if there is none;
	 * value must not be null.
	 */
	JSONObject row(String table, String field, String value) {
		for (JSONObject row : server.table(table)) {
			if (value.equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	JSONObject account(String loginName, String mobile, String userType, String password) throws Exception {
		JSONObject account = new JSONObject();
		// The ucid is built from the login name, so account("lisi", ...) gets u-lisi, and the
		// password is stored only as its MD5 code.
		account.put("ucid", "u-" + loginName);
		account.put("loginName", loginName);
		account.put("mobile", mobile);
		account.put("userName", "张三");
		account.put("userType", userType);
		account.put("md5", Md5Util.GetMD5Code(password));
		server.table("accounts").add(account);
		return account;
	}

	void assertBackTo(Activity activity, Class<?> screen) {
		assertTrue(activity.isFinishing());
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
