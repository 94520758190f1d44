/*
 * Maps a data-center value and the SDK's current family setting to the collection endpoint for
 * login logs or ad logs. Both methods read the family from the shared IGGSDK instance on every
 * call, pick one of two hosts per data center, and return an empty string for any data center
 * outside SND, TW, SG and NL.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

public class IGGLoggerHelper {
    /**
     * Returns the login-log endpoint for srcIdc. The family is read inside each branch at call
     * time, so changing the SDK family later changes what later calls return. A null srcIdc throws
     * NullPointerException at the enum switch.
     */
    public static String loginLogAPI(IGGSDKConstant.IGGIDC srcIdc) {
        // Starts as "" so the default case hands callers an empty string rather than null; callers
        // must treat "" as "no endpoint".
        String getLoginLogUrl = "";
        switch (srcIdc) {
            case SND:
                // Only the FP family takes the first host; every other family, including a null
                // family, takes the else branch.
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getLoginLogUrl = "http://collect.snd.vendor-two.example/loginlog.php";
                } else {
                    getLoginLogUrl = "http://collect.snd.vendor-one.example/loginlog.php";
                }
                break;
            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getLoginLogUrl = "http://collect.vendor-two.example/loginlog.php";
                } else {
                    getLoginLogUrl = "http://collect.tw.vendor-one.example/loginlog.php";
                }
                break;
            case SG:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getLoginLogUrl = "http://collect.sg.vendor-two.example/loginlog.php";
                } else {
                    getLoginLogUrl = "http://collect.sg.vendor-one.example/loginlog.php";
                }
                break;
            case NL:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getLoginLogUrl = "http://collect.nl.vendor-two.example/loginlog.php";
                } else {
                    getLoginLogUrl = "http://collect.nl.vendor-one.example/loginlog.php";
                }
                break;
            // Any data center without its own case, for example one added to the enum later, falls
            // through here and the result stays "".
            default:
                break;
        }
        return getLoginLogUrl;
    }

    /**
     * Same dispatch as loginLogAPI but for the ad-log path; when a data center is added, both
     * switches need a matching case or the new one yields "" from one of them.
     */
    public static String ADXLogAPI(IGGSDKConstant.IGGIDC srcIdc) {
        String getADXLogUrl = "";
        switch (srcIdc) {
            case SND:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getADXLogUrl = "http://collect.snd.vendor-two.example/adlog.php";
                } else {
                    getADXLogUrl = "http://collect.snd.vendor-one.example/adlog.php";
                }
                break;
            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getADXLogUrl = "http://collect.vendor-two.example/adlog.php";
                } else {
                    getADXLogUrl = "http://collect.tw.vendor-one.example/adlog.php";
                }
                break;
            case SG:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getADXLogUrl = "http://collect.sg.vendor-two.example/adlog.php";
                } else {
                    getADXLogUrl = "http://collect.sg.vendor-one.example/adlog.php";
                }
                break;
            case NL:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    getADXLogUrl = "http://collect.nl.vendor-two.example/adlog.php";
                } else {
                    getADXLogUrl = "http://collect.nl.vendor-one.example/adlog.php";
                }
                break;
            // Unlisted data centers leave getADXLogUrl as "".
            default:
                break;
        }
        return getADXLogUrl;
    }

}
