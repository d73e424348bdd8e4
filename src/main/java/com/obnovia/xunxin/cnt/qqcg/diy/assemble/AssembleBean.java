/*
 * Holds one goods item parsed from a JSON object. Each field is set only when its key is present
 * and not null; otherwise it keeps its default. The remaining seconds are turned into an absolute
 * end time at parse time, so a later reader can work out what is left.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.assemble;

import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AssembleBean {
    public String beanType = "AssembleBean";

    public String goodsName     = "";
    public String goodsId       = "";
    public String goodsImg      = "";
    public String groupPrice    = "";
    public int groupState       = 0;
    public int endTimeRemain    = 0; //活动剩余时间 (秒)
    public int endTime          = 0; //活动结束时间 (秒)

    public String linkUrl     = ""; //商品链接地址

    public AssembleBean() {
    }

    public AssembleBean(JSONObject data) {
        try {
            if (!data.isNull("goods_name")) {
                goodsName = data.getString("goods_name");
            }
            if (!data.isNull("goods_id")) {
                goodsId = data.getString("goods_id");
            }
            if (!data.isNull("goods_img")) {
                goodsImg = data.getString("goods_img");
            }
            if (!data.isNull("group_price")) {
                // The stored string is the result of DecimalUtil.moneyToChinese, not the raw JSON
                // value.
                groupPrice = DecimalUtil.moneyToChinese(data.getString("group_price"));
            }
            if (!data.isNull("group_state")) {
                groupState = data.getInt("group_state");
            }
            if (!data.isNull("end_time_remain")) {
                endTimeRemain = data.getInt("end_time_remain");
                // Fixes the deadline against the parse time: a remain of 90 read at clock 1000
                // gives endTime 1090, so the adapter can subtract the clock later and get a
                // countdown that keeps moving.
                endTime = (int) (System.currentTimeMillis() / 1000) + endTimeRemain;
            }
            if (!data.isNull("link_url")) {
                linkUrl = data.getString("link_url");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
}
