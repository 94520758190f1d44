/*
 * Links the current guest session, identified by its access key, to another account: an existing
 * IGG account chosen by name and password, a newly created IGG account, or a Google account. The
 * two IGG binds post form parameters to a CGI endpoint through IGGService and turn the callback's
 * IGGError into a success flag, an error class string and a message for IGGBindListener. The
 * Google bind fetches an OAuth token on an AsyncTask, then hands it to handleThirdBind, which
 * calls IGGLoginService and reports through BindListener. Each server request reads
 * IGGAccountSession.currentSession, so a session must exist before a bind is sent.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明: 老账号绑定到现在的账号
 */
public class IGGAccountBind {

	private static final String TAG = "IGGAccountBind";
	
	/**
	 * Request codes for startActivityForResult; only REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR
	 * is passed here, when Google asks for user consent, so the host activity's onActivityResult
	 * must match that value.
	 */
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;
	
	/**
	 * On success errClass is null and errMsg is empty; on failure errClass is a mapped "B..."
	 * code, the server errCode as text, or "B000".
	 */
	public interface IGGBindListener {
		void onBindFinished(boolean isSuccess, String errClass, String errMsg);
	}
	
	public IGGAccountBind(){
	}
	
	
	/* 综合账户绑定到iGG账号，通过iGG账号的用户名和密码确定目标的iGG账号。
	 * 业务错误时 errClass 为映射后的错误码（"B101"、"B102"、"B201"、"B202"）或服务端返回的 errCode；
	 * 其他错误返回“B000”。
	 * errMsg 返回字符串，含有错误的详细信息
	 */
	public void bindToExistingAccount(String userName,String password,final IGGBindListener listener){
		
		// The access key names the guest account being bound, while m_name and m_pass pick the
		// target IGG account.
		String API = IGGURLHelper.getCGIURL("/public/GuestBindParentAccountByKey");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("m_device_type", Build.MODEL);
		parameters.put("m_name", userName);
		parameters.put("m_pass", password);
		
		new IGGService().CGIRequest(API,parameters,new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
					String responseRaw) {
				
				if (error.isNone()) { // Bind succeeded.
					listener.onBindFinished(true, null, "");
					
				} else {
					String strErrorClass = "";
					String strErrorMsg = "";
					// Business errors carry the server JSON in userData; five known codes fold
					// into four classes, e.g. 100031 and 100032 both become "B102", while an
					// unlisted code such as 100050 is passed on as "100050".
					if (error.getType() == IGGError.Type.BUSINESS) {
					    JSONObject userData = (JSONObject) error.userData;
					    try {
							int errCode = userData.getInt("errCode");
							switch (errCode) {
							case 100031:
							case 100032:
								strErrorClass = "B102";
								break;
							case 100042:
							    strErrorClass = "B101";
							    break;
							case 100043:
								strErrorClass = "B201";
								break;
							case 100045:
								strErrorClass = "B202";
								break;
							    default:
							        strErrorClass = String.valueOf(errCode);
							        break;
							}
						} catch (JSONException e) {
							// A business error without an integer errCode is still reported, as
							// "B000" with a fixed message.
							strErrorClass = "B000";
							strErrorMsg = "The errCode field is missing within the JSON object";
							e.printStackTrace();
							Log.e(TAG, strErrorMsg);
						}
					} else {
						// For non-business errors the message comes from the wrapped exception
						// when there is one, otherwise from the error's additional description.
						strErrorClass = "B000";
                        if (error.getOriginal() == null) {
                            strErrorMsg = error.addtionalDescription;
                        } else {
                            strErrorMsg = error.getOriginal().getMessage();
                        } 
					}
					listener.onBindFinished(false, strErrorClass, strErrorMsg);
				}
			}
		});
	}
	
	
	/* 综合账户绑定到新的iGG账号，通过用户输入的用户名、密码和Email注册iGG，然后绑定。
	 * 业务错误时 errClass 为服务端返回的 errCode；其他错误返回“B000”。
	 * errMsg 返回字符串，含有错误的详细信息
	 */
	
	public void bindToNewAccount(String userName, String password, String email,final IGGBindListener listener){
		
		String API = IGGURLHelper.getCGIURL("/public/CreateIGGAccountByKey");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		 parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		 parameters.put("m_name", userName);
		 parameters.put("m_pass", password);
		 // The same password fills both the password and its confirmation field, so the caller
		 // supplies it only once.
		 parameters.put("m_pass2", password);
		 parameters.put("email", email);
		
		IGGService service = new IGGService();
		
		service.CGIRequest(API,parameters,new IGGService.CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
					String responseRaw) {
				
				if (error.isNone()) { // Bind succeeded.
					listener.onBindFinished(true, null, "");
				} else {
					String strErrorClass = "";
					String strErrorMsg = "";
					if (error.getType() == IGGError.Type.BUSINESS) {
					    JSONObject userData = (JSONObject) error.userData;
					    try {
							int errCode = userData.getInt("errCode");
							// Only a default branch exists, so every business code is returned as
							// its decimal text, unlike bindToExistingAccount, which maps some
							// codes to "B" classes.
							switch (errCode) {
							    default:
							        strErrorClass = String.valueOf(errCode);
							        break;
							}
						} catch (JSONException e) {
							strErrorClass = "B000";
							strErrorMsg = "The errCode field is missing within the JSON object";
							e.printStackTrace();
							Log.e(TAG, strErrorMsg);
						}
					} else {
						strErrorClass = "B000";
                        if (error.getOriginal() == null) {
                            strErrorMsg = error.addtionalDescription;
                        } else {
                            strErrorMsg = error.getOriginal().getMessage();
                        } 
                        Log.d(TAG, "xxx: " + error.getType().toString());
					}
					listener.onBindFinished(false, strErrorClass, strErrorMsg);
				}
			}
		});
	}
	
	/**
	 * alreadyHasBind is true when the server reports the Google account as already bound;
	 * needRequestPermisson is true when a consent activity was started and this attempt ends
	 * without a server call.
	 */
	public interface BindListener{
		public void onBindFinished(boolean isSuccess, boolean alreadyHasBind, boolean needRequestPermisson);
	}
	
	public void bindToGooglePlay(final String email,final Activity activity,final BindListener listener) {
		// GoogleAuthUtil.getToken blocks, so it runs in doInBackground; onPostExecute then runs on
		// the main thread and starts the server bind from there.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>()  
        {  
			@Override  
            protected Object doInBackground(Object... params)  
            {  
				try {
				    Log.i(TAG, "bindToGooglePlay email:"+ email + " | context:" + IGGSDK.sharedInstance().getApplication());
					// Both scopes go in one space-separated string after the "oauth2:" prefix.
					String accessToken = GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getApplication(), email, //eg: mail id
							"oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile");  //scope
					// Clearing the token from the local cache makes a later getToken fetch a fresh
					// one; the string already obtained is still returned and sent.
					GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getApplication(), accessToken);
					return accessToken;
				} catch (GooglePlayServicesAvailabilityException playEx) {
				    playEx.printStackTrace();
				} catch (UserRecoverableAuthException userAuthEx) {
				    // The consent intent is launched, and the marker string returned below tells
				    // onPostExecute to report needRequestPermisson instead of treating it as a
				    // token.
				    activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					return "UserRecoverableAuthException";
				} catch (GoogleAuthException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IOException transientEx) {
                    transientEx.printStackTrace();
                }
				// Any other caught failure yields null, which onPostExecute reports as a plain
				// failure with both flags false.
				return null;
            }


            @Override
			protected void onPostExecute(Object result) {
            	// doInBackground returns only null or a String, so the cast holds.
            	if (result != null) {
                    if (((String) result).equals("UserRecoverableAuthException")) {
                        listener.onBindFinished(false, false, true);
                    } else {
                    	handleThirdBind("googleplus", (String) result,listener);
                    }
                } else {
                	listener.onBindFinished(false, false, false);
                }
			}
        };  
        // The single null argument is ignored; doInBackground reads only the captured email and
        // activity.
        task .execute(new Object[]{null});  
	}
	
	
	/**
	 * thirdType names the provider for the server ("googleplus" from bindToGooglePlay) and
	 * thirdAccessKey is its OAuth token.
	 */
	private void handleThirdBind(String thirdType,String thirdAccessKey,final BindListener listener) {
		//thirdAccountBind : 第三方账号绑定
		new IGGLoginService().thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(),thirdType, thirdAccessKey, new IGGLoginService.LoginOperationListener() {
				
				@Override
				public void onLoginOperationFinished(IGGError error, Map<String, Object> success) {
					if (error.isOccurred()) {
						listener.onBindFinished(false, false, false);
					} else {
						// The result map holds strings; "1" under success marks the session bound
						// before notifying the listener.
						if (((String) success.get("success")).equals("1")) {
							IGGAccountSession.currentSession.setHasBind(true);
	                        // Bound to the third-party account successfully.
	                        listener.onBindFinished(true, false, false);
	                    } else {
	                    	// Codes 10023 and 10024 both mean the account is already linked: the
	                    	// session is marked bound even though isSuccess is false, so later
	                    	// session checks treat it as bound.
	                    	if (((String) success.get("errCode")).equals("10023")) {
	                    		IGGAccountSession.currentSession.setHasBind(true);
	                    		listener.onBindFinished(false, true, false);
							} else if (((String) success.get("errCode")).equals("10024")) {
								IGGAccountSession.currentSession.setHasBind(true);
	                    		listener.onBindFinished(false, true, false);
							} else {
								listener.onBindFinished(false, false, false);
							}
	                    }
					}
				}
			});
	}
}
