/*
 * Runs a named Activity or Service under Robolectric, driven by system properties, and prints what
 * it produced. start loads the class named by -Dstart and runs GameBackend.start(). It then either
 * sets up the activity or sends a start intent that carries the -Dextra values. Each started
 * service is built and given one startCommand, which can queue more services. After an optional
 * broadcast, the main looper is idled for the requested seconds so background work can post back,
 * and print writes out toasts, dialogs, notifications, started activities and log lines.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import com.syvitia.server.GameBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts one app component as its host would and prints what it showed:
 * mvn -q test -Dtest=StartApp -Dstart=CLASS [-Dextra.NAME=VALUE ...] [-Dbroadcast=ACTION] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// A missing -Dstart property makes this lookup fail and ends the run.
		Class<?> target = Class.forName(System.getProperty("start"));
		GameBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		if (Activity.class.isAssignableFrom(target)) {
			Robolectric.buildActivity(target.asSubclass(Activity.class)).setup();
		} else {
			Intent intent = new Intent(app, target);
			if (target.getSimpleName().equals("IncrementService")) {
				// downloads to the SD card, by default a file served on this machine
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
				intent.putExtra("url", serveFile());
			}
			// Cleared so the loop below builds only services started by this run, not any queued
			// during application startup.
			shadowOf(app).clearStartedServices();
			app.startService(extras(intent));
		}
		// services start as on a device, then the broadcast given with -Dbroadcast goes out
		Intent started;
		// Peek reads the intent before get consumes it; a service started inside another's
		// startCommand joins the queue, so the loop runs until none are left.
		while ((started = shadowOf(app).peekNextStartedService()) != null) {
			// startService alone only records the intent, so each service is built with its intent
			// and given create and a startCommand with start id 1.
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
					shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			System.out.println("service started: " + started);
		}
		if (System.getProperty("broadcast") != null) {
			app.sendBroadcast(extras(new Intent(System.getProperty("broadcast"))));
		}
		// -Dseconds defaults to 5 and is multiplied by ten rounds of 100 ms, so 5 gives 50 idles
		// over about five seconds for worker threads to post results.
		for (int i = 0; i < Integer.getInteger("seconds", 5) * 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		print(app);
	}

	/** Puts each -Dextra.NAME=VALUE in the intent, a whole number as an int. */
	private static Intent extras(Intent intent) {
		for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
			String key = p.getKey().toString();
			String value = p.getValue().toString();
			// At most nine digits always fits an int, so extra.count=42 becomes int 42, while
			// 1234567890 or 4.5 stays a String.
			if (key.startsWith("extra.") && value.matches("-?\\d{1,9}")) {
				intent.putExtra(key.substring(6), Integer.parseInt(value));
			} else if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), value);
			}
		}
		return intent;
	}

	/** Serves a small file on 127.0.0.1 and returns its URL. */
	private static String serveFile() throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The declared length matches exactly the 100000 zero bytes written, and every path
			// gets this body, so the game.apk name only shapes the URL.
			exchange.sendResponseHeaders(200, 100000);
			exchange.getResponseBody().write(new byte[100000]);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
	}

	private static void print(Application app) {
		for (Toast toast : shadowOf(app).getShownToasts()) {
			// The toast text is read by reflection from a field of the toast's shadow.
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.print("dialog:");
			if (dialog instanceof AlertDialog) {
				// Items are printed only for an AlertDialog; any other dialog prints a bare
				// "dialog:" line.
				for (CharSequence item : shadowOf((AlertDialog) dialog).getItems()) {
					System.out.print(" [" + item + "]");
				}
			}
			System.out.println();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | " + n.tickerText);
		}
		Intent started;
		// getNextStartedActivity consumes the queue, so each started activity is printed once.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("log: " + item.tag + ": " + item.msg);
		}
	}
}
