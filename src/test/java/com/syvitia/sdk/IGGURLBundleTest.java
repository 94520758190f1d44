/*
 * Logs in as a guest and checks that each URL the bundle builds carries the session's access key,
 * and that the chat URLs also carry the IGG id as both uid and username.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.syvitia.sdk.account.IGGAccountSession;

import org.junit.Test;

public class IGGURLBundleTest extends SdkTestCase {
	@Test
	public void urlsCarryTheSessionsKeyAndId() throws Exception {
		IGGAccountSession session = guestLogin();
		String key = session.getAccesskey();
		String id = session.getIGGId();
		IGGURLBundle bundle = IGGURLBundle.sharedInstance();
		String portal = "https://goto.portal-b.example/game/";
		assertEquals(portal + "forum/YOUR_GAME_ID?signed_key=" + key, bundle.forumURL());
		String user = "?signed_key=" + key + "&uid=" + id + "&username=" + id + "&game_info=";
		assertEquals(portal + "livechat/YOUR_GAME_ID" + user, bundle.livechatURL());
		assertEquals(portal + "livechat/YOUR_GAME_ID/payment" + user, bundle.paymentLivechatURL());
		// serviceURL also carries the device model as dev_ver.
		assertEquals(portal + "service/YOUR_GAME_ID?mobile=1&login=1&signed_key=" + key + "&dev_ver=" + Build.MODEL
				+ "&game_ver=1.0&l=", bundle.serviceURL());
	}
}
