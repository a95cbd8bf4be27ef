package com.caldanor.xian.base.net;

import android.content.Context;

import com.caldanor.xian.base.app.MyApplication;

/**
 * The chosen city and the user's position, as the requests send them.
 */
public class CityUtils {

	public static String getCityCode(Context context) {
		return MyApplication.get().getChoiceCityCode();
	}

	public static String getCityName(Context context) {
		return MyApplication.get().getChoiceCityName();
	}

	public static double getLat(Context context) {
		return MyApplication.get().getUserinfoLat();
	}

	public static double getlng(Context context) {
		return MyApplication.get().getUserinfoLng();
	}
}
