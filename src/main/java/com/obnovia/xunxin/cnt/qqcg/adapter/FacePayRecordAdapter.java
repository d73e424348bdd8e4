/*
 * Lists face-to-face payment records, one row per FacePayOrder, showing the pay name, the creation
 * time, the amount as a negative figure and the note. setRecords swaps the backing list without
 * notifying the list view. The number of rows is whatever the public count field holds, because
 * getCount returns that field and not the size of the list. getView reuses recycled rows through a
 * tag holder and formats each value as it binds.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.FacePayOrder;
import app.util.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 当面付记录适配类
 */
public class FacePayRecordAdapter extends BaseAdapter
{
    private List<FacePayOrder> records = null;
    /**
     * Public, and getCount reports exactly this value; nothing in this class changes it after
     * construction.
     */
    public int count;
    private Context context;

    public FacePayRecordAdapter(Context context)
    {
        // records is still null at this point, so count starts at zero.
        count = records == null ? 0 : records.size();
        this.context = context;
    }

    public void setRecords(List<FacePayOrder> records)
    {
        this.records = records;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public Object getItem(int index)
    {
        // Assumes setRecords has already supplied a list; the index goes straight to it.
        return records.get(index);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    static class RecordHolder
    {
        TextView payTypeName;
        TextView createTime;
        TextView money;
        TextView payRemark;
        View rootView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RecordHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.facepayrecord_listitem, null);
            holder = new RecordHolder();
            holder.payTypeName = (TextView) convertView.findViewById(R.id.pay_typename);
            holder.createTime = (TextView) convertView.findViewById(R.id.createtime);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.payRemark = (TextView) convertView.findViewById(R.id.facepay_ps);

            convertView.setTag(holder);
        } else
        {
            holder = (RecordHolder) convertView.getTag();
        }

        FacePayOrder facerecord = records.get(position);

        // 支付方式
        holder.payTypeName.setText(String.valueOf(facerecord.payName));

        // 支付时间
        String datetime = DateUtil.formatEpochSeconds((long) facerecord.createTime, "yyyy-MM-dd HH:mm");
        holder.createTime.setText(datetime);

        // 支付金额
        DecimalFormat priceFormat = new DecimalFormat("0.00");
        // The amount always shows two decimals after a leading minus, so a payMoney of 12.5
        // displays as "-12.50".
        holder.money.setText("-" + priceFormat.format(facerecord.payMoney));

        holder.payRemark.setText(facerecord.note);

        return convertView;
    }
}
