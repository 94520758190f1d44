/*
 * Runs the same checks against both game app packages, loading their MainActivity and APPService
 * classes by name so one test body covers each. It checks that the activity starts its own
 * package's APPService once its pay items have loaded. It checks that checkMessage posts
 * notification 1000 once the broadcast wait has passed, and otherwise only when the hour is 12. It
 * also checks that repeated starts share one polling thread, which ends on destroy. Private fields
 * and methods are reached through ReflectionHelpers.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvitia.sdk.SdkTestCase;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Both game apps: com.syvitia.android.marbleheroes and its _beta. */
public class APPServiceTest extends SdkTestCase {
	private static final String[] APPS = {"com.syvitia.android.marbleheroes", "com.syvitia.android.marbleheroes_beta"};

	@Test
	public void mainActivityStartsAppService() throws Exception {
		for (String app : APPS) {
			com.syvitia.sdk.test.MainActivity activity = Robolectric.buildActivity(Class.forName(app + ".MainActivity")
					.asSubclass(com.syvitia.sdk.test.MainActivity.class)).setup().get();
			// waitFor is inherited from SdkTestCase; two pay items show that loading finished
			// before the started service is read.
			waitFor(() -> activity.GetPayItemNum() == 2);
			assertEquals(app + ".APPService", shadowOf(activity).getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void noticeOnceTheWaitHasPassedThenAtNoon() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String app : APPS) {
			Service service = Robolectric.buildService(Class.forName(app + ".APPService").asSubclass(Service.class))
					.create().startCommand(0, 1).get();
			// The broadcast sets waitTime from its wait_time extra; idling the looper delivers it.
			context.sendBroadcast(new Intent("Refresh Time").putExtra("wait_time", 100));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(100L, (long) ReflectionHelpers.getField(service, "waitTime"));
			// Called right after the broadcast, too little time has passed, so no notice is
			// posted.
			ReflectionHelpers.callInstanceMethod(service, "checkMessage");
			assertNull(shadowOf(nm).getNotification(1000));

			long lastCheckTime = ReflectionHelpers.getField(service, "lastCheckTime");
			// Moving lastCheckTime back by 100, the same as the wait, makes the notice due; the
			// notice is posted and waitTime resets to 0.
			ReflectionHelpers.setField(service, "lastCheckTime", lastCheckTime - 100);
			ReflectionHelpers.callInstanceMethod(service, "checkMessage");
			Notification notice = shadowOf(nm).getNotification(1000);
			assertEquals("Stamina is full, come to combat.", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(app + ".MainActivity", shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
			assertEquals(0L, (long) ReflectionHelpers.getField(service, "waitTime"));

			nm.cancelAll();
			// With waitTime at 0, moving back 7200 leaves only the noon rule, so the notice
			// appears only if the test runs during hour 12.
			ReflectionHelpers.callInstanceMethod(service, "checkMessage");
			assertNull(shadowOf(nm).getNotification(1000));
			ReflectionHelpers.setField(service, "lastCheckTime", lastCheckTime - 7200);
			ReflectionHelpers.callInstanceMethod(service, "checkMessage");
			assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 12, shadowOf(nm).getNotification(1000) != null);
			nm.cancelAll();
		}
	}

	@Test
	public void onePollingThreadUntilDestroyed() throws Exception {
		for (String app : APPS) {
			ServiceController<? extends Service> controller = Robolectric.buildService(
					Class.forName(app + ".APPService").asSubclass(Service.class)).create().startCommand(0, 1);
			Thread thread = ReflectionHelpers.getField(controller.get(), "messageThread");
			// A second start must reuse the same thread, and destroy must end it within five
			// seconds.
			controller.startCommand(0, 2);
			assertSame(thread, ReflectionHelpers.getField(controller.get(), "messageThread"));
			controller.destroy();
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}
}
