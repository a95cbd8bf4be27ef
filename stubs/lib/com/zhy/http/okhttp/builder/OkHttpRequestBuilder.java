/*
 * Stand-in for the okhttputils library: what GET and POST builders share.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

	protected String url;
	protected final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, String> headers = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public T url(String url) {
		this.url = url;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T addParams(String key, String value) {
		params.put(key, value);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T params(Map<String, String> values) {
		// Merges the values into the params already added, unlike okhttputils, whose params()
		// replaces the whole map.
		if (values != null) {
			params.putAll(values);
		}
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T addHeader(String key, String value) {
		headers.put(key, value);
		return (T) this;
	}

	public RequestCall build() {
		Request.Builder request = newRequest();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.header(header.getKey(), header.getValue());
		}
		return new RequestCall(request);
	}

	protected abstract Request.Builder newRequest();
}
