/*
 * Holds one item of the payment server's list. It is built only by createFromJSON and read through
 * getters, with no setters, so its values are fixed once parsed. The nested PurchaseInfo carries
 * the store's side: the displayed price, currency, memo and the store's product id.
 */
package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the payment server's list, with the price at which it is bought.
 */
public class IGGGameItem {
	private int id;
	private String title;
	private int point;
	private int type;
	private int flag;
	private boolean selected;
	private String creditRate;
	private int freePoint;
	private PurchaseInfo purchase;

	/**
	 * How the item is bought: its price as shown, the currency's sign, a note, and the product id
	 * in the store that sells it.
	 */
	public static class PurchaseInfo {
		private String formattedPrice;
		private String currencyDisplay;
		private String memo;
		private String thirdPartyId;

		public String getFormattedPrice() {
			return formattedPrice;
		}

		public String getCurrencyDisplay() {
			return currencyDisplay;
		}

		public String getMemo() {
			return memo;
		}

		public String getThirdPartyId() {
			return thirdPartyId;
		}
	}

	/**
	 * Every key is required: getInt, getString and getJSONObject throw JSONException when a key is
	 * missing or can't be converted, so one bad field fails the whole item. getInt also accepts
	 * numeric text, so "5" gives 5.
	 */
	public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
		IGGGameItem item = new IGGGameItem();
		item.id = json.getInt("id");
		item.title = json.getString("title");
		item.point = json.getInt("point");
		item.type = json.getInt("type");
		item.flag = json.getInt("flag");
		// Only the value 1 means selected, so 0 or 2 both give false.
		item.selected = json.getInt("selected") == 1;
		// Kept as text; getString turns a JSON number into its string form, so 1.5 becomes "1.5".
		item.creditRate = json.getString("credit_rate");
		item.freePoint = json.getInt("free_point");
		JSONObject purchaseJSON = json.getJSONObject("purchase");
		item.purchase = new PurchaseInfo();
		item.purchase.formattedPrice = purchaseJSON.getString("formatted_price");
		item.purchase.currencyDisplay = purchaseJSON.getString("currency_display");
		item.purchase.memo = purchaseJSON.getString("memo");
		item.purchase.thirdPartyId = purchaseJSON.getString("third_party_id");
		return item;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPoint() {
		return point;
	}

	public int getType() {
		return type;
	}

	public int getFlag() {
		return flag;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getCreditRate() {
		return creditRate;
	}

	public int getFreePoint() {
		return freePoint;
	}

	public PurchaseInfo getPurchase() {
		return purchase;
	}
}
