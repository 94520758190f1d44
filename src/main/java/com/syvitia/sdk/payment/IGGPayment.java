/*
 * Drives Google Play in-app billing through an IabHelper and reports each purchase to a game
 * payment gateway before consuming it. The constructor starts billing setup; a successful setup
 * queries the inventory, and every unconsumed purchase found, or bought later through pay, goes
 * into ownedPurchase. The head of that list is submitted to the gateway, then consumed, then
 * removed, and the next one is submitted in turn. The isLocked flag serialises this chain, so pay
 * does nothing while a submit, consume or purchase flow is under way. Outcomes reach the caller
 * only through IGGPurchaseListener.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.payment.IabHelper;
import com.google.payment.IabResult;
import com.google.payment.Inventory;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements every billing and gateway callback itself and passes this to the helper and the
 * gateway, so all of the state below is touched from those callbacks.
 */
public class IGGPayment implements IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
          IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IGGPaymentGateway.SubmittalFinishedListener {
    private IabHelper  helper = null;
    /**
     * Set true only after a successful billing setup and never reset in this class, so a later
     * service rebuild does not mark payment unavailable.
     */
    private boolean isAvailable = false;
    /**
     * Unconsumed purchases in queue order: replaced by the inventory on each query, appended on a
     * successful purchase, removed only after a successful consume; index 0 is always the next one
     * to submit.
     */
    private List<Purchase> ownedPurchase = null;
    private IABHandler handler = null;
    private Activity activity = null;

    /**
     * True while setup, a purchase flow, a gateway submit or a consume is pending; pay returns
     * silently while it is set, with no listener callback.
     */
    private boolean isLocked = false;
    static final String TAG = "IGGPayment";
    static final int SHOW_DILIVER_GOOGS_WAITING = 53710;
    public static final int PURCHASE_QUEST_CODE = 53714;
    /**
     * Derived codes follow the request code in sequence: 53714 + 1 = 53715 here, then 53716, 53717
     * for the toast, 53718 for the waiting box and 53719 after that.
     */
    static final int PURCHASE_START_CONSUME = PURCHASE_QUEST_CODE +1;
    static final int PURCHASE_DONE_UPDATE_UI = PURCHASE_START_CONSUME +1;
    static final int SHOW_MSG_TOAST = PURCHASE_DONE_UPDATE_UI +1;
    static final int SHOW_WAITING_BOX = SHOW_MSG_TOAST +1;
    static final int START_POST_THREAD = SHOW_WAITING_BOX + 1;

    public enum IGGPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        IGG_GATEWAY
    }
    public interface IGGPurchaseListener {
        /**
         * Called by IGGPayment when billing setup and the inventory query have finished.
         */
        void onIGGPurchasePreparingFinished(boolean success, String message);

        /**
         * Called by IGGPayment after an begin of in-app purchase.
         * @param success     The result of the purchase starting
         */
        void onIGGPurchaseStartingFinished(boolean success);

        /**
         * Called by IGGPayment to notify the purchase  success.
         * @param purchase The corresponding Purchase object for this product.
         */
        void onIGGPurchaseFinished(Purchase purchase);

        /**
         * Called by IGGPayment to notify the purchase failure.
         * @param type The failure stage
         */
        void onIGGPurchaseFailed(IGGPurchaseFailureType type, Purchase purchase);
    }
    private IGGPurchaseListener purchaseListener;
    private String gameId;
    private String iggId;

    /**
     * Fields are assigned before startSetup because the setup callback uses the listener, helper
     * and activity. The listener is called without null checks, so it must be non-null. The
     * IABHandler is created here, and a no-argument Handler binds to the calling thread's Looper,
     * so this constructor must run on a thread that has one.
     */
    public IGGPayment(Activity act, String aGameId, String aIggId, IGGPurchaseListener aPurchaseListener) {
        gameId = aGameId;
        iggId = aIggId;
        Log.d(TAG, "in initPayHelper");
        activity = act;
        handler = new IABHandler();
        ownedPurchase = new ArrayList<Purchase>();

        purchaseListener = aPurchaseListener;

        helper = new IabHelper(activity, IGGSDK.sharedInstance().getPaymentKey());
        helper.enableDebugLogging(true);

        Log.d(TAG, "Try to Starting IAP setup.");
        helper.startSetup(this);
        Log.d(TAG, "out initPayHelper");
    }

    /**
     * Releases the billing helper when the object is garbage-collected; that timing is not
     * predictable, so the service binding can outlive the last use of this object.
     */
    @Override
    public void finalize() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public IabHelper getIABHelper() {
        return helper;
    }
    
    public interface PaymentItemsListener  {
        public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> itemsList);
   }
    
    /**
     * Uses "android" as the channel name.
     */
    public void loadItems(final PaymentItemsListener listener) {
    	loadItems( "android", listener );
    }
    
    /**
     * Creates a new service per call and answers the listener once per service reply: on a service
     * error it passes that error with a null list; on a JSON parse failure it passes a business
     * error with a null list; otherwise it passes the original, non-occurred error with one
     * IGGGameItem per array entry. An empty array gives an empty list.
     */
    public void loadItems( String channelName, final PaymentItemsListener listener ) {
		IGGPaymentService service = new IGGPaymentService();
		service.loadItems( iggId, channelName, new IGGPaymentService.PaymentItemsListener() {
		
			@Override
			public void onPaymentItemsLoadFinished(IGGError error, String iggServerResponseString) {
				// The service's error object must be non-null here, since it is dereferenced
				// before anything else.
				if (error.isOccurred()) {
					listener.onPaymentItemsLoadFinished(error, null);
					return;
				}
				
				List<IGGGameItem> itemsList = new ArrayList<IGGGameItem>();
				try {
					JSONArray responseArray = new JSONArray(iggServerResponseString);
					for (int i = 0; i < responseArray.length(); ++i) {
						itemsList.add(IGGGameItem.createFromJSON(responseArray.getJSONObject(i)));
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
					listener.onPaymentItemsLoadFinished(IGGError.businessError(exception), null);
					return;
				}
						
				listener.onPaymentItemsLoadFinished(error, itemsList);
			}
		});
    }

    /**
     * If an unconsumed purchase with the same SKU is already held, the Google flow is skipped and
     * that purchase is resubmitted to the gateway. For example, a gateway failure leaves "gem_100"
     * in ownedPurchase, and the next pay("gem_100", ...) goes straight to verifyConsumeFinished.
     */
    public void pay(String productID,IGGPaymentPayload payload) {
        if (isLocked) {
            return ;
        }
        Log.d(TAG, "in pay prudctID = " + productID);
        if (!isAvailable) {
            Log.e(TAG, "Please google play Payment initialized successfully, then initiate purchase");
            return ;
        }
        // The lock is taken before the search so that no second pay can start while this one
        // chooses its path.
        isLocked=true;
        Purchase oldPurchase = null;
        boolean bFind = false;
        // Linear scan that stops at the first matching SKU; oldPurchase holds the last entry
        // examined even on a miss, so bFind is what tells a match from no match.
        Iterator<Purchase> iter = ownedPurchase.iterator();
        while(iter.hasNext()){
            oldPurchase = iter.next();
            Log.e(TAG, "The last  unconsumed product ID:" + oldPurchase.getSku());
            if (oldPurchase.getSku().equals(productID)) {
                bFind = true;
                break;
            }
        }
        if (bFind) {
            Log.d(TAG, "you have by the item just post to igg" + productID);
            showWatingBox(true);
            verifyConsumeFinished(oldPurchase);
        }else {
            Log.d(TAG, "try to buy flow " + productID);
            if (helper != null){
                // Another helper operation, such as a consume, is still running; the lock is
                // released and the caller is told the purchase did not start.
                if(helper.isAsyncInProgress()){
                    isLocked=false;
                    Log.e(TAG, "There is  reasons: Last orders are consuming,please wait retry");
                    purchaseListener.onIGGPurchaseStartingFinished(false);
                    return;
                }
                try {
                    // The payload travels as the purchase's developer payload string, and the
                    // result arrives in onIabPurchaseFinished. If the launch throws, the caller
                    // gets an IAB_PURCHASE failure with a null purchase.
                    helper.launchPurchaseFlow(activity, productID, PURCHASE_QUEST_CODE, this,payload.serialize());
                } catch (Exception e) {
                    e.printStackTrace();
                    purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE,null);
                    isLocked = false;
                }
            } else {
                Log.e(TAG, "There is reasons: Payment initialization failed");
            }
        }
        Log.d(TAG, "out pay");
    }

    @Override
    public void onIabServiceUnavailable(){
        Log.e(TAG, "Again Try to Starting IAP setup.");
        ownedPurchase = new ArrayList<Purchase>();

        helper = new IabHelper(activity, IGGSDK.sharedInstance().getPaymentKey());
        helper.enableDebugLogging(true);

        Log.d(TAG, "Again Try to Starting IAP setup.");
        helper.startSetup(this);
        Log.d(TAG, "out initPayHelper");
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "in onIabSetupFinished");
        isLocked = true;
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.e(TAG, "Problem setting up in-app billing: " + result);
            showMsg("Problem setting up in-app billing: " + result);
            isLocked=false;
            Log.e(TAG, "Payment initialization failed,Please check install a new version of Google Play and make sure your system version largers than 2.2 please and  whether the network is limited and whether this configuration google play account");
            purchaseListener.onIGGPurchasePreparingFinished(false,"Run function onIabSetupFinished() fails.Problem setting up in-app billing: " + result);
            return;
        }else{
            Log.d(TAG, "Setup successful. Querying inventory.");
            isAvailable = true;
            try {
                helper.queryInventoryAsync(this);
            } catch(Exception e){
                isLocked=false;
                Log.e(TAG, e.getMessage());
            }
            Log.d(TAG, "out onIabSetupFinished");
        }
    }


    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "in QueryInventoryFinishedListener");
        if (result.isFailure()) {
            // handle error here
            Log.e(TAG, "Failed to query inventory: " + result);
            showMsg("Failed to query inventory: " + result);

            Log.e(TAG, "Last items consumed failure,Please Check whether the network is limited");
            isLocked = false;

            purchaseListener.onIGGPurchasePreparingFinished(false,"Run function onQueryInventoryFinished() fails.Problem setting up in-app billing: " + result.toString());
        }
        else {
            //reset owned product list
            //Read the unconsumed merchandise
            ownedPurchase = inventory.getAllPurchases();
            Purchase purchase = null;
            if (ownedPurchase.size() > 0) {
                purchase = ownedPurchase.get(0);
                verifyConsumeFinished(purchase);
            }else{
                isLocked = false;
            }

            purchaseListener.onIGGPurchasePreparingFinished(true,null );

            Log.d(TAG, "out QueryInventoryFinishedListener");
        }
    }

    /**
     * A null purchase is ignored and the lock is left as it was. Each call uses a new gateway
     * object, which reads gameId and iggId at that moment; the answer comes back in
     * onIGGPurchaseSubmittalFinished.
     */
    public void verifyConsumeFinished(Purchase purchase) {
        if (purchase != null) {
            try {
                isLocked=true;
                new IGGPaymentGateway().submit(purchase, gameId, iggId,this);
            }
            catch(Exception e){
                isLocked=false;
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            Log.e(TAG, "Error purchasing: " + result);
            isLocked=false;
            purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE,purchase);
            return;                      
        } else {
            Log.d(TAG, "Purchase successful try to post to igg");
            ownedPurchase.add(purchase);
            showWatingBox(true);
            verifyConsumeFinished(purchase);
            Log.d(TAG, "out OnIabPurchaseFinishedListener");
        }
    }

    /**
     This method is called when the submission of a purchase to the payment gateway has finished
     @param success     whether the submission reached the payment gateway
     */
    @Override
    public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase) {
        // The waiting box is hidden first on every path.
        showWatingBox(false);
        // success means the gateway answered; accepted decides whether the caller hears finished
        // or an IGG_GATEWAY failure. In both cases the purchase is then consumed on Google's side,
        // and the lock stays held until onConsumeFinished.
        if (success) {
            Log.d(TAG, "IABHandler.sendMessage PURCHASE_START_CONSUME");
            //According to the parameter accepted to judge whether post the success or fail
            if (accepted) {
                purchaseListener.onIGGPurchaseFinished(purchase);
            } else {
                purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY,purchase);
            }
            try {
                Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished= accepted=="+ isLocked);
                helper.consumeAsync(purchase, this);
            }catch(Exception e){
                e.printStackTrace();
                isLocked=false;
            }
        } else {
            isLocked=false;
            Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished===" + isLocked);
            purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY,purchase);
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            ownedPurchase.remove(purchase);
            isLocked=false;
            if (ownedPurchase.size() > 0) {
                verifyConsumeFinished(ownedPurchase.get(0));
            }
            Log.d(TAG, "Purchase successful.");
        } else {
            isLocked=false;
            Log.d(TAG, "onConsumeFinished consume failed");
        }
        Log.d(TAG, "out OnConsumeFinishedListener");
    }

    /**
     * Receives the toast and waiting-box messages on the constructor thread's Looper; in this
     * class it only logs them and shows nothing.
     */
    private class IABHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Log.d("IABHandler", "in handleMessage");
            switch (message.what) {
                case SHOW_MSG_TOAST:
                    Log.d("IABHandler", "PURCHASE_DONE_UPDATE_UI");
                    break;
                case SHOW_WAITING_BOX:
                    Log.d("IABHandler", "SHOW_WAITING_BOX");
                    // arg1 carries the waiting-box state: 1 means show and 0 means hide, as set by
                    // showWatingBox.
                    switch (message.arg1) {
                        case 0 :
                            Log.i("IABHandler", "hide");
                            break;
                        case 1 :
                            Log.i("IABHandler", "show");
                            break;
                        default :
                            break;
                    }
                    break;
                default:
                    break;
            }
            Log.d("IABHandler", "out handleMessage");
        }

    };

    /**
     * Posts the text as the message object; the handler logs only the message type.
     */
    public void showMsg(String aMsg) {
        Message msgObj = handler.obtainMessage(SHOW_MSG_TOAST);
        msgObj.obj = aMsg;
        handler.sendMessage(msgObj);
    }

    /**
     * The message text stays "" when there is no activity to resolve the string resource id.
     */
    public void showMsgById(int id) {
        Message msgObj = handler.obtainMessage(SHOW_MSG_TOAST);
        msgObj.obj = "";
        if (activity != null) {
            msgObj.obj = activity.getString(id);
        }
        handler.sendMessage(msgObj);
    }

    /**
     * Encodes the flag as arg1: true becomes 1 and false becomes 0.
     */
    public void showWatingBox(boolean aIsShow) {
        Message msgObj = handler.obtainMessage(SHOW_WAITING_BOX);
        if (aIsShow) {
            msgObj.arg1 = 1;
        }
        else {
            msgObj.arg1 = 0;
        }
        handler.sendMessage(msgObj);
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Used by later gateway submissions, since each submit reads gameId when it is made.
     */
    public void setGameId( String gameId ) {
        this.gameId = gameId;
    }

    public String getIggId() {
        return iggId;
    }

    /**
     * Used by later loadItems calls and gateway submissions; a submit already under way keeps the
     * value it read.
     */
    public void setIggId(String iggId) {
        this.iggId = iggId;
    }
}
