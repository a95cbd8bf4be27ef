package com.caldanor.xian.base.net;

import android.content.Context;

import com.caldanor.xian.base.app.MyApplication;

/**
 * The values the portal's pages and requests take along: the user's position and the access token.
 */
public class RequestParamUtil {

	public static double getLat() {
		return MyApplication.get().getUserinfoLat();
	}

	public static double getlng() {
		return MyApplication.get().getUserinfoLng();
	}

	public static double getLat(Context context) {
		return getLat();
	}

	public static double getlng(Context context) {
		return getlng();
	}

	/** The access token, as the access_token header sends it. */
	public static String getHeader() {
		return MyApplication.get().getAccessToken();
	}

	public static String getHeader(Context context) {
		return getHeader();
	}
}
