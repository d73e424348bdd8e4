/*
 * Lists cart goods that are short of stock. The user can check each item, change its quantity, and
 * clear out sold-out or over-quantity entries. getView binds each row and tags its buttons with
 * the row position or the goods object, then routes every tap to one shared click listener. That
 * listener toggles selection through CartSelectUtils, reports the all-selected state to the
 * StockChangeListener, and sends quantity changes to ShopCartManager, updating the count text only
 * when the cart call returns a code other than 1. removeSoldOut trims quantities down to stock or
 * drops items from both the cart and the list.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.util.StringUtils2;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.view.CartSelectUtils;
import callback.GoodsStockCallback;

import java.util.ArrayList;
import java.util.List;

public class UnderstockAdapter  extends BaseAdapter {

    List<GoodsBean2> goods = new ArrayList<>();
    Context context;
    private StockChangeListener listener;
    /**
     * Holds the all-selected result last returned by CartSelectUtils. It is passed to the listener
     * on every selection change.
     */
    private boolean allSelected=false;


    public UnderstockAdapter(Context context, List<GoodsBean2> goods) {
        this.context = context;
        // Keeps the caller's list, which removeSoldOut later shrinks in place.
        this.goods = goods;
    }

    private void notifySelectChanged(){
        if(listener!=null){
            listener.onStockChanged(allSelected);
        }
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UnderstockHolder holder;
        if (convertView == null) {

            holder = new UnderstockHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_understock_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_goods_type);
            holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.stockView = (TextView) convertView.findViewById(R.id.tv_stock);
            holder.expandView = (TextView) convertView.findViewById(R.id.tv_expand_word);
            holder.numView = (TextView) convertView.findViewById(R.id.tvNum);
            holder.minusButton = (ImageView) convertView.findViewById(R.id.goods_look_num_jian);
            holder.addButton = (ImageView) convertView.findViewById(R.id.goods_look_num_jia);

            convertView.setTag(holder);
        } else {
            holder = (UnderstockHolder) convertView.getTag();
        }
        // The select icon follows isCartChecked, not isSelected.
        CartSelectUtils.setUnderstackIcon(goods.get(position).isCartChecked(), holder.selectView);
        GoodsBean2 good = goods.get(position);
        holder.nameView.setText(good.goodsName);
        // The spec line shows for any spec name other than the empty string.
        if (!"".equals(good.getSpecName())) {
                holder.typeView.setText(context.getString(R.string.guigem) + good.getSpecName());
                holder.typeView.setVisibility(View.VISIBLE);

        } else {
            holder.typeView.setVisibility(View.GONE);
        }
        holder.numView.setText(good.gouNum + "");
             // getUnitName is the stock count that removeSoldOut and hasEnoughStock parse as a
             // float. The stock line shows only when it is present and the item is not selected.
             if (!StringUtils2.isEmptyOrNull(good.getUnitName()) && !good.isSelected()) {
                holder.stockView.setText(context.getString(R.string.kucunshengyu) + good.getUnitName());
            }else {
                 holder.stockView.setText("");
             }
            holder.expandView.setVisibility(View.VISIBLE);
            // A remark equal to 1 shows a fixed message. Otherwise a non-empty share title is
            // shown as the current price after the original price. A non-empty remark must parse
            // as a float.
            if (!"".equals(good.getRemark()) && Float.valueOf(good.getRemark()).floatValue() == 1f) {

                 holder.expandView.setText(R.string.gspyxjwm);
             } else {
                 if (!good.getShareTitle().isEmpty()) {
                     holder.expandView.setText(context.getString(R.string.yuanjia) + " " + AccountManager2.getInstance().getCurrencySymbol() + good.price + context.getString(R.string.xianjia) + AccountManager2.getInstance().getCurrencySymbol() + good.getShareTitle());
                 } else {
                     holder.expandView.setVisibility(View.GONE);
                 }
             }
        // One listener serves every row. selectView is tagged with the row position, and the
        // quantity buttons with the goods object, so the listener knows what was tapped.
        holder.minusButton.setOnClickListener(clickListener);
        holder.addButton.setOnClickListener(clickListener);
        holder.selectView.setOnClickListener(clickListener);
        holder.selectView.setTag(position);
        holder.minusButton.setTag(good);
        holder.addButton.setTag(good);
        return convertView;
    }

    /**
     * Also handles tv_onekey_delete and iv_isselect, which are not in the row layout. Those views
     * receive this listener through getClickListener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.iv_select:
                    int po= (int) v.getTag();
                       allSelected=CartSelectUtils.toggleChild(goods,po);
                    notifySelectChanged();
                    notifyDataSetChanged();
                    break;
                case R.id.tv_onekey_delete:
                    removeSoldOut();
                    notifyDataSetChanged();
                    break;
                case R.id.iv_isselect:
                    allSelected = CartSelectUtils.toggleSelectedItems(goods, allSelected, (ImageView)v);
                    notifySelectChanged();
                    notifyDataSetChanged();
                    break;
                case R.id.goods_look_num_jian:
                    final GoodsBean2 good = (GoodsBean2) v.getTag();
                    // Decreases only while the count is above 0. The count text, found in the
                    // button's parent, changes only when the callback code is not 1.
                    if (good.gouNum>0){
                        ShopCartManager.getInstance().addCart(good,-1, new GoodsStockCallback() {
                            @Override
                            public void onResult(String status, int code) {
                                if(code != 1){
                                    CartSelectUtils.changeQuantityFloat(false,(TextView) ((View)v.getParent()).findViewById(R.id.tvNum),good);
                                }
                            }
                        });
                    }
                    break;
                case R.id.goods_look_num_jia:
                    final GoodsBean2 good2 = (GoodsBean2) v.getTag();
                     // Checked before any cart request. hasEnoughStock treats an empty
                     // getUnitName as enough.
                     if (!hasEnoughStock(good2)) {
                        Toast.makeText(context, context.getString(R.string.kucunbuzu), Toast.LENGTH_SHORT).show();
                    } else {
                        // As with decrease, the count text is raised only when the cart call
                        // returns a code other than 1.
                        ShopCartManager.getInstance().addCart(good2,1,new GoodsStockCallback() {
                            @Override
                            public void onResult(String status, int code) {
                                if(code != 1){
                                    CartSelectUtils.changeQuantityFloat(true,(TextView) ((View)v.getParent()).findViewById(R.id.tvNum),good2);
                                }
                            }
                        });
                    }
                    break;

            }
        }
    };

    public class UnderstockHolder {
        TextView nameView;
        public ImageView addButton;
        public ImageView minusButton;
        ImageView selectView;
        TextView numView;
        TextView typeView;
        TextView stockView;
        TextView expandView;
    }

    public void removeSoldOut() {
        // First pass: for each item whose stock is at or below its cart count, a stock of 0 marks
        // it for removal. Otherwise the item is unmarked, the cart changes by stock minus count,
        // and the count is set to the stock. For stock 3 and count 5, addCart gets -2 and the
        // count becomes 3.
        for (int i = 0; i < this.goods.size(); i++) {
            GoodsBean2 good = this.goods.get(i);
            if (good.getUnitName() != null && (Float.valueOf(good.getUnitName())) <= good.gouNum) {
                if (Float.valueOf(good.getUnitName())==0) {
                    good.setChecked(true);

                }else {
                    good.setChecked(false);
                    if (good.getUnitName() != null) {
                        float num = Float.valueOf(good.getUnitName()) - good.getGouNum();
                        ShopCartManager.getInstance().addCart(good, num, null);
                        good.gouNum = Float.valueOf(good.getUnitName());
                    }
                }
            }
        }
        // Second pass: removes each marked item from the cart and the list. The i-- re-checks the
        // same index after the shift, so the following item is not skipped.
        for (int i = 0; i<this.goods.size(); i++){
            if (this.goods.get(i).isChecked()==true){
                ShopCartManager.getInstance().requestRemove(this.goods.get(i),null);
                this.goods.remove(i);
                i--;
            }

        }
    }
    public void setGoods(List<GoodsBean2> goods) {
        this.goods = goods;
    }

    public View.OnClickListener getClickListener(){
        return clickListener;
    }

    /**
     * True when no stock text is given or stock is strictly above the cart count. Stock 5 with
     * cartCount 5 gives false.
     */
    public boolean hasEnoughStock(GoodsBean2 good) {
        // A non-empty stock text must parse as a float, or Float.valueOf throws.
        return StringUtils2.isEmptyOrNull(good.getUnitName()) || !(Float.valueOf(good.getUnitName()) <= good.gouNum);
    }
    /**
     * Receives the all-selected flag after each single-item toggle or select-all toggle.
     */
    public interface StockChangeListener {
        void onStockChanged(boolean selected);
    }
    public void setListener(StockChangeListener listener) {
        this.listener = listener;
    }
}
