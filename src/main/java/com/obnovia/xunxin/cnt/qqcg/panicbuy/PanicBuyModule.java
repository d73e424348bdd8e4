/*
 * Builds a flash-sale block from a JSON config: display flags, a "more" link and at most goods_num
 * goods (6 by default), keeping the earliest end time among them. bindView wires a countdown, a
 * snapping horizontal list and, when there are more than 4 goods, a timer that scrolls the list
 * forward every 3 seconds. A Handler message 0 ticks the countdown once per second and reschedules
 * itself. stopWhileHidden stops both the tick and the timer when the list is hidden, and the next
 * showing rebinds to start them again.
 */
package com.obnovia.xunxin.cnt.qqcg.panicbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import androidx.recyclerview.widget.LinearSnapHelper;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.view.recyclebanner.SmoothLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyModule extends BaseModule {
    private String showStyle = "0";
    private String showGoodsPrice = "1";
    private String snatchMarkType = "1";
    private String tagMarkType = "0";
    private String moreLinkUrl = "";
    private String tagName = "";
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Single-thread scheduler whose task only posts scroll work to the list's UI thread. It is
     * nulled after shutdown so the next bind creates a fresh one.
     */
    private ScheduledExecutorService refreshExecutor;// 自动滚动刷新的定时器
    private int refreshIntervalMs = 3000;
    private ArrayList<PanicBuyItem> goods = new ArrayList<>();
    private PanicBuyAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Last first-visible adapter position; 0 means the list has not been positioned yet.
     */
    private int scrollPosition = 0;
    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    /**
     * Smallest end_time among the loaded goods; it stays Integer.MAX_VALUE when none are loaded.
     */
    private int endTime = Integer.MAX_VALUE;
    /**
     * Pads to two digits, so 5 becomes "05".
     */
    private DecimalFormat formatter = new DecimalFormat("00");

    public PanicBuyModule(JSONObject jsonObject) {
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 0) {
                    // 返回距离结束时间的秒数
                    int second = endTime - (int) (System.currentTimeMillis() / 1000);
                    // After the end time passes, the labels keep their last values while the tick
                    // keeps rescheduling.
                    if (second >= 0) {
                        int s = second % 60;
                        int min = (second / 60) % 60;
                        int hour = (second / 60 / 60) % 24;
                        int day = (second / 60 / 60) / 24;
                        daysView.setText(day + "");
                        hoursView.setText(formatter.format(hour));
                        minutesView.setText(formatter.format(min));
                        secondsView.setText(formatter.format(s));
                    }

                    // 每秒刷新一次倒计时
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };

        try {
            if (!jsonObject.isNull("show_style")) {
                this.showStyle = jsonObject.getString("show_style");
            }
            // Caps how many goods are loaded; the loop stops at whichever is smaller, this cap or
            // the array length.
            int goodsNum = 6;
            if (!jsonObject.isNull("goods_num")) {
                goodsNum = jsonObject.getInt("goods_num");
            }
            if (!jsonObject.isNull("show_goods_price")) {
                this.showGoodsPrice = jsonObject.getString("show_goods_price");
            }
            if (!jsonObject.isNull("snatch_mark_type")) {
                this.snatchMarkType = jsonObject.getString("snatch_mark_type");
            }
            if (!jsonObject.isNull("tag_mark_type")) {
                this.tagMarkType = jsonObject.getString("tag_mark_type");
            }
            if (!jsonObject.isNull("more_link_url")) {
                this.moreLinkUrl = jsonObject.getString("more_link_url");
            }
            if (!jsonObject.isNull("tag_name")) {
                this.tagName = jsonObject.getString("tag_name");
            }

            if (!jsonObject.isNull("goods_list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("goods_list");
                for (int i = 0; i < jsonArray.length() && i < goodsNum; i++) {
                    PanicBuyItem item = new PanicBuyItem(jsonArray.getJSONObject(i));
                    // get min endTime
                    if (item.endTime < endTime) {
                        endTime = item.endTime;
                    }
                    goods.add(item);
                }
            }

        } catch (JSONException e) {
            // Flags and goods parsed before the exception are kept.
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        // With no goods, the empty layout is used and bindView returns before wiring anything.
        if (goods.size() == 0) {
            return R.layout.empty_view;
        } else {
            return R.layout.item_diy_panic_buy;
        }
    }

    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) {
            return;
        }
        if (goods.size() == 0) {
            return;
        }
        // The countdown views are re-fetched on each bind because the handler writes to whichever
        // views were bound last.
        daysView = (TextView) holder.findView(R.id.rush_time);
        hoursView = (TextView) holder.findView(R.id.rush_time1);
        minutesView = (TextView) holder.findView(R.id.rush_time2);
        secondsView = (TextView) holder.findView(R.id.rush_time3);

        // The adapter is created once and reused across binds, and it shares the goods list
        // reference.
        if (adapter == null) {
            adapter = new PanicBuyAdapter(context, showStyle, showGoodsPrice, snatchMarkType, tagMarkType, tagName);
            adapter.setItems(goods);
        }
        RelativeLayout group_more_rl = (RelativeLayout) holder.findView(R.id.group_more_rl);
        group_more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("weburl", moreLinkUrl);
                intent.putExtra("store_id", AccountManager2.getInstance().getStoreIdString());
                context.startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) holder.findView(R.id.group_rv);
        // A new layout manager is made on each bind. The scroll task scrolls only while the list
        // still uses this exact manager.
        layoutManager = new SmoothLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // SnapHelper.attachToRecyclerView throws when a fling listener is already set, so any
        // earlier one is cleared before attaching again.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The tick and timer stop while the list is off the window or bound to another module, and a
        // new bind starts them when the list is shown again.
        stopWhileHidden(recyclerView, new Runnable() {
            @Override
            public void run() {
                // A shut-down executor cannot be reused, so the field is nulled to let the next
                // bind schedule a new one.
                handler.removeMessages(0);
                if (refreshExecutor != null) {
                    refreshExecutor.shutdown();
                    refreshExecutor = null;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Rebinds only when no tick is pending, so a bind that is already running is not
                // started twice.
                if (!handler.hasMessages(0)) {
                    bindView(holder, context);
                }
            }
        });

        // Auto-scroll runs only in the same more-than-4 case where the adapter reports an endless
        // count.
        if (goods.size() > 4) {
            /* 自动滚动刷新 */
            if (refreshExecutor == null) {
                try {
                    refreshExecutor = Executors.newScheduledThreadPool(1);
                    // The first run comes after 3000 ms, then one every 3000 ms.
                    refreshExecutor.scheduleAtFixedRate(new Runnable() {
                        public void run() {
                            // Copies the field before checking it, since a stop can null fields
                            // between runs; the posted task checks the fields again.
                            final RecyclerView rv = recyclerView;
                            if (rv == null) {
                                return;
                            }
                            rv.post(new Runnable() {
                                public void run() {
                                    if (goods.size() > 1 && recyclerView != null && layoutManager != null && Objects.equals(recyclerView.getLayoutManager(), layoutManager)) {
                                        scrollPosition = layoutManager.findFirstVisibleItemPosition();
                                        if (scrollPosition >= 0 && goods.size() > 1) {
                                            // Jumps 6 positions past the first visible card; for
                                            // example, first visible 60 scrolls toward 66.
                                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 6);
                                        }
                                    }
                                }
                            });
                        }
                    }, refreshIntervalMs, refreshIntervalMs, TimeUnit.MILLISECONDS);

                } catch (Exception e) {
                }
            }

            // The first bind starts at goods.size() * 10, a multiple of the size that lands on the
            // first item with room to scroll back. For example, 6 goods give 60, and 60 % 6 = 0.
            if (scrollPosition == 0) {
                scrollPosition = goods.size() * 10;
            }
            if (scrollPosition > 0) {
                recyclerView.scrollToPosition(scrollPosition);
            }
        }
        // Dropping any pending tick before sending one immediately keeps a single countdown chain
        // and draws the countdown at once.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
    }
}
