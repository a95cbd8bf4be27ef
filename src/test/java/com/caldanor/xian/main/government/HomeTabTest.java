/*
 * Builds MainActivity against the test server and tests its home tab: the banner and notice
 * marquee, the city picker that reloads the notices, and the entries with the intents they start.
 * It also covers the URLs the web screen loads for those entries, the progress query form and the
 * web screen's script bridge. start() is the shared first step: it stores the activity in main,
 * which marquee(), notices() and click() read, and waits until the notices have arrived. urlOf()
 * and page() build a web screen from a captured intent, so a test can follow an entry through to
 * the URL it loads. bridge() imitates the page's script calling in from its own thread.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aep.cloud.utils.SignatureUtils;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.common.MessageListActivity;
import com.caldanor.xian.main.common.SearchHomeActivity;
import com.caldanor.xian.main.government.fragment.HomeDynamicNewPageFragment;
import com.caldanor.xian.main.government.whactivity.InvestmentDetailActivity;
import com.caldanor.xian.main.government.whactivity.MoreNewsActivity;
import com.caldanor.xian.main.government.whactivity.NewsDetailActivity;
import com.caldanor.xian.main.government.whactivity.WHhallh5Activity;
import com.caldanor.xian.main.user.LoginActivity;
import com.caldanor.xian.main.user.fragment.HomePageUserLoginFragment;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 首页 tab: banner and notices, the city list, the entries, the web pages and their bridge. */
public class HomeTabTest extends ServerTest {

	/**
	 * Set by start(); every helper below reads it, so start() must run first in each test.
	 */
	private MainActivity main;

	private MainActivity start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The marquee has no children until the notices arrive, so each test begins after the
		// first load.
		waitFor(() -> marquee().getChildCount() > 0);
		return main;
	}

	private ViewGroup marquee() {
		return (ViewGroup) main.findViewById(R.id.gov_scrolltop);
	}

	private List<String> notices() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < marquee().getChildCount(); i++) {
			// Each marquee child is one notice row, and its text view is found by id.
			texts.add(((TextView) marquee().getChildAt(i).findViewById(R.id.scrolltop_news_tv)).getText().toString());
		}
		return texts;
	}

	private Intent click(int id) {
		// Returns the intent the click started, or null if none; each read takes that intent off
		// the record, so a later click is not confused with it.
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void bannerAndNoticesComeFromTheServer() throws Exception {
		start();
		MZBannerView<?> banner = main.findViewById(R.id.banner);
		waitFor(() -> banner.getViewPager().getAdapter() != null);
		// Three banner pages are served.
		assertEquals(3, banner.getViewPager().getAdapter().getCount());
		assertEquals(Arrays.asList("关于春节期间政务服务大厅办公时间调整的通知", "市政务服务中心开通周末预约办理服务的公告",
				"关于启用新版不动产登记申请表的通知", "社会保险业务系统升级暂停服务的公告", "关于开展“一网通办”满意度调查的通知"), notices());

		// Instantiates page 1 by hand so that its view exists; the test then takes the pager's
		// last child as that page.
		banner.getViewPager().getAdapter().instantiateItem(banner.getViewPager(), 1);
		View page = ((ViewGroup) banner.getViewPager()).getChildAt(banner.getViewPager().getChildCount() - 1);
		ImageView picture = page.findViewById(R.id.banner_image);
		// The picture arrives asynchronously, so the bitmap is awaited before its width is
		// checked.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		page.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("市政务服务中心自助服务区全新启用", detail.getStringExtra("infor_title"));
		// The tapped page hands its title and id to the detail screen.
		assertEquals("P002", detail.getStringExtra("item_id"));

		// pulled down with no notices on the server, the marquee says so
		server.seeded("home_contents").removeIf(row -> "通知公告".equals(row.getString("CNAME")));
		((HomeDynamicNewPageFragment) main.getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
		// With no notice rows left, the marquee shows a single placeholder entry.
		waitFor(() -> notices().equals(Arrays.asList("暂无公告")));
	}

	@Test
	public void aPickedCityShowsInTheTopBarAndTheNoticesReload() throws Exception {
		start();
		TextView city = main.findViewById(R.id.tv_fragment_topbar_left);
		// The default city before any pick.
		assertEquals("西安市", city.getText().toString());
		ExpandableListView cities = main.findViewById(R.id.home_page_gov_city_list);
		city.performClick();
		waitFor(() -> cities.getVisibility() == View.VISIBLE);
		// getChildView(0, 1) builds the second child of group 0 directly: one block with a group
		// title and its district cells.
		ViewGroup groups = (ViewGroup) cities.getExpandableListAdapter().getChildView(0, 1, false, null, cities);
		assertEquals("开发区", ((TextView) groups.findViewById(R.id.city_group_title)).getText().toString());

		// A newer notice is seeded before the pick so that the reload after it can be seen.
		JSONObject notice = new JSONObject();
		notice.put("NAME", "高新区政务服务中心延时服务公告");
		notice.put("CNAME", "通知公告");
		notice.put("CTIME", "2024-03-01 09:00:00");
		server.seeded("home_contents").add(notice);
		// The first cell of the first row of that block.
		View gaoxin = ((ViewGroup) ((ViewGroup) groups.findViewById(R.id.city_group_cells)).getChildAt(0)).getChildAt(0);
		assertEquals("高新区", ((TextView) gaoxin).getText().toString());
		gaoxin.performClick();
		assertEquals("高新区", city.getText().toString());
		assertEquals(View.GONE, cities.getVisibility());
		assertEquals("高新区", MyApplication.get().getChoiceCityName());
		// The reload puts the new notice first, because it is the newest.
		waitFor(() -> notices().get(0).equals("高新区政务服务中心延时服务公告"));
		// The marquee still holds five entries after one more notice was seeded, so it keeps at
		// most five.
		assertEquals(5, notices().size());
		// The hall entry's URL now carries the picked district's region id.
		assertTrue(urlOf(click(R.id.home_page_new_tv1)).contains("region_id=610191000000&"));
	}

	@Test
	public void eachEntryOpensItsScreenWithItsExtras() throws Exception {
		start();
		// These three entries open the web screen, each with its own comefrom and title.
		int[] ids = {R.id.home_page_new_tv1, R.id.home_page_new_tv3, R.id.ll_home_ll_4};
		String[][] pages = {{"HallActivity", "网上申报"}, {"QueneActivity", "预约排队"}, {"AgencyActivity", "在线投诉"}};
		for (int i = 0; i < ids.length; i++) {
			Intent page = click(ids[i]);
			assertEquals(WHhallh5Activity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i][0], page.getStringExtra("comefrom"));
			assertEquals(pages[i][1], page.getStringExtra("common_h5_title"));
		}
		// The eight theme entries pass comefrom GovApp and a position equal to their index, 0 to
		// 7.
		int[] themes = {R.id.home_page_new_tv5, R.id.home_page_new_tv6, R.id.home_page_new_tv7, R.id.home_page_new_tv8,
				R.id.home_page_new_tv9, R.id.home_page_new_tv10, R.id.home_page_new_tv11, R.id.home_page_new_tv12};
		String[] titles = {"准营准办", "职业资格", "生育收养", "交通出行", "医疗卫生", "设立变更", "住房保障", "更多"};
		for (int i = 0; i < themes.length; i++) {
			Intent page = click(themes[i]);
			assertEquals("GovApp", page.getStringExtra("comefrom"));
			assertEquals(titles[i], page.getStringExtra("common_h5_title"));
			assertEquals(i, page.getIntExtra("position", -1));
		}

		RecyclerView grid = main.findViewById(R.id.home_page_use_ingure);
		// The grid is never laid out, so a holder is created and bound to position 2 by hand, and
		// its item is clicked.
		RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
		grid.getAdapter().bindViewHolder(cell, 2);
		cell.itemView.performClick();
		Intent ignure = shadowOf(main).getNextStartedActivity();
		assertEquals(WHhallh5Activity.class.getName(), ignure.getComponent().getClassName());
		assertEquals("ignure", ignure.getStringExtra("comefrom"));
		assertEquals("交通违法", ignure.getStringExtra("common_h5_title"));
		assertEquals(2, ignure.getIntExtra("position", -1));

		// Not logged in, this entry opens login with the fragment's class name as comefrom; after
		// setIsLogin(true), the same entry opens the advisory screen.
		Intent login = click(R.id.home_page_new_tv2);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(HomePageUserLoginFragment.class.getName(), login.getStringExtra("comefrom"));
		MyApplication.get().setIsLogin(true);
		assertEquals(MyAdvisoryActivity.class.getName(), click(R.id.home_page_new_tv2).getComponent().getClassName());

		assertEquals(ProgressQueryActivity.class.getName(), click(R.id.home_page_new_tv4).getComponent().getClassName());
		Intent search = click(R.id.main_search_rl);
		assertEquals(SearchHomeActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("home", search.getStringExtra("type"));
		assertEquals(NewSearchActivity.class.getName(), click(R.id.search_news).getComponent().getClassName());
		Intent messages = click(R.id.iv_fragment_topbar_msg);
		assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
		// The message screen is started for a result with request code 2.
		assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
		assertEquals(MoreNewsActivity.class.getName(), click(R.id.home_page_new_inform_ll).getComponent().getClassName());
	}

	private String urlOf(Intent intent) {
		// Builds the web screen from the intent and reads the last URL loaded into its WebView.
		return shadowOf((WebView) page(intent).findViewById(R.id.webview_shedule)).getLastLoadedUrl();
	}

	private WHhallh5Activity page(Intent intent) {
		return Robolectric.buildActivity(WHhallh5Activity.class, intent).setup().get();
	}

	@Test
	public void aFailedServerTimeClosesTheProgressAndSaysSo() throws Exception {
		start();
		main.findViewById(R.id.tv_fragment_topbar_left).performClick();
		ExpandableListView cities = main.findViewById(R.id.home_page_gov_city_list);
		waitFor(() -> cities.getVisibility() == View.VISIBLE);
		// The server-time route is made to fail only after the city list is shown, so the first
		// load has already succeeded.
		server.route("c/api.inlcity/getDateTime", call -> null);
		((HomeDynamicNewPageFragment) main.getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
		waitFor(() -> "服务器异常,获取资讯列表失败！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// a picked city reloads the notices alone
		ViewGroup groups = (ViewGroup) cities.getExpandableListAdapter().getChildView(0, 1, false, null, cities);
		((ViewGroup) ((ViewGroup) groups.findViewById(R.id.city_group_cells)).getChildAt(0)).getChildAt(0).performClick();
		// Picking a city shows the progress dialog at once; it closes when the notice reload ends.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theWebPageLoadsTheUrlItsEntryPicks() throws Exception {
		// Set before start() so that the id appears in every URL built below.
		MyApplication.get().setUserId("u7");
		start();
		// The region id is that of the default city.
		assertEquals("http://portal.example/mobile/item/hall?region_id=610100000000&userId=u7",
				urlOf(click(R.id.home_page_new_tv1)));
		assertTrue(urlOf(click(R.id.home_page_new_tv3)).endsWith("/icityH/order/app-reserve.html"));
		// Only the prefix is fixed, because the token comes from the server.
		assertTrue(urlOf(click(R.id.ll_home_ll_4)).startsWith("https://portal.example/mobile/agency/agencyList?access_token="));
		// The theme title and the default region go into the query; the other parameters are left
		// empty.
		assertEquals("http://portal.example/mobile/place/itemList?page=&limit=&SearchName=&dept_id=&title_name=交通出行"
				+ "&pagemodel=&online=1&regionCode=610100000000&userId=u7", urlOf(click(R.id.home_page_new_tv8)));
		assertEquals("http://portal.example/mobile/item/themeService?region_id=610100000000&userId=u7",
				urlOf(click(R.id.home_page_new_tv12)));

		RecyclerView grid = main.findViewById(R.id.home_page_use_ingure);
		RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
		// Grid position 3 opens a signed URL.
		grid.getAdapter().bindViewHolder(cell, 3);
		cell.itemView.performClick();
		Uri signed = Uri.parse(urlOf(shadowOf(main).getNextStartedActivity()));
		assertEquals("/webapp/h5/index", signed.getPath());
		assertEquals("xa_budongchan", signed.getQueryParameter("appKey"));
		// The expected signature is recomputed from the URL's own timestamp, so the check does not
		// depend on the clock.
		assertEquals(SignatureUtils.getAppSignature("xa_budongchan", signed.getQueryParameter("timestamp"), "7d1a5e93c0f24b86"),
				signed.getQueryParameter("signature"));
	}

	@Test
	public void progressQueryRefusesEmptyFieldsAndOpensTheProgressPage() throws Exception {
		start();
		Activity query = Robolectric.buildActivity(ProgressQueryActivity.class, click(R.id.home_page_new_tv4)).setup().get();
		EditText id = query.findViewById(R.id.id_et);
		EditText pwd = query.findViewById(R.id.pwd_et);
		View commit = query.findViewById(R.id.bt_commit);
		// With both fields empty, the serial number is checked first.
		commit.performClick();
		assertEquals("流水号不能为空", ShadowToast.getTextOfLatestToast());
		id.setText(" SL2024001 ");
		// A password of spaces counts as empty, so the values are trimmed before the check.
		pwd.setText("   ");
		commit.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());

		pwd.setText("a&1");
		commit.performClick();
		// The id reaches the URL trimmed and the password URL-encoded, with & becoming %26.
		Intent progress = shadowOf(query).getNextStartedActivity();
		assertEquals("ProgressAskActivity", progress.getStringExtra("comefrom"));
		WHhallh5Activity page = page(progress);
		assertEquals("进度查询", ((TextView) page.findViewById(R.id.title_new)).getText().toString());
		assertEquals("https://portal.example/mobile/progress/progress?id=SL2024001&pwd=a%261",
				shadowOf((WebView) page.findViewById(R.id.webview_shedule)).getLastLoadedUrl());
		// The form stays open after starting the page.
		assertFalse(query.isFinishing());
	}

	/** Calls the bridge from another thread, as the page's script does. */
	private static void bridge(WHhallh5Activity page, String json) throws Exception {
		// An array holds the failure because a lambda can only capture effectively final locals.
		Throwable[] failure = new Throwable[1];
		// The bridge is called on a thread of its own, as a page's script calls in.
		Thread script = new Thread(() -> page.new JsBridge(page).bridgeToNative(json));
		script.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		script.start();
		// join() makes the exception handler's write visible before failure is read.
		script.join();
		if (failure[0] != null) {
			throw new AssertionError("the bridge failed on the script's thread", failure[0]);
		}
		// Runs what the bridge posted to the main thread before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theBridgeActsForThePageAndBackStepsThroughItsHistory() throws Exception {
		start();
		Intent intent = click(R.id.home_page_new_tv1);
		WHhallh5Activity page = page(intent);
		TextView title = page.findViewById(R.id.title_new);
		// While not logged in, the login message opens the login screen with this screen as
		// comefrom.
		bridge(page, "{type:'login'}");
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(WHhallh5Activity.class.getName(), login.getStringExtra("comefrom"));

		// The data field is itself a JSON string inside the message.
		bridge(page, "{type:'themename',data:\"{name:'住房公积金'}\"}");
		assertEquals("住房公积金", title.getText().toString());

		// the page has moved on to a second page
		WebView web = page.findViewById(R.id.webview_shedule);
		String first = shadowOf(web).getLastLoadedUrl();
		// Two history entries give the WebView a page to go back to.
		shadowOf(web).pushEntryToHistory(first);
		shadowOf(web).pushEntryToHistory("http://portal.example/mobile/item/detail");
		bridge(page, "{type:'matters',data:\"{title:'营业执照',code:'C01',id:'M9',name:'设立登记',collection:'1'}\"}");
		Intent matter = shadowOf(page).getNextStartedActivity();
		assertEquals(InvestmentDetailActivity.class.getName(), matter.getComponent().getClassName());
		// A matter opened from the page carries flag 3 and ifback true.
		assertEquals(Arrays.asList("营业执照", "C01", "M9", "设立登记", "3", "1"), Arrays.asList(matter.getStringExtra("title"),
				matter.getStringExtra("code"), matter.getStringExtra("id"), matter.getStringExtra("item_name"),
				matter.getStringExtra("flag"), matter.getStringExtra("iscollection")));
		assertTrue(matter.getBooleanExtra("ifback", false));

		// back from the matter, the page steps back one page
		shadowOf(page).receiveResult(matter, Activity.RESULT_CANCELED, null);
		assertEquals(first, web.getOriginalUrl());

		// back steps back in the page first, then closes the screen
		shadowOf(web).pushEntryToHistory("http://portal.example/mobile/item/detail");
		// onKeyDown returns true while there is history, and the screen stays open; the title also
		// changes back.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(first, web.getOriginalUrl());
		assertEquals("更多", title.getText().toString());
		assertFalse(page.isFinishing());
		// With no history left, the back icon closes the screen.
		page.findViewById(R.id.back_iv).performClick();
		assertTrue(page.isFinishing());

		// A fresh screen is built from the same intent, because the previous one is finishing.
		WHhallh5Activity closing = page(intent);
		bridge(closing, "{type:'close'}");
		assertTrue(closing.isFinishing());

		// the account data is taken only from the account centre's login page
		String zhlogin = "{type:'zhlogin',data:\"{phone:'13800000001',uid:'u42',account:'zhang',name:'张三',cardno:'610102199001011234'}\"}";
		WHhallh5Activity hall = page(intent);
		// Account data sent to a screen opened from the hall entry is ignored.
		bridge(hall, zhlogin);
		assertFalse(hall.isFinishing());
		assertFalse(MyApplication.get().getIsLogin());
		// comefrom login opens the account centre's login page.
		WHhallh5Activity account = page(new Intent(main, WHhallh5Activity.class).putExtra("comefrom", "login"));
		WebView accountWeb = account.findViewById(R.id.webview_shedule);
		// onPageStarted is called by hand with the loaded URL, as a real load would call it,
		// before the account data is sent.
		shadowOf(accountWeb).getWebViewClient().onPageStarted(accountWeb, shadowOf(accountWeb).getLastLoadedUrl(), null);
		bridge(account, zhlogin);
		// The account screen closes, and the application stores the login and the five account
		// fields.
		assertTrue(account.isFinishing());
		MyApplication app = MyApplication.get();
		assertTrue(app.getIsLogin());
		assertEquals(Arrays.asList("13800000001", "u42", "zhang", "张三", "610102199001011234"),
				Arrays.asList(app.getLoginPhone(), app.getUid(), app.getNickName(), app.getRealName(), app.getUserCard()));
		// Now logged in, the login message starts nothing.
		bridge(account, "{type:'login'}");
		assertNull("logged in, login opens nothing", shadowOf(account).getNextStartedActivity());
	}
}
