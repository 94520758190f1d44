/*
 * Sets platform, family and game id on the shared IGGSDK, then checks the URLs that IGGURLHelper
 * and IGGLoggerHelper derive from them. use changes process-wide state, so each group of
 * assertions follows its own use call.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.sdk.log.IGGLoggerHelper;

import org.junit.Test;

public class IGGURLHelperTest {
	/**
	 * Game id G keeps the config paths short, such as /appconf/G/c.json.
	 */
	private static void use(IGGPlatform platform, IGGFamily family) {
		IGGSDK.sharedInstance().setPlatform(platform);
		IGGSDK.sharedInstance().setFamily(family);
		IGGSDK.sharedInstance().setGameId("G");
	}

	/**
	 * Push and CGI hosts depend only on the portal, while the config and product URLs vary with
	 * platform and family; the order serial URL is the same in every case.
	 */
	private static void assertUrls(String portal, String dynamicConfig, String staticConfig, String product) {
		assertEquals("http://push." + portal + "/reg", IGGURLHelper.getDeviceRegisterAPI("/reg"));
		assertEquals("http://cgi." + portal + ":9000/x", IGGURLHelper.getCGIURL("/x"));
		assertEquals(dynamicConfig, IGGURLHelper.getAppConfigURL("c", IGGAppConfigContentFormat.JSON, CDNType.DYNAMIC_ADDRESS));
		assertEquals(staticConfig, IGGURLHelper.getAppConfigURL("c", IGGAppConfigContentFormat.XML, CDNType.STATIC_ADDRESS));
		assertEquals(product, IGGURLHelper.getProductAPI());
		assertEquals("http://pay.portal-d.example/mycard/get_transaction.php", IGGURLHelper.getProductOrderNumberAPI());
	}

	@Test
	public void urlsForEachPlatformAndFamily() {
		// IGG family puts dynamic config on config-snd and product on pay-fb; FP moves these to
		// portal-b, but static config stays on portal-a.
		use(IGGPlatform.IGG, IGGFamily.IGG);
		assertUrls("portal-a.example", "http://config-snd.portal-a.example/appconf/G/c.json",
				"http://config.portal-a.example/appconf/G/c.xml", "http://pay-fb.portal-a.example/api/get_game_card.php");
		use(IGGPlatform.IGG, IGGFamily.FP);
		assertUrls("portal-b.example", "http://config-snd.portal-b.example/appconf/G/c.json",
				"http://config.portal-a.example/appconf/G/c.xml", "http://pay.portal-b.example/api/get_game_card.php");
		// M176 uses the config host for both CDN types, so the two config URLs differ only by
		// format.
		use(IGGPlatform.M176, IGGFamily.FP);
		assertUrls("portal-c.example", "http://config.portal-c.example/appconf/G/c.json",
				"http://config.portal-c.example/appconf/G/c.xml", "http://pay.portal-c.example/api/get_game_card.php");
		// The DEFAULT format adds no extension.
		assertEquals("http://config.portal-c.example/appconf/G/c",
				IGGURLHelper.getAppConfigURL("c", IGGAppConfigContentFormat.DEFAULT, CDNType.STATIC_ADDRESS));
	}

	@Test
	public void logUrlsForEachIdcAndFamily() {
		// FP collector hosts are indexed by IDC ordinal, so this array's order must match the
		// enum's declaration order.
		String[] fpCollector = {"collect.snd.vendor-two", "collect.vendor-two", "collect.sg.vendor-two", "collect.nl.vendor-two"};
		for (IGGIDC idc : IGGIDC.values()) {
			use(IGGPlatform.IGG, IGGFamily.FP);
			assertEquals("http://" + fpCollector[idc.ordinal()] + ".example/loginlog.php", IGGLoggerHelper.loginLogAPI(idc));
			assertEquals("http://" + fpCollector[idc.ordinal()] + ".example/adlog.php", IGGLoggerHelper.ADXLogAPI(idc));
			use(IGGPlatform.IGG, IGGFamily.IGG);
			// The IGG family builds the host from the IDC name in lower case, so a constant named
			// SG would give collect.sg.vendor-one.example.
			String host = "http://collect." + idc.name().toLowerCase() + ".vendor-one.example/";
			assertEquals(host + "loginlog.php", IGGLoggerHelper.loginLogAPI(idc));
			assertEquals(host + "adlog.php", IGGLoggerHelper.ADXLogAPI(idc));
		}
	}
}
