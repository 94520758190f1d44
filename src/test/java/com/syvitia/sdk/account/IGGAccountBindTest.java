/*
 * Tests account binding against the local game backend. Each test logs in a device guest and calls
 * IGGAccountBind with a listener that copies its arguments into a shared three-slot array. It then
 * runs the main looper until slot 0 is set. Before each call the helpers clear that slot, so an
 * earlier result can't end the next wait. newGuest clears the SDK preferences and reinitializes,
 * so the next login is another guest; the tests use it to try an account that the first guest has
 * already bound.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.SdkTestCase;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IGGAccountBindTest extends SdkTestCase {
	/**
	 * Slot 0 is the success flag and non-null only once the listener has fired. Slots 1 and 2 hold
	 * the error class and message, or for Google binds the already-bound and permission flags.
	 */
	private final Object[] result = new Object[3];

	private final IGGAccountBind.IGGBindListener bindListener = new IGGAccountBind.IGGBindListener() {
		public void onBindFinished(boolean isSuccess, String errClass, String errMsg) {
			result[0] = isSuccess;
			result[1] = errClass;
			result[2] = errMsg;
		}
	};

	private Object[] bindExisting(String name, String password) throws Exception {
		result[0] = null;
		new IGGAccountBind().bindToExistingAccount(name, password, bindListener);
		waitFor(() -> result[0] != null);
		// A copy is returned because the next bind overwrites this same array.
		return result.clone();
	}

	private Object[] bindGoogle(String email) throws Exception {
		result[0] = null;
		new IGGAccountBind().bindToGooglePlay(email, null, new IGGAccountBind.BindListener() {
			public void onBindFinished(boolean isSuccess, boolean alreadyHasBind, boolean needRequestPermisson) {
				result[0] = isSuccess;
				result[1] = alreadyHasBind;
				result[2] = needRequestPermisson;
			}
		});
		waitFor(() -> result[0] != null);
		return result.clone();
	}

	/** Logs in as the guest of another, new device. */
	private static void newGuest() throws Exception {
		// Clearing the stored preferences gives a new device, so initialize and guestLogin make a
		// different guest instead of resuming the saved session.
		IGGSDK.sharedInstance().getPreferences().edit().clear().commit();
		IGGSDK.sharedInstance().initialize();
		guestLogin();
	}

	@Test
	public void bindToExistingAccountMapsEachRefusal() throws Exception {
		// The nanoTime suffix gives a name that no earlier run can have created on the backend.
		String name = "alice" + System.nanoTime();
		backend.addAccount(name, "pw");
		backend.addAccount(name + "b", "pw");
		guestLogin();
		// The refusals are expected in this order. An unknown name gives B101, a wrong password
		// B102, and the right one succeeds with a null class. The same guest binding a second
		// account gives B201, and a new guest trying the bound account gives B202.
		assertArrayEquals(new Object[]{false, "B101", ""}, bindExisting("nobody", "pw"));
		assertArrayEquals(new Object[]{false, "B102", ""}, bindExisting(name, "wrong"));
		assertArrayEquals(new Object[]{true, null, ""}, bindExisting(name, "pw"));
		assertArrayEquals(new Object[]{false, "B201", ""}, bindExisting(name + "b", "pw"));
		newGuest();
		assertArrayEquals(new Object[]{false, "B202", ""}, bindExisting(name, "pw"));

		// The backend doesn't know this access key, so its own error code 100010 is expected back
		// as the error class.
		IGGAccountSession.currentSession = new IGGAccountSession("1", "unknown-key", null, false);
		assertEquals("100010", bindExisting(name, "pw")[1]);

		// Opening and closing a socket yields a free local port that nothing listens on. Setting
		// http.proxyPort to it is expected to make the request fail as B000, with a message that
		// mentions the refused connection.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			Object[] failure = bindExisting(name, "pw");
			assertEquals("B000", failure[1]);
			assertTrue(((String) failure[2]).contains("refused"));
		} finally {
			// This runs in finally, so a new backend is started even if the assertions above fail.
			backend = com.syvitia.server.GameBackend.start();
		}
	}

	@Test
	public void bindToNewAccountPassesRefusalsThrough() throws Exception {
		String name = "bob" + System.nanoTime();
		guestLogin();
		new IGGAccountBind().bindToNewAccount(name, "pw", "bob@example.org", bindListener);
		waitFor(() -> result[0] != null);
		assertArrayEquals(new Object[]{true, null, ""}, result);
		// The first bind of a new name succeeds. A second guest binding the same name gets the
		// backend's code 100050 back unchanged as the error class.
		newGuest();
		result[0] = null;
		new IGGAccountBind().bindToNewAccount(name, "pw", "bob@example.org", bindListener);
		waitFor(() -> result[0] != null);
		assertArrayEquals(new Object[]{false, "100050", ""}, result);
	}

	@Test
	public void bindToGooglePlay() throws Exception {
		String email = "carol" + System.nanoTime() + "@gmail.com";
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		// The shadow AccountManager gives the device two Google accounts. The bind looks up an
		// account by its email, so only these two can get a token.
		shadowOf(accounts).addAccount(new Account(email, "com.google"));
		shadowOf(accounts).addAccount(new Account("other" + email, "com.google"));
		guestLogin();
		// An email not on the device fails with all three flags false and leaves the session
		// unbound. The first real account binds and marks the session bound; a second account on
		// that bound guest reports already bound.
		assertArrayEquals(new Object[]{false, false, false}, bindGoogle("missing@gmail.com"));
		assertFalse(IGGAccountSession.currentSession.isHasBind());
		assertArrayEquals(new Object[]{true, false, false}, bindGoogle(email));
		assertTrue(IGGAccountSession.currentSession.isHasBind());
		assertArrayEquals(new Object[]{false, true, false}, bindGoogle("other" + email));
		newGuest();
		// A new guest trying the already-taken account is told it is already bound, and its
		// session is expected to read as bound afterwards.
		assertArrayEquals(new Object[]{false, true, false}, bindGoogle(email));
		assertTrue(IGGAccountSession.currentSession.isHasBind());
	}
}
