/*
 * Holds one goods entry parsed from JSON and binds it into a card with two images, name,
 * description, spec, up to three tags, prices, a buy button and a corner mark. The display
 * switches it reads (showStyle, showGoodsName, showGoodsPrice, buyBtnStyle, cornerMarkType and the
 * mark text and color) are inherited from GoodsListConfig. It has three constructors: one reads
 * goods fields straight from an object, one reads the entry at a given position in goods_list, and
 * one with a source tag builds one positional sub-item per menu_list entry. With a non-empty
 * sourceTag, getLayoutId and bindView each copy the fields of the sub-item at
 * XunXinApplication.getBadgeCount(sourceTag) into this object first. An empty goods id gives
 * empty_view and an unbound card.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.content.Intent;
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

public class GoodsPhotoItem extends GoodsListConfig {
    /**
     * Defaults to an empty string; emptiness selects the empty layout, and on click the value is
     * parsed as a long.
     */
    public String goodsId = "";
    public String goodsName = "";
    /**
     * Both prices hold the strings returned by DecimalUtil.moneyToChinese and are compared as text
     * when binding.
     */
    public String originalPrice = "";
    public String salePrice = "";
    public String mainImage = "";
    /**
     * Falls back to the main image and is replaced by the second entry of images when that entry
     * exists.
     */
    public String secondImage = "";
    private String goodsDesc = "";
    private String specText = "";
    /**
     * The tag_name values of the first three entries of goods_tag_list; each unused slot stays
     * empty.
     */
    private String tagOne = "";
    private String tagTwo = "";
    private String tagThree = "";
    /**
     * Index into goods_list for the positional constructors; in bindView, 0 also shows top_view
     * when showStyle is "1".
     */
    private int position;

    /**
     * One entry per menu_list element, filled only by the tagged constructor.
     */
    private List<GoodsPhotoItem> subItems = new ArrayList<>();

    public GoodsPhotoItem(JSONObject jsonMenu) {
        super(jsonMenu);
        try {
            // Each key is read only when present and non-null; otherwise the field keeps its empty
            // default.
            if (!jsonMenu.isNull("goods_id")) {
                this.goodsId = jsonMenu.getString("goods_id");
            }
            if (!jsonMenu.isNull("goods_name")) {
                this.goodsName = jsonMenu.getString("goods_name");
            }
            if (!jsonMenu.isNull("goods_desc")) {
                this.goodsDesc = jsonMenu.getString("goods_desc");
            }
            if (!jsonMenu.isNull("spec_string")) {
                this.specText = jsonMenu.getString("spec_string");
            }
            if (!jsonMenu.isNull("goods_tag_list")) {
                JSONArray jsonTags = jsonMenu.getJSONArray("goods_tag_list");
                // A list with two entries fills tagOne and tagTwo and leaves tagThree empty.
                if (jsonTags.length() > 0) {
                    this.tagOne = jsonTags.getJSONObject(0).getString("tag_name");
                }
                if (jsonTags.length() > 1) {
                    this.tagTwo = jsonTags.getJSONObject(1).getString("tag_name");
                }
                if (jsonTags.length() > 2) {
                    this.tagThree = jsonTags.getJSONObject(2).getString("tag_name");
                }
            }
            // salePrice must be parsed before the next check, because that check may copy it into
            // originalPrice.
            if (!jsonMenu.isNull("new_price")) {
                this.salePrice = DecimalUtil.moneyToChinese(jsonMenu.getString("new_price"));
            }
            // When the account setting is "0", the original price equals the sale price, so
            // bindView later shows only one price.
            if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                this.originalPrice = this.salePrice;
            } else {
                if (!jsonMenu.isNull("goods_price")) {
                    this.originalPrice = DecimalUtil.moneyToChinese(jsonMenu.getString("goods_price"));
                }
            }
            // Example: main_img "a" with images [x, y] ends with mainImage "a" and secondImage y's
            // url; with one image both fields stay "a".
            if (!jsonMenu.isNull("main_img")) {
                this.mainImage = jsonMenu.getString("main_img");
                this.secondImage = this.mainImage;
            }
            if (!jsonMenu.isNull("images")) {
                JSONArray jsonImages = jsonMenu.getJSONArray("images");
                if (jsonImages.length() > 1) {
                    this.secondImage = jsonImages.getJSONObject(1).getString("url");
                }
            }

        } catch(JSONException e) {
            // A JSONException partway, for example a tag entry without tag_name, keeps the fields
            // parsed so far and leaves the rest, such as prices and images, empty.
            e.printStackTrace();
        }
    }

    /**
     * Reads the entry at position in goods_list, applying the same rules as the flat constructor.
     */
    public GoodsPhotoItem(JSONObject jsonMenu, int position) {
        super(jsonMenu);
        this.position = position;
        try {
            JSONArray jsonArray = new JSONArray();
            if (!jsonMenu.isNull("goods_list")) {
                jsonArray = jsonMenu.getJSONArray("goods_list");
            }
            // If goods_list has no entry at position, for example position 2 with two entries,
            // every field stays empty and the item renders as empty_view.
            if (jsonArray.length() > this.position) {
                JSONObject jsonMenuSub = jsonArray.getJSONObject(this.position);
                if (!jsonMenuSub.isNull("goods_id")) {
                    this.goodsId = jsonMenuSub.getString("goods_id");
                }
                if (!jsonMenuSub.isNull("goods_name")) {
                    this.goodsName = jsonMenuSub.getString("goods_name");
                }
                if (!jsonMenuSub.isNull("goods_desc")) {
                    this.goodsDesc = jsonMenuSub.getString("goods_desc");
                }
                if (!jsonMenuSub.isNull("spec_string")) {
                    this.specText = jsonMenuSub.getString("spec_string");
                }
                if (!jsonMenuSub.isNull("goods_tag_list")) {
                    JSONArray jsonTags = jsonMenuSub.getJSONArray("goods_tag_list");
                    if (jsonTags.length() > 0) {
                        this.tagOne = jsonTags.getJSONObject(0).getString("tag_name");
                    }
                    if (jsonTags.length() > 1) {
                        this.tagTwo = jsonTags.getJSONObject(1).getString("tag_name");
                    }
                    if (jsonTags.length() > 2) {
                        this.tagThree = jsonTags.getJSONObject(2).getString("tag_name");
                    }
                }
                if (!jsonMenuSub.isNull("new_price")) {
                    this.salePrice = DecimalUtil.moneyToChinese(jsonMenuSub.getString("new_price"));
                }
                if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("0")) {
                    this.originalPrice = this.salePrice;
                } else {
                    if (!jsonMenuSub.isNull("goods_price")) {
                        this.originalPrice = DecimalUtil.moneyToChinese(jsonMenuSub.getString("goods_price"));
                    }
                }
                if (!jsonMenuSub.isNull("main_img")) {
                    this.mainImage = jsonMenuSub.getString("main_img");
                    this.secondImage = this.mainImage;
                }
                if (!jsonMenuSub.isNull("images")) {
                    JSONArray jsonImages = jsonMenuSub.getJSONArray("images");
                    if (jsonImages.length() > 1) {
                        this.secondImage = jsonImages.getJSONObject(1).getString("url");
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every sub-item is built with this same position, so whichever menu is selected, the entry
     * shown is the one at that position in its goods_list. This instance's own goods fields are
     * filled only by the copy in getLayoutId or bindView.
     */
    public GoodsPhotoItem(JSONObject jsonMenu, int position, String sourceTag) {
        super(jsonMenu, sourceTag);
        this.position = position;
        try {
            JSONArray jsonArray = new JSONArray();
            if (!jsonMenu.isNull("menu_list")) {
                jsonArray = jsonMenu.getJSONArray("menu_list");
            }
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                subItems.add(new GoodsPhotoItem(jsonObject, this.position));
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        if (!TextUtils.isEmpty(sourceTag)) {
            // An index past the end of subItems skips the copy and keeps whatever fields an
            // earlier copy left.
            int index = XunXinApplication.getBadgeCount(sourceTag);
            if (subItems.size() > index) {
                GoodsPhotoItem goodsPhotoItem = subItems.get(index);
                this.goodsId = goodsPhotoItem.goodsId;
                this.goodsName = goodsPhotoItem.goodsName;
                this.originalPrice = goodsPhotoItem.originalPrice;
                this.salePrice = goodsPhotoItem.salePrice;
                this.mainImage = goodsPhotoItem.mainImage;
                this.secondImage = goodsPhotoItem.secondImage;
                this.goodsDesc = goodsPhotoItem.goodsDesc;
                this.specText = goodsPhotoItem.specText;
                this.tagOne = goodsPhotoItem.tagOne;
                this.tagTwo = goodsPhotoItem.tagTwo;
                this.tagThree = goodsPhotoItem.tagThree;
            }
        }
        // Chooses the layout after the copy, so an empty goods id in the selected sub-item gives
        // the empty view.
        if (TextUtils.isEmpty(this.goodsId)) {
            return R.layout.empty_view;
        }
        return R.layout.item_diy_goods_one2photo;
    }

    @Override
    public void bindView(ViewHolder holder, Context context) {
        if (context == null) return;
        // The copy is repeated so binding uses the index as it is now, even if it changed after
        // getLayoutId ran.
        if (!TextUtils.isEmpty(sourceTag)) {
            int index = XunXinApplication.getBadgeCount(sourceTag);
            if (subItems.size() > index) {
                GoodsPhotoItem goodsPhotoItem = subItems.get(index);
                this.goodsId = goodsPhotoItem.goodsId;
                this.goodsName = goodsPhotoItem.goodsName;
                this.originalPrice = goodsPhotoItem.originalPrice;
                this.salePrice = goodsPhotoItem.salePrice;
                this.mainImage = goodsPhotoItem.mainImage;
                this.secondImage = goodsPhotoItem.secondImage;
                this.goodsDesc = goodsPhotoItem.goodsDesc;
                this.specText = goodsPhotoItem.specText;
                this.tagOne = goodsPhotoItem.tagOne;
                this.tagTwo = goodsPhotoItem.tagTwo;
                this.tagThree = goodsPhotoItem.tagThree;
            }
        }
        // Nothing is bound for an empty id, which matches the empty layout chosen in getLayoutId.
        if (TextUtils.isEmpty(this.goodsId)) return;
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goodsId is read from the field when the click happens, so it reflects the latest
                // copy rather than the value at bind time.
                long lGoodsId = Long.valueOf(goodsId);
                GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), lGoodsId);
                Bundle bundle = new Bundle();
                // A local lookup marked notFound == 1 passes only the id as a string; otherwise
                // the whole bean goes in the bundle as a Serializable.
                if (goodsBean.notFound == 1) {
                    bundle.putString("goods_id", lGoodsId+"");
                } else {
                    bundle.putSerializable("goodsBean", goodsBean);
                }
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Style "1" shows the group margin, and shows the top view only for position 0; every
        // other style hides both. The center view is white either way.
        if (showStyle.equals("1")) {
            holder.getView(R.id.group_margin).setVisibility(View.VISIBLE);
            if (this.position == 0) {// 顶部视图显示
                holder.getView(R.id.top_view).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.top_view).setVisibility(View.GONE);
            }
            holder.getView(R.id.center_view).setBackgroundColor(0xFFFFFFFF);
        } else {
            holder.getView(R.id.group_margin).setVisibility(View.GONE);
            holder.getView(R.id.top_view).setVisibility(View.GONE);
            holder.getView(R.id.center_view).setBackgroundColor(0xFFFFFFFF);
        }

        // Both images load through the same delayed goods options with width and height arguments
        // of 100.
        Utils.loadImageOnWHdp(context, mainImage, (ImageView)holder.getView(R.id.main_img),
                XunXinApplication.getDelayedGoodsOptions(), 100,100);
        Utils.loadImageOnWHdp(context, secondImage, (ImageView)holder.getView(R.id.main_img1),
                XunXinApplication.getDelayedGoodsOptions(), 100,100);

        TextView goods_name_tv = ((TextView) holder.getView(R.id.goods_name_tv));
        // When showGoodsName is not "1", the name view is emptied rather than hidden, so it keeps
        // its place in the layout.
        if (showGoodsName.equals("1")) {
            goods_name_tv.setText(goodsName);
        } else {
            goods_name_tv.setText("");
        }
        TextView goods_desc_tv = ((TextView) holder.getView(R.id.goods_desc_tv));
        // Description and spec are hidden entirely when empty, unlike the name.
        if(!TextUtils.isEmpty(goodsDesc)) {
            goods_desc_tv.setText(goodsDesc);
            goods_desc_tv.setVisibility(View.VISIBLE);
        }else {
            goods_desc_tv.setVisibility(View.GONE);
        }
        TextView goods_spec_tv = ((TextView) holder.getView(R.id.goods_spec_tv));
        if(!TextUtils.isEmpty(specText)) {
            goods_spec_tv.setText(specText);
            goods_spec_tv.setVisibility(View.VISIBLE);
        } else {
            goods_spec_tv.setVisibility(View.GONE);
        }
        TextView goods_tag_tv = ((TextView) holder.getView(R.id.goods_tag_tv));
        TextView goods_tag_tva = ((TextView) holder.getView(R.id.goods_tag_tva));
        TextView goods_tag_tvb = ((TextView) holder.getView(R.id.goods_tag_tvb));
        // Each tag view is shown only when its slot holds text, so one or two tags leave the
        // remaining views gone.
        if(!TextUtils.isEmpty(tagOne)) {
            goods_tag_tv.setText(tagOne);
            goods_tag_tv.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tv.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(tagTwo)) {
            goods_tag_tva.setText(tagTwo);
            goods_tag_tva.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tva.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(tagThree)) {
            goods_tag_tvb.setText(tagThree);
            goods_tag_tvb.setVisibility(View.VISIBLE);
        } else {
            goods_tag_tvb.setVisibility(View.GONE);
        }

        TextView new_price_tv = ((TextView) holder.getView(R.id.new_price_tv));
        TextView goods_price_tv = ((TextView) holder.getView(R.id.goods_price_tv));
        // "0" blanks both prices, "2" shows only the sale price, and "1" and any other value
        // behave the same. In "1", "2" and the default, a hidden-price account shows its hide text
        // instead. Example under "1": sale "12" and original "15" show the currency symbol with
        // 12, and the symbol with 15 struck through; equal strings show only the sale price.
        switch (showGoodsPrice) {
            case "0" :
                new_price_tv.setText("");
                goods_price_tv.setText("");
                break;
            case "1" :
                if(AccountManager2.getInstance().getPriceIsHide() == 1) {
                    new_price_tv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv.setText("");
                }else {
                    if(salePrice.equalsIgnoreCase(originalPrice)){
                        new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), salePrice));
                        goods_price_tv.setText("");
                    } else {
                        new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),salePrice));
                        goods_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),originalPrice));
                        // ORing in the strike flag keeps the paint's existing flags.
                        goods_price_tv.getPaint().setFlags(goods_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
                break;
            case "2" :
                if(AccountManager2.getInstance().getPriceIsHide() == 1) {
                    new_price_tv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv.setText("");
                }else {
                    new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), salePrice));
                    goods_price_tv.setText("");
                }
                break;
            default:
                if(AccountManager2.getInstance().getPriceIsHide() == 1) {
                    new_price_tv.setText(AccountManager2.getInstance().getPriceHideDesc());
                    goods_price_tv.setText("");
                }else {
                    if(salePrice.equalsIgnoreCase(originalPrice)){
                        new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), salePrice));
                        goods_price_tv.setText("");
                    } else {
                        new_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),salePrice));
                        goods_price_tv.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),originalPrice));
                        goods_price_tv.getPaint().setFlags(goods_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
        }
        ImageView buy_btn_style1 = ((ImageView) holder.getView(R.id.buy_btn_style1_iv));
        ImageView buy_btn_style21 = ((ImageView) holder.getView(R.id.buy_btn_style21_iv));
        TextView buy_btn_style3 = ((TextView) holder.getView(R.id.buy_btn_style3_tv));
        // "1" shows the style21 image, "2" the style1 image, "3" the text button; any other value
        // hides all three.
        switch (buyBtnStyle) {
            case "1" :
                buy_btn_style1.setVisibility(View.GONE);
                buy_btn_style21.setVisibility(View.VISIBLE);
                buy_btn_style3.setVisibility(View.GONE);
                break;
            case "2" :
                buy_btn_style1.setVisibility(View.VISIBLE);
                buy_btn_style21.setVisibility(View.GONE);
                buy_btn_style3.setVisibility(View.GONE);
                break;
            case "3" :
                buy_btn_style1.setVisibility(View.GONE);
                buy_btn_style21.setVisibility(View.GONE);
                buy_btn_style3.setVisibility(View.VISIBLE);
                break;
            default:
                buy_btn_style1.setVisibility(View.GONE);
                buy_btn_style21.setVisibility(View.GONE);
                buy_btn_style3.setVisibility(View.GONE);
        }


        ImageView corner_mark_type1 = ((ImageView) holder.getView(R.id.corner_mark_type1_iv));
        ImageView corner_mark_type2 = ((ImageView)holder.getView(R.id.corner_mark_type2_iv));
        ImageView corner_mark_type3 = ((ImageView)holder.getView(R.id.corner_mark_type3_iv));
        ImageView corner_mark_type4 = ((ImageView)holder.getView(R.id.corner_mark_type4_iv));
        TextView corner_mark_type5 = ((TextView)holder.getView(R.id.corner_mark_type5_tv));
        SlantedTextView corner_mark_type6 = ((SlantedTextView)holder.getView(R.id.corner_mark_type6_iv));
        TextView corner_mark_type7 = ((TextView)holder.getView(R.id.corner_mark_type7_tv));
        // All marks are hidden first, so at most one shows, whatever state the views held before.
        corner_mark_type1.setVisibility(View.GONE);
        corner_mark_type2.setVisibility(View.GONE);
        corner_mark_type3.setVisibility(View.GONE);
        corner_mark_type4.setVisibility(View.GONE);
        corner_mark_type5.setVisibility(View.GONE);
        corner_mark_type6.setVisibility(View.GONE);
        corner_mark_type7.setVisibility(View.GONE);
        switch (cornerMarkType) {
            case "1":
                corner_mark_type1.setVisibility(View.VISIBLE);
                break;
            case "2":
                corner_mark_type2.setVisibility(View.VISIBLE);
                break;
            case "3":
                corner_mark_type3.setVisibility(View.VISIBLE);
                break;
            case "4":
                corner_mark_type4.setVisibility(View.VISIBLE);
                break;
            // Types 5 and 7 set the text and recolor the view's background, which is cast to
            // GradientDrawable, using Utils.diyColor of the mark color.
            case "5":
                corner_mark_type5.setVisibility(View.VISIBLE);
                corner_mark_type5.setText(cornerMarkText);
                GradientDrawable drawable5=(GradientDrawable)corner_mark_type5.getBackground();
                drawable5.setColor(Utils.diyColor(cornerMarkColor));
                break;
            case "6":
                corner_mark_type6.setVisibility(View.VISIBLE);
                // The slanted mark gets the same text and color source, with its text drawn in
                // white.
                corner_mark_type6.setSlantedText(cornerMarkText).setSlantedTextColor(0xFFFFFFFF).setSlantedBackgroundColor(Utils.diyColor(cornerMarkColor));
                break;
            case "7":
                corner_mark_type7.setVisibility(View.VISIBLE);
                corner_mark_type7.setText(cornerMarkText);
                GradientDrawable drawable7=(GradientDrawable)corner_mark_type7.getBackground();
                drawable7.setColor(Utils.diyColor(cornerMarkColor));
                break;
            default:
                break;
        }
    }

}
