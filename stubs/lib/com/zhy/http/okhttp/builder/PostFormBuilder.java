/*
 * Stand-in for the okhttputils library: a POST of form fields, or multipart when a file is added.
 */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

	private final List<Object[]> files = new ArrayList<>();

	public PostFormBuilder addFile(String name, String fileName, File file) {
		files.add(new Object[]{name, fileName, file});
		return this;
	}

	@Override
	protected Request.Builder newRequest() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
			for (Object[] file : files) {
				// Every file part goes as application/octet-stream in this stub, while the library
				// guesses the type from the file name and uses octet-stream only as a fallback.
				multipart.addFormDataPart((String) file[0], (String) file[1],
						RequestBody.create(MediaType.parse("application/octet-stream"), (File) file[2]));
			}
			body = multipart.build();
		}
		return new Request.Builder().url(url).post(body);
	}
}
