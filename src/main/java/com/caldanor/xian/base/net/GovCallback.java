package com.caldanor.xian.base.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.Call;

/**
 * A request to the government portal, sent as soon as it is made; the reply's body goes to
 * onGovSuccess on the main thread, a failure to onGovError. The tags name the call in logs.
 */
public abstract class GovCallback {

	/** A GET of the url. */
	public GovCallback(String url, String tag) {
		OkHttpUtils.get().url(url).build().execute(new Reply());
	}

	/** A POST of the JSON object's keys as form fields. */
	public GovCallback(String url, String tag, String tag2, JSONObject data) {
		PostFormBuilder post = OkHttpUtils.post().url(url);
		if (data != null) {
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				post.addParams(key, String.valueOf(data.opt(key)));
			}
		}
		post.build().execute(new Reply());
	}

	public abstract void onGovSuccess(String response);

	public abstract void onGovError(Call call, Exception e);

	private class Reply extends StringCallback {
		@Override
		public void onResponse(String response) {
			onGovSuccess(response);
		}

		@Override
		public void onError(Call call, Exception e) {
			onGovError(call, e);
		}
	}
}
