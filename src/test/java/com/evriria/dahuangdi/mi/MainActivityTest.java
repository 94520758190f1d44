/*
 * Tests MainActivity's public game-facing methods under Robolectric, with a fresh activity set up
 * before each test. toast() idles the main looper before reading the latest toast, because results
 * from login, charging and the entrance check arrive as posted work. The tests cover login and the
 * mapping of failure codes to small error numbers, charging while unpaid, paid and logged out, and
 * resolving the entrance activity. They also cover device info and storage paths, APK install
 * intents and the network check.
 */
package com.evriria.dahuangdi.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// setup runs create, start and resume, so onCreate's SDK setup has finished before each
		// test.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String toast() {
		// Without idling, a toast still posted to the looper would not be shown yet, and the
		// previous toast's text would be read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void charge() {
		// The arguments are the same on every call, so the outcomes differ only by login and paid
		// state.
		activity.Charge_MI("60", "0", "1", "10", "guild", "name", "role", "server");
	}

	@Test
	public void onCreateInitialisesTheSdkWithTheAppsInfo() {
		assertEquals(22841, MainActivity.appInfo.getAppId());
		activity.Login();
		assertEquals("登录成功", toast());
	}

	@Test
	public void loginSetsTheAccountAndFailuresSetTheirCode() {
		activity.Login();
		assertEquals("登录成功", toast());
		assertTrue(activity.IsLogin());
		assertNotNull(activity.GetUID());
		assertNotNull(activity.GetSession());
		assertEquals(0, activity.GetLoginErrorCode());

		// A listener built and initialised by hand takes codes straight in: -102 is expected to
		// map to 1 with the failure toast, -12 to 2 and -106 to 3.
		LoginProcessListener listener = new LoginProcessListener();
		listener.Init(activity);
		listener.finishLoginProcess(-102, null);
		assertEquals(1, activity.GetLoginErrorCode());
		assertEquals("登录失败", toast());
		listener.finishLoginProcess(-12, null);
		assertEquals(2, activity.GetLoginErrorCode());
		listener.finishLoginProcess(-106, null);
		assertEquals(3, activity.GetLoginErrorCode());
	}

	@Test
	public void chargeAnswersUnpaidPaidAndLoggedOut() {
		activity.Login();
		charge();
		assertEquals("购买失败", toast());
		// The singleton outlives this test, so finally resets the paid flag to keep later charges
		// from succeeding.
		MiCommplatform.getInstance().setPaid(true);
		try {
			charge();
			assertEquals("购买成功", toast());
		} finally {
			MiCommplatform.getInstance().setPaid(false);
		}
		// After LogOut the same charge ends in the not-logged-in toast.
		activity.LogOut();
		charge();
		assertEquals("您还没有登陆，请先登陆", toast());
	}

	@Test
	public void openEntrancePageStartsTheEntranceOrTellsItIsMissing() {
		// While nothing resolves the entrance action, the activity reports by toast that the
		// entrance is missing.
		activity.OpenEntrancePage();
		assertTrue(toast().startsWith("入口不可用"));

		Intent entrance = new Intent("com.xiaomi.sdk.window.SHOW_ACTIVITY");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.xiaomi.gamecenter.sdk.service";
		info.activityInfo.name = "EntranceActivity";
		// Registering a ResolveInfo for the action makes the intent resolvable, so the second call
		// starts it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(entrance, info);
		activity.OpenEntrancePage();
		assertEquals(entrance.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void deviceInfoAndStoragePaths() {
		// Model, SDK level and release are joined with |, so model X on API 19 with release 4.4
		// gives X|19|4.4.
		assertEquals(Build.MODEL + "|" + Build.VERSION.SDK + "|" + Build.VERSION.RELEASE, activity.GetHardwarInfo());
		assertEquals(Build.MODEL, activity.GetModel());
		assertEquals(Build.MANUFACTURER, activity.GetManufacturer());
		assertEquals(activity.getFilesDir().getAbsolutePath(), activity.GetInternalStoragePath());

		// Mounted storage gives the app's files directory under Android/data with a trailing
		// slash, which must exist; removed storage gives an empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = activity.GetExternalStoragePath();
		assertTrue(path.endsWith("/Android/data/" + activity.getPackageName() + "/files/"));
		assertTrue(new File(path).isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", activity.GetExternalStoragePath());
	}

	@Test
	public void installApkOpensTheInstallerForAnExistingFile() throws Exception {
		assertFalse(activity.InstalAPK("/no/such/file.apk"));
		File apk = new File(activity.getFilesDir(), "game.apk");
		assertTrue(apk.createNewFile());
		assertTrue(activity.InstalAPK(apk.getPath()));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file://" + apk.getPath(), intent.getDataString());
	}

	@Test
	public void testLogsTheEventAndOpensTheUrl() {
		// Robolectric starts with a connected network, so the check passes until every NetworkInfo
		// is set to disconnected.
		assertTrue(MainActivity.isNetworkAvailable());
		activity.Test();
		// Test logs under tag StatService a message containing identermap, then opens a fixed web
		// page.
		assertTrue(ShadowLog.getLogsForTag("StatService").get(0).msg.contains("identermap"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.baidu.com", intent.getDataString());

		for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(MainActivity.isNetworkAvailable());
	}
}
