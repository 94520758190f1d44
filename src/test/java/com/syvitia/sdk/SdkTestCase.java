package com.syvitia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.server.GameBackend;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in and configures the SDK as the demo app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected GameBackend backend;

	@Before
	public void setUpSdk() throws Exception {
		backend = GameBackend.start();
		IGGSDK sdk = IGGSDK.sharedInstance();
		sdk.setPlatform(IGGSDKConstant.IGGPlatform.IGG);
		sdk.setFamily(IGGSDKConstant.IGGFamily.FP);
		sdk.setApplication(RuntimeEnvironment.getApplication());
		sdk.setGameId("YOUR_GAME_ID");
		sdk.initialize();
		// currentSession is static, so clear what the last test left; every test starts logged
		// out.
		IGGAccountSession.currentSession = null;
	}

	/** Logs in as this test's device guest (each test has a new device, so a new guest). */
	protected static IGGAccountSession guestLogin() throws Exception {
		// A one-slot array lets the anonymous listener hand the session back.
		final IGGAccountSession[] session = new IGGAccountSession[1];
		new IGGAccountLogin().loginAsGuest(new IGGDeviceGuest(), new IGGAccountLogin.LoginListener() {
			public void onLocalSessionExpired(boolean hasLocalSession, IGGAccountSession expired) {
			}

			public void onLoginFinished(IGGAccountSession finished) {
				session[0] = finished;
			}
		});
		waitFor(() -> session[0] != null);
		return session[0];
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1000 rounds with a 10 ms sleep give the ten seconds, plus the time spent idling.
		for (int i = 0; i < 1000; i++) {
			// Work posted to the main looper runs only when it is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", false);
	}
}
