package com.syvitia.android.marbleheroes_beta;

import com.syvitia.sdk.push.IGGGeTuiIntentService;

/**
 * 继承 IGGGeTuiIntentService  接收推送消息
 *
 */
public class GeTuiIntentDemoReceiver extends IGGGeTuiIntentService
{


}
