/*
 * Binds goods entries to list cells that show the name, a square image half the screen wide, price
 * text and, optionally, a PV value. setItems copies into the adapter's own list and notifies.
 * getView reuses convertView through a GoodsHolder tag. It picks one of several price layouts
 * based on spec data and on how the new price compares with the list price. The currency symbol
 * and the PV display flag are read from AccountManager2 on every bind.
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
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter2 extends BaseAdapter {
    List<GoodsBean2> items = new ArrayList<>();
    /**
     * Read once per adapter instance from the application and used for every image load.
     */
    DisplayImageOptions imageOptions = XunXinApplication.getDelayedGoodsOptions();
    Context context;

    public GoodsAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Clears the list and then copies, so the caller's list is not kept. Passing null leaves the
     * adapter empty.
     */
    public void setItems(List<GoodsBean2> items) {
        this.items.clear();

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        GoodsHolder holder;
        if (convertView == null) {
            holder = new GoodsHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_new_gv_simple, null);

            holder.newPriceView = (TextView) view.findViewById(R.id.tv_new_price);
            holder.oldPriceView = (TextView) view.findViewById(R.id.tv_old_price);
            holder.pvView = (TextView) view.findViewById(R.id.tv_pv);
            holder.descView = (TextView) view.findViewById(R.id.tv_desc);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (GoodsHolder) convertView.getTag();
            view = convertView;
        }
        // getItemAt returns an empty GoodsBean2 when the position is past the end, instead of
        // throwing.
        GoodsBean2 good = getItemAt(position);


        holder.descView.setText(good.goodsName);

        // Set on every bind so the image is always a square half the screen wide. For example, a
        // 1080 px screen gives 540 x 540.
        int screenWidth = SystemUtil.getScreenWidth(context);
        ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
        layoutParams.width = screenWidth / 2;
        layoutParams.height = screenWidth / 2;
        holder.icon.setLayoutParams(layoutParams);

        // Only the first URL is used. The 1.0 and 0.3 values are passed straight to
        // Utils.loadImageOnScale.
        if (good.getImageUrls() != null && good.getImageUrls().size() != 0) {
            Utils.loadImageOnScale(context, good.getImageUrls().get(0), holder.icon,
                    imageOptions, 1.0, 0.3);
        }

        // Goods with a non-empty spec list, or with specOpen equal to 1, show getDisplayPrice
        // alone. The spec list must be non-null here.
        if (good.getSpecList().size() > 0 || good.specOpen == 1) {
            holder.newPriceView.setText(AccountManager2.getInstance().getCurrencySymbol()+good.getDisplayPrice());
            holder.oldPriceView.setVisibility(View.GONE);
        } else {

            // The lower of the two prices always goes in newPriceView and the higher one is shown
            // struck through. Example: with price 100 and newPrice 80, the cell shows 80 and a
            // struck 100. With newPrice 120, it shows 100 and a struck 120. When they are equal,
            // only newPrice shows.
            if (good.priceInfo.newPrice < good.price) {
                holder.newPriceView.setText(AccountManager2.getInstance().getCurrencySymbol()+DecimalUtil.moneyToChinese(good.priceInfo.newPrice));
                holder.oldPriceView.setText(AccountManager2.getInstance().getCurrencySymbol()+DecimalUtil.moneyToChinese(good.price));
                // The strike flag is OR-ed into the existing paint flags, and this method never
                // clears it. oldPriceView is visible only in the two branches that set it.
                holder.oldPriceView.getPaint().setFlags(holder.oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.oldPriceView.setVisibility(android.view.View.VISIBLE);
            } else if (good.priceInfo.newPrice > good.price) {
                holder.newPriceView.setText(AccountManager2.getInstance().getCurrencySymbol()+DecimalUtil.moneyToChinese(good.price));
                holder.oldPriceView.setText(AccountManager2.getInstance().getCurrencySymbol()+DecimalUtil.moneyToChinese(good.priceInfo.newPrice));
                holder.oldPriceView.getPaint().setFlags(holder.oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.oldPriceView.setVisibility(android.view.View.VISIBLE);
            } else {
                holder.newPriceView.setText(AccountManager2.getInstance().getCurrencySymbol()+DecimalUtil.moneyToChinese(good.priceInfo.newPrice));
                holder.oldPriceView.setVisibility(android.view.View.GONE);
            }
        }

        // Only a flag value of 1 writes the PV. Otherwise pvView is left as it was.
        if (AccountManager2.getInstance().getPvShowCtrlInt() == 1) {
            DecimalUtil.displeyPV(good.getGoodsPv(), holder.pvView);
        }
        return view;
    }

    /**
     * Bounds are checked only against the size. A negative position still reaches items.get.
     */
    public GoodsBean2 getItemAt(int position) {
        if (items.size() > position) {
            return items.get(position);
        } else {
            return new GoodsBean2();
        }
    }


    public class GoodsHolder {
        TextView newPriceView;
        TextView oldPriceView;
        TextView pvView;
        TextView descView;
        ImageView icon;
    }
}
