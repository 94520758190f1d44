package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The payment server's item list and order serials.
 */
public class IGGPaymentService {

	public interface PaymentItemsListener {
		void onPaymentItemsLoadFinished(IGGError error, String iggServerResponseString);
	}

	public interface PaymentItemsOrdersSerialListener {
		void onPaymentItemsOrdersSerialFinished(IGGError error, String order);
	}

	/**
	 * Fetches the items that the channel sells; the listener gets the answer as it came, a JSON
	 * array of items.
	 */
	public void loadItems(String iggId, String channelName, final PaymentItemsListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("m_iggid", iggId);
		parameters.put("channel", channelName);
		// The body goes through plain request, not CGIRequest, so it is never parsed and a
		// non-zero errCode in it does not become an error; the listener gets the text as it came.
		new IGGService().request(IGGURLHelper.getProductAPI(), parameters, new IGGService.RequestListener() {
			@Override
			public void onRequestFinished(IGGError error, String responseRaw) {
				listener.onPaymentItemsLoadFinished(error, responseRaw);
			}
		});
	}

	/**
	 * Asks for the serial of a new order of the item; the listener gets null for the serial when
	 * the server gave none.
	 */
	public void getOrdersSerialNumber(String iggId, int itemId, int amount, String chaId, String serverId, final PaymentItemsOrdersSerialListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("m_iggid", iggId);
		// Numbers go as decimal strings, e.g. itemId 7 and amount 1 are sent as item_id=7 and
		// amount=1.
		parameters.put("item_id", String.valueOf(itemId));
		parameters.put("amount", String.valueOf(amount));
		parameters.put("cha_id", chaId);
		parameters.put("server_id", serverId);
		new IGGService().CGIRequest(IGGURLHelper.getProductOrderNumberAPI(), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// The serial is read only when there was no error; on a BUSINESS error the parsed
				// answer still exists, but the listener gets null all the same.
				listener.onPaymentItemsOrdersSerialFinished(error, error.isNone() ? responseJSON.optString("serial", null) : null);
			}
		});
	}
}
