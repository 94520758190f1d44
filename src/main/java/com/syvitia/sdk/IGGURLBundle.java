/*
 * Builds web page URLs for the forum, live chat, payment chat and service pages from a base host,
 * the game ID and the current account session. The base host is chosen once, when the lazily
 * created singleton is first requested, from the SDK family, so later family changes don't reach
 * it. Each URL carries the session's access key as signed_key; with no session, the key and the ID
 * are empty strings.
 */
package com.syvitia.sdk;

import android.os.Build;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

public class IGGURLBundle {
	private String dnsUrl;

	private static IGGURLBundle instance;
	
	/**
	 * The FP family gets the portal-b host; every other family gets portal-a.
	 */
	private IGGURLBundle()
	{
		if (IGGSDK.sharedInstance().getFamily()==IGGFamily.FP) {
			dnsUrl = "https://goto.portal-b.example";
		}
		else
			dnsUrl = "https://goto.portal-a.example";
	}
	
	public static IGGURLBundle sharedInstance(){
		if(instance == null){
			instance = new IGGURLBundle();
		}
		return instance;
	}
	
	
	public String forumURL()
	{
		String url;
		
		url = dnsUrl + "/game/forum/" + IGGSDK.sharedInstance().getGameId();
		
		url += "?signed_key="+readAccessKey();
	
		return url;
	}

	public String livechatURL()
	{
		String url;
		
		url = dnsUrl + "/game/livechat/" + IGGSDK.sharedInstance().getGameId();
		
		url += "?signed_key="+readAccessKey();
		
		// uid and username both carry the account ID.
		url += "&uid="+readIGGId();
		
		url += "&username="+readIGGId();
		
		// game_info is sent with an empty value.
		url += "&game_info=";

		return url;
	}
	
	public String paymentLivechatURL()
	{
		String url;

		url = dnsUrl + "/game/livechat/" + IGGSDK.sharedInstance().getGameId() + "/payment";

		url += "?signed_key="+readAccessKey();

		url += "&uid="+readIGGId();

		url += "&username="+readIGGId();

		url += "&game_info=";

		return url;
	}

	public String serviceURL()
	{
		String url;
		
		url = dnsUrl + "/game/service/" + IGGSDK.sharedInstance().getGameId();
		
		url += "?mobile=1";
		
		url += "&login=1";
		
		url += "&signed_key="+readAccessKey();
		
		url += "&dev_ver=" + Build.MODEL;
		
		// The app's version name is read through the application object held by the SDK.
		url += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication());
		
		url += "&l=";
		
		return url;
	}
	
	private String readIGGId() {
		return IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getIGGId();
	}
	
	private String readAccessKey() {
		return IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getAccesskey();
	}


}
