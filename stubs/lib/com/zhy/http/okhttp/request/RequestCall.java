/*
 * Stand-in for the okhttputils library: a built request, sent by execute on okhttp3's threads.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

	private final Request request;
	private long readTimeOut, writeTimeOut, connTimeOut;

	public RequestCall(Request.Builder builder) {
		this.request = builder.build();
	}

	public RequestCall readTimeOut(long millis) {
		readTimeOut = millis;
		return this;
	}

	public RequestCall writeTimeOut(long millis) {
		writeTimeOut = millis;
		return this;
	}

	public RequestCall connTimeOut(long millis) {
		connTimeOut = millis;
		return this;
	}

	/**
	 * A null callback fails here, while the library puts in a default callback that does nothing.
	 */
	public <T> void execute(final Callback<T> callback) {
		OkHttpClient client = OkHttpUtils.getOkHttpClient();
		if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
			OkHttpClient.Builder builder = client.newBuilder();
			if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
			if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
			if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
			client = builder.build();
		}
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				fail(callback, call, e);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final T value = callback.parseNetworkResponse(response);
					OkHttpUtils.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(value);
						}
					});
				} catch (Exception e) {
					fail(callback, call, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private static <T> void fail(final Callback<T> callback, final Call call, final Exception e) {
		OkHttpUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e);
			}
		});
	}
}
