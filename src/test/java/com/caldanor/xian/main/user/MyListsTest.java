/*
 * Robolectric tests for the me tab's grid and for the list screens that wrap a RecyclerView in a
 * RefreshLoadMoreLayout. Each test seeds server tables through stored, application or favorite,
 * starts a screen with start, and reads rows through list, row and text. loggedIn runs before each
 * test and marks u100 as logged in three ways: the application's login flag, its user id and the
 * server's login. Rows seeded for u200 check that other users' rows stay out of the lists. Some
 * tests first go through the writing screens, OnlineConsultActivity or WriteEvaluateActivity, so
 * that the list then shows what those screens stored.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.view.RefreshLoadMoreLayout;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.common.MessageListActivity;
import com.caldanor.xian.main.government.OnlineConsultActivity;
import com.caldanor.xian.main.government.whactivity.InvestmentDetailActivity;
import com.caldanor.xian.main.government.whactivity.WHhallh5Activity;
import com.caldanor.xian.main.government.whactivity.WriteEvaluateActivity;
import com.caldanor.xian.main.user.fragment.HomePageUserLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The me tab's grid, its lists (办件, 收藏, 消息, 咨询, 投诉, 评价) and the complaint detail page. */
public class MyListsTest extends ServerTest {

	/**
	 * A fixed epoch-millisecond time, used as the reply time and as a favourite's time. The tests
	 * compare it only after formatting it with day or SimpleDateFormat.
	 */
	private static final long REPLIED = 1700000000000L;

	@Before
	public void loggedIn() throws Exception {
		// The application's login flag, its user id and the server's login are set together,
		// because the screens read their user from the application.
		MyApplication.get().setIsLogin(true);
		MyApplication.get().setUserId("u100");
		loginAs("u100");
	}

	/**
	 * The generic bound returns the screen's own type, so tests can call its methods, such as
	 * onLoadMore and onRefresh, without a cast.
	 */
	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(MyApplication.get(), screen)).setup().get();
	}

	private static RecyclerView list(Activity activity) {
		// The cast relies on the layout with id rml holding a RecyclerView as its content view.
		return (RecyclerView) ((RefreshLoadMoreLayout) activity.findViewById(R.id.rml)).getContentView();
	}

	/**
	 * A RecyclerView attaches row views only during layout, so the list is measured exactly at 480
	 * by 2000 and laid out first. getChildAt then matches the adapter position only while the list
	 * sits at its top. It returns null when no row is laid out there, which the refresh test
	 * relies on.
	 */
	private static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String day(long time) {
		// Formats in the default time zone as yyyy/MM/dd, the date shape the consult and complaint
		// rows show. Favourite rows use yyyy-MM-dd instead.
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
	}

	/** A row as the consult routes store it. */
	private JSONObject stored(String table, String user, String title, long time) {
		JSONObject row = new JSONObject();
		// The id equals the title, so a title names a row uniquely only as long as no two rows
		// share it.
		row.put("id", title);
		row.put("user", user);
		row.put("title", title);
		row.put("content", title + "的内容");
		row.put("deptNo", "610100102");
		row.put("time", time);
		server.table(table).add(row);
		// The row is returned so callers can add reply, type or other fields after seeding.
		return row;
	}

	@Test
	public void consultSentByTheConsultScreenListsWithItsReply() throws Exception {
		OnlineConsultActivity consult = start(OnlineConsultActivity.class, new Intent());
		ListView departments = consult.findViewById(R.id.lv_consult_department);
		// The test waits for the two departments, then picks the first one before it fills in the
		// title and content.
		waitFor(() -> departments.getAdapter().getCount() == 2);
		departments.performItemClick(null, 0, 0);
		((TextView) consult.findViewById(R.id.title)).setText("社保转移");
		((TextView) consult.findViewById(R.id.content)).setText("如何转移");
		consult.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(consult::isFinishing);
		// The reply carries padding that the row must trim: the test expects "带身份证到窗口办理" without
		// spaces.
		server.table("consults").get(0).put("reply", " 带身份证到窗口办理 ");
		server.table("consults").get(0).put("replyTime", REPLIED);
		// This guestbook row has no "user" but has user_id u100 and type "2", and it is listed.
		// The type "10" row and u200's consult are not, which leaves exactly 2 rows.
		JSONObject advisory = stored("guestbook", null, "营业时间", 1000);
		advisory.put("type", "2");
		advisory.put("user_id", "u100");
		advisory.put("sxmc", "职业资格证书补办");
		stored("guestbook", null, "建议", 2000).put("type", "10");
		stored("consults", "u200", "别人的咨询", 3000);

		RecyclerView list = list(start(MyConsultActivity.class, new Intent()));
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		View replied = row(list, 0);
		View open = row(list, 1);
		assertEquals("社保转移", text(replied, R.id.cosult_title_tv));
		assertEquals("营业时间", text(open, R.id.cosult_title_tv));
		assertEquals("职业资格证书补办", text(open, R.id.consult_things));
		assertEquals(day(1000), text(open, R.id.consult_time));
		assertEquals("未回复", text(open, R.id.consult_state));
		assertEquals("已回复", text(replied, R.id.consult_state));
		// Clicking the state label of a replied row opens its reply block with the reply text and
		// day(REPLIED).
		replied.findViewById(R.id.consult_state).performClick();
		assertEquals(View.VISIBLE, replied.findViewById(R.id.consult_replay_rl).getVisibility());
		assertEquals("带身份证到窗口办理", text(replied, R.id.consult_replay_content));
		assertEquals(day(REPLIED), text(replied, R.id.consult_replay_time));
	}

	@Test
	public void complaintsListTheUsersRowsAndTheLabelTogglesTheReply() throws Exception {
		stored("complaints", "u200", "别人的投诉", 1000);
		JSONObject mine = stored("complaints", "u100", "排队久", 2000);
		mine.put("reply", "已增开窗口");
		mine.put("replyTime", REPLIED);

		RecyclerView list = list(start(MyComplainActivity.class, new Intent()));
		// Only u100's row is listed, so the count is 1 even though the table holds two rows.
		waitFor(() -> list.getAdapter().getItemCount() == 1);
		View row = row(list, 0);
		assertEquals("排队久", text(row, R.id.cosult_title_tv));
		assertEquals("排队久的内容", text(row, R.id.complain_content_tv_limit));
		assertEquals("已受理", text(row, R.id.complain_state));
		row.findViewById(R.id.complain_state).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.complain_replay_rl).getVisibility());
		assertEquals("已增开窗口", text(row, R.id.complain_replay_content));
		assertEquals("西安市人力资源和社会保障局", text(row, R.id.complain_replay_section_tv));
		assertEquals(day(REPLIED), text(row, R.id.complain_replay_time_tv));
		// A second click on the same label hides the reply again.
		row.findViewById(R.id.complain_state).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.complain_replay_rl).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRowBoundAgainShowsItsOwnItemWithItsReplyClosedOrNone() throws Exception {
		Class<?>[] screens = {MyComplainActivity.class, MyConsultActivity.class};
		String[] tables = {"complaints", "consults"};
		int[][] ids = {{R.id.complain_state, R.id.complain_replay_rl, R.id.complain_content_tv_limit},
				{R.id.consult_state, R.id.consult_replay_rl, R.id.consult_content_tv_limit}};
		for (int i = 0; i < screens.length; i++) {
			JSONObject replied = stored(tables[i], "u100", "排队久", 2000);
			replied.put("reply", "已增开窗口");
			replied.put("replyTime", REPLIED);
			stored(tables[i], "u100", "态度差", 1000);
			RecyclerView list = list(start((Class<Activity>) screens[i], new Intent()));
			waitFor(() -> list.getAdapter().getItemCount() == 2);
			RecyclerView.Adapter adapter = list.getAdapter();
			// The holder is created and bound by hand to imitate recycling. Position 0's reply is
			// opened, and then the same holder is bound to position 1.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
			adapter.bindViewHolder(holder, 0);
			View row = holder.itemView;
			row.findViewById(ids[i][0]).performClick();
			assertEquals(View.VISIBLE, row.findViewById(ids[i][1]).getVisibility());
			// Binding to position 1 must show 态度差 with the reply block GONE and the content
			// visible, so an open state does not carry over to another item.
			adapter.bindViewHolder(holder, 1);
			assertEquals("态度差", text(row, R.id.cosult_title_tv));
			assertEquals(View.GONE, row.findViewById(ids[i][1]).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(ids[i][2]).getVisibility());
			// On an item without a reply, clicking the state label leaves the reply block GONE.
			row.findViewById(ids[i][0]).performClick();
			assertEquals(View.GONE, row.findViewById(ids[i][1]).getVisibility());
		}
	}

	@Test
	public void evaluationWrittenForAMatterShowsInMyEvaluations() throws Exception {
		// u200's evaluation is seeded so the list must leave it out and show only the one written
		// below.
		stored("evaluations", "u200", "别人的评价", 1000).put("item_name", "别的事项");
		WriteEvaluateActivity write = start(WriteEvaluateActivity.class,
				new Intent().putExtra("item_id", "m1001").putExtra("item_name", "食品经营许可"));
		((RadioButton) write.findViewById(R.id.rb_good)).performClick();
		((TextView) write.findViewById(R.id.et_write_evaluate_content)).setText("办得很快");
		write.findViewById(R.id.tv_write_evaluate_finish).performClick();
		waitFor(write::isFinishing);

		RecyclerView list = list(start(MyEvaluateActivity.class, new Intent()));
		waitFor(() -> list.getAdapter().getItemCount() == 1);
		View row = row(list, 0);
		assertEquals("食品经营许可", text(row, R.id.evaluate_title));
		assertEquals("满意", text(row, R.id.evaluate_level));
		assertEquals("办得很快", text(row, R.id.evaluate_content));
	}

	@Test
	public void detailLoadsThePageOfItsFlagWithItsTitle() {
		// Each entry is the flag extra, the expected title and the page segment the URL must
		// contain.
		String[][] pages = {{"1", "我的建议", "adviseDetail"}, {"2", "我的投诉", "complainDetail"}, {"3", "我的咨询", "consultDetail"}};
		for (String[] page : pages) {
			MyComplaintDetailActivity detail = start(MyComplaintDetailActivity.class,
					new Intent().putExtra("flag", page[0]).putExtra("id", "g7"));
			assertEquals(page[1], ((TextView) detail.findViewById(R.id.title)).getText().toString());
			String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
			assertTrue(url.startsWith("https://"));
			// The URL's path from "mobile/" up to the '?' must be mobile/complaint/ followed by
			// the segment.
			assertEquals("mobile/complaint/" + page[2], url.substring(url.indexOf("mobile/"), url.indexOf('?')));
			// id must be the last query parameter, since the substring runs to the end of the URL.
			assertEquals("g7", url.substring(url.indexOf("&id=") + 4));
		}
	}

	@Test
	public void emptyListShowsNoContentAndPullingReloadsPageOne() throws Exception {
		MyComplainActivity activity = start(MyComplainActivity.class, new Intent());
		View empty = activity.findViewById(R.id.no_content);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// Loading more on an empty list still asks the server for page 2.
		activity.onLoadMore();
		waitFor(() -> "2".equals(server.calls().get(server.calls().size() - 1).param("page")));
		// The row is added only after that call, so only the pull-down refresh can bring it in.
		stored("complaints", "u100", "排队久", 2000);

		View layout = activity.findViewById(R.id.rml);
		long now = SystemClock.uptimeMillis();
		float[] ys = {20, 120, 320};
		// DOWN at 20, then MOVEs to 120 and 320 at 50 ms steps, and an UP at 320: a downward pull,
		// which reloads page one.
		for (int i = 0; i < ys.length; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 320, 0));
		waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		// The last recorded call asked for page 1, which shows the refresh started over rather
		// than going on to page 3.
		assertEquals("1", server.calls().get(server.calls().size() - 1).param("page"));
	}

	/** A drag on the layout from one height to another, as a finger does it. */
	private static void drag(View layout, float from, float to) {
		// Unlike a bare DOWN, this sends a full gesture with a MOVE at the midpoint. drag(rml,
		// 320, 20) passes through 170 to 20, an upward pull that loads more.
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void gridCellsOpenTheirScreensOrTheLoginFirst() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		waitFor(() -> main.findViewById(R.id.user_page_gv) != null);
		GridView grid = main.findViewById(R.id.user_page_gv);
		Class<?>[] screens = {MyBusinessActivity.class, MyCollectionActivity.class, MessageListActivity.class,
				MyConsultActivity.class, MyEvaluateActivity.class, MyComplainActivity.class};
		// The six cells are clicked in grid order. Logged in, each opens its screen; logged out,
		// each opens LoginActivity with comefrom set to HomePageUserLoginFragment's class name.
		for (int i = 0; i < screens.length; i++) {
			MyApplication.get().setIsLogin(true);
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			MyApplication.get().setIsLogin(false);
			grid.performItemClick(null, i, i);
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(HomePageUserLoginFragment.class.getName(), login.getStringExtra("comefrom"));
		}
	}

	@Test
	public void messageCellOpensTheNoticesWithTheirEmptyView() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		waitFor(() -> main.findViewById(R.id.user_page_gv) != null);
		((GridView) main.findViewById(R.id.user_page_gv)).performItemClick(null, 2, 2);
		Intent messages = shadowOf(main).getNextStartedActivity();
		Activity none = Robolectric.buildActivity(MessageListActivity.class, messages).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.home_list_empty).getVisibility());
		assertEquals("暂无消息", text(none.getWindow().getDecorView(), R.id.home_list_empty));
	}

	/** An application as submitSP stores it. */
	private JSONObject application(String user, int n) {
		JSONObject row = new JSONObject();
		// receiveNum and password are what a row click sends on as the id and pwd extras.
		row.put("receiveNum", "N" + n);
		row.put("password", "P" + n);
		row.put("itemId", "m" + n);
		row.put("itemName", "事项" + n);
		row.put("orgName", "西安市市场监督管理局");
		row.put("sqrxm", "张三");
		row.put("ucid", user);
		row.put("time", n * 60000L);
		server.table("applications").add(row);
		return row;
	}

	@Test
	public void applicationsListTenAPageWithStateLabelsAndOpenTheirProgress() throws Exception {
		// Eleven rows for u100 are one more than a page of ten. The u200 row is seeded so the list
		// must leave it out.
		for (int n = 1; n <= 11; n++) {
			application("u100", n);
		}
		application("u200", 12);
		// Index 10 is n = 11, the newest row. Its STATE is set to "99", which the test expects to
		// read 准予许可, while rows with no STATE read 待预审.
		server.table("applications").get(10).put("STATE", "99");
		MyBusinessActivity activity = start(MyBusinessActivity.class, new Intent());
		RecyclerView list = list(activity);
		waitFor(() -> list.getAdapter().getItemCount() == 10);
		// Position 0 holds n = 11, the row with the largest time.
		View newest = row(list, 0);
		assertEquals("事项11", text(newest, R.id.business_tv));
		assertEquals("西安市市场监督管理局", text(newest, R.id.business_section));
		assertEquals("准予许可", text(newest, R.id.business_state));
		assertEquals("待预审", text(row(list, 1), R.id.business_state));
		newest.performClick();
		Intent progress = shadowOf(activity).getNextStartedActivity();
		assertEquals(WHhallh5Activity.class.getName(), progress.getComponent().getClassName());
		assertEquals("ProgressAskActivity", progress.getStringExtra("comefrom"));
		assertEquals("N11", progress.getStringExtra("id"));
		assertEquals("P11", progress.getStringExtra("pwd"));

		// The upward drag loads page two, whose only u100 row, 事项1, lands at position 10.
		drag(activity.findViewById(R.id.rml), 320, 20);
		waitFor(() -> list.getAdapter().getItemCount() == 11);
		assertEquals("事项1", text(row(list, 10), R.id.business_tv));

		// all of them gone, a pull to refresh empties the list
		server.table("applications").clear();
		activity.onRefresh();
		waitFor(() -> activity.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		assertNull(row(list, 0));
	}

	/** A favourite as addFavorite stores it. */
	private void favorite(String user, String code, String name, long time) {
		JSONObject row = new JSONObject();
		row.put("sxbm", code);
		// sxid is "id-" plus the code, which the detail intent carries as "id" while the code goes
		// as "code".
		row.put("sxid", "id-" + code);
		row.put("sxmc", name);
		row.put("ucid", user);
		row.put("time", time);
		server.table("itemFavorites").add(row);
	}

	@Test
	public void favouriteOpensItsItemByNameAndCancelRemovesIt() throws Exception {
		// The favourite timed REPLIED is the newer one, so it is expected first.
		favorite("u100", "F1001", "食品经营许可", REPLIED);
		favorite("u100", "F1002", "餐饮服务许可", 1000);
		favorite("u200", "F1001", "食品经营许可", 2000);
		MyCollectionActivity activity = start(MyCollectionActivity.class, new Intent());
		RecyclerView list = list(activity);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		View first = row(list, 0);
		assertEquals("食品经营许可", text(first, R.id.collection_title));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(REPLIED)), text(first, R.id.collection_time_tv));
		first.findViewById(R.id.collection_details).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(InvestmentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("id-F1001", detail.getStringExtra("id"));
		assertEquals("F1001", detail.getStringExtra("code"));
		assertEquals("食品经营许可", detail.getStringExtra("item_name"));

		// The row leaves the adapter at once, before the toast. The server keeps u100's 餐饮服务许可 and
		// u200's copy of F1001, so the same code held by another user is untouched.
		first.findViewById(R.id.collection_cancel).performClick();
		assertEquals(1, list.getAdapter().getItemCount());
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.table("itemFavorites").size());
		assertEquals("餐饮服务许可", server.table("itemFavorites").get(0).getString("sxmc"));
		assertEquals("u200", server.table("itemFavorites").get(1).getString("ucid"));

		// the last one removed in its detail page, a pull to refresh empties the list
		server.table("itemFavorites").removeIf(row -> "u100".equals(row.getString("ucid")));
		activity.onRefresh();
		waitFor(() -> activity.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
