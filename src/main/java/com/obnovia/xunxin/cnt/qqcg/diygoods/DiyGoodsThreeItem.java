/*
 * Reads up to three consecutive goods from JSON into three parallel groups of fields (first,
 * second and third) and binds them to a three-cell list row. The two-argument constructor fills
 * the groups from goods_list entries position, position + 1 and position + 2. The tag-taking
 * constructor leaves its own groups empty and builds one such item per menu_list entry instead.
 * When sourceTag is non-empty, getLayoutId and bindView each copy every field group from the
 * sub-item whose index is the value XunXinApplication.getBadgeCount returns for that tag, so both
 * methods read the same copied values. bindView then wires detail-page clicks and fills images,
 * texts, prices, buy-button style and corner marks from the inherited display settings.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.util.SystemUtil;

import com.callabex.lib.view.SlantedTextView;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below starts as the empty string, so a missing key or a short goods_list leaves a
 * cell blank rather than null. An empty firstGoodsId marks the whole row as having no data.
 */
public class DiyGoodsThreeItem extends GoodsListConfig {

    /**
     * Group for the cell at goods_list[position]. firstGoodsId also decides whether bindView binds
     * anything and whether getLayoutId returns the empty layout.
     */
    private String firstGoodsId = "";
    private String firstGoodsName = "";
    /**
     * firstPrice holds either the formatted goods_price or a copy of firstNewPrice, depending on
     * the account's show-original-price setting. Only the new price reaches a view in bindView.
     */
    private String firstPrice = "";
    private String firstNewPrice = "";
    private String firstMainImg = "";

    /**
     * Group for goods_list[position + 1]. An empty secondGoodsId makes bindView hide center_view1
     * and give it a do-nothing click listener.
     */
    private String secondGoodsId = "";
    private String secondGoodsName = "";
    private String secondPrice = "";
    private String secondNewPrice = "";
    private String secondMainImg = "";

    /**
     * Group for goods_list[position + 2]. An empty thirdGoodsId hides center_view2 the same way.
     */
    private String thirdGoodsId = "";
    private String thirdGoodsName = "";
    private String thirdPrice = "";
    private String thirdNewPrice = "";
    private String thirdMainImg = "";

    /**
     * Descriptions from goods_desc. An empty value sets the matching description view to GONE
     * instead of showing blank text.
     */
    private String firstGoodsDesc = "";
    private String secondGoodsDesc = "";
    private String thirdGoodsDesc = "";

    /**
     * Values from spec_string. Each one shows or collapses its spec view on the same empty check.
     */
    private String firstSpec = "";
    private String secondSpec = "";
    private String thirdSpec = "";

    /**
     * Only the tag_name of the first entry in goods_tag_list is kept. An empty list leaves the tag
     * empty and its view GONE.
     */
    private String firstTag = "";
    private String secondTag = "";
    private String thirdTag = "";


    /**
     * Filled only by the tag-taking constructor, one element per menu_list entry. In the
     * two-argument form it stays empty, and the sourceTag copy then never finds an index in range.
     */
    private List<DiyGoodsThreeItem> subItems = new ArrayList<>();
    /**
     * Index into goods_list of the first cell. bindView also tests it against 0 to decide whether
     * top_view is shown.
     */
    private int position;

    /**
     * Reads each of the three cells only when goods_list is long enough to hold it. For example,
     * with position 3 and a list of length 5, entries 3 and 4 fill the first and second groups,
     * and the third group keeps its empty defaults.
     */
    public DiyGoodsThreeItem(JSONObject object, int position) {
        super(object);
        this.position = position;
        try {
            // Starting from an empty array means a missing or null goods_list yields three blank
            // cells rather than an exception. Every length check below then fails.
            JSONArray goodsList = new JSONArray();
            if (!object.isNull("goods_list")) {
                goodsList = object.getJSONArray("goods_list");
            }
            // A strict greater-than is needed because index position must exist, i.e. length at
            // least position + 1.
            if (goodsList.length() > this.position) {
                JSONObject itemObj = goodsList.getJSONObject(this.position);
                if (!itemObj.isNull("goods_id")) {
                    firstGoodsId = itemObj.getString("goods_id");
                }
                if (!itemObj.isNull("goods_name")) {
                    firstGoodsName = itemObj.getString("goods_name");
                }
                if (!itemObj.isNull("goods_desc")) {
                    firstGoodsDesc = itemObj.getString("goods_desc");
                }
                if (!itemObj.isNull("spec_string")) {
                    firstSpec = itemObj.getString("spec_string");
                }
                // Only the first tag object is read. If that object lacks tag_name, getString
                // throws, the catch below ends parsing, and new_price, goods_price, main_img and
                // all later groups keep their defaults.
                if (!itemObj.isNull("goods_tag_list")) {
                    JSONArray jsonArray = itemObj.getJSONArray("goods_tag_list");
                    if (jsonArray.length() > 0) {
                        firstTag = jsonArray.getJSONObject(0).getString("tag_name");
                    }
                }
                // The price string is passed through DecimalUtil.moneyToChinese before it is
                // stored. Both price fields therefore hold that formatted text, not the raw JSON
                // value.
                if (!itemObj.isNull("new_price")) {
                    firstNewPrice = DecimalUtil.moneyToChinese(itemObj.getString("new_price"));
                }
                // When getShowOriginalPrice equals "0", ignoring case, the price copies the
                // already-formatted new price instead of reading goods_price. This step must stay
                // after the new_price step, or it would copy an empty string.
                if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                    firstPrice = firstNewPrice;
                } else {
                    // When original prices are shown but goods_price is missing or null,
                    // firstPrice keeps its empty default.
                    if (!itemObj.isNull("goods_price")) {
                        firstPrice = DecimalUtil.moneyToChinese(itemObj.getString("goods_price"));
                    }
                }
                if (!itemObj.isNull("main_img")) {
                    firstMainImg = itemObj.getString("main_img");
                }
            }
            // Same extraction as the first cell, shifted by one. It runs only when index position
            // + 1 exists.
            if (goodsList.length() > this.position + 1) {
                JSONObject itemObj = goodsList.getJSONObject(this.position + 1);
                if (!itemObj.isNull("goods_id")) {
                    secondGoodsId = itemObj.getString("goods_id");
                }
                if (!itemObj.isNull("goods_name")) {
                    secondGoodsName = itemObj.getString("goods_name");
                }
                if (!itemObj.isNull("goods_desc")) {
                    secondGoodsDesc = itemObj.getString("goods_desc");
                }
                if (!itemObj.isNull("spec_string")) {
                    secondSpec = itemObj.getString("spec_string");
                }
                if (!itemObj.isNull("goods_tag_list")) {
                    JSONArray jsonArray = itemObj.getJSONArray("goods_tag_list");
                    if (jsonArray.length() > 0) {
                        secondTag = jsonArray.getJSONObject(0).getString("tag_name");
                    }
                }
                if (!itemObj.isNull("new_price")) {
                    secondNewPrice = DecimalUtil.moneyToChinese(itemObj.getString("new_price"));
                }
                // The account setting is read again for each cell, so all three cells follow the
                // same rule as long as it does not change during construction.
                if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                    secondPrice = secondNewPrice;
                } else {
                    if (!itemObj.isNull("goods_price")) {
                        secondPrice = DecimalUtil.moneyToChinese(itemObj.getString("goods_price"));
                    }
                }
                if (!itemObj.isNull("main_img")) {
                    secondMainImg = itemObj.getString("main_img");
                }
            }
            // Same extraction again for index position + 2, the last cell this row can hold.
            if (goodsList.length() > this.position + 2) {
                JSONObject itemObj = goodsList.getJSONObject(this.position + 2);
                if (!itemObj.isNull("goods_id")) {
                    thirdGoodsId = itemObj.getString("goods_id");
                }
                if (!itemObj.isNull("goods_name")) {
                    thirdGoodsName = itemObj.getString("goods_name");
                }
                if (!itemObj.isNull("goods_desc")) {
                    thirdGoodsDesc = itemObj.getString("goods_desc");
                }
                if (!itemObj.isNull("spec_string")) {
                    thirdSpec = itemObj.getString("spec_string");
                }
                if (!itemObj.isNull("goods_tag_list")) {
                    JSONArray jsonArray = itemObj.getJSONArray("goods_tag_list");
                    if (jsonArray.length() > 0) {
                        thirdTag = jsonArray.getJSONObject(0).getString("tag_name");
                    }
                }
                if (!itemObj.isNull("new_price")) {
                    thirdNewPrice = DecimalUtil.moneyToChinese(itemObj.getString("new_price"));
                }
                if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                    thirdPrice = thirdNewPrice;
                } else {
                    if (!itemObj.isNull("goods_price")) {
                        thirdPrice = DecimalUtil.moneyToChinese(itemObj.getString("goods_price"));
                    }
                }
                if (!itemObj.isNull("main_img")) {
                    thirdMainImg = itemObj.getString("main_img");
                }
            }
        } catch (JSONException e) {
            // Any JSONException is only printed. Fields already set stay as they are, the rest
            // keep their defaults, and the object is still constructed.
            e.printStackTrace();
        }
    }

    /**
     * Applies the optional sub-item copy and stops early when the first cell is empty. Otherwise
     * it binds all three cells, using the inherited style fields to pick backgrounds, price text,
     * buy-button view and corner mark.
     */
    @Override
    public void bindView(ViewHolder holder, final Context context) {
        // With no context there is nothing to start activities or load images with, so no view is
        // touched.
        if (context == null) return;
        // Repeats the copy that getLayoutId makes. Whichever of the two runs first, both end up
        // reading the same sub-item's values for the same badge count.
        if (!TextUtils.isEmpty(sourceTag)) {
            // This local shadows the position field only inside the block. The top_view checks
            // further down read the field, not this badge-count value.
            int position = XunXinApplication.getBadgeCount(sourceTag);
            // An index at or past the end of subItems skips the copy and keeps the current fields.
            // For example, with 2 menu entries and an index of 2, nothing is copied.
            if (subItems.size() > position) {
                firstGoodsId = subItems.get(position).firstGoodsId;
                firstGoodsName = subItems.get(position).firstGoodsName;
                firstPrice = subItems.get(position).firstPrice;
                firstNewPrice = subItems.get(position).firstNewPrice;
                firstMainImg = subItems.get(position).firstMainImg;
                secondGoodsId = subItems.get(position).secondGoodsId;
                secondGoodsName = subItems.get(position).secondGoodsName;
                secondPrice = subItems.get(position).secondPrice;
                secondNewPrice = subItems.get(position).secondNewPrice;
                secondMainImg = subItems.get(position).secondMainImg;
                thirdGoodsId = subItems.get(position).thirdGoodsId;
                thirdGoodsName = subItems.get(position).thirdGoodsName;
                thirdPrice = subItems.get(position).thirdPrice;
                thirdNewPrice = subItems.get(position).thirdNewPrice;
                thirdMainImg = subItems.get(position).thirdMainImg;

                firstGoodsDesc = subItems.get(position).firstGoodsDesc;
                secondGoodsDesc = subItems.get(position).secondGoodsDesc;
                thirdGoodsDesc = subItems.get(position).thirdGoodsDesc;

                firstSpec = subItems.get(position).firstSpec;
                secondSpec = subItems.get(position).secondSpec;
                thirdSpec = subItems.get(position).thirdSpec;

                firstTag = subItems.get(position).firstTag;
                secondTag = subItems.get(position).secondTag;
                thirdTag = subItems.get(position).thirdTag;
            }
        }
        if (TextUtils.isEmpty(firstGoodsId)) return; // 数据源为空
        // The listener reads firstGoodsId when clicked, not when bound, so a later copy from a
        // sub-item changes which goods it opens.
        holder.getView(R.id.center_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long goodsId = Long.valueOf(firstGoodsId);
                GoodsDao goodsDao = GoodsDao.getInstance();
                // The goods are looked up by the account's current store id and the parsed goods
                // id.
                GoodsBean2 goodsBean = goodsDao.fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);
                Bundle bundle = new Bundle();
                // When the DAO marks the bean notFound == 1, only the id is passed as a string.
                // Otherwise the whole bean is passed as a Serializable under "goodsBean".
                if (goodsBean.notFound == 1) {
                    bundle.putString("goods_id", goodsId + "");
                } else {
                    bundle.putSerializable("goodsBean", goodsBean);
                }
                // The intent is built through CntUtils.newStoreIntent with the same store id used
                // for the lookup, then carries the bundle to GoodsDetailActivity.
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // INVISIBLE keeps the empty cell's space in the row. The no-op listener replaces any
        // listener set by an earlier bind of this view, so tapping the hidden cell does nothing.
        if (TextUtils.isEmpty(secondGoodsId)) {
            ((View)holder.getView(R.id.center_view1)).setVisibility(View.INVISIBLE);
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
        } else {
            ((View) holder.getView(R.id.center_view1)).setVisibility(View.VISIBLE);
            // Same detail-page flow as the first cell, keyed on secondGoodsId at click time.
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long goodsId = Long.valueOf(secondGoodsId);
                    GoodsDao goodsDao = GoodsDao.getInstance();
                    GoodsBean2 goodsBean = goodsDao.fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);
                    Bundle bundle = new Bundle();
                    if (goodsBean.notFound == 1) {
                        bundle.putString("goods_id", goodsId + "");
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean);
                    }
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // The third cell follows the same hide-or-wire rule, using thirdGoodsId and center_view2.
        if (TextUtils.isEmpty(thirdGoodsId)) {
            ((View) holder.getView(R.id.center_view2)).setVisibility(View.INVISIBLE);
            holder.getView(R.id.center_view2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
        } else {
            ((View) holder.getView(R.id.center_view2)).setVisibility(View.VISIBLE);
            // Same detail-page flow, keyed on thirdGoodsId at click time.
            holder.getView(R.id.center_view2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long goodsId = Long.valueOf(thirdGoodsId);
                    GoodsDao goodsDao = GoodsDao.getInstance();
                    GoodsBean2 goodsBean = goodsDao.fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);
                    Bundle bundle = new Bundle();
                    if (goodsBean.notFound == 1) {
                        bundle.putString("goods_id", goodsId + "");
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean);
                    }
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // With showStyle "1", top_view is shown only for position 0 and the cells get the
        // solid_white_r5 drawable. Any other value does the reverse: top_view is hidden only at
        // position 0 and the cells get a flat color.
        if (showStyle.equals("1")){
            if (position == 0){
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            }else {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            }

            holder.getView(R.id.center_view).setBackgroundResource(R.drawable.solid_white_r5);
            holder.getView(R.id.center_view1).setBackgroundResource(R.drawable.solid_white_r5);
            holder.getView(R.id.center_view2).setBackgroundResource(R.drawable.solid_white_r5);
        }else{
            if (position == 0){
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            }else {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            }
            // 0xFFFFFFFF is opaque white in ARGB. It replaces any drawable background a previous
            // bind may have set.
            holder.getView(R.id.center_view).setBackgroundColor(0xFFFFFFFF);
            holder.getView(R.id.center_view1).setBackgroundColor(0xFFFFFFFF);
            holder.getView(R.id.center_view2).setBackgroundColor(0xFFFFFFFF);
        }

        // The corner radius is 5 dp converted to pixels for this context. The last two arguments,
        // 100 and 100, go to Utils.loadImageOnWHdp as its width and height values.
        Utils.loadImageOnWHdp(context, firstMainImg, holder.getView(R.id.main_img), XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F)), 100, 100);
        Utils.loadImageOnWHdp(context, secondMainImg, holder.getView(R.id.main_img1), XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F)), 100, 100);
        Utils.loadImageOnWHdp(context, thirdMainImg, holder.getView(R.id.main_img2), XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F)), 100, 100);

        TextView goodsNameTv = holder.getView(R.id.goods_name_tv);
        TextView goodsNameTv1 = holder.getView(R.id.goods_name_tv1);
        TextView goodsNameTv2 = holder.getView(R.id.goods_name_tv2);
        // Names appear only when showGoodsName is exactly "1". Any other value clears all three
        // name views but leaves them in the layout.
        if (showGoodsName.equals("1")){
            goodsNameTv.setText(firstGoodsName);
            goodsNameTv1.setText(secondGoodsName);
            goodsNameTv2.setText(thirdGoodsName);
        }else{
            goodsNameTv.setText("");
            goodsNameTv1.setText("");
            goodsNameTv2.setText("");
        }

        TextView goodsDescTv = holder.getView(R.id.goods_desc_tv);
        TextView goodsDescTv1 = holder.getView(R.id.goods_desc_tv1);
        TextView goodsDescTv2 = holder.getView(R.id.goods_desc_tv2);

        // Unlike names, descriptions are controlled per cell by content. A non-empty value is
        // shown, and an empty one collapses the view.
        if (!TextUtils.isEmpty(firstGoodsDesc)){
            goodsDescTv.setText(firstGoodsDesc);
            goodsDescTv.setVisibility(View.VISIBLE);
        }else {
            goodsDescTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondGoodsDesc)) {
            goodsDescTv1.setText(secondGoodsDesc);
            goodsDescTv1.setVisibility(View.VISIBLE);
        }else {
            goodsDescTv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thirdGoodsDesc)) {
            goodsDescTv2.setText(thirdGoodsDesc);
            goodsDescTv2.setVisibility(View.VISIBLE);
        }else {
            goodsDescTv2.setVisibility(View.GONE);
        }


        TextView goodsSpecTv = holder.getView(R.id.goods_spec_tv);
        TextView goodsSpecTv1 = holder.getView(R.id.goods_spec_tv1);
        TextView goodsSpecTv2 = holder.getView(R.id.goods_spec_tv2);
        // Spec views use the same per-cell rule: text and VISIBLE when present, GONE when empty.
        if (!TextUtils.isEmpty(firstSpec)){
            goodsSpecTv.setText(firstSpec);
            goodsSpecTv.setVisibility(View.VISIBLE);
        }else{
            goodsSpecTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondSpec)) {
            goodsSpecTv1.setText(secondSpec);
            goodsSpecTv1.setVisibility(View.VISIBLE);
        }else{
            goodsSpecTv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thirdSpec)) {
            goodsSpecTv2.setText(thirdSpec);
            goodsSpecTv2.setVisibility(View.VISIBLE);
        }else{
            goodsSpecTv2.setVisibility(View.GONE);
        }

        TextView goodsTagTv = holder.getView(R.id.goods_tag_tv);
        TextView goodsTagTv1 = holder.getView(R.id.goods_tag_tv1);
        TextView goodsTagTv2 = holder.getView(R.id.goods_tag_tv2);
        // Tag views follow the same per-cell rule, using the first tag name stored during parsing.
        if (!TextUtils.isEmpty(firstTag)){
            goodsTagTv.setText(firstTag);
            goodsTagTv.setVisibility(View.VISIBLE);
        }else{
            goodsTagTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondTag)){
            goodsTagTv1.setText(secondTag);
            goodsTagTv1.setVisibility(View.VISIBLE);
        }else{
            goodsTagTv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thirdTag)) {
            goodsTagTv2.setText(thirdTag);
            goodsTagTv2.setVisibility(View.VISIBLE);
        }else {
            goodsTagTv2.setVisibility(View.GONE);
        }

        TextView newPriceTv = holder.getView(R.id.new_price_tv);
        TextView goodsPriceTv = holder.getView(R.id.goods_price_tv);

        TextView newPriceTv1 = holder.getView(R.id.new_price_tv1);
        TextView goodsPriceTv1 = holder.getView(R.id.goods_price_tv1);

        TextView newPriceTv2 = holder.getView(R.id.new_price_tv2);
        TextView goodsPriceTv2 = holder.getView(R.id.goods_price_tv2);

        // "0" clears every price view. "2" and any other value take identical paths. When
        // getPriceIsHide() returns 1, only the three new-price views get the hide description, and
        // the goods-price views keep whatever text they already had.
        switch (showGoodsPrice) {
            case "0":
                newPriceTv.setText("");
                goodsPriceTv.setText("");

                newPriceTv1.setText("");
                goodsPriceTv1.setText("");

                newPriceTv2.setText("");
                goodsPriceTv2.setText("");

                break;
            case "2":
                if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                    newPriceTv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    newPriceTv1.setText(AccountManager2.getInstance().getPriceHideDesc());
                    newPriceTv2.setText(AccountManager2.getInstance().getPriceHideDesc());
                } else {
                    // The text is the currency symbol and the stored formatted new price with
                    // nothing between them. An empty new price, as in a blank second or third
                    // cell, shows the symbol alone.
                    newPriceTv.setText(String.format("%s%s",
                            AccountManager2.getInstance().getCurrencySymbol(),
                            firstNewPrice)
                    );
                    // The original-price view is cleared in this path, so firstPrice is never
                    // shown here.
                    goodsPriceTv.setText("");

                    newPriceTv1.setText(String.format("%s%s",
                            AccountManager2.getInstance().getCurrencySymbol(),
                            secondNewPrice)
                    );
                    goodsPriceTv1.setText("");

                    newPriceTv2.setText(String.format("%s%s",
                            AccountManager2.getInstance().getCurrencySymbol(),
                            thirdNewPrice)
                    );
                    goodsPriceTv2.setText("");
                }
                break;
            default:
                if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                    newPriceTv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    newPriceTv1.setText(AccountManager2.getInstance().getPriceHideDesc());
                    newPriceTv2.setText(AccountManager2.getInstance().getPriceHideDesc());
                } else {
                    // This branch repeats the "2" branch step for step. Any change to one must be
                    // copied to the other to keep them matching.
                    newPriceTv.setText(String.format("%s%s",
                            AccountManager2.getInstance().getCurrencySymbol(),
                            firstNewPrice)
                    );
                    goodsPriceTv.setText("");

                    newPriceTv1.setText(String.format("%s%s",
                            AccountManager2.getInstance().getCurrencySymbol(),
                            secondNewPrice)
                    );
                    goodsPriceTv1.setText("");

                    newPriceTv2.setText(String.format("%s%s",
                            AccountManager2.getInstance().getCurrencySymbol(),
                            thirdNewPrice)
                    );
                    goodsPriceTv2.setText("");
                }
                break;
        }

        ImageView buyBtnStyle1Iv = holder.getView(R.id.buy_btn_style1_iv);
        ImageView buyBtnStyle21Iv = holder.getView(R.id.buy_btn_style21_iv);
        TextView buyBtnStyle3Tv = holder.getView(R.id.buy_btn_style3_tv);

        ImageView buyBtnStyle1Iv1 = holder.getView(R.id.buy_btn_style1_iv1);
        ImageView buyBtnStyle21Iv1 = holder.getView(R.id.buy_btn_style21_iv1);
        TextView buyBtnStyle3Tv1 = holder.getView(R.id.buy_btn_style3_tv1);

        ImageView buyBtnStyle1Iv2 = holder.getView(R.id.buy_btn_style1_iv2);
        ImageView buyBtnStyle21Iv2 = holder.getView(R.id.buy_btn_style21_iv2);
        TextView buyBtnStyle3Tv2 = holder.getView(R.id.buy_btn_style3_tv2);

        // Buy-button styles map as follows: "2" shows the style1 image, "1" shows the style21
        // image, and "3" shows the style3 text. Any other value hides all three in every cell.
        switch (buyBtnStyle) {
            case "2":
                buyBtnStyle1Iv.setVisibility(View.VISIBLE);
                buyBtnStyle21Iv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.GONE);

                buyBtnStyle1Iv1.setVisibility(View.VISIBLE);
                buyBtnStyle21Iv1.setVisibility(View.GONE);
                buyBtnStyle3Tv1.setVisibility(View.GONE);

                buyBtnStyle1Iv2.setVisibility(View.VISIBLE);
                buyBtnStyle21Iv2.setVisibility(View.GONE);
                buyBtnStyle3Tv2.setVisibility(View.GONE);
                break;
            case "1":
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle21Iv.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv.setVisibility(View.GONE);

                buyBtnStyle1Iv1.setVisibility(View.GONE);
                buyBtnStyle21Iv1.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv1.setVisibility(View.GONE);

                buyBtnStyle1Iv2.setVisibility(View.GONE);
                buyBtnStyle21Iv2.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv2.setVisibility(View.GONE);
                break;
            case "3":
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle21Iv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.VISIBLE);

                buyBtnStyle1Iv1.setVisibility(View.GONE);
                buyBtnStyle21Iv1.setVisibility(View.GONE);
                buyBtnStyle3Tv1.setVisibility(View.VISIBLE);

                buyBtnStyle1Iv2.setVisibility(View.GONE);
                buyBtnStyle21Iv2.setVisibility(View.GONE);
                buyBtnStyle3Tv2.setVisibility(View.VISIBLE);
                break;
            default:
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle21Iv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.GONE);

                buyBtnStyle1Iv1.setVisibility(View.GONE);
                buyBtnStyle21Iv1.setVisibility(View.GONE);
                buyBtnStyle3Tv1.setVisibility(View.GONE);

                buyBtnStyle1Iv2.setVisibility(View.GONE);
                buyBtnStyle21Iv2.setVisibility(View.GONE);
                buyBtnStyle3Tv2.setVisibility(View.GONE);
                break;
        }

        ImageView cornerMarkType1Iv = holder.getView(R.id.corner_mark_type1_iv);
        ImageView cornerMarkType2Iv = holder.getView(R.id.corner_mark_type2_iv);
        ImageView cornerMarkType3Iv = holder.getView(R.id.corner_mark_type3_iv);
        ImageView cornerMarkType4Iv = holder.getView(R.id.corner_mark_type4_iv);
        TextView cornerMarkType5Tv = holder.getView(R.id.corner_mark_type5_tv);
        SlantedTextView cornerMarkType6Iv = holder.getView(R.id.corner_mark_type6_iv);
        TextView cornerMarkType7Tv = holder.getView(R.id.corner_mark_type7_tv);

        ImageView cornerMarkType1Iv1 = holder.getView(R.id.corner_mark_type1_iv1);
        ImageView cornerMarkType2Iv1 = holder.getView(R.id.corner_mark_type2_iv1);
        ImageView cornerMarkType3Iv1 = holder.getView(R.id.corner_mark_type3_iv1);
        ImageView cornerMarkType4Iv1 = holder.getView(R.id.corner_mark_type4_iv1);
        TextView cornerMarkType5Tv1 = holder.getView(R.id.corner_mark_type5_tv1);
        SlantedTextView cornerMarkType6Iv1 = holder.getView(R.id.corner_mark_type6_iv1);
        TextView cornerMarkType7Tv1 = holder.getView(R.id.corner_mark_type7_tv1);

        ImageView cornerMarkType1Iv2 = holder.getView(R.id.corner_mark_type1_iv2);
        ImageView cornerMarkType2Iv2 = holder.getView(R.id.corner_mark_type2_iv2);
        ImageView cornerMarkType3Iv2 = holder.getView(R.id.corner_mark_type3_iv2);
        ImageView cornerMarkType4Iv2 = holder.getView(R.id.corner_mark_type4_iv2);
        TextView cornerMarkType5Tv2 = holder.getView(R.id.corner_mark_type5_tv2);
        SlantedTextView cornerMarkType6Iv2 = holder.getView(R.id.corner_mark_type6_iv2);
        TextView cornerMarkType7Tv2 = holder.getView(R.id.corner_mark_type7_tv2);

        // All seven marks in all three cells are reset to GONE first. The switch then only turns
        // one type on, and an unknown type leaves the row with no corner mark.
        cornerMarkType1Iv.setVisibility(View.GONE);
        cornerMarkType2Iv.setVisibility(View.GONE);
        cornerMarkType3Iv.setVisibility(View.GONE);
        cornerMarkType4Iv.setVisibility(View.GONE);
        cornerMarkType5Tv.setVisibility(View.GONE);
        cornerMarkType6Iv.setVisibility(View.GONE);
        cornerMarkType7Tv.setVisibility(View.GONE);

        cornerMarkType1Iv1.setVisibility(View.GONE);
        cornerMarkType2Iv1.setVisibility(View.GONE);
        cornerMarkType3Iv1.setVisibility(View.GONE);
        cornerMarkType4Iv1.setVisibility(View.GONE);
        cornerMarkType5Tv1.setVisibility(View.GONE);
        cornerMarkType6Iv1.setVisibility(View.GONE);
        cornerMarkType7Tv1.setVisibility(View.GONE);

        cornerMarkType1Iv2.setVisibility(View.GONE);
        cornerMarkType2Iv2.setVisibility(View.GONE);
        cornerMarkType3Iv2.setVisibility(View.GONE);
        cornerMarkType4Iv2.setVisibility(View.GONE);
        cornerMarkType5Tv2.setVisibility(View.GONE);
        cornerMarkType6Iv2.setVisibility(View.GONE);
        cornerMarkType7Tv2.setVisibility(View.GONE);

        // The same mark type, text and color are applied to all three cells. Nothing here varies
        // by goods.
        switch (cornerMarkType) {
            case "1":
                cornerMarkType1Iv.setVisibility(View.VISIBLE);
                cornerMarkType1Iv1.setVisibility(View.VISIBLE);
                cornerMarkType1Iv2.setVisibility(View.VISIBLE);
                break;
            case "2":
                cornerMarkType2Iv.setVisibility(View.VISIBLE);
                cornerMarkType2Iv1.setVisibility(View.VISIBLE);
                cornerMarkType2Iv2.setVisibility(View.VISIBLE);
                break;
            case "3":
                cornerMarkType3Iv.setVisibility(View.VISIBLE);
                cornerMarkType3Iv1.setVisibility(View.VISIBLE);
                cornerMarkType3Iv2.setVisibility(View.VISIBLE);
                break;
            case "4":
                cornerMarkType4Iv.setVisibility(View.VISIBLE);

                cornerMarkType4Iv1.setVisibility(View.VISIBLE);
                cornerMarkType4Iv2.setVisibility(View.VISIBLE);
                break;
            case "5":
                cornerMarkType5Tv.setVisibility(View.VISIBLE);
                cornerMarkType5Tv1.setVisibility(View.VISIBLE);
                cornerMarkType5Tv2.setVisibility(View.VISIBLE);

                // Type 5 sets cornerMarkText and recolors the view's background. That background
                // must be a GradientDrawable, or the cast below throws ClassCastException.
                cornerMarkType5Tv.setText(cornerMarkText);
                cornerMarkType5Tv1.setText(cornerMarkText);
                cornerMarkType5Tv2.setText(cornerMarkText);

                ((GradientDrawable) cornerMarkType5Tv.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                ((GradientDrawable) cornerMarkType5Tv1.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                ((GradientDrawable) cornerMarkType5Tv2.getBackground()).setColor(Utils.diyColor(cornerMarkColor));

                break;
            case "6":
                cornerMarkType6Iv.setVisibility(View.VISIBLE);
                cornerMarkType6Iv1.setVisibility(View.VISIBLE);
                cornerMarkType6Iv2.setVisibility(View.VISIBLE);

                // Type 6 uses the SlantedTextView chained setters: white text on the color that
                // Utils.diyColor returns for cornerMarkColor.
                cornerMarkType6Iv.setSlantedText(cornerMarkText)
                        .setSlantedTextColor(Color.WHITE)
                        .setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));

                cornerMarkType6Iv1.setSlantedText(cornerMarkText)
                        .setSlantedTextColor(Color.WHITE)
                        .setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));

                cornerMarkType6Iv2.setSlantedText(cornerMarkText)
                        .setSlantedTextColor(Color.WHITE)
                        .setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));

                break;
            case "7":
                cornerMarkType7Tv.setVisibility(View.VISIBLE);
                cornerMarkType7Tv1.setVisibility(View.VISIBLE);
                cornerMarkType7Tv2.setVisibility(View.VISIBLE);

                // Type 7 repeats the type 5 steps on its own views, with the same GradientDrawable
                // cast requirement.
                cornerMarkType7Tv.setText(cornerMarkText);
                cornerMarkType7Tv1.setText(cornerMarkText);
                cornerMarkType7Tv2.setText(cornerMarkText);

                ((GradientDrawable) cornerMarkType7Tv.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                ((GradientDrawable) cornerMarkType7Tv1.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                ((GradientDrawable) cornerMarkType7Tv2.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                break;
            // Unknown mark types fall through with every mark still GONE from the reset above.
            default:
                break;
        }
    }

    /**
     * Does not read goods_list itself, so this item's own field groups stay empty until
     * getLayoutId or bindView copies a sub-item into them. For example, a menu_list of 3 entries
     * at position 0 gives 3 sub-items, each holding the first three goods of its own entry.
     */
    public DiyGoodsThreeItem(JSONObject object, int position, String tag) {
        super(object, tag);
        this.position = position;
        try {
            // A missing or null menu_list leaves subItems empty. The copy is then skipped,
            // firstGoodsId stays empty, and the row resolves to empty_view.
            JSONArray menuList = new JSONArray();
            if (!object.isNull("menu_list")) {
                menuList = object.getJSONArray("menu_list");
            }
            // one sub-item per menu entry, selected later by the source tag
            for (int i = 0; i < menuList.length(); i++) {
                // Each sub-item is built with the two-argument constructor, so it parses its menu
                // entry's goods_list at this same position and has an empty subItems list of its
                // own.
                subItems.add(new DiyGoodsThreeItem(menuList.getJSONObject(i), this.position));
            }
        } catch (JSONException e) {
            // A failure part way through the loop keeps the sub-items already added, so fewer
            // badge-count indices fall in range.
            e.printStackTrace();
        }
    }

    /**
     * Mutates state as well as choosing a layout. It copies the selected sub-item's fields into
     * this item first, so the empty check below sees the same data bindView will bind.
     */
    @Override
    public int getLayoutId() {
        if (!TextUtils.isEmpty(sourceTag)) {
            // Local index that shadows the position field only within this block.
            int position = XunXinApplication.getBadgeCount(sourceTag);
            // An out-of-range index leaves the fields from the last successful copy, or from
            // construction, in place.
            if (subItems.size() > position) {
                firstGoodsId = subItems.get(position).firstGoodsId;
                firstGoodsName = subItems.get(position).firstGoodsName;
                firstPrice = subItems.get(position).firstPrice;
                firstNewPrice = subItems.get(position).firstNewPrice;
                firstMainImg = subItems.get(position).firstMainImg;
                secondGoodsId = subItems.get(position).secondGoodsId;
                secondGoodsName = subItems.get(position).secondGoodsName;
                secondPrice = subItems.get(position).secondPrice;
                secondNewPrice = subItems.get(position).secondNewPrice;
                secondMainImg = subItems.get(position).secondMainImg;
                thirdGoodsId = subItems.get(position).thirdGoodsId;
                thirdGoodsName = subItems.get(position).thirdGoodsName;
                thirdPrice = subItems.get(position).thirdPrice;
                thirdNewPrice = subItems.get(position).thirdNewPrice;
                thirdMainImg = subItems.get(position).thirdMainImg;

                firstGoodsDesc = subItems.get(position).firstGoodsDesc;
                secondGoodsDesc = subItems.get(position).secondGoodsDesc;
                thirdGoodsDesc = subItems.get(position).thirdGoodsDesc;

                firstSpec = subItems.get(position).firstSpec;
                secondSpec = subItems.get(position).secondSpec;
                thirdSpec = subItems.get(position).thirdSpec;

                firstTag = subItems.get(position).firstTag;
                secondTag = subItems.get(position).secondTag;
                thirdTag = subItems.get(position).thirdTag;
            }
        }
        // The same empty-first-id test bindView uses to return early, so an empty row gets a
        // layout that bindView never fills.
        if (TextUtils.isEmpty(firstGoodsId)) {
            return R.layout.empty_view; // 数据源为空
        }
        // showStyle "1" selects the item_diy_goods_three3a layout. This pairs with bindView giving
        // that style the solid_white_r5 backgrounds and showing top_view only at position 0.
        if (showStyle.equals("1")){
            return R.layout.item_diy_goods_three3a;
        }

        // Every other showStyle value, including an empty one, uses item_diy_goods_three3.
        return R.layout.item_diy_goods_three3;
    }

}
