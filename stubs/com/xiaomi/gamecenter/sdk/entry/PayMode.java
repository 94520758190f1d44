// Plain stand-in for the Mi game center SDK's PayMode setting.
package com.xiaomi.gamecenter.sdk.entry;

public enum PayMode {
	custom
}
