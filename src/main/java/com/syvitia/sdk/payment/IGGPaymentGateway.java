package com.syvitia.sdk.payment;

import com.google.payment.Purchase;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Hands a store purchase to the IGG purchase gateway, which delivers what was bought.
 */
public class IGGPaymentGateway {

	public interface SubmittalFinishedListener {
		/**
		 * @param success  whether the gateway answered
		 * @param accepted whether it took the purchase
		 */
		void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase);
	}

	public void submit(final Purchase purchase, String gameId, String iggId, final SubmittalFinishedListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_game_id", gameId);
		parameters.put("m_iggid", iggId);
		parameters.put("sku", purchase.getSku());
		parameters.put("token", purchase.getToken());
		// The developer payload is sent exactly as the purchase carries it.
		parameters.put("payload", purchase.getDeveloperPayload());
		new IGGService().CGIRequest(IGGURLHelper.getCGIURL("/pay/GooglePlayPurchase"), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// success is false only for a network failure; a server refusal gives success true
				// with accepted false, meaning the gateway answered but did not take the purchase.
				listener.onIGGPurchaseSubmittalFinished(error.getType() != IGGError.Type.NETWORK, error.isNone(), purchase);
			}
		});
	}
}
