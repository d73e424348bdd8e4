/*
 * Shows discounted goods as rows with a name, a price prefixed by the account's currency symbol,
 * and a 90 by 90 thumbnail from the first figure URL. Each time a row is bound, getView parses the
 * item's figure URLs and stores them back on the item. A null list passed to the constructor or to
 * setItems is ignored, leaving the previous list, or the initial empty one, in place.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.ActiveGoods;
import app.session.AccountManager2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RushGoodsAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound by the current
	 * call.
	 */
	private RushViewHolder holder = new RushViewHolder();
	private DecimalFormat priceFormat;
	Context context;
	ActiveGoods currentItem = null;
	List<ActiveGoods> items = new ArrayList<ActiveGoods>();
	public RushGoodsAdapter(Context context, List<ActiveGoods> actGoods) {
		inflater = LayoutInflater.from(context);
		if(actGoods != null)
			this.items = actGoods;
		displayOptions = XunXinApplication.getDelayedGoodsOptions();
		priceFormat = new DecimalFormat("0.00");
		// DOWN truncates rather than rounds, so 12.349 formats as 12.34.
		priceFormat.setRoundingMode(RoundingMode.DOWN);
		this.context = context;
	}
	
	public void setItems(List<ActiveGoods> actGoods){
		if(actGoods != null)
			this.items = actGoods;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ActiveGoods at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.store_rush_item, null);
			holder = new RushViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.rush_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.now_price);
			holder.imageView = (ImageView) convertView.findViewById(R.id.rush_img);
			convertView.setTag(holder);
		}else{
			holder = (RushViewHolder) convertView.getTag();
		}	
		
		// A position past the end of the list leaves the row as it was inflated or recycled.
		if (items.size() > position) {
			currentItem = items.get(position);
			holder.priceView.setText(AccountManager2.getInstance().getCurrencySymbol() + currentItem.newPrice);
			holder.nameView.setText(currentItem.goodsName);
			
			List<String> figuerUrls = new ArrayList<String>();
			// If parsing throws JSONException, the list stays empty, the default goods image is
			// shown, and figureUrls on the item is left unchanged.
			try {
				figuerUrls = currentItem.parseFigures();
				currentItem.figureUrls = figuerUrls;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(figuerUrls != null && figuerUrls.size() > 0)
				Utils.loadImageOnWHdp(context, figuerUrls.get(0), holder.imageView, displayOptions,90,90);
			else
				holder.imageView.setImageResource(R.drawable.commom_goods);
		}
		
		return convertView;
	}
	
	private static class RushViewHolder {
		TextView  nameView;
		TextView  priceView;
		ImageView imageView;
	}
}
