/*
 * Tests that drive the password screens of the login package against the server, using helpers
 * such as account, code, intent, type, click, text and row from AccountTestBase. After each
 * change, logsIn checks the result by opening the password login screen and reporting whether it
 * finished. post sends form requests for setup steps that have no screen of their own.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.Md5Util;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.user.login.ForgetPwd2Activity;
import com.caldanor.xian.main.user.login.ForgetPwdActivity;
import com.caldanor.xian.main.user.login.LoginPwdActivity;
import com.caldanor.xian.main.user.login.ModifyPwdActivity;
import com.caldanor.xian.main.user.login.MsgChangePwdActivity;
import com.caldanor.xian.main.user.login.Register2Activity;
import com.caldanor.xian.main.user.login.SetPwdActivity;
import com.caldanor.xian.server.PortalServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.Request;

/** Forgetting, changing and setting passwords. */
public class PasswordTest extends AccountTestBase {

	/** A form POST through the app's client, so that a session it starts is the app's. */
	private void post(String path, String... form) throws Exception {
		// form holds name, value pairs, so it must have an even number of strings; an odd count
		// overruns the array at form[i + 1].
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i < form.length; i += 2) {
			body.add(form[i], form[i + 1]);
		}
		// The call is synchronous, and the response is closed unread because only its side effects
		// matter.
		OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(server.url() + "/" + path).post(body.build()).build())
				.execute().close();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Tries the password on the password login screen; true when it logs in. */
	private boolean logsIn(String phone, String password) throws Exception {
		// The reset keeps an error toast from an earlier attempt from ending this wait early.
		ShadowToast.reset();
		LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class,
				intent(LoginPwdActivity.class, "comefrom", FROM, "strPhone", phone)).setup().get();
		type(login, R.id.et_pwd, password);
		click(login, R.id.bt_commit);
		// The wait ends on either outcome, and finishing is the only one taken as a login.
		waitFor(() -> login.isFinishing() || "用户名或密码错误".equals(toast()));
		return login.isFinishing();
	}

	@Test
	public void forgottenPasswordIsReplacedAndTheOldOneNoLongerLogsIn() throws Exception {
		account("sunqi", "13600005555", "0", "oldpass1");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
				intent(ForgetPwdActivity.class, "comefrom", FROM, "strPhone", "13600005555")).setup().get();
		click(forget, R.id.but_obtaincode);
		String code = code("13600005555");
		assertEquals(6, code.length());
		waitFor(() -> forget.findViewById(R.id.but_obtaincode).isClickable());
		// The wrong code is picked so it cannot equal the real one: "111111" when the real code is
		// "000000", and "000000" otherwise.
		type(forget, R.id.et_verifycode, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.et_pwd_1, "newpass1");
		type(forget, R.id.et_pwd_2, "newpass1");
		click(forget, R.id.bt_commit);
		waitFor(() -> "验证码错误".equals(toast()));
		type(forget, R.id.et_verifycode, code);
		click(forget, R.id.bt_commit);
		waitFor(forget::isFinishing);
		assertEquals("密码修改成功", toast());
		// Every modifyPasswordByPhone call must carry the new password in EncryptUtils.encrypt
		// form.
		for (PortalServer.Call call : server.calls()) {
			if (call.path.equals("c/api.icity/modifyPasswordByPhone")) {
				assertEquals(EncryptUtils.encrypt("newpass1"), call.param("password"));
			}
		}
		assertFalse(logsIn("13600005555", "oldpass1"));
		assertTrue(logsIn("13600005555", "newpass1"));
	}

	@Test
	public void modifyPasswordFindsTheAccountByItsNicknameAndChecksTheOldOne() throws Exception {
		JSONObject account = account("zhouba", "13500006666", "0", "oldpass1");
		JSONObject profile = new JSONObject();
		profile.put("user", account.getString("ucid"));
		profile.put("nickName", "风之子");
		server.table("userProfiles").add(profile);
		// The application's nickname matches the profile, which ties this screen to the zhouba
		// account.
		MyApplication.get().setNickName("风之子");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, intent(ModifyPwdActivity.class)).setup().get();
		type(modify, R.id.et_oldpwd, "wrongpw1");
		type(modify, R.id.et_newpwd, "newpass1");
		// A null getDateTime reply must show the server error toast and leave the loading dialog
		// closed.
		server.route("c/api.inlcity/getDateTime", call -> null);
		click(modify, R.id.bt_commit);
		waitFor(() -> modify.getString(R.string.common_error_server).equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Once getDateTime answers, the wrong old password yields set_success_fail, and the right
		// one finishes the screen.
		server.route("c/api.inlcity/getDateTime", call -> "20240101120000");
		click(modify, R.id.bt_commit);
		waitFor(() -> modify.getString(R.string.set_success_fail).equals(toast()));
		type(modify, R.id.et_oldpwd, "oldpass1");
		click(modify, R.id.bt_commit);
		waitFor(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_success), toast());
		assertTrue(logsIn("13500006666", "newpass1"));
	}

	@Test
	public void aPasswordSetByMd5IsTheOneModifyAndLoginCheck() throws Exception {
		// The account is created with no screen: a code is requested, then a quick login with that
		// code, before SetPwdActivity sets the first password.
		post("c/api.icity/generateVerifyCode", "mobilePhone", "13500007777");
		post("cust/quicklyLogin", "mobile", "13500007777", "verifyCode", code("13500007777"));
		SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, intent(SetPwdActivity.class)).setup().get();
		type(set, R.id.et_newpwd, "setpass1");
		click(set, R.id.bt_commit);
		waitFor(set::isFinishing);
		assertEquals(set.getString(R.string.set_success), toast());
		assertTrue(logsIn("13500007777", "setpass1"));

		// The nickname here is the phone, and no profile is seeded.
		MyApplication.get().setNickName("13500007777");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, intent(ModifyPwdActivity.class)).setup().get();
		type(modify, R.id.et_oldpwd, "setpass1");
		type(modify, R.id.et_newpwd, "newpass2");
		click(modify, R.id.bt_commit);
		waitFor(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_success), toast());
		assertTrue(logsIn("13500007777", "newpass2"));
	}

	@Test
	public void smsPasswordAndTheSecondStepsSubmitAndFinish() throws Exception {
		account("wujiu", "13500008888", "0", "pass1234");
		MyApplication.get().setLoginPhone("13500008888");
		MsgChangePwdActivity sms = Robolectric.buildActivity(MsgChangePwdActivity.class, intent(MsgChangePwdActivity.class)).setup().get();
		assertEquals("13500008888", text(sms, R.id.tv_phone_msg));
		click(sms, R.id.but_obtaincode);
		type(sms, R.id.et_verifycode, code("13500008888"));
		click(sms, R.id.bt_commit);
		waitFor(sms::isFinishing);
		assertEquals("密码已发送至13500008888", toast());
		// The new password is read from the sent SMS text after the full-width colon. If the colon
		// were missing, indexOf would give -1 and the whole text would be used.
		String text = row("sms", "phone", "13500008888").getString("text");
		assertFalse(logsIn("13500008888", "pass1234"));
		assertTrue(logsIn("13500008888", text.substring(text.indexOf('：') + 1)));

		Register2Activity register = Robolectric.buildActivity(Register2Activity.class,
				intent(Register2Activity.class, "strPhone", "13400009999", "comeflag", "register")).setup().get();
		assertEquals(register.getString(R.string.title_register), text(register, R.id.tv_common_title));
		type(register, R.id.et_newpwd, "regpass1");
		click(register, R.id.bt_commit);
		waitFor(register::isFinishing);
		assertEquals(register.getString(R.string.register_success), toast());
		// Registration must store the Md5Util hash of the chosen password.
		assertEquals(Md5Util.GetMD5Code("regpass1"), row("accounts", "mobile", "13400009999").getString("md5"));

		ForgetPwd2Activity forget = Robolectric.buildActivity(ForgetPwd2Activity.class,
				intent(ForgetPwd2Activity.class, "strPhone", "13500008888", "comefrom", FROM)).setup().get();
		type(forget, R.id.et_newpwd, "newpass9");
		click(forget, R.id.bt_commit);
		waitFor(forget::isFinishing);
		assertEquals(forget.getString(R.string.modify_success), toast());
		assertBackTo(forget, MainActivity.class);
		assertTrue(logsIn("13500008888", "newpass9"));

		// A reply of "ok" to passWordRegister must leave the screen open. The test waits until
		// that call is the last one and the dialog has closed.
		server.route("cust/passWordRegister", call -> "ok");
		ForgetPwd2Activity unread = Robolectric.buildActivity(ForgetPwd2Activity.class,
				intent(ForgetPwd2Activity.class, "strPhone", "13500008888", "comefrom", FROM)).setup().get();
		type(unread, R.id.et_newpwd, "newpass8");
		click(unread, R.id.bt_commit);
		waitFor(() -> server.calls().get(server.calls().size() - 1).path.equals("cust/passWordRegister")
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(unread.isFinishing());
	}
}
