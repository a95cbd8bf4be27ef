/*
 * Opens the main screen's tab with Robolectric and checks what its login row shows and starts,
 * first logged out and then logged in. The controller is kept in a field so one test can stop the
 * main screen while the settings screen logs out, then restart it. The restart is when the tab
 * shows the logged-out text again. Started intents are read back from the main screen's shadow
 * instead of being launched.
 */
package com.caldanor.xian.main.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.user.AccountSafeActivity;
import com.caldanor.xian.main.user.FeedbackActivity;
import com.caldanor.xian.main.user.SettingActivity;
import com.caldanor.xian.main.user.UserInfoEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 我的 tab: the login row, the user's name, pull to refresh, and the rows below the grid. */
public class MeTabTest extends ServerTest {

	/**
	 * Set by openMeTab and used by the logout step to pause, stop, restart and resume the main
	 * screen.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity openMeTab() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.tab_me).performClick();
		// The tab's views exist only once the tab is shown, so the helper waits for user_name
		// before returning.
		waitFor(() -> main.findViewById(R.id.user_name) != null);
		return main;
	}

	private static String name(MainActivity main) {
		return ((TextView) main.findViewById(R.id.user_name)).getText().toString();
	}

	private static Intent next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void loggedOutTheLoginRowOpensLoginAndTheRowsTheirScreens() throws Exception {
		MainActivity main = openMeTab();
		assertEquals("立即登录", name(main));
		main.findViewById(R.id.user_login_ll).performClick();
		Intent login = next(main);
		assertEquals("com.caldanor.xian.main.user.LoginActivity", login.getComponent().getClassName());
		// The login screen is told through the comefrom extra that it was opened from
		// HomePageUserLoginFragment.
		assertEquals(HomePageUserLoginFragment.class.getName(), login.getStringExtra("comefrom"));

		main.findViewById(R.id.response_rl).performClick();
		assertEquals(FeedbackActivity.class.getName(), next(main).getComponent().getClassName());

		main.findViewById(R.id.contact_rl).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the call dialog starts a dial intent rather than placing the call.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel: 000-00000000", dial.getData().toString());
	}

	@Test
	public void loggedInTheNameShowsRefreshesAndFollowsTheProfileAndLogout() throws Exception {
		loginAs("u1");
		MyApplication.get().setIsLogin(true);
		MyApplication.get().setNickName("小王");
		MainActivity main = openMeTab();
		assertEquals("小王", name(main));

		MyApplication.get().setNickName("老王");
		// The tab is found by fragment tag 2. A 390-pixel drag on its list, from y 10 to 400,
		// triggers the refresh, which re-reads the nickname set just before.
		View list = main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.can_content_view);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		// Read without waiting, so the refreshed name is already shown when the touch events
		// return.
		assertEquals("老王", name(main));

		main.findViewById(R.id.user_login_ll).performClick();
		Intent profile = next(main);
		assertEquals(UserInfoEditActivity.class.getName(), profile.getComponent().getClassName());
		MyApplication.get().setNickName("王小明");
		// Result code 202 from the profile screen makes the tab show the nickname as it now
		// stands.
		shadowOf(main).receiveResult(profile, 202, null);
		assertEquals("王小明", name(main));

		main.findViewById(R.id.user_setting_rl).performClick();
		Intent settingIntent = next(main);
		assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
		// The main screen is paused and stopped while settings is in front. Its restart and resume
		// afterwards bring the tab back to the logged-out text.
		controller.pause().stop();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
		setting.findViewById(R.id.setting_logout_btn).performClick();
		assertEquals(true, setting.isFinishing());
		controller.restart().resume();
		assertEquals("立即登录", name(main));

		// the session ended with the logout: the next call goes out as nobody
		int sent = server.calls().size();
		Robolectric.buildActivity(AccountSafeActivity.class, new Intent(MyApplication.get(), AccountSafeActivity.class)).setup();
		waitFor(() -> server.calls().size() > sent);
		// After logout, the server attributes the next request to no user.
		assertNull(server.user(server.calls().get(sent)));
	}
}
