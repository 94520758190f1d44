// Plain stand-in for the Mi game center SDK's online purchase order.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOnline {
	public void setCpOrderId(String orderId) {
	}

	public void setCpUserInfo(String userInfo) {
	}

	public void setMiBi(int miBi) {
	}
}
