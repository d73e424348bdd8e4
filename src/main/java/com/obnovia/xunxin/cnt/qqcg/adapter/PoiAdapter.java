/*
 * Shows Baidu map search results as single-line rows, each displaying the PoiInfo address, reusing
 * row views through a tag holder.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends BaseAdapter {

	/**
	 * Starts empty and is never set to null, so getCount can call size directly.
	 */
	private List<PoiInfo> pois = new ArrayList<PoiInfo>();
	private Context context = null;
	
	public PoiAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null argument is ignored and the earlier list kept; notifyDataSetChanged is not called
	 * here.
	 */
	public void setPois(List<PoiInfo> pois) {
		if (pois != null)
			this.pois = pois;
	}
	
	@Override
	public int getCount() {
		return pois.size();
	}

	@Override
	public Object getItem(int position) {
		return pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class PoiViewHolder {
		TextView titleTv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.single_item, parent, false);
			viewHolder = new PoiViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PoiViewHolder) convertView.getTag();
		}
		PoiInfo info = pois.get(position);
		// The row shows the address field of the result, not its name.
		viewHolder.titleTv.setText(info.address);
		return convertView;
	}

}
