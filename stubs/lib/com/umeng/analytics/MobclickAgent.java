/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): an analytics service,
 * so a plain stand-in that records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
