package com.syvitia.sdk.push;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The base of the apps' cloud message receivers, which hand each message on to their
 * IGGGCMIntentService with startWakefulService.
 */
public abstract class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {
}
