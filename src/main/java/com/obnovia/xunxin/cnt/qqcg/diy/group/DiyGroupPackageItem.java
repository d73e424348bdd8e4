/*
 * Builds a home-page carousel of group-buy packages from a JSON config, keeping at most goods_num
 * entries (6 when the key is absent). The constructor fills the settings and the package list.
 * getLayoutId picks an empty layout when nothing was parsed, and bindView then returns early.
 * Otherwise bindView wires the title, the "more" link, a page-snapping horizontal RecyclerView
 * backed by a GroupPackageAdapter, and an optional progress bar. Two timers run while the item is
 * shown: a one-thread scheduler that scrolls one page per tick, and a Handler message that
 * refreshes the adapter each second. currentPosition is shared by the scroll listener,
 * updateProgress and the first scroll of each bind.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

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

public class DiyGroupPackageItem extends BaseModule {
    private String showStyle="0"; //展现样式
    private String showPrice="1"; //展现原价
    private String buyBtnStyle="1"; //购买按钮样式
    private String scrollType="0"; //滚动条类型
    private String moreUrl="";
    private String title="";
    /**
     * Used as both the first delay and the period of the auto-scroll, in milliseconds.
     */
    private int intervalMillis = 4000;
    private ProgressBar progressBar;
    private ScheduledExecutorService scheduler;
    private RecyclerView recyclerView;
    private GroupPackageAdapter groupAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;

    private ArrayList<GroupBuyBean> packages = new ArrayList<>();
    /**
     * Adapter position of the first visible page, not a package index. A value of 0 means not yet
     * placed, and bindView then moves it into the middle of the endless list.
     */
    private int currentPosition = 0;
    private int lastIndex = 0;

    /**
     * Maps the adapter position back to a package index with modulo. For example, with 3 packages
     * position 31 gives 31 % 3 = 1, so the bar shows 2 of 3. packages must be non-empty; the
     * listener that calls this is only set up after bindView's empty check.
     */
    private void updateProgress() {
        int progress = (currentPosition ) % packages.size();
        // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out, and -1 %
        // n stays -1 in Java, so that case is skipped.
        if (progress < 0) return;
        progressBar.setMax(packages.size());
        // The animated setProgress overload only exists from API 24 (N) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress+1, true);
        } else {
            progressBar.setProgress(progress+1);
        }
    }

    // refreshes the adapter once a second while running
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // Each handled message queues the next one, so one chain keeps running until
            // removeMessages(0) is called.
            if (msg.what == 0) {
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Missing or null keys keep the field defaults. A JSONException stops parsing at that point,
     * and packages read before the error are kept.
     */
    public DiyGroupPackageItem(JSONObject json) {
        try {
            if (!json.isNull("show_style")) {
                showStyle = json.getString("show_style");
            }
            if (!json.isNull("show_goods_price")) {
                showPrice = json.getString("show_goods_price");
            }
            if (!json.isNull("buy_btn_style")) {
                buyBtnStyle = json.getString("buy_btn_style");
            }
            int goods_num=6;
            if (!json.isNull("goods_num")) {
                goods_num = json.getInt("goods_num");
            }
            if (!json.isNull("scroll_type")) {
                scrollType = json.getString("scroll_type");
            }
            if (!json.isNull("more_link_url")) {
                moreUrl = json.getString("more_link_url");
            }
            if (!json.isNull("title")) {
                title = json.getString("title");
            }

            if (!json.isNull("package_list")) {
                JSONArray array = json.getJSONArray("package_list");
                // Stops at whichever comes first, the array end or goods_num; 10 entries with
                // goods_num 4 keep the first 4.
                for (int i=0;i<array.length()&&i<goods_num;i++) {
                    JSONObject item = array.getJSONObject(i);
                    packages.add(new GroupBuyBean(item));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        // An empty module gets a placeholder layout, and bindView returns before looking up any
        // view of the real layout.
        if (packages.size()==0){
            return R.layout.empty_view;
        }
        return R.layout.item_diy_group_package;
    }

    @Override
    public void bindView(ViewHolder holder, Context context) {
        if (context == null) {
            return;
        }

        if (packages.size()==0){
            return;
        }

        // The adapter is created once per module and reused on every rebind, so its style settings
        // are fixed at the first bind.
        if (groupAdapter == null) {
            groupAdapter = new GroupPackageAdapter(context, showStyle, showPrice,buyBtnStyle);
            groupAdapter.setItems(packages);
        }

        TextView text = (TextView) holder.getView(R.id.title_tv);
        text.setText(title);

        final RelativeLayout more = (RelativeLayout) holder.getView(R.id.group_more_rl);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("weburl", moreUrl);
                intent.putExtra("store_id", AccountManager2.getInstance().getStoreIdString());
                context.startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) holder.getView(R.id.group_rv);

        // A new layout manager is made on every bind. Scheduler ticks compare it with the
        // RecyclerView's current manager and skip when they differ.
        layoutManager = new SmoothLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        SnapHelper pagerSnapHelper = new PagerSnapHelper();
        // attachToRecyclerView throws if the RecyclerView already has an OnFlingListener, as it
        // does from an earlier bind's snap helper, so it is cleared first.
        recyclerView.setOnFlingListener(null);
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupAdapter);
        // The listener is made once and removed before being added, so repeated binds never
        // register it twice.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 0 is SCROLL_STATE_IDLE. Once a fling or snap has settled, the page now in
                    // front becomes currentPosition.
                    if (newState == 0) {
                        currentPosition = layoutManager.findFirstVisibleItemPosition();
                        updateProgress();
                    }
                }
            };
        }
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // The refresh loop and scheduler stop while the list is off the window or bound to another
        // module, and a new bind starts them when the list is shown again.
        stopWhileHidden(recyclerView, new Runnable() {
            @Override
            public void run() {
                // Stops the refresh chain and ends the scheduler. The field is nulled so that the
                // next bind creates a new scheduler.
                handler.removeMessages(0);
                if (scheduler != null) {
                    scheduler.shutdown();
                    scheduler = null;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Rebinds only when no refresh message is queued, so an item whose loop is still
                // running is not bound a second time.
                if (!handler.hasMessages(0)) {
                    bindView(holder, context);
                }
            }
        });

        // auto-scroll to the next page at a fixed interval
        if (scheduler == null) {
            try {
                // One scheduler at a time runs per item. The first tick comes after 4000 ms and
                // then every 4000 ms. A tick does nothing with only one package, or when the
                // RecyclerView now has a different layout manager.
                scheduler = Executors.newScheduledThreadPool(1);
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read once on the scheduler thread. The scroll itself is
                        // posted because views may only be touched on the main thread.
                        final RecyclerView rv = recyclerView;
                        if (rv == null) {
                            return;
                        }
                        rv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recyclerView != null && layoutManager != null) {
                                    if (Objects.equals(recyclerView.getLayoutManager(), layoutManager)) {
                                        if (layoutManager.findFirstVisibleItemPosition() >= 0&&packages.size()>1) {
                                            // Moves one page past the first visible one. The
                                            // adapter reports Integer.MAX_VALUE items, so the next
                                            // position is always in range.
                                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition()+1);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
            }
        }

        // start in the middle of the endless list so scrolling back also works
        if (currentPosition == 0) {
            // For example, 3 packages give 30, and 30 % 3 = 0. The first package is shown with 30
            // pages available to its left.
            currentPosition = packages.size() * 10;
        }

        if (currentPosition > 0) {
            recyclerView.scrollToPosition(currentPosition);
        }

        progressBar = (ProgressBar) holder.getView(R.id.progressbar);
        if (scrollType.equals("1")) {
            progressBar.setVisibility(View.VISIBLE);
            // Uses the same mapping as updateProgress, but without animation, so the bar is
            // correct as soon as it is bound.
            int progress = currentPosition % packages.size();
            if (progress >= 0) {
                progressBar.setMax(packages.size());
                progressBar.setProgress(progress+1);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Clearing any queued message before posting keeps a single refresh chain; the delay of 0
        // runs the first refresh right away.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
    }
}
