/*
 * Builds and binds a DIY-page row that shows two goods side by side, configured from JSON. The
 * untagged constructor reads the entries at position and position + 1 of goods_list. The tagged
 * constructor instead turns each menu_list entry into its own pair item, all using the same
 * position. When sourceTag is non-empty, both getLayoutId and bindView first copy the pair fields
 * from the subItem at the index that XunXinApplication.getBadgeCount(sourceTag) returns. bindView
 * then fills both slots, makes them open GoodsDetailActivity on click, and applies the inherited
 * style, name, price, buy-button and corner-mark settings to the two slots alike.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.session.AccountManager2;
import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DIY 页面中一行显示两个商品的模块
 */

public class GoodsPairItem extends GoodsListConfig {
    /**
     * Left-slot fields. Each starts as an empty string and stays empty when its JSON key is
     * missing or null, which is why later checks use TextUtils.isEmpty instead of null checks.
     */
    private String goodsId = "";
    private String goodsName = "";
    private String goodsPrice = "";
    private String newPrice = "";
    private String mainImg = "";

    /**
     * Right-slot fields, filled from the entry after position. An empty secondGoodsId is what
     * bindView treats as having no second goods.
     */
    private String secondGoodsId = "";
    private String secondGoodsName = "";
    private String secondGoodsPrice = "";
    private String secondNewPrice = "";
    private String secondMainImg = "";
    /**
     * Filled only by the tagged constructor. Each element is a complete pair built from one
     * menu_list entry, and its fields are copied into this item when the row is laid out and
     * bound.
     */
    private List<GoodsPairItem> subItems = new ArrayList<>();
    /**
     * Index into goods_list of the left goods. In bindView, 0 marks the first row when deciding
     * whether top_view is shown.
     */
    private int position = 0;

    public GoodsPairItem(JSONObject jsonObject, int position) {
        super(jsonObject);
        this.position = position;
        try {
            // Starting from an empty array lets a missing or null goods_list fail both length
            // checks, so every field stays empty and getLayoutId returns the empty layout.
            JSONArray jsonArray = new JSONArray();
            if (!jsonObject.isNull("goods_list")) {
                jsonArray = jsonObject.getJSONArray("goods_list");
            }
            // Example: with three entries and position 2, entry 2 fills the left slot. The next
            // check fails because 3 is not greater than 3, so the right slot stays empty.
            if (jsonArray.length() > this.position) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(this.position);
                if (!jsonObject1.isNull("goods_id")) {
                    this.goodsId = jsonObject1.getString("goods_id");
                }
                if (!jsonObject1.isNull("goods_name")) {
                    this.goodsName = jsonObject1.getString("goods_name");
                }
                if (!jsonObject1.isNull("goods_price")) {
                    this.goodsPrice = jsonObject1.getString("goods_price");
                }
                if (!jsonObject1.isNull("new_price")) {
                    this.newPrice = jsonObject1.getString("new_price");
                }

                if (!jsonObject1.isNull("main_img")) {
                    this.mainImg = jsonObject1.getString("main_img");
                }
            }
            if (jsonArray.length() > this.position + 1) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(this.position + 1);
                if (!jsonObject2.isNull("goods_id")) {
                    this.secondGoodsId = jsonObject2.getString("goods_id");
                }
                if (!jsonObject2.isNull("goods_name")) {
                    this.secondGoodsName = jsonObject2.getString("goods_name");
                }
                if (!jsonObject2.isNull("goods_price")) {
                    this.secondGoodsPrice = jsonObject2.getString("goods_price");
                }
                if (!jsonObject2.isNull("new_price")) {
                    this.secondNewPrice = jsonObject2.getString("new_price");
                }
                if (!jsonObject2.isNull("main_img")) {
                    this.secondMainImg = jsonObject2.getString("main_img");
                }
            }
        } catch (JSONException e) {
            // A parse error stops reading partway through. Fields already set keep their values
            // and the rest stay empty.
            e.printStackTrace();
        }
    }

    public GoodsPairItem(JSONObject jsonObject, int position, String tag) {
        super(jsonObject, tag);
        this.position = position;
        try {
            // A missing or null menu_list leaves subItems empty, so the copy step in getLayoutId
            // and bindView never runs.
            JSONArray jsonArray = new JSONArray();
            if (!jsonObject.isNull("menu_list")) {
                jsonArray = jsonObject.getJSONArray("menu_list");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each menu_list entry is parsed by the untagged constructor with this item's
                // position, so every subItem reads its own goods_list at the same index.
                subItems.add(new GoodsPairItem(jsonArray.getJSONObject(i), this.position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        // Selecting the subItem here makes the layout choice match the pair bindView will show. If
        // the index is not below subItems.size(), the fields keep what they held before. Example:
        // with 2 subItems, index 1 copies subItems[1], while index 2 copies nothing.
        if (!TextUtils.isEmpty(sourceTag)) {
            int goodsPairIndex = XunXinApplication.getBadgeCount(sourceTag);
            if (subItems.size() > goodsPairIndex) {
                goodsId = subItems.get(goodsPairIndex).goodsId;
                goodsName = subItems.get(goodsPairIndex).goodsName;
                goodsPrice = subItems.get(goodsPairIndex).goodsPrice;
                newPrice = subItems.get(goodsPairIndex).newPrice;
                mainImg = subItems.get(goodsPairIndex).mainImg;

                secondGoodsId = subItems.get(goodsPairIndex).secondGoodsId;
                secondGoodsName = subItems.get(goodsPairIndex).secondGoodsName;
                secondGoodsPrice = subItems.get(goodsPairIndex).secondGoodsPrice;
                secondNewPrice = subItems.get(goodsPairIndex).secondNewPrice;
                secondMainImg = subItems.get(goodsPairIndex).secondMainImg;
            }
        }
        // Only the left goods id decides the layout, so a row whose left entry lacks goods_id gets
        // the empty layout even if the right entry has one.
        if (TextUtils.isEmpty(goodsId)) {
            return R.layout.empty_view;
        } else {
            return R.layout.item_diy_goods_two;
        }
    }

    /**
     * Returns at once on a null context. Click handlers capture context to start
     * GoodsDetailActivity.
     */
    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) {
            return;
        }
        // Repeats the selection from getLayoutId, so binding does not depend on getLayoutId having
        // run first and uses the index current at bind time.
        if (!TextUtils.isEmpty(sourceTag)) {
            int goodsPairIndex = XunXinApplication.getBadgeCount(sourceTag);
            if (subItems.size() > goodsPairIndex) {
                goodsId = subItems.get(goodsPairIndex).goodsId;
                goodsName = subItems.get(goodsPairIndex).goodsName;
                goodsPrice = subItems.get(goodsPairIndex).goodsPrice;
                newPrice = subItems.get(goodsPairIndex).newPrice;
                mainImg = subItems.get(goodsPairIndex).mainImg;

                secondGoodsId = subItems.get(goodsPairIndex).secondGoodsId;
                secondGoodsName = subItems.get(goodsPairIndex).secondGoodsName;
                secondGoodsPrice = subItems.get(goodsPairIndex).secondGoodsPrice;
                secondNewPrice = subItems.get(goodsPairIndex).secondNewPrice;
                secondMainImg = subItems.get(goodsPairIndex).secondMainImg;
            }
        }

        // Matches the empty_view case of getLayoutId. Every view looked up below belongs to the
        // two-goods layout.
        if (TextUtils.isEmpty(goodsId)) {
            return;
        }

        holder.getView(R.id.center_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goodsId is read when the click happens, not when the row is bound. gid serves
                // both as the key for the local lookup by store id and as the fallback extra.
                long gid = Long.valueOf(goodsId);
                GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId
                        (AccountManager2.getInstance().getStoreIdString(), gid);
                Bundle bundle = new Bundle();
                // When the lookup reports notFound == 1, only the id string is passed under
                // "goods_id". Otherwise the whole bean is passed under "goodsBean".
                if (goodsBean.notFound == 1) {
                    bundle.putString("goods_id", "" + gid);
                } else {
                    bundle.putSerializable("goodsBean", goodsBean);
                }
                // The intent carries the same store id that was used for the lookup.
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class,
                        AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        if (TextUtils.isEmpty(secondGoodsId)) {
            // 若没有第二个商品，则显示间隔空View
            holder.getView(R.id.center_view1_f).setVisibility(View.VISIBLE);
            // This listener does nothing, but it replaces any listener set earlier on
            // center_view1, so clicking an empty right slot never opens an old goods.
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            // Hides the spacer so the right card shows. Its click handler mirrors the left one but
            // uses secondGoodsId.
            holder.getView(R.id.center_view1_f).setVisibility(View.GONE);
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long gid = Long.valueOf(secondGoodsId);
                    GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId
                            (AccountManager2.getInstance().getStoreIdString(), gid);
                    Bundle bundle = new Bundle();
                    if (goodsBean.notFound == 1) {
                        bundle.putString("goods_id", "" + gid);
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean);
                    }
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class,
                            AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // Style "1" shows group_margin and rounded white cards, with top_view only on row 0. Any
        // other style removes the margin, uses plain white, and reverses top_view: hidden on row 0
        // and shown on later rows.
        if (showStyle.equals("1")) {
            holder.getView(R.id.group_margin).setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            }
            holder.getView(R.id.center_view).setBackgroundResource(R.drawable.solid_white_r5);
            holder.getView(R.id.center_view1).setBackgroundResource(R.drawable.solid_white_r5);
        } else {
            holder.getView(R.id.group_margin).setVisibility(View.GONE);
            if (position == 0) {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.center_view).setBackgroundColor(Color.WHITE);
            holder.getView(R.id.center_view1).setBackgroundColor(Color.WHITE);
        }

        // Both images load with the same rounded options, a 5 dp radius converted to pixels for
        // this context, and size arguments 100, 100. The right image loads even when secondMainImg
        // is empty.
        Utils.loadImageOnWHdp(context, mainImg, (ImageView) holder.getView(R.id.main_img),
                XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context, 5.0F)), 100, 100);
        Utils.loadImageOnWHdp(context, secondMainImg, (ImageView) holder.getView(R.id.main_img1),
                XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context, 5.0F)), 100, 100);
        TextView goods_name_tv = (TextView) holder.getView(R.id.goods_name_tv);
        TextView goods_name_tv1 = (TextView) holder.getView(R.id.goods_name_tv1);
        // Any value other than "1" clears both names with empty text rather than hiding the views.
        if (showGoodsName.equals("1")) {
            goods_name_tv.setText(goodsName);
            goods_name_tv1.setText(secondGoodsName);
        } else {
            goods_name_tv.setText("");
            goods_name_tv1.setText("");
        }
        TextView new_price_tv = (TextView) holder.getView(R.id.new_price_tv);
        TextView goods_price_tv = (TextView) holder.getView(R.id.goods_price_tv);
        TextView new_price_tv1 = (TextView) holder.getView(R.id.new_price_tv1);
        TextView goods_price_tv1 = (TextView) holder.getView(R.id.goods_price_tv1);
        // "0" clears all four prices and "2" shows only the new prices. Every other value goes to
        // default, which compares new and original price for each slot.
        switch (showGoodsPrice) {
            case "0":
                // 不显示
                new_price_tv.setText("");
                goods_price_tv.setText("");
                new_price_tv1.setText("");
                goods_price_tv1.setText("");
                break;
            default:
                // 若新价格和原价相等，则只显示新价格，否则两个都显示
                if (newPrice.equalsIgnoreCase(goodsPrice)) {
                    new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol()
                            , newPrice));
                    goods_price_tv.setText("");
                } else {
                    new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol()
                            , newPrice));
                    // The original price gets the currency prefix. The strike-through flag is then
                    // OR'd into the existing paint flags, so the paint's other flags are kept.
                    goods_price_tv.setText(String.format("%s%s", AccountManager2.getInstance()
                        .getCurrencySymbol(), goodsPrice));
                    // 原价加删除线
                    goods_price_tv.getPaint().setFlags(goods_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // With no right goods, both right prices are empty strings and therefore equal. In
                // that case new_price_tv1 shows only the currency symbol and goods_price_tv1 is
                // cleared.
                if (secondNewPrice.equalsIgnoreCase(secondGoodsPrice)) {
                    new_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance()
                            .getCurrencySymbol(), secondNewPrice));
                    goods_price_tv1.setText("");
                } else {
                    new_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance()
                            .getCurrencySymbol(), secondNewPrice));
                    goods_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance()
                        .getCurrencySymbol(), secondGoodsPrice));
                    // 原价加删除线
                    goods_price_tv1.getPaint().setFlags(goods_price_tv1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                break;
            // Although this label comes after default, "2" is still matched by its own case,
            // because Java uses default only when no case label matches.
            case "2":
                // 只显示新价格
                new_price_tv.setText(String.format("%s%s",
                    AccountManager2.getInstance().getCurrencySymbol(), newPrice));
                goods_price_tv.setText("");
            
                new_price_tv1.setText(String.format("%s%s",
                        AccountManager2.getInstance().getCurrencySymbol(), secondNewPrice));
                goods_price_tv1.setText("");
                break;
        }

        // Styles "1", "2" and "3" each show the matching buy-button view in both slots and hide
        // the other two. Any other value hides all six. The right-slot views are set even when
        // there is no right goods.
        switch (buyBtnStyle) {
            default:// 不显示
                holder.getView(R.id.buy_btn_style1_iv).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style2_tv).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style3_tv).setVisibility(View.GONE);

                holder.getView(R.id.buy_btn_style1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style2_tv1).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style3_tv1).setVisibility(View.GONE);
                break;
            case "1":
                holder.getView(R.id.buy_btn_style1_iv).setVisibility(View.VISIBLE);
                holder.getView(R.id.buy_btn_style2_tv).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style3_tv).setVisibility(View.GONE);

                holder.getView(R.id.buy_btn_style1_iv1).setVisibility(View.VISIBLE);
                holder.getView(R.id.buy_btn_style2_tv1).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style3_tv1).setVisibility(View.GONE);
                break;
            case "2":
                holder.getView(R.id.buy_btn_style1_iv).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style2_tv).setVisibility(View.VISIBLE);
                holder.getView(R.id.buy_btn_style3_tv).setVisibility(View.GONE);

                holder.getView(R.id.buy_btn_style1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style2_tv1).setVisibility(View.VISIBLE);
                holder.getView(R.id.buy_btn_style3_tv1).setVisibility(View.GONE);
                break;
            case "3":
                holder.getView(R.id.buy_btn_style1_iv).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style2_tv).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style3_tv).setVisibility(View.VISIBLE);

                holder.getView(R.id.buy_btn_style1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style2_tv1).setVisibility(View.GONE);
                holder.getView(R.id.buy_btn_style3_tv1).setVisibility(View.VISIBLE);
                break;
        }

        // Corner marks follow the same pattern as the buy buttons. "1" to "4" show the matching
        // mark in both slots and hide the rest, and any other value hides all eight views.
        switch (cornerMarkType) {
            default:// 不使用视图显示
                holder.getView(R.id.corner_mark_type1_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv).setVisibility(View.GONE);

                holder.getView(R.id.corner_mark_type1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv1).setVisibility(View.GONE);
                break;
            case "1":
                holder.getView(R.id.corner_mark_type1_iv).setVisibility(View.VISIBLE);
                holder.getView(R.id.corner_mark_type2_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv).setVisibility(View.GONE);

                holder.getView(R.id.corner_mark_type1_iv1).setVisibility(View.VISIBLE);
                holder.getView(R.id.corner_mark_type2_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv1).setVisibility(View.GONE);
                break;
            case "2":
                holder.getView(R.id.corner_mark_type1_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv).setVisibility(View.VISIBLE);
                holder.getView(R.id.corner_mark_type3_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv).setVisibility(View.GONE);

                holder.getView(R.id.corner_mark_type1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv1).setVisibility(View.VISIBLE);
                holder.getView(R.id.corner_mark_type3_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv1).setVisibility(View.GONE);
                break;
            case "3":
                holder.getView(R.id.corner_mark_type1_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv).setVisibility(View.VISIBLE);
                holder.getView(R.id.corner_mark_type4_iv).setVisibility(View.GONE);

                holder.getView(R.id.corner_mark_type1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv1).setVisibility(View.VISIBLE);
                holder.getView(R.id.corner_mark_type4_iv1).setVisibility(View.GONE);
                break;
            case "4":
                holder.getView(R.id.corner_mark_type1_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv).setVisibility(View.VISIBLE);

                holder.getView(R.id.corner_mark_type1_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type2_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type3_iv1).setVisibility(View.GONE);
                holder.getView(R.id.corner_mark_type4_iv1).setVisibility(View.VISIBLE);
                break;
        }
    }
}
