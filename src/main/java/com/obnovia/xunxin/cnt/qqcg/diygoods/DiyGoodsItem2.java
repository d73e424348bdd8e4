/*
 * Builds one row of a two-column goods grid from JSON configuration and binds it to views. A row
 * holds two goods, the entries at position and position + 1 of a goods_list array, each flattened
 * into first* and second* string fields. The three-argument constructor instead parses a menu_list
 * into child rows. getLayoutId and bindView both replace this row's fields with those of the child
 * picked by XunXinApplication.getBadgeCount(sourceTag), so the goods shown can change between
 * binds. Display switches inherited from GoodsListConfig choose the layout, visibility and price
 * text, and tapping a card opens GoodsDetailActivity for that goods.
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
 * Every field starts as an empty string, so a missing JSON key leaves a value that the
 * TextUtils.isEmpty checks below treat as absent.
 */
public class DiyGoodsItem2 extends GoodsListConfig {

    /**
     * Fields for the left card, read from goods_list[position]; firstGoodsId is the key test,
     * because when it stays empty the row renders empty_view and bindView returns early.
     */
    private String firstGoodsId = "";
    private String firstGoodsName = "";
    /**
     * firstGoodsPrice holds the original price and firstNewPrice the selling price, both already
     * passed through DecimalUtil.moneyToChinese; bindView compares them as strings to decide
     * whether a struck-through original is shown.
     */
    private String firstGoodsPrice = "";
    private String firstNewPrice = "";
    private String firstMainImg = "";

    /**
     * Fields for the right card, read from goods_list[position + 1]; an empty secondGoodsId makes
     * the right card invisible but keeps its space.
     */
    private String secondGoodsId = "";
    private String secondGoodsName = "";
    private String secondGoodsPrice = "";
    private String secondNewPrice = "";
    private String secondMainImg = "";

    /**
     * Description, spec and up to two tag names per card; each is optional, and its view is set to
     * GONE when the string is empty.
     */
    private String firstGoodsDesc = "";
    private String secondGoodsDesc = "";
    private String firstSpec = "";
    private String secondSpec = "";
    private String firstTag1 = "";
    private String secondTag1 = "";
    private String firstTag2 = "";
    private String secondTag2 = "";

    /**
     * Child rows built from menu_list by the three-argument constructor; rows built with the
     * two-argument constructor leave this list empty, so the badge lookup never overrides their
     * fields.
     */
    private List<DiyGoodsItem2> menuItems = new ArrayList<>();

    /**
     * Index into goods_list of the left goods; bindView also tests it against 0 to decide whether
     * top_view is shown.
     */
    private int position;

    /**
     * Example: with position 2 and a five-entry goods_list this row gets entries 2 and 3; with
     * position 4 only entry 4 exists, so the second-card fields stay empty and the right card is
     * hidden in bindView.
     */
    public DiyGoodsItem2(JSONObject b,int position) {
        super(b);
        this.position = position;
        try {
            // Starting from an empty array makes a missing or null goods_list act like an empty
            // one, so neither slot is filled and the row later uses empty_view.
            JSONArray goods_list = new JSONArray();
            if (!b.isNull("goods_list")) {
                goods_list = b.getJSONArray("goods_list");
            }
            // Bounds check for the left slot; with position + 1 or fewer entries nothing is read
            // for it.
            if (goods_list.length() > this.position) {
                JSONObject goods = goods_list.getJSONObject(this.position);

                if (!goods.isNull("goods_id")) {
                    firstGoodsId = goods.getString("goods_id");
                }
                if (!goods.isNull("goods_name")) {
                    firstGoodsName = goods.getString("goods_name");
                }
                if (!goods.isNull("goods_desc")) {
                    firstGoodsDesc = goods.getString("goods_desc");
                }
                if (!goods.isNull("spec_string")) {
                    firstSpec = goods.getString("spec_string");
                }
                // Only the first two tags are kept and later entries are ignored; a tag object
                // without tag_name makes getString throw JSONException, which ends parsing of the
                // whole row through the catch below.
                if (!goods.isNull("goods_tag_list")) {
                    JSONArray goods_tag_list = goods.getJSONArray("goods_tag_list");
                    if (goods_tag_list.length() > 0) {
                        firstTag1 = goods_tag_list.getJSONObject(0).getString("tag_name");
                    }
                    if (goods_tag_list.length() > 1) {
                        firstTag2 = goods_tag_list.getJSONObject(1).getString("tag_name");
                    }
                }
                if (!goods.isNull("new_price")) {
                    firstNewPrice = DecimalUtil.moneyToChinese(goods.getString("new_price"));
                }
                // When the account's show-original-price setting is "0", the original price is set
                // to the converted selling price. The default price mode in bindView then shows
                // only the selling price. This runs after new_price is read, so the copy gets the
                // converted value.
                if(AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")){
                    firstGoodsPrice = firstNewPrice;
                }else{
                    if (!goods.isNull("goods_price")) {
                        firstGoodsPrice = DecimalUtil.moneyToChinese(goods.getString("goods_price"));
                    }
                }
                if (!goods.isNull("main_img")) {
                    firstMainImg = goods.getString("main_img");
                }
            }
            // Right slot: the same reads as the left, applied to the entry after position; skipped
            // when position is the last index or beyond.
            if (goods_list.length() > this.position + 1) {
                JSONObject goods = goods_list.getJSONObject(this.position + 1);
                if (!goods.isNull("goods_id")) {
                    secondGoodsId = goods.getString("goods_id");
                }
                if (!goods.isNull("goods_name")) {
                    secondGoodsName = goods.getString("goods_name");
                }
                if (!goods.isNull("goods_desc")) {
                    secondGoodsDesc = goods.getString("goods_desc");
                }
                if (!goods.isNull("spec_string")) {
                    secondSpec = goods.getString("spec_string");
                }
                if (!goods.isNull("goods_tag_list")) {
                    JSONArray goods_tag_list = goods.getJSONArray("goods_tag_list");
                    if (goods_tag_list.length() > 0) {
                        secondTag1 = goods_tag_list.getJSONObject(0).getString("tag_name");
                    }
                    if (goods_tag_list.length() > 1) {
                        secondTag2 = goods_tag_list.getJSONObject(1).getString("tag_name");
                    }
                }

                // As for the left card, the right card's original price becomes its selling price
                // when the setting is "0".
                if (!goods.isNull("new_price")) {
                    secondNewPrice = DecimalUtil.moneyToChinese(goods.getString("new_price"));
                }
                if(AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")){
                    secondGoodsPrice = secondNewPrice;
                }else{
                    if (!goods.isNull("goods_price")) {
                        secondGoodsPrice = DecimalUtil.moneyToChinese(goods.getString("goods_price"));
                    }
                }
                if (!goods.isNull("main_img")) {
                    secondMainImg = goods.getString("main_img");
                }
            }
        } catch (JSONException e) {
            // A malformed entry is only logged; fields parsed before the failure keep their values
            // and the rest stay empty, so the row may show partial data or, when no goods_id was
            // read, empty_view.
            e.printStackTrace();
        }
    }

    /**
     * Fills the row's views. It first repeats the menu selection done in getLayoutId, reading the
     * badge count again, so the bound data matches the current selection. Each view's visibility
     * is set in every branch, so the result does not depend on the view's earlier state.
     */
    @Override
    public void bindView(ViewHolder holder, final Context context) {
        // Returns without touching any view when there is no Context, since image loading and the
        // click handlers need it.
        if(context == null)return;
        if (!TextUtils.isEmpty(sourceTag)) {
            // badge is an index into menuItems; when it is past the end (for example badge 3 with
            // two menu entries) the row keeps its own fields, which are empty for a menu-based
            // row, and the id check below returns.
            int badge = XunXinApplication.getBadgeCount(sourceTag);
            if (menuItems.size() > badge) {
                firstGoodsId = menuItems.get(badge).firstGoodsId;
                firstGoodsName = menuItems.get(badge).firstGoodsName;
                firstGoodsPrice = menuItems.get(badge).firstGoodsPrice;
                firstNewPrice = menuItems.get(badge).firstNewPrice;
                firstMainImg = menuItems.get(badge).firstMainImg;

                secondGoodsId = menuItems.get(badge).secondGoodsId;
                secondGoodsName = menuItems.get(badge).secondGoodsName;
                secondGoodsPrice = menuItems.get(badge).secondGoodsPrice;
                secondNewPrice = menuItems.get(badge).secondNewPrice;
                secondMainImg = menuItems.get(badge).secondMainImg;

                firstGoodsDesc = menuItems.get(badge).firstGoodsDesc;
                secondGoodsDesc = menuItems.get(badge).secondGoodsDesc;
                firstSpec = menuItems.get(badge).firstSpec;
                secondSpec = menuItems.get(badge).secondSpec;
                firstTag1 = menuItems.get(badge).firstTag1;
                secondTag1 = menuItems.get(badge).secondTag1;
                firstTag2 = menuItems.get(badge).firstTag2;
                secondTag2 = menuItems.get(badge).secondTag2;
            }
        }
        // A row without a left goods draws nothing; getLayoutId gives empty_view in the same case.
        if (TextUtils.isEmpty(firstGoodsId)) {
            return;
        }
        holder.getView(R.id.center_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the field at tap time, so it reflects the values of the last
                // bind; goods_id must be a decimal integer string, otherwise Long.valueOf throws
                // NumberFormatException.
                long firstID = Long.valueOf(firstGoodsId);
                // Looks up the goods in the local store under the current store id; when notFound
                // is 1 only the id string goes into the bundle under goods_id, otherwise the
                // stored bean goes under goodsBean as a Serializable.
                GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(),firstID);
                Bundle bundle = new Bundle();
                if (goodsBean2.notFound == 1) {
                    bundle.putString("goods_id", ""+firstID);
                } else {
                    bundle.putSerializable("goodsBean", goodsBean2);
                }
                // The intent comes from CntUtils.newStoreIntent for the current store id and then
                // carries the bundle extras.
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class,AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // INVISIBLE rather than GONE keeps the space the right card takes in the layout; the empty
        // listener replaces any listener set on this view earlier, so tapping the hidden card does
        // nothing.
        if (TextUtils.isEmpty(secondGoodsId)) {
            holder.getView(R.id.center_view1).setVisibility(View.INVISIBLE);
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.getView(R.id.center_view1).setVisibility(View.VISIBLE);
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the left card but using secondGoodsId; the local named firstID
                    // holds the right goods' id.
                    long firstID = Long.valueOf(secondGoodsId);
                    GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(),firstID);
                    Bundle bundle = new Bundle();
                    if (goodsBean2.notFound == 1) {
                        bundle.putString("goods_id", ""+firstID);
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean2);
                    }
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class,AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        // showStyle "1" pairs with the item_diy_goods_two2a layout and rounded white card
        // backgrounds, showing top_view only on the row at position 0. Any other value uses plain
        // white backgrounds and shows top_view on every row except position 0.
        if (showStyle.equals("1")) {
            if (position == 0) {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            }
            holder.getView(R.id.center_view).setBackgroundResource(R.drawable.solid_white_r5);
            holder.getView(R.id.center_view1).setBackgroundResource(R.drawable.solid_white_r5);
        } else {
            if (position == 0) {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.center_view).setBackgroundColor(Color.WHITE);
            holder.getView(R.id.center_view1).setBackgroundColor(Color.WHITE);
        }
        ImageView main_iv = (ImageView) holder.getView(R.id.main_img);
        // Both images get the same rounded options, 5 dp converted to pixels for this context, and
        // the 100 by 100 size passed to Utils.loadImageOnWHdp.
        Utils.loadImageOnWHdp(context,firstMainImg, main_iv, XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F)),100,100);
        ImageView main_iv1 = (ImageView) holder.getView(R.id.main_img1);
        Utils.loadImageOnWHdp(context,secondMainImg, main_iv1, XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F)),100,100);

        TextView goods_name_tv = (TextView) holder.getView(R.id.goods_name_tv);
        TextView goods_name_tv1 = (TextView) holder.getView(R.id.goods_name_tv1);
        // Names are cleared, not set to GONE, when showGoodsName is anything but "1".
        if(showGoodsName.equals("1")) {
            goods_name_tv.setText(firstGoodsName);
            goods_name_tv1.setText(secondGoodsName);
        }else{
            goods_name_tv.setText("");
            goods_name_tv1.setText("");
        }

        TextView goods_desc_tv = (TextView) holder.getView(R.id.goods_desc_tv);
        TextView goods_desc_tv1 = (TextView) holder.getView(R.id.goods_desc_tv1);
        // Description, spec and tag views are set to GONE when their string is empty, so they take
        // no space; text is only set on views that are shown.
        if (!TextUtils.isEmpty(firstGoodsDesc)) {
            goods_desc_tv.setText(firstGoodsDesc);
            goods_desc_tv.setVisibility(View.VISIBLE);
        } else {
            goods_desc_tv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondGoodsDesc)) {
            goods_desc_tv1.setText(secondGoodsDesc);
            goods_desc_tv1.setVisibility(View.VISIBLE);
        } else {
            goods_desc_tv1.setVisibility(View.GONE);
        }

        TextView goods_spec_tv = (TextView) holder.getView(R.id.goods_spec_tv);
        TextView goods_spec_tv1 = (TextView) holder.getView(R.id.goods_spec_tv1);
        if (!TextUtils.isEmpty(firstSpec)) {
            goods_spec_tv.setText(firstSpec);
            goods_spec_tv.setVisibility(View.VISIBLE);
        } else {
            goods_spec_tv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondSpec)) {
            goods_spec_tv1.setText(secondSpec);
            goods_spec_tv1.setVisibility(View.VISIBLE);
        } else {
            goods_spec_tv1.setVisibility(View.GONE);
        }

        TextView goods_tag_tv = (TextView) holder.getView(R.id.goods_tag_tv);
        TextView goods_tag_tv1 = (TextView) holder.getView(R.id.goods_tag_tv1);
        TextView goods_tag_tva = (TextView) holder.getView(R.id.goods_tag_tva);
        TextView goods_tag_tv1a = (TextView) holder.getView(R.id.goods_tag_tv1a);
        // goods_tag_tv and goods_tag_tv1 show each card's first tag, goods_tag_tva and
        // goods_tag_tv1a the second, each checked on its own.
        if (!TextUtils.isEmpty(firstTag1)) {
            goods_tag_tv.setText(firstTag1);
            goods_tag_tv.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondTag1)) {
            goods_tag_tv1.setText(secondTag1);
            goods_tag_tv1.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(firstTag2)) {
            goods_tag_tva.setText(firstTag2);
            goods_tag_tva.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tva.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondTag2)) {
            goods_tag_tv1a.setText(secondTag2);
            goods_tag_tv1a.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tv1a.setVisibility(View.GONE);
        }

        TextView new_price_tv = (TextView) holder.getView(R.id.new_price_tv);
        TextView goods_price_tv = (TextView) holder.getView(R.id.goods_price_tv);
        TextView new_price_tv1 = (TextView) holder.getView(R.id.new_price_tv1);
        TextView goods_price_tv1 = (TextView) holder.getView(R.id.goods_price_tv1);
        // "0" clears all price text, "2" shows only the selling price, and any other value shows
        // the selling price plus the original when they differ. When the account hides prices
        // (getPriceIsHide() == 1), both non-zero modes show getPriceHideDesc() in place of the
        // selling price and clear the original.
        switch (showGoodsPrice) {
            case "0"://隐藏
                new_price_tv.setText("");
                goods_price_tv.setText("");
                new_price_tv1.setText("");
                goods_price_tv1.setText("");
                break;
            case "2"://显示售价
                if(AccountManager2.getInstance().getPriceIsHide() == 1){
                    new_price_tv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv.setText("");
                    new_price_tv1.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv1.setText("");
                }else {
                    new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),firstNewPrice));
                    goods_price_tv.setText("");
                    new_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),secondNewPrice));
                    goods_price_tv1.setText("");
                }
                break;
            default://显示原价+售价
                if (AccountManager2.getInstance().getPriceIsHide() == 1 ){
                    new_price_tv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv.setText("");
                    new_price_tv1.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv1.setText("");
                }else{
                    // Example: with symbol S, firstNewPrice "9.90" and firstGoodsPrice "12.00",
                    // the texts are S9.90 and a struck-through S12.00; with both "9.90", or after
                    // the setting "0" copied the price at parse time, only S9.90 appears.
                    if (firstNewPrice.equalsIgnoreCase(firstGoodsPrice)) {
                        new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), firstNewPrice));
                        goods_price_tv.setText("");
                    } else {
                        new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), firstNewPrice));
                        goods_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), firstGoodsPrice));
                        // The strike-through flag is OR-ed into the current paint flags, so the
                        // other flags already on the paint are kept.
                        goods_price_tv.getPaint().setFlags(goods_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (secondNewPrice.equalsIgnoreCase(secondGoodsPrice)) {
                        new_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), secondNewPrice));
                        goods_price_tv1.setText("");
                    } else {
                        new_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), secondNewPrice));
                        goods_price_tv1.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), secondGoodsPrice));
                        goods_price_tv1.getPaint().setFlags(goods_price_tv1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
                break;
        }

        ImageView buy_btn_style1_iv = (ImageView) holder.getView(R.id.buy_btn_style1_iv);
        ImageView buy_btn_style2_iv = (ImageView) holder.getView(R.id.buy_btn_style21_iv);
        TextView buy_btn_style3_tv = (TextView) holder.getView(R.id.buy_btn_style3_tv);
        ImageView buy_btn_style1_iv1 = (ImageView) holder.getView(R.id.buy_btn_style1_iv1);
        ImageView buy_btn_style2_iv1 = (ImageView) holder.getView(R.id.buy_btn_style21_iv1);
        TextView buy_btn_style3_tv1 = (TextView) holder.getView(R.id.buy_btn_style3_tv1);
        // Shows one of three buy-button views on both cards: "1" the buy_btn_style21 image, "2"
        // the buy_btn_style1 image, "3" the text button. Any other value hides all three.
        switch (buyBtnStyle) {
            case "1":
                buy_btn_style1_iv.setVisibility(View.GONE);
                buy_btn_style2_iv.setVisibility(View.VISIBLE);
                buy_btn_style3_tv.setVisibility(View.GONE);

                buy_btn_style1_iv1.setVisibility(View.GONE);
                buy_btn_style2_iv1.setVisibility(View.VISIBLE);
                buy_btn_style3_tv1.setVisibility(View.GONE);
                break;
            case "2":
                buy_btn_style1_iv.setVisibility(View.VISIBLE);
                buy_btn_style2_iv.setVisibility(View.GONE);
                buy_btn_style3_tv.setVisibility(View.GONE);

                buy_btn_style1_iv1.setVisibility(View.VISIBLE);
                buy_btn_style2_iv1.setVisibility(View.GONE);
                buy_btn_style3_tv1.setVisibility(View.GONE);
                break;
            case "3":
                buy_btn_style1_iv.setVisibility(View.GONE);
                buy_btn_style2_iv.setVisibility(View.GONE);
                buy_btn_style3_tv.setVisibility(View.VISIBLE);

                buy_btn_style1_iv1.setVisibility(View.GONE);
                buy_btn_style2_iv1.setVisibility(View.GONE);
                buy_btn_style3_tv1.setVisibility(View.VISIBLE);
                break;
            default:
                buy_btn_style1_iv.setVisibility(View.GONE);
                buy_btn_style2_iv.setVisibility(View.GONE);
                buy_btn_style3_tv.setVisibility(View.GONE);

                buy_btn_style1_iv1.setVisibility(View.GONE);
                buy_btn_style2_iv1.setVisibility(View.GONE);
                buy_btn_style3_tv1.setVisibility(View.GONE);
                break;
        }

        ImageView corner_mark_type1_iv = (ImageView) holder.getView(R.id.corner_mark_type1_iv);
        ImageView corner_mark_type2_iv = (ImageView) holder.getView(R.id.corner_mark_type2_iv);
        ImageView corner_mark_type3_iv = (ImageView) holder.getView(R.id.corner_mark_type3_iv);
        ImageView corner_mark_type4_iv = (ImageView) holder.getView(R.id.corner_mark_type4_iv);
        TextView corner_mark_type5_iv = (TextView) holder.getView(R.id.corner_mark_type5_tv);
        SlantedTextView corner_mark_type6_iv = (SlantedTextView) holder.getView(R.id.corner_mark_type6_iv);
        TextView corner_mark_type7_iv = (TextView) holder.getView(R.id.corner_mark_type7_tv);

        ImageView corner_mark_type1_iv1 = (ImageView) holder.getView(R.id.corner_mark_type1_iv1);
        ImageView corner_mark_type2_iv1 = (ImageView) holder.getView(R.id.corner_mark_type2_iv1);
        ImageView corner_mark_type3_iv1 = (ImageView) holder.getView(R.id.corner_mark_type3_iv1);
        ImageView corner_mark_type4_iv1 = (ImageView) holder.getView(R.id.corner_mark_type4_iv1);
        TextView corner_mark_type5_iv1 = (TextView) holder.getView(R.id.corner_mark_type5_tv1);
        SlantedTextView corner_mark_type6_iv1 = (SlantedTextView) holder.getView(R.id.corner_mark_type6_iv1);
        TextView corner_mark_type7_iv1 = (TextView) holder.getView(R.id.corner_mark_type7_tv1);

        // All fourteen corner-mark views, seven per card, are hidden first, so the switch only has
        // to show the chosen type; an unknown cornerMarkType leaves every mark hidden.
        corner_mark_type1_iv.setVisibility(View.GONE);
        corner_mark_type2_iv.setVisibility(View.GONE);
        corner_mark_type3_iv.setVisibility(View.GONE);
        corner_mark_type4_iv.setVisibility(View.GONE);
        corner_mark_type5_iv.setVisibility(View.GONE);
        corner_mark_type6_iv.setVisibility(View.GONE);
        corner_mark_type7_iv.setVisibility(View.GONE);

        corner_mark_type1_iv1.setVisibility(View.GONE);
        corner_mark_type2_iv1.setVisibility(View.GONE);
        corner_mark_type3_iv1.setVisibility(View.GONE);
        corner_mark_type4_iv1.setVisibility(View.GONE);
        corner_mark_type5_iv1.setVisibility(View.GONE);
        corner_mark_type6_iv1.setVisibility(View.GONE);
        corner_mark_type7_iv1.setVisibility(View.GONE);

        // Types "1" to "4" only show a fixed image mark on both cards; types "5" to "7" also use
        // cornerMarkText and cornerMarkColor.
        switch (cornerMarkType) {
            case "1":
                corner_mark_type1_iv.setVisibility(View.VISIBLE);

                corner_mark_type1_iv1.setVisibility(View.VISIBLE);
                break;
            case "2":
                corner_mark_type2_iv.setVisibility(View.VISIBLE);

                corner_mark_type2_iv1.setVisibility(View.VISIBLE);
                break;
            case "3":
                corner_mark_type3_iv.setVisibility(View.VISIBLE);

                corner_mark_type3_iv1.setVisibility(View.VISIBLE);
                break;
            case "4":
                corner_mark_type4_iv.setVisibility(View.VISIBLE);

                corner_mark_type4_iv1.setVisibility(View.VISIBLE);
                break;
            case "5":
                // Types 5 and 7 show cornerMarkText and recolour the view's background with the
                // int that Utils.diyColor returns for cornerMarkColor; the cast requires that
                // background to be a GradientDrawable, otherwise ClassCastException is thrown.
                corner_mark_type5_iv.setVisibility(View.VISIBLE);
                corner_mark_type5_iv1.setVisibility(View.VISIBLE);
                corner_mark_type5_iv.setText(cornerMarkText);
                corner_mark_type5_iv1.setText(cornerMarkText);
                ((GradientDrawable) corner_mark_type5_iv.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                ((GradientDrawable) corner_mark_type5_iv1.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                break;
            case "6":
                corner_mark_type6_iv.setVisibility(View.VISIBLE);
                corner_mark_type6_iv1.setVisibility(View.VISIBLE);
                // The SlantedTextView setters are chained, setting the text, white text colour and
                // a background colour taken from cornerMarkColor.
                corner_mark_type6_iv.setSlantedText(cornerMarkText).setSlantedTextColor(Color.WHITE).setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));
                corner_mark_type6_iv1.setSlantedText(cornerMarkText).setSlantedTextColor(Color.WHITE).setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));
                break;
            case "7":
                corner_mark_type7_iv.setVisibility(View.VISIBLE);
                corner_mark_type7_iv1.setVisibility(View.VISIBLE);
                corner_mark_type7_iv.setText(cornerMarkText);
                corner_mark_type7_iv1.setText(cornerMarkText);
                ((GradientDrawable) corner_mark_type7_iv.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                ((GradientDrawable) corner_mark_type7_iv1.getBackground()).setColor(Utils.diyColor(cornerMarkColor));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a menu-driven row: each menu_list entry becomes a child row parsed with the
     * two-argument constructor at the same position. This row's own goods fields stay empty until
     * getLayoutId or bindView copies a child's values. A missing menu_list gives no children, so
     * the row renders empty_view.
     */
    public DiyGoodsItem2(JSONObject b,int position, String sourceTag) {
        super(b, sourceTag);
        this.position =position;
        try {
            JSONArray menu_list = new JSONArray();
            if (!b.isNull("menu_list")) {
                menu_list = b.getJSONArray("menu_list");
            }
            // Children keep menu_list order, so badge count 0 selects the first menu entry, 1 the
            // second, and so on; a JSONException stops the loop and keeps the children added so
            // far.
            for (int i = 0; i < menu_list.length(); i++) {
                menuItems.add(new DiyGoodsItem2(menu_list.getJSONObject(i),this.position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the current menu selection before choosing a layout, so the empty check below sees
     * the selected child's goods. Example: a menu row with two children and badge count 1 takes
     * child 1's fields; if that child's goods_list has no entry at position, firstGoodsId is empty
     * and empty_view is returned.
     */
    @Override
    public int getLayoutId() {
        if (!TextUtils.isEmpty(sourceTag)) {
            int badge = XunXinApplication.getBadgeCount(sourceTag);
            if (menuItems.size() > badge) {
                firstGoodsId = menuItems.get(badge).firstGoodsId;
                firstGoodsName = menuItems.get(badge).firstGoodsName;
                firstGoodsPrice = menuItems.get(badge).firstGoodsPrice;
                firstNewPrice = menuItems.get(badge).firstNewPrice;
                firstMainImg = menuItems.get(badge).firstMainImg;

                secondGoodsId = menuItems.get(badge).secondGoodsId;
                secondGoodsName = menuItems.get(badge).secondGoodsName;
                secondGoodsPrice = menuItems.get(badge).secondGoodsPrice;
                secondNewPrice = menuItems.get(badge).secondNewPrice;
                secondMainImg = menuItems.get(badge).secondMainImg;

                firstGoodsDesc = menuItems.get(badge).firstGoodsDesc;
                secondGoodsDesc = menuItems.get(badge).secondGoodsDesc;
                firstSpec = menuItems.get(badge).firstSpec;
                secondSpec = menuItems.get(badge).secondSpec;
                firstTag1 = menuItems.get(badge).firstTag1;
                secondTag1 = menuItems.get(badge).secondTag1;
                firstTag2 = menuItems.get(badge).firstTag2;
                secondTag2 = menuItems.get(badge).secondTag2;
            }
        }
        if (TextUtils.isEmpty(firstGoodsId)) {
            return R.layout.empty_view;
        }
        // The layout follows the same showStyle test that picks the card backgrounds and top_view
        // rule in bindView.
        if (showStyle.equals("1")) {
            return R.layout.item_diy_goods_two2a;
        } else {
            return R.layout.item_diy_goods_two2;
        }
    }
}
