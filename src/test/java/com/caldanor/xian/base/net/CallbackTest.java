/*
 * Checks GovCallback and IcityCallback against the local PortalServer set up by ServerTest. Each
 * callback starts its request when constructed, and its result lands on the main looper, which
 * waitFor pumps until the awaited field changes. The tests check the method and fields the server
 * recorded, the code IcityCallback derives from the body, and the error callbacks when no server
 * listens.
 */
package com.caldanor.xian.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.server.PortalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CallbackTest extends ServerTest {

	/**
	 * One-element arrays let the anonymous callbacks store results that the test and its waitFor
	 * conditions read; thread records the looper a callback ran on.
	 */
	private final String[] body = new String[1];
	private final int[] code = new int[1];
	private final Exception[] error = new Exception[1];
	private Looper thread;

	@Test
	public void govCallbackGetsAndPostsFormFields() throws Exception {
		// The URL names another host, yet the local server records the call, so requests follow
		// the server setting.
		new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "time") {
			@Override
			public void onGovSuccess(String response) {
				body[0] = response;
				thread = Looper.myLooper();
			}

			@Override
			public void onGovError(Call call, Exception e) {
				error[0] = e;
			}
		};
		waitFor(() -> body[0] != null);
		// The reply must be exactly 14 digits, matched against the whole string.
		assertTrue(body[0].matches("\\d{14}"));
		assertSame(Looper.getMainLooper(), thread);

		JSONObject json = new JSONObject();
		json.put("cname", "通知公告");
		json.put("page", 2);
		new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "news", "news", json) {
			@Override
			public void onGovSuccess(String response) {
				// Clearing body signals success, since the wait below watches for null.
				body[0] = null;
			}

			@Override
			public void onGovError(Call call, Exception e) {
			}
		};
		waitFor(() -> body[0] == null);
		// Index 1 is this second request; the JSON object's fields arrive as POST form parameters,
		// with the number 2 as text.
		PortalServer.Call call = server.calls().get(1);
		assertEquals("POST", call.method);
		assertEquals("c/api.inlcity/getDateTime", call.path);
		assertEquals("通知公告", call.param("cname"));
		assertEquals("2", call.param("page"));
	}

	@Test
	public void icityCallbackClassifiesTheBodyOnTheMainThread() throws Exception {
		server.route("cust/detail", c -> PortalServer.error("400", "未登录"));
		server.route("cust/empty", c -> "");
		Map<String, String> params = new HashMap<>();
		params.put("mobilePhone", "13800000000");
		new IcityCallback(true, RuntimeEnvironment.getApplication(), "http://portal.example/cust/detail", params) {
			@Override
			public void onIcityResponse(int c, String response) {
				code[0] = c;
				thread = Looper.myLooper();
			}

			@Override
			public void onIcityError(Call call, Exception e) {
				error[0] = e;
			}
		};
		waitFor(() -> code[0] != 0);
		// The 400 error body reaches onIcityResponse as a code, not onIcityError; the first
		// argument true gave a POST.
		assertEquals(90500, code[0]);
		assertSame(Looper.getMainLooper(), thread);
		assertEquals("POST", server.calls().get(0).method);
		assertEquals("13800000000", server.calls().get(0).param("mobilePhone"));

		// With false, the same parameters go as a GET query, and the empty body gives its own
		// code.
		new IcityCallback(false, RuntimeEnvironment.getApplication(), "http://portal.example/cust/empty", params) {
			@Override
			public void onIcityResponse(int c, String response) {
				code[0] = c;
			}

			@Override
			public void onIcityError(Call call, Exception e) {
				error[0] = e;
			}
		};
		waitFor(() -> code[0] == 90501);
		assertEquals("GET", server.calls().get(1).method);
		assertEquals("13800000000", server.calls().get(1).param("mobilePhone"));
	}

	@Test
	public void unreachableServerGivesTheErrorCallbacks() throws Exception {
		server.stop();
		// The setting points at the stopped server's address, so both requests fail to connect.
		System.setProperty(MyApplication.SERVER_SETTING, server.url());
		new IcityCallback(false, RuntimeEnvironment.getApplication(), "http://portal.example/cust/detail", null) {
			@Override
			public void onIcityResponse(int c, String response) {
				code[0] = c;
			}

			@Override
			public void onIcityError(Call call, Exception e) {
				error[0] = e;
			}
		};
		waitFor(() -> error[0] != null);
		// Cleared so that the second wait sees GovCallback's own error rather than the first one.
		error[0] = null;
		new GovCallback("http://portal.example/c/api.inlcity/getDateTime", "time") {
			@Override
			public void onGovSuccess(String response) {
				body[0] = response;
			}

			@Override
			public void onGovError(Call call, Exception e) {
				error[0] = e;
			}
		};
		waitFor(() -> error[0] != null);
		// code still being 0 shows that onIcityResponse never ran for the failed request.
		assertEquals(0, code[0]);
		assertNotNull(error[0]);
	}
}
