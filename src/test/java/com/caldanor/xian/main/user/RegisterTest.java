/*
 * Drives the registration screen through Robolectric against the portal server the tests run
 * against. Each test checks three things: which existence checks each submit sends, the account
 * row it writes, and what the screen hands back to its opener. The shared fill helper types every
 * field and presses commit once. The tests then wait for the screen to finish or for a toast, read
 * the server's call log through checks() and read its tables through row().
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caldanor.xian.R;
import com.caldanor.xian.base.util.Md5Util;
import com.caldanor.xian.main.user.login.LoginPwdActivity;
import com.caldanor.xian.main.user.login.RegisterActivity;
import com.caldanor.xian.server.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Registering a person or a company from the password login screen. */
public class RegisterTest extends AccountTestBase {

	/**
	 * Builds a fresh screen from the given intent, fills it and presses commit once without
	 * waiting, so callers must wait for finishing or a toast themselves. Both password fields
	 * always get the same value, so a mismatch is never what stops a submit here.
	 */
	private RegisterActivity fill(Intent intent, boolean company, String name, String card, String phone) throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		if (company) {
			// The company case clicks other_tv before any typing and skips the SMS code steps, so
			// its phone may be empty.
			click(register, R.id.other_tv);
		}
		type(register, R.id.et_nickname, name);
		type(register, R.id.et_real_name, "王五");
		type(register, R.id.et_user_card, card);
		type(register, R.id.et_phone, phone);
		if (!company) {
			// Emptied before the code is requested, so no code from an earlier fill is left in the
			// table when this phone's code is read back.
			server.table("verifyCodes").clear();
			click(register, R.id.but_obtaincode);
			type(register, R.id.et_verifycode, code(phone));
		}
		type(register, R.id.et_newcode, "abc123");
		type(register, R.id.et_oldcode, "abc123");
		click(register, R.id.bt_commit);
		return register;
	}

	/** The existence checks the server was asked, as action:type. */
	private List<String> checks() {
		List<String> checks = new ArrayList<>();
		for (PortalServer.Call call : server.calls()) {
			// Only calls whose action starts with check are kept, in call order; for example, a
			// call with action checkUserExist and type 2 becomes checkUserExist:2.
			if (call.param("action").startsWith("check")) {
				checks.add(call.param("action") + ":" + call.param("type"));
			}
		}
		return checks;
	}

	@Test
	public void personRegistersStepByStepAndHandsThePhoneBack() throws Exception {
		LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class, intent(LoginPwdActivity.class, "comefrom", FROM)).setup().get();
		click(login, R.id.login_register);
		// The register screen is opened for a result, so its intent is taken from the
		// started-for-result record and reused for the later fills.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = fill(toRegister, false, "wangwu", "610102199001011231", "13700003333");
		waitFor(register::isFinishing);
		assertEquals("[checkUserExist:1, checkUserExist:2, checkUserExist:3]", checks().toString());
		assertEquals("13700003333", row("accounts", "loginName", "wangwu").getString("mobile"));
		assertEquals(Md5Util.GetMD5Code("abc123"), row("accounts", "loginName", "wangwu").getString("md5"));
		// Result code 2 and the result intent are fed back to the login screen by hand, and that
		// screen then shows the new phone number.
		assertEquals(2, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(toRegister, 2, shadowOf(register).getResultIntent());
		assertEquals("13700003333", text(login, R.id.et_phone));

		RegisterActivity taken = fill(toRegister, false, "wangwu", "11010519491231002X", "13700004444");
		// Same nickname as the account just made, with a new card and phone: register_error1 is
		// toasted and the account count stays at one.
		waitFor(() -> register.getString(R.string.register_error1).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.table("accounts").size());
		RegisterActivity badCard = fill(toRegister, false, "zhaoliu", "610102199001011232", "13700004444");
		// Read without waiting: this card differs from the accepted one only in its last digit,
		// and the login_error15 toast is already shown when the commit click returns.
		assertEquals(badCard.getString(R.string.login_error15), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongSmsCodeIsRefusedAndEachSubmitChecksFromTheStart() throws Exception {
		account("lisi", "13700005555", "0", "secret1");
		RegisterActivity register = fill(intent(RegisterActivity.class, "comefrom", FROM), false, "wangwu", "610102199001011231", "13700005555");
		// The phone already belongs to the seeded account, so the first submit stops with
		// register_error2.
		waitFor(() -> register.getString(R.string.register_error2).equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.et_phone, "13700003333");
		click(register, R.id.but_obtaincode);
		String code = code("13700003333");
		// Chooses whichever of two six-digit strings differs from the real code, so the entry is
		// wrong whatever code was sent.
		type(register, R.id.et_verifycode, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.bt_commit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, row("accounts", "loginName", "wangwu"));
		type(register, R.id.et_verifycode, code);
		click(register, R.id.bt_commit);
		waitFor(register::isFinishing);
		// Each submit restarts from type 1. The first stops after type 2 on the taken phone, the
		// second runs 1, 2, 3 and is refused on the code, and the third runs 1, 2, 3 and succeeds.
		assertEquals("[checkUserExist:1, checkUserExist:2, checkUserExist:1, checkUserExist:2, checkUserExist:3, "
				+ "checkUserExist:1, checkUserExist:2, checkUserExist:3]", checks().toString());
		assertEquals("13700003333", row("accounts", "loginName", "wangwu").getString("mobile"));
	}

	@Test
	public void companyRegistersWithoutPhoneOrIdCard() throws Exception {
		RegisterActivity register = fill(intent(RegisterActivity.class, "comefrom", FROM), true, "corp-b", "91610000MA6TG1234X", "");
		waitFor(register::isFinishing);
		// A company submit sends only checkCorpExist types 1 and 2; the account gets userType 1
		// and the typed card, and strPhone in the result carries the login name corp-b.
		assertEquals("[checkCorpExist:1, checkCorpExist:2]", checks().toString());
		assertEquals("1", row("accounts", "loginName", "corp-b").getString("userType"));
		assertEquals("91610000MA6TG1234X", row("accounts", "loginName", "corp-b").getString("cardNo"));
		assertEquals("corp-b", shadowOf(register).getResultIntent().getStringExtra("strPhone"));
	}
}
