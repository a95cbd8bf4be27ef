package com.caldanor.xian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.server.PortalServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Request;

/** Starts the server stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected PortalServer server;

	@Before
	public void startServer() throws Exception {
		server = new PortalServer(0).start();
		System.setProperty(MyApplication.SERVER_SETTING, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(MyApplication.SERVER_SETTING);
	}

	/** Logs the app in as the user through a test-only route, so that its client keeps the session cookie. */
	protected void loginAs(String user) throws Exception {
		server.route("test/login", call -> {
			server.login(call, call.param("user"));
			return "{}";
		});
		OkHttpUtils.getOkHttpClient().newCall(new Request.Builder()
				.url("http://portal.example/test/login?user=" + user).build()).execute().close();
	}

	/** Gives the device a last known GPS position. */
	protected static void locateAt(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) MyApplication.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, its clock going on with the time, until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
