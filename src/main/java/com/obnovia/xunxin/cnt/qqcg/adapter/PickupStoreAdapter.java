/*
 * Lists stores for pickup, each row showing name, address and an optional distance. Stores whose
 * flag is 1 get a red outline and a red name. setItems copies the given list into a new one and
 * redraws, so later changes to the caller's list do not reach the adapter. Until the first
 * setItems the list is null and getCount reports 0.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.StoreBean;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class PickupStoreAdapter extends BaseAdapter {
    private List<StoreBean> items;
    private Context context;

    public PickupStoreAdapter(Context context){
        this.context = context;
    }

    public void setItems(List<StoreBean> its){
        this.items = new ArrayList<>();
        // addAll needs a non-null list, while an empty list gives an empty view.
        this.items.addAll(its);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size():0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        StoreHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.pickup_list_item, viewGroup, false);
            holder = new StoreHolder();
            holder.nameView = (TextView) view.findViewById(R.id.store_name_tv);
            holder.addressView = (TextView) view.findViewById(R.id.store_address_tv);
            holder.distanceView = (TextView) view.findViewById(R.id.distance_tv);
            holder.bgLayout = (RelativeLayout) view.findViewById(R.id.bg_rl);
            view.setTag(holder);
        }else{
            holder = (StoreHolder) view.getTag();
        }

        StoreBean store = items.get(i);
        // Distance text is hidden when null or empty. Both branches set visibility so a recycled
        // row does not keep a previous store's distance.
        if(!TextUtils.isEmpty(store.distanceInfo)){
            holder.distanceView.setText(store.distanceInfo);
            holder.distanceView.setVisibility(View.VISIBLE);
        }else{
            holder.distanceView.setVisibility(View.GONE);
        }

        holder.nameView.setText(store.storeName);
        holder.addressView.setText(store.storeAddress);
        // flagStore 1 gets the red stroke and red name, and every other value gets the white
        // stroke and black name. This resets both on recycled rows.
        if (store.flagStore ==1){
            holder.bgLayout.setBackgroundResource(R.drawable.stroke_red_r7c);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            holder.bgLayout.setBackgroundResource(R.drawable.stroke_white_r7c);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blackcolor));
        }
        return view;
    }

    class StoreHolder{

        TextView nameView;
        TextView addressView;
        TextView distanceView;
        RelativeLayout bgLayout;
    }
}
