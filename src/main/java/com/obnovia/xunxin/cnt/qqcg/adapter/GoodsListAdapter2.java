/*
 * Binds a list of ActiveGoods to rows inflated from mall_goods_list_item. Each row's child views
 * are cached in a GoodsViewHolder kept as the row's tag, so recycled rows skip the lookups.
 * getView picks one of four layouts from activeMode. Modes 2 and 5 show both badges, the
 * struck-through goodsPrice, a discount figure and, when countdownEnabled is set, a countdown to
 * endTime; mode 1 shows the same prices with the grab badge limited to the active window; any
 * other mode shows only the price text. The countdown is recomputed from the wall clock on each
 * bind, so it only moves when the list redraws, and on reaching zero it writes activeMode and
 * activeShow back into the goods object. The list is shared by reference with whoever passed it to
 * setGoods.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.ActiveGoods;
import app.session.AccountManager2;
import app.util.CommonUtil;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsListAdapter2 extends BaseAdapter {
	protected static final String TAG = "GoodsListAdapter";
	private Context context;
	/**
	 * Null until setGoods is called; getCount reports zero rows in that state, while addGoods,
	 * removeGoods and getView expect a list to be present.
	 */
	private List<ActiveGoods> goods = null;
	private DecimalFormat priceFormat;
	private DisplayImageOptions imageOptions;
	/**
	 * Only setSortType and getSortType touch this value; sortGoods orders by activeSort regardless
	 * of it.
	 */
	private int sortType;

	/**
	 * Inserts at position and shifts later items down; position must lie between 0 and the current
	 * size or List.add throws. The notify call makes the list rebind the visible rows.
	 */
	public void addGoods(ActiveGoods goods, int position) {
		this.goods.add(position, goods);
		notifyDataSetChanged();
	}

	/**
	 * Stores the caller's list itself, so addGoods and removeGoods change that list too; nothing
	 * is notified here, so the caller must call notifyDataSetChanged for the new list to show.
	 */
	public void setGoods(List<ActiveGoods> thegoods) {
		goods = thegoods;
	}

	@Override
	public int getCount() {
		if (goods == null) {
			return 0;
		} else {
			return goods.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when goods are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutView;
		GoodsViewHolder holder;
		// Views are inflated and looked up only when the list has no recycled row to offer;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {
			layoutView = LayoutInflater.from(context).inflate(
					R.layout.mall_goods_list_item, null);
			holder = new GoodsViewHolder();
			holder.nameView = (TextView) layoutView
					.findViewById(R.id.goods_name);
			holder.nowPriceView = (TextView) layoutView
					.findViewById(R.id.goods_now_price);
			holder.priceView = (TextView) layoutView
					.findViewById(R.id.goods_price);
			holder.imageView = (ImageView) layoutView
					.findViewById(R.id.goods_img);

			holder.grabBadge = (ImageView) layoutView
					.findViewById(R.id.goods_grab);
			holder.lowerBadge = (ImageView) layoutView
					.findViewById(R.id.goods_lower);
			holder.hotBadge = (ImageView) layoutView
					.findViewById(R.id.goods_hot);

			holder.dragHandle = (LinearLayout) layoutView
					.findViewById(R.id.drag_handle);
			holder.topView = layoutView.findViewById(R.id.top_view);
			holder.listTopView = layoutView
					.findViewById(R.id.goods_list_top_view);
			holder.discountView = (TextView) layoutView
					.findViewById(R.id.dazhe_tv);
			holder.vipBadge = (ImageView) layoutView
					.findViewById(R.id.vip_discount);
			holder.rushTitle = (TextView) layoutView.findViewById(R.id.rtv1);
			holder.rushHour = (TextView) layoutView
					.findViewById(R.id.rush_time1);
			holder.rushIcon1 = (ImageView) layoutView.findViewById(R.id.time1);
			holder.rushMinute = (TextView) layoutView
					.findViewById(R.id.rush_time2);
			holder.rushIcon2 = (ImageView) layoutView.findViewById(R.id.time2);
			holder.rushSecond = (TextView) layoutView
					.findViewById(R.id.rush_time3);
			holder.unitView = (TextView) layoutView
					.findViewById(R.id.goods_now_price_danwei);
			// The currency symbol is written once per inflated row; recycled rows keep the text
			// set when they were created.
			holder.unitView.setText(AccountManager2.getInstance().getCurrencySymbol());
			layoutView.setTag(holder);
		} else {
			layoutView = convertView;
			holder = (GoodsViewHolder) convertView.getTag();
		}
		// Both branches set both views because a recycled row may still show the first row's
		// header; only position 0 shows listTopView, and topView stays hidden on all rows.
		if (position == 0) {
			holder.topView.setVisibility(View.GONE);
			holder.listTopView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.GONE);
			holder.listTopView.setVisibility(View.GONE);
		}
		ActiveGoods goods = this.goods.get(position);
		// Mode 2 shows both badges, the original price struck through and the discount; whether
		// the timer appears depends on countdownEnabled.
		if (goods.activeMode == 2) {
			holder.lowerBadge.setVisibility(View.VISIBLE);
			holder.grabBadge.setVisibility(View.VISIBLE);
			holder.nowPriceView.setText(goods.getPriceText());
			holder.priceView.setText(AccountManager2.getInstance()
					.getCurrencySymbol()
					+ CommonUtil.formatDecimal(goods.goodsPrice));
			// Adds the strike-through and keeps the other paint flags. The plain branch clears it,
			// so a recycled row drops the strike-through.
			holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.discountView.setVisibility(View.VISIBLE);
			// The price ratio is scaled to tens and printed with one decimal into the _zhe
			// pattern: newPrice 80 and goodsPrice 100 give 0.8 * 10 = 8.0, shown as "8.0".
			Double zhekou = (goods.newPrice) / (goods.goodsPrice) * 10;
			holder.discountView.setText(MessageFormat.format(
					context.getString(R.string._zhe),
					String.format("%.1f", zhekou)));
			// 倒计时
			if (countdownEnabled) {
				// Seconds since the epoch, the unit endTime is compared in here.
				long currentTime = System.currentTimeMillis() / 1000;
				// 活动结束用endTime—curntTime
				long dScond = goods.endTime - currentTime;
				if (dScond > 0) {
					holder.rushTitle.setVisibility(View.VISIBLE);
					holder.rushHour.setVisibility(View.VISIBLE);
					holder.rushIcon1.setVisibility(View.VISIBLE);
					holder.rushMinute.setVisibility(View.VISIBLE);
					holder.rushIcon2.setVisibility(View.VISIBLE);
					holder.rushSecond.setVisibility(View.VISIBLE);

					// Splits the remaining seconds into fields, each padded to two digits: 3725
					// gives hour 1, remainder 125, minute 2, second 5, shown as 01, 02, 05. Hours
					// above 9 print unpadded, so 100 hours shows as 100.
					int hour = (int) (dScond / 3600);
					dScond -= hour * 3600;
					int minute = (int) (dScond / 60);
					int second = (int) (dScond - minute * 60);
					if (hour > 0) {
						if (hour > 9) {
							holder.rushHour.setText(String.valueOf(hour));
						} else {
							holder.rushHour.setText("0" + String.valueOf(hour));
						}
					} else {
						holder.rushHour.setText("00");
					}
					if (minute > 0) {
						if (minute > 9) {
							holder.rushMinute.setText(String.valueOf(minute));
						} else {
							holder.rushMinute.setText("0"
									+ String.valueOf(minute));
						}
					} else {
						holder.rushMinute.setText("00");
					}
					if (second > 9) {
						holder.rushSecond.setText(String.valueOf(second));
					} else {
						holder.rushSecond.setText("0" + String.valueOf(second));
					}

					holder.rushTitle.setText(context.getString(R.string.jqgjs));
				} else {
					holder.rushTitle.setText(context.getString(R.string.qgyjs));
					holder.rushTitle.setVisibility(View.VISIBLE);
					holder.rushHour.setVisibility(View.GONE);
					holder.rushIcon1.setVisibility(View.GONE);
					holder.rushMinute.setVisibility(View.GONE);
					holder.rushIcon2.setVisibility(View.GONE);
					holder.rushSecond.setVisibility(View.GONE);

					// Expiry is written into the bean, so on the next bind this item falls into
					// the last branch and shows only the qgyjs title; this draw still shows the
					// sale badges and discount.
					goods.activeMode = -1;
					goods.activeShow = 0;
				}
			} else {
				// Without countdownEnabled the whole timer row is hidden and the end time is never
				// checked, so items are not marked expired here.
				holder.rushTitle.setVisibility(View.GONE);
				holder.rushHour.setVisibility(View.GONE);
				holder.rushIcon1.setVisibility(View.GONE);
				holder.rushMinute.setVisibility(View.GONE);
				holder.rushIcon2.setVisibility(View.GONE);
				holder.rushSecond.setVisibility(View.GONE);
			}
		} else if (goods.activeMode == 1) {
			holder.lowerBadge.setVisibility(View.VISIBLE);
			// The grab badge shows only while now lies in the inclusive window from startTime to
			// endTime and isLongTime is not 1: with startTime 100 and endTime 200, a now of 150 or
			// 200 shows it, while 201 hides it.
			if (goods.endTime >= System.currentTimeMillis() / 1000
					&& ((System.currentTimeMillis() / 1000) >= goods.startTime)
					&& goods.isLongTime != 1) {// 开始后才显示
				holder.grabBadge.setVisibility(View.VISIBLE);
			} else {
				holder.grabBadge.setVisibility(View.GONE);
			}

			holder.nowPriceView.setText(goods.getPriceText());
			holder.priceView.setText(AccountManager2.getInstance()
					.getCurrencySymbol()
					+ CommonUtil.formatDecimal(goods.goodsPrice));
			holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.discountView.setVisibility(View.VISIBLE);
			Double zhekou = (goods.newPrice) / (goods.goodsPrice) * 10;
			holder.discountView.setText(MessageFormat.format(
					context.getString(R.string._zhe),
					String.format("%.1f", zhekou)));
			// 隐藏时间栏
			holder.rushTitle.setVisibility(View.GONE);
			holder.rushHour.setVisibility(View.GONE);
			holder.rushIcon1.setVisibility(View.GONE);
			holder.rushMinute.setVisibility(View.GONE);
			holder.rushIcon2.setVisibility(View.GONE);
			holder.rushSecond.setVisibility(View.GONE);
		} else if (goods.activeMode == 5) {
			holder.lowerBadge.setVisibility(View.VISIBLE);
			holder.grabBadge.setVisibility(View.VISIBLE);
			holder.nowPriceView.setText(goods.getPriceText());
			holder.priceView.setText(AccountManager2.getInstance()
					.getCurrencySymbol()
					+ CommonUtil.formatDecimal(goods.goodsPrice));
			holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.discountView.setVisibility(View.VISIBLE);
			Double zhekou = (goods.newPrice) / (goods.goodsPrice) * 10;
			holder.discountView.setText(MessageFormat.format(
					context.getString(R.string._zhe),
					String.format("%.1f", zhekou)));
			// 倒计时
			if (countdownEnabled) {
				long currentTime = System.currentTimeMillis() / 1000;
				long dScond = goods.endTime - currentTime;
				if (dScond > 0) {
					holder.rushTitle.setVisibility(View.VISIBLE);
					holder.rushHour.setVisibility(View.VISIBLE);
					holder.rushIcon1.setVisibility(View.VISIBLE);
					holder.rushMinute.setVisibility(View.VISIBLE);
					holder.rushIcon2.setVisibility(View.VISIBLE);
					holder.rushSecond.setVisibility(View.VISIBLE);
					int hour = (int) (dScond / 3600);
					dScond -= hour * 3600;
					int minute = (int) (dScond / 60);
					int second = (int) (dScond - minute * 60);
					if (hour > 0) {
						if (hour > 9) {
							holder.rushHour.setText(String.valueOf(hour));
						} else {
							holder.rushHour.setText("0" + String.valueOf(hour));
						}
					} else {
						holder.rushHour.setText("00");
					}
					if (minute > 0) {
						if (minute > 9) {
							holder.rushMinute.setText(String.valueOf(minute));
						} else {
							holder.rushMinute.setText("0"
									+ String.valueOf(minute));
						}
					} else {
						holder.rushMinute.setText("00");
					}
					if (second > 9) {
						holder.rushSecond.setText(String.valueOf(second));
					} else {
						holder.rushSecond.setText("0" + String.valueOf(second));
					}
					holder.rushTitle.setText(context.getString(R.string.jqgjs));
				} else {
					holder.rushTitle.setText(context.getString(R.string.qgyjs));
					holder.rushTitle.setVisibility(View.VISIBLE);
					holder.rushHour.setVisibility(View.GONE);
					holder.rushIcon1.setVisibility(View.GONE);
					holder.rushMinute.setVisibility(View.GONE);
					holder.rushIcon2.setVisibility(View.GONE);
					holder.rushSecond.setVisibility(View.GONE);

					goods.activeMode = -1;
					goods.activeShow = 0;
				}
			} else {
				holder.rushTitle.setVisibility(View.GONE);
				holder.rushHour.setVisibility(View.GONE);
				holder.rushIcon1.setVisibility(View.GONE);
				holder.rushMinute.setVisibility(View.GONE);
				holder.rushIcon2.setVisibility(View.GONE);
				holder.rushSecond.setVisibility(View.GONE);
			}
		} else {
			// In the plain branch the badges and discount are hidden, the original price is
			// emptied and the strike-through flag is cleared, so a row recycled from a sale item
			// shows none of them.
			holder.lowerBadge.setVisibility(View.GONE);
			holder.grabBadge.setVisibility(View.GONE);
			holder.discountView.setVisibility(View.GONE);
			holder.nowPriceView.setText(goods.getPriceText());
			holder.priceView.setText("");
			holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			// With countdownEnabled, every non-sale row, including one just marked expired, shows
			// the qgyjs title alone.
			if (countdownEnabled) {
				holder.rushTitle.setText(context.getString(R.string.qgyjs));
				holder.rushTitle.setVisibility(View.VISIBLE);
			} else {
				holder.rushTitle.setVisibility(View.GONE);
			}
			holder.rushHour.setVisibility(View.GONE);
			holder.rushIcon1.setVisibility(View.GONE);
			holder.rushMinute.setVisibility(View.GONE);
			holder.rushIcon2.setVisibility(View.GONE);
			holder.rushSecond.setVisibility(View.GONE);
		}
		if (goods.isHot == 1) {
			holder.hotBadge.setVisibility(View.VISIBLE);
		} else {
			holder.hotBadge.setVisibility(View.GONE);
		}

		List<String> list = new ArrayList<String>();
		// The list from getFigureUrls is written back into figureUrls. Only the first URL is
		// loaded, and a null or empty list shows the commom_goods drawable instead.
		list = goods.getFigureUrls();
		goods.figureUrls = list;
		if (list != null && list.size() > 0) {
			Utils.loadImageOnScale(context, list.get(0), holder.imageView,
					imageOptions, 1.0, 0.3);
		} else {
			holder.imageView.setImageResource(R.drawable.commom_goods);
		}

		// Set on every bind, so the handle is white whatever a recycled row held before.
		holder.dragHandle.setBackgroundColor(Color.rgb(255, 255, 255));
		holder.nameView.setText(goods.goodsName);
		return layoutView;
	}

	/**
	 * Holds the child views found at inflation; it lives in the row's tag and is reused whenever
	 * the row is recycled.
	 */
	static class GoodsViewHolder {
		TextView nameView;
		TextView nowPriceView;
		TextView priceView;
		TextView vipPriceView;
		ImageView imageView;
		ImageView dragIcon;
		ImageView sideIcon;
		ImageView grabBadge;
		ImageView lowerBadge;
		ImageView hotBadge;
		LinearLayout dragHandle;
		View topView;
		View listTopView;
		TextView discountView;
		ImageView vipBadge;
		ImageView badgeIcon;
		ImageView arrowIcon;

		RelativeLayout contentLayout;
		TextView rushTitle;
		TextView rushHour;
		ImageView rushIcon1;
		TextView rushMinute;
		ImageView rushIcon2;
		TextView rushSecond;
		View spacerView;
		View bottomView;

		View dividerView;
		public TextView unitView;
	}

	/**
	 * Turned on only by the two-argument constructor. When it is false, no countdown is shown and
	 * no goods are marked expired.
	 */
	private boolean countdownEnabled = false;

	/**
	 * Set when the two-argument constructor gets "shopcart" in any letter case.
	 */
	private boolean shopCart = false;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * List.remove drops the first element equal to info and does nothing if none matches; the list
	 * is redrawn either way.
	 */
	public void removeGoods(ActiveGoods info) {
		goods.remove(info);
		notifyDataSetChanged();
	}

	/**
	 * The countdown stays off with this constructor.
	 */
	public GoodsListAdapter2(Context context) {
		this.context = context;
		priceFormat = new DecimalFormat("0.00");
		imageOptions = XunXinApplication.getGoodsOptions();
	}

	public GoodsListAdapter2(Context context, String from) {
		this.context = context;
		priceFormat = new DecimalFormat("0.00");
		imageOptions = XunXinApplication.getGoodsOptions();
		// from is compared, ignoring case, with the xianshiqiang string resource and with
		// "shopcart"; it must not be null, since equalsIgnoreCase is called on it.
		if (from.equalsIgnoreCase(context
				.getString(R.string.xianshiqiang))) {
			countdownEnabled = true;
		}
		if (from.equalsIgnoreCase("shopcart")) {
			shopCart = true;
		}
	}

	public void setSortType(int type) {
		sortType = type;
	}

	public int getSortType() {
		return sortType;
	}

	/**
	 * Sorts the list passed in, in place, which need not be the adapter's own list; nothing is
	 * notified.
	 */
	public void sortGoods(List<ActiveGoods> mData) {
		Collections.sort(mData, new PriceComparator());
	}

	public class PriceComparator implements Comparator<ActiveGoods> {
		@Override
		public int compare(ActiveGoods lhs, ActiveGoods rhs) {
			double s1 = lhs.activeSort;
			double s2 = rhs.activeSort;

			// Orders by activeSort from high to low: lhs 3 and rhs 5 give 5 - 3 > 0, so the result
			// 1 puts lhs after rhs. Equal values give 0, and since Collections.sort is stable they
			// keep their order.
			return (s1 == s2) ? 0 : (s2 - s1 > 0) ? 1 : -1;
		}
	}
}
