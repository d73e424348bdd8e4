/*
 * Fills a horizontal carousel of group-buy product cards from a list of GroupBuyBean items,
 * mapping the adapter's very large position range back onto the real list with a modulo. Three
 * display codes fixed at construction choose the card background, which prices are shown and how
 * the buy button looks, and the account settings can replace prices with a hidden-price text. Each
 * bind reads the item's group state to show a start time, a live progress bar with a countdown, or
 * a sold-out note. Tapping a card opens its link in a web view. Countdowns are computed at bind
 * time, so they only change when the items are bound again.
 */
package com.obnovia.xunxin.cnt.qqcg.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.GroupBuyBean;
import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupBuyAdapter extends RecyclerView.Adapter<GroupBuyAdapter.GroupBuyViewHolder> {
	/**
	 * Held by reference, not copied, and null until setGoods is called.
	 */
	private List<GroupBuyBean> goods;
	private final String showStyle;
	private final String showGoodsPrice;
	private final String buyBtnStyle;
	private Context context;
	private final DisplayImageOptions imageOptions;
	/**
	 * Pads each clock part to two digits, so 5 becomes "05".
	 */
	private static DecimalFormat df = new DecimalFormat("00");

	public GroupBuyAdapter(Context context, String showStyle, String showGoodsPrice, String buyBtnStyle) {
		this.context = context;
		this.showStyle = showStyle;
		this.showGoodsPrice = showGoodsPrice;
		this.buyBtnStyle = buyBtnStyle;
		// Builds image options with corners rounded by 5 dp, converted to pixels for this
		// context's screen, once for all cards.
		imageOptions = XunXinApplication.getRoundedOptions(Utils.dp2px(context, 5.0F));
	}

	@Override
	public void onBindViewHolder(@NonNull GroupBuyViewHolder holder, int position) {
		if (goods == null) {
			return;
		}
		// Positions run far past the list length, so they wrap around: with 5 goods, position 13
		// shows item 3.
		int currPosition = position % goods.size();
		if (goods.size() > currPosition) {
			final GroupBuyBean item = goods.get(currPosition);
			// The listener is reset on every bind so that a recycled view opens the current item's
			// link and not an earlier one.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("weburl", item.linkUrl);
					context.startActivity(intent);
				}
			});

			// Show style "1" gives the card a stroked background; any other value gives it a solid
			// one.
			if (this.showStyle.equals("1")) {
				holder.itemLayout.setBackgroundResource(R.drawable.stroke_grayf0_r10);
			} else {
				holder.itemLayout.setBackgroundResource(R.drawable.solid_grayf9_r10);
			}
			Utils.loadImageOnWHdp(context, item.goodsImage, holder.itemImage, imageOptions, 100, 100);
			holder.nameText.setText(item.goodsName);
			// Price code "0" hides all prices, "2" shows only the group price, and any other value
			// also shows the original price struck through.
			switch (showGoodsPrice) {
				case "0":
					holder.priceUnitText.setVisibility(View.GONE);
					holder.priceText.setVisibility(View.GONE);
					holder.oldPriceText.setVisibility(View.GONE);
					break;
				case "2":
					holder.priceText.setVisibility(View.VISIBLE);
					holder.priceUnitText.setVisibility(View.VISIBLE);
					// A price-hide flag of 1 puts the account's hide text in place of the price
					// and blanks the currency symbol.
					if (AccountManager2.getInstance().getPriceIsHide() == 1) {
						holder.priceUnitText.setText("");
						holder.priceText.setText(AccountManager2.getInstance().getPriceHideDesc());
					} else {
						holder.priceUnitText.setText(AccountManager2.getInstance().getCurrencySymbol());
						holder.priceText.setText(item.groupPrice);
					}
					holder.oldPriceText.setVisibility(View.GONE);
					break;
				default:
					holder.priceText.setVisibility(View.VISIBLE);
					holder.priceUnitText.setVisibility(View.VISIBLE);
					if (AccountManager2.getInstance().getPriceIsHide() == 1) {
						holder.priceUnitText.setText("");
						holder.priceText.setText(AccountManager2.getInstance().getPriceHideDesc());
						holder.oldPriceText.setVisibility(View.GONE);
					} else {
						holder.priceUnitText.setText(AccountManager2.getInstance().getCurrencySymbol());
						holder.priceText.setText(item.groupPrice);
						holder.oldPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + item.originalPrice);
						holder.oldPriceText.setVisibility(View.VISIBLE);
						// ORs in the strike-through bit so the paint's other flags are kept.
						holder.oldPriceText.getPaint().setFlags(holder.oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					break;
			}
			// Made visible again here because a recycled view may still have the button hidden by
			// an earlier bind.
			holder.stateText.setVisibility(View.VISIBLE);
			int groupStatus = item.groupState;

			// State 0 shows a start time, 1 shows a running group with progress and countdown, and
			// 2 shows a sold-out message.
			switch (groupStatus) {
				case 0:
					holder.itemProgressBar.setVisibility(View.GONE);
					holder.progressBarBg.setVisibility(View.GONE);
					holder.stateText.setText(R.string.jijiangkaishi);
					holder.stateText.setBackgroundResource(R.drawable.group_botton_yellow_bg);
					holder.numRatioText.setText("");
					holder.remainingText.setText("");
					holder.lastTimeText.setText("");
					holder.lastTimeText.setVisibility(View.GONE);
					holder.groupModeDesc.setText(item.groupDesc);
					holder.startTimeText.setText(context.getString(R.string.kaituanshijianm) + item.startTimeString);
					holder.stockZeroDescText.setText("");
					break;
				case 1:
					holder.itemProgressBar.setVisibility(View.VISIBLE);
					holder.progressBarBg.setVisibility(View.VISIBLE);
					// Progress is valueNum out of allNum, so 30 out of 50 fills the bar three
					// fifths of the way.
					holder.itemProgressBar.setMax(item.allNum);
					holder.itemProgressBar.setProgress(item.valueNum);
					holder.stateText.setText(R.string.mashangqianggou);

					// Maps the button code to a case: "0" hides the button, "2" uses the custom
					// button drawable, and any other value keeps -1 and falls to the red default.
					int buyBtnStyleState = -1;
					switch (buyBtnStyle) {
						case "0":
							buyBtnStyleState = 0;
							break;
						case "2":
							buyBtnStyleState = 1;
							break;
					}
					switch (buyBtnStyleState) {
						case 0:
							holder.stateText.setVisibility(View.GONE);
							break;
						case 1:
							holder.stateText.setBackgroundResource(R.drawable.diy_group_buy_btn);
							break;
						default:
							holder.stateText.setBackgroundResource(R.drawable.group_botton_red_bg);
							break;
					}
					holder.numRatioText.setText(item.numRatio + "%");
					// When the item's groupStatus is 0, the text shows the joins still needed;
					// otherwise it shows how many have joined.
					if (item.groupStatus == 0) {
						holder.remainingText.setText(MessageFormat.format(context.getString(R.string.hx_jct), item.remainJoinNum));
					} else {
						holder.remainingText.setText(MessageFormat.format(context.getString(R.string.yct_j), item.hasJoinNum));
					}
					// Uses seconds since the epoch, so endTime is compared as an epoch time in
					// seconds.
					long currentTime = System.currentTimeMillis() / 1000;
					int time = item.endTime - (int) currentTime;
					// For example, 90061 seconds left gives s=1, m=1, h=25, then hour=1 and day=1,
					// which formats as day 1 and "01:01:01".
					if (time > 0) {
						int s = time % 60;
						int m = time / 60 % 60;
						int h = time / 3600;
						int hour = h % 24;
						int day = h / 24;
						String hourM = df.format(hour) + ":" + df.format(m) + ":" + df.format(s);
						// Passes the day count and the padded clock as the two arguments of the
						// format string.
						holder.lastTimeText.setText(MessageFormat.format(context.getString(R.string.jjshy_t_), day, hourM));
					} else {
						// When no time remains, which includes exactly zero, the ended text is
						// shown.
						holder.lastTimeText.setText(R.string.yijieshu);
					}
					holder.lastTimeText.setVisibility(View.VISIBLE);
					holder.groupModeDesc.setText("");
					holder.startTimeText.setText("");
					holder.stockZeroDescText.setText("");
					break;
				case 2:
					holder.itemProgressBar.setVisibility(View.GONE);
					holder.progressBarBg.setVisibility(View.GONE);
					holder.stateText.setText(R.string.beiqiangguangle);
					holder.stateText.setBackgroundResource(R.drawable.group_botton_gray_bg);
					holder.numRatioText.setText("");
					holder.remainingText.setText("");
					holder.lastTimeText.setText("");
					holder.lastTimeText.setVisibility(View.GONE);
					holder.groupModeDesc.setText("");
					holder.startTimeText.setText("");
					// Inserts the item's stockNum into the sold-out message.
					holder.stockZeroDescText.setText(MessageFormat.format(context.getString(R.string._jdbqgldxczdlo), item.stockNum));
					break;
				// Any other state hides the progress bar, the state button and the countdown.
				default:
					holder.itemProgressBar.setVisibility(View.GONE);
					holder.progressBarBg.setVisibility(View.GONE);
					holder.stateText.setVisibility(View.GONE);
					holder.lastTimeText.setVisibility(View.GONE);
					break;
			}
		}
	}

	@Override
	public GroupBuyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflates without attaching to the parent; RecyclerView attaches the view itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_group_buy_adapter_item, parent, false);
		GroupBuyViewHolder viewHolder = new GroupBuyViewHolder(itemView);
		return viewHolder;
	}

	// more than one item: report a huge count so the list loops endlessly
	@Override
	public int getItemCount() {
		// With a single item, the list does not loop and shows that one card.
		if (goods.size() == 1) {
			return 1;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Replaces the list reference and redraws every bound card.
	 */
	public void setGoods(ArrayList<GroupBuyBean> goods) {
		this.goods = goods;
		notifyDataSetChanged();
	}

	/**
	 * Looks up each card's child views once, when the view is created, so that binds only set
	 * their contents.
	 */
	class GroupBuyViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout itemLayout;
		private ImageView itemImage;
		private TextView nameText, priceUnitText, priceText, oldPriceText, stateText, numRatioText, remainingText, lastTimeText, groupModeDesc, startTimeText, stockZeroDescText;
		private ProgressBar itemProgressBar;
		private ImageView progressBarBg;

		public GroupBuyViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.group_item_rl);
			itemImage = itemView.findViewById(R.id.item_image);
			nameText = itemView.findViewById(R.id.name_tv);
			itemProgressBar = itemView.findViewById(R.id.progressbar);
			progressBarBg = itemView.findViewById(R.id.progressbar_bg);
			numRatioText = itemView.findViewById(R.id.num_ratio_tv);
			remainingText = itemView.findViewById(R.id.haixu_j_tv);
			lastTimeText = itemView.findViewById(R.id.last_time_tv);
			groupModeDesc = itemView.findViewById(R.id.group_mode_desc);
			startTimeText = itemView.findViewById(R.id.start_time_string);
			stockZeroDescText = itemView.findViewById(R.id.stock_num_zero_desc);
			priceUnitText = itemView.findViewById(R.id.price_unit_tv);
			priceText = itemView.findViewById(R.id.price_tv);
			oldPriceText = itemView.findViewById(R.id.price_old_tv);
			stateText = itemView.findViewById(R.id.state_tv);
		}
	}
}
