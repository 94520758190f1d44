/*
 * Builds HTTP endpoints for push registration, CGI calls, app config files and payment APIs. Most
 * methods pick a host by the same rule: the M176 platform gets portal-c, otherwise the FP family
 * gets portal-b and any other family portal-a, and then a path is appended.
 * getProductOrderNumberAPI returns one fixed URL whatever the platform.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;

public class IGGURLHelper {
	public static String getDeviceRegisterAPI(String URI){
	    
    	String api = "";
    	if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176){
    		api = "http://push.portal-c.example";
    	}else{
    		if(IGGSDK.sharedInstance().getFamily()==IGGFamily.FP){
    			api = "http://push.portal-b.example";
    		}
    		else{
    			api = "http://push.portal-a.example";
    		}	    		
    	}
		
		return api.concat(URI);
	}
	
	/**
	 * Same host rule as push registration, but on port 9000.
	 */
	public static String getCGIURL(String URI){
	    	
    	String api = "";
    	if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176){
    		api = "http://cgi.portal-c.example:9000";
    	}else{
    		if(IGGSDK.sharedInstance().getFamily()==IGGFamily.FP){
    			api = "http://cgi.portal-b.example:9000";
    		}
    		else{
    			api = "http://cgi.portal-a.example:9000";
    		}	    		
    	}
		
		return api.concat(URI);
	}

	public static String getAppConfigURL(String configName, IGGSDKConstant.IGGAppConfigContentFormat contentFormat, CDNType cdnType)
	{
		// host address part
		String host = "";
		String hostBaseURL = "config.portal-a.example";

		// host by CDN type and IDC
		if (IGGSDK.sharedInstance().getPlatform() != IGGPlatform.M176)
		{
			switch (cdnType)
			{
				case DYNAMIC_ADDRESS:
					hostBaseURL = "config-snd.portal-a.example";
					if (IGGSDK.sharedInstance().getFamily() == IGGFamily.FP) {
						hostBaseURL = "config-snd.portal-b.example";
					}
					break;
				case STATIC_ADDRESS:
				default:
					IGGIDC idc = IGGSDK.sharedInstance().getIDC();
					if (idc != null)
					{
						switch (idc)
						{
							case TW:
								hostBaseURL = "config-tw.portal-a.example";
								if (IGGSDK.sharedInstance().getFamily() == IGGFamily.FP) {
									hostBaseURL = "config-tw.portal-b.example";
								}
								break;
							case SG:
								hostBaseURL = "config-sg.portal-a.example";
								if (IGGSDK.sharedInstance().getFamily() == IGGFamily.FP) {
									hostBaseURL = "config-sg.portal-b.example";
								}
								break;
							case NL:
								hostBaseURL = "config-nl.portal-a.example";
								if (IGGSDK.sharedInstance().getFamily() == IGGFamily.FP) {
									hostBaseURL = "config-nl.portal-b.example";
								}
								break;
							case SND:
							default:
								break;
						}
					}
			}
		}

		host = hostBaseURL;
		// M176 drops the chosen base for a fixed host; the two other branches only add the http
		// scheme.
		if (IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176)
		{
			host = "http://config.portal-c.example";
		}
		else if (IGGSDK.sharedInstance().getFamily() == IGGFamily.FP)
		{
			host = "http://" + hostBaseURL;
		}
		else
		{
			host = "http://" + hostBaseURL;
		}

		String appConfigURL = "";

		String extensionName = "";
		// DEFAULT adds no extension, so the file name is configName alone.
		switch (contentFormat) {
			case JSON:
				extensionName = ".json";
				break;
			case XML:
				extensionName = ".xml";
				break;
			case DEFAULT:
			default:
				break;
		}
		appConfigURL = String.format("%s/appconf/%s/%s%s", host, IGGSDK.sharedInstance().getGameId(), configName, extensionName);

		return appConfigURL;
	}

	/**
	 * Returns a complete URL; unlike the helpers above, it takes no path to append.
	 */
	public static String getProductAPI(){
		String api = "";
		if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176){
			api = "http://pay.portal-c.example/api/get_game_card.php";
		}else{
			if(IGGSDK.sharedInstance().getFamily()==IGGFamily.FP){
				api = "http://pay.portal-b.example/api/get_game_card.php";
			}
			else{
				api = "http://pay-fb.portal-a.example/api/get_game_card.php";
			}
		}
		return api;
	}

	public static String getProductOrderNumberAPI(){
		String api = "";
		if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176){
		}

		api="http://pay.portal-d.example/mycard/get_transaction.php";
		return api;
	}

}
