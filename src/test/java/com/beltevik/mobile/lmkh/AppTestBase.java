package com.beltevik.mobile.lmkh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
		}
		F.HOST = "127.0.0.1:" + server.port();
	}

	protected static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
