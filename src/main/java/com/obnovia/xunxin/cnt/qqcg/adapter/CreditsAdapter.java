/*
 * Lists credit records, one row each, with the score, a shortened time and the credit name,
 * reusing row views through a tag holder.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bean.CreditRecord;
import app.util.DateUtil;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.List;

public class CreditsAdapter extends BaseAdapter {

	private List<CreditRecord> items = null;
	private Context context;
	private int type;
	
	public CreditsAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
	}
	
	/**
	 * Replaces the list but does not call notifyDataSetChanged; the caller must refresh the list
	 * view.
	 */
	public void setItems(List<CreditRecord> items) {
		this.items = items;
		onItemsChanged();
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is only asked for rows once a list is set.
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

	static class CreditsViewHolder {
		TextView nameTv;
		TextView timeTv;
		TextView scoreTv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditsViewHolder viewHolder = null;
		if(convertView == null) {
			convertView  = LayoutInflater.from(context).inflate(R.layout.creditsperson_listitem, null);
			viewHolder = new CreditsViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.credits_name);
			viewHolder.scoreTv = (TextView) convertView.findViewById(R.id.credits_score);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.credits_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CreditsViewHolder) convertView.getTag();
		}
		CreditRecord creditRecord = items.get(position);
		viewHolder.scoreTv.setText(String.valueOf(creditRecord.score));
		// createTime is passed to formatEpochSeconds, so it is read as seconds since the epoch.
		long tempTime = creditRecord.createTime;
		String strTime = DateUtil.formatEpochSeconds(tempTime, "yyyy-MM-dd HH:mm");
		// Drops the first five characters, the year and its dash, so the 16-character "yyyy-MM-dd
		// HH:mm" text shows as "MM-dd HH:mm".
		String strViewTime = strTime.substring(5,strTime.length());
		viewHolder.timeTv.setText(strViewTime);
		viewHolder.nameTv.setText(creditRecord.creditsName);
		return convertView;
	}
	
	private void onItemsChanged() {
		
	}

	
	
	
}
