/*
 * Shows a list of ItemSpec entries, each as a row with its name and description text.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.ItemSpec;

import java.util.List;

public class TagListAdapter extends BaseAdapter {

	/**
	 * Public, and replaceable through setItems without any notification. A null list reports zero
	 * rows.
	 */
	public List<ItemSpec> items = null;
	private Context context = null;

	public TagListAdapter(Context context,List<ItemSpec> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<ItemSpec> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects a non-null list and a position below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tag_listitem, parent, false);
			viewHolder = new TagViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);
			// The holder is cached on the row so that recycled views reuse the two text views.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TagViewHolder) convertView.getTag();
		}
		// Each bind overwrites both texts, so nothing from a recycled row's earlier item remains.
		ItemSpec itemSpec = items.get(position);
		viewHolder.nameView.setText(itemSpec.name);
		viewHolder.descView.setText(itemSpec.desc);
		return convertView;
	}

	static class TagViewHolder {
		public TextView nameView;
		public TextView descView; 
	}
}
