/*
 * Shows a group-buy carousel on a page built from a JSON config. The constructor reads the display
 * codes and up to goods_num goods, and these goods and codes drive a GroupBuyAdapter. Each bind
 * wires a horizontal list that snaps to an item and sets a "more" link. It also starts a
 * one-thread scheduler that advances the list by one item every scrollIntervalMs, and a
 * main-thread handler that redraws the cards every second so their countdowns tick. A scroll
 * listener records where the list comes to rest, which drives the optional position bar and lets a
 * later bind restore that place.
 */
package com.obnovia.xunxin.cnt.qqcg.groupbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.bean.GroupBuyBean;
import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.view.recyclebanner.SmoothLinearLayoutManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyModule extends BaseModule {
	private ScheduledExecutorService scheduler;
	private RecyclerView.OnScrollListener scrollListener;

	/**
	 * Serves as both the first delay and the period of the auto-scroll.
	 */
	private int scrollIntervalMs = 4000;
	private RecyclerView recyclerView;
	private GroupBuyAdapter adapter;
	private ProgressBar progressBar;
	private LinearLayoutManager layoutManager;
	private String showStyle = "0";
	private String showGoodsPrice = "1";
	private String buyBtnStyle = "1";
	private String scrollType = "0";
	private String moreLinkUrl = "";
	/**
	 * Passed by reference to the adapter, which reads it on every bind.
	 */
	private ArrayList<GroupBuyBean> goodsList = new ArrayList<>();

	public GroupBuyModule(JSONObject jSONObject) {
		try {
			if (!jSONObject.isNull("show_style")) {
				showStyle = jSONObject.getString("show_style");
			}
			if (!jSONObject.isNull("show_goods_price")) {
				showGoodsPrice = jSONObject.getString("show_goods_price");
			}
			if (!jSONObject.isNull("buy_btn_style")) {
				buyBtnStyle = jSONObject.getString("buy_btn_style");
			}
			// The default cap of 6 applies when goods_num is absent; the loop stops at whichever
			// limit is smaller, the array length or the cap.
			int maxCount = 6;
			if (!jSONObject.isNull("goods_num")) {
				maxCount = jSONObject.getInt("goods_num");
			}
			if (!jSONObject.isNull("scroll_type")) {
				scrollType = jSONObject.getString("scroll_type");
			}
			if (!jSONObject.isNull("more_link_url")) {
				moreLinkUrl = jSONObject.getString("more_link_url");
			}
			if (!jSONObject.isNull("goods_list")) {
				JSONArray jsonArray = jSONObject.getJSONArray("goods_list");
				for (int i = 0; i < jsonArray.length() && i < maxCount; i++) {
					GroupBuyBean goodsBean = new GroupBuyBean(jsonArray.getJSONObject(i));
					goodsList.add(goodsBean);
				}
			}
		} catch (JSONException e) {
			// A parse failure stops reading the remaining keys. Values already read are kept, and
			// the rest keep their defaults, so the goods list may be partial.
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() {
		// With no goods, the empty layout is used, and bindView returns before touching any views.
		if (goodsList.size() == 0) {
			return R.layout.empty_view;
		}
		return R.layout.item_diy_group_buy;
	}

	/**
	 * Holds the last resting position across binds; 0 marks that the list has not yet been placed.
	 */
	private int currentPosition = 0;

	@Override
	public void bindView(ViewHolder holder, final Context context) {
		if (context == null) {
			return;
		}
		if (goodsList.size() == 0) {
			return;
		}
		// The adapter is created once and reused on later binds, so its goods stay shared with
		// goodsList.
		if (adapter == null) {
			adapter = new GroupBuyAdapter(context, showStyle, showGoodsPrice, buyBtnStyle);
			adapter.setGoods(goodsList);
		}
		RelativeLayout groupMoreLayout = holder.getView(R.id.group_more_rl);
		groupMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("weburl", moreLinkUrl);
				intent.putExtra("store_id", AccountManager2.getInstance().getStoreIdString());
				context.startActivity(intent);
			}
		});
		recyclerView = holder.getView(R.id.group_rv);

		layoutManager = new SmoothLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		SnapHelper snapHelper = new LinearSnapHelper();
		// Clears any fling listener first, because LinearSnapHelper refuses to attach to a
		// RecyclerView that already has one, as it would after an earlier bind.
		recyclerView.setOnFlingListener(null);
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		// Removes the listener from the previous bind so that listeners do not pile up; on the
		// first bind the field is still null.
		recyclerView.removeOnScrollListener(scrollListener);
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Records the first visible adapter position, which can be a large looped
					// index and is reduced by modulo in updateProgress.
					currentPosition = layoutManager.findFirstVisibleItemPosition();
					updateProgress();
				}
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		// The refresh loop and scheduler stop while the list is off the window or bound to another
		// module, and a new bind starts them when the list is shown again.
		stopWhileHidden(recyclerView, new Runnable() {
			@Override
			public void run() {
				scrollHandler.removeMessages(0);
				if (scheduler != null) {
					scheduler.shutdown();
					scheduler = null;
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				// The rebind runs only when the refresh loop is stopped, so showing the list again
				// restarts the loop and the scheduler once.
				if (!scrollHandler.hasMessages(0)) {
					bindView(holder, context);
				}
			}
		});

		// One scheduler at a time runs per module. Its task runs on a pool thread and posts the
		// scroll to the main thread.
		if (scheduler == null) {
			try {
				scheduler = Executors.newScheduledThreadPool(1);
				scheduler.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						// Runs on the pool thread, so it only posts the scroll and does no view
						// work itself.
						if (recyclerView == null) {
							return;
						}
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								if (layoutManager == null) {
									return;
								}
								// Scrolls only while this module's layout manager is still the one
								// attached to the view.
								if (Objects.equals(recyclerView.getLayoutManager(), layoutManager)) {
									int pos = layoutManager.findFirstVisibleItemPosition();
									if (pos >= 0 && goodsList.size() > 1) {
										// Moves one item past the first visible one; the smooth
										// layout manager animates the move and the snap helper
										// settles it.
										recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
									}
								}
							}
						});
					}
				}, scrollIntervalMs, scrollIntervalMs, TimeUnit.MILLISECONDS);
			} catch (Exception e) {

			}
		}
		// start in the middle of the looping list so it can also be scrolled backwards
		if (currentPosition == 0) {
			// With 5 goods this starts at 50, which wraps to item 0, with 50 positions to scroll
			// back through.
			currentPosition = goodsList.size() * 10;
		}
		// On a later bind, the position saved by the scroll listener is restored.
		if (currentPosition > 0) {
			recyclerView.scrollToPosition(currentPosition);
		}

		progressBar = holder.getView(R.id.progressbar);
		if (this.scrollType.equals("1")) {
			progressBar.setVisibility(View.VISIBLE);
			// For example, position 52 with 5 goods gives index 2, so the bar shows 3 of 5.
			int index = currentPosition % goodsList.size();
			if (index >= 0) {
				progressBar.setMax(goodsList.size());
				progressBar.setProgress(index + 1);
			}
		} else {
			progressBar.setVisibility(View.GONE);
		}
		scrollHandler.removeMessages(0);
		// Starts the refresh at once after removing any pending tick, so only one tick chain runs
		// at a time.
		scrollHandler.sendEmptyMessageDelayed(0, 0);
	}

	private void updateProgress() {
		// An empty list has no first visible position and returns -1, which stays -1 under Java's
		// remainder, so the guard skips the update.
		int index = currentPosition % goodsList.size();
		if (index < 0) {
			return;
		}
		progressBar.setMax(goodsList.size());
		// The animated setProgress overload exists only from API 24, so older devices set the
		// value directly.
		if (Build.VERSION.SDK_INT > 23) {
			progressBar.setProgress(index + 1, true);
		} else {
			progressBar.setProgress(index + 1);
		}
	}

	// refreshes the items every second so the countdowns stay current
	@SuppressLint("HandlerLeak")
	private Handler scrollHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Each tick queues the next one, so the loop runs until its messages are
					// removed.
					scrollHandler.sendEmptyMessageDelayed(0, 1000);
					break;
			}
		}
	};
}
