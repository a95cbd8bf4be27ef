/*
 * Checks the account-safety screen and the real-name check against accounts set up in the server's
 * table. The first test follows Setting to account safety, reads the masked name and phone once
 * they load, and checks which screen each row opens. This includes the password row opening a
 * different screen once the account has no md5. The second test submits the real-name form with a
 * bad ID number, then a good one, and then with a replaced check reply.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.main.user.login.ModifyPwdActivity;
import com.caldanor.xian.main.user.login.SetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSafeTest extends AccountTestBase {

	@Test
	public void settingOpensAccountSafetyWhichShowsTheMaskedAccountAndItsScreens() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent(SettingActivity.class)).setup().get();
		click(setting, R.id.setting_account_safe_rl);
		assertEquals(AccountSafeActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		JSONObject account = account("zhangwei", "13800000001", "0", "secret1");
		// These fields are added to the account row before login, so the safety screen loads a
		// verified name to mask.
		account.put("userName", "张伟");
		account.put("cardNo", "610102199001011231");
		account.put("isRealName", "1");
		loginAs(account.getString("ucid"));
		AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, intent(AccountSafeActivity.class)).setup().get();
		waitFor(() -> text(safe, R.id.tv_1_value).length() > 0);
		// The name 张伟 comes back masked as *伟, and the same masked form is passed on as the verify
		// screen's myCustName extra.
		assertEquals("*伟", text(safe, R.id.tv_1_value));
		assertEquals("13800000001", text(safe, R.id.tv_2_value));
		click(safe, R.id.rl_1);
		Intent verify = shadowOf(safe).getNextStartedActivity();
		assertEquals(AccountNameVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("*伟", verify.getStringExtra("myCustName"));
		click(safe, R.id.rl_2);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
		click(safe, R.id.rl_3);
		assertEquals(ModifyPwdActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());

		// Dropping md5 from the account row leaves it with no password, so a fresh safety screen
		// is expected to route the password row to SetPwdActivity instead of ModifyPwdActivity.
		account.remove("md5");
		AccountSafeActivity unset = Robolectric.buildActivity(AccountSafeActivity.class, intent(AccountSafeActivity.class)).setup().get();
		// Requiring more than two calls makes the wait cover this second screen's own load rather
		// than passing on the earlier screen's state.
		waitFor(() -> server.calls().size() > 2 && text(unset, R.id.tv_1_value).length() > 0);
		click(unset, R.id.rl_3);
		assertEquals(SetPwdActivity.class.getName(), shadowOf(unset).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void realNameCheckRefusesABadIdCardThenVerifiesAndReturns10010() throws Exception {
		JSONObject account = account("zhangwei", "13800000001", "0", "secret1");
		account.put("isRealName", "0");
		loginAs(account.getString("ucid"));
		Intent intent = intent(AccountNameVerifyActivity.class);
		intent.putExtra("nameVerifyStatus", false);
		ActivityController<AccountNameVerifyActivity> controller = Robolectric.buildActivity(AccountNameVerifyActivity.class, intent).setup();
		AccountNameVerifyActivity verify = controller.get();
		type(verify, R.id.et_name, "张伟");
		// This ID number differs from the valid one below only in its last digit, and the form
		// rejects it with a toast before the valid one is tried.
		type(verify, R.id.et_idcard, "610102199001011234");
		type(verify, R.id.et_phone, "13800000001");
		click(verify, R.id.bt_commit);
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());

		type(verify, R.id.et_idcard, "610102199001011231");
		click(verify, R.id.bt_commit);
		waitFor(verify::isFinishing);
		// On success the screen finishes with result code 10010, and the server row now holds
		// isRealName 1 and the submitted card number.
		assertEquals(10010, shadowOf(verify).getResultCode());
		assertEquals("1", account.getString("isRealName"));
		assertEquals("610102199001011231", account.getString("cardNo"));
		assertTrue(verify.findViewById(R.id.ll_failure).getVisibility() != View.VISIBLE);

		// Routing phoneCheck to the bare string ok replaces the normal reply; the screen is then
		// expected to close its dialog and stay open rather than finish.
		server.route("realNameAuthent/phoneCheck", call -> "ok");
		AccountNameVerifyActivity unread = Robolectric.buildActivity(AccountNameVerifyActivity.class, intent).setup().get();
		type(unread, R.id.et_name, "张伟");
		type(unread, R.id.et_idcard, "610102199001011231");
		type(unread, R.id.et_phone, "13800000001");
		click(unread, R.id.bt_commit);
		waitFor(() -> server.calls().get(server.calls().size() - 1).path.equals("realNameAuthent/phoneCheck")
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!unread.isFinishing());
	}
}
