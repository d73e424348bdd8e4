/*
 * Feeds a list of area rows from a list of AreaAddress that the caller hands over with setAreas,
 * and reuses row views through a holder stored in each view's tag. setAreas does not call
 * notifyDataSetChanged, so the caller refreshes the list itself after changing it. Each row shows
 * the area name and marks selected areas with an icon and red text. Only the first row shows the
 * top spacer.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.AreaAddress;

import java.util.List;

public class AreaSelectAdapter extends BaseAdapter{

    private List<AreaAddress> areas;
    private Context context;
    public AreaSelectAdapter(Context context){
        this.context = context;
    }

    public void setAreas(List<AreaAddress> areas) {
        this.areas = areas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setAreas is called.
        return areas == null? 0 : areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaHolder holder;
        if(convertView == null){
            convertView =  LayoutInflater.from(this.context).inflate(R.layout.area_sellect_item, null);

            holder = new AreaHolder();
            holder.topView = convertView.findViewById(R.id.top_view);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.select_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.area_name_tv);

            convertView.setTag(holder);
        }else{
            // Recycled row: the holder saved at inflation avoids repeated findViewById lookups.
            holder = (AreaHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled view may still carry the state of
        // the position it showed before.
        if(position == 0){
            holder.topView.setVisibility(View.VISIBLE);
        }else {
            holder.topView.setVisibility(View.GONE);
        }

        AreaAddress area = areas.get(position);
        holder.nameText.setText(area.areaName);

        // Icon and colour are also reset on unselected rows, for the same recycling reason.
        if (area.selected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(Color.argb(255,205,39,44));
        }else{
            holder.selectIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(Color.argb(255,50,50,50));
        }
        return convertView;
    }


    static class AreaHolder {
        public View topView;
        public ImageView selectIcon;
        public TextView nameText;
    }
}
