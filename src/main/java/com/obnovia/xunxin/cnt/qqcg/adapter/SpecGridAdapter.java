/*
 * Draws goods specifications as cells of a ColumnGridAdapter grid, passing 3 to the superclass.
 * Each cell's look follows the spec's checked flag: the selected background with white text,
 * otherwise the plain background with black text. selectedPosition is only stored and returned by
 * its accessors; getView reads checked on each spec instead.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.lib.view.dsgv.ColumnGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.R;
import app.bean.GoodsSpec;

import java.io.File;
import java.util.List;

public class SpecGridAdapter extends ColumnGridAdapter {

	private List<GoodsSpec> specs;
	private LayoutInflater inflater = null;
	private int selectedPosition;
	
	public SpecGridAdapter(Context context, List<GoodsSpec> list, SpecSelectListener listener) {
		super(context, list, 3);
		// Keeps the caller's list itself, so changes to a spec's checked flag show once the grid
		// is redrawn.
		specs = list;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
	public static interface SpecSelectListener {
		public abstract void onSpecSelected(int pos);
		public abstract void onSpecRemoved(int pos);
		public abstract void onFileChosen(File file);
	}
	
	private static class SpecViewHolder {
		public RelativeLayout specBg;
		public TextView specName;
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty grid.
		return specs != null ? specs.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecViewHolder viewHolder = null;
		View view = null;

		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the view, which the grid does itself.
			view = inflater.inflate(R.layout.goods_spec_item, parent, false);
			viewHolder = new SpecViewHolder();
			viewHolder.specBg = (RelativeLayout) view.findViewById(R.id.spec_bg);
			viewHolder.specName = (TextView) view.findViewById(R.id.spec_name);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (SpecViewHolder) view.getTag();
		}

		GoodsSpec spec = specs.get(position);

		if(spec.checked){
			viewHolder.specBg.setBackgroundResource(R.drawable.goods_spec_bg_selected);
			viewHolder.specName.setTextColor(Color.rgb(255, 255, 255));
		}else{
			viewHolder.specBg.setBackgroundResource(R.drawable.goods_spec_bg);
			viewHolder.specName.setTextColor(Color.rgb(0, 0, 0));
		}
		viewHolder.specName.setText(spec.name);

		return view;
	}
}
