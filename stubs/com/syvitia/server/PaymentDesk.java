// Plain stand-in for the game's payment servers: the item list, MyCard order serials and the Google Play purchase gateway.
package com.syvitia.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sells the items of its catalogue (stubs/com/syvitia/server/catalogue.json, read from the source
 * tree), one list per channel.
 */
class PaymentDesk {
	static final int ERR_UNKNOWN_CHANNEL = 200010;
	static final int ERR_UNKNOWN_IGG_ID = 200020;
	static final int ERR_PURCHASE_REFUSED = 200030;

	private final String catalogue;
	private final Set<String> tokensSeen = new HashSet<String>();
	private int orders = 0;

	PaymentDesk(final GameBackend backend) throws IOException {
		catalogue = new String(Files.readAllBytes(Paths.get("stubs/com/syvitia/server/catalogue.json")), "UTF-8");
		backend.handle("/api/get_game_card.php", new GameBackend.Call() {
			public Object answer(Map<String, String> form) throws JSONException {
				JSONArray items = new JSONObject(catalogue).optJSONArray(form.get("channel"));
				return items == null ? GameBackend.error(ERR_UNKNOWN_CHANNEL) : items;
			}
		});
		backend.handle("/mycard/get_transaction.php", new GameBackend.Call() {
			public JSONObject answer(Map<String, String> form) throws JSONException {
				if (!backend.knows(form.get("m_iggid"))) {
					return GameBackend.error(ERR_UNKNOWN_IGG_ID);
				}
				return GameBackend.error(0).put("serial", String.format("MC%s-%s-%s-%s-%s-%d", form.get("m_iggid"), form.get("item_id"),
						form.get("amount"), form.get("server_id"), form.get("cha_id"), ++orders));
			}
		});
		backend.handle("/pay/GooglePlayPurchase", new GameBackend.Call() {
			public JSONObject answer(Map<String, String> form) throws JSONException {
				String payer = new JSONObject(form.get("payload")).optString("iggid");
				if (!backend.knows(payer) || !tokensSeen.add(form.get("token"))) {
					return GameBackend.error(ERR_PURCHASE_REFUSED);
				}
				return GameBackend.error(0);
			}
		});
	}
}
