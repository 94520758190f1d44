/*
 * Unity host activity that connects the Xiaomi game SDK, Baidu statistics and some device helpers
 * for the game to call. onCreate stores the activity statically, binds the login and payment
 * listeners to it, prepares a shared VIEW intent and initialises the SDK. Login clears the error
 * code, and the login listener later fills uid, session and error code for IsLogin, GetUID,
 * GetSession and GetLoginErrorCode. The static helpers need s_Contextinstance and s_myIntent, so
 * they work only after onCreate.
 */
package com.evriria.dahuangdi.mi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.PayMode;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.io.File;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivity 
{
	/**
	 * Set in onCreate and used by the static network, statistics and browser helpers.
	 */
	private static Context s_Contextinstance = null;
	public static MiAppInfo appInfo;

	private LoginProcessListener mListener = null;
	private ChargeProcessListener mChargeListener = null;
	private String muID = null;
	private String mSession = null;
	/**
	 * -1 means no result yet; the login listener sets 0 on success or 1, 2 or 3 on a handled
	 * failure.
	 */
	private int mLoginErrorCode = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		s_Contextinstance= MainActivity.this;
		super.onCreate(savedInstanceState);
		mListener = new LoginProcessListener();
		mListener.Init(this);
		mChargeListener = new ChargeProcessListener();
		mChargeListener.Init(this);
		s_myIntent = new Intent();  
		s_myIntent.setAction("android.intent.action.VIEW");  
		InitPlantformSDK();
	}

	/**
	 * Must run before Login, LogOut or Charge_MI use MiCommplatform.getInstance(); it sets the app
	 * up as an online game with custom pay mode in landscape.
	 */
	public void InitPlantformSDK() 
	{
		appInfo = new MiAppInfo();
		appInfo.setAppId(22841);
		appInfo.setAppKey("YOUR_MI_APP_KEY");

		appInfo.setAppType(MiGameType.online);
		appInfo.setPayMode(PayMode.custom);
		appInfo.setOrientation(ScreenOrientation.horizontal);
		MiCommplatform.Init(this, appInfo);
	}
	
	public String GetHardwarInfo()
	{
		return Build.MODEL + "|" + Build.VERSION.SDK +"|"+Build.VERSION.RELEASE; 
	}
	
	public String GetInternalStoragePath()
	{
		String strFoler="";
		// Only Error is caught, not Exception; after a caught Error the empty string is returned.
		try
		{
			strFoler = getApplicationContext().getFilesDir().getAbsolutePath();
		}
		catch(Error e)
		{
			 Log.i("GetLocalPath: ", " Error");  
		}
		return strFoler;
	}
	
	public boolean InstalAPK(String strFileName)  
	{
	    File pFile = new File(strFileName);  
	    if(!pFile.exists())
	    { 
	        return false;  
	    }   
	    // Sets mode 755 on the file before handing it to the installer; a failing chmod is only
	    // printed and the install intent is still sent.
	    String[] permission = { "chmod", "755", pFile.getAbsolutePath() }; 
	    try 
	    {  
	    	Runtime.getRuntime().exec(permission).waitFor(); 
	    } 
	    catch (Exception e)
	    {  
	        e.printStackTrace();  
	    }  
	    Intent intent = new Intent();  
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	    intent.setAction(Intent.ACTION_VIEW);  
	    intent.setDataAndType(Uri.parse("file://" + pFile.toString()), "application/vnd.android.package-archive");  
	    startActivity(intent);  
	    // False only when the file is missing; true means the installer activity was started, not
	    // that installation succeeded.
	    return true;
	}
	
	public static void isExist(String path)
	{
        File target = new File(path);
        if(!target.exists())
        {
   	        target.mkdirs();
        } 
    }
	
	public String GetExternalStoragePath()
	{
		String strFoler="";
		
		try
		{
			String status = Environment.getExternalStorageState();
	        // A read-only mount is accepted too, so the folder may not be writable; with no
	        // mounted storage the empty string is returned.
	        if (status.equals(Environment.MEDIA_MOUNTED) || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
	        {
	            strFoler = Environment.getExternalStorageDirectory().getAbsolutePath();
	            if(strFoler .length()>0)
	            {
	            	// Builds <storage>/Android/data/<package>/files/ with a trailing slash and
	            	// creates it if missing.
	            	strFoler +="/Android/data/" ;
	            	strFoler += getApplicationContext().getPackageName();
	            	strFoler += "/files/";
	            	isExist(strFoler);
	            }
	        }
		}
		catch(Error e )
		{
			Log.i("GetExternalPath:", " Error");  
		}

        return strFoler;
	}
	
	public String GetModel()
	{
		return Build.MODEL;
	}
	
	public String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public boolean IsLogin()
	{
	    // True once SetUidAndSession has stored both values; nothing in this class clears them, so
	    // LogOut does not change the result.
	    return ( muID != null ) && ( mSession != null );
	}
	
	public void Login() 
	{
	    // Reset so that a caller polling GetLoginErrorCode sees -1 until the listener reports.
	    SetLoginErrorCode(-1);
	    MiCommplatform.getInstance().miLogin( this , mListener );
	}
	
	public void LogOut()
	{
	    MiCommplatform.getInstance().miLogout( mListener );
	}
	
	public void OpenEntrancePage() 
	{
		// Opens the SDK entrance page by action only when the SDK says it can; otherwise a toast
		// asks the user to update the Xiaomi game plugin.
		boolean canOpen = MiCommplatform.getInstance().canOpenEntrancePage();
		if(canOpen)
		{
			 Intent intent = new Intent();
			 intent.setAction("com.xiaomi.sdk.window.SHOW_ACTIVITY");
			 startActivity(intent);
		}
		else 
		{
			Toast.makeText(this, "入口不可用,请升级小米游戏安全插件到最新版本", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void Charge_MI(String nMoney, String nLeftMoney, String nVIPLevel,  String nRoleLV,  String strGuild,  String strName,  String strRoleID,  String strServer)
	{
        MiBuyInfoOnline mibuyInfoOnline = new MiBuyInfoOnline();  
        mibuyInfoOnline.setCpOrderId(UUID.randomUUID().toString());                              //订单号唯一
        // Server and role id joined by '|' travel with the order as CP user info.
        mibuyInfoOnline.setCpUserInfo(strServer + "|" + strRoleID);
        // nMoney must be an integer string; parseInt runs outside the try, so a bad value throws
        // to the caller instead of being printed.
        mibuyInfoOnline.setMiBi(Integer.parseInt(nMoney));                                         //本次交易的总米币数额
        try
        {
            Bundle bundle =new Bundle();
            bundle.putString("balance", nLeftMoney);          //用户的游戏内余额
            bundle.putString("vip", "vip"+nVIPLevel);           //用户VIP登记
            bundle.putString("lv", nRoleLV);               //用户等级
            bundle.putString("partyName", strGuild);       //用户帮派
            bundle.putString("roleName", strName);            //用户角色名
            bundle.putString("roleId", strRoleID);                  //用户角色ID
            bundle.putString("serverName", strServer); //用户所在服务器
            
            // The result arrives in ChargeProcessListener.finishPayProcess.
            MiCommplatform.getInstance().miUniPayOnline( this, mibuyInfoOnline, bundle,  mChargeListener);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
	
	public String  GetUID()
	{
 		return muID;
 	}

	public String  GetSession()
	{
		return mSession;
	}
	public void SetLoginErrorCode( int nCode )
	{
	    mLoginErrorCode = nCode;
	 }
    
	public int GetLoginErrorCode()
	{
	    return mLoginErrorCode;
	 }
    
	public void SetUidAndSession( String sID , String sSession )
	{
	    muID = sID;
	    mSession = sSession;
	    mLoginErrorCode = 0;
	}
	

	public void Test()
	{
		if (!isNetworkAvailable())
		{
			 Log.w("warning", "networkunavailable");
		}
		else 
		{
			 Log.w("warning", "networkavailable");
		}
		
		OnEvent("identermap", "this is test");
		
		LauchNavator("http://www.baidu.com");
    }
	
	public static boolean isNetworkAvailable() 
	{
	    ConnectivityManager cm = (ConnectivityManager)
	    s_Contextinstance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm == null) 
	    {
	        return false;
	    } 
	    else 
	    {
	        // True as soon as any network reports CONNECTED; a null manager or null array gives
	        // false.
	        NetworkInfo[] info = cm.getAllNetworkInfo();
	        if (info != null)
	        {
	            for (int i = 0; i < info.length; i++) 
	            {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) 
	                {
	                    return true;
	                }
	            }
	        }
	   }
	   return false;
	}
	
	 private static Intent s_myIntent;
	//////////////////////////统计算////////////////////////////////
	public static void OnEvent(String idevent,String desc)
	{
		// Each call counts the event once, with desc as its label.
		StatService.onEvent(s_Contextinstance,idevent,desc,1);
	}
	
	public static void LauchNavator(String strURL) 
	{  
        Uri content_url = Uri.parse(strURL);  
        // Reuses the single VIEW intent from onCreate, replacing its data on each call.
        s_myIntent.setData(content_url);  
        s_Contextinstance.startActivity(s_myIntent);  
	}
	
}
