/*
 * Builds one list row showing up to three goods side by side from a JSON block, and binds it to
 * the row's views. One constructor reads a "menu_list" array and makes a child item for each entry
 * with the other constructor. The other constructor takes three consecutive entries of
 * "goods_list", starting at the given position. When the inherited sourceTag is set, getLayoutId
 * and bindView both copy one child's goods into this item, picked by the badge count for that tag,
 * before using the fields. Only then do they choose the layout or fill the views. Clicking a
 * filled slot opens GoodsDetailActivity for that goods in the current store.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class ThreeGoodsItem extends GoodsListConfig {
    /**
     * Index in "goods_list" of the first of the three slots; bindView also uses it, where 0
     * changes how top_view is shown.
     */
    private int position;

    /**
     * First slot. Every field defaults to "", and an empty goodsId makes the whole row render as
     * an empty view.
     */
    private String goodsId = "";// 商品ID
    private String goodsName = "";
    private String goodsPrice = "";
    private String newPrice = "";
    private String mainImg = "";

    /**
     * Second slot, read from goods_list index position + 1; an empty ID shows center_view1_f over
     * the slot and leaves it unclickable.
     */
    private String secondGoodsId = "";// 第二个商品ID
    private String secondGoodsName = "";
    private String secondGoodsPrice = "";
    private String secondNewPrice = "";
    private String secondMainImg = "";

    /**
     * Third slot, read from index position + 2, handled like the second with center_view2_f.
     */
    private String thirdGoodsId = "";// 第三个商品ID
    private String thirdGoodsName = "";
    private String thirdGoodsPrice = "";
    private String thirdNewPrice = "";
    private String thirdMainImg = "";

    /**
     * One child per "menu_list" entry, each parsed with the two-argument constructor; getLayoutId
     * and bindView pick one by badge count.
     */
    private List<ThreeGoodsItem> goodsItems = new ArrayList<>();

    /**
     * Field initializers run after super returns, so all slot fields here stay "" until a child is
     * copied in; this constructor only fills goodsItems.
     */
    public ThreeGoodsItem(JSONObject json, int position, String id){
        super(json, id);

        this.position = position;
        try {
            JSONArray jsonArray = new JSONArray();
            // A missing or JSON-null "menu_list" leaves the empty array, so the loop adds nothing
            // and goodsItems stays empty.
            if(!json.isNull("menu_list")){
                jsonArray = json.getJSONArray("menu_list");
            }
            // Every child gets this item's position, so each menu entry yields the same three
            // goods indexes in its own "goods_list".
            for (int i = 0; i < jsonArray.length(); i++) {
                ThreeGoodsItem goodsItem = new ThreeGoodsItem(jsonArray.getJSONObject(i), this.position);
                goodsItems.add(goodsItem);
            }
        } catch (JSONException e) {
            // A parse failure stops the loop, but children added before it stay in goodsItems.
            e.printStackTrace();
        }
    }

    /**
     * Reads up to three consecutive goods from "goods_list"; any index past the end leaves that
     * slot's fields at "".
     */
    public ThreeGoodsItem(JSONObject json, int position) {
        super(json);

        this.position = position;
        try {
            JSONArray jsonArray = new JSONArray();
            if(!json.isNull("goods_list")){
                jsonArray = json.getJSONArray("goods_list");
            }
            // Example: with 4 entries and position 3, only the first slot is filled from index 3;
            // the checks at position + 1 and + 2 fail, so slots two and three stay empty.
            if(jsonArray.length() > this.position){
                JSONObject jsonObject = jsonArray.getJSONObject(this.position);
                // A missing or JSON-null key keeps the "" default; getString turns non-string
                // values such as numbers into their text.
                if (!jsonObject.isNull("goods_id")) {
                    goodsId = jsonObject.getString("goods_id");
                }
                if (!jsonObject.isNull("goods_name")) {
                    goodsName = jsonObject.getString("goods_name");
                }
                if (!jsonObject.isNull("goods_price")) {
                    goodsPrice = jsonObject.getString("goods_price");
                }
                if (!jsonObject.isNull("new_price")) {
                    newPrice = jsonObject.getString("new_price");
                }
                if (!jsonObject.isNull("main_img")) {
                    mainImg = jsonObject.getString("main_img");
                }
            }
            // Same five keys as the first slot, one entry further on.
            if(jsonArray.length() > this.position + 1){
                JSONObject jsonObject = jsonArray.getJSONObject(this.position + 1);
                if (!jsonObject.isNull("goods_id")) {
                    secondGoodsId = jsonObject.getString("goods_id");
                }
                if (!jsonObject.isNull("goods_name")) {
                    secondGoodsName = jsonObject.getString("goods_name");
                }
                if (!jsonObject.isNull("goods_price")) {
                    secondGoodsPrice = jsonObject.getString("goods_price");
                }
                if (!jsonObject.isNull("new_price")) {
                    secondNewPrice = jsonObject.getString("new_price");
                }
                if (!jsonObject.isNull("main_img")) {
                    secondMainImg = jsonObject.getString("main_img");
                }
            }
            // Same five keys again, two entries past position.
            if(jsonArray.length() > this.position + 2){
                JSONObject jsonObject = jsonArray.getJSONObject(this.position + 2);
                if (!jsonObject.isNull("goods_id")) {
                    thirdGoodsId = jsonObject.getString("goods_id");
                }
                if (!jsonObject.isNull("goods_name")) {
                    thirdGoodsName = jsonObject.getString("goods_name");
                }
                if (!jsonObject.isNull("goods_price")) {
                    thirdGoodsPrice = jsonObject.getString("goods_price");
                }
                if (!jsonObject.isNull("new_price")) {
                    thirdNewPrice = jsonObject.getString("new_price");
                }
                if (!jsonObject.isNull("main_img")) {
                    thirdMainImg = jsonObject.getString("main_img");
                }
            }
        } catch (JSONException e) {
            // If a later getString fails, fields set before the exception keep their values and
            // the rest stay "".
            e.printStackTrace();
        }
    }

    /**
     * Picks the row layout and, as a side effect, overwrites all fifteen slot fields with one
     * child's values when a child matches. The copy persists, so bindView starts from these
     * values.
     */
    @Override
    public int getLayoutId() {
        if(!TextUtils.isEmpty(sourceTag)){
            // The badge count for sourceTag is used directly as an index into goodsItems.
            int num = XunXinApplication.getBadgeCount(sourceTag);
            // Example: with 3 children and a badge count of 1, the second menu entry's three goods
            // replace this item's fields. With a count of 3 or more nothing is copied, and the
            // fields keep what they already held.
            if(goodsItems.size() > num){
                goodsId = goodsItems.get(num).goodsId;
                goodsName = goodsItems.get(num).goodsName;
                goodsPrice = goodsItems.get(num).goodsPrice;
                newPrice = goodsItems.get(num).newPrice;
                mainImg = goodsItems.get(num).mainImg;

                secondGoodsId = goodsItems.get(num).secondGoodsId;
                secondGoodsName = goodsItems.get(num).secondGoodsName;
                secondGoodsPrice = goodsItems.get(num).secondGoodsPrice;
                secondNewPrice = goodsItems.get(num).secondNewPrice;
                secondMainImg = goodsItems.get(num).secondMainImg;

                thirdGoodsId = goodsItems.get(num).thirdGoodsId;
                thirdGoodsName = goodsItems.get(num).thirdGoodsName;
                thirdGoodsPrice = goodsItems.get(num).thirdGoodsPrice;
                thirdNewPrice = goodsItems.get(num).thirdNewPrice;
                thirdMainImg = goodsItems.get(num).thirdMainImg;
            }
        }
        // The empty check must come after the copy, so the layout matches the goods that bindView
        // will show.
        if(TextUtils.isEmpty(goodsId)){
            return R.layout.empty_view;
        }else {
            return R.layout.item_diy_goods_three;
        }
    }

    /**
     * Fills every slot view from the fields. It sets each view state explicitly in both branches,
     * so a holder bound before keeps no earlier visibility, text or click action.
     */
    @Override
    public void bindView(ViewHolder holder, final Context context) {
        // With no context, nothing is bound, because the click handlers need it to start an
        // activity.
        if(context == null) return;
        if (!TextUtils.isEmpty(sourceTag)) {
            // Repeats the copy from getLayoutId. The fields match the chosen layout as long as the
            // badge count is unchanged between the two calls.
            int num = XunXinApplication.getBadgeCount(sourceTag);
            if(goodsItems.size() > num){
                goodsId = goodsItems.get(num).goodsId;
                goodsName = goodsItems.get(num).goodsName;
                goodsPrice = goodsItems.get(num).goodsPrice;
                newPrice = goodsItems.get(num).newPrice;
                mainImg = goodsItems.get(num).mainImg;

                secondGoodsId = goodsItems.get(num).secondGoodsId;
                secondGoodsName = goodsItems.get(num).secondGoodsName;
                secondGoodsPrice = goodsItems.get(num).secondGoodsPrice;
                secondNewPrice = goodsItems.get(num).secondNewPrice;
                secondMainImg = goodsItems.get(num).secondMainImg;

                thirdGoodsId = goodsItems.get(num).thirdGoodsId;
                thirdGoodsName = goodsItems.get(num).thirdGoodsName;
                thirdGoodsPrice = goodsItems.get(num).thirdGoodsPrice;
                thirdNewPrice = goodsItems.get(num).thirdNewPrice;
                thirdMainImg = goodsItems.get(num).thirdMainImg;
            }
        }
        // 当前控件没有数据，不显示
        if (TextUtils.isEmpty(goodsId))
            return;

        // The handler reads the field when clicked, not when bound, so it opens whatever goods the
        // fields hold at that moment.
        holder.getView(R.id.center_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local goodsId hides the field, which is why the field is named through
                // ThreeGoodsItem.this. The ID text must parse as a long.
                long goodsId = Long.valueOf(ThreeGoodsItem.this.goodsId).longValue();
                // Looks up the goods locally by the current store ID and the parsed ID.
                GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);

                Bundle bundle = new Bundle();
                // When the lookup reports notFound == 1, only the ID is passed on as "goods_id".
                // Otherwise the whole bean goes as a Serializable under "goodsBean".
                if (goodsBean.notFound == 1) {
                    bundle.putString("goods_id", "" + goodsId);
                } else {
                    bundle.putSerializable("goodsBean", goodsBean);
                }
                // The intent is built for the same store ID used in the lookup, so the detail
                // screen and the lookup agree on the store.
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // No second goods: center_view1_f is shown over the slot.
        if (TextUtils.isEmpty(secondGoodsId)) {
            holder.getView(R.id.center_view1_f).setVisibility(View.VISIBLE);
            // The empty listener replaces any handler left by an earlier bind of this view, so
            // tapping an empty slot does nothing.
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // The overlay is hidden again here because this view may have been bound earlier as an
            // empty slot.
            holder.getView(R.id.center_view1_f).setVisibility(View.GONE);
            holder.getView(R.id.center_view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsed when clicked, like the first slot; the local name again hides the
                    // field.
                    long goodsId = Long.valueOf(secondGoodsId).longValue();
                    GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);

                    Bundle bundle = new Bundle();
                    if (goodsBean.notFound == 1) {
                        bundle.putString("goods_id", "" + goodsId);
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean);
                    }
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        // Same handling as the second slot, using center_view2_f and center_view2.
        if (TextUtils.isEmpty(thirdGoodsId)) {
            holder.getView(R.id.center_view2_f).setVisibility(View.VISIBLE);
            holder.getView(R.id.center_view2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            holder.getView(R.id.center_view2_f).setVisibility(View.GONE);
            // Opens the third goods through the same lookup and intent path as the other two
            // slots.
            holder.getView(R.id.center_view2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long goodsId = Long.valueOf(thirdGoodsId).longValue();
                    GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);

                    Bundle bundle = new Bundle();
                    if (goodsBean.notFound == 1) {
                        bundle.putString("goods_id", "" + goodsId);
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean);
                    }
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // Style "1" gives a group margin and rounded white cards. Any other value drops the margin
        // and uses plain white backgrounds.
        if (showStyle.equals("1")) {
            holder.getView(R.id.group_margin).setVisibility(View.VISIBLE);
            // In style "1" only the row at position 0 shows top_view.
            if (position == 0) {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            }
            holder.getView(R.id.center_view).setBackgroundResource(R.drawable.solid_white_r5);
            holder.getView(R.id.center_view1).setBackgroundResource(R.drawable.solid_white_r5);
            holder.getView(R.id.center_view2).setBackgroundResource(R.drawable.solid_white_r5);
        } else {
            holder.getView(R.id.group_margin).setVisibility(View.GONE);
            // In the other style this is reversed: position 0 hides top_view and every other
            // position shows it.
            if (position == 0) {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.center_view).setBackgroundColor(Color.WHITE);
            holder.getView(R.id.center_view1).setBackgroundColor(Color.WHITE);
            holder.getView(R.id.center_view2).setBackgroundColor(Color.WHITE);
        }

        // All three images load at 100 by 100 with corners rounded by 5 dp turned into pixels. An
        // empty slot passes its "" image field.
        Utils.loadImageOnWHdp(context, mainImg, (ImageView) holder.getView(R.id.main_img),
                XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context, 5.0F)), 100, 100);
        Utils.loadImageOnWHdp(context, secondMainImg, (ImageView) holder.getView(R.id.main_img1),
                XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context, 5.0F)), 100, 100);
        Utils.loadImageOnWHdp(context, thirdMainImg, (ImageView) holder.getView(R.id.main_img2),
                XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context, 5.0F)), 100, 100);

        TextView goodsNameTv = ((TextView) holder.getView(R.id.goods_name_tv));
        TextView goodsNameTv1 = ((TextView) holder.getView(R.id.goods_name_tv1));
        TextView goodsNameTv2 = ((TextView) holder.getView(R.id.goods_name_tv2));
        // Names show only when showGoodsName is "1"; any other value blanks all three so reused
        // views lose old names.
        if (showGoodsName.equals("1")) {
            goodsNameTv.setText(goodsName);
            goodsNameTv1.setText(secondGoodsName);
            goodsNameTv2.setText(thirdGoodsName);
        } else {
            goodsNameTv.setText("");
            goodsNameTv1.setText("");
            goodsNameTv2.setText("");
        }

        TextView newPriceTv = ((TextView) holder.getView(R.id.new_price_tv));
        TextView goodsPriceTv = ((TextView) holder.getView(R.id.goods_price_tv));

        TextView newPriceTv1 = ((TextView) holder.getView(R.id.new_price_tv1));
        TextView goodsPriceTv1 = ((TextView) holder.getView(R.id.goods_price_tv1));

        TextView newPriceTv2 = ((TextView) holder.getView(R.id.new_price_tv2));
        TextView goodsPriceTv2 = ((TextView) holder.getView(R.id.goods_price_tv2));

        // Only newPrice is shown, after the account's currency symbol. Example: symbol "¥" and new
        // price "9.90" give "¥9.90". The goods_price views are always blanked.
        switch (showGoodsPrice) {
            case "2":
                newPriceTv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), newPrice));
                goodsPriceTv.setText("");

                newPriceTv1.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), secondNewPrice));
                goodsPriceTv1.setText("");

                newPriceTv2.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), thirdNewPrice));
                goodsPriceTv2.setText("");
                break;

            // "0" hides all prices by clearing both price views in each slot.
            case "0":
                newPriceTv.setText("");
                goodsPriceTv.setText("");

                newPriceTv1.setText("");
                goodsPriceTv1.setText("");

                newPriceTv2.setText("");
                goodsPriceTv2.setText("");
                break;
            // Any value other than "2" or "0" shows the same thing as "2".
            default:
                newPriceTv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), newPrice));
                goodsPriceTv.setText("");

                newPriceTv1.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), secondNewPrice));
                goodsPriceTv1.setText("");

                newPriceTv2.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), thirdNewPrice));
                goodsPriceTv2.setText("");
        }
        ImageView buyBtnStyle1Iv = ((ImageView) holder.getView(R.id.buy_btn_style1_iv));
        TextView buyBtnStyle2Tv = ((TextView) holder.getView(R.id.buy_btn_style2_tv));
        TextView buyBtnStyle3Tv = ((TextView) holder.getView(R.id.buy_btn_style3_tv));

        ImageView buyBtnStyle1Iv1 = ((ImageView) holder.getView(R.id.buy_btn_style1_iv1));
        TextView buyBtnStyle2Tv1 = ((TextView) holder.getView(R.id.buy_btn_style2_tv1));
        TextView buyBtnStyle3Tv1 = ((TextView) holder.getView(R.id.buy_btn_style3_tv1));

        ImageView buyBtnStyle1Iv2 = ((ImageView) holder.getView(R.id.buy_btn_style1_iv2));
        TextView buyBtnStyle2Tv2 = ((TextView) holder.getView(R.id.buy_btn_style2_tv2));
        TextView buyBtnStyle3Tv2 = ((TextView) holder.getView(R.id.buy_btn_style3_tv2));
        // Values "1", "2" and "3" each show one buy-button view per slot, the image or one of the
        // two text views. The same choice applies to all three slots.
        switch (buyBtnStyle) {
            case "1":
                buyBtnStyle1Iv.setVisibility(View.VISIBLE);
                buyBtnStyle2Tv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.GONE);

                buyBtnStyle1Iv1.setVisibility(View.VISIBLE);
                buyBtnStyle2Tv1.setVisibility(View.GONE);
                buyBtnStyle3Tv1.setVisibility(View.GONE);

                buyBtnStyle1Iv2.setVisibility(View.VISIBLE);
                buyBtnStyle2Tv2.setVisibility(View.GONE);
                buyBtnStyle3Tv2.setVisibility(View.GONE);
                break;

            case "2":
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle2Tv.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv.setVisibility(View.GONE);

                buyBtnStyle1Iv1.setVisibility(View.GONE);
                buyBtnStyle2Tv1.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv1.setVisibility(View.GONE);

                buyBtnStyle1Iv2.setVisibility(View.GONE);
                buyBtnStyle2Tv2.setVisibility(View.VISIBLE);
                buyBtnStyle3Tv2.setVisibility(View.GONE);
                break;

            case "3":
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle2Tv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.VISIBLE);

                buyBtnStyle1Iv1.setVisibility(View.GONE);
                buyBtnStyle2Tv1.setVisibility(View.GONE);
                buyBtnStyle3Tv1.setVisibility(View.VISIBLE);

                buyBtnStyle1Iv2.setVisibility(View.GONE);
                buyBtnStyle2Tv2.setVisibility(View.GONE);
                buyBtnStyle3Tv2.setVisibility(View.VISIBLE);
                break;

            // Any other value hides all nine buy-button views.
            default:
                buyBtnStyle1Iv.setVisibility(View.GONE);
                buyBtnStyle2Tv.setVisibility(View.GONE);
                buyBtnStyle3Tv.setVisibility(View.GONE);

                buyBtnStyle1Iv1.setVisibility(View.GONE);
                buyBtnStyle2Tv1.setVisibility(View.GONE);
                buyBtnStyle3Tv1.setVisibility(View.GONE);

                buyBtnStyle1Iv2.setVisibility(View.GONE);
                buyBtnStyle2Tv2.setVisibility(View.GONE);
                buyBtnStyle3Tv2.setVisibility(View.GONE);
        }

        ImageView cornerMarkType1Iv = ((ImageView) holder.getView(R.id.corner_mark_type1_iv));
        ImageView cornerMarkType2Iv = ((ImageView) holder.getView(R.id.corner_mark_type2_iv));
        ImageView cornerMarkType3Iv = ((ImageView) holder.getView(R.id.corner_mark_type3_iv));
        ImageView cornerMarkType4Iv = ((ImageView) holder.getView(R.id.corner_mark_type4_iv));

        ImageView cornerMarkType1Iv1 = ((ImageView) holder.getView(R.id.corner_mark_type1_iv1));
        ImageView cornerMarkType2Iv1 = ((ImageView) holder.getView(R.id.corner_mark_type2_iv1));
        ImageView cornerMarkType3Iv1 = ((ImageView) holder.getView(R.id.corner_mark_type3_iv1));
        ImageView cornerMarkType4Iv1 = ((ImageView) holder.getView(R.id.corner_mark_type4_iv1));

        ImageView cornerMarkType1Iv2 = ((ImageView) holder.getView(R.id.corner_mark_type1_iv2));
        ImageView cornerMarkType2Iv2 = ((ImageView) holder.getView(R.id.corner_mark_type2_iv2));
        ImageView cornerMarkType3Iv2 = ((ImageView) holder.getView(R.id.corner_mark_type3_iv2));
        ImageView cornerMarkType4Iv2 = ((ImageView) holder.getView(R.id.corner_mark_type4_iv2));
        // Values "1" to "4" each show the matching corner-mark image on all three slots and hide
        // the other three marks.
        switch (cornerMarkType) {
            case "1":
                cornerMarkType1Iv.setVisibility(View.VISIBLE);
                cornerMarkType2Iv.setVisibility(View.GONE);
                cornerMarkType3Iv.setVisibility(View.GONE);
                cornerMarkType4Iv.setVisibility(View.GONE);

                cornerMarkType1Iv1.setVisibility(View.VISIBLE);
                cornerMarkType2Iv1.setVisibility(View.GONE);
                cornerMarkType3Iv1.setVisibility(View.GONE);
                cornerMarkType4Iv1.setVisibility(View.GONE);

                cornerMarkType1Iv2.setVisibility(View.VISIBLE);
                cornerMarkType2Iv2.setVisibility(View.GONE);
                cornerMarkType3Iv2.setVisibility(View.GONE);
                cornerMarkType4Iv2.setVisibility(View.GONE);
                break;

            case "2":
                cornerMarkType1Iv.setVisibility(View.GONE);
                cornerMarkType2Iv.setVisibility(View.VISIBLE);
                cornerMarkType3Iv.setVisibility(View.GONE);
                cornerMarkType4Iv.setVisibility(View.GONE);

                cornerMarkType1Iv1.setVisibility(View.GONE);
                cornerMarkType2Iv1.setVisibility(View.VISIBLE);
                cornerMarkType3Iv1.setVisibility(View.GONE);
                cornerMarkType4Iv1.setVisibility(View.GONE);

                cornerMarkType1Iv2.setVisibility(View.GONE);
                cornerMarkType2Iv2.setVisibility(View.VISIBLE);
                cornerMarkType3Iv2.setVisibility(View.GONE);
                cornerMarkType4Iv2.setVisibility(View.GONE);
                break;

            case "3":
                cornerMarkType1Iv.setVisibility(View.GONE);
                cornerMarkType2Iv.setVisibility(View.GONE);
                cornerMarkType3Iv.setVisibility(View.VISIBLE);
                cornerMarkType4Iv.setVisibility(View.GONE);

                cornerMarkType1Iv1.setVisibility(View.GONE);
                cornerMarkType2Iv1.setVisibility(View.GONE);
                cornerMarkType3Iv1.setVisibility(View.VISIBLE);
                cornerMarkType4Iv1.setVisibility(View.GONE);

                cornerMarkType1Iv2.setVisibility(View.GONE);
                cornerMarkType2Iv2.setVisibility(View.GONE);
                cornerMarkType3Iv2.setVisibility(View.VISIBLE);
                cornerMarkType4Iv2.setVisibility(View.GONE);
                break;

            case "4":
                cornerMarkType1Iv.setVisibility(View.GONE);
                cornerMarkType2Iv.setVisibility(View.GONE);
                cornerMarkType3Iv.setVisibility(View.GONE);
                cornerMarkType4Iv.setVisibility(View.VISIBLE);

                cornerMarkType1Iv1.setVisibility(View.GONE);
                cornerMarkType2Iv1.setVisibility(View.GONE);
                cornerMarkType3Iv1.setVisibility(View.GONE);
                cornerMarkType4Iv1.setVisibility(View.VISIBLE);

                cornerMarkType1Iv2.setVisibility(View.GONE);
                cornerMarkType2Iv2.setVisibility(View.GONE);
                cornerMarkType3Iv2.setVisibility(View.GONE);
                cornerMarkType4Iv2.setVisibility(View.VISIBLE);
                break;

            // Any other value hides all twelve corner-mark images.
            default:
                cornerMarkType1Iv.setVisibility(View.GONE);
                cornerMarkType2Iv.setVisibility(View.GONE);
                cornerMarkType3Iv.setVisibility(View.GONE);
                cornerMarkType4Iv.setVisibility(View.GONE);

                cornerMarkType1Iv1.setVisibility(View.GONE);
                cornerMarkType2Iv1.setVisibility(View.GONE);
                cornerMarkType3Iv1.setVisibility(View.GONE);
                cornerMarkType4Iv1.setVisibility(View.GONE);

                cornerMarkType1Iv2.setVisibility(View.GONE);
                cornerMarkType2Iv2.setVisibility(View.GONE);
                cornerMarkType3Iv2.setVisibility(View.GONE);
                cornerMarkType4Iv2.setVisibility(View.GONE);
        }
    }
}
