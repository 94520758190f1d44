// Plain stand-in for the Mi game center SDK's application info.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
	private int appId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
	}

	public void setAppType(MiGameType type) {
	}

	public void setPayMode(PayMode mode) {
	}

	public void setOrientation(ScreenOrientation orientation) {
	}
}
