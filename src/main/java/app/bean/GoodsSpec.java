/*
 * Describes one goods specification read from JSON. Each present, non-null key is copied into its
 * field, and a JSON error stops reading at that key, leaving the later fields at their defaults.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSpec implements Serializable {
    private static final long serialVersionUID = 1L;
    public String barcode = "";
    public String goodsNumber = "";
    /**
     * specId, price and storage start at -1 and keep that value when their key is absent or null.
     */
    public int specId = -1;
    public String name = "";
    public double price = -1;
    public float storage = -1;
    /**
     * checked, weight, costPrice, maxPrice and remark are not read by the JSON constructor. They
     * keep their initial values, including -1 for both prices, unless other code sets them.
     */
    public boolean checked = false;
    public float weight = 0;
    public double costPrice = -1;
    public double popularity = 0;
    public double maxPrice = -1;
    public int salesBase = 0;
    public String remark = "";

    public GoodsSpec() {

    }

    public GoodsSpec(JSONObject json) {
        try {
            if (!json.isNull("spec_id")) {
                specId = json.getInt("spec_id");
            }
            if (!json.isNull("name")) {
                name = json.getString("name");
            }
            if (!json.isNull("price")) {
                this.price = json.getDouble("price");
            }
            if (!json.isNull("storage")) {
                // The value is read as a double and narrowed to float, which keeps only about
                // seven significant digits.
                this.storage = (float) json.getDouble("storage");
            }
            // The pv key fills popularity, read as a double.
            if (!json.isNull("pv")) {
                this.popularity = json.getDouble("pv");
            }
            if (!json.isNull("sales_base")) {
                this.salesBase = json.getInt("sales_base");
            }
            if (!json.isNull("barcode")) {
                this.barcode = json.getString("barcode");
            }
            if (!json.isNull("goods_number")) {
                this.goodsNumber = json.getString("goods_number");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
