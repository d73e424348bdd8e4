/*
 * Fills a home-page list where each row holds up to two goods side by side, taken from the first
 * two subItems of a HomeModuleBean. getView reuses a row only when its tag is a GoodsViewHolder;
 * otherwise it inflates a new one, then calls bind. bind sizes each image to a square of half the
 * screen width and loads it. It picks which prices to show and strike through, and starts
 * GoodsDetailActivity with the goods when a slot is tapped.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.GoodsBean2;
import app.bean.HomeModuleBean;
import app.session.AccountManager2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import app.util.SystemUtil;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set on every getView call, so getPosition reports the position most recently bound, not the
	 * one being tapped.
	 */
	private int position;
	private List<HomeModuleBean> goodsList;
	private DisplayImageOptions options;

	public GoodsAdapter(Context context) {
		super();
		this.context = context;
		options = XunXinApplication.getDelayedHomeOptions();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		// Positions past the end of the list return the offered view unchanged, which may be null.
		if (goodsList.size() <= position) {
			return convertView;
		}
		HomeModuleBean moduleBean = goodsList.get(position);
		GoodsViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			// No parent is passed to inflate, so the root layout params of the item layout are not
			// applied from a parent.
			convertView = inflater.inflate(R.layout.mall_home_goods_item, null);
			holder = new GoodsViewHolder(convertView);
			convertView.setTag(holder);
		} else if (convertView.getTag().getClass()
				.equals(GoodsViewHolder.class)) {
			holder = (GoodsViewHolder) convertView.getTag();
		} else {
			// A recycled view tagged with some other holder class cannot be rebound here, so a
			// short toast is shown and a fresh row is inflated and tagged.
			Toast.makeText(context, "ThemeHolder", Toast.LENGTH_SHORT).show();
			convertView = inflater.inflate(R.layout.mall_home_goods_item, null);
			holder = new GoodsViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder.bind(moduleBean);
		return convertView;
	}

	/**
	 * Only delegates to the base class; the list is read again from goodsList on the next getView
	 * calls.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setGoods(List<HomeModuleBean> goodsList) {
		this.goodsList = goodsList;
	}
	
	public int getPosition() {
		return position;
	}

	/**
	 * Inner class, so its click listeners can use the adapter's context to start the detail
	 * screen.
	 */
	public class GoodsViewHolder {

		private RelativeLayout goodsItem1;
		private TextView newPrice1;
		private TextView pv1;
		private TextView oldPrice1;
		private TextView desc1;
		private ImageView icon1;

		private RelativeLayout goodsItem2;
		private TextView newPrice2;
		private TextView pv2;
		private TextView oldPrice2;
		private TextView desc2;
		private ImageView icon2;

		public GoodsViewHolder(View view) {
			if (view != null) {
				goodsItem1 = (RelativeLayout) view
						.findViewById(R.id.goods_item1);
				newPrice1 = (TextView) view
						.findViewById(R.id.tv_new_price1);
				oldPrice1 = (TextView) view
						.findViewById(R.id.tv_old_price1);
				pv1 = (TextView) view
						.findViewById(R.id.tv_pv1);
				desc1 = (TextView) view.findViewById(R.id.tv_desc1);
				icon1 = (ImageView) view.findViewById(R.id.iv_icon1);

				goodsItem2 = (RelativeLayout) view
						.findViewById(R.id.goods_item2);
				newPrice2 = (TextView) view
						.findViewById(R.id.tv_new_price2);
				oldPrice2 = (TextView) view
						.findViewById(R.id.tv_old_price2);
				pv2 = (TextView) view
						.findViewById(R.id.tv_pv2);
				desc2 = (TextView) view.findViewById(R.id.tv_desc2);
				icon2 = (ImageView) view.findViewById(R.id.iv_icon2);
			}
		}

		/**
		 * Slot one is filled when there is at least one sub-item and slot two when there are at
		 * least two; slot two is hidden without a second sub-item, and slot one is not touched
		 * without a first.
		 */
		public void bind(HomeModuleBean moduleBean) {
			if (moduleBean.subItems.size() > 0) {
				final GoodsBean2 goodsBean = moduleBean.subItems.get(0);
				// The listener captures this goods bean, so each rebind replaces it and a tap
				// opens the goods currently shown. The intent carries the store id, isActive set
				// to true and the bean under "goodsBean".
				goodsItem1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("goodsBean", goodsBean);
						Intent intent = new Intent(context,
								GoodsDetailActivity.class);
						intent.putExtra("store_id", AccountManager2.getInstance()
								.getStoreId());
						intent.putExtra("isActive", true);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				});
				desc1.setText(goodsBean.goodsName);
				// The icon becomes a square half the screen wide, one column of the two-slot row.
				int width = SystemUtil.getScreenWidth(context) / 2;
				LayoutParams para = icon1.getLayoutParams();
				para.width = width;
				para.height = width;
				icon1.setLayoutParams(para);
				// Only the first image URL is loaded; with no URLs the icon keeps whatever it
				// showed before.
				if (goodsBean.getImageUrls() != null
						&& goodsBean.getImageUrls().size() != 0) {
					Utils.loadImageOnScale(context, goodsBean.getImageUrls()
							.get(0), icon1, options, 1.0, 0.3);

				}
				// Goods with a spec list or specOpen equal to 1 show only getDisplayPrice, and the
				// old-price view is hidden.
				if (goodsBean.getSpecList().size() > 0 || goodsBean.specOpen == 1) {
					newPrice1.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ goodsBean.getDisplayPrice());
					oldPrice1.setVisibility(View.GONE);
				} else {
					// The lower of priceInfo.newPrice and price is shown as the current price and
					// the higher one as the struck-through old price. With price 100 and newPrice
					// 80, the row shows 80 and a struck 100.
					if (goodsBean.priceInfo.newPrice < goodsBean.price) {
						newPrice1.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.priceInfo.newPrice));

						oldPrice1.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.price));
						// The strike flag is ORed into the existing paint flags, so other paint
						// flags on the view are kept.
						oldPrice1.getPaint().setFlags(
								oldPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						oldPrice1.setVisibility(View.VISIBLE);

					} else if (goodsBean.priceInfo.newPrice > goodsBean.price) {
						// Mirror case: with price 100 and newPrice 120, the row shows 100 and a
						// struck 120.
						newPrice1.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.price));

						oldPrice1.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.priceInfo.newPrice));
						oldPrice1.getPaint().setFlags(
								oldPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						oldPrice1.setVisibility(View.VISIBLE);

					} else {
						// Equal prices show a single price and hide the old-price view.
						newPrice1.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.priceInfo.newPrice));
						oldPrice1.setVisibility(View.GONE);
					}
				}
				// PV is written only when the account setting returns 1; otherwise pv1 is not
				// touched here.
				if (AccountManager2.getInstance().getPvShowCtrlInt() == 1) {
					DecimalUtil.displeyPV(goodsBean.getGoodsPv(), pv1);
				}
			}
			// INVISIBLE rather than GONE keeps the second slot's space, so a lone first item stays
			// at half width.
			goodsItem2.setVisibility(moduleBean.subItems.size() > 1 ? View.VISIBLE : View.INVISIBLE);
			if (moduleBean.subItems.size() > 1) {
				// Same binding as slot one, applied to the second sub-item and the slot-two views.
				final GoodsBean2 goodsBean = moduleBean.subItems.get(1);
				goodsItem2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("goodsBean", goodsBean);
						Intent intent = new Intent(context,
								GoodsDetailActivity.class);
						intent.putExtra("store_id", AccountManager2.getInstance()
								.getStoreId());
						intent.putExtra("isActive", true);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				});
				desc2.setText(goodsBean.goodsName);

				int width = SystemUtil.getScreenWidth(context) / 2;
				LayoutParams para = icon2.getLayoutParams();
				para.width = width;
				para.height = width;
				icon2.setLayoutParams(para);
				if (goodsBean.getImageUrls() != null
						&& goodsBean.getImageUrls().size() != 0) {
					Utils.loadImageOnScale(context, goodsBean.getImageUrls()
							.get(0), icon2, options, 1.0, 0.3);
				}
				if (goodsBean.getSpecList().size() > 0 || goodsBean.specOpen == 1) {
					newPrice2.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ goodsBean.getDisplayPrice());
					oldPrice2.setVisibility(View.GONE);
				} else {
					if (goodsBean.priceInfo.newPrice < goodsBean.price) {
						newPrice2.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.priceInfo.newPrice));
						oldPrice2.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.price));
						oldPrice2.getPaint().setFlags(
								oldPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						oldPrice2.setVisibility(View.VISIBLE);

					} else if (goodsBean.priceInfo.newPrice > goodsBean.price) {
						newPrice2.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.price));
						oldPrice2.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.priceInfo.newPrice));
						oldPrice2.getPaint().setFlags(
								oldPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						oldPrice2.setVisibility(View.VISIBLE);

					} else {
						newPrice2.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goodsBean.priceInfo.newPrice));
						oldPrice2.setVisibility(View.GONE);
					}
				}
				if (AccountManager2.getInstance().getPvShowCtrlInt() == 1) {

					DecimalUtil.displeyPV(goodsBean.getGoodsPv(), pv2);
				}
			}
		}
	}

	public interface OnGoodsActionListener {
		void onItemAction(int key, String category, String actionKey,
				String goodsId);
	}

}
