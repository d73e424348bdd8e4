/*
 * Builds one home-page module from a JSON object: a numeric module type parsed from text, a list
 * of banner beans taken from content.dataset, and title, subtitle and background strings read from
 * the top level. All reading happens once in the constructor, and any field whose key is absent
 * keeps its initializer value.
 */
package app.bean;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeModuleBean {

    /**
     * 模块类型
     */
    public int moduleType = 0;

    /**
     * 轮播图
     */
    public List<BannerBean> goods = new ArrayList<>();

    public int position = 0;

    /**
     * 标题
     */
    public String goodsTitle = "";


    /**
     * 产品副标题
     */
    public String goodsSubtitle = "";


    /**
     * 背景图片
     */
    public String goodsBackground = "";

    public String caption = "";

    /**
     * 商品列表
     */
    public List<GoodsBean2> subItems = new ArrayList<>();

    public HomeModuleBean() {
    }

    public HomeModuleBean(JSONObject jsonObject) {

        try {

            if (!jsonObject.isNull("module_type")){

                String strModuleType = jsonObject.getString("module_type");

                // A module_type that StringUtils2.isEmptyOrNull accepts gives type 0.
                if(StringUtils2.isEmptyOrNull(strModuleType)){

                    moduleType = 0;
                }else {

                    // Any other value must be a decimal integer string. Something like "a1" throws
                    // NumberFormatException; the module type then stays 0.
                    try {
                        // Integer.valueOf accepts an optional sign, so "-2" gives -2, but it
                        // rejects surrounding spaces, so " 2" falls back to 0.
                        moduleType = Integer.valueOf(strModuleType);
                    } catch (NumberFormatException e) {
                        moduleType = 0;
                    }
                }
            }

            // content must be a JSON object; if it is something else, getJSONObject throws and the
            // three title fields below are never read.
            if(!jsonObject.isNull("content")){

                JSONObject jsonContent = jsonObject.getJSONObject("content");

                if(!jsonContent.isNull("dataset")){

                    JSONArray datasetArray = jsonContent.getJSONArray("dataset");

                    // Each dataset element must be an object. The first element that is not stops
                    // the loop and skips the title reads, leaving only the banners built so far in
                    // goods.
                    goods = new ArrayList<>();
                    for (int i=0;i<datasetArray.length();i++){

                        JSONObject item = datasetArray.getJSONObject(i);

                        BannerBean bannerBean = new BannerBean(item);

                        goods.add(bannerBean);
                    }
                }
            }

            if (!jsonObject.isNull("special_goods_title1")){

                goodsTitle = jsonObject.getString("special_goods_title1");
            }

            if(!jsonObject.isNull("special_goods_title2")){

                goodsSubtitle = jsonObject.getString("special_goods_title2");
            }

            if (!jsonObject.isNull("special_goods_background")){

                goodsBackground = jsonObject.getString("special_goods_background");
            }

        }catch (JSONException e){

            e.printStackTrace();
        }
    }
}
