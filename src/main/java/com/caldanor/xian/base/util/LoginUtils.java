package com.caldanor.xian.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.user.LoginActivity;

/**
 * The way into the login screens and back out of them.
 */
public class LoginUtils {

	public static boolean isLogin(Context context) {
		return MyApplication.get().getIsLogin();
	}

	/** Opens the login screen; from names the screen or tab to return to afterwards. */
	public static void jumptoLoginFromDetail(Activity activity, String from) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("comefrom", from);
		activity.startActivity(intent);
	}

	/**
	 * Closes the login screens and returns to from: that screen when it is an activity, else the
	 * main screen whose tab it is.
	 */
	public static void jumpLoginBack(Activity activity, String from) {
		Intent intent = new Intent(activity, MainActivity.class);
		try {
			Class<?> target = from == null ? null : Class.forName(from);
			if (target != null && Activity.class.isAssignableFrom(target)) {
				intent.setClass(activity, target);
			}
		} catch (ClassNotFoundException e) {
			// not a class of the app: back to the main screen
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
