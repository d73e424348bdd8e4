/*
 * Shows coupons and the rows around them in one list, where each Coupon's state picks which part
 * of a shared item layout is visible: claimable (0) or claimed (1) coupon cards, title rows (2),
 * empty-hint rows (3) and a bottom row (4). Tapping a claimable card records its row in
 * pendingPosition and sends a take-coupon request through CartApi. The reply comes back to
 * resultHandler. On success it marks the coupon claimed, moves it to just before the last row, and
 * adds an empty hint if the claimable section became empty, then redraws. pendingPosition goes
 * back to -1 after every reply, so taps are accepted again.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.Coupon;
import app.order.http.CartApi;
import app.session.AccountManager2;
import app.net.ApiResult;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.math.BigDecimal;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	/**
	 * Message code given to CartApi and checked in handleMessage to recognise the take-coupon
	 * reply.
	 */
	private static final int WHAT_TAKE_COUPON = 1;
	/**
	 * Holds section rows and coupon rows together; resultHandler reorders this same list in place,
	 * so a caller that shares it sees those changes.
	 */
	public List<Coupon> items = null;
	private Context context = null;
	/**
	 * -1 while no take request is waiting; otherwise the row index of the coupon being claimed,
	 * which the reply handler reads to find that row.
	 */
	private int pendingPosition = -1;
	
	public CouponListAdapter(Context context, List<Coupon> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView titleTv;
		public RelativeLayout emptyLayout;
		public TextView emptyTv;
		public RelativeLayout bottomLayout;
		public LinearLayout couponsLayout;
		public TextView useRangeTv;
		public TextView limitTv;
		public TextView limitTimeTv;
		public TextView moneyTv;
		public TextView unitTv;
		public TextView discountTv;
		public TextView takeCouponsTv;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.coupons_list_item, 
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
			viewHolder.emptyLayout = (RelativeLayout) convertView.findViewById(R.id.empty_rl);
			viewHolder.emptyTv = (TextView) convertView.findViewById(R.id.empty_tv);
			viewHolder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottom_rl);
			viewHolder.couponsLayout = (LinearLayout) convertView.findViewById(R.id.coupons_ll);
			viewHolder.useRangeTv = (TextView) convertView.findViewById(R.id.use_range_tv);
			viewHolder.limitTv = (TextView) convertView.findViewById(R.id.limit_tv);
			viewHolder.limitTimeTv = (TextView) convertView.findViewById(R.id.limit_time_range);
			viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
			viewHolder.unitTv = (TextView) convertView.findViewById(R.id.danwei_tv);
			// The currency symbol is set only when the row is inflated, because the same text
			// applies to every card.
			viewHolder.unitTv.setText(AccountManager2.getInstance().getCurrencySymbol());
			viewHolder.discountTv = (TextView) convertView.findViewById(R.id.zhe_tv);
			viewHolder.takeCouponsTv = (TextView) convertView.findViewById(R.id.take_coupons_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Coupon coupon = items.get(position);
		// Every branch sets the visibility of all four sections, because a recycled view still
		// shows whatever the previous row made visible.
		switch(coupon.state) {
		case 0://可领取
		case 1://已领取
			viewHolder.titleTv.setVisibility(View.GONE);
			viewHolder.emptyLayout.setVisibility(View.GONE);
			viewHolder.bottomLayout.setVisibility(View.GONE);
			viewHolder.couponsLayout.setVisibility(View.VISIBLE);
			viewHolder.useRangeTv.setText(coupon.useRange);
			viewHolder.limitTv.setText(coupon.couponName);
			viewHolder.limitTimeTv.setText(coupon.limitTimeRange);
			// Type 1 is a fixed amount shown next to the currency symbol; any other type is a
			// discount rate.
			if (coupon.couponsType == 1) {
				viewHolder.discountTv.setVisibility(View.GONE);
				viewHolder.unitTv.setVisibility(View.VISIBLE);
				viewHolder.moneyTv.setText(coupon.couponsMoney);
			} else {
				viewHolder.unitTv.setVisibility(View.GONE);
				viewHolder.discountTv.setVisibility(View.VISIBLE);
				// The rate is scaled by ten in decimal, and a whole result drops its ".0". For
				// example, 0.85 gives 8.5 and is shown as "8.5", while 0.8 gives 8.0, equals 8 and
				// is shown as "8".
				double temp = BigDecimal.valueOf(coupon.couponsDiscount).multiply(BigDecimal.TEN).doubleValue();
				int iTemp = (int)temp;
				if(temp == iTemp)
					viewHolder.moneyTv.setText(iTemp+"");
				else
					viewHolder.moneyTv.setText(temp+"");
			}
			// Only claimable rows get a listener that claims.
			if (coupon.state == 0) {
				viewHolder.takeCouponsTv.setVisibility(View.VISIBLE);
				viewHolder.couponsLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Taps are ignored while another take request is waiting for its reply.
						if (pendingPosition == -1) {
							pendingPosition = position;
							// position is the index captured when this row was bound, and the
							// reply handler uses it as the row to move.
							new CartApi(context, resultHandler, WHAT_TAKE_COUPON, AccountManager2.getInstance().getStoreId()+"")
								.takeCoupon(coupon.id);
						}
					}
				});
			} else {
				// Claimed rows get an empty listener so that a recycled view does not keep the
				// claim listener of an earlier claimable row.
				viewHolder.couponsLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
					}
				});
				viewHolder.takeCouponsTv.setVisibility(View.GONE);
			}
			break;
		// Title row: couponName holds the heading text.
		case 2://标题
			viewHolder.titleTv.setVisibility(View.VISIBLE);
			viewHolder.emptyLayout.setVisibility(View.GONE);
			viewHolder.bottomLayout.setVisibility(View.GONE);
			viewHolder.couponsLayout.setVisibility(View.GONE);
			viewHolder.titleTv.setText(coupon.couponName);
			break;
		// Empty-hint row: couponName holds the message shown in place of coupons.
		case 3://空提示语
			viewHolder.titleTv.setVisibility(View.GONE);
			viewHolder.emptyLayout.setVisibility(View.VISIBLE);
			viewHolder.bottomLayout.setVisibility(View.GONE);
			viewHolder.couponsLayout.setVisibility(View.GONE);
			viewHolder.emptyTv.setText(coupon.couponName);
			break;
		case 4:
			viewHolder.titleTv.setVisibility(View.GONE);
			viewHolder.emptyLayout.setVisibility(View.GONE);
			viewHolder.bottomLayout.setVisibility(View.VISIBLE);
			viewHolder.couponsLayout.setVisibility(View.GONE);
			break;
		// Unknown states hide every section, leaving an empty row.
		default:
			viewHolder.titleTv.setVisibility(View.GONE);
			viewHolder.emptyLayout.setVisibility(View.GONE);
			viewHolder.bottomLayout.setVisibility(View.GONE);
			viewHolder.couponsLayout.setVisibility(View.GONE);
			break;
		}
		
		return convertView;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the change to show.
	 */
	public void setItems(List<Coupon> coupons){
		this.items = coupons;
	}
	
	
	/**
	 * The reply arrives as a Message whose bundle carries the ApiResult under the key "result".
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_TAKE_COUPON) {
				ApiResult apiResult = (ApiResult) msg.getData().getSerializable("result");
				if (apiResult.isSuccess()) {
					// Example: [title A, coupon X, title B, hint, last] with pendingPosition 1.
					// The hint at size-2 is removed, X is copied before the last row, and the old
					// X is removed, giving [A, B, X, last]. B is now at index 1, so a new hint is
					// added there, giving [A, hint, B, X, last].
					items.get(pendingPosition).state = 1;
					// A hint sitting just before the last row is dropped, since the claimed
					// section now holds a coupon.
					if (items.get(items.size()-2).state == 3)
						items.remove(items.size()-2);
					// The copy is added first and the original removed after, so pendingPosition
					// still points at the original when it is removed.
					items.add(items.size()-1, items.get(pendingPosition));
					items.remove(pendingPosition);
					// A title at index 1 means nothing remains between the first title and the
					// next one, so the claimable section shows an empty hint.
					if (items.get(pendingPosition).state == 2 && pendingPosition == 1) {
						Coupon coupon = new Coupon();
						coupon.state = 3;
						coupon.couponName = context.getString(R.string.zwkylqdyhq);
						items.add(pendingPosition, coupon);
					}
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, apiResult.message, Toast.LENGTH_SHORT).show();
				}
				// Reset on both success and failure so the next tap can start a request.
				pendingPosition = -1;
			}
			
		}
		
	};
}
