package com.caldanor.xian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.server.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
