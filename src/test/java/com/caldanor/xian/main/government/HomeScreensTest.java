/*
 * Tests four screens reached from the home tab, each built on its own. The message list reads
 * notices stored through the content resolver. The more-news list and search read contents seeded
 * on the test server. The capture screen passes typed text on to its result screen. rows()
 * flattens a list into the visible, non-empty texts of its rows in order, skipping header and
 * footer positions, and every expected list below is written in that form.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.data.IDataProvider;
import com.caldanor.xian.main.common.CaptureActivity;
import com.caldanor.xian.main.common.CaptureResultActivity;
import com.caldanor.xian.main.common.MessageListActivity;
import com.caldanor.xian.main.common.SearchHomeActivity;
import com.caldanor.xian.main.government.whactivity.MoreNewsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens the 首页 tab opens: messages, notices, search and the scanner. */
public class HomeScreensTest extends ServerTest {

	@Test
	public void messageListShowsTheStoredNoticesNewestFirst() {
		store(IDataProvider.uriGovNotice, "办件已受理", "2024-01-02 10:00");
		// The empty title tests the row's fallback: in the expected texts this row shows its NAME
		// value and time, while the titled row shows its title and time.
		store(IDataProvider.uriSysNotice, "", "2024-01-03 09:00");
		Activity activity = Robolectric.setupActivity(MessageListActivity.class);
		// The later receive time comes first even though it was stored second.
		assertEquals(Arrays.asList("NAME 2024-01-03 09:00", "2024-01-03 09:00", "办件已受理", "2024-01-02 10:00"),
				rows(activity, R.id.home_list_lv));
	}

	private static void store(Uri table, String title, String time) {
		ContentValues values = new ContentValues();
		values.put("msgtitle", title);
		// NAME is prefixed so that its text can be told apart from the time.
		values.put("NAME", "NAME " + time);
		values.put("receivetime", time);
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	@Test
	public void moreNewsListsTheServersNoticesPageByPage() throws Exception {
		// Five extra notices, i = 10 to 14, under the notice category, with times ordered by i.
		for (int i = 10; i < 15; i++) {
			JSONObject row = new JSONObject();
			row.put("NAME", "补充公告" + i);
			row.put("CNAME", "通知公告");
			row.put("CTIME", "2023-11-" + i + " 08:00:00");
			server.seeded("home_contents").add(row);
		}
		Activity activity = Robolectric.setupActivity(MoreNewsActivity.class);
		waitFor(() -> rows(activity, R.id.home_list_lv).contains("关于春节期间政务服务大厅办公时间调整的通知"));
		List<String> first = rows(activity, R.id.home_list_lv);
		// Twenty texts are ten rows of title and time; newest first, 补充公告12 is the last row of
		// this page, and content of another category is left out.
		assertEquals(20, first.size());
		assertEquals("2024-02-05 09:00:00", first.get(1));
		assertEquals("补充公告12", first.get(18));
		assertTrue(!first.contains("企业开办全程网办 最快半天领照"));

		ListView list = (ListView) activity.findViewById(R.id.home_list_lv);
		// The last adapter position lies past the rows that rows() reads; it is the footer, and
		// tapping it asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(activity, R.id.home_list_lv).contains("补充公告10"));
		// Twenty-four texts are twelve rows, and the two added by the second page include 补充公告10.
		assertEquals(24, rows(activity, R.id.home_list_lv).size());
	}

	@Test
	public void searchFindsTheContentsByTitle() throws Exception {
		Activity activity = Robolectric.setupActivity(SearchHomeActivity.class);
		activity.findViewById(R.id.search_btn).performClick();
		// An empty keyword is refused locally with a toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.search_et)).setText("大厅");
		activity.findViewById(R.id.search_btn).performClick();
		waitFor(() -> !rows(activity, R.id.search_lv).isEmpty());
		// Each match contributes its title and time; only titles containing the keyword are
		// expected.
		assertEquals(Arrays.asList("关于春节期间政务服务大厅办公时间调整的通知", "2024-02-05 09:00:00",
				"雁塔区政务服务大厅搬迁公告", "2023-12-18 11:00:00"), rows(activity, R.id.search_lv));
	}

	@Test
	public void captureHandsTheScannedTextToTheResultScreen() {
		Activity activity = Robolectric.setupActivity(CaptureActivity.class);
		activity.findViewById(R.id.capture_done_btn).performClick();
		// With no text, the capture screen only toasts.
		assertEquals("没有扫描到内容", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.capture_text_et)).setText("http://qr.example/doc/1");
		activity.findViewById(R.id.capture_done_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureResultActivity.class.getName(), next.getComponent().getClassName());
		// The capture screen closes itself once it has handed the text on.
		assertTrue(activity.isFinishing());

		Activity result = Robolectric.buildActivity(CaptureResultActivity.class, next).setup().get();
		assertEquals("扫描结果", ((TextView) result.findViewById(R.id.tv_common_title)).getText().toString());
		assertEquals("http://qr.example/doc/1", ((TextView) result.findViewById(R.id.capture_tv)).getText().toString());
	}

	/** The texts of a list's rows, in order. */
	private static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> texts = new ArrayList<>();
		// Skips header and footer positions: with one of each and a count of 12, positions 1 to 10
		// are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden and empty TextViews are skipped so that unset fields add no entries.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
