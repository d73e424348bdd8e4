/*
 * Turns server JSON into one product cell of a configurable goods list and draws that cell into a
 * recycled list view holder. Each of the three constructors handles one JSON shape: a flat product
 * object, the index-th entry of a "goods_list" array, or a "menu_list" whose entries each become a
 * child item parsed at the same index. When sourceTag is set, getLayoutId and bindView both copy
 * into this item the child chosen by XunXinApplication.getBadgeCount(sourceTag), so an empty
 * goodsId yields empty_view and bindView stops early. Inherited display settings decide which
 * views show, and a tap opens GoodsDetailActivity.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.session.AccountManager2;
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

public class DiyGoodsItem extends GoodsListConfig {

    /**
     * Every field starts as "", so a missing or null JSON key leaves "" and bindView hides or
     * blanks the matching view. Both prices hold the output of DecimalUtil.moneyToChinese rather
     * than the raw JSON value.
     */
    public String goodsId = "";
    public String goodsName = "";
    public String originalPrice = "";
    public String newPrice = "";
    public String mainImageUrl = "";
    public String goodsDesc = "";
    public String specString = "";
    public String firstTag = "";
    public String secondTag = "";
    public String thirdTag = "";

    /**
     * Filled only by the three-argument constructor, one child per "menu_list" entry; for the
     * other constructors it stays empty and the field copy in getLayoutId and bindView never runs.
     */
    private List<DiyGoodsItem> menuItems = new ArrayList<>();
    /**
     * Position used to pick an entry out of "goods_list"; children inherit it from their parent,
     * and bindView shows top_view only for index 0 in card style.
     */
    private int index;

    /**
     * Each key is read only when present and non-null. A JSONException ends parsing at that point,
     * so later fields keep their defaults: if the first tag lacks "tag_name", the prices and
     * main_img are never read.
     */
    public DiyGoodsItem(JSONObject jsonObject) {
        super(jsonObject);
        try {
            if (!jsonObject.isNull("goods_id")) goodsId = jsonObject.getString("goods_id");
            if (!jsonObject.isNull("goods_name")) goodsName = jsonObject.getString("goods_name");
            if (!jsonObject.isNull("goods_desc")) goodsDesc = jsonObject.getString("goods_desc");
            if (!jsonObject.isNull("spec_string")) specString = jsonObject.getString("spec_string");

            // Only the first three tags are kept; a list of five still fills firstTag to thirdTag
            // and ignores the rest.
            if (!jsonObject.isNull("goods_tag_list")) {
                JSONArray tagArray = jsonObject.getJSONArray("goods_tag_list");
                if (tagArray.length() > 0) {
                    JSONObject tagObject = tagArray.getJSONObject(0);
                    firstTag = tagObject.getString("tag_name");
                }
                if (tagArray.length() > 1) {
                    JSONObject tagObject = tagArray.getJSONObject(1);
                    secondTag = tagObject.getString("tag_name");
                }
                if (tagArray.length() > 2) {
                    JSONObject tagObject = tagArray.getJSONObject(2);
                    thirdTag = tagObject.getString("tag_name");
                }
            }

            if (!jsonObject.isNull("new_price")) {
                newPrice = DecimalUtil.moneyToChinese(jsonObject.getString("new_price"));
            }

            // Must run after newPrice is set because it may copy it. When the account setting is
            // "0", both prices are equal, which makes bindView skip the struck-through original
            // price.
            if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                originalPrice = newPrice;
            } else {
                if (!jsonObject.isNull("goods_price")) {
                    originalPrice = DecimalUtil.moneyToChinese(jsonObject.getString("goods_price"));
                }
            }
            if (!jsonObject.isNull("main_img")) {
                mainImageUrl = jsonObject.getString("main_img");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides choosing the layout, this overwrites this item's own fields with the selected
     * child's. Example: three menu entries and a badge count of 1 copy the second entry. A badge
     * count of 3 copies nothing, and an item from the three-argument constructor keeps goodsId ""
     * and gets empty_view.
     */
    @Override
    public int getLayoutId() {
        // Take over the fields of the menu entry selected for the source tag, if any
        if (!TextUtils.isEmpty(sourceTag)) {
            int badgeCount = XunXinApplication.getBadgeCount(sourceTag);
            if (menuItems.size() > badgeCount) {
                goodsId = menuItems.get(badgeCount).goodsId;
                goodsName = menuItems.get(badgeCount).goodsName;
                originalPrice = menuItems.get(badgeCount).originalPrice;
                newPrice = menuItems.get(badgeCount).newPrice;
                mainImageUrl = menuItems.get(badgeCount).mainImageUrl;
                goodsDesc = menuItems.get(badgeCount).goodsDesc;
                specString = menuItems.get(badgeCount).specString;
                firstTag = menuItems.get(badgeCount).firstTag;
                secondTag = menuItems.get(badgeCount).secondTag;
                thirdTag = menuItems.get(badgeCount).thirdTag;
            }
        }
        // Uses the same empty-goodsId test as the early return in bindView, so an item laid out as
        // empty_view is never bound further.
        return TextUtils.isEmpty(goodsId) ? R.layout.empty_view : R.layout.item_diy_goods_one;
    }

    /**
     * Parses entry number index of "goods_list" with the same per-key rules as the flat
     * constructor. With index 2 and a list of only two goods, nothing is read and goodsId stays
     * "", giving empty_view.
     */
    public DiyGoodsItem(JSONObject jsonObject, int index) {
        super(jsonObject);
        this.index = index;
        try {
            // The empty default makes a missing "goods_list" fall through the length check instead
            // of throwing.
            JSONArray jsonArray = new JSONArray();
            if (!jsonObject.isNull("goods_list"))
                jsonArray = jsonObject.getJSONArray("goods_list");
            if (jsonArray.length() > this.index) {
                JSONObject menuObject = jsonArray.getJSONObject(this.index);
                if (!menuObject.isNull("goods_id")) goodsId = menuObject.getString("goods_id");
                if (!menuObject.isNull("goods_name")) goodsName = menuObject.getString("goods_name");
                if (!menuObject.isNull("goods_desc")) goodsDesc = menuObject.getString("goods_desc");
                if (!menuObject.isNull("spec_string"))
                    specString = menuObject.getString("spec_string");

                if (!menuObject.isNull("goods_tag_list")) {
                    JSONArray tagArray = menuObject.getJSONArray("goods_tag_list");
                    if (tagArray.length() > 0) {
                        JSONObject tagObject = tagArray.getJSONObject(0);
                        firstTag = tagObject.getString("tag_name");
                    }
                    if (tagArray.length() > 1) {
                        JSONObject tagObject = tagArray.getJSONObject(1);
                        secondTag = tagObject.getString("tag_name");
                    }
                    if (tagArray.length() > 2) {
                        JSONObject tagObject = tagArray.getJSONObject(2);
                        thirdTag = tagObject.getString("tag_name");
                    }
                }
                if (!menuObject.isNull("new_price")) {
                    newPrice = DecimalUtil.moneyToChinese(menuObject.getString("new_price"));
                }

                if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                    originalPrice = newPrice;
                } else {
                    if (!menuObject.isNull("goods_price")) {
                        originalPrice = DecimalUtil.moneyToChinese(menuObject.getString("goods_price"));
                    }
                }
                if (!menuObject.isNull("main_img")) {
                    mainImageUrl = menuObject.getString("main_img");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its own product fields stay at their defaults; each "menu_list" entry goes through the
     * two-argument constructor with this index. With index 1 and two menus, the children are the
     * second goods of each menu. An exception mid-loop keeps only the children already added.
     */
    public DiyGoodsItem(JSONObject jsonObject, int index, String sourceTag) {
        super(jsonObject, sourceTag);
        this.index = index;
        try {
            JSONArray jsonArray = new JSONArray();
            if (!jsonObject.isNull("menu_list"))
                jsonArray = jsonObject.getJSONArray("menu_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                menuItems.add(new DiyGoodsItem(jsonArray.getJSONObject(i), this.index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context returns before any view is touched.
     */
    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) return;

        // Take over the fields of the menu entry selected for the source tag, if any
        if (!TextUtils.isEmpty(sourceTag)) {
            // Repeats the child copy at bind time, so the fields reflect whatever badge count
            // getBadgeCount returns now.
            int badgeCount = XunXinApplication.getBadgeCount(sourceTag);
            if (menuItems.size() > badgeCount) {
                goodsId = menuItems.get(badgeCount).goodsId;
                goodsName = menuItems.get(badgeCount).goodsName;
                originalPrice = menuItems.get(badgeCount).originalPrice;
                newPrice = menuItems.get(badgeCount).newPrice;
                mainImageUrl = menuItems.get(badgeCount).mainImageUrl;
                goodsDesc = menuItems.get(badgeCount).goodsDesc;
                specString = menuItems.get(badgeCount).specString;
                firstTag = menuItems.get(badgeCount).firstTag;
                secondTag = menuItems.get(badgeCount).secondTag;
                thirdTag = menuItems.get(badgeCount).thirdTag;
            }
        }
        // Returns before any click listener is attached or any findView lookup runs.
        if (TextUtils.isEmpty(goodsId)) return;

        // The anonymous listener reads the goodsId field when clicked, not when bound, so a later
        // field copy changes which product opens.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goodsId must hold a decimal number here; other text makes Long.valueOf throw a
                // NumberFormatException.
                long goodId = Long.valueOf(goodsId);
                GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodId);
                Bundle bundle = new Bundle();
                // When the local store lookup reports notFound == 1, only the id string is passed;
                // otherwise the cached bean itself goes into the bundle.
                if (goodsBean.notFound == 1) {
                    bundle.putString("goods_id", goodId + "");
                } else {
                    bundle.putSerializable("goodsBean", goodsBean);
                }
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Style "1" draws a rounded white card with a margin group and no bottom divider, and the
        // top spacer appears only on the index-0 item. Any other value draws a flat white row with
        // a divider. Each branch sets every one of these views because holders are reused.
        if (showStyle.equals("1")) {
            holder.findView(R.id.line_bottom).setVisibility(View.GONE);
            holder.findView(R.id.group_margin).setVisibility(View.VISIBLE);
            if (index == 0) {
                holder.findView(R.id.top_view).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.top_view).setVisibility(View.GONE);
            }
            holder.findView(R.id.center_view).setBackgroundResource(R.drawable.solid_white_r5);
        } else {
            holder.findView(R.id.line_bottom).setVisibility(View.VISIBLE);
            holder.findView(R.id.group_margin).setVisibility(View.GONE);
            holder.findView(R.id.top_view).setVisibility(View.GONE);
            holder.findView(R.id.center_view).setBackgroundColor(Color.WHITE);
        }
        // Loads the image with 100 and 100 as the size arguments and a corner radius of 5 dp
        // converted to pixels.
        Utils.loadImageOnWHdp(context, mainImageUrl, (ImageView) holder.findView(R.id.main_img),
                XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F)),100,100);

        TextView goodsNameTv = (TextView) holder.findView(R.id.goods_name_tv);
        // Hiding uses empty text, so the name view stays visible and keeps its layout space,
        // unlike description and spec, which are set to GONE.
        if (showGoodsName.equals("1")) {
            goodsNameTv.setText(goodsName);
        } else {
            goodsNameTv.setText("");
        }

        TextView goodsDescTv = (TextView) holder.findView(R.id.goods_desc_tv);
        // Both branches set visibility so a recycled holder does not keep the previous row's
        // state.
        if (!TextUtils.isEmpty(goodsDesc)) {
            goodsDescTv.setText(goodsDesc);
            goodsDescTv.setVisibility(View.VISIBLE);
        } else {
            goodsDescTv.setVisibility(View.GONE);
        }

        TextView goodsSpecTv = (TextView) holder.findView(R.id.goods_spec_tv);

        if (!TextUtils.isEmpty(specString)) {
            goodsSpecTv.setText(specString);
            goodsSpecTv.setVisibility(View.VISIBLE);
        } else {
            goodsSpecTv.setVisibility(View.GONE);
        }

        TextView firstTagTv = (TextView) holder.findView(R.id.goods_tag_tv);
        TextView secondTagTv = (TextView) holder.findView(R.id.goods_tag_tva);
        TextView thirdTagTv = (TextView) holder.findView(R.id.goods_tag_tvb);

        // Each of the three tag views is shown only when its tag text is non-empty, so a product
        // with one tag shows just goods_tag_tv.
        if (!TextUtils.isEmpty(firstTag)) {
            firstTagTv.setText(firstTag);
            firstTagTv.setVisibility(View.VISIBLE);
        } else {
            firstTagTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondTag)) {
            secondTagTv.setText(secondTag);
            secondTagTv.setVisibility(View.VISIBLE);
        } else {
            secondTagTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thirdTag)) {
            thirdTagTv.setText(thirdTag);
            thirdTagTv.setVisibility(View.VISIBLE);
        } else {
            thirdTagTv.setVisibility(View.GONE);
        }

        TextView newPriceTv = (TextView) holder.findView(R.id.new_price_tv);
        TextView goodsPriceTv = (TextView) holder.findView(R.id.goods_price_tv);
        // Clears strike-through first because a reused view may still carry it from an earlier
        // row; only the unequal-price branch below sets it again.
        goodsPriceTv.setPaintFlags(goodsPriceTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Java matches cases regardless of their order, so "2" shows the new price only, "0"
        // blanks both, and any other value, such as "1", runs the default. In "2" and the default,
        // the account's price-hide flag replaces the new price with its description text.
        switch (showGoodsPrice) {
            case "2": {
                if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                    newPriceTv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goodsPriceTv.setText("");
                } else {
                    newPriceTv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), newPrice));
                    goodsPriceTv.setText("");
                }
            }
            break;
            default: {
                if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                    newPriceTv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goodsPriceTv.setText("");
                } else {
                    // Prices are compared as strings, not numbers. Example: new "8" and original
                    // "10" give the symbol plus "8" and a struck-through symbol plus "10"; equal
                    // strings show the new price alone.
                    if (newPrice.equalsIgnoreCase(originalPrice)) {
                        newPriceTv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), newPrice));
                        goodsPriceTv.setText("");
                    } else {
                        newPriceTv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), newPrice));
                        goodsPriceTv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), originalPrice));
                        goodsPriceTv.setPaintFlags(goodsPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
            break;
            case "0": {
                newPriceTv.setText("");
                goodsPriceTv.setText("");
            }
            break;
        }

        ImageView buyBtnStyle1Iv = (ImageView) holder.findView(R.id.buy_btn_style1_iv);
        ImageView buyBtnStyle21Iv = (ImageView) holder.findView(R.id.buy_btn_style21_iv);
        TextView buyBtnStyle3Tv = (TextView) holder.findView(R.id.buy_btn_style3_tv);
        // The mapping is crossed: "1" shows the buy_btn_style21 image and "2" shows the
        // buy_btn_style1 image. "3" shows the text button, and any other value hides all three.
        switch (buyBtnStyle) {
            case "1":
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle21Iv.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv.setVisibility(View.GONE);
                break;
            case "2":
                buyBtnStyle1Iv.setVisibility(View.VISIBLE);
                buyBtnStyle21Iv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.GONE);
                break;
            case "3":
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle21Iv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.VISIBLE);
                break;
            default:
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle21Iv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.GONE);
                break;
        }

        ImageView cornerType1 = (ImageView) holder.findView(R.id.corner_mark_type1_iv);
        ImageView cornerType2 = (ImageView) holder.findView(R.id.corner_mark_type2_iv);
        ImageView cornerType3 = (ImageView) holder.findView(R.id.corner_mark_type3_iv);
        ImageView cornerType4 = (ImageView) holder.findView(R.id.corner_mark_type4_iv);
        TextView cornerType5 = (TextView) holder.findView(R.id.corner_mark_type5_tv);
        SlantedTextView cornerType6 = (SlantedTextView) holder.findView(R.id.corner_mark_type6_iv);
        TextView cornerType7 = (TextView) holder.findView(R.id.corner_mark_type7_tv);
        // Resets all seven corner marks so at most one is visible after the switch below.
        cornerType1.setVisibility(View.GONE);
        cornerType2.setVisibility(View.GONE);
        cornerType3.setVisibility(View.GONE);
        cornerType4.setVisibility(View.GONE);
        cornerType5.setVisibility(View.GONE);
        cornerType6.setVisibility(View.GONE);
        cornerType7.setVisibility(View.GONE);

        switch (cornerMarkType) {
            default:
                break;
            case "1": {
                cornerType1.setVisibility(View.VISIBLE);
            }
            break;
            case "2": {
                cornerType2.setVisibility(View.VISIBLE);
            }
            break;
            case "3": {
                cornerType3.setVisibility(View.VISIBLE);
            }
            break;
            case "4": {
                cornerType4.setVisibility(View.VISIBLE);
            }
            break;
            // The cast requires this view's background to be a GradientDrawable, or a
            // ClassCastException is thrown. Its fill color is set from cornerMarkColor through
            // Utils.diyColor.
            case "5": {
                cornerType5.setVisibility(View.VISIBLE);
                cornerType5.setText(cornerMarkText);
                GradientDrawable backColor = (GradientDrawable) cornerType5.getBackground();
                backColor.setColor(Utils.diyColor(cornerMarkColor));
            }
            break;
            case "6": {
                cornerType6.setVisibility(View.VISIBLE);
                // The slanted view's setters are chained, with white text on the configured color.
                cornerType6.setSlantedText(cornerMarkText).setSlantedTextColor(Color.WHITE).setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));
            }
            break;
            case "7": {
                cornerType7.setVisibility(View.VISIBLE);
                cornerType7.setText(cornerMarkText);
                // Same background requirement and recoloring as type 5, applied to the type-7 text
                // view.
                GradientDrawable backColor = (GradientDrawable) cornerType7.getBackground();
                backColor.setColor(Utils.diyColor(cornerMarkColor));
            }
            break;
        }
    }

}
