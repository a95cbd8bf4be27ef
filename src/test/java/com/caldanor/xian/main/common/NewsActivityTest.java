/*
 * Drives the detail activity for news, hot news and government items against the fake server from
 * ServerTest, which records calls and keeps tables such as favorites and comments. Helpers start a
 * session, store an access token, open the activity from an Intent with id and type extras, and
 * read back its WebView URL, comment badge and favourite icon. Robolectric does not launch started
 * activities, so screens the detail page starts, like the comment writer and list, are built by
 * hand from the recorded Intents, and their results are fed back with receiveResult. Each test
 * that needs login sets it explicitly.
 */
package com.caldanor.xian.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.view.BadgeView;
import com.caldanor.xian.main.common.view.SharePopupWindow;
import com.caldanor.xian.main.user.LoginActivity;
import com.caldanor.xian.main.government.HallDetailActivity;
import com.caldanor.xian.main.government.route.RouteActivity;
import com.caldanor.xian.server.PortalServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Call;

/** The news and government detail page: its page, comment count, favourite, comments and share. */
public class NewsActivityTest extends ServerTest {

	/** Logs the app in as the user through a test-only route that starts the session. */
	private void login(String user) throws Exception {
		// Calling this route makes the server open a session for the given user; the empty body is
		// all the callback needs.
		server.route("test/login", call -> {
			server.login(call, user);
			return "";
		});
		// A one-element array lets the anonymous callback set a flag that the waitFor lambda can
		// read, since captured locals must be effectively final.
		boolean[] done = new boolean[1];
		OkHttpUtils.get().url("http://portal.example/test/login").build().execute(new StringCallback() {
			@Override
			public void onResponse(String response) {
				done[0] = true;
			}

			// Nothing sets the flag on error, so a failed request leaves waitFor's condition
			// false.
			@Override
			public void onError(Call call, Exception e) {
			}
		});
		waitFor(() -> done[0]);
		// The app's logged-in flag is set separately from the server session.
		MyApplication.get().setIsLogin(true);
	}

	private NewsActivity open(String type, String id) throws Exception {
		// The token is stored before the activity starts because it becomes the token=tok1
		// parameter of the loaded page URL. apply updates the in-memory preferences at once, so
		// the activity sees the value even though the disk write is asynchronous.
		RuntimeEnvironment.getApplication().getSharedPreferences("xian", 0).edit().putString("accessToken", "tok1").apply();
		// These coordinates reappear as lat=34.25 and lng=108.5 in the government page URL and as
		// the lat parameter of the gov/govDetail call.
		locateAt(34.25, 108.5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
	}

	/**
	 * Looks among the comment icon's siblings for the BadgeView and returns its text. It returns
	 * null until a badge has been attached, which is why tests wait for a non-null value before
	 * reading the count.
	 */
	private static String badge(Activity activity) {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.detail_comment_iv).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return ((TextView) frame.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	private static int image(Activity activity, int id) {
		// getCreatedFromResId gives the drawable resource the image was loaded from, so tests can
		// tell the collected icon from the uncollected one by id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String url(Activity activity) {
		// Null when the WebView has loaded nothing, which the offline case relies on.
		return shadowOf((WebView) activity.findViewById(R.id.detail_webview)).getLastLoadedUrl();
	}

	@Test
	public void newsShowsPageCountAndFavouriteAndReloadsAfterNetworkFailure() throws Exception {
		login("u1");
		NewsActivity news = open("news", "n101");
		assertEquals("https://news.example/appsTest/news/news.html?id=n101&token=tok1", url(news));
		waitFor(() -> badge(news) != null);
		assertEquals("0", badge(news));
		assertEquals(View.VISIBLE, news.findViewById(R.id.detail_bottom).getVisibility());
		assertEquals(R.drawable.detail_uncollection, image(news, R.id.detail_collection));

		// The favourite icon toggles: this tap adds the item, and the later tap on the same
		// activity removes it. The toast text marks when each server round trip has finished.
		news.findViewById(R.id.detail_collection).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.detail_collection, image(news, R.id.detail_collection));
		assertEquals("u1", server.table("favorites").get(0).getString("user"));
		assertEquals("news", server.table("favorites").get(0).getString("type"));
		// A second activity for the same item must also show the collected icon, so the state is
		// read back from the server and not carried over from the first activity.
		NewsActivity again = open("news", "n101");
		waitFor(() -> badge(again) != null);
		assertEquals(R.drawable.detail_collection, image(again, R.id.detail_collection));

		// The tap goes to the first activity, whose icon still shows collected, so this tap
		// removes the favourite.
		news.findViewById(R.id.detail_collection).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.detail_uncollection, image(news, R.id.detail_collection));
		assertTrue(server.table("favorites").isEmpty());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored before the reload.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the activity shows its failure view instead of loading the page.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		NewsActivity offline = open("news", "n102");
		assertEquals(View.VISIBLE, offline.findViewById(R.id.web_fail_view_ll).getVisibility());
		assertEquals(null, url(offline));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Retries after the network is restored. The main looper is idled so that work posted by
		// the tap runs before the assertions.
		offline.findViewById(R.id.web_fail_loadingTv).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, offline.findViewById(R.id.web_fail_view_ll).getVisibility());
		assertEquals("https://news.example/appsTest/news/news.html?id=n102&token=tok1", url(offline));
	}

	@Test
	public void hotNewsOpensTheNewsPageWhoseLinksToOtherSitesLeaveTheView() throws Exception {
		// Opened without logging in, yet the URL still carries token=tok1 because open stores the
		// token in preferences itself.
		NewsActivity news = open("hotNews", "n101");
		assertEquals("https://news.example/appsTest/news/news.html?id=n101&token=tok1", url(news));
		WebView page = news.findViewById(R.id.detail_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The installed client is called directly: a link on the same news host returns true and
		// is loaded into the same WebView, as the next assertion shows.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://news.example/appsTest/news/news.html?id=n102"));
		assertEquals("https://news.example/appsTest/news/news.html?id=n102", url(news));
		// A link to another host also returns true, but it leaves the WebView's URL unchanged and
		// starts an ACTION_VIEW intent for that link instead.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/page"));
		assertEquals("https://news.example/appsTest/news/news.html?id=n102", url(news));
		Intent view = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://other.example/page", view.getDataString());
	}

	@Test
	public void favouriteTappedWhenTheDetailIsUnreadableAddsIt() throws Exception {
		login("u1");
		// The detail route answers with text that is not JSON, so the bottom bar and favourite
		// must still work when the detail cannot be parsed.
		server.route("news/n101", call -> "服务维护中");
		NewsActivity news = open("news", "n101");
		waitFor(() -> news.findViewById(R.id.detail_bottom).getVisibility() == View.VISIBLE);
		news.findViewById(R.id.detail_collection).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("n101", server.table("favorites").get(0).getString("id"));
	}

	@Test
	public void govItemOpensWithLocationAndItsLinksOpenHallAndRoute() throws Exception {
		NewsActivity gov = open("gov", "m1001");
		// For government items the page comes from the portal host, and the located lat and lng
		// follow the token.
		assertEquals("https://portal.example/app/gov/govDetails_2.1.1.15.html?id=m1001&token=tok1&lat=34.25&lng=108.5", url(gov));
		waitFor(() -> badge(gov) != null);
		// The first recorded gov/govDetail call is found by path; it must carry the item id as
		// govId and the located latitude.
		PortalServer.Call detail = server.calls().stream().filter(call -> call.path.equals("gov/govDetail")).findFirst().get();
		assertEquals("m1001", detail.param("govId"));
		assertEquals("34.25", detail.param("lat"));
		assertEquals(R.drawable.detail_uncollection, image(gov, R.id.detail_collection));

		// The activity registers a JavaScript interface named Control, and calling its methods
		// directly does what a script in the page would do.
		NewsActivity.ControlBridge bridge = (NewsActivity.ControlBridge) shadowOf((WebView) gov.findViewById(R.id.detail_webview))
				.getJavascriptInterface("Control");
		bridge.getDetail("101");
		Intent hall = shadowOf(gov).getNextStartedActivity();
		assertEquals(HallDetailActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals("101", hall.getStringExtra("id"));
		assertEquals("gov", hall.getStringExtra("type"));
		assertEquals("西安市市场监督管理局", hall.getStringExtra("content"));
		// goNavi takes longitude first and latitude second, so the second argument, 34.3416,
		// arrives as the route's lat extra.
		bridge.goNavi(108.9398, 34.3416);
		Intent route = shadowOf(gov).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(34.3416, route.getDoubleExtra("lat", 0), 1e-9);
	}

	@Test
	public void commentIsSentStoredAndCountedEmptyOneIsRefusedAndDraftIsKept() throws Exception {
		// While logged out, tapping the comment field opens LoginActivity, with this activity's
		// class name as comefrom, instead of the comment writer.
		NewsActivity loggedOut = open("news", "n101");
		loggedOut.findViewById(R.id.detail_comment_et).performClick();
		Intent login = shadowOf(loggedOut).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(NewsActivity.class.getName(), login.getStringExtra("comefrom"));

		login("u1");
		NewsActivity news = open("news", "n101");
		waitFor(() -> "0".equals(badge(news)));
		news.findViewById(R.id.detail_comment_et).performClick();
		Intent write = shadowOf(news).getNextStartedActivity();
		CommentActivity empty = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
		empty.findViewById(R.id.comment_header_righttitle).performClick();
		// Sending an empty comment is refused with the comment_say string.
		assertEquals(empty.getString(R.string.comment_say), ShadowToast.getTextOfLatestToast());
		type(empty, R.id.comment_et, "办事很方便");
		// Going back after typing finishes the writer without storing anything.
		empty.findViewById(R.id.iv_common_back).performClick();
		assertTrue(empty.isFinishing());
		assertTrue(server.table("comments").isEmpty());

		// A second writer built from the same intent shows the text typed into the first, so the
		// unsent draft survives between them.
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
		assertEquals("办事很方便", text(comment, R.id.comment_et));
		comment.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(comment::isFinishing);
		// Result code 110 is handed back to the detail page, and receiving it moves the badge from
		// 0 to 1.
		assertEquals(110, shadowOf(comment).getResultCode());
		assertEquals("办事很方便", server.table("comments").get(0).getString("comment"));
		assertEquals("n101", server.table("comments").get(0).getString("itemId"));
		assertEquals("u1", server.table("comments").get(0).getString("user"));
		shadowOf(news).receiveResult(write, 110, null);
		waitFor(() -> "1".equals(badge(news)));
	}

	@Test
	public void commentListShowsTheItemsCommentsAndSendsAReply() throws Exception {
		login("u1");
		// This profile row gives user u1 the nickname 小王, which the list shows as the comment's
		// author and the reply uses as its prefix.
		server.table("userProfiles").add(JSONObject.parseObject("{\"user\":\"u1\",\"nickName\":\"小王\"}"));
		NewsActivity news = open("news", "n101");
		news.findViewById(R.id.detail_comment_iv).performClick();
		Intent listIntent = shadowOf(news).getNextStartedActivity();
		CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, listIntent).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.comment_list_empty).getVisibility());
		// One comment goes to gov item m1001 and one to n101, so the list for n101 must filter by
		// item and show only the second.
		CommentActivity first = Robolectric.buildActivity(CommentActivity.class, commentIntent("gov", "m1001")).setup().get();
		type(first, R.id.comment_et, "别的事项");
		first.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(first::isFinishing);
		CommentActivity second = Robolectric.buildActivity(CommentActivity.class, commentIntent("news", "n101")).setup().get();
		type(second, R.id.comment_et, "很好");
		second.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(second::isFinishing);

		list = Robolectric.buildActivity(CommentListActivity.class, listIntent).setup().get();
		ListView rows = list.findViewById(R.id.comment_list_lv);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// The ListView creates row views only when laid out, so it is measured and laid out by
		// hand before getChildAt.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		View row = rows.getChildAt(0);
		assertEquals("小王", text(row, R.id.comment_item_name));
		assertEquals("很好", text(row, R.id.comment_item_content));
		rows.performItemClick(row, 0, 0);
		Intent replyIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("小王", replyIntent.getStringExtra("userName"));
		CommentActivity reply = Robolectric.buildActivity(CommentActivity.class, replyIntent).setup().get();
		type(reply, R.id.comment_et, "同意");
		reply.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(reply::isFinishing);
		assertEquals(108, shadowOf(reply).getResultCode());
		// Index 2 is the reply: index 0 is the gov comment and index 1 is the n101 comment it
		// answers, whose id must appear as replyTo.
		JSONObject stored = server.table("comments").get(2);
		assertEquals("@小王: 同意", stored.getString("comment"));
		assertEquals("n101", stored.getString("itemId"));
		assertEquals(server.table("comments").get(1).getString("id"), stored.getString("replyTo"));
		// Feeding result 108 back makes the list reload and show both the comment and the reply.
		shadowOf(list).receiveResult(replyIntent, 108, null);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		list.onBackPressed();
		assertEquals(105, shadowOf(list).getResultCode());
	}

	@Test
	public void shareOpensThePopupOrLogin() throws Exception {
		NewsActivity loggedOut = open("news", "n101");
		loggedOut.findViewById(R.id.detail_share).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		login("u1");
		NewsActivity news = open("news", "n101");
		news.findViewById(R.id.detail_share).performClick();
		// The application shadow tracks the most recently shown PopupWindow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof SharePopupWindow && popup.isShowing());
		popup.getContentView().findViewById(R.id.detail_share_wx_ll).performClick();
		assertTrue(!popup.isShowing());
		// The started intent is a chooser, and the actual send intent sits inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://news.example/appsTest/news/newsShare.html?id=n101"));
	}

	/**
	 * Builds a CommentActivity intent directly with commentType comment, so comments can be posted
	 * on any item without opening its detail page.
	 */
	private static Intent commentIntent(String type, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("commentType", "comment");
		return intent;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
