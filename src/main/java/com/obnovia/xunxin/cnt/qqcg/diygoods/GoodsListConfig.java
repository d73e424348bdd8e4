/*
 * Holds the display settings that goods-list modules share, read once from a JSON config in the
 * constructors. Each setting starts at a default and is overwritten only when its key is present
 * and not JSON null. The corner mark can come either as a nested corner_mark object (type, text,
 * bg_color) or as a flat corner_mark_type string, and the nested form takes precedence. Both
 * constructors parse identically; the second also records a source tag.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract with package-private constructors, so concrete lists must be subclasses in this package
 * that pass their JSON through super(...).
 */
public abstract class GoodsListConfig extends BaseModule {
    /**
     * 列表样式
     */
    public String listStyle = "";

    /**
     * 商品个数
     */
    public int goodsNum = 0;

    /**
     * 展示样式
     */
    public String showStyle = "0";

    /**
     * 展示商品名称
     */
    public String showGoodsName = "1";

    /**
     * 显示商品价格
     */
    public String showGoodsPrice = "1";

    /**
     * 购买按钮样式
     */
    public String buyBtnStyle = "1";

    /**
     * 角标设置
     */
    public String cornerMarkType = "0";

    /**
     * Set only by the two-argument constructor and stays empty otherwise; visible to subclasses.
     */
    protected String sourceTag = "";

    public String cornerMarkText = "";
    /**
     * Default background, kept when corner_mark has no bg_color or when only the flat
     * corner_mark_type form is given.
     */
    public String cornerMarkColor = "#FE3434";

    GoodsListConfig(JSONObject obj){
        // A JSONException (for example goods_num that is not numeric, or corner_mark that is not
        // an object) stops parsing at that point and is only printed. Fields assigned before it
        // keep their parsed values and later ones keep their defaults.
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the default in place.
            if(!obj.isNull("list_style")){
                listStyle = obj.getString("list_style");
            }
            if(!obj.isNull("goods_num")){
                goodsNum = obj.getInt("goods_num");
            }
            if(!obj.isNull("show_style")){
                showStyle = obj.getString("show_style");
            }
            if(!obj.isNull("show_goods_name")){
                showGoodsName = obj.getString("show_goods_name");
            }
            if(!obj.isNull("show_goods_price")){
                showGoodsPrice = obj.getString("show_goods_price");
            }
            if(!obj.isNull("buy_btn_style")){
                buyBtnStyle = obj.getString("buy_btn_style");
            }
            // corner_mark_type is read only when corner_mark is absent or null. Inside the object,
            // type, text and bg_color each fall back to their own default independently.
            if(!obj.isNull("corner_mark")){
                JSONObject object = obj.getJSONObject("corner_mark");
                if(!object.isNull("type")){
                    cornerMarkType = object.getString("type");
                }
                if(!object.isNull("text")){
                    cornerMarkText = object.getString("text");
                }
                if(!object.isNull("bg_color")){
                    cornerMarkColor = object.getString("bg_color");
                }
            }else if(!obj.isNull("corner_mark_type")){
                cornerMarkType = obj.getString("corner_mark_type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    GoodsListConfig(JSONObject obj, String tag){
        // Assigned before parsing, so the tag is kept even when parsing throws.
        this.sourceTag = tag;
        try {
            if(!obj.isNull("list_style")){
                listStyle = obj.getString("list_style");
            }
            if(!obj.isNull("goods_num")){
                goodsNum = obj.getInt("goods_num");
            }
            if(!obj.isNull("show_style")){
                showStyle = obj.getString("show_style");
            }
            if(!obj.isNull("show_goods_name")){
                showGoodsName = obj.getString("show_goods_name");
            }
            if(!obj.isNull("show_goods_price")){
                showGoodsPrice = obj.getString("show_goods_price");
            }
            if(!obj.isNull("buy_btn_style")){
                buyBtnStyle = obj.getString("buy_btn_style");
            }
            if(!obj.isNull("corner_mark")){
                JSONObject object = obj.getJSONObject("corner_mark");
                if(!object.isNull("type")){
                    cornerMarkType = object.getString("type");
                }
                if(!object.isNull("text")){
                    cornerMarkText = object.getString("text");
                }
                if(!object.isNull("bg_color")){
                    cornerMarkColor = object.getString("bg_color");
                }
            }else if(!obj.isNull("corner_mark_type")){
                cornerMarkType = obj.getString("corner_mark_type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
