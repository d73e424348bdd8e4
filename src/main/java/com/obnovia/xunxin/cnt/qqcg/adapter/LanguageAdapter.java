/*
 * Lists languages, one row each with a name and a check marker whose image depends on the item's
 * isSelect flag. The constructor keeps the caller's list itself, so selection changes made to
 * those items show once notifyDataSetChanged is called. The list must be non-null for getCount to
 * work. Rows are reused through a LanguageViewHolder kept in the view's tag.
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
import app.bean.LanguageBean;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {

	Context context;
	
	List<LanguageBean> items = new ArrayList<LanguageBean>();
	
	public LanguageAdapter (Context context, List<LanguageBean> items){
		
		this.context = context;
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
		
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder viewHolder;
		
		if(convertView == null){
			
			viewHolder = new LanguageViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.language_item, null);
			
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_item);
			
			viewHolder.checkImage = (ImageView)convertView.findViewById(R.id.is_select);
			
			convertView.setTag(viewHolder);
		}
		else{
			
			viewHolder = (LanguageViewHolder)convertView.getTag();
			
		}
		LanguageBean item = items.get(position);
		
		// Only the value 1 counts as selected; any other value gets the unselected image. Both
		// branches set a drawable, so a recycled row never keeps the previous item's marker.
		if(item.isSelect == 1){
			
			viewHolder.checkImage.setBackgroundResource(R.drawable.yuyan_xaunzhong);
			
		}
		else{
			
			viewHolder.checkImage.setBackgroundResource(R.drawable.yuyan_weixaunzhong);
			
		}
		viewHolder.nameText.setText(item.name);
		
		return convertView;
	}

	class LanguageViewHolder{
		
		TextView nameText;
		
		ImageView checkImage;
		
	}
}
