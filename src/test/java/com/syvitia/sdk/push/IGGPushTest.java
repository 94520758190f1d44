/*
 * Tests push notifications arriving on two channels, and push registration. Cloud messages go as
 * ordered broadcasts to each app's manifest receiver, one registered at a time. The receiver
 * starts its package's GCMIntentDemoService, which the test builds and runs, and assertPosted
 * checks the one notification it posts. The second channel is a plain broadcast per package. The
 * last test checks that initialize registers the device with PushRegistry, uninitialize removes
 * it, and an empty id makes registration fail.
 */
package com.syvitia.sdk.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.marbleheroes.R;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.SdkTestCase;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.server.PushRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowPowerManager;

public class IGGPushTest extends SdkTestCase {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager records each posted notification, and assertPosted reads them
	 * from it.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Checks the one notification posted: here the three apps share one label (app_name) and icon. */
	private void assertPosted(String text) throws Exception {
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
		assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent is expected to carry the launcher category.
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		// Cancelling resets the count to zero, so the next assertPosted waits for a new
		// notification instead of matching this one.
		nm.cancelAll();
	}

	@Test
	public void cloudMessageGoesThroughReceiverAndServiceToNotification() throws Exception {
		// Robolectric matches the manifest's receivers on action only, not on the category as a
		// device does: register one app's receiver at a time.
		List<Wrapper> receivers = new ArrayList<Wrapper>();
		for (Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(RECEIVE)) {
				receivers.add(w);
			}
		}
		// Three manifest receivers handle the action. All are unregistered first so that each
		// broadcast below reaches only one of them.
		assertEquals(3, receivers.size());
		for (Wrapper w : receivers) {
			app.unregisterReceiver(w.broadcastReceiver);
		}
		for (Wrapper w : receivers) {
			// The receiver's package serves as the intent category, in the message text and as the
			// prefix of the service class name.
			String pkg = w.broadcastReceiver.getClass().getPackage().getName();
			app.registerReceiver(w.broadcastReceiver, w.intentFilter);
			app.sendOrderedBroadcast(new Intent(RECEIVE).addCategory(pkg).putExtra("message", "hi " + pkg), null);
			// Idling delivers the ordered broadcast, so the receiver has started its service
			// before it is read back.
			shadowOf(getMainLooper()).idle();
			app.unregisterReceiver(w.broadcastReceiver);
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(pkg + ".GCMIntentDemoService", started.getComponent().getClassName());
			Robolectric.buildService(Class.forName(pkg + ".GCMIntentDemoService").asSubclass(Service.class), started)
					.create().startCommand(0, 1);
			assertPosted("hi " + pkg);
			// After posting, the service is expected to have released its wake lock.
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}

	@Test
	public void secondChannelMessagePostsNotification() throws Exception {
		for (String pkg : new String[] {"com.syvitia.sdk.test", "com.syvitia.android.marbleheroes",
				"com.syvitia.android.marbleheroes_beta"}) {
			// The action name ends with the package. The action code 10001 and the message bytes
			// go in as extras, and each package must post its own text.
			app.sendBroadcast(new Intent("com.igexin.sdk.action." + pkg).putExtra("action", 10001)
					.putExtra("payload", ("hi " + pkg).getBytes("UTF-8")));
			assertPosted("hi " + pkg);
		}
	}

	@Test
	public void initializeRegistersThenUninitializeRemovesAndRefusalIsTold() throws Exception {
		IGGSDK.sharedInstance().setGCMSenderId("YOUR_GCM_SENDER_ID");
		String device = IGGSDK.sharedInstance().getDeviceRegisterId();
		final IGGError[] result = new IGGError[1];
		IGGGCMPushNotification push = (IGGGCMPushNotification) IGGPushNotification.sharedInstance().initialize("10001");
		push.setRegisterListener(error -> result[0] = error);
		// The listener is set after initialize, and uninitialize follows at once. The registration
		// result must still arrive with no error before the device is removed.
		push.uninitialize();	// back to back, as the demo app calls them
		waitFor(() -> result[0] != null);
		assertTrue(result[0].isNone());
		// The removal happens asynchronously, so the test waits for the device to leave the
		// registry.
		waitFor(() -> !PushRegistry.devices.containsKey(device));

		result[0] = null;
		((IGGGCMPushNotification) IGGPushNotification.sharedInstance().initialize("")).setRegisterListener(error -> result[0] = error);
		waitFor(() -> result[0] != null);
		assertEquals(IGGError.Type.BUSINESS, result[0].getType());
		assertNull(PushRegistry.devices.get(device));
	}
}
