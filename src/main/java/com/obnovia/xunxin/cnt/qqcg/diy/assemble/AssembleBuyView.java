/*
 * Builds a page module from JSON that shows up to goods_num items in a horizontally snapping,
 * looped RecyclerView, with a "more" link and an optional progress bar. bindView creates the
 * adapter once, wires up the list, and starts one scheduled task. Every autoScrollInterval ms that
 * task posts a smooth scroll to the main thread. A scroll listener records the first visible
 * position when scrolling stops and updates the progress bar. currentIndex survives between binds,
 * so a later bind restores the last position. The scheduler field is shared by the timer, the hide
 * callback that shuts it down and the show callback that binds again.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.assemble;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import androidx.recyclerview.widget.LinearSnapHelper;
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

public class AssembleBuyView extends BaseModule {
    private String showStyle = "0";
    /**
     * "1" shows the progress bar; any other value hides it.
     */
    private String scrollType = "0";
    private String moreLinkUrl = "";
    /**
     * Delay before the first auto scroll and the period between scrolls, in milliseconds.
     */
    private int autoScrollInterval = 4000;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AssembleBuyAdapter adapter;
    private ScheduledExecutorService scheduler = null;
    /**
     * A virtual adapter position, not a list index: reduce it modulo goodsList.size() before using
     * it as one.
     */
    private int currentIndex = 0;

    private ArrayList<AssembleBean> goodsList = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView.OnScrollListener scrollListener;

    public AssembleBuyView(JSONObject data) {
        try {
            if (!data.isNull("show_style")) {
                showStyle = data.getString("show_style");
            }
            // Without goods_num at most 6 items are kept, and entries past the cap are dropped.
            int goodsNum = 6;
            if (!data.isNull("goods_num")) {
                goodsNum = data.getInt("goods_num");
            }
            if (!data.isNull("scroll_type")) {
                scrollType = data.getString("scroll_type");
            }
            if (!data.isNull("more_link_url")) {
                moreLinkUrl = data.getString("more_link_url");
            }
            if (!data.isNull("goods_list")) {
                JSONArray goodList = data.getJSONArray("goods_list");
                // Stops at whichever limit comes first, so 10 entries with goods_num 4 keep only
                // the first 4. A goods_num of 0 or less keeps none, and getLayoutId then picks the
                // empty layout.
                for (int i = 0; i < goodList.length() && i < goodsNum; i++) {
                    goodsList.add(new AssembleBean(goodList.getJSONObject(i)));
                }
            }
        } catch(JSONException jsonException) {
            // Items parsed before the error stay in the list.
            jsonException.printStackTrace();
        }
    }

    private void updateProgress() {
        // Maps the virtual position to a slot: position 43 with 4 items gives 3, shown as progress
        // 4 of 4. A position of -1 gives a remainder of -1, so the update is skipped.
        int bannerIndex = currentIndex % goodsList.size();
        if (bannerIndex < 0) return;

        progressBar.setMax(goodsList.size());
        // The animated setProgress overload exists from API 24 on, so older versions set the
        // progress without animation.
        if (Build.VERSION.SDK_INT > 23) {
            progressBar.setProgress(bannerIndex+1, true);
        } else {
            progressBar.setProgress(bannerIndex+1);
        }
    }

    @Override
    public int getLayoutId() {
        // An empty list uses the empty layout, and bindView returns before looking up any ids of
        // the goods layout.
        if (goodsList.size() == 0) {
            return R.layout.empty_view;
        }
        return R.layout.item_diy_assemble_buy;
    }

    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) {
            return;
        }
        if (goodsList.size() == 0) {
            return;
        }

        // The adapter is created once and kept across binds, so later binds reuse its items and
        // its first context.
        if (adapter == null) {
            adapter = new AssembleBuyAdapter(context, showStyle);
            adapter.setItems(goodsList);
        }

        RelativeLayout moreLayout = (RelativeLayout) holder.getView(R.id.group_more_rl);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent WebIntent = new Intent(context, WebViewActivity.class);
                WebIntent.putExtra("weburl", moreLinkUrl);
                // The more link also carries the current store id.
                WebIntent.putExtra("store_id", AccountManager2.getInstance().getStoreIdString());
                context.startActivity(WebIntent);
            }
        });

        recyclerView = (RecyclerView) holder.getView(R.id.group_rv);
        // A new layout manager is made on each bind, and the posted scroll checks that it is still
        // the one set on the list.
        layoutManager = new SmoothLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        // Snaps the card nearest the center into place when a scroll settles.
        LinearSnapHelper recyclerSnapHelper = new LinearSnapHelper();
        //确保再次刷新 OnFling不被调用
        recyclerView.setOnFlingListener(null);
        //关联RecycleView
        recyclerSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //滑动停止后记录当前位置并更新进度
                        currentIndex = layoutManager.findFirstVisibleItemPosition();
                        updateProgress();
                    }
                }
            };
        }
        // The listener object is made once, so removing it before adding keeps one copy on the
        // list across binds.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // The scheduler stops while the list is off the window or bound to another module, and a new
        // bind starts it when the list is shown again.
        stopWhileHidden(recyclerView, new Runnable() {
            @Override
            public void run() {
                if (scheduler != null) {
                    // shutdown stops further runs, and clearing the field lets the next bind
                    // create a fresh scheduler.
                    scheduler.shutdown();
                    scheduler = null;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Binds again only when the scheduler was shut down, which restarts the timer and
                // restores the saved position.
                if (scheduler == null) {
                    bindView(holder, context);
                }
            }
        });
        // One scheduler at a time runs per module instance. Its task runs on a pool thread and
        // posts the scroll to the main thread.
        if (scheduler == null) {
            try {
                scheduler = Executors.newScheduledThreadPool(1);
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read once on the pool thread, and the posted block checks
                        // the view again on the main thread before using it.
                        final RecyclerView rv = recyclerView;
                        if (rv == null) {
                            return;
                        }
                        rv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (goodsList.size() > 1 && recyclerView != null && layoutManager != null
                                        && Objects.equals(recyclerView.getLayoutManager(), layoutManager)
                                        && layoutManager.findFirstVisibleItemPosition() >= 0 && goodsList.size() > 1) {
                                    // Moves three positions past the first visible one, for
                                    // example from 40 to 43. The scroll listener then saves the
                                    // new position when motion stops.
                                    recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 3);
                                }
                            }
                        });
                    }

                }, autoScrollInterval, autoScrollInterval, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
            }
        }
        // On the first bind the list starts ten rounds into the loop. With 5 items that is
        // position 50, which shows item 0 and leaves room to scroll back.
        if (currentIndex == 0) {
            currentIndex = goodsList.size() * 10;
        }
        // Later binds return to the position the scroll listener last saved.
        if (currentIndex > 0) {
            recyclerView.scrollToPosition(currentIndex);
        }

        progressBar = (ProgressBar) holder.getView(R.id.progressbar);
        // Only scroll type "1" shows the bar, filled to the current slot plus one out of the item
        // count.
        if (scrollType.equals("1")) {
            progressBar.setVisibility(View.VISIBLE);
            int bannerIndex = currentIndex % goodsList.size();
            if (bannerIndex < 0) return;

            progressBar.setMax(goodsList.size());
            progressBar.setProgress(bannerIndex+1);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

}
