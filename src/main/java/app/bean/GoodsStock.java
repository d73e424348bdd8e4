/*
 * Stock record for one goods item. It keeps every value as a string except the integer goods id
 * and is filled either from JSON or through setters. The JSON constructor turns each absent or
 * null string key into "", except kucun, which feeds the stock field.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 商品库存
 */
public class GoodsStock implements Serializable {
    private static final long serialVersionUID = 1L;

    private int goodsId;
    // 库存
    private String stock;
    // 价格
    private String price;
    private String isDelete;
	// 规格
	private String specId;
	// 限购
	private String limitBuy;
	private String historyBuy;

    public GoodsStock() {

    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getStock() {
        return this.stock;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public String getSpecId() {
        return specId;
    }

    /**
     * Keys are read in a fixed order. If a getter throws, everything after it stays as before:
     * goodsId stays 0 and the strings stay null, not "", since the empty-string fallbacks run only
     * when reached.
     */
    public GoodsStock(JSONObject item) {
        try {

            // Only this key has no else branch, so getStock returns null rather than "" when kucun
            // is absent.
            if (!item.isNull("kucun")) {
                stock = item.getString("kucun");
            }
            if (!item.isNull("goods_id")) {
                // A non-numeric goods_id makes getInt throw, which skips price and every key after
                // it.
                goodsId = item.getInt("goods_id");
            }
            if (!item.isNull("price")) {
                price = item.getString("price");
            } else {
                price = "";
            }
            if (!item.isNull("is_delete")) {
                isDelete = item.getString("is_delete");
            } else {
                isDelete = "";
            }
            if (!item.isNull("spec_id")) {
                specId = item.getString("spec_id");
            } else {
                specId = "";
            }
            if (!item.isNull("limit_buy")) {
                limitBuy = item.getString("limit_buy");
            } else {
                limitBuy = "";
            }
            if (!item.isNull("history_buy")) {
                historyBuy = item.getString("history_buy");
            } else {
                historyBuy = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The setters store the values exactly as given, without the constructor's null-to-""
     * fallback.
     */
    public void setGoodsId(int gid) {
        this.goodsId = gid;
    }

    public String getHistoryBuy() {
        return historyBuy;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setLimitBuy(String limitBuy) {
        this.limitBuy = limitBuy;
    }

    public String getLimitBuy() {
        return limitBuy;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public void setHistoryBuy(String historyBuy) {
        this.historyBuy = historyBuy;
    }
}
