/*
 * Shows a horizontally swiping, auto-playing image carousel parsed from JSON, with indicator dots
 * and, in style "1", a background that follows the current slide. The constructor reads the
 * display settings and one ImageAdItem per img_list entry. bindView sizes the container, reuses
 * one AdImageAdapter, attaches a fresh layout manager and PagerSnapHelper, and starts a
 * single-thread scheduler that posts a one-step scroll to the main thread every autoplayInterval.
 * currentPosition is shared state: the idle scroll listener writes it, and it drives the dot
 * colors and updateBannerBackground. The scheduler and listener are replaced on rebind and torn
 * down while the list is hidden.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.module11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.tencent.mars.xlog.Log;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.AdImageAdapter;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.recyclebanner.SmoothLinearLayoutManager;

import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner广告
 */
public class ImageBannerAd extends BaseModule {

    /**
     * Adapter position of the first visible slide, or -1 when nothing is visible, so every use
     * reduces it modulo items.size() and guards against a negative index. A value of 0 means not
     * yet positioned; bindView then moves it to items.size()*10.
     */
    private int currentPosition = 0;
    /**
     * Non-null only while autoplay runs; bindView starts a new one only when this is null.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Bound to the looper of the thread that constructs the module; the finished blur bitmap is
     * posted through it.
     */
    private Handler handler = new Handler();
    private AdImageAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String swiperStyle = "0";//0 全屏，1 非全屏，两边露出，默认是全屏
    /**
     * Measured against a 750-wide design; bindView scales it by the real width.
     */
    private int imgHeight = 180;
    private String btnColor = "#fe3434";
    private String btnPosition = "1";//2 左侧，0 右侧，其余居中
    private String btnStyle = "0";//0 4x2dp矩形，2 圆角，其余 4x4dp方块
    private int autoplayInterval = 3000;//自动播放的时间间隔 默认3000 ms
    private List<ImageAdItem> items = new ArrayList<>();
    private List<View> indicators = new ArrayList<>();

    private ImageView bgImageView;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Settings come from index 0 of img_module, and each img_list entry becomes one ImageAdItem. A
     * JSONException stops parsing at that point, keeping the settings and items already read.
     */
    public ImageBannerAd(JSONObject json) {
        try {
            if (!json.isNull("img_module")) {
                JSONArray array = json.getJSONArray("img_module");
                if (array.length() > 0) {
                    JSONObject one = array.getJSONObject(0);
                    if (!one.isNull("swiper_style")) swiperStyle = one.getString("swiper_style");
                    if (!one.isNull("img_height")) imgHeight = one.getInt("img_height");
                    if (!one.isNull("btn_color")) btnColor = one.getString("btn_color");
                    if (!one.isNull("btn_position")) btnPosition = one.getString("btn_position");
                    if (!one.isNull("btn_style")) btnStyle = one.getString("btn_style");
                    if (!one.isNull("swiper_autoplay")) {
                        autoplayInterval = one.getInt("swiper_autoplay");
                        // scheduleAtFixedRate throws for a period of zero or less, so such values
                        // fall back to 3000 ms.
                        if (autoplayInterval <= 0) autoplayInterval = 3000;
                    }
                }
            }
            if (!json.isNull("img_list")) {
                JSONArray array = json.getJSONArray("img_list");
                for (int i = 0; i < array.length(); i++) {
                    ImageAdItem ad = new ImageAdItem();
                    JSONObject one = array.getJSONObject(i);
                    if (!one.isNull("action")) ad.action = one.getString("action");
                    if (!one.isNull("action_data")) ad.actionData = one.getString("action_data");
                    if (!one.isNull("title")) ad.title = one.getString("title");
                    if (!one.isNull("img_url")) ad.imgUrl = one.getString("img_url");
                    if (!one.isNull("swiper_bg_color")) ad.bgColor = one.getString("swiper_bg_color");
                    if (!one.isNull("swiper_bg_style")) ad.bgStyle = one.getString("swiper_bg_style");
                    items.add(ad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every dot to translucent white, then paints the dot at index with btnColor. Style "2"
     * dots hold a GradientDrawable, whose color is changed so the rounded shape stays. Other dots
     * have a plain color background; the cast fails and the catch sets the color directly. index
     * must already be reduced modulo items.size().
     */
    private void updateIndicators(int index) {
        for (int j = 0; j < indicators.size(); j++) {
            try {
                GradientDrawable drawable = (GradientDrawable) (indicators.get(j).getBackground());
                drawable.setColor(Utils.diyColor("#99FFFFFF"));
            } catch (Exception e) {
                indicators.get(j).setBackgroundColor(Utils.diyColor("#99FFFFFF"));
            }
        }
        try {
            GradientDrawable drawable = (GradientDrawable) (indicators.get(index).getBackground());
            drawable.setColor(Utils.diyColor(btnColor));
        } catch (Exception e) {
            indicators.get(index).setBackgroundColor(Utils.diyColor(btnColor));
        }
    }

    @Override
    public int getLayoutId() {
        // The empty layout pairs with the early return in bindView.
        if (items.size() == 0) {
            return R.layout.empty_view;
        }
        if (swiperStyle.equals("1")) {
            return R.layout.item_diy_img_ad_01;
        }
        return R.layout.item_diy_img_ad_0;
    }

    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) return;
        if (items.size() == 0) return;

        final RelativeLayout root = (RelativeLayout) holder.getView(R.id.imgs_bg);
        int screenWidth = SystemUtil.getScreenWidth(context);
        int bannerWidth = screenWidth;
        if (swiperStyle.equals("1")) {
            //非全屏，两边露出
            bannerWidth = screenWidth - Utils.dp2px(context, 80);
        }
        // Heights follow a 750-wide design. With imgHeight 180 on a 1080px screen, the container
        // gets 180*1080/750 = 259px. In style "1", if 80dp is 240px, slides are 840px wide and
        // 180*840/750 = 201px tall, while the container keeps the full-width height.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        int bannerHeight = (int) ((double) imgHeight * ((double) bannerWidth * 1 / 750));
        params.height = (int) ((double) imgHeight * ((double) screenWidth * 1 / 750));//图片高度
        root.setLayoutParams(params);

        if (swiperStyle.equals("1")) {//非全屏，两边露出模式下，设置背景
            bgImageView = (ImageView) holder.getView(R.id.img_bg);

            // currentPosition can be -1 after an idle scroll with nothing visible, and -1 % n is
            // -1 in Java, so clamping shows the first slide's background.
            int index = currentPosition % items.size();
            if (index < 0) index = 0;
            // bgStyle "1" uses the solid bgColor and clears any image. Otherwise the slide's own
            // image is loaded at screen width by the scaled height, over a transparent background.
            if (items.get(index).bgStyle.equals("1")) {
                bgImageView.setBackgroundColor(Utils.diyColor(items.get(index).bgColor));
                bgImageView.setImageBitmap(null);
            } else {
                int bgWidth = SystemUtil.getScreenWidth(context);
                double scale = 1.0 * bgWidth / 750.0;
                double height = imgHeight * scale;
                bgImageView.setBackgroundColor(Utils.diyColor("#00ffffff"));
                Utils.loadImageOnWHpx(context, items.get(index).imgUrl, bgImageView, XunXinApplication.getAdvertiseOptions(), bgWidth, (int) height);
            }
        }

        // While currentPosition is still 0, as on the first bind, the blur overlay is built. A
        // screen-width by half-width bitmap, filled with faint translucent black, is blurred off
        // the main thread, and only the finished bitmap is handed to the view through handler.
        if (currentPosition == 0 && swiperStyle.equals("1")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = Bitmap.createBitmap(SystemUtil.getScreenWidth(context), SystemUtil.getScreenWidth(context) / 2, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.parseColor("#11000000"));
                    final Bitmap blurred = Utils.doBlur(bitmap, 25, true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView ivBlur = (ImageView) holder.getView(R.id.blur_view);
                            ivBlur.setImageBitmap(blurred);
                        }
                    });
                }
            }).start();
        }
        // The adapter is made once and kept, so later binds reuse its sizes and items instead of
        // rebuilding it.
        if (adapter == null) {
            adapter = new AdImageAdapter(context, bannerWidth, bannerHeight, swiperStyle);
            adapter.setItems(items);
        }
        recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        if (swiperStyle.equals("1")) {
            // Horizontal, start position 0, scale factor 0.92 and alpha off: off-centre slides
            // shrink to no less than 92% and stay opaque.
            layoutManager = new SuspensionLayoutManager(context, recyclerView, 0, false, 0, 0.92f, false);
        } else {
            layoutManager = new SmoothLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }
        SnapHelper snapHelper = new PagerSnapHelper();
        // attachToRecyclerView throws IllegalStateException if a fling listener is already set, as
        // a snap helper from an earlier bind leaves one, so clearing first lets rebinding work.
        recyclerView.setOnFlingListener(null);//清除已有的fling监听
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Removing the previous listener stops repeated binds from stacking listeners that each
        // update the dots.
        if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Position 52 with 5 items selects dot 2. A position of -1 gives index -1 and
                    // is skipped.
                    currentPosition = layoutManager.findFirstVisibleItemPosition();
                    int index = currentPosition % items.size();
                    if (index >= 0) {
                        updateIndicators(index);
                        updateBannerBackground(context);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The scheduler stops while the list is off the window or bound to another module, and a new
        // bind starts it when the list is shown again.
        stopWhileHidden(recyclerView, new Runnable() {
            @Override
            public void run() {
                // Nulling the scheduler after shutdown lets the next bind's null check create a
                // new one.
                if (scheduler != null) {
                    scheduler.shutdown();
                    scheduler = null;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Rebinding reruns all of bindView, recreating the layout manager, listeners and
                // scheduler. With a single item there is no autoplay, so this step is skipped.
                if (scheduler == null && items.size() > 1) {
                    bindView(holder, context);
                }
            }
        });

        //开启自动轮播
        if (scheduler == null && items.size() > 1) {
            try {
                // The first tick comes one interval after start, then one every interval. Each
                // tick only posts work, because the RecyclerView must be touched on the main
                // thread.
                scheduler = Executors.newScheduledThreadPool(1);
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The layout manager check skips the scroll once the RecyclerView
                                // has been rebound with another manager, and a negative first
                                // visible position leaves nothing to step from. Each tick moves
                                // one slide forward.
                                if (items.size() > 1 && recyclerView != null && layoutManager != null && Objects.equals(recyclerView.getLayoutManager(), layoutManager) && layoutManager.findFirstVisibleItemPosition() >= 0 && items.size() > 1) {
                                    recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                                }
                            }
                        });
                    }
                }, autoplayInterval, autoplayInterval, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // A failure to start autoplay is only logged; the banner still shows and can be
                // swiped by hand.
                Log.e("DiyImgAd0 Exception", e.toString());
            }
        }

        //需要更新
        if (indicators.size() < items.size()) {
            for (int i = 0; i < items.size(); i++) {
                //添加小圆点
                View indicator = new View(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dp2px(context, 4), Utils.dp2px(context, 4));
                switch (btnStyle) {
                    case "2"://圆角
                        GradientDrawable drawable = new GradientDrawable();
                        if (i == 0) {
                            drawable.setColor(Utils.diyColor(btnColor));
                        } else {
                            drawable.setColor(Utils.diyColor("#99FFFFFF"));
                        }
                        drawable.setCornerRadius(Utils.dp2px(context, 2));
                        indicator.setBackgroundDrawable(drawable);
                        break;
                    case "0"://4x2dp矩形
                        layoutParams = new LinearLayout.LayoutParams(Utils.dp2px(context, 4), Utils.dp2px(context, 2));
                        if (i == 0) {
                            indicator.setBackgroundColor(Utils.diyColor(btnColor));
                        } else {
                            indicator.setBackgroundColor(Utils.diyColor("#99FFFFFF"));
                        }
                        break;
                    default:
                        if (i == 0) {
                            indicator.setBackgroundColor(Utils.diyColor(btnColor));
                        } else {
                            indicator.setBackgroundColor(Utils.diyColor("#99FFFFFF"));
                        }
                        break;
                }
                // 2dp on each side gives 4dp between neighbouring dots.
                layoutParams.setMargins(Utils.dp2px(context, 2), 0, Utils.dp2px(context, 2), 0);
                indicator.setLayoutParams(layoutParams);
                indicators.add(indicator);
            }
        }
        LinearLayout left = (LinearLayout) holder.getView(R.id.position_left_ll);
        // All three containers are cleared, so the dots appear only in the one chosen by
        // btnPosition.
        left.removeAllViews();
        LinearLayout right = (LinearLayout) holder.getView(R.id.position_right_ll);
        right.removeAllViews();
        LinearLayout center = (LinearLayout) holder.getView(R.id.position_center_ll);
        center.removeAllViews();

        switch (btnPosition) {
            case "2":
                for (int i = 0; i < indicators.size(); i++) {
                    // addView throws if a view already has a parent, so each kept dot is first
                    // detached from the container of the previous bind.
                    ViewGroup p = (ViewGroup) indicators.get(i).getParent();
                    if (p != null) {
                        p.removeView(indicators.get(i));
                    }
                    left.addView(indicators.get(i));
                }
                break;
            case "0":
                for (int i = 0; i < indicators.size(); i++) {
                    ViewGroup p = (ViewGroup) indicators.get(i).getParent();
                    if (p != null) {
                        p.removeView(indicators.get(i));
                    }
                    right.addView(indicators.get(i));
                }
                break;
            default:
                for (int i = 0; i < indicators.size(); i++) {
                    ViewGroup p = (ViewGroup) indicators.get(i).getParent();
                    if (p != null) {
                        p.removeView(indicators.get(i));
                    }
                    center.addView(indicators.get(i));
                }
                break;
        }

        // Starting at items.size()*10 keeps the index on the first slide: 5 items give position
        // 50, and 50 % 5 = 0. Later binds restore the position held in currentPosition.
        if (currentPosition == 0) {
            //默认起始位置设为 items.size() * 10
            currentPosition = items.size()*10;
        }
        if (currentPosition > 0) {
            recyclerView.scrollToPosition(currentPosition);
        }
    }

    /**
     * Repeats the background step of bindView for the slide at currentPosition and is called from
     * the idle scroll listener. Only style "1" has a background; bgImageView is set in that style
     * before this listener is added.
     */
    private void updateBannerBackground(Context context) {
        int index = currentPosition % items.size();
        if (index < 0) return;
        if (swiperStyle.equals("1")) {
            if (items.get(index).bgStyle.equals("1")) {
                bgImageView.setBackgroundColor(Utils.diyColor(items.get(index).bgColor));
                bgImageView.setImageBitmap(null);
            } else {
                int bgWidth = SystemUtil.getScreenWidth(context);
                double scale = 1.0 * bgWidth / 750.0;
                double height = imgHeight * scale;
                bgImageView.setBackgroundColor(Utils.diyColor("#00ffffff"));
                Utils.loadImageOnWHpx(context, items.get(index).imgUrl, bgImageView, XunXinApplication.getAdvertiseOptions(), bgWidth, (int) height);
            }
        }
    }

}
