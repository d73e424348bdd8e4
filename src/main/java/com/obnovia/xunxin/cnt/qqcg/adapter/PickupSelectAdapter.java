/*
 * Lists pickup points to choose from, each row showing name, address, phone and distance. The
 * selected point gets a highlighted background and a checked icon. Rows are recycled through a tag
 * holder. The public list is set by the constructor or setItems, and getCount treats a null list
 * as empty.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.PickupPoint;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.List;

public class PickupSelectAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and no row is bound.
     */
    public List<PickupPoint> items = null;
    private Context context = null;

    public PickupSelectAdapter(Context context, List<PickupPoint> items){
        this.context = context;
        this.items = items;
    }

    public void setItems(List<PickupPoint> items) {
        // Replaces the list without calling notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
        PickupSelectHolder holder;
        if(view == null){
            // Inflated against the parent but not attached to it, so the XML root's layout params
            // apply.
            view = LayoutInflater.from(context).inflate(R.layout.pickup_select_item, viewGroup, false);
            holder = new PickupSelectHolder();
            holder.topView = view.findViewById(R.id.ziti_top_view);
            holder.bgLayout = (RelativeLayout) view.findViewById(R.id.ziti_bg_rl);
            holder.selectIcon = (ImageView) view.findViewById(R.id.select_state_iv);
            holder.nameView = (TextView) view.findViewById(R.id.ziti_name_tv);
            holder.addressView = (TextView) view.findViewById(R.id.ziti_address_tv);
            holder.telView = (TextView) view.findViewById(R.id.ziti_tel_tv);
            holder.distanceView = (TextView) view.findViewById(R.id.ziti_juli_tv);
            view.setTag(holder);
        }else{
            holder = (PickupSelectHolder) view.getTag();
        }
        // The top spacer shows only above the first row. Both branches set visibility because
        // recycled rows carry the previous state.
        if(i == 0){
            holder.topView.setVisibility(View.VISIBLE);
        }else{
            holder.topView.setVisibility(View.GONE);
        }
        PickupPoint pickupPoint = items.get(i);
        // Selection is the string flag "1", matched case-insensitively, and any other value draws
        // the unselected background and icon. The flag must be non-null, since equalsIgnoreCase is
        // called on it.
        if(pickupPoint.selected.equalsIgnoreCase("1")) {
            holder.bgLayout.setBackgroundResource(R.drawable.pickup_item_bg_s);
            holder.selectIcon.setBackgroundResource(R.drawable.xuanze_xuanzhong);
        }else{
            holder.bgLayout.setBackgroundResource(R.drawable.pickup_item_bg_n);
            holder.selectIcon.setBackgroundResource(R.drawable.xuanze_weixuan);
        }
        holder.nameView.setText(pickupPoint.pickName);
        holder.addressView.setText(pickupPoint.pickAddress);
        holder.telView.setText(pickupPoint.linkTel);
        holder.distanceView.setText(pickupPoint.distance);

        return view;
    }

    static class PickupSelectHolder{
        public View topView;
        public RelativeLayout bgLayout;
        public ImageView selectIcon;
        public TextView nameView;
        public TextView addressView;
        public TextView telView;
        public TextView distanceView;
    }
}
