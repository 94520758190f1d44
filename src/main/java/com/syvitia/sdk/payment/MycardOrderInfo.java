/*
 * Holds no state and makes payment-service requests through a new IGGPaymentService on each call.
 * loadItems turns the service's JSON array reply into game items, with the same error handling as
 * IGGPayment.loadItems, but it takes iggId as an argument. getOrderNumber asks the service for an
 * order serial and passes only that serial to the caller, never null.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MycardOrderInfo {

	    public interface PaymentItemsListener  {
	        public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> itemsList);
	   }
	    
	    /**
	     * On a service error it passes that error with a null list, and on a JSON parse failure it
	     * passes a business error with a null list. Otherwise it passes the non-occurred error
	     * with one item per array entry, so an empty array gives an empty list.
	     */
	    public void loadItems( String iggId, String channelName, final PaymentItemsListener listener ) {
			IGGPaymentService service = new IGGPaymentService();
			service.loadItems( iggId, channelName, new IGGPaymentService.PaymentItemsListener() {
			
				@Override
				public void onPaymentItemsLoadFinished(IGGError error, String iggServerResponseString) {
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
	    
	    public interface PaymentItemsOrdersSerialListener  {
	        public void onPaymentItemsOrdersSerialFinished( String serial);
	    }
	    
	    public void getOrderNumber( String iggId, int itemId, int amount, final PaymentItemsOrdersSerialListener listener ) {
	    	// Sends empty strings for cha_id and server_id.
	    	getOrderNumber(iggId, itemId, amount, "", "", listener);
	    }
	    
	    public void getOrderNumber( String iggId, int itemId, int amount, String cha_id, String server_id, final PaymentItemsOrdersSerialListener listener ) {
			IGGPaymentService service = new IGGPaymentService();
			service.getOrdersSerialNumber( iggId, itemId, amount, cha_id, server_id, new IGGPaymentService.PaymentItemsOrdersSerialListener() {
				@Override
				public void onPaymentItemsOrdersSerialFinished(IGGError error, String order ) {
					// The service error is ignored: a failed request reaches the listener only as
					// "" when no order came back, so callers must treat "" as failure.
					String id = "";
					if( order != null){
						id = order;
					}
					listener.onPaymentItemsOrdersSerialFinished( id );
				}
			});
	    }
}
