/*
 * Shows commission records in a list, one row per record, each with a date, a time, a status label
 * and an amount. A new list comes in through setCommissions, which redraws the list. getView
 * reuses row views through a tag holder and uses the record's status code to pick which timestamp
 * and which label to show.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bean.Commission;
import app.util.DateUtil;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class CommissionAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setCommissions is first called.
     */
    private List<Commission> commissions = new ArrayList();
    private Context context;

    public CommissionAdapter(Context context) {
        this.context = context;
    }

    public void setCommissions(List<Commission> commissions) {
        // Stores the caller's list itself, not a copy, so later changes to that list appear on the
        // next redraw.
        this.commissions = commissions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commissions.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CommissionHolder holder;
        if (view == null) {
            // Inflated without a parent, so layout params from the XML root are not applied to the
            // row.
            view = LayoutInflater.from(context).inflate(R.layout.commission_listitem, null);
            holder = new CommissionHolder();
            holder.dateView =  view.findViewById(R.id.time1);
            holder.timeView =  view.findViewById(R.id.time2);
            holder.statusView =  view.findViewById(R.id.money_tag);
            holder.moneyView =  view.findViewById(R.id.money);
            // The holder stays on the row, so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (CommissionHolder) view.getTag();
        }

        Commission commission = commissions.get(i);
        String date = "";
        String time = "";
        // Status picks the timestamp: 0 uses createTime, 1 uses finishTime and 2 uses returnTime.
        // Each is cast to long, read as epoch seconds, and split into a yyyy-MM-dd date and an
        // HH:mm:ss time.
        if (commission.status == 0) {
            date = DateUtil.formatEpochSeconds((long) commission.createTime, "yyyy-MM-dd");
            time = DateUtil.formatEpochSeconds((long) commission.createTime, "HH:mm:ss");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.xunxin_red));
            holder.statusView.setText(context.getString(R.string.daijiesuan));
        }else if(commission.status == 1){
            date = DateUtil.formatEpochSeconds((long) commission.finishTime, "yyyy-MM-dd");
            time = DateUtil.formatEpochSeconds((long) commission.finishTime, "HH:mm:ss");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.com_money1));
            holder.statusView.setText(context.getString(R.string.yfrqb));
        }else if(commission.status == 2){
            date = DateUtil.formatEpochSeconds((long) commission.returnTime, "yyyy-MM-dd");
            time = DateUtil.formatEpochSeconds((long) commission.returnTime, "HH:mm:ss");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.com_money2));
            holder.statusView.setText(context.getString(R.string.wuxiaotuidan));
        }else{
            holder.statusView.setText("");
        }

        holder.dateView.setText(date);
        holder.timeView.setText(time);
        // The amount is shown through String.valueOf, with no currency symbol or rounding.
        holder.moneyView.setText(String.valueOf(commission.money));

        return view;
    }

    private static class CommissionHolder{
        TextView dateView;
        TextView timeView;
        TextView statusView;
        TextView moneyView;
    }
}
