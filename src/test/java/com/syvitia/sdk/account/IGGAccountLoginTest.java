/*
 * Tests IGGAccountLogin. The listener appends each callback to one list: expiry notices as
 * "expired:<flag>" strings, then the finished session, or "failed" for a null session. On a new
 * device the first login reports no local session and logs in as a guest. A second login reuses
 * the saved access key with no expiry notice, and a key the backend rejects yields an expiry with
 * a local session, then a fresh key for the same IGG id. Google Play login binds and becomes the
 * current session, and a failed one leaves the current session unchanged.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.SdkTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IGGAccountLoginTest extends SdkTestCase {
	/** What the listener was told: "expired:hasLocalSession" and then the session. */
	private final List<Object> told = new ArrayList<Object>();

	private final IGGAccountLogin.LoginListener listener = new IGGAccountLogin.LoginListener() {
		public void onLocalSessionExpired(boolean hasLocalSession, IGGAccountSession session) {
			told.add("expired:" + hasLocalSession);
		}

		public void onLoginFinished(IGGAccountSession session) {
			told.add(session == null ? "failed" : session);
		}
	};

	private Object login() throws Exception {
		told.clear();
		new IGGAccountLogin().login(listener);
		// An expiry notice can come before the finish, so the wait stops only when the last entry
		// is not an expiry string. Waiting for any entry could return too early.
		waitFor(() -> told.size() > 0 && !told.get(told.size() - 1).toString().startsWith("expired"));
		return told.get(told.size() - 1);
	}

	@Test
	public void loginContinuesTheSavedSessionOrFallsBackToTheGuest() throws Exception {
		IGGAccountSession first = (IGGAccountSession) login();
		assertEquals("expired:false", told.get(0));
		assertEquals(IGGLoginType.GUEST, first.getLoginType());
		assertTrue(first.isValid());
		assertEquals(first, IGGAccountSession.currentSession);

		IGGAccountSession again = (IGGAccountSession) login();
		// A list of one entry shows that onLocalSessionExpired was not called while the saved
		// session was still accepted.
		assertEquals(1, told.size());
		assertEquals(first.getAccesskey(), again.getAccesskey());
		assertEquals(first.getIGGId(), again.getIGGId());

		// The stored access key is overwritten with a value the backend is expected to refuse,
		// which forces the expired path.
		IGGSDK.sharedInstance().getPreferences().edit().putString("session_access_key", "refused").commit();
		IGGAccountSession guest = (IGGAccountSession) login();
		assertEquals("expired:true", told.get(0));
		assertNotEquals("refused", guest.getAccesskey());
		assertEquals(first.getIGGId(), guest.getIGGId());
	}

	@Test
	public void loginWithGooglePlay() throws Exception {
		String email = "dave" + System.nanoTime() + "@gmail.com";
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		new IGGAccountLogin().loginWithGooglePlay(email, null, listener);
		// This call bypasses login(), so no expiry notice is expected and the first entry is taken
		// as the result.
		waitFor(() -> told.size() > 0);
		IGGAccountSession session = (IGGAccountSession) told.get(0);
		assertEquals(IGGLoginType.GOOGLE_PLAY, session.getLoginType());
		assertTrue(session.isHasBind());
		assertEquals(session, IGGAccountSession.currentSession);

		told.clear();
		new IGGAccountLogin().loginWithGooglePlay("missing@gmail.com", null, listener);
		waitFor(() -> told.size() > 0);
		assertEquals("failed", told.get(0));
		assertEquals(session, IGGAccountSession.currentSession);
	}
}
