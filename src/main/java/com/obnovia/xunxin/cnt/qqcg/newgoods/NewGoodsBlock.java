/*
 * Builds a home-page block that shows up to two recommended goods from a JSON config, plus a title
 * and a link to the full new-goods screen. The constructor parses the config once into a capped
 * list of items. getLayoutId picks an empty layout when that list is empty. bindView sizes the one
 * or two square cards from the screen width, fills in image, name and price, and wires taps that
 * load the goods record from GoodsDao and open the detail screen.
 */
package com.obnovia.xunxin.cnt.qqcg.newgoods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.SystemUtil;
import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.SalesNewGoodsActivity;
import com.obnovia.xunxin.cnt.qqcg.diygoods.DiyGoodsItem;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsBlock extends BaseModule {

	private String title = "新品推荐";
	/**
	 * Caps how many entries of goods_list are parsed; it stays 0 when goods_num is absent, so then
	 * no goods are kept and the empty layout is used.
	 */
	public int goodsCount = 0;

	private List<DiyGoodsItem> goods = new ArrayList<>();

	public NewGoodsBlock(JSONObject jo) {
		try {
			if (!jo.isNull("title_name")) {
				title = jo.getString("title_name");
			}
			if (!jo.isNull("goods_num")) {
				goodsCount = jo.getInt("goods_num");
			}
			JSONArray jsonArray = new JSONArray();
			if (!jo.isNull("goods_list")) {
				jsonArray = jo.getJSONArray("goods_list");
			}
			// Stops at goodsCount, e.g. goods_num 2 with five entries in goods_list keeps items 0
			// and 1 only; a missing goods_list leaves the empty array, so the loop does not run.
			for (int i = 0; i < jsonArray.length(); ++i) {
				if (i >= goodsCount) {
					break;
				}
				DiyGoodsItem item = new DiyGoodsItem(jsonArray.getJSONObject(i));
				goods.add(item);
			}
		} catch (JSONException e) {
			// Parsing stops at the first bad field; values and goods read before it are kept and
			// the rest keep their defaults.
			e.printStackTrace();
		}

	}

	@Override
	public int getLayoutId() {
		// An empty list selects empty_view, and bindView then returns before touching any card
		// views.
		if (goods.size() == 0) {
			return R.layout.empty_view;
		} else {
			return R.layout.item_diy_goods_new;
		}
	}

	@Override
	public void bindView(ViewHolder viewHolder, final Context context) {
		if (context == null) {
			return;
		}
		// Nothing to bind when no goods were parsed, matching the empty layout chosen in
		// getLayoutId.
		if(goods.size()==0){
			return;
		}
		int screenWidth = Utils.getScreenWidth(context);
		RelativeLayout itemRl = (RelativeLayout) viewHolder.getView(R.id.new_goods_item_ll);
		ImageView icon = (ImageView) viewHolder.getView(R.id.iv_new_goods_recommend_icon);
		ImageView iconS = (ImageView) viewHolder.getView(R.id.iv_new_goods_recommend_icon_s);
		TextView name = (TextView) viewHolder.getView(R.id.tv_new_goods_recommend_name);
		TextView price = (TextView) viewHolder.getView(R.id.tv_new_goods_recommend_price);

		RelativeLayout itemRl1 = (RelativeLayout) viewHolder.getView(R.id.new_goods_item_ll1);
		ImageView icon1 = (ImageView) viewHolder.getView(R.id.iv_new_goods_recommend_icon1);
		ImageView iconS1 = (ImageView) viewHolder.getView(R.id.iv_new_goods_recommend_icon_s1);
		TextView name1 = (TextView) viewHolder.getView(R.id.tv_new_goods_recommend_name1);
		TextView price1 = (TextView) viewHolder.getView(R.id.tv_new_goods_recommend_price1);


		TextView moreGoods = (TextView) viewHolder.getView(R.id.tv_more_new_goods_recommed);
		// The "more" link always opens the new-goods list for the store currently held by
		// AccountManager2, whatever the number of goods.
		moreGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = CntUtils.newStoreIntent(context, SalesNewGoodsActivity.class, AccountManager2.getInstance().getStoreIdString());
				context.startActivity(in);
			}
		});

		TextView textTitle = (TextView) viewHolder.getView(R.id.new_goods_recommend);
		textTitle.setText(title);


		if (goods.size() > 0) {
			ViewGroup.LayoutParams lp0 = itemRl.getLayoutParams();
			// Makes the card square at screen width minus 22dp, e.g. a 1080px screen at density 3
			// gives 1080 - 66 = 1014px per side.
			lp0.width = screenWidth - SystemUtil.dpToPx(context, 22);
			lp0.height = lp0.width;
			itemRl.setLayoutParams(lp0);
			//宝贝
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			// The image is 12dp narrower than its card (34dp vs 22dp), e.g. 1080 - 102 = 978px
			// square on the same screen.
			lp.width = screenWidth - SystemUtil.dpToPx(context, 34);
			lp.height = lp.width;
			icon.setLayoutParams(lp);
			final DiyGoodsItem good0 = goods.get(0);
			Utils.loadImageOnScale(context, good0.mainImageUrl, icon, XunXinApplication.getGoodsOptions(), 1.0, 0.6);
			// The same main image goes into both image views, with a different last scale argument
			// for the smaller one.
			Utils.loadImageOnScale(context, good0.mainImageUrl, iconS, XunXinApplication.getGoodsOptions(), 1.0, 0.3);
			TextView priceLeft = (TextView) viewHolder.getView(R.id.tv_new_goods_recommend_price_left);
			TextView priceLeft1 = (TextView) viewHolder.getView(R.id.tv_new_goods_recommend_price_left1);


			name.setText(good0.goodsName);
			// When prices are hidden for the account, the hide description replaces the price and
			// the currency prefix is blanked; otherwise the prefix is the account's currency
			// symbol.
			if (AccountManager2.getInstance().getPriceIsHide() == 1) {//价格不显示
				price.setText(AccountManager2.getInstance().getPriceHideDesc());
				priceLeft.setText("");
			} else {
				price.setText(good0.newPrice);
				priceLeft.setText(AccountManager2.getInstance().getCurrencySymbol());
			}

			itemRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that arrive before SystemUtil.isShortIntervalPassed() allows are
					// ignored.
					if (!SystemUtil.isShortIntervalPassed()) {
						return;
					}
					if (goods.size() > 0) {

						// Reads the item from the list at tap time rather than using good0; the id
						// string must parse as a long.
						long goodsId = Long.valueOf(goods.get(0).goodsId);
						GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);
						Bundle bundle = new Bundle();
						// When the local record is flagged as not found, only the id is passed;
						// otherwise the whole record is passed under "goodsBean".
						if (goodsBean.notFound == 1) {
							bundle.putString("goods_id", goodsId + "");
						} else {
							bundle.putSerializable("goodsBean", goodsBean);
						}
						Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});


			// Only the first two goods are ever shown, even if goodsCount allows more; the second
			// card repeats the first card's sizing and binding.
			if (goods.size() > 1) {
				ViewGroup.LayoutParams lp01 = itemRl1.getLayoutParams();
				lp01.width = screenWidth - SystemUtil.dpToPx(context, 22);
				lp01.height = lp01.width;
				itemRl1.setLayoutParams(lp01);
				//宝贝
				ViewGroup.LayoutParams lp1 = icon1.getLayoutParams();
				lp1.width = screenWidth - SystemUtil.dpToPx(context, 34);
				lp1.height = lp1.width;
				icon1.setLayoutParams(lp1);
				final DiyGoodsItem good1 = goods.get(1);
				Utils.loadImageOnScale(context, good1.mainImageUrl, icon1, XunXinApplication.getGoodsOptions(), 1.0, 0.6);
				Utils.loadImageOnScale(context, good1.mainImageUrl, iconS1, XunXinApplication.getGoodsOptions(), 1.0, 0.3);


				name1.setText(good1.goodsName);
				if (AccountManager2.getInstance().getPriceIsHide() == 1) {//价格不显示
					price1.setText(AccountManager2.getInstance().getPriceHideDesc());
					priceLeft1.setText("");
				} else {
					price1.setText(good1.newPrice);
					priceLeft1.setText(AccountManager2.getInstance().getCurrencySymbol());
				}

				itemRl1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!SystemUtil.isShortIntervalPassed()) {
							return;
						}
						if (goods.size() > 1) {
							long goodsId = Long.valueOf(goods.get(1).goodsId);
							GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance()
									.getStoreIdString(), goodsId);
							Bundle bundle = new Bundle();
							if (goodsBean.notFound == 1) {
								bundle.putString("goods_id", goodsId + "");
							} else {
								bundle.putSerializable("goodsBean", goodsBean);
							}
							Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2
									.getInstance().getStoreIdString());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});

				itemRl1.setVisibility(View.VISIBLE);
			} else {
				// With a single good the second card is removed from layout, so the first card
				// stands alone.
				itemRl1.setVisibility(View.GONE);
			}
		}


	}
}
