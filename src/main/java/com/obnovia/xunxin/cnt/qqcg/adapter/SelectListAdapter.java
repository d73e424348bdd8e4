/*
 * Shows each StoreType's storeTypeName as a one-line text row from select_list_item, keeping the
 * found TextView in a holder in the view tag so recycled rows skip the lookup.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.StoreType;

import java.util.ArrayList;
import java.util.List;

public class SelectListAdapter extends BaseAdapter {

	/**
	 * Starts empty so the adapter can be attached before setItems.
	 */
	private List<StoreType> items = new ArrayList<StoreType>();
	private Context context;

	public SelectListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setItems(List<StoreType> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// view here.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_list_item, parent, false);
			holder = new SelectViewHolder();
			holder.numberView = (TextView) convertView.findViewById(R.id.xunxin_number);
			convertView.setTag(holder);
		} else {
			holder = (SelectViewHolder) convertView.getTag();
		}

		StoreType mg = items.get(position);
		holder.numberView.setText(String.valueOf(mg.storeTypeName));
		return convertView;
	}

	public final class SelectViewHolder {
		public TextView numberView;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<StoreType> getItems() {
		return items;
	}
}
