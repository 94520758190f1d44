/*
 * Drives IncrementService and its DownloadNotifier against a local HttpServer, checking download
 * notifications, the task table, storage handling, the expiry task and the install broadcast. The
 * server answers /missing with 404. Any other path gets a 100000-byte body that pauses after the
 * first half until the release latch is counted down, so a test can see the in-progress state
 * before completion. The static maps are cleared before each test because they outlive it. await
 * polls notifications while idling the main looper, since downloads run on other threads.
 */
package com.igexin.increment.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;

import com.igexin.download.DownloadInfo;
import com.igexin.increment.util.NotificationUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncrementServiceTest {
	/**
	 * Texts for a finished and a failed download, compared with a notification's EXTRA_TEXT.
	 */
	private static final String INSTALL = "下载完成，点击安装", ENDED = "下载失败";
	private Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	// the served file's second half waits for this
	private CountDownLatch release = new CountDownLatch(1);
	/**
	 * Bound to a free port for each test and stopped in tearDown.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both maps are static, so ids left from an earlier test would otherwise be read as this
		// test's download.
		DownloadNotifier.notificationMap.clear();
		IncrementService.notificationInfoMap.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/missing")) {
				// Length -1 sends the headers with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// 100000 bytes are declared but only 50000 are flushed before the wait, so the
				// client sees a partial download.
				exchange.sendResponseHeaders(200, 100000);
				OutputStream out = exchange.getResponseBody();
				out.write(new byte[50000]);
				out.flush();
				try {
					// The wait is at most ten seconds, so an exchange ends even in a test that
					// never releases it.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				out.write(new byte[50000]);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void servedFileIsDownloadedAndOffersInstall() throws Exception {
		start(url("/game.apk"), "Game", "更新好了");
		// The single key in notificationInfoMap is the download id; its first notification must
		// show a progress bar with a maximum of 100.
		int id = (Integer) IncrementService.notificationInfoMap.keySet().iterator().next();
		assertEquals(100, await(id, null).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// While the transfer is held the task table has one row; it is empty once the download
		// completes.
		assertEquals(1, DatabaseUtils.queryNumEntries(IncrementService.basicDataHelper.getReadableDatabase(), "task"));
		release.countDown();
		// The install notification's tap intent carries the saved file path, and its length of
		// 100000 shows that both halves were written.
		Intent tap = shadowOf(await(id, INSTALL).contentIntent).getSavedIntent();
		assertEquals(100000, new File(tap.getStringExtra("filepath")).length());
		assertEquals(0, DatabaseUtils.queryNumEntries(IncrementService.basicDataHelper.getReadableDatabase(), "task"));
		// The notifyInfo from the start intent is shown as a toast when the download completes.
		assertEquals("更新好了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUrlNotifiesEndOnce() throws Exception {
		// Released up front so that this test's second download does not stall.
		release.countDown();
		IncrementService service = start(url("/missing"), "Bad", null);
		int bad = (Integer) IncrementService.notificationInfoMap.keySet().iterator().next();
		assertEquals("Bad", await(bad, ENDED).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Cleared so that any repeat of the failed download's notification would be visible below.
		nm.cancelAll();
		// a later change of the list does not notify the ended download again
		service.onStartCommand(new Intent().putExtra("url", url("/game.apk")), 0, 2);
		await(bad + 1, INSTALL);
		assertNull(shadowOf(nm).getNotification(NotificationUtil.getNotificationId(bad)));
	}

	@Test
	public void pausedDownloadCancelsItsNotification() {
		// The test posts a notification at the download's notification id first so that its
		// removal can be seen.
		int nid = NotificationUtil.getNotificationId(31);
		nm.notify(nid, new Notification());
		// Per the test's name, status 193 is the paused case, which must cancel the download's
		// notification.
		notifier().onDownloadsChanged(Arrays.asList(download(31, 193)));
		assertNull(shadowOf(nm).getNotification(nid));
	}

	@Test
	public void unmountedStorageToastsOnceAndDropsUpdatesUntilBack() {
		// A created service is needed first; storage is then removed before any change arrives.
		Robolectric.buildService(IncrementService.class).create();
		DownloadNotifier notifier = notifier();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		notifier.onDownloadsChanged(Arrays.asList(download(41, 192)));
		notifier.onDownloadsChanged(Arrays.asList(download(42, 200)));
		// Two changes while storage is unmounted give a single toast, and download 42 with status
		// 200 gets no notification.
		assertEquals(1, shadowOf(app).getShownToasts().size());
		assertNull(shadowOf(nm).getNotification(NotificationUtil.getNotificationId(42)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same change after remounting now notifies.
		notifier.onDownloadsChanged(Arrays.asList(download(42, 200)));
		assertNotNull(shadowOf(nm).getNotification(NotificationUtil.getNotificationId(42)));
	}

	@Test
	public void expiryTaskClosesStalledDownloadThenStopsTimer() {
		DownloadNotifier notifier = notifier();
		// A negative timeout makes any tracked download count as expired at once, so one run of
		// the task ends it with the failed text.
		notifier.timeoutMillis = -1;
		notifier.onDownloadsChanged(Arrays.asList(download(51, 192)));
		ExpiryTask task = new ExpiryTask(notifier, nm);
		task.run();
		Notification n = shadowOf(nm).getNotification(NotificationUtil.getNotificationId(51));
		assertEquals(ENDED, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With nothing left in progress, the second run is expected to stop the timer and set the
		// field to null.
		task.run();
		assertNull(notifier.timer);
	}

	@Test
	public void installBroadcastNeedsVerifyCode() throws Exception {
		Robolectric.buildService(IncrementService.class).create();
		DownloadInfo done = download(61, 200);
		// The install intent opens this path.
		done.filePath = "/sdcard/game.apk";
		notifier().onDownloadsChanged(Arrays.asList(done));
		PendingIntent tap = shadowOf(nm).getNotification(NotificationUtil.getNotificationId(61)).contentIntent;
		// A copy of the tap intent with its verifyCode overwritten must not start the installer;
		// only sending the PendingIntent itself must.
		app.sendBroadcast(new Intent(shadowOf(tap).getSavedIntent()).putExtra("verifyCode", "forged"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		tap.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("/sdcard/game.apk", installer.getData().getPath());
	}

	@Test
	public void readmeStartCommandDownloadsTask() throws Exception {
		// StartApp is in the default package and cannot be imported here, so it is loaded and run
		// by reflection, reading these as -Dstart and -Dextra values.
		System.setProperty("start", IncrementService.class.getName());
		System.setProperty("extra.title", "Game");
		System.setProperty("extra.notifyInfo", "Downloaded");
		try {
			Object startApp = Class.forName("StartApp").getDeclaredConstructor().newInstance();
			startApp.getClass().getMethod("start").invoke(startApp);
		} finally {
			// System properties are JVM-wide, so they are cleared even when the run fails, keeping
			// other tests unaffected.
			System.clearProperty("start");
			System.clearProperty("extra.title");
			System.clearProperty("extra.notifyInfo");
		}
		// StartApp serves its own complete file, so this class's held server plays no part and the
		// download finishes within StartApp's idle time.
		int id = (Integer) IncrementService.notificationInfoMap.keySet().iterator().next();
		assertEquals(INSTALL, shadowOf(nm).getNotification(NotificationUtil.getNotificationId(id))
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private IncrementService start(String url, String title, String notifyInfo) {
		Intent task = new Intent().putExtra("url", url).putExtra("title", title).putExtra("notifyInfo", notifyInfo);
		// Start id 1; the returned service lets a test send more commands to the same instance.
		return Robolectric.buildService(IncrementService.class, task).create().startCommand(0, 1).get();
	}

	// A notifier whose expiry timer the test drives itself.
	private DownloadNotifier notifier() {
		DownloadNotifier notifier = new DownloadNotifier(app);
		// A daemon timer does not keep the JVM alive if a test leaves it running.
		notifier.timer = new Timer(true);
		return notifier;
	}

	/**
	 * Only id, status and control are set; every other field keeps its default.
	 */
	private DownloadInfo download(int id, int status) {
		DownloadInfo download = new DownloadInfo();
		download.id = id;
		download.status = status;
		download.control = 1;
		return download;
	}

	// Waits for the download's notification, with the given text unless null.
	private Notification await(int id, String text) throws InterruptedException {
		// 200 rounds of 50 ms, about ten seconds, before the assertion fails.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getNotification(NotificationUtil.getNotificationId(id));
			// A null text accepts any notification for the id, such as the first progress one.
			if (n != null && (text == null || text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()))) {
				return n;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no notification for download " + id);
	}
}
