/*
 * Receives the Xiaomi login result, records it on the activity and shows a toast.
 * finishLoginProcess stores the uid and session on success, or an error code on the handled
 * failures, and posts a message id that the handler turns into a toast on the activity set by
 * Init.
 */
package com.evriria.dahuangdi.mi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class LoginProcessListener implements OnLoginProcessListener  
{
    private MainActivity mInstance = null;
    
    public void Init( MainActivity context )
    {
        mInstance = context;
    }
    
    @Override
    public void finishLoginProcess(int code, MiAccountInfo account) 
    {
    	switch (code)
    	{
    	// On success the numeric uid is kept as a string, and SetUidAndSession also sets the login
    	// error code to 0.
    	case 0:
    		if (mInstance != null)
    		{
    			mInstance.SetUidAndSession(Long.toString(account.getUid()),account.getSessionId());
    		}
    		handler.sendEmptyMessage( 30000 );
    	    break;
    	// These failure codes map to error codes 3, 1 and 2, which GetLoginErrorCode reads back;
    	// any other code changes nothing and shows no toast.
    	case -106:
    	    handler.sendEmptyMessage( 40000 );
    	    mInstance.SetLoginErrorCode(3);
    	    break;
    	case -102:
    		mInstance.SetLoginErrorCode(1);
    	    handler.sendEmptyMessage( 20000 );
    	    break;
    	case -12:
    		handler.sendEmptyMessage( 10000 );
    		mInstance.SetLoginErrorCode(2);
    	    break;
    	}
    }
    
    private Handler handler = new Handler()
    {
        public void handleMessage( Message msg )
        {
            switch( msg.what ) 
            {
            case 30000:
                Toast.makeText( mInstance, "登录成功", Toast.LENGTH_LONG ).show();
                break;
            case 20000:
                Toast.makeText( mInstance, "登录失败", Toast.LENGTH_LONG ).show();
                break;
            case 10000:
                Toast.makeText( mInstance, "取消登录", Toast.LENGTH_LONG ).show();
                break;
            case 40000:
                Toast.makeText( mInstance, "使用游戏账户登录", Toast.LENGTH_LONG ).show();
                break;
                
            default:
                break;
            };
        };
    };
}
