package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.view.RefreshLoadMoreLayout;
import com.caldanor.xian.main.government.OnlineConsultActivity;
import com.caldanor.xian.main.government.whactivity.WriteEvaluateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 我的咨询, 我的投诉, 我的评价 and the complaint detail page. */
public class MyListsTest extends ServerTest {

	private static final long REPLIED = 1700000000000L;

	@Before
	public void loggedIn() throws Exception {
		MyApplication.get().setIsLogin(true);
		MyApplication.get().setUserId("u100");
		MyApplication.get().setBannerRegionId("610100");
		loginAs("u100");
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(MyApplication.get(), screen)).setup().get();
	}

	private static RecyclerView list(Activity activity) {
		return (RecyclerView) ((RefreshLoadMoreLayout) activity.findViewById(R.id.rml)).getContentView();
	}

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
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
	}

	/** A row as the consult routes store it. */
	private JSONObject stored(String table, String user, String title, long time) {
		JSONObject row = new JSONObject();
		row.put("id", title);
		row.put("user", user);
		row.put("title", title);
		row.put("content", title + "的内容");
		row.put("deptNo", "610100102");
		row.put("time", time);
		server.table(table).add(row);
		return row;
	}

	@Test
	public void consultSentByTheConsultScreenListsWithItsReply() throws Exception {
		OnlineConsultActivity consult = start(OnlineConsultActivity.class, new Intent());
		ListView departments = consult.findViewById(R.id.lv_consult_department);
		waitFor(() -> departments.getAdapter().getCount() == 2);
		departments.performItemClick(null, 0, 0);
		((TextView) consult.findViewById(R.id.title)).setText("社保转移");
		((TextView) consult.findViewById(R.id.content)).setText("如何转移");
		consult.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(consult::isFinishing);
		server.table("consults").get(0).put("reply", " 带身份证到窗口办理 ");
		server.table("consults").get(0).put("replyTime", REPLIED);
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
		row.findViewById(R.id.complain_state).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.complain_replay_rl).getVisibility());
	}

	@Test
	public void evaluationWrittenForAMatterShowsInMyEvaluations() throws Exception {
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
		String[][] pages = {{"1", "我的建议", "adviseDetail"}, {"2", "我的投诉", "complainDetail"}, {"3", "我的咨询", "consultDetail"}};
		for (String[] page : pages) {
			MyComplaintDetailActivity detail = start(MyComplaintDetailActivity.class,
					new Intent().putExtra("flag", page[0]).putExtra("id", "g7"));
			assertEquals(page[1], ((TextView) detail.findViewById(R.id.title)).getText().toString());
			String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
			assertEquals("mobile/complaint/" + page[2], url.substring(url.indexOf("mobile/"), url.indexOf('?')));
			assertEquals("g7", url.substring(url.indexOf("&id=") + 4));
		}
	}

	@Test
	public void emptyListShowsNoContentAndPullingReloadsPageOne() throws Exception {
		MyComplainActivity activity = start(MyComplainActivity.class, new Intent());
		View empty = activity.findViewById(R.id.no_content);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		activity.onLoadMore();
		waitFor(() -> "2".equals(server.calls().get(server.calls().size() - 1).param("page")));
		stored("complaints", "u100", "排队久", 2000);

		View layout = activity.findViewById(R.id.rml);
		long now = SystemClock.uptimeMillis();
		float[] ys = {20, 120, 320};
		for (int i = 0; i < ys.length; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 320, 0));
		waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("1", server.calls().get(server.calls().size() - 1).param("page"));
	}
}
