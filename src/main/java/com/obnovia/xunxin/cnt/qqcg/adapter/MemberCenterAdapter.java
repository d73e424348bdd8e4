/*
 * Builds a member-centre menu from parallel label and icon arrays. Position 1 is a row of three
 * order shortcuts, and every other shown position is an icon-plus-label setting row. The adapter
 * itself listens for clicks on the shortcut row, and each shortcut calls openMemberOrder with its
 * own flag. That method starts MemberOrderActivity for the store found by getStoreId and, when the
 * network is up, starts a sync for that store. labels, icons and entries share indexes, so they
 * must stay the same length.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MemberOrderActivity;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.session.AccountManager2;

import java.util.ArrayList;
import java.util.List;

public class MemberCenterAdapter extends BaseAdapter implements View.OnClickListener {
	
	Context context;
	final int viewTypeChoose = 1;
	final int viewTypeSetting = 2;
	String[] labels;
	List<String> entries = new ArrayList<String>();
	/**
	 * Index 1 holds 0 because the shortcut row at that position shows no icon. The blank label at
	 * the same index in labels fills the same slot.
	 */
	int[] icons = { R.drawable.order, 0, R.drawable.collection, 
			R.drawable.present, R.drawable.coupon,R.drawable.money, R.drawable.address_set, R.drawable.shop_news };
	
	public MemberCenterAdapter(Context context) {
		this.context = context;
		labels = new String[] { context.getString(R.string.wodedingdan), "", context.getString(R.string.wodeshoucang), 
				context.getString(R.string.wdjlp), context.getString(R.string.wdyhq),
				context.getString(R.string.wodeyue), context.getString(R.string.wodedizhi), context.getString(R.string.pingtaikefu)};
		// entries only supplies the row count and the getItem values, so it holds one blank string
		// per label.
		for (int i = 0; i < labels.length; i++) {
			entries.add("");
		}
	}

	/**
	 * Starts the order screen first, then calls runSyncAction with the store id and 1, but only if
	 * the network is connected.
	 */
	public void openMemberOrder(String flag) {
		Intent intent = buildStoreIntent();
		intent.putExtra("flag", flag);
		intent.setClass(context, MemberOrderActivity.class);
		context.startActivity(intent);
		if (NetworkUtils.isNetworkConnected(context.getApplicationContext()))
			XunXinApplication.runSyncAction(getStoreId(), 1);
	}
	
	public Intent buildStoreIntent(){
		return CntUtils.newStoreIntent(getStoreId());
	}

	@Override
	public int getCount() {
		// One less than the entry count. With 8 labels only positions 0 to 6 are shown, so the
		// last label and icon are never bound.
		return entries.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (position == 1) {
			viewType = viewTypeChoose;
		} else {
			viewType = viewTypeSetting;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Returns 8 for the current arrays. The two types in use, 1 and 2, stay below this count
		// as the ListView requires.
		return entries.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ChooseViewHolder chooseViewHolder = null;
		SettingViewHolder settingViewHolder = null;
		if (convertView == null) {
			// Rows are inflated without a parent. The three shortcut rows get this adapter as
			// their click listener once, when the row is inflated.
			if (type == viewTypeChoose) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_choose_item, null);
				chooseViewHolder = new ChooseViewHolder();
				chooseViewHolder.paymentRow = (RelativeLayout)convertView.findViewById(R.id.rl_payment);
				chooseViewHolder.paymentRow.setOnClickListener(this);
				chooseViewHolder.goodsRow = (RelativeLayout)convertView.findViewById(R.id.rl_goods);
				chooseViewHolder.goodsRow.setOnClickListener(this);
				chooseViewHolder.afterSaleRow = (RelativeLayout)convertView.findViewById(R.id.rl_after_sale);
				chooseViewHolder.afterSaleRow.setOnClickListener(this);
				convertView.setTag(chooseViewHolder);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_setting_item, null);
				settingViewHolder = new SettingViewHolder();
				settingViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				settingViewHolder.descView = (TextView) convertView.findViewById(R.id.tv_next_desc);
				settingViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(settingViewHolder);
			}
		} else {
			if (type == viewTypeChoose) {
				chooseViewHolder = (ChooseViewHolder) convertView.getTag();
			} else {
				settingViewHolder = (SettingViewHolder) convertView.getTag();
			}
		}
		// Only setting rows bind data. Position 0 gets the ckqbdd description, position 3 keeps
		// whatever description its view already has, and every other position is cleared.
		if (type != viewTypeChoose) {
			if (position == 0) {
				settingViewHolder.descView.setText(R.string.ckqbdd);
			} else {
				if (position != 3) {
					settingViewHolder.descView.setText("");
				}
			}
			// icons and labels are indexed by position directly. This lines up because the
			// shortcut row's slot at index 1 never reaches this branch.
			settingViewHolder.iconView.setImageResource(icons[position]);
			settingViewHolder.nameView.setText(labels[position]);
		}
		return convertView;
	}

	class ChooseViewHolder {
		RelativeLayout paymentRow;
		RelativeLayout goodsRow;
		RelativeLayout afterSaleRow;
	}

	class SettingViewHolder {
		ImageView iconView;
		TextView descView;
		TextView nameView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_payment:
			openMemberOrder("payment");
			break;
		case R.id.rl_goods:
			openMemberOrder("goods");
			break;
		case R.id.rl_after_sale:
			openMemberOrder("afterSale");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads store_id from the hosting Activity's intent and returns an empty string when it is
	 * missing or empty. If the cast or the lookup throws, for example because the context is not
	 * an Activity, the account manager's store id is returned as text instead.
	 */
	public String getStoreId() {
		try{
			String store_id = ((Activity)context).getIntent().getStringExtra("store_id");
			return StringUtils2.isEmptyOrNull(store_id) ?  "" : store_id;
		}catch(Exception e){
			return AccountManager2.getInstance().getStoreId()+"";
		}
	}
	
}
