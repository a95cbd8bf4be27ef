/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp): the members the app calls, handing
 * each request on to okhttp3 and each reply to the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static volatile OkHttpClient client;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Sets the client every request goes through. */
	public static void initClient(OkHttpClient okHttpClient) {
		client = okHttpClient;
	}

	public static OkHttpClient getOkHttpClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}
}
