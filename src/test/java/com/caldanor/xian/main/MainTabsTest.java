/*
 * Starts the main screen, checks that the home tab's declaration entry is showing, then taps the
 * bottom bar over to the me tab and back. Each time it asserts that only the chosen tab's views
 * are shown, using the same TextView references across switches instead of fresh lookups.
 */
package com.caldanor.xian.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The 首页 and 我的 tabs show in MainActivity and switch with the bottom bar. */
public class MainTabsTest extends ServerTest {

	@Test
	public void homeAndMeTabsShow() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> true);
		TextView declare = main.findViewById(R.id.home_page_new_tv1);
		assertTrue(declare.isShown());
		assertEquals("网上申报", declare.getText().toString());

		main.findViewById(R.id.tab_me).performClick();
		// The me tab's name view may not exist until that page is built, so the condition checks
		// for null before isShown.
		waitFor(() -> main.findViewById(R.id.user_name) != null && main.findViewById(R.id.user_name).isShown());
		TextView name = main.findViewById(R.id.user_name);
		assertEquals("立即登录", name.getText().toString());
		assertFalse(declare.isShown());

		main.findViewById(R.id.tab_home).performClick();
		assertTrue(declare.isShown());
		assertFalse(name.isShown());
	}
}
