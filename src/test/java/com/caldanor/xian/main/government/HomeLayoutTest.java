/*
 * Builds one server response by hand, with a module of every handled type plus an unknown one, and
 * feeds it to HomeLinearLayout.load. The test then checks the child rows it adds, the texts they
 * show and where some of their cells lead. The child indexes used for taps follow from the
 * per-module row counts in the comment above the count check, so adding or reordering a module
 * shifts them.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.view.HomeLinearLayout;
import com.caldanor.xian.main.government.model.HomeModuleResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** HomeLinearLayout builds the home page's blocks and a tap on a cell opens its page. */
public class HomeLayoutTest extends ServerTest {

	/**
	 * Builds a JSON array of count items named prefix0 to prefix(count-1), each with a relative
	 * url of the same name; items("core", 3) yields core0, core1 and core2, and a count of 0
	 * yields [].
	 */
	private static String items(String prefix, int count) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < count; i++) {
			// A comma goes before every item but the first.
			sb.append(i == 0 ? "" : ",").append("{name:'").append(prefix).append(i)
					.append("',comment:'c',url:'/").append(prefix).append(i).append("'}");
		}
		return sb.append("]").toString();
	}

	private static String module(String type, String title, String items) {
		// Keys are unquoted and strings single-quoted; fastjson's parser accepts this lenient
		// form.
		return "{moduleType:'" + type + "',moduleTitle:'" + title + "',moduleTitleColor:'#336699',value:" + items + "}";
	}

	@Test
	public void loadBuildsEachModuleTypeAndTapsOpenTheItem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		HomeLinearLayout layout = new HomeLinearLayout(activity, null);
		String json = "{result:[" + module("core_operation_box", "核心业务", items("core", 3))
				+ "," + module("icon_box", "", items("icon", 8))
				+ "," + module("horizontal_card", "", items("hor", 2))
				+ "," + module("vertical_card", "", items("ver", 2))
				+ "," + module("box_2", "", items("boxtwo", 2))
				+ "," + module("box_3", "", items("boxthree", 4))
				+ "," + module("line_2", "", items("linetwo", 2))
				+ "," + module("line_3", "", items("linethree", 3))
				+ "," + module("list", "", items("list", 2))
				+ "," + module("single", "", items("single", 2))
				+ "," + module("news", "", "[{name:'news0',url:'http://news.example/a',detail:{source:'市政府',date:'2024-01-01'}}]")
				+ "," + module("carousel", "", items("carousel", 2))
				+ "," + module("unknown", "不显示", items("unknown", 1)) + "]}";
		layout.load(JSON.parseObject(json, HomeModuleResponse.class));

		// title + 2 rows, 1, title + 1, title + 1, 1, 2, 1, 1, 1, 1, 1, 1; the unknown type adds none
		assertEquals(17, layout.getChildCount());
		List<String> texts = new ArrayList<>();
		collectTexts(layout, texts);
		for (String name : new String[]{"核心业务", "core2", "icon7", "hor1", "ver1", "boxtwo1", "boxthree3",
				"linetwo1", "linethree2", "news0", "市政府", "2024-01-01"}) {
			assertTrue(name, texts.contains(name));
		}
		assertTrue(!texts.contains("不显示"));

		// Child 0 is the core box's title, so child 1 is its first row, core0 and core1; its right
		// cell opens core1, whose relative url comes back absolute on the service host.
		layout.getChildAt(1).findViewById(R.id.ll3_home_ll2).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://services.example/core1", opened.getDataString());

		// Child 2 holds core2 alone, since three items fill one and a half rows.
		layout.getChildAt(2).findViewById(R.id.ll3_home_ll2).performClick();
		assertNull("the empty right cell of an odd row opens nothing", shadowOf(activity).getNextStartedActivity());

		// Counting the rows, children 0-2 are the core box, 3 the icons, 4-5 horizontal, 6-7
		// vertical, 8 box_2, 9-10 box_3, 11 line_2, 12 line_3, 13 list, 14 single, 15 news and 16
		// carousel; the news url is already absolute and opens unchanged.
		layout.getChildAt(15).findViewById(R.id.home_ll2).performClick();
		assertEquals("http://news.example/a", shadowOf(activity).getNextStartedActivity().getDataString());

		ListView list = (ListView) layout.getChildAt(13).findViewById(R.id.home_ll5_lv);
		// The row is built through the adapter because the list is never laid out.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("http://services.example/list1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Gathers every TextView text under the view. A ListView's rows are not its children until
	 * layout, so they are built from its adapter. ListView is tested before ViewGroup because it
	 * is also a ViewGroup.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collectTexts(list.getAdapter().getView(i, null, list), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
