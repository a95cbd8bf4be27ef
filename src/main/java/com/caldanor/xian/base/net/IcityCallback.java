package com.caldanor.xian.base.net;

import android.content.Context;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.ResponseParser;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

/**
 * A request to the portal, sent as soon as it is made. The reply's body is classified by
 * ResponseParser and handed to onIcityResponse on the main thread; a failure goes to onIcityError.
 */
public abstract class IcityCallback {

	private final Context context;
	private final boolean showProgress;
	private final boolean showErrorToast;

	/** isPost: a POST of the params as a form, else a GET with them in the query. */
	public IcityCallback(boolean isPost, Context context, String url, Map<String, String> params) {
		this(isPost, false, context, url, params, true, true);
	}

	/** sendToken: the app's access token goes along as the access_token header. */
	public IcityCallback(boolean isPost, Context context, String url, Map<String, String> params, boolean sendToken) {
		this(isPost, false, context, url, params, true, sendToken);
	}

	/**
	 * showProgress: a progress dialog shows until the reply; showErrorToast: an error reply shows
	 * its text in a toast.
	 */
	public IcityCallback(boolean isPost, boolean showProgress, Context context, String url,
			Map<String, String> params, boolean showErrorToast, boolean sendToken) {
		this.context = context;
		this.showProgress = showProgress;
		this.showErrorToast = showErrorToast;
		if (showProgress) {
			ProgressDialogManager.getInstance().showProgressDialog(context, "", context.getString(R.string.progressing));
		}
		OkHttpRequestBuilder<?> request = isPost ? OkHttpUtils.post() : OkHttpUtils.get();
		request.url(url).params(params);
		if (sendToken) {
			request.addHeader("access_token", MyApplication.get().getAccessToken());
		}
		request.build().execute(new Reply());
	}

	/** Uploads a file as the multipart part named part. */
	public IcityCallback(Context context, String part, String fileName, File file, String url) {
		this.context = context;
		this.showProgress = false;
		this.showErrorToast = true;
		OkHttpUtils.post().url(url).addFile(part, fileName, file).build().execute(new Reply());
	}

	public abstract void onIcityResponse(int code, String response);

	public abstract void onIcityError(Call call, Exception e);

	private class Reply extends StringCallback {
		@Override
		public void onResponse(String response) {
			if (showProgress) {
				ProgressDialogManager.getInstance().closeProgressDialog();
			}
			onIcityResponse(new ResponseParser(context, showErrorToast).parseData(response), response);
		}

		@Override
		public void onError(Call call, Exception e) {
			if (showProgress) {
				ProgressDialogManager.getInstance().closeProgressDialog();
			}
			onIcityError(call, e);
		}
	}
}
