/*
 * Robolectric tests that seed rows into the server's tables with add, start each screen with
 * start, and then drive the pull-to-refresh layout by hand. Touches come from drag, which opens a
 * gesture, and release, which ends it. After each step the tests wait on views or on recorded
 * server calls. SCREENS, TABLES, NAMES and SEXES are parallel arrays, so index i of each belongs
 * to the same screen, and add and every test use that index as the screen number. Together the
 * tests check the header, paging by twelve, that pulls end when a reply fails, and the result
 * codes a closed detail page sends back.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.common.NewsActivity;
import com.caldanor.xian.main.government.ConsultDetailActivity;
import com.caldanor.xian.main.user.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


/** 我的咨询, 我收藏的政务, 我收藏的新闻 and 我的评论: header, weather, paged lists, consult detail; pulls of 留言 too. */
public class MyCollectionTest extends ServerTest {

	/**
	 * Index 0 is the only screen whose rows open ConsultDetailActivity; rows of indexes 1 to 3
	 * open NewsActivity for a result.
	 */
	private static final Class<?>[] SCREENS = {MyCollectionConsultActivity.class, MyCollectionGovActivity.class,
			MyCollectionNewsActivity.class, MyCommentActivity.class};
	/**
	 * Indexes 1 and 2 share the "favorites" table. add tells their rows apart only by the "type"
	 * field it writes.
	 */
	private static final String[] TABLES = {"consults", "favorites", "favorites", "comments"};
	/**
	 * Screens 0 and 3 both look up the my_comment ids for the header name, and SEXES repeats that
	 * pattern for the sex icon.
	 */
	private static final int[] NAMES = {R.id.my_comment_name, R.id.my_collection_gov_name, R.id.my_collection_news_name, R.id.my_comment_name};
	private static final int[] SEXES = {R.id.my_comment_sex, R.id.my_collection_gov_sex, R.id.my_collection_news_sex, R.id.my_comment_sex};

	/**
	 * The unchecked cast lets one helper start any SCREENS entry. It sets the intent's component,
	 * so callers pass an Intent that holds only extras. setup() runs create, start and resume
	 * before the activity is returned.
	 */
	@SuppressWarnings("unchecked")
	private Activity start(Class<?> screen, Intent intent) {
		return (Activity) Robolectric.buildActivity((Class<Activity>) screen, intent.setClass(MyApplication.get(), screen)).setup().get();
	}

	/** One row of the screen's table for the user: a consult, a gov favourite, a news favourite or a comment. */
	private void add(int screen, String user, int n) {
		String table = TABLES[screen];
		JSONObject row = new JSONObject();
		row.put("user", user);
		// The id is the table name plus n: screen 0 with n = 1 gives "consults1", which the
		// consult row click later sends as consultId.
		row.put("id", table + n);
		row.put("title", "标题" + n);
		row.put("content", "内容" + n);
		row.put("deptNo", "610100101");
		// Times are n minutes in milliseconds, so n = 13 gives 780000.
		row.put("time", n * 60000L);
		row.put("type", screen == 1 ? "gov" : "news");
		row.put("itemId", "n101");
		// On the two favourite screens every row gets the same fixed item id, "m1001" for gov or
		// "n101" for news. The row-click test expects exactly these ids in the NewsActivity
		// intent.
		if ("favorites".equals(table)) {
			row.put("id", screen == 1 ? "m1001" : "n101");
		}
		server.table(table).add(row);
	}

	/**
	 * Sends a DOWN at y = from, then a MOVE for each value in to, all at x = 50. Each MOVE's event
	 * time is 50 ms after the one before, so drag(v, 20, 60, 70) sends events at t, t+50 and
	 * t+100. No UP is sent, so the gesture stays open until release.
	 */
	private static void drag(View view, float from, float... to) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (float y : to) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
	}

	/**
	 * A lone UP at y ends the gesture that drag opened; its times come fresh from uptimeMillis.
	 */
	private static void release(View view, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void headerShowsTheUserFromTheExtraOrTheServerAndTheCityWeather() throws Exception {
		loginAs("u1");
		JSONObject profile = new JSONObject();
		profile.put("user", "u1");
		profile.put("nickName", "小李");
		profile.put("sex", "女");
		server.table("userProfiles").add(profile);
		MyApplication.get().setChoiceCityName("雁塔区");
		UserInfoBean passed = new UserInfoBean();
		passed.setNickName("老王");
		passed.setSex("男");
		// Even indexes (0 and 2) pass the UserInfoBean extra and expect "老王" with the man icon.
		// Odd indexes (1 and 3) pass none and expect the server profile's "小李" with the female
		// icon.
		for (int i = 0; i < SCREENS.length; i++) {
			Intent intent = new Intent();
			if (i % 2 == 0) {
				intent.putExtra("userInfoBean", passed);
			}
			Activity activity = start(SCREENS[i], intent);
			TextView temp = activity.findViewById(R.id.tv_user_fragment_topbar_tmp);
			// The weather arrives asynchronously, so the test waits on the temperature text before
			// it checks the icon.
			waitFor(() -> "3℃~12℃".equals(temp.getText().toString()));
			ImageView weather = activity.findViewById(R.id.iv_user_fragment_topbar_weather);
			assertEquals(R.drawable.weather_sunny, shadowOf(weather.getDrawable()).getCreatedFromResId());
			TextView name = activity.findViewById(NAMES[i]);
			waitFor(() -> name.getText().length() > 0);
			assertEquals(i % 2 == 0 ? "老王" : "小李", name.getText().toString());
			ImageView sex = activity.findViewById(SEXES[i]);
			assertEquals(View.VISIBLE, sex.getVisibility());
			assertEquals(i % 2 == 0 ? R.drawable.user_man : R.drawable.user_female, shadowOf(sex.getDrawable()).getCreatedFromResId());
			// Leaving by back press must report result code 201 on every one of the four screens.
			activity.onBackPressed();
			assertEquals(201, shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void listsLoadPagesOfTwelveRefreshAndLoadMoreUntilTheLastPage() throws Exception {
		loginAs("u1");
		for (int i = 0; i < SCREENS.length; i++) {
			// Thirteen rows for u1 are one more than a page of twelve. The u2 row must never
			// appear, so page one shows 12 rows plus the footer holder (13), and page two adds one
			// row (14).
			for (int n = 1; n <= 13; n++) {
				add(i, "u1", n);
			}
			add(i, "u2", 14);
			Activity activity = start(SCREENS[i], new Intent());
			ListView list = activity.findViewById(R.id.can_content_view);
			TextView header = activity.findViewById(R.id.can_refresh_header);
			View refresh = activity.findViewById(R.id.refresh);
			// twelve rows and the footer holder
			waitFor(() -> list.getAdapter().getCount() == 13);
			assertTrue(server.calls().stream().anyMatch(c -> "12".equals(c.param("limit")) && "1".equals(c.param("page"))));

			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			// A 50 px drag from 20 to 70 only reaches the pull label. The next drag is a new
			// gesture that goes to 320 and is released, which refreshes page one, so the count
			// stays 13.
			drag(refresh, 20, 60, 70);
			assertEquals(activity.getString(R.string.canrefresh_header_pull_str), header.getText().toString());
			drag(refresh, 20, 120, 320);
			release(refresh, 320);
			waitFor(() -> activity.getString(R.string.canrefresh_header_complete).equals(header.getText().toString()));
			assertEquals(13, list.getAdapter().getCount());

			// The holder at position 12 wraps the footer as its first child. The footer stays GONE
			// until the pull up at the list's end brings in page two.
			View footer = ((android.view.ViewGroup) list.getAdapter().getView(12, null, list)).getChildAt(0);
			assertEquals(View.GONE, footer.getVisibility());
			list.setSelection(12);
			shadowOf(Looper.getMainLooper()).idle();
			drag(refresh, 320, 200, 0);
			release(refresh, 0);
			waitFor(() -> list.getAdapter().getCount() == 14);
			assertEquals(View.VISIBLE, footer.getVisibility());
			assertTrue(server.calls().stream().anyMatch(c -> "2".equals(c.param("page"))));
			activity.finish();
		}
		// u3 owns no comments, so the comment screen shows its home_msg_noData view inside a
		// visible parent.
		loginAs("u3");
		Activity empty = start(MyCommentActivity.class, new Intent());
		waitFor(() -> empty.findViewById(R.id.home_msg_noData) != null);
		assertEquals(View.VISIBLE, ((View) empty.findViewById(R.id.home_msg_noData).getParent()).getVisibility());
	}

	/** Pulls the list down at its top or up at its end and lets go. */
	private void pull(View refresh, ListView list, boolean down) {
		list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(refresh, down ? 20 : 320, down ? 120 : 200, down ? 320 : 0);
		release(refresh, down ? 320 : 0);
	}

	@Test
	public void pullsEndOnAFailedCallOrAReplyThatIsNoPage() throws Exception {
		loginAs("u1");
		// FeedbackActivity is added as a fifth screen, and paths lists each screen's route in the
		// same order.
		Class<?>[] screens = {SCREENS[0], SCREENS[1], SCREENS[2], SCREENS[3], FeedbackActivity.class};
		String[] paths = {"cust/myConsults", "cust/myGov", "cust/favoriteNews", "cust/comments", "cust/feedBacks"};
		// weather and user replies that are no JSON leave the top bar as it is
		server.route("owc/homeWeather", call -> "晴");
		server.route("cust/detail", call -> "小李");
		for (int i = 0; i < screens.length; i++) {
			for (int n = 1; n <= 13; n++) {
				// The fifth screen's rows go to "feedbacks" and carry only user and msg.
				if (i < SCREENS.length) {
					add(i, "u1", n);
				} else {
					JSONObject item = new JSONObject();
					item.put("user", "u1");
					item.put("msg", "留言" + n);
					server.table("feedbacks").add(item);
				}
			}
			Activity activity = start(screens[i], new Intent());
			ListView list = activity.findViewById(R.id.can_content_view);
			View refresh = activity.findViewById(R.id.refresh);
			waitFor(() -> list.getAdapter().getCount() >= 12);
			// load more, then refresh: on a failed call, then on a reply that is no page
			for (int k = 0; k < 4; k++) {
				// k = 0 loads more on a null reply, k = 1 refreshes on a null reply, k = 2 loads
				// more on "没有列表" and k = 3 refreshes on it. Even k pulls up at the end and watches
				// the footer; odd k pulls down at the top and watches the header.
				String reply = k < 2 ? null : "没有列表";
				server.route(paths[i], call -> reply);
				View shown = activity.findViewById(k % 2 == 0 ? R.id.can_refresh_footer : R.id.can_refresh_header);
				list.setSelection(k % 2 == 0 ? list.getAdapter().getCount() - 1 : 0);
				shadowOf(Looper.getMainLooper()).idle();
				drag(refresh, k % 2 == 0 ? 320 : 20, 170, k % 2 == 0 ? 0 : 320);
				release(refresh, k % 2 == 0 ? 0 : 320);
				// The indicator must be visible right after release and then go back to GONE, so
				// the pull ends even when the reply is bad.
				assertEquals(View.VISIBLE, shown.getVisibility());
				waitFor(() -> shown.getVisibility() == View.GONE);
			}
			activity.finish();
		}
	}

	@Test
	public void consultRowOpensTheDetailWhoseCloseEndsTheList() throws Exception {
		loginAs("u1");
		add(0, "u1", 1);
		Activity activity = start(MyCollectionConsultActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.can_content_view);
		// One consult row plus the footer holder makes 2.
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConsultDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("consults1", opened.getStringExtra("consultId"));

		Activity detail = start(ConsultDetailActivity.class, opened);
		TextView title = detail.findViewById(R.id.tv_consult_title);
		waitFor(() -> "标题1".equals(title.getText().toString()));
		assertEquals("西安市市场监督管理局", ((TextView) detail.findViewById(R.id.tv_consult_dept)).getText().toString());
		detail.findViewById(R.id.comment_header_righttitle).performClick();
		// Closing the detail through its right title sets result 104. Feeding 104 back to the list
		// screen makes it finish.
		assertEquals(104, shadowOf(detail).getResultCode());

		shadowOf(activity).receiveResult(opened, 104, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void govNewsAndCommentRowsOpenTheirItemsPageWhoseCloseReturns104() throws Exception {
		loginAs("u1");
		// ids and types are read at i - 1 because the loop starts at screen 1 and skips the
		// consult screen.
		String[] ids = {"m1001", "n101", "n101"};
		String[] types = {"gov", "news", "news"};
		for (int i = 1; i < SCREENS.length; i++) {
			add(i, "u1", 1);
			Activity activity = start(SCREENS[i], new Intent());
			ListView list = activity.findViewById(R.id.can_content_view);
			waitFor(() -> list.getAdapter().getCount() == 2);
			shadowOf(list).performItemClick(0);
			ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(104, opened.requestCode);
			assertEquals(NewsActivity.class.getName(), opened.intent.getComponent().getClassName());
			assertEquals(ids[i - 1], opened.intent.getStringExtra("id"));
			assertEquals(types[i - 1], opened.intent.getStringExtra("type"));

			Activity news = start(NewsActivity.class, opened.intent);
			// the item's detail came: its comment count badge stands beside the comment icon
			waitFor(() -> ((ViewGroup) news.findViewById(R.id.detail_comment_iv).getParent()).getChildCount() > 1);
			news.findViewById(R.id.comment_header_left).performClick();
			assertEquals(104, shadowOf(news).getResultCode());
			shadowOf(activity).receiveResult(opened.intent, 104, null);
			// After the 104 result, only the news favourites screen (i == 2) stays open; the gov
			// and comment screens finish.
			assertEquals(i != 2, activity.isFinishing());
		}
	}
}
