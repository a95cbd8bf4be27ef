package com.caldanor.xian.base.app;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.caldanor.xian.base.util.AppLog;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup;
import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup.CityItem;
import com.caldanor.xian.main.government.model.HomeModuleItem;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: holds the user and app state in SharedPreferences behind the getters and
 * setters the screens call, and sets up the HTTP client every request goes through.
 */
public class MyApplication extends Application {

	/** System property naming the server that takes every request, e.g. http://127.0.0.1:8899. */
	public static final String SERVER_SETTING = "xian.server";

	private static MyApplication instance;

	public AppLog logger;

	private SharedPreferences prefs;

	public static MyApplication get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = getSharedPreferences("xian", Context.MODE_PRIVATE);
		logger = AppLog.HLog();
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.cookieJar(new SessionCookieJar())
				.addInterceptor(new ServerInterceptor())
				.build();
		OkHttpUtils.initClient(client);
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new ClientDownloader(client)).build());
		} catch (IllegalStateException e) {
			// set by an earlier start of the app in this process; its client reads the same setting
		}
	}

	/** Picasso loads its images through the app's client, so they too go to the set server. */
	static class ClientDownloader implements Downloader {
		private final OkHttpClient client;

		ClientDownloader(OkHttpClient client) {
			this.client = client;
		}

		@Override
		public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
			okhttp3.Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new ResponseException(response.code() + " " + uri, networkPolicy, response.code());
			}
			return new Downloader.Response(response.body().byteStream(), false, response.body().contentLength());
		}

		@Override
		public void shutdown() {
		}
	}

	/** Sends each request to the server named by the xian.server setting, keeping path and query. */
	static class ServerInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			String server = System.getProperty(SERVER_SETTING);
			if (server != null && server.length() > 0) {
				HttpUrl target = HttpUrl.get(server);
				request = request.newBuilder().url(request.url().newBuilder()
						.scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
			}
			return chain.proceed(request);
		}
	}

	/** Keeps the session cookies of the user's login for the app's run, per host. */
	static class SessionCookieJar implements CookieJar {
		private final Map<String, List<Cookie>> cookies = new HashMap<>();

		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
			List<Cookie> kept = new ArrayList<>();
			for (Cookie cookie : loadForRequest(url)) {
				boolean replaced = false;
				for (Cookie fresh : received) {
					replaced |= fresh.name().equals(cookie.name());
				}
				if (!replaced) {
					kept.add(cookie);
				}
			}
			kept.addAll(received);
			cookies.put(url.host(), kept);
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> list = cookies.get(url.host());
			return list == null ? new ArrayList<Cookie>() : list;
		}

		synchronized void clear() {
			cookies.clear();
		}
	}

	/** Forgets the session cookies the client keeps, so that the next calls go out as nobody. */
	public void clearCookies() {
		((SessionCookieJar) OkHttpUtils.getOkHttpClient().cookieJar()).clear();
	}

	String getValue(String key) {
		return prefs.getString(key, "");
	}

	void putValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	boolean getFlag(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	void putFlag(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getAccessToken() {
		return getValue("accessToken");
	}

	public String getDeviceToken() {
		return getValue("deviceToken");
	}

	public boolean getIsLogin() {
		return getFlag("isLogin", false);
	}

	public void setIsLogin(boolean isLogin) {
		putFlag("isLogin", isLogin);
	}

	public String getLoginPhone() {
		return getValue("loginPhone");
	}

	public String getLoginPhoneNum() {
		return getLoginPhone();
	}

	public void setLoginPhone(String phone) {
		putValue("loginPhone", phone);
	}

	/**
	 * The user id. Context already has a getUserId() (the Android user's number), so this value is
	 * read under the other names.
	 */
	public String getUid() {
		return getValue("userId");
	}

	public String getUcid() {
		return getUid();
	}

	public String getUserIdString() {
		return getUid();
	}

	public String getCurrentUserId() {
		return getUid();
	}

	public String getUserId_2() {
		return getUid();
	}

	public void setUserId(String userId) {
		putValue("userId", userId);
	}

	public String getNickName() {
		return getValue("nickName");
	}

	public void setNickName(String nickName) {
		putValue("nickName", nickName);
	}

	public String getRealName() {
		return getValue("realName");
	}

	public void setRealName(String realName) {
		putValue("realName", realName);
	}

	public String getUserCard() {
		return getValue("userCard");
	}

	public void setUserCard(String userCard) {
		putValue("userCard", userCard);
	}

	public void setUserPass(String userPass) {
		putValue("userPass", userPass);
	}

	public void setUserType(String userType) {
		putValue("userType", userType);
	}

	public void setSex(String sex) {
		putValue("sex", sex);
	}

	/** Keeps the serialized CustomerInfo of the logged-in user. */
	public void saveCustObject(String custObject) {
		putValue("custObject", custObject);
	}

	/** The chosen city's code; the whole city (西安市) until one is picked. */
	public String getBannerRegionId() {
		return prefs.getString("regionId", "610100000000");
	}

	public String getChoiceCityCode() {
		return getBannerRegionId();
	}

	public String getRegisterid() {
		return getBannerRegionId();
	}

	public void setBannerRegionId(String regionId) {
		putValue("regionId", regionId);
	}

	public void setChoiceCityCode(String cityCode) {
		setBannerRegionId(cityCode);
	}

	public String getChoiceCityName() {
		return prefs.getString("cityName", "西安市");
	}

	public String getCityName() {
		return getChoiceCityName();
	}

	public void setChoiceCityName(String cityName) {
		putValue("cityName", cityName);
	}

	public double getUserinfoLat() {
		Location location = lastLocation();
		return location == null ? 0 : location.getLatitude();
	}

	public double getUserinfoLng() {
		Location location = lastLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/** The device's last known position, from GPS or else the network; null when there is none. */
	private Location lastLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public String getRefreshTime() {
		return getValue("refreshTime");
	}

	public String getCommentId() {
		return getValue("commentId");
	}

	public void setCommentId(String commentId) {
		putValue("commentId", commentId);
	}

	public String getCommentText() {
		return getValue("commentText");
	}

	public void setCommentText(String commentText) {
		putValue("commentText", commentText);
	}

	public boolean getUserBottomCountUpdateFlag(boolean defaultValue) {
		return getFlag("userBottomCountUpdate", defaultValue);
	}

	public void setUserBottomCountUpdateFlag(boolean flag) {
		putFlag("userBottomCountUpdate", flag);
	}

	public boolean getConsultUpdateFlagTwo() {
		return getFlag("consultUpdateTwo", false);
	}

	public void setConsultUpdateFlagTwo(boolean flag) {
		putFlag("consultUpdateTwo", flag);
	}

	public void setConsultUpdateFlag(boolean flag) {
		putFlag("consultUpdate", flag);
	}

	public void setCommitUpdateFlag(boolean flag) {
		putFlag("commitUpdate", flag);
	}

	public void setBannerNews(String json) {
		putValue("bannerNews", json);
	}

	public void setUserScrollviewPostion(int position) {
		prefs.edit().putInt("userScrollPosition", position).apply();
	}

	/** The names of the open cities, in the order of their codes (getOpenCityListCode). */
	public List<String> getOpenCityList() {
		return JSON.parseArray(prefs.getString("openCityList", "[]"), String.class);
	}

	/** Keeps the names of the cities of the groups. */
	public void setOpenCityList(ArrayList<CityGroup> groups) {
		putValue("openCityList", JSON.toJSONString(cityValues(groups, false)));
	}

	/** The region codes of the open cities, in the order of their names (getOpenCityList). */
	public List<String> getOpenCityListCode() {
		return JSON.parseArray(prefs.getString("openCityListCode", "[]"), String.class);
	}

	/** Keeps the region codes of the cities of the groups. */
	public void setOpenCityListCode(ArrayList<CityGroup> groups) {
		putValue("openCityListCode", JSON.toJSONString(cityValues(groups, true)));
	}

	private static List<String> cityValues(List<CityGroup> groups, boolean codes) {
		List<String> values = new ArrayList<>();
		for (CityGroup group : groups) {
			for (CityItem city : group.getList()) {
				values.add(codes ? city.getCode() : city.getTitle());
			}
		}
		return values;
	}

	/**
	 * Opens the page of a tapped home page cell: its url (a path on the portal when it starts with
	 * "/"); a cell with no url opens nothing. from goes to the page as its comefrom.
	 */
	public void clickEvent(HomeModuleItem item, Context context, String from) {
		String url = item.getUrl();
		if (StringUtils.isBlank(url)) {
			return;
		}
		if (url.startsWith("/")) {
			url = "http://services.example" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.putExtra("comefrom", from);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
