/*
 * Adds nothing, so all behaviour comes from IGGGeTuiIntentService.
 */
package com.syvitia.sdk.test;

import com.syvitia.sdk.push.IGGGeTuiIntentService;

public class GeTuiIntentDemoReceiver extends IGGGeTuiIntentService {

}
