/*
 * Lists map points of interest, each with a name, an address and a checkbox that is ticked only on
 * the row at selectedIndex. Callers change the selection with setSelectedIndex or replace the list
 * with setPois, which also resets the selection to the first row. Neither method redraws the list,
 * so notifyDataSetChanged is needed afterwards.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

public class PoiListAdapter extends BaseAdapter{
	
	private List<PoiInfo> pois;
	private Context context;
	
	public PoiListAdapter(Context context,ArrayList<PoiInfo> pois) {
		this.context = context;
		this.pois = pois;
	}
	
	private int selectedIndex = 0;
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		// pois must not be null. The list given to the constructor or to setPois is used directly,
		// without a copy.
		return pois.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself rather than the PoiInfo, and getItemId always returns 0.
		// Callers that want the place use getPois().
		return index;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder viewHolder;
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.map_edit_list_item, null);
    		viewHolder = new PoiViewHolder();
    		viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_title);
    		viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_content);
    		viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.iv_check_state);
    		convertView.setTag(viewHolder);
		} else {
			viewHolder = (PoiViewHolder) convertView.getTag();
		}
    	viewHolder.nameView.setText(pois.get(position).name);
    	viewHolder.addressView.setText(pois.get(position).address);
    	
    	if(selectedIndex == position){
    		viewHolder.checkBox.setChecked(true);
    	}else{
    		viewHolder.checkBox.setChecked(false);
    	}
		return convertView;
	}

	public class PoiViewHolder {
		
		public TextView nameView;
		
		public TextView addressView;
		
		public CheckBox checkBox;
	}
	
	public List<PoiInfo> getPois(){
		return pois;
	}
	
	public void setPois(List<PoiInfo> pois){
		this.selectedIndex = 0;
		this.pois = pois;
	}
}
