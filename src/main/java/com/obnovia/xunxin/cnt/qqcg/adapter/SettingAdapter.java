/*
 * Shows four setting rows labelled from string resources. Rows 0 and 1 show an on or off switch
 * image that mirrors the vibrate and ring flags in UserSession, and the remaining rows show only a
 * forward arrow. Tapping a switch image flips the matching flag, and notifyDataSetChanged makes
 * getView redraw the row with the other image.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

public class SettingAdapter extends BaseAdapter {

	/**
	 * The order carries meaning: getView ties position 0 to the vibrate flag and position 1 to the
	 * ring flag.
	 */
	String[] labels;
	Context context;

	public SettingAdapter(Context context){
		this.context = context;
		labels = new String[]{context.getString(R.string.zhengdongmoshi),
		context.getString(R.string.lingshengmoshi),
		context.getString(R.string.duoyuyan),
		context.getString(R.string.guangyuwomen)};
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int i) {
		return labels[i];
	}

	@Override
	public long getItemId(int i) {
		// The index doubles as the id.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		SettingHolder holder = null;
		if(view == null){
			holder = new SettingHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_setting, null);
			holder.label = (TextView)view.findViewById(R.id.tv_set_item);
			holder.nextArrow = (ImageView)view.findViewById(R.id.iv_next);
			holder.closeSwitch = (ImageView)view.findViewById(R.id.iv_close);
			holder.openSwitch = (ImageView)view.findViewById(R.id.iv_open);
			view.setTag(holder);
		}else{
			holder = (SettingHolder)view.getTag();
		}

		// Every branch sets all three images, so a recycled row never keeps a stale switch or
		// arrow.
		if(position == 0){
			holder.nextArrow.setVisibility(View.GONE);
			if(UserSession.getInstance().isVibrateEnabled()){
				holder.openSwitch.setVisibility(View.VISIBLE);
				holder.closeSwitch.setVisibility(View.GONE);
			}else{
				holder.openSwitch.setVisibility(View.GONE);
				holder.closeSwitch.setVisibility(View.VISIBLE);
			}
		}else if(position == 1){
			holder.nextArrow.setVisibility(View.GONE);
			if(UserSession.getInstance().isRingEnabled()){
				holder.openSwitch.setVisibility(View.VISIBLE);
				holder.closeSwitch.setVisibility(View.GONE);
			}else{
				holder.openSwitch.setVisibility(View.GONE);
				holder.closeSwitch.setVisibility(View.VISIBLE);
			}
		}else{
			holder.openSwitch.setVisibility(View.GONE);
			holder.closeSwitch.setVisibility(View.GONE);
			holder.nextArrow.setVisibility(View.VISIBLE);
		}

		holder.label.setText(labels[position]);

		// openSwitch is visible while the flag is on, so tapping it turns the flag off, and
		// closeSwitch does the reverse. On rows other than 0 and 1 both images are hidden, and a
		// call there would change nothing but still redraw.
		holder.openSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(position == 0){
					UserSession.getInstance().setVibrateEnabled(false);
				}else if(position == 1){
					UserSession.getInstance().setRingEnabled(false);
				}
				notifyDataSetChanged();
			}
		});

		holder.closeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(position == 0){
					UserSession.getInstance().setVibrateEnabled(true);
				}else if(position == 1){
					UserSession.getInstance().setRingEnabled(true);
				}

				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Holds the cached child views for one row; it is stored as the row's tag.
	 */
	class SettingHolder{
		TextView label;
		ImageView closeSwitch;
		ImageView openSwitch;
		ImageView nextArrow;
	}
}
