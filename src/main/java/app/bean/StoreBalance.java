/*
 * Holds one store's id, name, label and balance read from JSON. The id and balance stay 0 and the
 * texts stay empty when a key is absent or null. A JSON error stops reading at that key.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBalance implements Serializable {

	public String typeName = "StoreBalanceBean";
	public int storeId = 0;
	public String storeName = "";
	public String storeLabel = "";
	public double balance = 0;

	public StoreBalance() {

	}

	public StoreBalance(JSONObject json) {
		try {
			if (!json.isNull("store_id")) {
				this.storeId = json.getInt("store_id");
			}
			if (!json.isNull("store_name")) {
				this.storeName = json.getString("store_name");
			}
			if (!json.isNull("store_label")) {
				this.storeLabel = json.getString("store_label");
			}
			if (!json.isNull("balance")) {
				this.balance = json.getDouble("balance");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
