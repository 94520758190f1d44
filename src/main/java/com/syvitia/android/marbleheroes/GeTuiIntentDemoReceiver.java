/*
 * Subclasses the imported push intent service without adding or overriding anything.
 */
package com.syvitia.android.marbleheroes;

import com.syvitia.sdk.push.IGGGeTuiIntentService;

public class GeTuiIntentDemoReceiver extends IGGGeTuiIntentService {

}
