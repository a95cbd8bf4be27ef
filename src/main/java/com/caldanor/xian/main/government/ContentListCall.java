package com.caldanor.xian.main.government;

import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.bean.NewsListBean;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.util.EncryptUtils;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.Call;

/**
 * A page of the portal's content list, asked for as the home page does: the server's time first,
 * then getContentListByPage with a token made from it and the given fields (cname, keyword,
 * limit, page, ...). The page goes to onList, a failure or an unreadable reply to onFail.
 */
public abstract class ContentListCall {

	public ContentListCall(final Map<String, String> params) {
		new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "time") {

			@Override
			public void onGovSuccess(String response) {
				String token = "";
				try {
					token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("validation", "1");
				params.put("access_token", token);
				new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getContentListByPage", "content", "content",
						new JSONObject(params)) {

					@Override
					public void onGovSuccess(String response) {
						NewsListBean page = JsonUtils.getObject(response, NewsListBean.class);
						if (page == null || page.getData() == null) {
							onFail();
						} else {
							onList(page);
						}
					}

					@Override
					public void onGovError(Call call, Exception e) {
						onFail();
					}
				};
			}

			@Override
			public void onGovError(Call call, Exception e) {
				onFail();
			}
		};
	}

	public abstract void onList(NewsListBean page);

	public abstract void onFail();
}
