/*
 * Shows a grid of SelectItem entries, each as an icon with a label, from a list the caller passes
 * in with setItems. The list starts empty, so the grid shows nothing until then. setItems does not
 * notify the grid, so the caller triggers any refresh.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * grid数据适配器
 * 
 */
public class AttachmentGridAdapter extends BaseAdapter {

	private Context context;
	private List<SelectItem> items = new ArrayList<SelectItem>();

	public AttachmentGridAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<SelectItem> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * No row object is exposed: getItem gives null and getItemId gives 0 for every position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		SelectItem item = items.get(position);

		// A new cell is inflated on every call and convertView is ignored. As a result, no
		// recycled cell can carry another item's icon or label.
		convertView = LayoutInflater.from(this.context).inflate(
				R.layout.gridview_item, parent, false);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_attachment_item);
		TextView textView = (TextView) convertView.findViewById(R.id.tv_attachment_name);

		imageView.setImageDrawable(item.icon);
		textView.setText(item.label);
		return convertView;
	}
}
