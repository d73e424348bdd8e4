/*
 * Lists discounted goods. Each row shows the first product image, the description, the original
 * price struck through and the selling price. Both prices are prefixed with the account's currency
 * symbol and formatted by DecimalUtil. Goods come from the constructor or setItems, and both
 * ignore a null list, so items is never null and getCount needs no null check. getItemAt is the
 * bounds-checked way to get a GoodsBean2, while getItem returns the position itself.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreRushAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Set up to keep two decimals and cut extra digits instead of rounding, e.g. 1.239 becomes
     * 1.23 and -1.239 becomes -1.23.
     */
    private DecimalFormat priceFormat;
    GoodsBean2 selectedItem = null;
    List<GoodsBean2> items = new ArrayList<GoodsBean2>();

    Context context;

    @SuppressWarnings("deprecation")
    public StoreRushAdapter(Context context, List<GoodsBean2> list)
    {
        inflater = LayoutInflater.from(context);
        if (list != null)
        {
            this.items = list;
        }
        options = XunXinApplication.getDelayedGoodsOptions();
        priceFormat = new DecimalFormat("0.00");
        priceFormat.setRoundingMode(RoundingMode.DOWN);
        this.context = context;
    }

    /**
     * Passing null keeps the current list rather than clearing it.
     */
    public void setItems(List<GoodsBean2> items)
    {
        if (items != null)
        {
            this.items = items;
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the boxed position, not the bean; callers that want the goods object use
        // getItemAt.
        return arg0;
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    public GoodsBean2 getItemAt(int arg0)
    {
        // Any index at or past the end yields null; getView only asks for positions below
        // getCount.
        if (items.size() > arg0)
        {
            return items.get(arg0);
        }
        return null;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2)
    {
        ViewHolder holder = new ViewHolder();

        if (arg1 == null)
        {
            arg1 = inflater.inflate(R.layout.new_store_rush_item, null);
            holder.descText = (TextView) arg1.findViewById(R.id.tv_desc);
            holder.priceText = (TextView) arg1.findViewById(R.id.tv_price);
            holder.oldPriceText = (TextView) arg1.findViewById(R.id.tv_old_price);
            holder.iconView = (ImageView) arg1.findViewById(R.id.iv_icon);
            arg1.setTag(holder);
        }
        else {
            holder = (ViewHolder) arg1.getTag();
        }

        GoodsBean2 bean2 = getItemAt(arg0);
        // Nothing is loaded when the goods have no image URLs; otherwise only the first URL is
        // used, with 120 and 120 passed as the size.
        if (bean2.getImageUrls() != null && bean2.getImageUrls().size() != 0)
        {
            Utils.loadImageOnWHdp(context, bean2.getImageUrls().get(0), holder.iconView,
                    options,120,120);
        }
        //商品描述
        holder.descText.setText(bean2.goodsDesc);
        //商品原价
        holder.oldPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + DecimalUtil.moneyToChinese(bean2.price));
        // ORing in the strike-through bit keeps the paint's other flags, and setting it again on a
        // recycled row changes nothing.
        holder.oldPriceText.getPaint().setFlags(holder.oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //售价
        holder.priceText.setText(AccountManager2.getInstance().getCurrencySymbol() + DecimalUtil.moneyToChinese(bean2.priceInfo.newPrice));

        return arg1;
    }

    private static class ViewHolder {
        TextView descText, priceText, oldPriceText;
        ImageView iconView;
    }
}
