/*
 * Shows a read-only list of MjItem entries, each row showing the item's mjTypeName as a tag and
 * its discountsName as the name. The list is held by reference and may be null, in which case
 * getCount reports no rows.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.MjItem;

import java.util.List;

public class MjSalesAdapter extends BaseAdapter {
	public List<MjItem> items = null;
	private Context context = null;

	public MjSalesAdapter(Context context, List<MjItem> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the list view itself.
	 */
	public void setItems(List<MjItem> items){
		this.items = items;
	}
	
	@Override
	public int getCount() {
		
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Reads the list directly, so this needs a non-null list and a position inside it.
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row to it.
			convertView = LayoutInflater.from(context).inflate(R.layout.mj_sales_item, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.tagText = (TextView)convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MjItem item = items.get(position);	
		holder.tagText.setText(item.mjTypeName);
		holder.nameText.setText(item.discountsName);
		return convertView;
	}
	
	static class ViewHolder{
		public TextView nameText,tagText;
	}
}
