/*
 * Hosts the game activity and connects it to the account, payment and push SDK: onCreate checks
 * connectivity, configures the SDK and starts a login. The IGG, guest and Google account login
 * paths all end in onIGGLoginFinish, which copies the session's id, access key and device id into
 * fields, builds the payment manager and loads the item list into mPayItems. Purchases start
 * through Charge_IGG on the UI thread and end in onIGGChargeFinish. Status flags set by these
 * asynchronous callbacks are read back through getters such as IsLogin and isPaying, and each
 * outcome also posts a code to CMyHandle, which shows a toast. Static fields hold the last created
 * activity and its context so that static helpers and listeners can reach them.
 */
package com.syvitia.sdk.test;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.AdX.tag.AdXConnect;
import com.baidu.mobstat.StatService;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.GooglePlay;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGGameItem;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPaymentPayload;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.util.DeviceUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Assigned in onCreate. The static helpers isNetworkAvailable, OnEvent and LauchNavator
	 * dereference it, so none of them may run before onCreate.
	 */
	private static Context s_Contextinstance = null;

	private String LoginState = "";

	/**
	 * IGG id of the current session, copied in onIGGLoginFinish. setupForIGGPlatform resets it to
	 * empty, and the IGG and guest login paths run that setup first; the Google path does not.
	 */
	private String mstrUID = "";

	/**
	 * Device register id from the SDK, filled on a successful login and returned by GetMac.
	 */
	private String mStrMac = "";

	private String mStrname = "";

	/**
	 * Session access key, filled on a successful login and returned by GetSession.
	 */
	private String mstrToken = "";

	/**
	 * Lets static methods and anonymous listeners reach the activity's fields and handler.
	 */
	private static MainActivity s_MainActivity = null;

	private ProgressDialog dialog = null;

	/**
	 * Raw item list from the most recent load. It is stored even when the load returns null.
	 */
	private List<IGGGameItem> mChargeItems = null;

	/**
	 * A single ACTION_VIEW intent reused by LauchNavator, which replaces its data on each call.
	 */
	private static Intent s_myIntent;

	// //////////////////// IGG platform////////////////////////////////
	private ArrayList<String> mPayItems;

	/**
	 * Created in onCreate, so it is bound to the looper of the thread running onCreate. Codes
	 * posted from SDK callbacks on other threads are therefore shown as toasts on that thread.
	 * Each known code maps to one toast, and unknown codes are ignored.
	 */
	public class CMyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This message appends mstrUID, which stays empty until a login succeeds.
			case NETWORK_FAILED:
				Toast.makeText(
						s_Contextinstance,
						"网络连接失败，请检查网络"
								+ mstrUID, Toast.LENGTH_SHORT).show();
				break;
			case PAYINIT_FAIL:
				Toast.makeText(s_Contextinstance,
						"初始化失败，不能发起购买",
						Toast.LENGTH_LONG).show();
				break;
			case PAYINIT_SUCCESS:
				Toast.makeText(s_Contextinstance,
						"初始化成功",
						Toast.LENGTH_SHORT).show();
				break;
			case PAY_SUCCESS:
				Toast.makeText(
						s_Contextinstance,
						"支付成功",
						Toast.LENGTH_LONG).show();
				break;
			case PAY_FAIL:
				Toast.makeText(s_Contextinstance,
						"google play支付失败",
						Toast.LENGTH_LONG).show();
				break;
			case LOGIN_SUCCESS:
				Toast.makeText(
						s_Contextinstance,
						"登录成功，帐号："
								+ mstrUID, Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR:
				Toast.makeText(s_Contextinstance,
						"登录出错",
						Toast.LENGTH_LONG).show();
				break;
			case REQUEST_FAIL:
				Toast.makeText(s_Contextinstance,
						"请求失败",
						Toast.LENGTH_LONG).show();
				break;

			case PAY_RESULT_SUCCESS:
				Toast.makeText(s_Contextinstance, "返回：支付成功",
						Toast.LENGTH_LONG).show();
				break;

			case PAY_RESULT_FAILED:
				Toast.makeText(s_Contextinstance, "返回：支付失败",
						Toast.LENGTH_LONG).show();
				break;

			case BIND_SUCCESS:
				Toast.makeText(
						s_Contextinstance,
						"账户绑定成功",
						Toast.LENGTH_LONG).show();
				break;

			case BIND_FAIL:
				Toast.makeText(s_Contextinstance, "账户绑定失败，请重试",
						Toast.LENGTH_LONG).show();
				break;

			case BIND_ERROR_BINDED:
				Toast.makeText(s_Contextinstance, "账户绑定失败，你的帐号已经绑定过了",
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	}

	/**
	 * Null until onCreate runs. The static tipNetworkUnavailable dereferences it through
	 * s_MainActivity.
	 */
	private CMyHandle m_MyHandler = null;
	/**
	 * Each code is a case label in CMyHandle, so the values must stay distinct compile-time
	 * constants.
	 */
	final static public int NETWORK_FAILED = 100;
	final static public int LOGIN_SUCCESS = 101;

	final static public int PAYINIT_FAIL = 200;
	final static public int PAYINIT_SUCCESS = 201;
	final static public int PAY_SUCCESS = 202;
	final static public int PAY_FAIL = 203;
	final static public int REQUEST_FAIL = 204;
	final static public int LOGIN_ERROR = 205;

	final static public int PAY_RESULT_SUCCESS = 206;
	final static public int PAY_RESULT_FAILED = 207;

	final static public int BIND_SUCCESS = 208;
	final static public int BIND_FAIL = 209;
	final static public int BIND_ERROR_BINDED = 210;

	/**
	 * Set by Charge: the amount as a decimal string, the role|server pair and the product label.
	 */
	String mdPayValue = "";
	String mStrParam = "";
	String mProductName = "";

	final static public int g_SkillType = 2;

	/**
	 * mbLoginState becomes true only when a login succeeds. mLogining is true from the start of
	 * any login until onIGGLoginFinish clears it, whatever the outcome.
	 */
	private boolean mbLoginState = false;
	private boolean mLogining = false;
	/**
	 * Set only by the payment manager's preparation callback. ChargeIGGPlatform pays only when
	 * this is true.
	 */
	private boolean mPaymentReady = false;
	/**
	 * mPaying is true from pay() until onIGGChargeFinish. mPayingResult stays true after a success
	 * until setPayedFinish clears it. While either one is true, ChargeIGGPlatform starts no new
	 * purchase.
	 */
	private boolean mPaying = false;
	private boolean mPayingResult = false;
	/**
	 * True while the Google account picker is open; a choice or a cancel clears it.
	 */
	private boolean mChangingAccount = false;

	private IGGPayment paymentManager;
	private String mEmailSelected = "";
	/**
	 * Assigned only on a successful login, so it is null before the first one.
	 */
	private IGGSDKConstant.IGGLoginType mbLoginType;

	/**
	 * The statics are assigned before the network check because isNetworkAvailable reads
	 * s_Contextinstance. Without a network, onCreate only posts a toast and skips both SDK setup
	 * and login.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		s_Contextinstance = this;
		s_MainActivity = this;

		s_myIntent = new Intent();
		s_myIntent.setAction(Intent.ACTION_VIEW);// 意思是创建一个要执行动作的intent
		// 创建handler 处理主线程中的 提示信息
		m_MyHandler = new CMyHandle();

		if (!isNetworkAvailable()) {
			m_MyHandler.sendEmptyMessage(NETWORK_FAILED);
			return;
		}

		InitPlantformSDK();
		Login();
	}

	private void InitPlantformSDK() {
		setupForIGGPlatform();
	}

	/**
	 * The connectivity check runs on the caller's thread, and the login itself runs on the UI
	 * thread. The result arrives later through onIGGLoginFinish.
	 */
	public void Login() {
		if (!isNetworkAvailable()) {
			m_MyHandler.sendEmptyMessage(NETWORK_FAILED);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginIGGPlatform();
			}
		});
	}

	public void GuestLogin() {
		if (!isNetworkAvailable()) {
			m_MyHandler.sendEmptyMessage(NETWORK_FAILED);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				guestLoginIGGPlatform();
			}
		});
	}

	/**
	 * Returns 1 while a login is in progress and 0 otherwise, including after a login that failed.
	 */
	public int GetLoginErrorCode() {
		if (mLogining)
			return 1;
		else
			return 0;
	}

	/**
	 * Joins the model, the SDK level string and the release name with '|', in that order.
	 */
	public String GetHardwarInfo() {
		return android.os.Build.MODEL + "|" + android.os.Build.VERSION.SDK
				+ "|" + android.os.Build.VERSION.RELEASE;
	}
	

	/**
	 * Only an Error is caught here, which leaves the result as the empty string; an Exception
	 * still propagates to the caller.
	 */
	public String GetInternalStoragePath() {
		String sRet = "";
		try {
			sRet = getApplicationContext().getFilesDir().getAbsolutePath();
		} catch (Error e) {
			Log.d("IGG:GetLocalPath: ", " Error"); 
		}
		return sRet;
	}

	
	
	public boolean InstalAPK(String strFileName) {
		if (new File(strFileName).exists()) {
			String[] strChMod = { "chmod", "755", strFileName };
			try {
				Runtime.getRuntime().exec(strChMod);
			} catch (Exception ei) {
				ei.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + new File(strFileName).toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
			return true;
		} else
			return false;
	}
	
	/**
	 * Creates the directory and any missing parent directories when the path does not exist yet.
	 */
	public static void isExist(String Path) {
		File gameFile = new File(Path);
		if (!gameFile.exists()) {
			gameFile.mkdirs();
		}
	}
	
	/**
	 * Accepts a read-only mount as well as a writable one. It builds
	 * <storage>/Android/data/<package>/files/ with a trailing slash and creates that directory. It
	 * returns the empty string when storage is not mounted.
	 */
	public String GetExternalStoragePath() {
		String sRet = "";
		try {
			String sExtStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sExtStorageState) || 
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(sExtStorageState)) {
				sRet = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (sRet.length() > 0) {
					sRet += "/Android/data/" + getApplicationContext().getPackageName();
					sRet += "/files/";
					isExist(sRet);
				}
			}
		} catch (Error e) {
			Log.d("IGG:GetExternalPath:", " Error"); 
		}
		return sRet;
	}

	public String GetModel() {
		return Build.MODEL;
	}

	public String GetManufacturer() {
		return Build.MANUFACTURER;
	}

	public void ChangeUser() {
		LoginOut();
	}

	public void LoginOut() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void LogOut() {
	}

	public boolean IsLogin() {
		return mbLoginState;
	}

	/**
	 * The amount is in hundredths, so "1250" gives dMoney 12.5 and mdPayValue "12.5". Input that
	 * is not numeric, or is zero or negative, returns before any field is set.
	 */
	public void Charge(String nMoney, String nLeftMoney, String nVIPLevel,
			String nRoleLV, String strGuild, String strName, String strRoleID,
			String strServer) {
		float dMoney = 0;
		try {
			int nvalue = Integer.parseInt(nMoney);
			dMoney = nvalue / 100.0f;
			if (dMoney <= 0)
				return;
		} catch (Exception ei) {
			ei.printStackTrace();
			return;
		}
		mdPayValue = String.valueOf(dMoney);

		// Packed as role id and server joined by '|'.
		mStrParam = strRoleID + "|" + strServer;

		// This second parse cannot fail, because the same string already parsed above. With
		// integer division, "1250" and "1259" both give nGold 125.
		int nvalue = Integer.parseInt(nMoney);
		int nGold = nvalue / 10;

		mProductName = "购买 " + String.valueOf(nGold) + "金币";

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Returns the field as it is, which is the initial empty string until the first successful
	 * login.
	 */
	public String GetUID() {
		if (mstrUID != null) {
			return mstrUID;
		}
		return null;
	}

	public String GetSession() {
		if (mstrToken != null) {
			return mstrToken;
		}
		return null;
	}

	public String GetMac() {
		if (mStrMac != null) {
			return mStrMac;
		}
		return null;
	}

	/**
	 * Each URL getter reads one entry from the SDK's shared URL bundle and logs it before
	 * returning it.
	 */
	public String GetForumURL() {
		String sURL = IGGURLBundle.sharedInstance().forumURL();
		Log.i("游戏论坛地址forumURL:", sURL);
	
		return sURL;
	}

	public String GetLivechatURL() {
		String sURL = IGGURLBundle.sharedInstance().livechatURL();
		Log.i("在线客服系统游戏频道livechatURL:", sURL);
		return sURL;
	}
	
	public String GetPaymentLivechatURL() {
		String sURL = IGGURLBundle.sharedInstance().paymentLivechatURL();
		Log.i("在线客服系统支付频道forumURL:", sURL);
		return sURL;
	}
	
	public String GetServiceURL() {
		String sURL = IGGURLBundle.sharedInstance().serviceURL();
		Log.i("游戏服务支持接入地址serviceURL:", sURL);	
		return sURL;
	}

	public void onLoginFinish(Bundle msg) {
	}

	public void onLoginOut(String str2) {
	}

	/**
	 * Logs whether a network is up, sends a test statistics event, then opens a web page through
	 * LauchNavator.
	 */
	public void Test() {
		if (!isNetworkAvailable()) {
			Log.w("warning", "networkunavailable");
		} else {
			Log.w("warning", "networkavailable");
		}
		OnEvent("identermap", "this is test");
		LauchNavator("http://www.baidu.com");
	}

	// Baidu statistics event
	public static void OnEvent(String idevent, String desc) {
		// Records one occurrence of the event, tagged with the description, against the static
		// context.
		StatService.onEvent(s_Contextinstance, idevent, desc, 1);
	}

	/**
	 * Starting an activity from a plain context with this intent throws ActivityNotFoundException
	 * when no app handles the URI.
	 */
	public static void LauchNavator(String strURL) {
		Uri content_url = Uri.parse(strURL);
		s_myIntent.setData(content_url);
		s_Contextinstance.startActivity(s_myIntent);
	}

	/**
	 * Requires onCreate to have run, because both s_MainActivity and its handler are set there.
	 */
	public static void tipNetworkUnavailable() {
		s_MainActivity.m_MyHandler.sendEmptyMessage(NETWORK_FAILED);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service or
	 * the network list is missing, or when no network is connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) s_Contextinstance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears the cached uid, sets the platform, family, application and credentials on the shared
	 * SDK instance, and then initializes it. The IGG and guest login paths call it again before
	 * each login.
	 */
	private void setupForIGGPlatform() {
		mstrUID = "";
		IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.IGG);
		
		IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.FP);
		IGGSDK.sharedInstance().setApplication(getApplication());
		
		IGGSDK.sharedInstance().setGameId("YOUR_GAME_ID");
		IGGSDK.sharedInstance().setSecretKey("YOUR_SECRET_KEY");
		IGGSDK.sharedInstance()
				.setPaymentKey("YOUR_PAYMENT_KEY");
		IGGSDK.sharedInstance().setGCMSenderId("YOUR_GCM_SENDER_ID");
		// initialize IGG SDK
		IGGSDK.sharedInstance().initialize();

		// After SDK setup, registers the application with the ad-tracking library and records a
		// launch event keyed by the device IMEI.
		AdXConnect.getAdXConnectInstance(
				IGGSDK.sharedInstance().getApplication(), false,AdXConnect.LOGLEVEL);
		AdXConnect.getAdXConnectEventInstance(IGGSDK.sharedInstance()
				.getApplication(), "launch", DeviceUtil.getIMEI(IGGSDK
				.sharedInstance().getApplication()), "");

	}

	/**
	 * Needs a current session, because the payment manager is bound to that session's IGG id.
	 * Without a session it returns and leaves mPaymentReady unchanged. Each call builds a new
	 * manager and reloads the items.
	 */
	private void setupIGGPay() {
		if (IGGAccountSession.currentSession == null)
			return;

		paymentManager = new IGGPayment(MainActivity.this, IGGSDK.sharedInstance().getGameId(),
				IGGAccountSession.currentSession.getIGGId(),
				new IGGPayment.IGGPurchaseListener() {
					@Override  
					public void onIGGPurchasePreparingFinished(
							boolean webPayPrepared, String productIDs) {
						Log.d("IGG:IGGPayment",
								"onIGGPurchasePreparingFinished with "
										+ Boolean.toString(webPayPrepared));
						// This callback is the only place that sets readiness. A failed
						// preparation sets it back to false, and ChargeIGGPlatform will then try
						// setupIGGPay again.
						mPaymentReady = webPayPrepared;
						if (webPayPrepared) {
							m_MyHandler.sendEmptyMessage(PAYINIT_SUCCESS);
						} else {
							m_MyHandler.sendEmptyMessage(PAYINIT_FAIL);
						}
					}

					@Override
					public void onIGGPurchaseStartingFinished(boolean success) {
						// Only a failed start ends the purchase here; it goes through
						// onIGGChargeFinish, which clears mPaying.
						if (!success) {
							onIGGChargeFinish(false, null);
						}
					}

					@Override
					public void onIGGPurchaseFinished(Purchase purchase) {
						onIGGChargeFinish(true, purchase);
					}

					@Override
					public void onIGGPurchaseFailed(
							IGGPayment.IGGPurchaseFailureType failureType,
							Purchase alternativePaymentOrder) {
						if (failureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
							// Handle the IGG service error, need to check
							// service status.
						} else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
							// Handle the transaction failure.
						}
						// Every failure type, including any not matched above, ends as a failed
						// charge.
						onIGGChargeFinish(false, null);
					}
				});

		freshIGGPayItem();
	}

	/**
	 * Replaces mPayItems with an empty list before the asynchronous load, so GetPayItemNum reports
	 * 0 until the callback fills it. Requires paymentManager, which setupIGGPay builds before
	 * calling this.
	 */
	public void freshIGGPayItem() {
		if (!isNetworkAvailable()) {
			m_MyHandler.sendEmptyMessage(NETWORK_FAILED);
			return;
		}
		mPayItems = new ArrayList<String>();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				paymentManager.loadItems("android", new IGGPayment.PaymentItemsListener() {
					@Override
					public void onPaymentItemsLoadFinished(IGGError error,
							List<IGGGameItem> items) {
						// The error argument is not checked. A null list leaves mPayItems empty,
						// and a non-null list is converted whatever the error is.
						mChargeItems = items;

						if (items == null) {
							return;
						}
						for (int i = 0; i < items.size(); i++) {

							IGGGameItem item = items.get(i);
							String formattedPrice;
							String currencyDisplay = "", memo = "", thirdPartyId = "";
							// If getPurchase() or any getter throws, the price becomes "Unknown"
							// and any field not yet read stays empty.
							try {
								formattedPrice = item.getPurchase()
										.getFormattedPrice();
								currencyDisplay = item.getPurchase().getCurrencyDisplay();
								memo = item.getPurchase().getMemo();
								thirdPartyId = item.getPurchase().getThirdPartyId();
							} catch (Exception e) {
								formattedPrice = "Unknown";
								e.printStackTrace();
							}

							// Twelve fields joined by ",;": id, title, point, type, flag,
							// selected, credit rate, formatted price, currency display, memo, free
							// point and third-party id. Splitting a GetPayItem string on ",;"
							// gives them back in this order.
							String stItem = String
									.format("%s,;%s,;%s,;%s,;%s,;%s,;%s,;%s,;%s,;%s,;%s,;%s",
											item.getId(), item.getTitle(),
											item.getPoint(), item.getType(),
											item.getFlag(), item.isSelected(),
											item.getCreditRate(),
											formattedPrice,
											currencyDisplay,
											memo,
											item.getFreePoint(), thirdPartyId);
							Log.d("IGG:item info:", stItem);
							s_MainActivity.mPayItems.add(stItem);
						}
					}
				});
			}
		});

	}

	/**
	 * Marks a login as in progress, runs the SDK setup again, then starts the SDK login. A null
	 * session maps to REQUEST_FAIL, a valid one to success with a signup event, and an invalid one
	 * to LOGIN_ERROR.
	 */
	private void loginIGGPlatform() {
		mLogining = true;
		mbLoginState = false;

		setupForIGGPlatform();

		new IGGAccountLogin().login(new IGGAccountLogin.LoginListener() {
			@Override
			public void onLocalSessionExpired(boolean hasLocalSession,
					IGGAccountSession iggAccountSession) {
			}

			@Override
			public void onLoginFinished(IGGAccountSession iggAccountSession) {
				if (iggAccountSession == null) {
					// Handle login failure
					m_MyHandler.sendEmptyMessage(REQUEST_FAIL);
					s_MainActivity.onIGGLoginFinish(false);
				} else if (iggAccountSession.isValid()) {
					// Login success, get the current account session
					AdXConnect.getAdXConnectEventInstance(IGGSDK.sharedInstance()
							.getApplication(), "signup", DeviceUtil
							.getIMEI(IGGSDK.sharedInstance().getApplication()),
							"");

					// onIGGLoginFinish copies the uid before LOGIN_SUCCESS is posted, so the toast
					// shows the new account id.
					s_MainActivity.onIGGLoginFinish(true);
					m_MyHandler.sendEmptyMessage(LOGIN_SUCCESS);

				} else {
					// Handle login exception
					m_MyHandler.sendEmptyMessage(LOGIN_ERROR);
					s_MainActivity.onIGGLoginFinish(false);
				}
			}
		});
	}

	/**
	 * Follows the same flow as loginIGGPlatform but logs in with a device guest. An exception
	 * while creating the guest or starting the login is reported as a failed login, so mLogining
	 * is still cleared.
	 */
	private void guestLoginIGGPlatform() {
		mLogining = true;
		mbLoginState = false;

		setupForIGGPlatform();
		try {
			final IGGDeviceGuest guest = new IGGDeviceGuest();
			new IGGAccountLogin().loginAsGuest(guest,
					new IGGAccountLogin.LoginListener() {
						@Override
						public void onLocalSessionExpired(
								boolean hasLocalSession,
								IGGAccountSession iggAccountSession) {
						}

						@Override
						public void onLoginFinished(
								IGGAccountSession iggAccountSession) {
							if (iggAccountSession == null) {
								// Handle login failure
								m_MyHandler.sendEmptyMessage(REQUEST_FAIL);
								s_MainActivity.onIGGLoginFinish(false);
							} else if (iggAccountSession.isValid()) {
								// Login success, get the current account session
								try {
									// The guest identifier is read inside its own try, so a
									// failure here cannot skip the success handling below.
									Log.i("IGG:",
											String.format(
													"deviceGuest %s login successfully",
													guest.getReadableIdentifier()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								s_MainActivity.onIGGLoginFinish(true);
								m_MyHandler.sendEmptyMessage(LOGIN_SUCCESS);
							} else {
								// Handle login exception
								m_MyHandler.sendEmptyMessage(LOGIN_ERROR);
								s_MainActivity.onIGGLoginFinish(false);
							}
						}
					});
		}

		catch (Exception e) {
			e.printStackTrace();
			m_MyHandler.sendEmptyMessage(LOGIN_ERROR);
			s_MainActivity.onIGGLoginFinish(false);
		}
	}

	/**
	 * Clears mLogining in every case. Only a success copies the session data and calls
	 * setupIGGPay, so after a failure the token, device id and login type keep whatever values
	 * they held.
	 */
	public void onIGGLoginFinish(boolean state) {
		mbLoginState = state;
		mLogining = false;
		if (state) {
			mbLoginType = IGGAccountSession.currentSession.getLoginType();
			mstrUID = IGGAccountSession.currentSession.getIGGId();
			mstrToken = IGGAccountSession.currentSession.getAccesskey();
			mStrMac = IGGSDK.sharedInstance().getDeviceRegisterId();

			Log.d("IGG:onIGGLoginFinish:getGameId", mstrUID);
			Log.d("IGG:onIGGLoginFinish:getDeviceRegisterId", mStrMac);
			Log.d("IGG:onIGGLoginFinish:getAccesskey", mstrToken);
			setupIGGPay();
		}
	}

	/**
	 * Each login type check compares mbLoginType, so all three return false before the first
	 * successful login.
	 */
	public boolean isLoginTypeGuest() {
		return (mbLoginType == IGGSDKConstant.IGGLoginType.GUEST);
	}

	public boolean isLoginTypeGoogle() {
		return (mbLoginType == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY);
	}

	public boolean isLoginTypeIGG() {
		return (mbLoginType == IGGSDKConstant.IGGLoginType.IGG);
	}

	public boolean isPaying() {
		return mPaying;
	}

	public boolean isPayedSuccess() {
		return mPayingResult;
	}

	public boolean isChanging() {
		return mChangingAccount;
	}

	/**
	 * Clears the success flag, which otherwise stops ChargeIGGPlatform from starting another
	 * purchase.
	 */
	public void setPayedFinish() {
		mPayingResult = false;
	}

	public boolean isBinded() {
		if (IGGAccountSession.currentSession != null) {
			return IGGAccountSession.currentSession.isHasBind();
		}
		return false;
	}

	public int GetPayItemNum() {
		if (mPayItems != null)
			return mPayItems.size();
		return 0;
	}

	/**
	 * index must be between 0 and GetPayItemNum() - 1; outside that range the list's get throws
	 * IndexOutOfBoundsException.
	 */
	public String GetPayItem(int index) {
		if (mPayItems != null)
			return mPayItems.get(index);
		return "";
	}

	/**
	 * The connectivity check runs on the caller's thread, and the purchase is started on the UI
	 * thread with the captured arguments.
	 */
	public void Charge_IGG(String serverId, String CharacterId, String productId) {
		if (!isNetworkAvailable()) {
			m_MyHandler.sendEmptyMessage(NETWORK_FAILED);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChargeIGGPlatform(serverId, CharacterId, productId);
			}
		});
	}

	/**
	 * setupIGGPay only starts preparation, and mPaymentReady is set by its callback. Unless that
	 * callback has already set it, this call returns without paying.
	 */
	private void ChargeIGGPlatform(String serverId, String CharacterId,
			String productId) {
		if (mPaying || mPayingResult) {
			return;
		}

		if (!mPaymentReady)
			setupIGGPay();

		if (mPaymentReady) {
			mPaying = true;

			// The payload ties the purchase to the server, the current session's IGG id and the
			// character.
			IGGPaymentPayload payload = new IGGPaymentPayload();
			payload.setServerId(serverId);
			payload
					.setIggId(IGGAccountSession.currentSession.getIGGId());
			payload.setCharacterId(CharacterId);
			paymentManager.pay(productId, payload);
		}

	}

	/**
	 * When state is true, purchase must be non-null because its token is read. mPayingResult takes
	 * the value of state, so a failed charge does not block the next purchase.
	 */
	public void onIGGChargeFinish(boolean state, Purchase purchase) {
		Log.d("IGG:onIGGChargeFinish:" + state, (null == purchase) ? "null"
				: purchase.getToken());

		mPaying = false;
		mPayingResult = state;
		if (state) {
			Log.d("IGG:onIGGChargeFinish:", purchase.getToken());
			m_MyHandler.sendEmptyMessage(PAY_RESULT_SUCCESS);
		} else {
			m_MyHandler.sendEmptyMessage(PAY_RESULT_FAILED);
		}
	}

	/**
	 * The flag is set on the calling thread before the dialog opens; the dialog's choice and
	 * cancel handlers clear it.
	 */
	public void showGoogleAccount() {
		s_MainActivity.mChangingAccount = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				s_MainActivity.showGoogleAccountDialog();
			}
		});
	}

	/**
	 * Row 0 is the guest entry, and row i maps to emails[i-1]. For example, with two local emails
	 * the dialog has three rows, and which=2 selects emails[1].
	 */
	private void showGoogleAccountDialog() {
		String[] emails = GooglePlay.getLocalRegisteredEmails();
		String[] names = new String[emails.length + 1];
		names[0] = "Guest login";
		for (int i = 0; i < emails.length; i++)
			names[i + 1] = emails[i];

		AlertDialog dlg = new AlertDialog.Builder(this).setItems(names,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						s_MainActivity.mChangingAccount = false;
						String strlog = String.valueOf(
								s_MainActivity.mChangingAccount) + "1";
						Log.e("mChangingAccount", strlog);
						mEmailSelected = names[which];
						if (mEmailSelected.equals("Guest login"))
							GuestLogin();
						else
							loginGoogleAccount();
					}
				}).create();

		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				String strlog = String.valueOf(
						s_MainActivity.mChangingAccount) + "2";
				Log.e("mChangingAccount", strlog);
				s_MainActivity.mChangingAccount = false;
			}
		});

		dlg.show();
	}

	/**
	 * Unlike the other login paths, this one does not run setupForIGGPlatform, so the cached uid
	 * is not cleared before the result arrives.
	 */
	private void loginGoogleAccount() {
		mLogining = true;
		mbLoginState = false;

		new IGGAccountLogin().loginWithGooglePlay(mEmailSelected, this,
				new IGGAccountLogin.LoginListener() {
					@Override
					public void onLocalSessionExpired(
							boolean hasLocalSession,
							IGGAccountSession iggAccountSession) {
					}

					@Override
					public void onLoginFinished(
							IGGAccountSession iggAccountSession) {
						if (iggAccountSession == null) {
							// Handle error
							Log.e("onLoginFinished", "切换账户出错！");
							s_MainActivity.onIGGLoginFinish(false);

						} else {
							if (iggAccountSession.isValid()) {
								Log.e("onLoginFinished", "切换账户登录成功跳转，Accesskey 已经变化！");
								s_MainActivity.onIGGLoginFinish(true);

								m_MyHandler.sendEmptyMessage(LOGIN_SUCCESS);
							} else {
								m_MyHandler.sendEmptyMessage(LOGIN_ERROR);
								s_MainActivity.onIGGLoginFinish(false);
							}
							// After any non-null result on the IGG platform with a current
							// session, push is initialized for that IGG id and then uninitialized
							// at once.
							if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG) {
								if (IGGAccountSession.currentSession != null) {
									// The shared push instance's initialize result is cast to the
									// GCM type, so any other type would throw ClassCastException.
									IGGGCMPushNotification gcmPushNotification = (IGGGCMPushNotification) IGGPushNotification
											.sharedInstance()
											.initialize(
													IGGAccountSession.currentSession
															.getIGGId());
									gcmPushNotification.uninitialize();
								}
							}
						}

					}
				});
	}

	/**
	 * Opens the bind dialog on the UI thread.
	 */
	public void ShowBindGoogle() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				s_MainActivity.ShowBindGoogleEx();
			}
		});
	}

	/**
	 * Returns silently when there is no session. An account that is already bound gets
	 * BIND_ERROR_BINDED without a dialog. The chosen email stays in mEmailSelected so
	 * onActivityResult can retry the bind with it.
	 */
	public void ShowBindGoogleEx() {
		if (IGGAccountSession.currentSession == null)
			return;

		if (IGGAccountSession.currentSession.isHasBind()) {
			m_MyHandler.sendEmptyMessage(BIND_ERROR_BINDED);
			return;
		}

		final String[] names = GooglePlay.getLocalRegisteredEmails();
		AlertDialog dlg = new AlertDialog.Builder(this).setItems(names,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mEmailSelected = names[which];
						new IGGAccountBind().bindToGooglePlay(mEmailSelected,
								MainActivity.this,
								new IGGAccountBind.BindListener() {
									// Success posts BIND_SUCCESS, an account already bound posts
									// BIND_ERROR_BINDED, and any other failure posts BIND_FAIL.
									// needRequestPermisson is not read.
									public void onBindFinished(boolean succeed,
											boolean hadBeenBound, boolean needRequestPermisson) {
										if (succeed) {
											m_MyHandler
													.sendEmptyMessage(BIND_SUCCESS);
										} else {
											if (hadBeenBound) {
												m_MyHandler
														.sendEmptyMessage(BIND_ERROR_BINDED);
											} else {
												m_MyHandler
														.sendEmptyMessage(BIND_FAIL);
											}
										}
									}
								});
					}
				}).create();

		dlg.show();
	}

	/**
	 * A Play services recovery retries the bind only on RESULT_OK. Auth-error recovery results are
	 * dropped. All other results go to the billing helper when it is available, and fall back to
	 * the superclass when the helper does not consume them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("IGG:",
				"onActivityResult(" + requestCode + "," + resultCode + ","
						+ (data == null ? null : data.getExtras()));
		// 1002: Google Play bind request, 1001: IGG purchase request
		if (requestCode == IGGAccountBind.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			if (resultCode == RESULT_OK) {
				new IGGAccountBind().bindToGooglePlay(mEmailSelected,
						MainActivity.this, new IGGAccountBind.BindListener() {
							public void onBindFinished(boolean succeed,
									boolean hadBeenBound, boolean needRequestPermisson) {
								if (succeed) {
									m_MyHandler.sendEmptyMessage(BIND_SUCCESS);
								} else {
									if (hadBeenBound) {
										m_MyHandler
												.sendEmptyMessage(BIND_ERROR_BINDED);
									} else {
										m_MyHandler.sendEmptyMessage(BIND_FAIL);
									}
								}
							}
						});
			}
		} else if (requestCode != IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			// paymentManager exists only after a successful login has run setupIGGPay.
			if (paymentManager.isAvailable()) {
				if (!paymentManager.getIABHelper().handleActivityResult(
						requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} else {
				Log.d("IGG:", "onActivityResult");
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
