/*
 * Feeds a list of plain strings to a list view, one TextView per row inflated from
 * item_history_tv, and recycles rows through a ViewHolder kept in the tag. Callers replace the
 * whole content with setItems, which also redraws the view.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryTagAdapter extends BaseAdapter {
	private Context context;
	private List<String> items = new ArrayList<String>();

	public HistoryTagAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the given strings into the adapter's own list instead of keeping the caller's
	 * reference, so later changes to the caller's list appear only after another setItems call;
	 * null just empties the list.
	 */
	public void setItems(List<String> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? "" : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_history_tv, null);
			holder = new ViewHolder();
			holder.tagText = (TextView) view.findViewById(R.id.tv_tag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tagText.setText(items.get(position));
		return view;
	}

	static class ViewHolder {
		TextView tagText;
	}
}
