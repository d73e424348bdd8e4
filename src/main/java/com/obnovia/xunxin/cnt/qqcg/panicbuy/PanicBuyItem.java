/*
 * Holds one flash-sale goods entry parsed from JSON. Each field keeps its default when its key is
 * absent or null, and both prices are passed through DecimalUtil.moneyToChinese before being
 * stored as display strings.
 */
package com.obnovia.xunxin.cnt.qqcg.panicbuy;

import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyItem {
    public String type = "PanicBean";
    public String goodsName = "";
    public String goodsId = "";// 商品ID
    public String goodsPrice = "";
    public String newPrice = "";
    /**
     * Read by PanicBuyModule as epoch seconds and compared with the current time in seconds.
     */
    public int endTime = 0;
    public String mainImage = "";


    public PanicBuyItem() {

    }

    /**
     * A JSONException on any key stops parsing at that point, leaving the later fields at their
     * defaults.
     */
    public PanicBuyItem(JSONObject object) {
        try {
            if (!object.isNull("goods_name")) {
                this.goodsName = object.getString("goods_name");
            }
            if (!object.isNull("goods_id")) {
                this.goodsId = object.getString("goods_id");
            }
            if (!object.isNull("goods_price")) {
                this.goodsPrice = DecimalUtil.moneyToChinese(object.getString("goods_price"));
            }
            if (!object.isNull("new_price")) {
                this.newPrice = DecimalUtil.moneyToChinese(object.getString("new_price"));
            }
            if (!object.isNull("end_time")) {
                this.endTime = object.getInt("end_time");
            }
            if (!object.isNull("main_img")) {
                this.mainImage = object.getString("main_img");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
