// Plain stand-in for the Mi game center SDK's MiGameType setting.
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online
}
