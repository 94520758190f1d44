/*
 * Runs the demo MainActivity end to end. start builds the activity with purchases unpaid, then
 * waits until it is logged in, has shown the given toast and has loaded two pay items. toasts
 * counts shown toasts with an exact text, which lets tests assert how often a message appeared.
 * network sets every NetworkInfo to one state. dialog idles the main looper before returning the
 * latest dialog, so a dialog just requested is already shown. The tests cover an offline start,
 * login, the item list, charges, portal URLs, Google account switching and binding, and device
 * helpers.
 */
package com.syvitia.sdk.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.google.payment.IabHelper;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.SdkTestCase;
import com.syvitia.sdk.payment.IGGPayment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends SdkTestCase {
	/**
	 * The nanoTime part gives each test instance a distinct Google account email.
	 */
	private final String email = "erin" + System.nanoTime() + "@gmail.com";

	private static MainActivity start() throws Exception {
		IabHelper.setPaid(false);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Login, SDK setup and the item load finish separately, so all three must hold before the
		// activity is used.
		waitFor(() -> activity.IsLogin() && toasts("初始化成功") > 0 && activity.GetPayItemNum() == 2);
		return activity;
	}

	private static int toasts(String text) {
		int count = 0;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The text is read from the shadow's field by reflection. A toast with any other text
			// adds zero.
			count += text.equals(ReflectionHelpers.getField(Shadow.extract(toast), "text")) ? 1 : 0;
		}
		return count;
	}

	private static void network(NetworkInfo.State state) {
		Context app = RuntimeEnvironment.getApplication();
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(state);
		}
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void startTellsOfNoNetworkOrSetsUpLogsInAndPreparesPayment() throws Exception {
		// With every network down, the activity shows one toast only, does not log in and logs no
		// AdXConnect event. The network is restored before the online start below.
		network(NetworkInfo.State.DISCONNECTED);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
		assertEquals(1, toasts("网络连接失败，请检查网络"));
		assertFalse(offline.IsLogin());
		assertTrue(ShadowLog.getLogsForTag("AdXConnect").isEmpty());

		network(NetworkInfo.State.CONNECTED);
		MainActivity activity = start();
		assertEquals("YOUR_PAYMENT_KEY", IGGSDK.sharedInstance().getPaymentKey());
		// The launch event is expected as the second AdXConnect log entry.
		assertTrue(ShadowLog.getLogsForTag("AdXConnect").get(1).msg.startsWith("event launch"));
		assertEquals(1, toasts("登录成功，帐号：" + activity.GetUID()));
		assertTrue(activity.isLoginTypeGuest());
		// The session key is expected to be 36 characters long, and the device id is reported as
		// the MAC.
		assertEquals(36, activity.GetSession().length());
		assertEquals(IGGSDK.sharedInstance().getDeviceRegisterId(), activity.GetMac());
		assertEquals(0, activity.GetLoginErrorCode());
	}

	@Test
	public void guestLoginGivesAGuestSession() throws Exception {
		MainActivity activity = start();
		String session = activity.GetSession();
		activity.GuestLogin();
		// Waiting for a different session key means the wait can't end on the login from start.
		waitFor(() -> activity.IsLogin() && !activity.GetSession().equals(session) && activity.GetPayItemNum() == 2);
		assertTrue(activity.isLoginTypeGuest());
	}

	@Test
	public void payItemsFromTheCatalogue() throws Exception {
		MainActivity activity = start();
		// Each item is one string whose fields are joined by ",;" and end with the store product
		// id. An empty field shows as ",;,;", as between "US$" and "0" in the first item.
		assertEquals("101,;60 Gems,;60,;1,;0,;false,;1,;US$0.99,;US$,;,;0,;gems_60", activity.GetPayItem(0));
		assertEquals("102,;330 Gems,;300,;1,;1,;true,;1.1,;US$4.99,;US$,;10% more,;30,;gems_330", activity.GetPayItem(1));
	}

	@Test
	public void chargeFailsUnpaidAndSucceedsOncePaid() throws Exception {
		MainActivity activity = start();
		// An unpaid charge is expected to show one failure toast and then clear the paying flag.
		activity.Charge_IGG("s1", "c1", "gems_60");
		waitFor(() -> toasts("返回：支付失败") == 1 && !activity.isPaying());

		IabHelper.setPaid(true);
		// Three paid charges are made, the last while the success flag is set, and setPayedFinish
		// clears that flag. Over the whole test, one success toast and one failure toast are
		// expected.
		activity.Charge_IGG("s1", "c1", "gems_60");
		activity.Charge_IGG("s1", "c1", "gems_330");
		waitFor(() -> activity.isPayedSuccess() && !activity.isPaying());
		activity.Charge_IGG("s1", "c1", "gems_330");
		activity.setPayedFinish();
		assertFalse(activity.isPayedSuccess());
		shadowOf(Looper.getMainLooper()).idle();
		// The half-second sleep lets background work post to the main looper, and the second idle
		// runs what it posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, toasts("返回：支付成功"));
		assertEquals(1, toasts("返回：支付失败"));
	}

	@Test
	public void portalUrlsForTheSession() throws Exception {
		MainActivity activity = start();
		// Each portal URL is expected to carry the session key as signed_key after the game id
		// path.
		String key = "signed_key=" + activity.GetSession();
		assertTrue(activity.GetForumURL().endsWith("/forum/YOUR_GAME_ID?" + key));
		assertTrue(activity.GetLivechatURL().endsWith("/livechat/YOUR_GAME_ID?" + key + "&uid=" + activity.GetUID()
				+ "&username=" + activity.GetUID() + "&game_info="));
		assertTrue(activity.GetPaymentLivechatURL().contains("/livechat/YOUR_GAME_ID/payment?" + key + "&uid="));
		assertTrue(activity.GetServiceURL().contains("/service/YOUR_GAME_ID?mobile=1&login=1&" + key + "&dev_ver="));
	}

	@Test
	public void googleAccountDialogSwitchesAccounts() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		MainActivity activity = start();
		activity.showGoogleAccount();
		// The dialog lists guest login first, then the device's Google accounts. isChanging holds
		// while it is open and clears once an item is picked.
		assertTrue(activity.isChanging());
		assertArrayEquals(new CharSequence[]{"Guest login", email}, shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(1);
		assertFalse(activity.isChanging());
		// The wait also needs two push log entries, and the second must read "unregister:
		// removed", so switching accounts removes the push registration.
		waitFor(() -> activity.isLoginTypeGoogle() && activity.IsLogin() && activity.GetPayItemNum() == 2
				&& ShadowLog.getLogsForTag("IGGGCMPushNotification").size() == 2);
		assertEquals("unregister: removed", ShadowLog.getLogsForTag("IGGGCMPushNotification").get(1).msg);

		activity.showGoogleAccount();
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> activity.isLoginTypeGuest() && activity.IsLogin() && activity.GetPayItemNum() == 2);

		activity.showGoogleAccount();
		// Cancelling the dialog instead of picking an item must also clear the changing flag.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isChanging());
	}

	@Test
	public void bindGoogleAccount() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		MainActivity activity = start();
		activity.ShowBindGoogle();
		// The first bind succeeds. Asking again shows no new dialog, since the same instance is
		// still the latest, and shows the already-bound failure toast instead.
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> toasts("账户绑定成功") == 1);
		assertTrue(activity.isBinded());
		AlertDialog shown = dialog();
		activity.ShowBindGoogle();
		assertSame(shown, dialog());
		assertEquals(1, toasts("账户绑定失败，你的帐号已经绑定过了"));

		// With the preferences cleared, start logs in another guest on the same device. That
		// guest's bind of the taken account fails with the already-bound toast.
		IGGSDK.sharedInstance().getPreferences().edit().clear().commit();
		MainActivity other = start();
		other.ShowBindGoogle();
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> toasts("账户绑定失败，你的帐号已经绑定过了") == 2);
		// A successful result for request code 1002 retries the bind, which fails again, yet the
		// activity is expected to report itself bound.
		other.onActivityResult(1002, Activity.RESULT_OK, null);
		waitFor(() -> toasts("账户绑定失败，你的帐号已经绑定过了") == 3);
		assertTrue(other.isBinded());
		// A purchase request result is passed in with no assertion, so this step passes as long as
		// nothing throws.
		other.onActivityResult(IGGPayment.PURCHASE_QUEST_CODE, Activity.RESULT_OK, null);
	}

	@Test
	public void deviceInfoStorageInstallAndTest() throws Exception {
		MainActivity activity = start();
		// The hardware info string is expected to begin with the model followed by "|".
		assertTrue(activity.GetHardwarInfo().startsWith(activity.GetModel() + "|"));
		assertEquals(activity.getFilesDir().getAbsolutePath(), activity.GetInternalStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Marking external storage as mounted is what makes the external path an existing
		// directory.
		assertTrue(new File(activity.GetExternalStoragePath()).isDirectory());
		// Installing a missing file returns false. The app's own code path returns true and starts
		// an activity with the APK MIME type.
		assertFalse(activity.InstalAPK("/no/such.apk"));
		assertTrue(activity.InstalAPK(activity.getPackageCodePath()));
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		// Test is expected to start an activity for a fixed URL and log a StatService event that
		// mentions "identermap".
		activity.Test();
		assertEquals("http://www.baidu.com", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(ShadowLog.getLogsForTag("StatService").get(0).msg.contains("identermap"));
	}
}
