/*
 * Stand-in for the okhttputils library: a GET whose params go into the query.
 */
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

	@Override
	protected Request.Builder newRequest() {
		HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
		}
		return new Request.Builder().url(httpUrl.build()).get();
	}
}
