package com.syvitia.sdk;

/**
 * IGGURLHelper uses platform, family and IDC together to choose server hosts.
 */
public class IGGSDKConstant {

	/**
	 * 登陆方式
	 */
	public enum IGGLoginType {
		NONE,
		GUEST,
		GOOGLE_PLAY,
		IGG
	}
	
	/**
	 * 平台
	 */
	public enum IGGPlatform {
		/**
		 * M176 overrides family when a host is chosen.
		 */
		IGG,
		M176
	}
	
	/**
	 * 平台的家族
	 */
	public enum IGGFamily {
		IGG,
		FP
	}

	/**
	 * 支持的idc
	 */
	public enum IGGIDC {
		/**
		 * SND uses the base config host. TW, SG and NL map to regional config hosts for static CDN
		 * addresses.
		 */
		SND,
		TW,
		SG,
		NL
	}
	
	public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
	public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: unsuccessfully added device!";

	public enum IGGMobileDeviceMessageState {
		OFFLINE_ARRIVAL,
		OFFLINE_READ,
		ONLINE_ARRIVAL
	}

	public enum IGGAppSource {
		REMOTE,		// get content from remote server
		LOCAL,		// get content from local cache
		RESCUE		// get content from rescue offer
	}

	/**
	 * the url address type for IGGAppConfig
	 */
	public enum CDNType {
		STATIC_ADDRESS,
		DYNAMIC_ADDRESS
	}

	/**
	 * the content format type for IGGAppConfig
	 */
	public enum IGGAppConfigContentFormat {
		DEFAULT,
		JSON,
		XML
	}
}
