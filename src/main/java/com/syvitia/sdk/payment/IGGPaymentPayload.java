package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The developer payload that goes with a purchase: whose it is and where it is delivered.
 */
public class IGGPaymentPayload {
	private String serverId;
	private String iggId;
	private String characterId;

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}

	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}

	/**
	 * The payload as JSON text: "iggid", "server_id" and "character_id".
	 */
	public String serialize() throws JSONException {
		// A field left unset is null, and JSONObject.put with a null value removes the key, so
		// that key is missing from the text.
		return new JSONObject().put("iggid", iggId).put("server_id", serverId).put("character_id", characterId).toString();
	}
}
