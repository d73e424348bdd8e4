/*
 * Produces a fixed six rows, each a freshly inflated or recycled storelist_item layout with no
 * per-row data bound to it. Either constructor stores the context used for inflation.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter3 extends BaseAdapter {

	private Context context;

	private List<String> items;


	public StoreListAdapter3(Context context,String address) {

		this.context = context;


	}

	@Override
	public int getCount() {

		// The count is constant and does not depend on items.
		return 6;

	}

	@Override
	public Object getItem(int position) {

		return items.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreViewHolder viewHolder;
		// The holder carries no views, so the tag only marks the row as already inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.storelist_item, null);
			viewHolder = new StoreViewHolder();

			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StoreViewHolder) convertView.getTag();
		}


		return convertView;
	}

	static class StoreViewHolder {

		
	}

	  public StoreListAdapter3(Context context) {

	        this.context = context;

	        this.items = new ArrayList<String>();
	    
	    }


}
