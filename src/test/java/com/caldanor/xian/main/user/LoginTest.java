/*
 * Runs the quick-login and password-login screens against the server's tables. Quick login must
 * reject a short phone locally, send a four-character code, refuse a wrong code and log in with
 * the right one. Password login is tried with a short password, a wrong one and a type-mismatched
 * one before the person and company accounts succeed. The last test checks that a failed time
 * request or an unusable login reply closes the progress dialog without finishing the screen.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.user.login.LoginPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick login and password login against the server stand-in. */
public class LoginTest extends AccountTestBase {

	@Test
	public void quickLoginSendsCodeLogsInAndGoesBack() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent(LoginActivity.class, "comefrom", FROM)).setup().get();
		type(login, R.id.et_phone, "12345");
		click(login, R.id.but_obtaincode);
		assertEquals(login.getString(R.string.login_error1), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_phone, "13800001111");
		click(login, R.id.but_obtaincode);
		String code = code("13800001111");
		assertEquals(4, code.length());
		// After a code is sent, the button text becomes a countdown ending in the seconds unit.
		waitFor(() -> text(login, R.id.but_obtaincode).endsWith(login.getString(R.string.unit_second)));

		// Picks a code that always differs from the real one, so the wrong-code path is taken.
		type(login, R.id.et_verifycode, code.equals("0000") ? "1111" : "0000");
		click(login, R.id.bt_commit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MyApplication.get().getIsLogin());

		type(login, R.id.et_verifycode, code);
		click(login, R.id.bt_commit);
		waitFor(login::isFinishing);
		assertTrue(MyApplication.get().getIsLogin());
		assertEquals("13800001111", MyApplication.get().getLoginPhone());
		// The test created no account for this phone, so the uid is checked against the row the
		// server's accounts table holds for it.
		assertEquals(row("accounts", "mobile", "13800001111").getString("ucid"), MyApplication.get().getUid());
		assertBackTo(login, MainActivity.class);
	}

	@Test
	public void passwordLoginForPersonAndCompany() throws Exception {
		account("lisi", "13900002222", "0", "secret1");
		// A company account with an empty mobile and userType 1, reached below by typing its login
		// name.
		account("corp-a", "", "1", "corppass");
		LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class,
				intent(LoginPwdActivity.class, "comefrom", FROM, "strPhone", "13900002222")).setup().get();
		assertEquals("13900002222", text(login, R.id.et_phone));
		click(login, R.id.bt_showpwd);
		assertTrue(((TextView) login.findViewById(R.id.et_pwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		type(login, R.id.et_pwd, "12345");
		click(login, R.id.bt_commit);
		assertEquals(login.getString(R.string.login_error51), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_pwd, "wrongpw");
		click(login, R.id.bt_commit);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		click(login, R.id.other_tv);
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.bt_commit);
		// A password login makes two calls, a time request and then the auth request, so four
		// calls mean the second attempt's reply has arrived. The toast alone would already match
		// the earlier failure.
		waitFor(() -> server.calls().size() == 4);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MyApplication.get().getIsLogin());

		// Switching back to the person tab with the same password succeeds, so the earlier failure
		// came from the other_tv type not matching this person account.
		click(login, R.id.person_tv);
		click(login, R.id.bt_commit);
		waitFor(login::isFinishing);
		assertEquals("lisi", MyApplication.get().getNickName());
		assertBackTo(login, MainActivity.class);

		LoginPwdActivity corp = Robolectric.buildActivity(LoginPwdActivity.class, intent(LoginPwdActivity.class, "comefrom", FROM)).setup().get();
		click(corp, R.id.other_tv);
		type(corp, R.id.et_phone, "corp-a");
		type(corp, R.id.et_pwd, "corppass");
		click(corp, R.id.bt_commit);
		waitFor(corp::isFinishing);
		assertEquals("u-corp-a", MyApplication.get().getUid());
		assertBackTo(corp, MainActivity.class);
	}

	@Test
	public void loginEndsItsWaitWhenTheTimeFailsOrTheReplyIsUnreadable() throws Exception {
		account("lisi", "13900002222", "0", "secret1");
		LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class,
				intent(LoginPwdActivity.class, "comefrom", FROM, "strPhone", "13900002222")).setup().get();
		type(login, R.id.et_pwd, "secret1");
		// A null time reply stops the login after the first call, so only one call is made and the
		// server-error toast shows.
		server.route("c/api.inlcity/getDateTime", call -> null);
		click(login, R.id.bt_commit);
		waitFor(() -> login.getString(R.string.common_error_server).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server.route("c/api.inlcity/getDateTime", call -> "20240101120000");
		server.route("c/api.uiauth/executeAuth", call -> "登录成功");
		click(login, R.id.bt_commit);
		// Three calls are the failed time call plus this attempt's time and auth calls.
		waitFor(() -> server.calls().size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());

		server.route("cust/quicklyLogin", call -> "登录成功");
		LoginActivity quick = Robolectric.buildActivity(LoginActivity.class, intent(LoginActivity.class, "comefrom", FROM)).setup().get();
		type(quick, R.id.et_phone, "13900002222");
		type(quick, R.id.et_verifycode, "1234");
		click(quick, R.id.bt_commit);
		// Quick login with a typed code makes one call, bringing the total to four.
		waitFor(() -> server.calls().size() == 4 && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(quick.isFinishing());
	}
}
