/*
 * Builds and keeps up to date a store's home screen inside a fragment: a banner carousel, five
 * entry slots, notices, VIP progress, timed rush deals, sale, hot and ranked goods, and a business
 * list. Local reads from the DAOs run in DataLoadTask and AdPointLoadTask background tasks, which
 * build new lists and hand them to the fields through the handler before the UI methods redraw
 * from them. Network requests are given the handler and a MSG_ code, and dispatchMessage routes
 * each reply to the matching step, so results can chain, such as a sync reply starting an entry
 * request whose reply refreshes the banners. Broadcasts registered in onCreate and unregistered in
 * onDestroy start the matching reload, and the same handler drives the one-second countdown and
 * the rotation of the rush and notice flippers.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.statisticslib.DataCollection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.net.ResultBean;
import app.util.SystemUtil;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import com.obnovia.lib.xxcnt.bean.AdPointBean;
import com.obnovia.lib.xxcnt.bean.AdvertiseBean;
import com.obnovia.lib.xxcnt.bean.AreaBean;
import com.obnovia.lib.xxcnt.bean.BusinessBean;
import com.obnovia.lib.xxcnt.bean.ContactBean;
import com.obnovia.lib.xxcnt.bean.EntryBean;
import com.obnovia.lib.xxcnt.bean.GoodsBean;
import com.obnovia.lib.xxcnt.bean.NoticeBean;
import com.obnovia.lib.xxcnt.bean.StoreBean;
import com.obnovia.lib.xxcnt.bean.StoreNameBean;
import com.obnovia.lib.xxcnt.cache.StoreCache;
import com.obnovia.lib.xxcnt.dao.AdPointDao;
import com.obnovia.lib.xxcnt.dao.AdvertiseDao;
import com.obnovia.lib.xxcnt.dao.AreaDao;
import com.obnovia.lib.xxcnt.dao.BusinessDao;
import com.obnovia.lib.xxcnt.dao.ContactDao;
import com.obnovia.lib.xxcnt.dao.GoodsDao;
import com.obnovia.lib.xxcnt.dao.MessageCountDao;
import com.obnovia.lib.xxcnt.dao.NoticeDao;
import com.obnovia.lib.xxcnt.manager.EntryManager;
import com.obnovia.lib.xxcnt.manager.LocationManager;
import com.obnovia.lib.xxcnt.manager.StoreManager;
import com.obnovia.lib.xxcnt.request.AdTargetRequest;
import com.obnovia.lib.xxcnt.request.EntryRequest;
import com.obnovia.lib.xxcnt.request.MemberRequest;
import com.obnovia.lib.xxcnt.request.StoreRequest;
import com.obnovia.lib.xxcnt.service.SignService;
import com.obnovia.lib.xxcnt.service.StoreSyncService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.config.UserConfig;
import com.obnovia.srv.cntim.model.message.UserRole;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.DisplayHelper;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MyScrollView;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.SaleViewHolder;
import com.obnovia.xunxin.cnt.qqcg.view.ScrollViewListener;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺首页美化界面。
 */
public class HomePageBeautifyFragment extends StoreFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Set in onCreate from DisplayHelper and used to size the hot and choice images; because it is
     * static, every instance of the fragment shares the last value written.
     */
    private static int screenWidth = 0;
    /**
     * Message codes for the handler. Each network request is built with one of these, and its
     * reply arrives as a Message with that what value and a ResultBean under the "result" key; the
     * countdown and the two rotation codes are posted by the fragment to itself.
     */
    private static final int MSG_COUNTDOWN_TICK = 101;
    private static final int MSG_SIGN_STATUS = 102;
    private static final int MSG_LOAD_ADS = 103;
    private static final int MSG_MEMBER_INFO = 104;
    private static final int MSG_VIP_INFO = 105;
    private static final int MSG_STORE_BIND = 106;
    private static final int MSG_RUSH_ROTATE = 107;
    private static final int MSG_NOTICE_ROTATE = 108;
    private static final int MSG_AD_TARGET = 109;
    protected static final int MSG_STORE_INFO = 110;
    protected static final int MSG_REFRESH_BANNERS = 111;
    private static final int MSG_LOAD_STORE_NAMES = 112;
    private static final int MSG_SELECT_STORE_DONE = 113;

    /**
     * PRICE_FORMAT always shows two decimals, so 12.5 becomes "12.50" in the VIP progress text;
     * TIME_FORMAT pads to two digits, so 7 becomes "07" in the countdown fields.
     */
    private static DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");
    private static DecimalFormat TIME_FORMAT = new DecimalFormat("00");

    private Context context;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private MyScrollView scrollView;
    private View rootView;
    private View topBarView;
    private View titleView;
    private ImageView titleImage;
    private RelativeLayout advertiseLayout;
    private ImageCycleView adCycleView;
    private RelativeLayout storeDescLayout;
    private TextView storeNameView;
    private TextView storePriceView;
    private TextView storeTimeView;
    private TextView storeTipView;
    private TextView shareText;
    private TextView shareButton;
    private RelativeLayout storeDetailLayout;
    private RelativeLayout storeDetailPanel;
    private ImageView searchButton;
    private ImageView scanButton;
    private LinearLayout gotoStoreLayout;
    private ImageView topLogoView;
    private TextView appNameView;
    private ImageView storeHeadIcon;
    private TextView storeTitleView;
    private TextView storeTextTagView;
    private TextView storeMerchantNameView;
    private TextView storeServeView;
    private TextView detailTv1View;
    private TextView storeTimeDetailView;
    private TextView storeSendTimeView;
    private TextView storeSendMoneyView;
    private ImageView storeMapView;
    private TextView storeAddressView;
    private ImageView creditIcon;
    private ImageView rockIcon;
    private ImageView collectionIcon;
    private ImageView serverIcon;
    private ImageView unionIcon;
    private TextView creditsText;
    private TextView rockText;
    private TextView collectionText;
    private TextView serverText;
    private TextView unionText;

    private RelativeLayout noticeLayout;

    private TextView activityText;
    private RelativeLayout activityLayout;

    private LinearLayout vipLayout;
    private TextView vipLevelText;
    private ProgressBar vipProgressBar;
    private TextView vipProgressText;
    private TextView vipValueText;
    private LinearLayout vipDetailLayout;

    private ViewFlipper noticeFlipper;

    private LinearLayout rushLayout;
    private RelativeLayout rushLayout1;
    private RelativeLayout rushLayout2;
    private ViewFlipper rushFlipper;

    private LinearLayout businessLayout;

    private RelativeLayout hotItem1;
    private ImageView hotImg1;
    private TextView hotName1;
    private TextView hotPrice1;
    private TextView hotPriceTag1;
    private TextView hotPriceTag2;
    private ImageView hotNormalImage;
    private TextView rushDayText;
    private TextView rushHourText;
    private TextView rushMinuteText;
    private TextView rushSecondText;
    private RelativeLayout hotItem2;
    private ImageView hotImg2;
    private TextView hotName2;
    private TextView hotPrice2;

    private LinearLayout areaLayout;
    private LinearLayout choiceLayout;
    private LinearLayout choiceColumnLeft;
    private LinearLayout choiceColumnRight;

    private RelativeLayout saleLayout;
    private LinearLayout saleListLayout;
    private LinearLayout saleContainer;

    private LinearLayout hotLayout;

    private ImageView moreChoice1;
    private ImageView moreChoice2;
    private ImageView toTopButton;
    private ImageView signButton;
    private ImageView storeCodeView;
    private TextView storeOwnerText;
    private TextView storeTelText;

    private ImageView rushNormalView;

    private TextView gotoStoreText;
    /**
     * Read from StoreManager in onCreate; used in the owner label and as part of the file name
     * saveQrBitmap writes.
     */
    private String storeNumber;

    private TextView hotPvView1;
    private TextView hotPvView2;

    private LinearLayout partnerLayout;
    private TextView partnerText;

    private RelativeLayout serviceLayout;

    private TextView detailTv2View;
    private TextView detailTv4View;
    private TextView detailTv3View;

    private TextView hotTitleText;

    private RelativeLayout itemLayout1;
    private RelativeLayout itemLayout2;
    private RelativeLayout itemLayout3;
    private RelativeLayout itemLayout4;
    private RelativeLayout itemLayout5;

    /**
     * Set by saveQrBitmap to the folder it writes the QR image into.
     */
    private File imageCacheDir;
    /**
     * Paging window over choiceGoods: shownChoiceCount is how many ranked goods the two columns
     * hold, grown by six per load-more step and clamped to the list size; choiceOffset is the
     * index the next append starts from; reaching maxChoiceCount makes the more button act as
     * collapse.
     */
    private int maxChoiceCount = 100;
    private int shownChoiceCount = 6;
    private int choiceOffset = 0;
    private String storeName;
    /**
     * Options for banner images; the head and normal options are filled in onCreate from the
     * application.
     */
    private DisplayImageOptions defaultOptions = XunXinApplication.getAdImageOptions();
    private DisplayImageOptions headImageOptions;
    private DisplayImageOptions normalImageOptions;

    /**
     * Banner list read by refreshAdCycle and indexed by position when a banner is clicked;
     * loadHengfuAds replaces the whole list on the handler's thread rather than editing it in
     * place.
     */
    private List<AdvertiseBean> hengfuAds = new ArrayList<AdvertiseBean>();
    private List<BusinessBean> businessList = new ArrayList<BusinessBean>();
    /**
     * Countdown state for the first shown rush item: remainSeconds is the total left when the
     * countdown is set up, and the four fields below hold it split into days, hours, minutes and
     * seconds, which decrementCountdown then lowers once per tick.
     */
    private int countdownState = -1;
    private int remainSeconds = 0;
    private int remainSecond = 0;
    private int remainMinute = 0;
    private int remainHour = 0;
    private int remainDay = 0;

    /**
     * Copied from StoreManager when a VIP reply arrives; the discount stays "10" until then and is
     * shown in the VIP and partner texts.
     */
    private int vipLevel = 0;
    private String vipDiscount = "10";

    /**
     * Lists derived from choiceGoods. Click handlers index them by a view tag or by rushIndex at
     * click time, so they are swapped only on the handler's thread to keep those indexes matching
     * what is on screen.
     */
    private List<GoodsBean> saleGoods = new ArrayList<GoodsBean>();
    private List<GoodsBean> rushGoods = new ArrayList<GoodsBean>();
    private List<GoodsBean> hotGoods = new ArrayList<GoodsBean>();
    /**
     * Replaced by refreshNotices on each reload; the notice flipper click reads it by noticeIndex.
     */
    private List<NoticeBean> noticeList = new ArrayList<NoticeBean>();

    private int[] storeAreaColors = {R.color.storearea_color1, R.color.storearea_color2, R.color.storearea_color3,
            R.color.storearea_color4, R.color.storearea_color5, R.color.storearea_color6, R.color.storearea_color7,
            R.color.storearea_color8, R.color.storearea_color9};

    /**
     * Built once in initViews from the store URL and the channel's template, then set as the tag
     * of the QR view and the share button, whose click handlers read it back.
     */
    private String shareMessage;

    /**
     * Area list rebuilt by loadAdPoints, where ad points may take over single goods slots.
     */
    private List<AreaBean> zhuanquAds = new ArrayList<AreaBean>();
    /**
     * Every goods item of the store in rank order; hot, rush and sale lists are all picked from
     * it, and the choice grid pages through it.
     */
    private List<GoodsBean> choiceGoods = new ArrayList<GoodsBean>();

    /**
     * True from the moment onRefresh starts a full sync until a DataLoadTask finishes, so repeated
     * pulls during one refresh do not reset the ad counters or start another sync.
     */
    private boolean isRefreshing = false;

    private final long tickInterval = 1000;

    /**
     * Position of the currently shown flipper child, kept between 0 and min(size, 3) - 1 by the
     * rotation code, since each flipper holds at most three views.
     */
    private int rushIndex = 0;
    private int noticeIndex = 0;
    /**
     * Stays -1 until AdPointLoadTask finishes, which keeps nextAdPointItem returning null; after
     * that it counts the ad points handed out in the current round.
     */
    private int adIndex = -1;
    /**
     * Target id of the last ad point request, read when the MSG_AD_TARGET reply arrives to ask for
     * that store's info or binding.
     */
    private String adTargetId = "";
    /**
     * Working copy of the persistent "next_value" counter that nextAdPointItem uses to rotate
     * through ad points across app runs.
     */
    private int adNextValue = -1;
    /**
     * Number of banner and area loads since the last pull-to-refresh reset; ad point substitution
     * only starts from the second load.
     */
    public int hengfuCount = 0;
    public int zhuanquCount = 0;

    /**
     * Two lists filled together by loadStoreNames, so position i of the chooser labels matches
     * entry i of storeNameList when an item is picked.
     */
    private List<StoreNameBean> storeNameList = new ArrayList<StoreNameBean>();
    private CharSequence[] storeNameItems = null;

    /**
     * Written by AdPointLoadTask on its background thread and read by nextAdPointItem while
     * banners and areas are built.
     */
    public List<AdPointBean> adPoints;

    /**
     * Overrides dispatchMessage, so every message is handled here instead of in handleMessage.
     * Replies to network requests and the fragment's own delayed rotation and tick messages all
     * pass through this one handler, which is why refresh and destroy code can cancel them with
     * removeMessages.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {

            // Sent when StoreSyncService finishes a sync; the result is not read, it only starts
            // an entry request whose reply comes back as MSG_REFRESH_BANNERS.
            case MSG_LOAD_ADS:
                new EntryRequest(context, handler, MSG_REFRESH_BANNERS, getStoreId()).requestEntries();
                break;

            case MSG_REFRESH_BANNERS:
                refreshBanners();
                break;

            case MSG_MEMBER_INFO:
                // Member reply: only the first element of datas is read, and a missing member_vip
                // counts as not VIP.
                ResultBean result31 = (ResultBean) msg.getData().getSerializable("result");
                try {
                    JSONObject messageObj = result31.getJson();
                    if (!messageObj.isNull("datas")) {
                        JSONArray datas = messageObj.getJSONArray("datas");
                        JSONObject datas21 = datas.getJSONObject(0);
                        int isVip = 0;
                        if (!datas21.isNull("member_vip")) {
                            isVip = datas21.getInt("member_vip");
                        }
                        StoreBean store = StoreManager.getInstance().getStoreBean();
                        // VIP levels are requested only when the member is VIP, the store has VIP
                        // enabled and the fragment has a context; otherwise the VIP block is
                        // hidden and the cached VIP data in StoreManager is cleared.
                        if (isVip == 1 && store.vipEnabled == 1 && context != null) {
                            new MemberRequest(context, handler, MSG_VIP_INFO, getStoreId()).requestVipLevels();
                        } else {
                            vipLayout.setVisibility(View.GONE);
                            StoreManager.getInstance().setVipData("");
                        }
                    }
                    // Runs after either branch, and also when datas is null, so store details are
                    // redrawn on every member reply that parses.
                    refreshStoreInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case MSG_VIP_INFO:
                ResultBean result21 = (ResultBean) msg.getData().getSerializable("result");
                // When VIP is switched off in UserConfig, or the request failed, the reply is
                // dropped and the VIP views keep their state.
                if (UserConfig.getInstance().getVipDisabled() == 1) {
                    break;
                }
                if (result21.isSuccess()) {
                    try {
                        vipLevel = StoreManager.getInstance().getVipLevel();
                        vipDiscount = StoreManager.getInstance().getVipDiscount();
                        // A partner member sees the partner line filled with the partner name and
                        // current discount instead of the VIP progress block, and the level list
                        // is not parsed.
                        if (StoreManager.getInstance().getPartnerState() == 1) {
                            vipLayout.setVisibility(View.GONE);
                            partnerLayout.setVisibility(View.VISIBLE);
                            partnerText.setText(MessageFormat.format(
                                    getActivity().getString(R.string.ndhyjbs_gwx_z),
                                    new Object[]{StoreManager.getInstance().getPartnerName(), vipDiscount}));
                        } else {
                            partnerLayout.setVisibility(View.GONE);
                            JSONObject messageObj = result21.getJson();
                            // The raw reply is stored in StoreManager before parsing, so the
                            // stored data does not depend on the loop below succeeding.
                            StoreManager.getInstance().setVipData(messageObj.toString());
                            JSONArray datas = messageObj.getJSONArray("datas");
                            String nextDiscount = "10";
                            double vipUpgrade = 0.0;
                            double priceNext = 0.0;
                            double priceCurrent = 0.0;
                            boolean hasNext = false;
                            vipLayout.setVisibility(View.GONE);
                            if (datas.length() > 0) {
                                vipLayout.setVisibility(View.VISIBLE);
                            }
                            // Scans every level: vip_values of the first entry becomes vipUpgrade,
                            // the entry matching the member's level gives priceCurrent, and the
                            // entry one level up gives priceNext and nextDiscount. hasNext ends
                            // true only if that next entry has both a price and a discount.
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject datasItem = datas.getJSONObject(i);
                                if (i == 0) {
                                    if (!datasItem.isNull("vip_values")) {
                                        vipUpgrade = datasItem.getDouble("vip_values");
                                    }
                                }
                                int itemVipLevel = 0;
                                if (!datasItem.isNull("vip_level")) {
                                    itemVipLevel = datasItem.getInt("vip_level");
                                }
                                if (itemVipLevel == vipLevel) {
                                    if (!datasItem.isNull("vip_price")) {
                                        priceCurrent = datasItem.getDouble("vip_price");
                                    }
                                } else if (itemVipLevel == vipLevel + 1) {
                                    if (!datasItem.isNull("vip_price")) {
                                        priceNext = datasItem.getDouble("vip_price");
                                        hasNext = true;
                                    } else {
                                        hasNext = false;
                                    }
                                    if (!datasItem.isNull("discount")) {
                                        nextDiscount = datasItem.getString("discount");
                                    } else {
                                        hasNext = false;
                                    }
                                }
                            }
                            vipLevelText.setText("VIP");
                            if (vipLevel > 0) {
                                vipLevelText.setText("VIP" + vipLevel);
                            }
                            // Worked case: vipUpgrade 30, current level price 100 and next level
                            // price 200 give a gap of 100; since 100 is positive and above 30, the
                            // text reads "30.00/100.00", the bar is set to 30, and the message
                            // gets 70 as the amount still needed.
                            if (hasNext) {
                                double vipUpgradeNext = priceNext - priceCurrent;
                                if (vipUpgradeNext > 0 && vipUpgradeNext > vipUpgrade) {
                                    vipProgressText.setText(PRICE_FORMAT.format(vipUpgrade) + "/"
                                            + PRICE_FORMAT.format(vipUpgradeNext));
                                    vipProgressBar.setProgress((int) (vipUpgrade / vipUpgradeNext * 100));
                                    if (vipLevel == 0) {
                                        vipValueText.setText(MessageFormat.format(
                                                getActivity().getString(R.string.ccjycghdhxxf_y),
                                                new Object[]{CommonUtil.formatDecimal(vipUpgradeNext - vipUpgrade), vipLevel + 1,
                                                        nextDiscount, StoreManager.getInstance().getCurrencyUnit()}));
                                    } else {
                                        vipValueText.setText(MessageFormat.format(
                                                getActivity().getString(R.string.mqqdgwxs_zdccjy),
                                                new Object[]{vipDiscount, CommonUtil.formatDecimal(vipUpgradeNext - vipUpgrade),
                                                        vipLevel + 1, nextDiscount,
                                                        StoreManager.getInstance().getCurrencyUnit()}));
                                    }
                                } else {
                                    // Reached when the gap between levels is zero or negative, or
                                    // not larger than vipUpgrade: the bar is filled and the
                                    // divisor shown as 0.00.
                                    vipProgressText.setText(PRICE_FORMAT.format(vipUpgrade) + "/0.00");
                                    vipProgressBar.setProgress(100);
                                    vipValueText.setText(context
                                            .getString(R.string.sjxglhydjzkyhnzqxfljjhzxycxf));
                                }
                            } else {
                                // No complete next level was found, so the bar is set half full
                                // and the message is given the current discount and the next level
                                // number.
                                vipProgressText.setText(PRICE_FORMAT.format(vipUpgrade) + "/0.00");
                                vipProgressBar.setProgress(50);
                                vipValueText.setText(MessageFormat.format(
                                        getActivity().getString(R.string.mqqdgwxs_zdvip_zwkf),
                                        new Object[]{vipDiscount, vipLevel + 1}));
                            }
                            // The per-level list below the progress bar is rebuilt from the same
                            // datas array.
                            refreshVipDetails(datas);
                        }
                    } catch (Exception e) {
                        // Any parse or view error in this branch is reported with a long toast
                        // instead of being rethrown.
                        Toast.makeText(context, context.getString(R.string.hqhydjzksb), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case MSG_STORE_BIND:
                ResultBean resultBind = (ResultBean) msg.getData().getSerializable("result");
                handleStoreBind(resultBind);
                break;

            case MSG_RUSH_ROTATE:
                // With one or no rush item there is nothing to flip and no further rotation is
                // queued. The index wraps at the item count or at three, whichever is smaller,
                // matching the views built: five items rotate 0, 1, 2, 0.
                if (rushGoods.size() > 1) {
                    rushIndex++;
                    if (rushGoods.size() < 3) {
                        rushIndex = rushIndex % rushGoods.size();
                    } else {
                        rushIndex = rushIndex % 3;
                    }
                    GoodsBean goods = rushGoods.get(rushIndex);
                    // The countdown is restarted for the item just shown; when its end time has
                    // already passed the split fields are left as they were.
                    remainSeconds = goods.promotion.endTime - (int) (System.currentTimeMillis() / 1000);
                    if (remainSeconds > 0) {
                        remainSecond = remainSeconds % 60;
                        remainMinute = (remainSeconds / 60) % 60;
                        remainHour = (remainSeconds / 3600) % 24;
                        remainDay = (remainSeconds / 3600) / 24;
                    }
                    rushFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim1));
                    rushFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim2));
                    rushFlipper.showNext();
                    // Requeues itself every five seconds; the first rotation is queued four
                    // seconds after refreshRushAndSales builds the flipper, which also removes any
                    // pending rotation first.
                    handler.sendEmptyMessageDelayed(MSG_RUSH_ROTATE, 5000);
                }
                break;

            case MSG_NOTICE_ROTATE:
                // Same wrap rule as the rush flipper, with a three-second period; the flipper
                // holds at most three notices.
                if (noticeList.size() > 1) {
                    noticeIndex++;
                    if (noticeList.size() < 3) {
                        noticeIndex = noticeIndex % noticeList.size();
                    } else {
                        noticeIndex = noticeIndex % 3;
                    }
                    noticeFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim1));
                    noticeFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim2));
                    noticeFlipper.showNext();
                    handler.sendEmptyMessageDelayed(MSG_NOTICE_ROTATE, 3000);
                }
                break;

            case MSG_COUNTDOWN_TICK:
                onCountdownTick();
                break;

            case MSG_SIGN_STATUS:
                ResultBean result = (ResultBean) msg.getData().getSerializable("result");
                if (result.isSuccess()) {
                    try {
                        JSONObject datas = result.getJson().getJSONObject("datas");
                        // A missing issign field leaves the sign icon unchanged.
                        if (!datas.isNull("issign")) {
                            int issign = datas.getInt("issign");
                            if (issign == 1) {
                                signButton.setImageResource(R.drawable.storesignover);
                            } else {
                                signButton.setImageResource(R.drawable.storesign);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case MSG_AD_TARGET: {
                // Ad target reply: type 2 asks for the store's info and type 1 asks to bind to it,
                // both for the adTargetId stored by loadAdTarget; a parse failure becomes type 0
                // and nothing is requested.
                ResultBean targetResult = (ResultBean) msg.getData().getSerializable("result");
                if (targetResult.isSuccess()) {
                    JSONObject messageObj = targetResult.getJson();
                    int type;
                    try {
                        type = messageObj.getJSONObject("datas").getInt("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        type = 0;
                    }
                    if (type == 2) {
                        new StoreRequest(context, handler, MSG_STORE_INFO, getStoreId()).requestStoreInfo(adTargetId);
                    } else if (type == 1) {
                        new StoreRequest(context, handler, MSG_STORE_BIND, getStoreId()).requestStoreBind(adTargetId);
                    }
                } else {
                    // A failed reply shows the server's message.
                    Toast.makeText(context, targetResult.msg, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case MSG_STORE_INFO:
                ResultBean resultStore = (ResultBean) msg.getData().getSerializable("result");
                handleStoreInfo(resultStore);
                break;

            // The store names reply only fills the chooser's lists; nothing is shown until
            // showStoreChooser runs.
            case MSG_LOAD_STORE_NAMES:
                loadStoreNames((ResultBean) msg.getData().getSerializable("result"));
                break;

            case MSG_SELECT_STORE_DONE:
                // Reply to the apply submitted from the store chooser; only success or failure is
                // reported.
                ResultBean resultDone = (ResultBean) msg.getData().getSerializable("result");
                if (resultDone.isSuccess()) {
                    Toast.makeText(context, R.string.tjsqcg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.tjsqsb, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Switches the app to the store in the first element of datas.store and returns true; returns
     * false without changes when the reply lacks that data or fails to parse, and shows the error
     * message when the request itself failed.
     */
    public boolean handleStoreInfo(ResultBean result) {
        if (result.isSuccess()) {
            JSONObject messageObj = result.getJson();
            StoreBean store = null;
            try {
                if (!messageObj.isNull("datas")) {
                    JSONObject datas = messageObj.getJSONObject("datas");
                    if (!datas.isNull("store")) {
                        JSONArray stores = datas.getJSONArray("store");
                        JSONObject data = (JSONObject) stores.get(0);
                        store = new StoreBean(data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (store == null) {
                return false;
            }
            // Order matters: the new store id is persisted and the store bean replaced before the
            // session and store cache are cleared, and navigation comes last so the next screen
            // reads only the new store's state.
            String storeMid = String.valueOf(store.storeId);
            UserConfig mySelf = UserConfig.getInstance();
            mySelf.setStoreId(storeMid);
            mySelf.save();
            StoreManager.getInstance().setStoreBean(store);
            UserSession.getInstance().clearSession();
            StoreCache.getInstance().clear();
            goToStore(storeMid);
            return true;
        } else {
            Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Same parsing as handleStoreInfo, but a store_yz value of 1 sends the user to
     * StoreConfirmActivity with the store's name and owner instead of switching at once; any other
     * value switches stores the same way handleStoreInfo does.
     */
    public boolean handleStoreBind(ResultBean resultBind) {
        if (resultBind.isSuccess()) {
            JSONObject messageObj = resultBind.getJson();
            StoreBean store = null;
            int storeYz = 0;
            try {
                if (!messageObj.isNull("datas")) {
                    JSONObject datas = messageObj.getJSONObject("datas");
                    if (!datas.isNull("store")) {
                        JSONArray stores = datas.getJSONArray("store");
                        JSONObject data = (JSONObject) stores.get(0);
                        store = new StoreBean(data);
                        if (!data.isNull("store_yz")) {
                            storeYz = data.getInt("store_yz");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (store == null) {
                return false;
            }
            if (storeYz == 1) {
                Intent intent = createStoreIntentOf(String.valueOf(store.storeId));
                intent.putExtra("storeName", store.storeName);
                intent.putExtra("storeower", store.owner);
                intent.setClass(context, StoreConfirmActivity.class);
                startActivity(intent);
            } else {
                String storeMid = String.valueOf(store.storeId);
                UserConfig mySelf = UserConfig.getInstance();
                mySelf.setStoreId(storeMid);
                mySelf.save();
                StoreManager.getInstance().setStoreBean(store);
                UserSession.getInstance().clearSession();
                StoreCache.getInstance().clear();
                goToStore(storeMid);
            }
            return true;
        } else {
            Toast.makeText(context, resultBind.getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Captures the activity as context and reads screen width, store name, number and image
     * options before any view is built, then registers the broadcast receiver; onDestroy
     * unregisters it from the same context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        screenWidth = DisplayHelper.getScreenWidth(context);
        storeName = StoreManager.getInstance().getStoreName();
        storeNumber = StoreManager.getInstance().getStoreNumber();
        headImageOptions = XunXinApplication.getHeadImageOptions();
        normalImageOptions = XunXinApplication.getNormalImageOptions();

        // Each action here has a branch in actionReceiver; the two sync actions, refreshGoods with
        // DownSalesData, and syncnearad start background reloads, while the others update views or
        // re-query member info.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownSalesData");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad");
        context.registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field, so views are found and the initial load tasks
        // started only once per fragment instance even when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mainstore_activity, container, false);
            initViews();
            loadAllTasks();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Required before returning the cached view: a view that still has a parent cannot be
        // added to a new container.
        if (parent != null) {
            parent.removeView(rootView);
        }
        MainActivity ac = (MainActivity) getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title bar's right side is rebuilt on each call from a freshly inflated layout, so
        // the fields below point to the newest copy.
        TitleBar kp = getTitleBar();

        topBarView = LayoutInflater.from(context).inflate(R.layout.storeright_top_view, null);
        titleView = topBarView.findViewById(R.id.title_view);
        searchButton = (ImageView) topBarView.findViewById(R.id.right_btn_search);
        scanButton = (ImageView) topBarView.findViewById(R.id.right_btn_saosao);
        gotoStoreLayout = (LinearLayout) topBarView.findViewById(R.id.goto_store_ll);
        topLogoView = (ImageView) topBarView.findViewById(R.id.top_logo);
        serviceLayout = (RelativeLayout) topBarView.findViewById(R.id.rl_left_service);
        String channelUrl = "";
        if (channelUrl.equals("")) {
            topLogoView.setVisibility(View.VISIBLE);
            topLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Shows the store logo from StoreManager in the top bar using the head image options.
            ImageLoader.getInstance().displayImage(StoreManager.getInstance().getStoreLogo(), topLogoView,
                    headImageOptions);
        } else {
            ImageView serviceImg = (ImageView) topBarView.findViewById(R.id.iv_image);
            TextView serviceTv = (TextView) topBarView.findViewById(R.id.right_btn_gezi);
            serviceLayout.setVisibility(View.VISIBLE);
            serviceImg.setImageResource(R.drawable.customer_service);
            serviceTv.setText(R.string.kefu);
            serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startQYServicePage(getActivity().getString(R.string.csyfqzx), context);
                }
            });
        }
        appNameView = (TextView) topBarView.findViewById(R.id.title_appname);
        appNameView.setVisibility(View.VISIBLE);
        titleImage = (ImageView) topBarView.findViewById(R.id.title_img);
        titleImage.setVisibility(View.VISIBLE);

        // Tapping the title toggles the detail panel based on whether its outer layout is visible.
        RelativeLayout titleLayout = (RelativeLayout) topBarView.findViewById(R.id.mtitle_view);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storeDetailLayout.getVisibility() == View.VISIBLE) {
                    hideDetailPanel();
                } else {
                    showDetailPanel();
                }
            }
        });

        // The title bar is reset before the new right view is set and shown below.
        kp.reset();
        // Delegates to the running MainActivity, if any; with none alive the tap does nothing.
        gotoStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().goToStore();
                }
            }
        });

        // The scan button is hidden on this screen; only search is wired.
        scanButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent = createStoreIntentFor(context, StoreSearchActivity.class);
                startActivity(intent);
            }
        });

        String storeNameText = StoreManager.getInstance().getStoreName();

        // 设置appname
        appNameView.setText(storeNameText);
        kp.setRightView(topBarView);
        kp.showRightView();

        gotoStoreText = (TextView) rootView.findViewById(R.id.gostore_tv);
        int comeType = UserConfig.getInstance().getInt("comeType", 0);

        if (comeType == 2) {
            if (MainActivity.getInstance() != null && MainActivity.storeMode == 1) {
                gotoStoreText.setText(context.getString(R.string.shangcheng));
            } else if (MainActivity.getInstance() != null && MainActivity.storeMode == 2) {
                gotoStoreText.setText(context.getString(R.string.liansuo));
            }
        }
        gotoStoreText.setText(context.getString(R.string.fanhui));

        // A channel_type meta value of "3" hides the go-to-store entry in the title bar.
        String channelId = SystemUtil.getMetaData(context, "channel_type");
        if (channelId.equals("3")) {
            gotoStoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes both the dim layer and the panel visible before the slide-in starts, so the animation
     * has a visible view to run on; the title arrow image flips at once.
     */
    private void showDetailPanel() {
        storeDetailLayout.setVisibility(View.VISIBLE);
        storeDetailPanel.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.maintitle_img2);
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.store_detail_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                storeDetailPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                storeDetailPanel.setVisibility(View.VISIBLE);
            }
        });
        storeDetailPanel.startAnimation(showAnimation);
    }

    /**
     * The panel and its layer stay visible while the hide animation plays and become GONE only in
     * onAnimationEnd, so the slide-out can be seen.
     */
    private void hideDetailPanel() {
        titleImage.setImageResource(R.drawable.maintitle_img1);
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.store_detail_hide);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                storeDetailLayout.setVisibility(View.GONE);
                storeDetailPanel.setVisibility(View.GONE);
            }
        });
        storeDetailPanel.startAnimation(showAnimation);
    }

    private void initViews() {
        // Pulling down calls onRefresh on this fragment.
        swipeRefreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
        scrollView = (MyScrollView) rootView.findViewById(R.id.msc);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Shows the back-to-top button once the content has scrolled 1920 pixels or more.
                if (y >= 1920) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
        advertiseLayout = (RelativeLayout) rootView.findViewById(R.id.advertise_rl);
        adCycleView = (ImageCycleView) rootView.findViewById(R.id.ad_view);
        storeDescLayout = (RelativeLayout) rootView.findViewById(R.id.store_desc_rl);
        try {
            // The background is decoded straight from the raw resource with purgeable, shareable
            // options; only closing the stream can raise the IOException caught below.
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream is = getResources().openRawResource(R.drawable.storead_bg);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                storeDescLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            } else {
                storeDescLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        storeNameView = (TextView) rootView.findViewById(R.id.store_name);
        storePriceView = (TextView) rootView.findViewById(R.id.store_price);
        storeTimeView = (TextView) rootView.findViewById(R.id.store_time);
        storeTipView = (TextView) rootView.findViewById(R.id.store_tishi);
        shareText = (TextView) rootView.findViewById(R.id.share_tv);
        shareButton = (TextView) rootView.findViewById(R.id.share_btn);

        storeDetailLayout = (RelativeLayout) rootView.findViewById(R.id.store_detail_rl);
        storeDetailLayout.setOnClickListener(this);
        storeDetailPanel = (RelativeLayout) rootView.findViewById(R.id.store_detail);
        storeHeadIcon = (ImageView) rootView.findViewById(R.id.store_headicon);
        storeHeadIcon.setOnClickListener(this);
        storeTitleView = (TextView) rootView.findViewById(R.id.mstore_name);
        storeTitleView.setOnClickListener(this);
        storeTextTagView = (TextView) rootView.findViewById(R.id.store_texttag);
        storeMerchantNameView = (TextView) rootView.findViewById(R.id.store_mname);
        detailTv1View = (TextView) rootView.findViewById(R.id.detail_tv1);
        storeServeView = (TextView) rootView.findViewById(R.id.store_mserve);
        detailTv2View = (TextView) rootView.findViewById(R.id.detail_tv2);
        storeTimeDetailView = (TextView) rootView.findViewById(R.id.storetime);
        detailTv4View = (TextView) rootView.findViewById(R.id.detail_tv4);
        storeSendTimeView = (TextView) rootView.findViewById(R.id.store_sendtime);
        detailTv3View = (TextView) rootView.findViewById(R.id.detail_tv3);
        storeSendMoneyView = (TextView) rootView.findViewById(R.id.store_sendmoney);
        storeMapView = (ImageView) rootView.findViewById(R.id.mstoremap);
        storeAddressView = (TextView) rootView.findViewById(R.id.store_address);
        storeMapView.setOnClickListener(this);
        storeAddressView.setOnClickListener(this);

        creditIcon = (ImageView) rootView.findViewById(R.id.store_credit);
        rockIcon = (ImageView) rootView.findViewById(R.id.store_rock);
        collectionIcon = (ImageView) rootView.findViewById(R.id.store_collection);
        serverIcon = (ImageView) rootView.findViewById(R.id.store_server);
        unionIcon = (ImageView) rootView.findViewById(R.id.store_union);
        creditsText = (TextView) rootView.findViewById(R.id.credits_tv);
        rockText = (TextView) rootView.findViewById(R.id.rock_tv);
        collectionText = (TextView) rootView.findViewById(R.id.collection_tv);
        serverText = (TextView) rootView.findViewById(R.id.server_tv);
        unionText = (TextView) rootView.findViewById(R.id.union_tv);

        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.notice_rl);
        RelativeLayout noticeIcon = (RelativeLayout) rootView.findViewById(R.id.notice_img_rl);
        noticeIcon.setOnClickListener(this);

        activityLayout = (RelativeLayout) rootView.findViewById(R.id.activity_rl);
        activityText = (TextView) rootView.findViewById(R.id.activity_tv);

        noticeFlipper = (ViewFlipper) rootView.findViewById(R.id.ViewFlipper1);
        noticeFlipper.setOnClickListener(this);

        itemLayout1 = (RelativeLayout) rootView.findViewById(R.id.item_rl1);
        itemLayout1.setOnClickListener(this);
        itemLayout2 = (RelativeLayout) rootView.findViewById(R.id.item_rl2);
        itemLayout2.setVisibility(View.VISIBLE);
        itemLayout2.setOnClickListener(this);
        itemLayout3 = (RelativeLayout) rootView.findViewById(R.id.item_rl3);
        itemLayout3.setOnClickListener(this);
        itemLayout4 = (RelativeLayout) rootView.findViewById(R.id.item_rl4);
        itemLayout4.setOnClickListener(this);
        itemLayout5 = (RelativeLayout) rootView.findViewById(R.id.item_rl5);
        itemLayout5.setOnClickListener(this);

        partnerLayout = (LinearLayout) rootView.findViewById(R.id.partner_rl);
        partnerText = (TextView) rootView.findViewById(R.id.partner_tv);

        vipLayout = (LinearLayout) rootView.findViewById(R.id.storevip_ll);
        vipLayout.setOnClickListener(this);
        vipLevelText = (TextView) rootView.findViewById(R.id.vip_level);
        vipProgressBar = (ProgressBar) rootView.findViewById(R.id.vip_progressbar);
        vipProgressText = (TextView) rootView.findViewById(R.id.vip_progress);

        vipDetailLayout = (LinearLayout) rootView.findViewById(R.id.vipdetail);
        vipValueText = (TextView) rootView.findViewById(R.id.vip_value);

        rushLayout = (LinearLayout) rootView.findViewById(R.id.mrush_ll);
        rushLayout1 = (RelativeLayout) rootView.findViewById(R.id.mrush_rl1);
        rushLayout1.setOnClickListener(this);
        rushLayout2 = (RelativeLayout) rootView.findViewById(R.id.mrush_rl2);
        rushLayout2.setOnClickListener(this);
        rushDayText = (TextView) rootView.findViewById(R.id.rush_time);
        rushHourText = (TextView) rootView.findViewById(R.id.rush_time1);
        rushMinuteText = (TextView) rootView.findViewById(R.id.rush_time2);
        rushSecondText = (TextView) rootView.findViewById(R.id.rush_time3);

        rushNormalView = (ImageView) rootView.findViewById(R.id.rush_normal);
        rushNormalView.setOnClickListener(this);

        rushFlipper = (ViewFlipper) rootView.findViewById(R.id.ViewFlipper2);

        businessLayout = (LinearLayout) rootView.findViewById(R.id.business_ll);

        saleLayout = (RelativeLayout) rootView.findViewById(R.id.msale_rl);
        saleLayout.setOnClickListener(this);
        saleListLayout = (LinearLayout) rootView.findViewById(R.id.sale_ll);
        saleContainer = (LinearLayout) rootView.findViewById(R.id.storesale);

        hotTitleText = (TextView) rootView.findViewById(R.id.mhottitle);
        hotLayout = (LinearLayout) rootView.findViewById(R.id.storehot);
        RelativeLayout hotTitle = (RelativeLayout) rootView.findViewById(R.id.mhot_rl);
        hotTitle.setOnClickListener(this);

        hotItem1 = (RelativeLayout) rootView.findViewById(R.id.hot_item1);
        hotName1 = (TextView) rootView.findViewById(R.id.hot_name1);
        hotPrice1 = (TextView) rootView.findViewById(R.id.hot_price1);
        hotPriceTag1 = (TextView) rootView.findViewById(R.id.hot_pricetag1);
        hotPvView1 = (TextView) rootView.findViewById(R.id.hot_pv1);
        hotImg1 = (ImageView) rootView.findViewById(R.id.hot_img1);
        // Hot images are square with side (screenWidth - 125) / 2, so a 1080-pixel screen gives
        // 477 pixels.
        ViewGroup.LayoutParams imgPs = hotImg1.getLayoutParams();
        imgPs.width = (screenWidth - 125) / 2;
        imgPs.height = (screenWidth - 125) / 2;
        hotImg1.setLayoutParams(imgPs);
        hotItem1.setOnClickListener(this);

        hotItem2 = (RelativeLayout) rootView.findViewById(R.id.hot_item2);
        hotName2 = (TextView) rootView.findViewById(R.id.hot_name2);
        hotPrice2 = (TextView) rootView.findViewById(R.id.hot_price2);
        hotPriceTag2 = (TextView) rootView.findViewById(R.id.hot_pricetag2);
        hotPvView2 = (TextView) rootView.findViewById(R.id.hot_pv2);
        hotImg2 = (ImageView) rootView.findViewById(R.id.hot_img2);
        ViewGroup.LayoutParams imgPs2 = hotImg2.getLayoutParams();
        imgPs2.width = (screenWidth - 125) / 2;
        imgPs2.height = (screenWidth - 125) / 2;
        hotImg2.setLayoutParams(imgPs2);
        hotItem2.setOnClickListener(this);

        hotNormalImage = (ImageView) rootView.findViewById(R.id.hot_normal);
        ViewGroup.LayoutParams normalPs = hotNormalImage.getLayoutParams();
        // The placeholder shown when there is only one hot item is as tall as a hot image plus 92
        // dp.
        normalPs.height = (screenWidth - 125) / 2 + SystemUtil.dpToPx(context, 92.0F);
        hotNormalImage.setLayoutParams(normalPs);

        areaLayout = (LinearLayout) rootView.findViewById(R.id.area);
        choiceLayout = (LinearLayout) rootView.findViewById(R.id.mchoice);
        choiceColumnLeft = (LinearLayout) rootView.findViewById(R.id.mchoice1);
        choiceColumnRight = (LinearLayout) rootView.findViewById(R.id.mchoice2);
        moreChoice1 = (ImageView) rootView.findViewById(R.id.more_choice1);
        moreChoice2 = (ImageView) rootView.findViewById(R.id.more_choice2);
        moreChoice1.setOnClickListener(this);
        moreChoice2.setOnClickListener(this);

        toTopButton = (ImageView) rootView.findViewById(R.id.totop);
        toTopButton.setOnClickListener(this);

        signButton = (ImageView) rootView.findViewById(R.id.store_sign);
        signButton.setOnClickListener(this);

        ImageView storetelImg = (ImageView) rootView.findViewById(R.id.store_call);
        storeTelText = (TextView) rootView.findViewById(R.id.storetel);

        storeOwnerText = (TextView) rootView.findViewById(R.id.storeowner);
        storeOwnerText.setText(context.getString(R.string.xx_haom) + storeNumber);

        // The call listeners are attached only when StoreManager has a telephone; the number
        // travels in each view's tag to showCallDialog.
        String storeTelBack = StoreManager.getInstance().getStoreTel();
        if (!StringUtils2.isEmpty(storeTelBack)) {
            storeTelText.setText(storeTelBack);
            storeTelText.setTag(storeTelBack);
            storeTelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tel = (String) v.getTag();
                    showCallDialog(tel);
                }
            });
            storetelImg.setTag(storeTelBack);
            storetelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tel = (String) v.getTag();
                    showCallDialog(tel);
                }
            });
        }

        storeCodeView = (ImageView) rootView.findViewById(R.id.store_code);
        try {
            // The QR code encodes a store page URL with the store id, the user id, the store code
            // and the language, while the share text below uses the store URL from StoreManager.
            String qrShareMessage = StoreManager.getInstance().getServerUrl()
                    + "/index.php?type=store&id="
                    + getStoreId() + "&s=10&f=" + UserConfig.getInstance().getUserId() + "&cl=0&se="
                    + StoreManager.getInstance().getStoreCode() + "&pt=2&l=" + UserConfig.getInstance().getLanguage()
                    + "&sfrom=android";
            String storeLink = StoreManager.getInstance().getStoreUrl() + "&f=" + UserConfig.getInstance().getUserId()
                    + "&cl=0&pt=2";
            // The general template is used unless the channel_id meta value matches one of the
            // listed ids, each of which picks its own template; two of them also take the store
            // name and number.
            shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg),
                    StoreManager.getInstance().getStoreName(), StoreManager.getInstance().getStoreNumber(), storeLink);

            if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("6")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_jtjc), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("11")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_gjhz), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("20")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_zssj), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("31")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_xianzuo), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("33")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_zxb), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("44")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_moyin), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("27")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_xskjyx), storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("1")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_qpyc),
                        StoreManager.getInstance().getStoreName(), StoreManager.getInstance().getStoreNumber(),
                        storeLink);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("8")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_xungou),
                        StoreManager.getInstance().getStoreName(), StoreManager.getInstance().getStoreNumber(),
                        storeLink);
            }
            // The language and source parameters are appended to whatever template was chosen.
            shareMessage += "&l=" + UserConfig.getInstance().getLanguage() + "&sfrom=android";
            // 200 is passed to the encoder as the QR image size.
            Bitmap qrBitmap = QrCodeEncoder.createQrCode(qrShareMessage, 200);
            storeCodeView.setImageBitmap(qrBitmap);
            storeCodeView.setTag(shareMessage);
            // One branch hands the tag text to shareContent as a plain-text share; the other
            // builds the store URL with user, language and source parameters, falls back to the
            // default logo when the store logo is empty, and opens the ShareUtil panel.
            storeCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (StringUtils2.isEmpty("YOUR_WECHAT_APP_ID")) {
                        shareContent(context.getString(R.string.fenxiang), StoreManager.getInstance().getStoreName(),
                                (String) arg0.getTag(), null);
                    } else {
                        String imageURL = StoreManager.getInstance().getStoreLogo();
                        if (StringUtils2.isEmpty(imageURL)) {
                            imageURL = StoreManager.getInstance().getDefaultLogo();
                        }
                        String storeUrl = StoreManager.getInstance().getStoreUrl() + "&f="
                                + UserConfig.getInstance().getUserId() + "&cl=0&pt=2" + "&l="
                                + UserConfig.getInstance().getLanguage() + "&sfrom=android";
                        ShareUtil.ShareInit(context, storeUrl, storeName, shareMessage, imageURL);
                        ShareUtil.UMShareOpen(context);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building the share text or the QR image hides the QR view.
            e.printStackTrace();
            storeCodeView.setVisibility(View.GONE);
        }

        // Store details are drawn after shareMessage is assigned because refreshStoreInfo puts it
        // on the share button; the requests that follow reply to the handler as MSG_MEMBER_INFO,
        // MSG_SIGN_STATUS, MSG_LOAD_ADS, MSG_VIP_INFO and MSG_LOAD_STORE_NAMES.
        refreshStoreInfo();
        refreshNotices();
        refreshBanners();
        refreshBusinessList();
        new MemberRequest(context, handler, MSG_MEMBER_INFO, getStoreId()).requestMemberInfo();
        new SignService(context, handler, MSG_SIGN_STATUS).querySignState(getStoreId());
        new StoreSyncService(context, handler, MSG_LOAD_ADS).sync(getStoreId());
        new MemberRequest(context, handler, MSG_VIP_INFO, getStoreId()).requestVipLevels();
        new StoreRequest(context, handler, MSG_LOAD_STORE_NAMES, getStoreId()).requestStoreNames();
    }

    private void loadStoreNames(ResultBean result) {
        // A failed request or an empty datas string leaves the previous names in place.
        String json = result.isSuccess() ? result.getJson().optString("datas") : "";
        if (!StringUtils2.isEmpty(json)) {
            try {
                storeNameList.clear();
                JSONArray array = new JSONArray(json);
                JSONObject obj;
                // Each label is built as name(discount + suffix), for example a name "A" with
                // discount "9" becomes "A(9" followed by the suffix string and ")".
                storeNameItems = new CharSequence[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    obj = (JSONObject) array.get(i);
                    StoreNameBean item = new StoreNameBean(obj);
                    storeNameList.add(item);
                    storeNameItems[i] = item.name + "(" + item.discount + getActivity().getString(R.string.zheyouhui)
                            + ")";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no names loaded a toast is shown; otherwise a single-choice dialog with the first entry
     * preselected opens, and picking an entry submits an apply for that store, whose reply comes
     * back as MSG_SELECT_STORE_DONE.
     */
    private void showStoreChooser() {
        if (storeNameList.size() == 0) {
            Toast.makeText(context, R.string.sjzwszdlfz, Toast.LENGTH_LONG).show();
        } else {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AppBaseTheme);
            new AlertDialog.Builder(contextThemeWrapper).setSingleChoiceItems(storeNameItems, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            StoreNameBean store = storeNameList.get(which);
                            new StoreRequest(context, handler, MSG_SELECT_STORE_DONE, getStoreId())
                                    .submitApply(store.id, store.name);
                        }

                    }).show();
        }
    }

    /**
     * A store of type 2 with parent id 0 opens MainBaseStoreActivity; every other store opens
     * MainActivity after recording comeType 2 and the current channel id. Both use
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void goToStore(String storeid) {
        if (StoreManager.getInstance().getStoreType() == 2 && StoreManager.getInstance().getParentId() == 0) {
            Intent intent = createStoreIntentOf(storeid);
            intent.setClass(context, MainBaseStoreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            UserConfig.getInstance().putInt("comeType", 2);
            UserConfig.getInstance().putInt("comeChannelId", UserConfig.getInstance().channelId);
            Intent intent = createStoreIntentOf(storeid);
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Writes the bitmap as PNG into a folder on external storage and returns the file path.
     * Returns null when external storage is not mounted or writing fails, and returns the existing
     * path without rewriting when a file named store name plus store number already exists.
     */
    public String saveQrBitmap(Bitmap mBitmap) {
        String path = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = SystemUtil.getSdCardPath() + File.separator + "图库" + File.separator;
            // 若指定文件夹不存在，创建文件夹
            imageCacheDir = new File(path);
            if (!imageCacheDir.exists()) {
                if (!imageCacheDir.isDirectory()) {
                    imageCacheDir.mkdir();
                }
            }
            String filename = storeName + storeNumber + ".png";
            File imageCacheFile = new File(path, filename);
            path = null;
            if (imageCacheFile.exists()) {
                return imageCacheFile.toString();
            }
            try {
                FileOutputStream fos = new FileOutputStream(imageCacheFile);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                if (imageCacheFile.exists()) {
                    path = imageCacheFile.toString();
                } else {
                    path = null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return path;
    }

    /**
     * Sends a chooser for ACTION_SEND with the subject and text; a non-empty imageUri naming an
     * existing file is attached as a stream with an image type, and a null or empty one makes it a
     * plain-text share.
     */
    public void shareContent(String title, String subject, String content, String imageUri) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imageUri != null && !imageUri.equals("")) {
            File file = new File(imageUri);
            if (file.exists() && file.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Sets default icons and labels for the five entry slots and the visibility of the notice,
     * sale and hot sections; refreshBanners calls this first and then overlays server-provided
     * icons and titles.
     */
    private void refreshServiceOptions() {
        creditIcon.setImageResource(R.drawable.store_credits);
        creditsText.setText(context.getResources().getString(R.string.exchangepreanet));
        collectionIcon.setImageResource(R.drawable.store_collection);
        collectionText.setText(context.getResources().getString(R.string.mycollection));

        // A type 2 store with a parent shows the notice entry in the last slot, a type 3 store
        // shows the service entry, and any other store shows the union entry.
        if (StoreManager.getInstance().getStoreType() == 2 && StoreManager.getInstance().getParentId() != 0) {
            unionIcon.setImageResource(R.drawable.store_notice);
            unionText.setText(context.getResources().getString(R.string.huodonggonggao));
        } else if (StoreManager.getInstance().getStoreType() == 3) {
            unionIcon.setImageResource(R.drawable.store_serve);
            unionText.setText(context.getResources().getString(R.string.fuwuzhongxin));
        } else {
            unionIcon.setImageResource(R.drawable.store_union);
            unionText.setText(context.getResources().getString(R.string.storeunion));
        }

        if (StoreManager.getInstance().getStoreType() == 2 && StoreManager.getInstance().getParentId() != 0) {
            serverIcon.setImageResource(R.drawable.store_serve);
            serverText.setText(context.getResources().getString(R.string.servercenter));
        } else {
            // Slot 4 becomes the agent application entry only when agents are enabled and entry
            // 4's action is 7, matching the click handling for item_rl4.
            EntryBean slot = EntryManager.getInstance(getStoreId()).getEntry(4);

            if (StoreManager.getInstance().getAgentEnabled() == 1 && slot.action == 7) {
                serverIcon.setImageResource(R.drawable.store_serve);
                serverText.setText(R.string.shenqingdaili);
            } else {
                serverIcon.setImageResource(R.drawable.directpay);
                serverText.setText(context.getResources().getString(R.string.directpay));
            }
        }

        if (StoreManager.getInstance().getStoreBean().shakeMode == 0) {
            rockIcon.setImageResource(R.drawable.store_sale);
            if (context != null) {
                rockText.setText(context.getResources().getString(R.string.goods_sale));
            }
        } else {
            rockIcon.setImageResource(R.drawable.store_rock);
            if (context != null) {
                rockText.setText(context.getResources().getString(R.string.sharkprize));
            }
        }

        if (StoreManager.getInstance().getStoreBean().noticeEnabled == 1) {
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        // A disabled section is hidden here, but an enabled one is only made visible when its list
        // already has items; an empty enabled list keeps whatever visibility it had.
        if (StoreManager.getInstance().getStoreBean().saleEnabled == 0) {
            saleContainer.setVisibility(View.GONE);
        } else {
            if (saleGoods.size() > 0) {
                saleContainer.setVisibility(View.VISIBLE);
            }
        }

        if (StoreManager.getInstance().getStoreBean().hotEnabled == 0) {
            hotLayout.setVisibility(View.GONE);
        } else {
            if (hotGoods.size() > 0) {
                hotLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Entries 1 to 5 map in order to the credit, rock, collection, server and union icons; an
     * empty icon or title in an entry keeps the default from refreshServiceOptions.
     */
    private void refreshBanners() {
        refreshServiceOptions();

        // The hot section's title is replaced only when the entry data carries one.
        if (!StringUtils2.isEmpty(EntryManager.getInstance(getStoreId()).getHotTitle())) {
            hotTitleText.setText(EntryManager.getInstance(getStoreId()).getHotTitle());
        }

        EntryBean categoryBean = EntryManager.getInstance(getStoreId()).getEntry(1);
        if (!StringUtils2.isEmpty(categoryBean.icon)) {
            ImageLoader.getInstance().displayImage(categoryBean.icon, creditIcon, normalImageOptions);
        }
        if (!StringUtils2.isEmpty(categoryBean.title)) {
            creditsText.setText(categoryBean.title);
        }
        EntryBean categoryBean2 = EntryManager.getInstance(getStoreId()).getEntry(2);
        if (!StringUtils2.isEmpty(categoryBean2.icon)) {
            ImageLoader.getInstance().displayImage(categoryBean2.icon, rockIcon, normalImageOptions);
        }
        if (!StringUtils2.isEmpty(categoryBean2.title)) {
            rockText.setText(categoryBean2.title);
        }

        EntryBean categoryBean3 = EntryManager.getInstance(getStoreId()).getEntry(3);
        if (!StringUtils2.isEmpty(categoryBean3.icon)) {
            ImageLoader.getInstance().displayImage(categoryBean3.icon, collectionIcon, normalImageOptions);
        }
        if (!StringUtils2.isEmpty(categoryBean3.title)) {
            collectionText.setText(categoryBean3.title);
        }

        EntryBean categoryBean4 = EntryManager.getInstance(getStoreId()).getEntry(4);
        if (!StringUtils2.isEmpty(categoryBean4.icon)) {
            ImageLoader.getInstance().displayImage(categoryBean4.icon, serverIcon, normalImageOptions);
        }
        if (!StringUtils2.isEmpty(categoryBean4.title)) {
            serverText.setText(categoryBean4.title);
        }

        EntryBean categoryBean5 = EntryManager.getInstance(getStoreId()).getEntry(5);
        if (!StringUtils2.isEmpty(categoryBean5.icon)) {
            ImageLoader.getInstance().displayImage(categoryBean5.icon, unionIcon, normalImageOptions);
        }
        if (!StringUtils2.isEmpty(categoryBean5.title)) {
            unionText.setText(categoryBean5.title);
        }
    }

    /**
     * Fills the visible store header and the hidden detail panel from the current StoreBean; each
     * field is first set to a default text and then overwritten when the store has a non-empty
     * value.
     */
    private void refreshStoreInfo() {
        StoreBean store = StoreManager.getInstance().getStoreBean();

        storeNameView.setText(store.storeName);
        storeTitleView.setText(store.storeName);
        ImageLoader.getInstance().displayImage(store.avatar, storeHeadIcon, headImageOptions);
        storeAddressView.setText(context.getString(R.string.wu));
        if (!StringUtils2.isEmpty(store.address)) {
            storeAddressView.setText(store.address);
        }

        storeTimeView.setText(context.getString(R.string.pssjk24xs));
        storeSendTimeView.setText(context.getString(R.string.essxiaoshi));

        if (!StringUtils2.isEmpty(store.deliveryTime)) {
            storeTimeView.setText(context.getString(R.string.peisongshijian) + store.deliveryTime);
            storeSendTimeView.setText(store.deliveryTime);
        }

        // Service area rows are hidden unless the store has a service area, so a store without one
        // shows no empty row.
        detailTv1View.setVisibility(View.GONE);
        storeServeView.setVisibility(View.GONE);
        storeServeView.setText(context.getString(R.string.wu));
        if (!StringUtils2.isEmpty(store.serviceArea)) {
            detailTv1View.setVisibility(View.VISIBLE);
            storeServeView.setVisibility(View.VISIBLE);
            storeServeView.setText(store.serviceArea);
        }

        storeTextTagView.setVisibility(View.GONE);
        storeMerchantNameView.setVisibility(View.GONE);
        storeMerchantNameView.setText(context.getString(R.string.kkkkkkkkkkwu));
        if (!StringUtils2.isEmpty(store.merchantName)) {
            storeTextTagView.setVisibility(View.VISIBLE);
            storeMerchantNameView.setVisibility(View.VISIBLE);
            // The merchant name is shown after a fixed run of leading spaces.
            storeMerchantNameView.setText("                     " + store.merchantName);
        }

        storeTimeDetailView.setText(context.getString(R.string.essxiaoshi));

        if (!StringUtils2.isEmpty(store.businessHours)) {
            storeTimeDetailView.setText(store.businessHours);
        }

        storeTelText.setText(store.telephone);
        // The minimum order price is shown twice: with a label in the header and with the currency
        // unit in the detail panel.
        storePriceView.setText(context.getString(R.string.qisongjia) + StoreManager.getInstance().getStartPrice());
        storeSendMoneyView.setText(StoreManager.getInstance().getStartPrice()
                + StoreManager.getInstance().getCurrencyUnit()
                + context.getString(R.string.yuanqisong));
        storeTipView.setText("");
        // With a positive activity count both the header tip and the activity row are filled with
        // the amount, the count and the currency unit, in that argument order; otherwise the row
        // is hidden.
        if (store.activityCount > 0) {
            storeTipView.setText(MessageFormat.format(getActivity().getString(R.string.m_ys_cyjjh), new Object[]{
                    store.activityAmount, store.activityCount, StoreManager.getInstance().getCurrencyUnit()}));
            activityLayout.setVisibility(View.VISIBLE);
            activityText.setText(MessageFormat.format(getActivity().getString(R.string.ddm_yds_cyjjh), new Object[]{
                    store.activityAmount, store.activityCount, StoreManager.getInstance().getCurrencyUnit()}));
        } else {
            activityLayout.setVisibility(View.GONE);
        }

        shareText.setText(context.getString(R.string.ypygxbjsh));
        // Any non-zero shareEnabled switches the share text to the reward version, with the reward
        // appended before a closing parenthesis.
        if (store.shareEnabled != 0) {
            shareText.setText(context.getString(R.string.tjyjsk) + store.shareReward + ")");
        }

        // The listener is reattached on every refresh and reads the message from the tag when
        // clicked; the two branches behave the same as the QR view's click.
        shareButton.setTag(shareMessage);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (StringUtils2.isEmpty("YOUR_WECHAT_APP_ID")) {
                    shareContent(context.getString(R.string.fenxiang), StoreManager.getInstance().getStoreName(),
                            (String) arg0.getTag(), null);
                } else {
                    String imageURL = StoreManager.getInstance().getStoreLogo();
                    if (StringUtils2.isEmpty(imageURL)) {
                        imageURL = StoreManager.getInstance().getDefaultLogo();
                    }
                    String storeUrl = StoreManager.getInstance().getStoreUrl() + "&f="
                            + UserConfig.getInstance().getUserId() + "&cl=0&pt=2" + "&l="
                            + UserConfig.getInstance().getLanguage() + "&sfrom=android";
                    ShareUtil.ShareInit(context, storeUrl, storeName, shareMessage, imageURL);
                    ShareUtil.UMShareOpen(context);
                }
            }
        });
    }

    /**
     * Asks for confirmation before opening a tel: URI with ACTION_VIEW; the dialog cannot be
     * dismissed by touching outside it.
     */
    private void showCallDialog(final String ownerTel) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AppBaseTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialogview, null);
        TextView dialogContext = (TextView) mView.findViewById(R.id.dialog_context);
        dialogContext.setText(context.getString(R.string.boda) + ownerTel + "?");
        builder.setView(mView);
        builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:" + ownerTel);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(uri);
                startActivity(it);
            }
        });
        builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (arg0 != null) {
                    arg0.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Collapses the grid back to the first six ranked goods, or fewer when the list is shorter,
     * clears both columns and hides the whole block when there is nothing to show.
     */
    private void resetChoiceGrid() {
        synchronized (choiceGoods) {
            choiceOffset = 0;
            shownChoiceCount = 6;
            choiceColumnLeft.removeAllViews();
            choiceColumnRight.removeAllViews();
            if (shownChoiceCount > choiceGoods.size()) {
                shownChoiceCount = choiceGoods.size();
            }
            if (shownChoiceCount > 0) {
                choiceLayout.setVisibility(View.VISIBLE);
                appendChoiceItems();
            } else {
                choiceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends items from choiceOffset up to shownChoiceCount without clearing the columns, so
     * callers must move choiceOffset forward or clear the columns first.
     */
    private synchronized void appendChoiceItems() {
        for (int i = choiceOffset; i < shownChoiceCount && i < choiceGoods.size(); i++) {
            final GoodsBean goods = choiceGoods.get(i);
            View choiceItemView = LayoutInflater.from(context).inflate(R.layout.choice_item, null);
            // The tag holds the index into choiceGoods, and the click looks the item up at click
            // time.
            choiceItemView.setTag(i);
            choiceItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int itemHolder = (Integer) view.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", choiceGoods.get(itemHolder));
                    Intent intent = createStoreIntent();
                    intent.putExtras(bundle);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            ImageView choiceImg = (ImageView) choiceItemView.findViewById(R.id.choice_img);
            TextView choiceTitle = (TextView) choiceItemView.findViewById(R.id.choice_name);
            TextView choiceDesc = (TextView) choiceItemView.findViewById(R.id.choice_price);
            TextView choicePV = (TextView) choiceItemView.findViewById(R.id.choice_pv);

            ViewGroup.LayoutParams imgPs = choiceImg.getLayoutParams();
            // Choice images are square with side (screenWidth - 60) / 2, so a 1080-pixel screen
            // gives 510 pixels.
            imgPs.width = (screenWidth - 60) / 2;
            imgPs.height = imgPs.width;
            choiceImg.setLayoutParams(imgPs);

            try {
                // An item without images throws here; the error is caught and the item keeps its
                // default picture.
                String imageURL = (String) goods.getImageUrls().get(0);
                if (!StringUtils2.isEmpty(imageURL)) {
                    ImageLoader.getInstance().displayImage(imageURL, choiceImg, normalImageOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            choiceDesc.setText(StoreManager.getInstance().getCurrencySymbol() + DecimalUtil.moneyToChinese(goods.getSalePrice()));
            if (StoreManager.getInstance().getPvEnabled() == 1) {
                choicePV.setVisibility(View.VISIBLE);
                DecimalUtil.displeyPV(goods.getPv(), choicePV);
            }
            choiceTitle.setText(goods.name);

            // Even indexes go to the right column and odd ones to the left.
            if (i % 2 == 0) {
                choiceColumnRight.addView(choiceItemView);
            } else {
                choiceColumnLeft.addView(choiceItemView);
            }
        }
        // Fewer than six goods hide both more buttons. Otherwise the collapse icon is shown once
        // every item is listed or the cap is reached, and the button shown sits by parity of
        // shownChoiceCount, so six shown leaves moreChoice2 visible.
        if (choiceGoods.size() < 6) {
            moreChoice1.setVisibility(View.GONE);
            moreChoice2.setVisibility(View.GONE);
        } else {
            if (shownChoiceCount == choiceGoods.size() || shownChoiceCount >= maxChoiceCount) {
                moreChoice1.setImageResource(R.drawable.store_more_choice2);
                moreChoice2.setImageResource(R.drawable.store_more_choice2);
            } else {
                moreChoice1.setImageResource(R.drawable.store_more_choice1);
                moreChoice2.setImageResource(R.drawable.store_more_choice1);
            }
            if (shownChoiceCount % 2 == 0) {
                moreChoice1.setVisibility(View.GONE);
                moreChoice2.setVisibility(View.VISIBLE);
            } else {
                moreChoice2.setVisibility(View.GONE);
                moreChoice1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Worked case with 14 goods: the first call moves the offset to 6 and shows 12, appending
     * items 6 to 11; the next moves it to 12 and clamps to 14, appending 12 and 13, after which
     * the button collapses the grid.
     */
    private void loadMoreChoices() {
        synchronized (choiceGoods) {
            choiceOffset = shownChoiceCount;
            shownChoiceCount = shownChoiceCount + 6;
            if (shownChoiceCount > choiceGoods.size()) {
                shownChoiceCount = choiceGoods.size();
            }
            appendChoiceItems();
        }
    }

    /**
     * Returns early without touching the views when hot goods are disabled. Otherwise both slots
     * are cleared before refilling, so a shrinking list leaves no stale item; with one hot item
     * the second slot is covered by the placeholder image.
     */
    private void refreshHotGoods() {
        if (StoreManager.getInstance().getStoreBean().hotEnabled == 0) {
            return;
        }
        synchronized (hotGoods) {
            try {
                hotLayout.setVisibility(View.GONE);
                hotImg1.setImageResource(R.drawable.commom_goods);
                hotImg2.setImageResource(R.drawable.commom_goods);
                hotName1.setText("");
                hotPriceTag1.setVisibility(View.GONE);
                hotPrice1.setText("");
                hotPvView1.setVisibility(View.GONE);
                hotName2.setText("");
                hotPrice2.setText("");
                hotPvView2.setVisibility(View.GONE);
                hotPriceTag2.setVisibility(View.GONE);

                if (hotGoods.size() >= 1) {
                    hotLayout.setVisibility(View.VISIBLE);
                    GoodsBean goods1 = hotGoods.get(0);
                    String firstImageURL = (String) goods1.getImageUrls().get(0);
                    if (!StringUtils2.isEmpty(firstImageURL)) {
                        ImageLoader.getInstance().displayImage(firstImageURL, hotImg1, normalImageOptions);
                    }
                    hotName1.setText(goods1.name);
                    hotPriceTag1.setVisibility(View.VISIBLE);
                    hotPrice1.setText(DecimalUtil.moneyToChinese(goods1.getSalePrice()));
                    if (StoreManager.getInstance().getPvEnabled() == 1) {
                        hotPvView1.setVisibility(View.VISIBLE);
                        DecimalUtil.displeyPV(goods1.getPv(), hotPvView1);
                    }
                    hotNormalImage.setVisibility(View.VISIBLE);
                    if (hotGoods.size() >= 2) {
                        hotNormalImage.setVisibility(View.GONE);
                        GoodsBean goods2 = hotGoods.get(1);
                        String secondImageURL = (String) goods2.getImageUrls().get(0);
                        if (!StringUtils2.isEmpty(secondImageURL)) {
                            ImageLoader.getInstance().displayImage(secondImageURL, hotImg2, normalImageOptions);
                        }
                        hotName2.setText(goods2.name);
                        hotPriceTag2.setVisibility(View.VISIBLE);
                        hotPrice2.setText(DecimalUtil.moneyToChinese(goods2.getSalePrice()));
                        if (StoreManager.getInstance().getPvEnabled() == 1) {
                            hotPvView2.setVisibility(View.VISIBLE);
                            DecimalUtil.displeyPV(goods2.getPv(), hotPvView2);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes pending rotation and tick messages before rebuilding, so repeated refreshes never
     * leave two timers running. Builds up to three rush views, starts the countdown from the
     * first, and rebuilds the sale list when sales are enabled.
     */
    private void refreshRushAndSales() {
        synchronized (saleGoods) {
            if (context != null) {
                handler.removeMessages(MSG_RUSH_ROTATE);
                handler.removeMessages(MSG_COUNTDOWN_TICK);
                try {
                    rushIndex = 0;
                    if (rushGoods.size() >= 1) {
                        rushNormalView.setVisibility(View.GONE);
                        rushLayout.setVisibility(View.VISIBLE);
                        rushFlipper.removeAllViews();

                        ImageView rushImg;
                        TextView rushText;
                        TextView rushPrice;
                        TextView rushOldPrice;

                        for (int i = 0; i < rushGoods.size() && i < 3; i++) {
                            View rushView = LayoutInflater.from(context).inflate(R.layout.store_rushview, null);
                            rushText = (TextView) rushView.findViewById(R.id.rush_name);
                            rushOldPrice = (TextView) rushView.findViewById(R.id.oldprice);
                            rushPrice = (TextView) rushView.findViewById(R.id.now_price);
                            rushImg = (ImageView) rushView.findViewById(R.id.rush_img);

                            GoodsBean item = rushGoods.get(i);
                            if (i == 0) {
                                // The countdown always follows the item at index 0, which after
                                // sorting by end time is the one ending soonest.
                                remainSeconds = item.promotion.endTime - (int) (System.currentTimeMillis() / 1000);
                                if (remainSeconds > 0) {
                                    remainSecond = remainSeconds % 60;
                                    remainMinute = (remainSeconds / 60) % 60;
                                    remainHour = (remainSeconds / 3600) % 24;
                                    remainDay = (remainSeconds / 3600) / 24;
                                }
                            }
                            rushText.setText(item.title);
                            String imageURL = (String) item.getPromotionImageUrls().get(0);
                            if (!StringUtils2.isEmpty(imageURL)) {
                                ImageLoader.getInstance().displayImage(imageURL, rushImg, normalImageOptions);
                            }
                            rushOldPrice.setText(StoreManager.getInstance().getCurrencySymbol()
                                    + DecimalUtil.moneyToChinese(item.marketPrice));
                            rushOldPrice.getPaint().setFlags(rushOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            rushPrice.setText(StoreManager.getInstance().getCurrencySymbol()
                                    + DecimalUtil.moneyToChinese(item.promotion.price));

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            rushFlipper.addView(rushView, lp);
                        }
                        // The countdown starts one second later and rotation four seconds later,
                        // the latter only when there is more than one rush item.
                        countdownState = 1;
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                        if (rushGoods.size() > 1) {
                            handler.sendEmptyMessageDelayed(MSG_RUSH_ROTATE, 4000);
                        }
                    } else {
                        rushNormalView.setVisibility(View.VISIBLE);
                        rushLayout.setVisibility(View.GONE);
                    }

                    // The sale block is hidden first and shown again only when sales are enabled
                    // and there is at least one sale item.
                    saleContainer.setVisibility(View.GONE);
                    if (StoreManager.getInstance().getStoreBean().saleEnabled != 0) {
                        saleListLayout.removeAllViews();
                        if (saleGoods.size() > 0) {
                            saleContainer.setVisibility(View.VISIBLE);
                            saleLayout.setVisibility(View.VISIBLE);
                            TextView newName;
                            TextView newPrice;
                            TextView oldPrice;
                            for (int i = 0; i < saleGoods.size(); i++) {
                                GoodsBean goods = saleGoods.get(i);
                                SaleViewHolder saleHolder = new SaleViewHolder();
                                View rushItem = LayoutInflater.from(context).inflate(R.layout.saleitem, null);
                                saleHolder.image = (ImageView) rushItem.findViewById(R.id.sale_img);
                                saleHolder.name = (TextView) rushItem.findViewById(R.id.sale_tv);
                                saleHolder.price = (TextView) rushItem.findViewById(R.id.sale_price);
                                saleHolder.pv = (TextView) rushItem.findViewById(R.id.sale_pv);
                                saleHolder.oldPrice = (TextView) rushItem.findViewById(R.id.sale_oldprice);
                                saleHolder.breakView = rushItem.findViewById(R.id.breakview);
                                // The divider under the last sale item is hidden.
                                if (i == saleGoods.size() - 1) {
                                    saleHolder.breakView.setVisibility(View.GONE);
                                }
                                newName = saleHolder.name;
                                newName.setText("          " + goods.title);
                                String imageURL = (String) goods.getPromotionImageUrls().get(0);
                                if (!StringUtils2.isEmpty(imageURL)) {
                                    ImageLoader.getInstance().displayImage(imageURL, saleHolder.image,
                                            normalImageOptions);
                                }

                                if (StoreManager.getInstance().getPvEnabled() == 1) {
                                    DecimalUtil.displeyPV(goods.getPv(), saleHolder.pv);
                                }
                                newPrice = saleHolder.price;
                                newPrice.setText(StoreManager.getInstance().getCurrencySymbol()
                                        + DecimalUtil.moneyToChinese(goods.promotion.price));

                                oldPrice = saleHolder.oldPrice;
                                oldPrice.setText(StoreManager.getInstance().getCurrencySymbol()
                                        + DecimalUtil.moneyToChinese(goods.marketPrice));
                                oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                saleListLayout.addView(rushItem);
                                // The tag holds the index into saleGoods used by the click.
                                rushItem.setTag(i);
                                rushItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int itemHolder = (Integer) view.getTag();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("goodsBean", saleGoods.get(itemHolder));
                                        Intent intent = createStoreIntent();
                                        intent.putExtras(bundle);
                                        intent.setClass(context, GoodsDetailActivity.class);
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            saleLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once per tick message; when computeRushAndSales rebuilds the rush list it queues its
     * own tick, and the removeMessages below keeps only one tick pending.
     */
    private void onCountdownTick() {
        decrementCountdown();
        // countdownState is -1 before any countdown has started, 1 while one is running, and 0
        // once it has run out. At 0 the rush and sale lists are recomputed. refreshRushAndSales
        // sets the state back to 1 if any rush goods remain, and queues a tick of its own, which
        // the tick queued here replaces.
        if (countdownState == 0) {
            computeRushAndSales();
        }

        // The four fields are written only while the countdown is running, so after it ends the
        // last shown values stay.
        if (countdownState == 1) {
            rushDayText.setText(TIME_FORMAT.format(remainDay));
            rushHourText.setText(TIME_FORMAT.format(remainHour));
            rushMinuteText.setText(TIME_FORMAT.format(remainMinute));
            rushSecondText.setText(TIME_FORMAT.format(remainSecond));
            handler.removeMessages(MSG_COUNTDOWN_TICK);
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
        }
    }

    /**
     * Lowers the time by one second with borrowing: from 0 days 0 hours 0 minutes 0 seconds every
     * field underflows in turn, the day count reaches -1 and the state becomes 0, ending the
     * countdown. From 1 day 0 hours 0 minutes 0 seconds it becomes 0 days 23 hours 59 minutes 59
     * seconds.
     */
    private void decrementCountdown() {
        if (countdownState > 0) {
            remainSecond--;
            if (remainSecond < 0) {
                remainMinute--;
                remainSecond = 59;
                if (remainMinute < 0) {
                    remainMinute = 59;
                    remainHour--;
                    if (remainHour < 0) {
                        remainHour = 23;
                        remainDay--;
                        if (remainDay < 0) {
                            countdownState = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the business list from scratch, hiding the block when it is empty.
     */
    private void refreshBusinessList() {
        synchronized (businessList) {
            try {
                businessLayout.removeAllViews();
                if (businessList.size() > 0) {
                    businessLayout.setVisibility(View.VISIBLE);
                } else {
                    businessLayout.setVisibility(View.GONE);
                }
                ImageView businessImg;
                TextView businessTitle;
                TextView businessDesc;
                TextView businessServe;
                View breakView;
                for (int i = 0; i < businessList.size(); i++) {
                    BusinessBean business = businessList.get(i);

                    View businessView = LayoutInflater.from(context).inflate(R.layout.business_item, null);
                    businessImg = (ImageView) businessView.findViewById(R.id.business_img);
                    businessTitle = (TextView) businessView.findViewById(R.id.business_name);
                    businessDesc = (TextView) businessView.findViewById(R.id.business_desc);
                    businessServe = (TextView) businessView.findViewById(R.id.business_serve);
                    breakView = businessView.findViewById(R.id.mbrakview);
                    if (i == businessList.size() - 1) {
                        breakView.setVisibility(View.GONE);
                    }

                    businessTitle.setText(business.name);
                    businessDesc.setText(business.description);
                    ImageLoader.getInstance().displayImage(business.icon, businessImg, normalImageOptions);

                    // Title and label colors cycle through three styles by position, so items 0,
                    // 3, 6 share the first style.
                    int modIndex = i % 3;
                    if (modIndex == 0) {
                        businessTitle.setTextColor(context.getResources().getColor(R.color.bussiness1));
                        businessServe.setBackgroundResource(R.drawable.business1_bg);
                        businessServe.setTextColor(context.getResources().getColor(R.color.bussiness1));
                    } else if (modIndex == 1) {
                        businessTitle.setTextColor(context.getResources().getColor(R.color.bussiness2));
                        businessServe.setBackgroundResource(R.drawable.business2_bg);
                        businessServe.setTextColor(context.getResources().getColor(R.color.bussiness2));
                    } else if (modIndex == 2) {
                        businessTitle.setTextColor(context.getResources().getColor(R.color.bussiness3));
                        businessServe.setBackgroundResource(R.drawable.business3_bg);
                        businessServe.setTextColor(context.getResources().getColor(R.color.bussiness3));
                    }

                    // The tag holds the index into businessList, read when the item is clicked.
                    businessView.setTag(i);
                    businessView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int itemHolder = (Integer) view.getTag();
                            BusinessBean business = businessList.get(itemHolder);
                            openBusinessChat(business);
                        }
                    });

                    businessLayout.addView(businessView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a chat with the store about one business: a local greeting from the store is added to
     * the chat history, a request message from the user is sent, and the chat screen opens for the
     * chosen JID.
     */
    private void openBusinessChat(BusinessBean business) {
        String storeTitle = StoreManager.getInstance().getStoreName();
        String storeMid = StoreManager.getInstance().getStoreNumber();

        ContactBean chatContact = ContactDao.getInstance().getDefaultContact(getStoreId());
        List<ContactBean> contacts = ContactDao.getInstance().getContacts(getStoreId());
        String contactname = storeMid;
        // When the default contact has state 0, the first of the store's contacts is tried
        // instead.
        if (chatContact.state == 0 && contacts.size() > 0) {
            chatContact = contacts.get(0);
        }
        String userJID = storeMid;
        // Without a usable contact the store number is the chat JID; when that is empty too, a
        // toast is shown and no chat opens.
        if (chatContact.state == 0 || StringUtils2.isEmpty(chatContact.jid)) {
            if (StringUtils2.isEmpty(storeMid)) {
                Toast.makeText(context, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
                return;
            }
            userJID = storeMid;
        } else {
            // With a contact, its JID is used and the title becomes its name, or its JID when the
            // name is empty, prefixed by the group name and a hyphen when one is set.
            userJID = chatContact.jid;
            contactname = chatContact.jid;
            if (!StringUtils2.isEmpty(chatContact.name)) {
                contactname = chatContact.name;
            }
            storeMid = contactname;
            if (!StringUtils2.isEmpty(chatContact.groupName)) {
                contactname = chatContact.groupName + "-" + contactname;
            }
            storeMid = contactname;
        }

        // Outgoing message from the user: type 18, direction 1, status 1, with the business name
        // as subject, and the user number as nickname, or the account when the number is empty or
        // "null".
        ChatMessage myself = new ChatMessage();
        myself.setContent(getActivity().getString(R.string.zyewuz));
        myself.setSubject(business.name);
        myself.setMessageType(18);
        myself.setDirection(1);
        myself.setTime(System.currentTimeMillis());
        myself.setStatus(1);
        myself.setPacketId(CommonUtil.generateUuid());
        myself.setJid(userJID);
        myself.setStoreId(getStoreId());
        String userno = UserConfig.getInstance().getUserNo();
        if (StringUtils2.isEmpty(userno) || userno.equals("null")) {
            userno = UserConfig.getInstance().getAccount();
        }
        myself.setStoreName(storeTitle);
        myself.setNickname(userno);
        myself.setRole(UserRole.buyer);

        // Incoming greeting attributed to the seller: type 0, direction 0, status 4, carrying the
        // business id as subject and the business greeting as content.
        ChatMessage remoteMsgInfo = new ChatMessage();
        remoteMsgInfo.setSubject(String.valueOf(business.id));
        remoteMsgInfo.setMessageType(0);
        remoteMsgInfo.setDirection(0);
        remoteMsgInfo.setTime(System.currentTimeMillis());
        remoteMsgInfo.setStatus(4);
        remoteMsgInfo.setPacketId(CommonUtil.generateUuid());
        remoteMsgInfo.setContent(business.greeting);
        remoteMsgInfo.setRole(UserRole.seller);

        remoteMsgInfo.setStoreId(getStoreId());
        remoteMsgInfo.setNickname(storeMid);
        remoteMsgInfo.setStoreName(storeTitle);
        remoteMsgInfo.setJid(userJID);
        // Both messages are handled only when a chat manager exists; an exception here shows a
        // toast and returns before the chat screen opens.
        try {
            if (XunXinApplication.getInstance().getChatManager() != null) {
                XunXinApplication.getInstance().getChatManager().addMessage(remoteMsgInfo);
                XunXinApplication.getInstance().sendMessage(myself);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.xxycqshcs, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = createStoreIntentWith(context, ChatDetailActivity.class, getStoreId());
        intent.putExtra("type", 1);
        intent.putExtra("jid", userJID);
        intent.putExtra("title", storeMid);
        intent.putExtra("storename", storeTitle);
        startActivity(intent);
    }

    /**
     * One row per level with its price and discount, defaulting to "0" and "10"; the local
     * vipDiscount here is separate from the field of the same name.
     */
    private void refreshVipDetails(JSONArray vipLevels) {
        try {
            vipDetailLayout.removeAllViews();
            vipDetailLayout.setVisibility(View.GONE);
            if (vipLevels.length() > 0) {
                vipDetailLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < vipLevels.length(); i++) {
                JSONObject datasItem = vipLevels.getJSONObject(i);
                int itemVipLevel = 0;
                if (!datasItem.isNull("vip_level")) {
                    itemVipLevel = datasItem.getInt("vip_level");
                }
                String vipPrice = "0";
                if (!datasItem.isNull("vip_price")) {
                    vipPrice = datasItem.getString("vip_price");
                }
                String vipDiscount = "10";
                if (!datasItem.isNull("discount")) {
                    vipDiscount = datasItem.getString("discount");
                }
                View vipLevelItem = LayoutInflater.from(context).inflate(R.layout.storevip_item, null);
                TextView levelText = (TextView) vipLevelItem.findViewById(R.id.mvip);
                TextView vipDesc = (TextView) vipLevelItem.findViewById(R.id.vip_desc);
                levelText.setText("VIP" + itemVipLevel);
                vipDesc.setText(MessageFormat.format(getActivity().getString(R.string.xfm_ydqdgwx_z), new Object[]{
                        vipPrice, vipDiscount,
                        StoreManager.getInstance().getCurrencyUnit()}));
                vipDetailLayout.addView(vipLevelItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alternates two layouts by index parity and stores the looked-up child views in a holder set
     * as the tag; returns null when there is no context.
     */
    private View createAreaView(int index) {
        View areaView = null;
        AreaViewHolder areaViewHolder = new AreaViewHolder();
        if (context != null) {
            if (index % 2 == 0) {
                areaView = LayoutInflater.from(context).inflate(R.layout.zhuanqu_item1, null);
            } else {
                areaView = LayoutInflater.from(context).inflate(R.layout.zhuanqu_item2, null);
            }
            areaViewHolder.areaTitleLayout = (RelativeLayout) areaView.findViewById(R.id.area_title);
            areaViewHolder.areaImage = (ImageView) areaView.findViewById(R.id.area_img);
            areaViewHolder.areaName = (TextView) areaView.findViewById(R.id.area_name);
            areaViewHolder.tagView1 = (TextView) areaView.findViewById(R.id.tag1);
            areaViewHolder.tagView2 = (TextView) areaView.findViewById(R.id.tag2);
            areaViewHolder.tagView3 = (TextView) areaView.findViewById(R.id.tag3);
            areaViewHolder.tagView4 = (TextView) areaView.findViewById(R.id.tag4);
            areaViewHolder.tagView5 = (TextView) areaView.findViewById(R.id.tag5);
            areaViewHolder.tagView6 = (TextView) areaView.findViewById(R.id.tag6);
            areaViewHolder.breakLine = areaView.findViewById(R.id.breakview);
            areaView.setTag(areaViewHolder);
        }
        return areaView;
    }

    /**
     * With banners, the carousel is sized and filled and the plain store description is hidden;
     * with none, the layout shrinks to wrap its content and the description shows instead.
     */
    private void refreshAdCycle() {
        synchronized (hengfuAds) {
            if (context != null) {
                if (hengfuAds.size() > 0) {
                    ViewGroup.LayoutParams advertisePs = advertiseLayout.getLayoutParams();
                    // The carousel height is half the screen width, so a 1080-pixel screen gets a
                    // 540-pixel carousel.
                    advertisePs.height = SystemUtil.getScreenSize(context).x / 2;
                    advertiseLayout.setLayoutParams(advertisePs);
                    storeDescLayout.setVisibility(View.GONE);

                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < hengfuAds.size(); i++) {
                        urls.add(hengfuAds.get(i).imageUrl);
                    }
                    boolean hasTwoAds = false;
                    // 只有两张时复制一遍，保证轮播
                    if (urls.size() == 2) {
                        urls.add(urls.get(0));
                        urls.add(urls.get(1));
                        hasTwoAds = true;
                    }
                    adCycleView.setImageResources(hasTwoAds, urls, adCycleListener);
                } else {
                    ViewGroup.LayoutParams advertisePs = advertiseLayout.getLayoutParams();
                    advertisePs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    advertiseLayout.setLayoutParams(advertisePs);
                    storeDescLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Orders goods with a non-zero recommend score first, higher scores first; goods with score 0
     * follow, ordered by sales count, highest first. Scores 0, 3.5 and 1.2 sort as 3.5, 1.2, 0.
     */
    public class RankComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            int ret = compareScore((GoodsBean) arg0, (GoodsBean) arg1);
            return ret;
        }

        public int compareScore(GoodsBean goodsOne, GoodsBean goodsTwo) {
            if (goodsOne.recommendScore != 0 && goodsTwo.recommendScore != 0) {
                return Double.compare(goodsTwo.recommendScore, goodsOne.recommendScore);
            } else if (goodsOne.recommendScore == 0 && goodsTwo.recommendScore != 0) {
                return 1;
            } else if (goodsOne.recommendScore != 0) {
                return -1;
            } else {
                return Double.compare(goodsTwo.salesCount, goodsOne.salesCount);
            }
        }
    }

    class AreaViewHolder {
        RelativeLayout areaTitleLayout;
        ImageView areaImage;
        TextView areaName;
        TextView tagView1;
        TextView tagView2;
        TextView tagView3;
        TextView tagView4;
        TextView tagView5;
        TextView tagView6;
        View breakLine;
    }

    /**
     * Looks up the ad point by pid and, when found (id not -1), requests its target with the
     * user's location and where the click came from; the reply arrives as MSG_AD_TARGET.
     */
    protected void loadAdTarget(String pid, int positionFrom) {
        AdPointBean adPoint = AdPointDao.getInstance().getAdPoint(getStoreId(), pid);
        if (adPoint.id != -1) {
            new AdTargetRequest(context, handler, MSG_AD_TARGET, getStoreId()).requestTarget(adPoint.id,
                    adPoint.targetId, adPoint.targetType, Integer.valueOf(getStoreId()).intValue(),
                    StoreManager.getInstance().getStoreName(),
                    LocationManager.getInstance().getLatitude(), LocationManager.getInstance().getLongitude(),
                    positionFrom, 2, XunXinApplication.clientType);
            // The target id is stored after the request is issued; the reply is dispatched on the
            // handler's thread after this method returns, so it already sees the new value.
            adTargetId = "" + adPoint.targetId;
        }
    }

    /**
     * Background loader keyed by type; onPreExecute shows the refresh spinner, and onTaskLoaded
     * redraws the part matching the type and clears both the spinner and isRefreshing.
     */
    public class DataLoadTask extends AsyncTask<String, Integer, List<String>> {
        private int taskType = 0;

        public DataLoadTask(int type) {
            taskType = type;
        }

        protected List<String> loadData(String... params) {
            // Task types: 1 loads banners, 2 loads goods, 3 loads ad points into areas, 4 loads
            // banners and areas, 5 loads the business list. The load runs in doInBackground, and
            // only the lists' hand-over and the view updates run on the UI thread.
            if (taskType == 1) {
                loadHengfuAds();
            } else if (taskType == 2) {
                loadGoodsData();
            } else if (taskType == 3) {
                loadAdPoints();
            } else if (taskType == 4) {
                loadHengfuAds();
                loadAdPoints();
            } else if (taskType == 5) {
                loadBusinessData();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            onTaskLoaded(result);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return loadData(params);
        }

        /**
         * Type 3 has no UI step here; type 4 only redraws banners, although it also rebuilt areas
         * in the background.
         */
        protected void onTaskLoaded(List<String> result) {
            super.onPostExecute(result);
            if (taskType == 1) {
                refreshAdCycle();
            } else if (taskType == 2) {
                refreshRushAndSales();
                refreshHotGoods();
                resetChoiceGrid();
            } else if (taskType == 3) {
            } else if (taskType == 4) {
                refreshAdCycle();
            } else if (taskType == 5) {
                refreshBusinessList();
            }
            swipeRefreshLayout.setRefreshing(false);
            isRefreshing = false;
        }
    }

    /**
     * Recomputes the rush and sale lists from the current choiceGoods on the UI thread when a
     * countdown ends, then redraws them; hot goods are not recomputed.
     */
    public void computeRushAndSales() {
        synchronized (choiceGoods) {
            rushGoods.clear();
            int gcount = choiceGoods.size();
            GoodsBean good = null;
            for (int i = 0; i < gcount; i++) {
                good = choiceGoods.get(i);
                if (good.promotion.status == 0) {
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    // An item counts as a rush item only while the current time is strictly
                    // between its start and end, and only when its promotion status is 0.
                    if (good.promotion.endTime > currentTime && good.promotion.startTime < currentTime) {
                        rushGoods.add(good);
                    }
                }
            }
            Collections.sort(rushGoods, new TimeComparator());

            saleGoods.clear();
            boolean isSaleGood = false;
            for (int i = 0; i < choiceGoods.size(); i++) {
                int id = 0;
                if (choiceGoods.get(i).saleFlag > 0) {
                    id = choiceGoods.get(i).id;
                    isSaleGood = false;
                    for (int j = 0; j < rushGoods.size(); j++) {
                        if (id == rushGoods.get(j).id) {
                            isSaleGood = true;
                            break;
                        }
                    }
                    if (!isSaleGood) {
                        saleGoods.add(choiceGoods.get(i));
                    }
                }
                // The sale list stops at four items; rush items are skipped, so with five flagged
                // goods of which one is a rush item, the first four others are taken.
                if (saleGoods.size() >= 4) {
                    break;
                }
            }

            refreshRushAndSales();
        }
    }

    /**
     * Orders by promotion end time, earliest first: end times 500 and 300 compare as 200, so the
     * item ending at 300 comes first.
     */
    public class TimeComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            int ret = compareTime((GoodsBean) arg0, (GoodsBean) arg1);
            return ret;
        }

        public int compareTime(GoodsBean goodsOne, GoodsBean goodsTwo) {
            return goodsOne.promotion.endTime - goodsTwo.promotion.endTime;
        }
    }

    /**
     * Runs on the task's background thread. Reads all goods, ranks them with RankComparator, then
     * picks hot goods, current rush goods sorted by end time, and up to four sale goods that are
     * not rush items.
     */
    public void loadGoodsData() {
        synchronized (choiceGoods) {
            GoodsBean goods = null;
            // Built here, off the UI thread, into new lists (the fields are swapped on the UI thread below).
            final List<GoodsBean> hotGoods = new ArrayList<GoodsBean>();
            final List<GoodsBean> rushGoods = new ArrayList<GoodsBean>();
            final List<GoodsBean> choiceGoods = GoodsDao.getInstance().getAllGoods(getStoreId());

            // Ranking happens first so the hot, sale and choice lists all keep rank order; only
            // the rush list is re-sorted by end time.
            Collections.sort(choiceGoods, new RankComparator());
            if (choiceGoods != null) {
                int gcount = choiceGoods.size();

                for (int i = 0; i < gcount; i++) {
                    goods = choiceGoods.get(i);
                    if (goods != null) {
                        if (goods.hot == 1) {
                            hotGoods.add(goods);
                        }
                        if (goods.promotion.status == 0) {
                            int currentTime = (int) (System.currentTimeMillis() / 1000);
                            if (goods.promotion.endTime > currentTime && goods.promotion.startTime < currentTime) {
                                rushGoods.add(goods);
                            }
                        }
                    }
                }
                Collections.sort(rushGoods, new TimeComparator());
            }

            final List<GoodsBean> saleGoods = new ArrayList<GoodsBean>();
            boolean isSaleGood = false;
            if (choiceGoods != null) {
                for (int i = 0; i < choiceGoods.size(); i++) {
                    int id = 0;
                    if (choiceGoods.get(i) != null && choiceGoods.get(i).saleFlag > 0) {
                        id = choiceGoods.get(i).id;
                        isSaleGood = false;
                        for (int j = 0; j < rushGoods.size(); j++) {
                            if (id == rushGoods.get(j).id) {
                                isSaleGood = true;
                                break;
                            }
                        }
                        if (!isSaleGood) {
                            saleGoods.add(choiceGoods.get(i));
                        }
                    }
                    if (saleGoods.size() >= 4) {
                        break;
                    }
                }
            }
            // The UI reads these fields: the new lists are handed over on its thread, before the task's onPostExecute shows them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HomePageBeautifyFragment.this.choiceGoods = choiceGoods;
                    HomePageBeautifyFragment.this.hotGoods = hotGoods;
                    HomePageBeautifyFragment.this.rushGoods = rushGoods;
                    HomePageBeautifyFragment.this.saleGoods = saleGoods;
                }
            });
        }
    }

    /**
     * Reads the business list on the background thread and hands it to the field through the
     * handler.
     */
    public void loadBusinessData() {
        synchronized (businessList) {
            final List<BusinessBean> businessList = BusinessDao.getInstance().getBusinessList(getStoreId());
            // The UI reads this field: the new list is handed over on its thread, before the task's onPostExecute shows it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HomePageBeautifyFragment.this.businessList = businessList;
                }
            });
        }
    }

    public void loadAreaData() {
        synchronized (zhuanquAds) {
            zhuanquAds.clear();
            if (StringUtils2.isEmpty(getStoreId())) {
                zhuanquAds = AreaDao.getInstance().getAreas(getStoreId());
            }
        }
    }

    /**
     * Rebuilds the area list on the background thread. From the second load on, the stored
     * "zhuanqu_place" string can hand single goods slots of the areas to ad points from the
     * rotation.
     */
    public void loadAdPoints() {
        synchronized (zhuanquAds) {
            zhuanquAds.clear();
            zhuanquAds = AreaDao.getInstance().getAreas(getStoreId());
            SharedPreferences sharespre = context.getSharedPreferences("adpoint" + getStoreId(),
                    Context.MODE_PRIVATE);
            String place = sharespre.getString("zhuanqu_place", "|");
            // Counted on every call; onRefresh resets it to 0, so the first load after a refresh
            // keeps the plain areas.
            zhuanquCount++;
            if (!place.equalsIgnoreCase("|") && zhuanquCount > 1) {
                if (zhuanquAds.size() > 0) {
                    String[] splits = place.split("\\|");
                    int index = 0, inner = 0;
                    AdPointBean item = null;
                    for (int i = 0; i < splits.length; i++) {
                        if (splits[i] != null && !splits[i].equalsIgnoreCase("") && !splits[i].equalsIgnoreCase("|")) {
                            // Each token is read as two single digits, area index then slot index,
                            // so a stored "02|13" puts ad points into slot 2 of area 0 and slot 3
                            // of area 1.
                            index = Integer.valueOf("" + splits[i].charAt(0));
                            inner = Integer.valueOf("" + splits[i].charAt(1));
                            // The first token naming an area past the end stops the whole scan.
                            if (index < zhuanquAds.size()) {
                                item = nextAdPointItem();
                                if (item != null) {
                                    zhuanquAds.get(index).goodsIds[inner] = item.id + "";
                                    zhuanquAds.get(index).goodsNames[inner] = item.title + "";
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the banners on the background thread. From the second load on, each position in the
     * stored "hengfu_place" string either has its banner replaced by the next ad point or, when
     * the position is past the end, gets a new banner appended while below the store's maximum.
     */
    public void loadHengfuAds() {
        synchronized (hengfuAds) {
            // Built here, off the UI thread, into a new list (the field is swapped on the UI thread at the end).
            final List<AdvertiseBean> hengfuAds = AdvertiseDao.getInstance().getAdvertises(getStoreId());
            SharedPreferences sharespre = context.getSharedPreferences("adpoint" + getStoreId(),
                    Context.MODE_PRIVATE);
            String place = sharespre.getString("hengfu_place", "|");
            hengfuCount++;
            if (!place.equalsIgnoreCase("|") && hengfuCount > 1) {
                String[] splits = place.split("\\|");
                int ad = 0;
                AdPointBean item = null;
                for (int i = 0; i < splits.length; i++) {
                    if (splits[i] != null && !splits[i].equalsIgnoreCase("") && !splits[i].equalsIgnoreCase("|")) {
                        // With three banners, tokens "1|5" and a maximum of five, banner 1 takes
                        // an ad point's id and image, and position 5 adds a fourth banner at the
                        // end of the list.
                        ad = Integer.valueOf(splits[i]);
                        if (ad < hengfuAds.size()) {
                            item = nextAdPointItem();
                            if (item != null) {
                                hengfuAds.get(ad).pointId = "" + item.id;
                                hengfuAds.get(ad).imageUrl = item.imageUrl;
                            }
                        } else {
                            if (hengfuAds.size() < StoreManager.getInstance().getMaxAdCount()) {
                                item = nextAdPointItem();
                                if (item != null) {
                                    AdvertiseBean adNew = new AdvertiseBean();
                                    adNew.pointId = "" + item.id;
                                    adNew.imageUrl = item.imageUrl;
                                    hengfuAds.add(adNew);
                                }
                            }
                        }
                    }
                }
            }
            // The UI reads this field: the new list is handed over on its thread, before the task's onPostExecute shows it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HomePageBeautifyFragment.this.hengfuAds = hengfuAds;
                }
            });
        }
    }

    /**
     * Loads the store's ad points on a background thread, then enables the rotation in
     * nextAdPointItem and rebuilds banners and areas through DataLoadTask type 4.
     */
    public class AdPointLoadTask extends AsyncTask<String, Integer, List<AdPointBean>> {

        protected List<AdPointBean> loadAdList(String... params) {
            adPoints = AdPointDao.getInstance().getAdPoints(getStoreId());
            return adPoints;
        }

        @Override
        protected void onPostExecute(List<AdPointBean> result) {
            onAdListLoaded(result);
        }

        @Override
        protected List<AdPointBean> doInBackground(String... params) {
            return loadAdList(params);
        }

        protected void onAdListLoaded(List<AdPointBean> result) {
            super.onPostExecute(result);
            // Resetting to 0 allows up to adPoints.size() items to be handed out in this round.
            adIndex = 0;
            new DataLoadTask(4).execute("");
        }
    }

    /**
     * Returns the next ad point in a rotation kept across runs by the "next_value" counter. With 3
     * points and a stored value of 7, it returns point 1 and stores 8. It returns null with no
     * points, before the ad list has loaded, or once this round has handed out as many items as
     * there are points.
     */
    private AdPointBean nextAdPointItem() {
        if (adPoints != null && adPoints.size() > 0) {
            SharedPreferences sharespre = context.getSharedPreferences("adpoint" + getStoreId(),
                    Context.MODE_PRIVATE);
            adNextValue = sharespre.getInt("next_value", 0);
            int newIndex = adNextValue % adPoints.size();
            if (adIndex != -1 && adIndex < adPoints.size() && adNextValue >= 0) {
                adIndex++;
                SharedPreferences.Editor editor = context.getSharedPreferences("adpoint" + getStoreId(),
                        Context.MODE_PRIVATE).edit();
                editor.putInt("next_value", ++adNextValue);
                editor.commit();
                return adPoints.get(newIndex);
            }
        }
        return null;
    }

    /**
     * Reloads notices from the DAO and rebuilds the flipper with up to three items, or one
     * placeholder when there are none; rotation is cancelled first and restarted only for more
     * than one notice.
     */
    private void refreshNotices() {
        synchronized (noticeList) {
            handler.removeMessages(MSG_NOTICE_ROTATE);
            noticeIndex = 0;
            noticeFlipper.removeAllViews();
            noticeList = NoticeDao.getInstance().getNotices(getStoreId());
            for (int i = 0; i < noticeList.size() && i < 3; i++) {
                View noticeView = LayoutInflater.from(context).inflate(R.layout.mallstore_noticeview, null);
                ImageView tagImg = (ImageView) noticeView.findViewById(R.id.recommend_img);
                tagImg.setImageResource(R.drawable.new_notice_tag);
                TextView contentText = (TextView) noticeView.findViewById(R.id.recommend_tv);

                NoticeBean item = noticeList.get(i);
                if (!StringUtils2.isEmpty(item.title)) {
                    contentText.setText(item.title);
                } else {
                    contentText.setText(context.getString(R.string.gonggao));
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                noticeFlipper.addView(noticeView, lp);
            }
            if (noticeList.size() == 0) {
                View noticeView = LayoutInflater.from(context).inflate(R.layout.mallstore_noticeview, null);
                ImageView tagImg = (ImageView) noticeView.findViewById(R.id.recommend_img);
                tagImg.setImageResource(R.drawable.new_notice_tag);
                TextView contentText = (TextView) noticeView.findViewById(R.id.recommend_tv);
                contentText.setText(context.getString(R.string.gspzwgg));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                noticeFlipper.addView(noticeView, lp);
            }
            if (noticeList.size() > 1) {
                handler.sendEmptyMessageDelayed(MSG_NOTICE_ROTATE, 3000);
            }
        }
    }

    /**
     * Starts the banner, goods, area and business loads; type 4 is started only once ad points
     * have loaded.
     */
    private void loadAllTasks() {
        if (context != null) {
            new DataLoadTask(1).execute("");
            new DataLoadTask(2).execute("");
            new DataLoadTask(3).execute("");
            new DataLoadTask(5).execute("");
        }
    }

    private void openCredit() {
        startActivity(createStoreIntentFor(context, CreditstoreActivity.class));
    }

    /**
     * With shakeMode 0 the slot switches MainActivity to the sale tab, matching the sale label set
     * in refreshServiceOptions; otherwise the shake screen opens.
     */
    private void openShark() {
        if (StoreManager.getInstance().getStoreBean().shakeMode == 0) {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().showSaleTab();
            }
        } else {
            startActivity(createStoreIntentFor(context, StoreSharkActivity.class));
        }
    }

    private void openCollect() {
        startActivity(createStoreIntentFor(context, GoodsCollectActivity.class));
    }

    /**
     * A type 2 store with a parent opens the service screen; any other store opens direct pay with
     * the current StoreBean passed as an extra.
     */
    private void openDirectPay() {
        if (StoreManager.getInstance().getStoreType() == 2 && StoreManager.getInstance().getParentId() != 0) {
            startActivity(createStoreIntentFor(context, StoreServiceActivity.class));
        } else {
            Intent intent = createStoreIntentFor(context, DirectPayActivity.class);
            intent.putExtra("StoreBean", StoreManager.getInstance().getStoreBean());
            startActivity(intent);
        }
    }

    /**
     * Same store-type split as the last entry label: notices for a type 2 store with a parent,
     * service for type 3, and the union list otherwise.
     */
    private void openUnion() {
        if (StoreManager.getInstance().getStoreType() == 2 && StoreManager.getInstance().getParentId() != 0) {
            Intent intent = createStoreIntentFor(context, StoreNoticeListActivity.class);
            context.startActivity(intent);
        } else if (StoreManager.getInstance().getStoreType() == 3) {
            startActivity(createStoreIntentFor(context, StoreServiceActivity.class));
        } else {
            startActivity(createStoreIntentFor(context, UnionStoreListActivity.class));
        }
    }

    private void callPhone(String tel) {
        CommonUtil.dial(context, tel);
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
        case R.id.notice_img_rl:
            // With notices disabled the tap switches MainActivity to its notice tab; with them
            // enabled the notice count is refreshed from the message counts before the list opens.
            if (StoreManager.getInstance().getStoreBean().noticeEnabled == 0) {
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().showNoticeTab();
                }
            } else {
                StoreManager.getInstance().setNoticeCount(MessageCountDao.getInstance().getCount(getStoreId(), "notice"));
                intent = createStoreIntentFor(context, StoreNoticeListActivity.class);
                context.startActivity(intent);
            }
            break;

        case R.id.store_detail_rl:
            hideDetailPanel();
            break;

        case R.id.mstore_name:
        case R.id.store_headicon:
            Intent mintent = createStoreIntentFor(context, StoreServiceActivity.class);
            context.startActivity(mintent);
            break;

        case R.id.store_address:
        case R.id.mstoremap:
            startActivity(createStoreIntentFor(context, StoreMapActivity.class));
            break;

        case R.id.store_sign:
            intent = createStoreIntent();
            intent.putExtra("location", true);
            intent.setClass(context, SignActivity.class);
            startActivity(intent);
            break;
        case R.id.totop:
            scrollView.fullScroll(View.FOCUS_UP);
            break;

        case R.id.item_rl1:
            handleEntryClick(1);
            break;

        case R.id.item_rl2:
            handleEntryClick(2);
            break;

        case R.id.item_rl3:
            handleEntryClick(3);
            break;

        case R.id.item_rl4:
            // Entry 4 is redirected to entry 6 when agents are enabled and its action is 7; with
            // no action set on entry 6 this dispatches 7, the partner web page.
            EntryBean entry4 = EntryManager.getInstance(getStoreId()).getEntry(4);
            if (StoreManager.getInstance().getAgentEnabled() == 1 && entry4.action == 7) {
                handleEntryClick(6);
            } else {
                handleEntryClick(4);
            }
            break;
        case R.id.item_rl5:
            handleEntryClick(5);
            break;

        case R.id.rush_normal:
            Toast.makeText(context, R.string.qghdzwksdjqqdg, Toast.LENGTH_LONG).show();
            break;

        case R.id.msale_rl:
            if (saleGoods.size() > 0) {
                intent = createStoreIntent();
                intent.setClass(context, SalesTimeActivity.class);
                context.startActivity(intent);
            }
            break;

        case R.id.mrush_rl1:
            intent = createStoreIntent();
            intent.setClass(context, SalesRobActivity.class);
            context.startActivity(intent);
            break;

        case R.id.mrush_rl2:
            // Opens the rush item currently shown in the flipper, tracked by rushIndex.
            if (rushGoods.size() >= 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsBean", rushGoods.get(rushIndex));
                intent = createStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);
            }
            break;

        case R.id.mhot_rl:
            if (hotGoods.size() > 0) {
                intent = createStoreIntent();
                intent.setClass(context, SalesHotActivity.class);
                context.startActivity(intent);
            }
            break;

        case R.id.hot_item1:
            if (hotGoods.size() >= 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsBean", hotGoods.get(0));
                intent = createStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);
            }
            break;

        case R.id.hot_item2:
            if (hotGoods.size() >= 2) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsBean", hotGoods.get(1));
                intent = createStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);
            }
            break;

        case R.id.more_choice1:
        case R.id.more_choice2:
            // Active only with more than six goods: it either collapses the grid back to six or
            // appends the next six.
            if (choiceGoods.size() > 6) {
                if (shownChoiceCount == choiceGoods.size() || shownChoiceCount >= maxChoiceCount) {
                    resetChoiceGrid();
                } else {
                    loadMoreChoices();
                }
            }
            break;

        case R.id.ViewFlipper1:
            // Opens the notice currently shown in the flipper; a placeholder view has no notice
            // behind it and is skipped by the bounds check.
            int tagIndex = noticeIndex;
            if (tagIndex >= noticeList.size()) {
                break;
            }
            NoticeBean item1 = noticeList.get(tagIndex);
            intent = createStoreIntentFor(context, LooknoticeActivity.class);
            intent.putExtra("noticeBean", item1);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * An entry with a non-zero action dispatches that action with the entry's value; one without
     * falls back to its slot number plus one, so slot 1 opens credit, slot 3 the collection and
     * slot 5 the union entry.
     */
    private void handleEntryClick(int entryIndex) {
        EntryBean entry = EntryManager.getInstance(getStoreId()).getEntry(entryIndex);
        int index = entryIndex;
        if (entry.action != 0) {
            index = entry.action;
            dispatchEntry(index, entry.value);
        } else {
            index = entryIndex + 1;
            dispatchEntry(index, "");
        }
    }

    /**
     * The value is used only by action 1, where it is the number to dial.
     */
    private void dispatchEntry(int index, String callTel) {
        switch (index) {
        case 1:
            callPhone(callTel);
            break;
        case 2:
            openCredit();
            break;
        case 3:
            openShark();
            break;
        case 4:
            openCollect();
            break;
        case 5:
            openDirectPay();
            break;
        case 6:
            openUnion();
            break;

        case 7:
            Intent intent = new Intent();

            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.sqhhr));
            // The partner page URL carries the store code twice, the user id and the language.
            intent.putExtra("weburl", StoreManager.getInstance().getServerUrl()
                    + "/index.php?c=Partner&a=index&f=" + 0 + "&se="
                    + StoreManager.getInstance().getStoreCode() + "&mid=" + UserConfig.getInstance().getUserId()
                    + "&sid=" + StoreManager.getInstance().getStoreCode() + "&comeapp=1"
                    + "&l=" + UserConfig.getInstance().getLanguage());
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Routes an ad action code to its screen or request. Actions 8 and 5 go through the network: 8
     * requests an ad point target with position source 1, and 5 looks a store up by code and
     * returns as MSG_STORE_BIND. Action 6 opens a notice only when notices are enabled and the
     * notice exists. Codes not listed are ignored.
     */
    public void handleAdClick(int action, String value, String url, String extrakey) {
        if (action == 8) {
            loadAdTarget(url, 1);
        } else if (action == 6) {
            if (StoreManager.getInstance().getStoreBean().noticeEnabled == 1) {
                NoticeBean notice = NoticeDao.getInstance().getNotice(getStoreId(), url);
                if (notice.id != 0) {
                    Intent intent = createStoreIntentFor(context, LooknoticeActivity.class);
                    intent.putExtra("noticeBean", notice);
                    startActivity(intent);
                }
            }
        } else if (action == 5) {
            new StoreRequest(context, handler, MSG_STORE_BIND, getStoreId()).requestStoreByCode(url);
        } else if (action == 4) {
            try {
                // The url must be a numeric goods id; a parse error is caught and nothing opens. A
                // goods item with detailType 1 is passed by id only, any other by its whole bean.
                long goodsId = Long.valueOf(url);
                GoodsBean goods = GoodsDao.getInstance().getGoods(getStoreId(), goodsId);
                Bundle bundle = new Bundle();
                if (goods.detailType == 1) {
                    bundle.putString("goods_id", "" + goodsId);
                } else {
                    bundle.putSerializable("goodsBean", goods);
                }
                Intent intent = createStoreIntentFor(context, GoodsDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action == 3) {
            callPhone(url);
        } else if (action == 2) {
            Intent intent = createStoreIntentFor(context, ZhuanquDetailActivity.class);
            intent.putExtra("lable_name", value);
            if (!StringUtils2.isEmpty(extrakey)) {
                intent.putExtra("area_name", extrakey);
            }
            intent.putExtra("gc_id", url);
            startActivity(intent);
        } else if (action == 1) {
            if (!StringUtils2.isEmpty(url)) {
                Intent intent = createStoreIntentFor(context, ZhuanquDetailActivity.class);
                intent.putExtra("lable_name", url);
                intent.putExtra("area_name", "");
                intent.putExtra("gc_id", "");
                startActivity(intent);
            }
        } else if (action == 9) {
            startActivity(createStoreIntentFor(context, StoreSharkActivity.class));
        } else if (action == 10) {
            startActivity(createStoreIntentFor(context, CreditstoreActivity.class));
        } else if (action == 11) {
            startActivity(createStoreIntentFor(context, MyPresentActivity.class));
        } else if (action == 12) {
            startActivity(createStoreIntentFor(context, MemberCouponsActivity.class));
        }
    }

    /**
     * Keeps an ad's action, word, url and extra key and passes them to handleAdClick when its view
     * is clicked.
     */
    public class AdClickListener implements View.OnClickListener {
        public int actionType;
        public String actionWord;
        public String actionUrl;
        public String actionExtra;

        public AdClickListener(int type, String word, String url, String extraKey) {
            actionType = type;
            actionWord = word;
            actionUrl = url;
            actionExtra = extraKey;
        }

        @Override
        public void onClick(View view) {
            handleAdClick(actionType, actionWord, actionUrl, actionExtra);
        }
    }

    /**
     * Loads carousel images with the banner options and turns banner clicks into actions.
     */
    private ImageCycleView.ImageCycleViewListener adCycleListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView, defaultOptions);
        }

        @Override
        public void onImageClick(int position, View imageView) {
            // Positions outside the current banner list are ignored.
            if (position >= hengfuAds.size()) {
                return;
            }
            AdvertiseBean ad = hengfuAds.get(position);
            int intType = 0;
            // A banner that came from an ad point goes through loadAdTarget with position source
            // 0, and the link and click statistics below are skipped.
            if (!StringUtils2.isEmpty(ad.pointId)) {
                loadAdTarget(ad.pointId, 0);
                return;
            }

            // The link is JSON with type, word and murl fields; missing fields or a parse error
            // leave type 0, which handleAdClick ignores. The word is passed both as the label and
            // as the extra key.
            if (!StringUtils2.isEmpty(ad.link)) {
                String value = "";
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(ad.link);
                    if (!jsonObject.isNull("type")) {
                        intType = jsonObject.getInt("type");
                    }
                    if (!jsonObject.isNull("word")) {
                        value = jsonObject.getString("word");
                    }
                    if (!jsonObject.isNull("murl")) {
                        url = jsonObject.getString("murl");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                handleAdClick(intType, value, url, value);
                // 统计广告点击效果
                DataCollection.getInstance().eventCollect(
                        7,
                        "" + ad.id,
                        "" + storeManager.getStoreCode(),
                        "" + userConfig.getUserId(),
                        (Activity) context
                );
            }
        }
    };

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the fragment has no context.
            if (HomePageBeautifyFragment.this.context != null) {
                String action = intent.getAction();
                if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist")) {
                    new DataLoadTask(5).execute("");
                } else if (action
                        .equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")) {
                    new DataLoadTask(1).execute("");
                } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover")) {
                    new DataLoadTask(3).execute("");
                } else if (action
                        .equals("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive")) {
                    String mid = intent.getStringExtra("store_id");
                    int state = intent.getIntExtra("order_state", 0);
                    // Member info is re-queried only for orders of this store with state 5 or 2,
                    // so VIP progress can change after such orders.
                    if (mid.equals(getStoreId()) && (state == 5 || state == 2)) {
                        new MemberRequest(HomePageBeautifyFragment.this.context, handler, MSG_MEMBER_INFO,
                                getStoreId()).requestMemberInfo();
                    }
                } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownSalesData")
                        || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods")) {
                    new DataLoadTask(2).execute("");
                } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess")) {
                    signButton.setImageResource(R.drawable.storesignover);
                } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData")) {
                    refreshNotices();
                } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad")) {
                    new AdPointLoadTask().execute("");
                }
            }
        }
    };

    /**
     * Restarts the carousel and closes the detail panel without animation, resetting the title
     * image to match.
     */
    @Override
    public void onResume() {
        super.onResume();
        adCycleView.startImageCycle();
        storeDetailLayout.setVisibility(View.GONE);
        titleImage.setImageResource(R.drawable.maintitle_img1);
    }

    /**
     * Stops the carousel while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        adCycleView.stopImageCycle();
    }

    /**
     * Cancels pending replies and timers, unregisters the receiver registered in onCreate, empties
     * the lists and clears the image loader's memory cache before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        adCycleView.stopImageCycle();
        handler.removeMessages(MSG_COUNTDOWN_TICK);
        handler.removeMessages(MSG_SIGN_STATUS);
        handler.removeMessages(MSG_LOAD_ADS);
        handler.removeMessages(MSG_MEMBER_INFO);
        handler.removeMessages(MSG_VIP_INFO);
        handler.removeMessages(MSG_STORE_BIND);
        handler.removeMessages(MSG_RUSH_ROTATE);
        handler.removeMessages(MSG_NOTICE_ROTATE);
        handler.removeMessages(MSG_AD_TARGET);
        handler.removeMessages(MSG_STORE_INFO);
        context.unregisterReceiver(actionReceiver);
        choiceGoods.clear();
        hengfuAds.clear();
        zhuanquAds.clear();
        hotGoods.clear();
        saleGoods.clear();
        rushGoods.clear();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Without a network the spinner is stopped at once. With one, the sync, sign, member and store
     * name requests are re-issued on every pull, but the ad counters are reset and the full sync
     * started only when no refresh is already running.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            swipeRefreshLayout.setRefreshing(true);

            new StoreSyncService(context, handler, MSG_LOAD_ADS).sync(getStoreId());
            new SignService(context, handler, MSG_SIGN_STATUS).querySignState(getStoreId());
            new MemberRequest(context, handler, MSG_MEMBER_INFO, getStoreId()).requestMemberInfo();
            new StoreRequest(context, handler, MSG_LOAD_STORE_NAMES, getStoreId()).requestStoreNames();

            if (!isRefreshing) {
                hengfuCount = 0;
                zhuanquCount = 0;
                XunXinApplication.runSyncAction(getStoreId(), 0);
                isRefreshing = true;
            }
        } else {
            isRefreshing = false;
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }
}
