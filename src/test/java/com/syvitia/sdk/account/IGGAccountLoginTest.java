package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.SdkTestCase;

import org.junit.Test;

public class IGGAccountLoginTest extends SdkTestCase {
	@Test
	public void guestLoginSavesTheSession() throws Exception {
		IGGAccountSession session = guestLogin();
		assertTrue(session.isValid());
		assertEquals(IGGLoginType.GUEST, session.getLoginType());
		assertEquals(session, IGGAccountSession.currentSession);
		assertEquals(session.getIGGId(), guestLogin().getIGGId());
	}
}
