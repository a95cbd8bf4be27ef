/*
 * Static helpers for Android devices and views: a UUID string built from hashed telephony and
 * settings identifiers, the status bar height read from the system dimension resource, and layout
 * changes that size a title bar view to the status bar.
 */
package com.caldanor.xian.base.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caldanor.xian.R;

import java.util.UUID;

public class DeviceUtils {
	// 由 IMEI、SIM 序列号和 ANDROID_ID 的哈希值组成设备 UUID
	public static String getDEVICE_ID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null return into the text "null", so the hash always
		// receives a string.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(HashUtils.FNVHash1(androidId),
				((long) HashUtils.FNVHash1(tmDevice) << 32)
						| HashUtils.FNVHash1(tmSerial));
		return deviceUuid.toString();
	}

	/**
	 * 获取状态栏高度，取不到时返回 0
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, and the method then returns 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v
					.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	/************
	 * API 19 及以上时显示该视图并将其高度设为状态栏高度，否则隐藏
	 */
	public static void initMarginTopWithStatusBarHeight(View mTitleBarView,
			Context context) {
		// A null context also takes the hiding branch.
		if (Build.VERSION.SDK_INT >= 19 && context != null) {
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleBarView.setBackgroundResource(R.color.title_bg_color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mTitleBarView.getLayoutParams());
			lp.height = DeviceUtils.getStatusBarHeight(context);
			mTitleBarView.setLayoutParams(lp);
		} else {
			mTitleBarView.setVisibility(View.GONE);
		}
	}
}
