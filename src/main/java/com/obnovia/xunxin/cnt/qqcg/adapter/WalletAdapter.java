/*
 * Shows wallet history rows in a ListView, each with the change date and time, a description
 * chosen by record type, a signed amount and, for type 3, a status tag. getView inflates a row
 * only when no recycled view is given, keeps its text views in a WalletViewHolder tag, and rebinds
 * from the record at that position. setRecords replaces the list and refreshes the view.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bean.WalletRecord;
import app.util.DateUtil;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setRecords is called; getCount calls size() directly,
     * so setRecords must not be given null.
     */
    private List<WalletRecord> records = new ArrayList<WalletRecord>();
    private Context context;

    public WalletAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then notifies the list to redraw.
     */
    public void setRecords(List<WalletRecord> data) {
        this.records = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        // No record object or id is exposed; rows are reached only by index through getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        WalletViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wallet_item, null);
            holder = new WalletViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.time1);
            holder.timeText = (TextView) convertView.findViewById(R.id.time2);
            holder.descText = (TextView) convertView.findViewById(R.id.desc);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.moneyTagText = (TextView) convertView.findViewById(R.id.money_tag);

            convertView.setTag(holder);
        } else {
            holder = (WalletViewHolder) convertView.getTag();
        }

        WalletRecord record = records.get(i);
        // changeTime is read as epoch seconds and formatted twice, once as the date and once as
        // the time of day.
        String dateStr = DateUtil.formatEpochSeconds((long) record.changeTime,
                "yyyy-MM-dd");
        holder.dateText.setText(dateStr);
        String timeStr = DateUtil.formatEpochSeconds((long) record.changeTime,
                "HH:mm:ss");
        holder.timeText.setText(timeStr);
        // Only types 1 to 5 set a description; any other type leaves the text of a recycled row in
        // place.
        if (record.type == 1) {
            holder.descText.setText(context.getString(R.string.tuiguangshouru));
        } else if (record.type == 2) {
            holder.descText.setText(context.getString(R.string.dingdanshouru));
        } else if (record.type == 3) {
            holder.descText.setText(context.getString(R.string.tixian));
        } else if (record.type == 4) {
            holder.descText.setText(context.getString(R.string.qhbsr));
        } else if (record.type == 5) {
            holder.descText.setText(context.getString(R.string.fahongbao));
        }
        // Types 1, 2 and 4 are income, shown with "+" in wallet_money1. Every other type is shown
        // with "-" in wallet_money2, so type 3 with money 50 shows "-50".
        if (record.type == 1 || record.type == 2
                || record.type == 4) {
            holder.moneyText.setText("+" + record.money);
            holder.moneyText.setTextColor(context.getResources().getColor(
                    R.color.wallet_money1));
        } else {
            holder.moneyText.setText("-" + record.money);
            holder.moneyText.setTextColor(context.getResources().getColor(
                    R.color.wallet_money2));
        }

        // Only type 3 shows the status tag. walletState 0 and 1 choose their own strings, and
        // every other state falls to the last string.
        if (record.type == 3) {
            holder.moneyTagText.setVisibility(View.VISIBLE);
            if (record.walletState == 0) {
                holder.moneyTagText.setText(R.string.txshz);
            } else if(record.walletState == 1) {
                holder.moneyTagText.setText(R.string.tixianchenggong);
            }  else {
                holder.moneyTagText.setText(R.string.tixianshibai);
            }
        } else {
            holder.moneyTagText.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class WalletViewHolder {
        TextView dateText;
        TextView timeText;
        TextView descText;
        TextView moneyText;
        TextView moneyTagText;
    }

}
