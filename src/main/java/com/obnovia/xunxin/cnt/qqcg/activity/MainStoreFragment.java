package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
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
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.bean.AdCase;
import app.bean.AdvertiseBean;
import app.bean.GroupDiscount;
import app.bean.AreaBean;
import app.bean.BannerBean;
import app.bean.CouponReceive;
import app.bean.GoodsBean2;
import app.bean.GroupBuyBean;
import app.bean.HomeModuleBean;
import app.bean.Notice;
import app.bean.SalesBean;
import app.bean.SellerBean;
import app.bean.ShopBean2;
import app.bean.StoreBean;
import app.bean.Banner2;
import app.store.dao.AdvertiseDao;
import app.store.dao.AreaDao;
import app.store.dao.BusinessDao;
import app.store.dao.GoodsDao;
import app.store.dao.NearAdCaseDao;
import app.store.dao.NoticeDao;
import app.store.dao.SellerDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.order.http.CouponHttpInterface2;
import app.order.http.NearAdApi;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.CntimFacade;
import app.session.GoodsCenterManager;
import app.session.StoreBroadcaster;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.example.statisticslib.DataCollection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.obnovia.lib.xxcnt.service.SignService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.DataSync;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.SaleGoodsFragment;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.AdsAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.CouponsAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.GroupBannerAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.ImagePagerAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreRushAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.UnionStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.CustomHorizontalScrollView;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.FragmentSwitchTool;
import com.obnovia.xunxin.cnt.qqcg.util.ListViewForScrollView;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MyScrollViewTop;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.recyclebanner.SmoothLinearLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most views wired in initViews, as the pull-to-refresh listener of
 * swipeLayout, and as the scroll listener of mainScrollView, which moves the floating tab bar.
 */
public class MainStoreFragment extends StoreFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, MyScrollViewTop.OnScrollListener {
    /**
     * Message codes of the handler.
     */
    private static final int MSG_TICK = 101;
    /**
     * Result code given to the sign request in onRefresh. The handler treats it like
     * MSG_LOAD_HOME: it sends addStoreMember for the current store, with MSG_STORE_JOIN as the
     * reply code.
     */
    private static final int MSG_REFRESH_STORE = 102;
    private static final int MSG_LOAD_HOME = 103;
    /**
     * Reply code of the store VIP request that the receiver sends when an order-arrive broadcast
     * names this store with order state 2 or 5; the handler then clears the saved VIP info if
     * needed and redraws the header.
     */
    private static final int MSG_ORDER_ARRIVE = 104;
    private static final int MSG_RUSH_LIST = 105;
    /**
     * Handled as a no-op by the handler, together with MSG_SHARE_RESULT and MSG_RUSH_LIST.
     */
    private static final int MSG_RUSH_LIST_ALT = 1051;
    private static final int MSG_OPEN_STORE = 106;
    private static final int MSG_AD_FLIP = 107;
    private static final int MSG_NOTICE_FLIP = 108;
    /**
     * Reply code of reportAdFlow. The reply's datas.type picks the follow-up: 2 adds the user as a
     * scanned member of the store in nearAdTarget (reply MSG_JOIN_STORE), and 1 joins that store
     * as a mall store (reply MSG_OPEN_STORE).
     */
    private static final int MSG_AD_CLICK = 109;
    /**
     * Reply code for addScannedMember; the handler passes the result to handleJoinStore, which
     * switches to the store named in the reply.
     */
    protected static final int MSG_JOIN_STORE = 110;
    protected static final int MSG_STORE_JOIN = 111;
    private static final int MSG_SHARE_RESULT = 112;
    private static final int MSG_AGENT_APPLY = 113;
    /**
     * Zero, outside the 1xx range of the other codes. The union-store tap in initViews passes 0 as
     * the reply code of addStoreMember, so that reply is parsed here as a fresh union-store list.
     */
    protected static final int MSG_UNION_STORES = 0;
    private static final int MSG_RUSH_GOODS = 115;
    protected static final int MSG_THEME_LOAD = 116;
    /**
     * Reply code of requestCoupons, sent after a coupon is taken; the handler rebuilds coupons
     * from datas and shows the coupon strip only when the list is non-empty.
     */
    private static final int MSG_COUPON = 117;
    /**
     * Reply code of takeCoupon, sent when a coupon in the strip is tapped.
     */
    private static final int MSG_COUPON_RECEIVE = 118;
    /**
     * Reply code for a theme grid request; the case rebuilds themeLayout from datas.theme_gird and
     * caches the array for showCachedThemes.
     */
    private static final int MSG_THEME_GRID = 119;
    /**
     * Reply code of getIndexData, requested from initViews and onRefresh. One reply carries the
     * store record and the data for most home sections, each parsed in its own try block.
     */
    private static final int MSG_HOME_DATA = 120;
    /**
     * Static so it can be read without a fragment reference; onScrollChanged sets it once the
     * scroll offset reaches the top of the in-page tab bar and clears it above that point.
     */
    public static boolean isTopVisible;
    /**
     * Static and replaced by each initViews call; the to-top button, the top view's layout
     * listener and onScrollChanged's caller all work through it.
     */
    public static MyScrollViewTop mainScrollView;
    /**
     * Screen width in pixels, read in onCreate. appendGoodsItems makes its goods images
     * (screenWidth - 60) / 2 px square, e.g. 510 px on a 1080 px screen, and showNewGoods
     * subtracts dp margins from it.
     */
    private static int screenWidth;
    /**
     * Link types 1 to 6; handleAreaAction switches on the same values, written there as literals.
     */
    private static final int ACTION_WEB_URL = 1;
    private static final int ACTION_COUPON = 2;
    private static final int ACTION_SHAKE = 3;
    private static final int ACTION_GOODS_COLLECT = 4;
    private static final int ACTION_DIRECT_PAY = 5;
    private static final int ACTION_NOTICE_LIST = 6;
    private static DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Pads each countdown part to two digits in updateRushTime, e.g. 7 becomes 07 and 12 stays 12.
     */
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private ImageView storeHeadIcon;
    TextView tabTitle2;
    private TextView storeNameTv;
    TextView tabTitle3;
    private TextView addressTv;
    RelativeLayout tabLayout1;
    private RelativeLayout itemLayout1;
    private ImageView toTopBtn;
    RelativeLayout tabLayout2;
    private ImageView signBtn;
    RelativeLayout tabLayout3;
    private TextView storeTelTv;
    RelativeLayout spareLayout1;
    private View titleView;
    RelativeLayout spareLayout2;
    RelativeLayout spareLayout3;
    private LinearLayout topTabContainer;
    private LinearLayout tabContainer;
    private ImageView searchBtn;
    private ListView unionListView;
    private ImageView scanBtn;
    private UnionStoreAdapter unionAdapter;
    private LinearLayout gotoStoreLayout;
    private ImageView unionBreakView;
    private DisplayImageOptions headOptions;
    /**
     * Built by showListAds from the saved advertisement string; the ad list's row click reads the
     * same index from it, so it must stay in step with what adsAdapter shows.
     */
    private ArrayList<AdvertiseBean> listAds;
    private DisplayImageOptions goodsOptions;
    private ListViewForScrollView adsListView;
    private TextView goStoreTv;
    private AdsAdapter adsAdapter;
    private String storeName;
    private TextView moreNewGoodsTv;
    /**
     * Set by saveBitmap to the picture subfolder it writes into.
     */
    private File galleryDir;
    private TextView moreNoticeTv;
    private String storeAccount;
    private RelativeLayout newGoodsLayout;
    private ImageView itemImg1;
    private LinearLayout adsLayout;
    private ImageView itemImg2;
    private View businessBottom;
    private ImageView itemImg3;
    private ImageView newGoodsIcon;
    private ImageView itemImg4;
    private TextView newGoodsName;
    private RelativeLayout itemLayout2;
    private ImageView itemImg5;
    private TextView newGoodsPrice;
    private RelativeLayout itemLayout3;
    private TextView itemTv1;
    private ImageView newGoodsIcon2;
    private RelativeLayout itemLayout4;
    private TextView itemTv2;
    private TextView newGoodsName2;
    private RelativeLayout itemLayout5;
    private TextView itemTv3;
    private TextView newGoodsPrice2;
    private RelativeLayout noticeLayout;
    private TextView itemTv4;
    private RelativeLayout newGoodsItem;
    private TextView tipsTv;
    private TextView itemTv5;
    private RelativeLayout newGoodsItem2;
    private LinearLayout spareLinear;
    private ImageView newGoodsIconSmall;
    private ImageView newGoodsIconSmall2;
    /**
     * Filled by NearAdTask on a background thread; nextNearAd rotates through it when loadAds and
     * loadAreas place near ads into banner and area slots.
     */
    public List<AdCase> nearAdList;
    private CustomHorizontalScrollView couponsScroll;
    private ViewFlipper noticeFlipper;
    private CouponsAdapter couponsAdapter;
    private LinearLayout themeLayout;
    private View rootView;
    private LinearLayout rushLayout;
    private TextView merchantNoTv;
    private View titleBarView;
    private LinearLayout pickupLayout;
    private ScrollView scrollView;
    /**
     * The host activity, set in onCreate from getActivity(); the receiver and several helpers test
     * it for null before using views or resources.
     */
    Context context;
    private RelativeLayout rushMoreLayout;
    private GroupBannerAdapter groupAdapter;
    private MySwipeRefreshLayout swipeLayout;
    private RelativeLayout rushTitleLayout;
    /**
     * Share text built in initShareAndLoad and passed to both share paths in onClick.
     */
    private String shareMessage;
    private RelativeLayout groupMoreLayout;
    private ImageView topLogo;
    private TextView rushDayTv;
    private RelativeLayout groupLayout;
    private TextView appNameTv;
    private TextView rushHourTv;
    private ImageView titleImg;
    private TextView rushMinTv;
    /**
     * Replaced rather than cleared by the MSG_UNION_STORES case and by the union section of
     * MSG_HOME_DATA; the union list's row click reads it by position, so it must match the
     * adapter's list.
     */
    protected ArrayList<StoreBean> unionStores;
    private RelativeLayout adLayout;
    private TextView rushSecTv;
    private ImageCycleView adCycleView;
    private PopupWindow popupWindow;
    private RelativeLayout storeDescLayout;
    private LinearLayout businessLayout;
    private boolean spareFlag;
    private RelativeLayout leftServiceLayout;
    private TextView storeTitleTv;
    private CustomHorizontalScrollView rushScroll;
    private TextView pickupNameTv;
    private StoreRushAdapter rushAdapter;
    private TextView startPriceTv;
    /**
     * Switches the three SaleGoodsFragment tabs inside R.id.fragment_container; configured in
     * initTabs.
     */
    FragmentSwitchTool tabSwitchTool;
    private TextView deliveryTimeTv;
    TextView spareText1;
    private TextView storeTipTv;
    TextView spareText2;
    private RelativeLayout storeDetailMask;
    TextView spareText3;
    private RelativeLayout storeDetailLayout;
    TextView tabTitle1;
    /**
     * pageStart and pageEnd bound the slice of allGoods that appendGoodsItems renders;
     * loadMoreGoods slides it forward six at a time, e.g. [0, 6) then [6, 12), capping the end at
     * allGoods.size().
     */
    private int pageEnd = 6;
    private int pageStart = 0;
    private List<AdvertiseBean> adList = new ArrayList<>();
    private int spareIndex = 0;
    private String pageSizeText = "10";
    private List<Notice> noticeList = new ArrayList<>();
    private List<ShopBean2> businessList = new ArrayList<>();
    /**
     * -1 before showRushGoods first runs, 1 while rush goods are counted down, and 0 when there
     * are none or tickRushTime ran past zero days; updateRushTime re-filters the rush goods
     * whenever it sees 0.
     */
    private int rushState = -1;
    /**
     * Seconds left on the first rush item, recomputed on each MSG_TICK; rushDay, rushHour, rushMin
     * and rushSec hold its parts.
     */
    private int rushRemain = 0;
    private int rushSec = 0;
    private int rushMin = 0;
    private int rushHour = 0;
    private int rushDay = 0;
    private List<GoodsBean2> saleGoods = new ArrayList<>();
    private List<GoodsBean2> rushGoods = new ArrayList<>();
    private List<GoodsBean2> newGoods = new ArrayList<>();
    private List<GoodsBean2> hotGoods = new ArrayList<>();
    private List<AreaBean> areaList = new ArrayList<>();
    private List<GoodsBean2> allGoods = new ArrayList<>();
    /**
     * Set back to false when a HomeLoadTask finishes drawing; onRefresh skips the network requests
     * while it is true.
     */
    private boolean isRefreshing = false;
    private final long tickMs;
    private int tickCount;
    /**
     * Index of the notice the flipper shows, advanced by MSG_NOTICE_FLIP and reset to 0 by
     * loadNotices; the flipper's click opens the notice at this index.
     */
    private int noticeIndex;
    /**
     * Starts at -1 and is set to 0 when NearAdTask finishes; nextNearAd hands out an ad only while
     * it is between 0 and nearAdList.size() - 1, adding one for each ad given.
     */
    private int adRoundCount;
    /**
     * Store id of the ad case last sent by reportAdFlow; the MSG_AD_CLICK case uses it as the
     * store to join.
     */
    private String nearAdTarget;
    /**
     * In-memory copy of the next_value rotation pointer kept in the preferences named "adpoint"
     * plus the store id.
     */
    private int adPointNext;
    /**
     * bannerLoadCount and areaLoadCount count the calls to loadAds and loadAreas; near ads are
     * placed only from the second call on, and onRefresh resets both to 0, so the first load after
     * a refresh places none.
     */
    public int bannerLoadCount;
    public int areaLoadCount;
    /**
     * Choices for showAgentGroupDialog; agentGroupNames lists the labels and the dialog's chosen
     * index is looked up in agentGroups, so both must have the same order and length.
     */
    private List<GroupDiscount> agentGroups;
    private CharSequence[] agentGroupNames;
    /**
     * Cleared and refilled in place by the MSG_COUPON case and the coupons section of
     * MSG_HOME_DATA, so the coupon tap handler and the adapter read the same list object.
     */
    List<CouponReceive> coupons;
    /**
     * Replaced by MSG_HOME_DATA and read by the group banner's auto-scroll.
     */
    private ArrayList<GroupBuyBean> groupBuyList;
    /**
     * Single-thread scheduler that drives the group banner's auto-scroll; created in initViews and
     * shut down in onDestroy.
     */
    private ScheduledExecutorService groupScroller;
    /**
     * One handler receives every API reply, each with its ApiResult under the "result" key of the
     * message data, and every timer of the fragment. It is built in the constructor with the
     * no-argument Handler constructor, which binds it to the looper of the constructing thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Banner tap listener, handed to adCycleView by showAds.
     */
    private ImageCycleView.ImageCycleViewListener adClickListener;
    private boolean hasNewGoods;
    /**
     * Registered in onCreate for nine sync actions and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Builds the handler, the banner listener and the broadcast receiver before any lifecycle
     * call, so onCreate can register the receiver and onCreateView can post messages at once.
     * adRoundCount and adPointNext start at -1, which keeps nextNearAd idle until near ads are
     * loaded.
     */
    public MainStoreFragment() {
        tickMs = 1000L;
        tickCount = 0;
        noticeIndex = 0;
        adRoundCount = -1;
        nearAdTarget = "";
        adPointNext = -1;
        bannerLoadCount = 0;
        areaLoadCount = 0;
        agentGroups = new ArrayList<>();
        agentGroupNames = null;
        coupons = new ArrayList<>();
        groupBuyList = new ArrayList<>();
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message message) {
                // Replies and timer messages can arrive after the fragment is detached; dropping
                // them here keeps the cases below from touching views, getActivity() or
                // getString() without a host.
                if (!MainStoreFragment.this.isAdded()) {
                    return;
                }
                switch (message.what) {
                    // Parses datas into StoreBeans with distances and shows the union list and its
                    // divider only when at least one store came back. A failed reply toasts the
                    // server error; a JSON error is logged and leaves the old list in place.
                    case MSG_UNION_STORES: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        try {
                            if (result.isSuccess()) {
                                JSONObject object = result.getJson();
                                if (!object.isNull("datas")) {
                                    JSONArray jsonArray = object.getJSONArray("datas");
                                    unionStores = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        StoreBean storeBean = new StoreBean(jsonObject);
                                        // Distance runs from the user's last position in
                                        // UserSession to the store's coordinates and is cut to an
                                        // int by the cast, e.g. 1234.9 becomes 1234.
                                        double latitude = UserSession.getInstance().getLatitude();
                                        double longitude = UserSession.getInstance().getLongitude();
                                        storeBean.distance = (int) CommonUtil.calculateDistance(storeBean.longitude,
                                                storeBean.latitude, longitude, latitude);
                                        unionStores.add(storeBean);
                                    }
                                    if (unionStores != null && unionStores.size() != 0) {
                                        unionBreakView.setVisibility(View.VISIBLE);
                                        unionListView.setVisibility(View.VISIBLE);
                                    } else {
                                        unionBreakView.setVisibility(View.GONE);
                                        unionListView.setVisibility(View.GONE);
                                    }
                                    unionAdapter.setStores(unionStores);
                                }
                            } else {
                                Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Same parse as the rush_goods_data section of MSG_HOME_DATA: citems become
                    // rushGoods and ditems become newGoods, each list rebuilt only when its key is
                    // present and holding only items whose storeId equals the current store.
                    case MSG_RUSH_GOODS: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        if (result.isSuccess()) {
                            JSONObject object = result.getJson();
                            try {
                                JSONObject jsonObject = object.getJSONObject("datas");
                                if (!jsonObject.isNull("citems")) {
                                    rushGoods = new ArrayList<>();
                                    JSONArray jsonArray = jsonObject.getJSONArray("citems");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itemJson = jsonArray.getJSONObject(i);
                                        GoodsBean2 goods = new GoodsBean2(itemJson);
                                        if (AccountManager2.getInstance().getStoreId() == goods.storeId) {
                                            // A newprice field turns the item into a timed sale:
                                            // priceInfo is replaced by a new SalesBean holding the
                                            // server price and the start and end seconds, and
                                            // state 1 marks it active; without the field the item
                                            // keeps the priceInfo GoodsBean2 gave it.
                                            if (!itemJson.isNull("newprice")) {
                                                goods.priceInfo = new SalesBean();
                                                goods.priceInfo.newPrice = itemJson.getDouble("newprice");
                                                goods.priceInfo.startTime = itemJson.getInt("start_time");
                                                goods.priceInfo.endTime = itemJson.getInt("end_time");
                                                goods.state = 1;
                                            }
                                            rushGoods.add(goods);
                                        }
                                    }
                                    showRushGoods();
                                }
                                if (!jsonObject.isNull("ditems")) {
                                    newGoods = new ArrayList<>();
                                    JSONArray jsonArray = jsonObject.getJSONArray("ditems");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itemJson = jsonArray.getJSONObject(i);
                                        GoodsBean2 goods = new GoodsBean2(itemJson);
                                        if (AccountManager2.getInstance().getStoreId() == goods.storeId) {
                                            // Only items with specOpen 1 that are promoted or in a
                                            // qianggou sale are adjusted: the sale price is set to
                                            // the list price and the state to 1. A qianggou item
                                            // also takes its window from qianggouStartTime and
                                            // qianggouEndTime, and a promoted one gets longTime 1,
                                            // which the window test exempts from the end time.
                                            if (goods.specOpen == 1) {
                                                long now = System.currentTimeMillis() / 1000L;
                                                if (goods.isPromote == 1 || goods.isQianggou == 1) {
                                                    goods.state = 1;
                                                    goods.priceInfo.newPrice = goods.price;
                                                    if (goods.isQianggou == 1) {
                                                        goods.priceInfo.longTime = 0;
                                                        goods.priceInfo.startTime = goods.qianggouStartTime;
                                                        goods.priceInfo.endTime = goods.qianggouEndTime;
                                                        // Java reads this as (ended and not longTime 1) or
                                                        // not yet started. longTime was just set to 0, so
                                                        // the item gets state -1 when its window is past or
                                                        // still ahead; e.g. with now = 1000, start 1200 or
                                                        // end 900 gives -1, while start 900 and end 1200
                                                        // keep state 1.
                                                        if (goods.priceInfo.endTime <= now && goods.priceInfo.longTime != 1
                                                                || goods.priceInfo.startTime > now) {
                                                            goods.state = -1;
                                                        }
                                                    } else {
                                                        goods.priceInfo.longTime = 1;
                                                    }
                                                }
                                            }
                                            newGoods.add(goods);
                                        }
                                    }
                                    if (newGoods.size() > 0) {
                                        hasNewGoods = true;
                                    }
                                    showNewGoods();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case MSG_RUSH_LIST_ALT:
                    case MSG_SHARE_RESULT:
                        break;
                    case MSG_AGENT_APPLY:
                        if (((ApiResult) message.getData().getSerializable("result")).isSuccess()) {
                            Toast.makeText(context, R.string.tjsqcg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.tjsqsb, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // One-second heartbeat for both countdowns. The rush clock counts down to the
                    // end of rushGoods[0], which filterRushGoods sorts to be the soonest-ending
                    // item, and a non-empty group-buy list refreshes its own countdowns through
                    // the adapter. The case re-posts itself, so the loop runs until onDestroy
                    // clears the handler.
                    case MSG_TICK: {
                        if (rushGoods.size() > 0) {
                            GoodsBean2 goods = rushGoods.get(0);
                            // Rebuilt from the clock on each tick, e.g. 90061 s left gives 1 day,
                            // 1 h, 1 min and 1 s; updateRushTime then takes one more second off
                            // through tickRushTime before drawing, so the screen shows 01 01 01
                            // 00.
                            rushRemain = goods.priceInfo.endTime - (int) (System.currentTimeMillis() / 1000L);
                            // When the item has ended the parts keep their previous values, and
                            // tickRushTime's decrement carries them down until rushState becomes
                            // 0.
                            if (rushRemain > 0) {
                                rushSec = rushRemain % 60;
                                rushMin = rushRemain / 60 % 60;
                                rushHour = rushRemain / 3600 % 24;
                                rushDay = rushRemain / 3600 / 24;
                            }
                            updateRushTime();
                        }
                        if (groupBuyList.size() > 0) {
                            groupAdapter.refreshCountdown();
                        }
                        // Removing before sending leaves a single pending tick, even when
                        // showRushGoods or the group-buy section of MSG_HOME_DATA has posted one
                        // too.
                        MainStoreFragment.this.handler.removeMessages(MSG_TICK);
                        MainStoreFragment.this.handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                        break;
                    }
                    // Both codes answer by registering the user as a member of the current store,
                    // with MSG_STORE_JOIN as the reply code.
                    case MSG_REFRESH_STORE:
                    case MSG_LOAD_HOME:
                        new StoreMemberApi(context, MainStoreFragment.this.handler, MSG_STORE_JOIN, getStoreId()).addStoreMember();
                        break;
                    // Reads member_vip from the first datas entry, 0 when absent; the saved VIP
                    // info is cleared unless both that value and the saved store's mvip are 1. An
                    // empty datas array throws and skips the redraw. Otherwise the header is
                    // redrawn and the ad banner reloaded through HomeLoadTask 1.
                    case MSG_ORDER_ARRIVE:
                        try {
                            JSONObject object = ((ApiResult) message.getData().getSerializable("result")).getJson();
                            if (!object.isNull("datas")) {
                                JSONObject jsonObject = object.getJSONArray("datas").getJSONObject(0);
                                int memberVip = !jsonObject.isNull("member_vip") ? jsonObject.getInt("member_vip") : 0;
                                StoreBean grade = AccountManager2.getInstance().getStoreInfo();
                                if (memberVip != 1 || grade.mvip != 1 || context == null) {
                                    AccountManager2.getInstance().setStoreVipInfo("");
                                }
                            }
                            showStoreInfo();
                            new HomeLoadTask(1).execute(new String[]{""});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_RUSH_LIST:
                        break;
                    case MSG_OPEN_STORE: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        handleOpenStore(result);
                        break;
                    }
                    // The index wraps at the list size, or at 4 once the list holds four or more
                    // entries, e.g. three entries give 1, 2, 0. Each flip posts the next one 3 s
                    // later, so the chain stops when the list has one entry or loadNotices removes
                    // the pending flip.
                    case MSG_NOTICE_FLIP:
                        if (noticeList.size() > 1) {
                            noticeIndex++;
                            if (noticeList.size() < 4) {
                                noticeIndex = noticeIndex % noticeList.size();
                            } else {
                                noticeIndex = noticeIndex % 4;
                            }
                            noticeFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim1));
                            noticeFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim2));
                            noticeFlipper.showNext();
                            MainStoreFragment.this.handler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3000L);
                        }
                        break;
                    // A JSON error reading datas.type leaves type 0, for which nothing follows; a
                    // failed reply shows the server message instead.
                    case MSG_AD_CLICK: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        if (result.isSuccess()) {
                            JSONObject object = result.getJson();
                            int type;
                            try {
                                type = object.getJSONObject("datas").getInt("type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                type = 0;
                            }
                            if (type == 2) {
                                new StoreMemberApi(context, MainStoreFragment.this.handler, MSG_JOIN_STORE, getStoreId())
                                        .addScannedMember(nearAdTarget);
                                break;
                            }
                            if (type == 1) {
                                new StoreMemberApi(context, MainStoreFragment.this.handler, MSG_OPEN_STORE, getStoreId())
                                        .joinMallStore(nearAdTarget);
                            }
                            break;
                        }
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case MSG_JOIN_STORE: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        handleJoinStore(result);
                        break;
                    }
                    // The reply's success flag is not read here; a null datas empties the strip,
                    // and a JSON error skips the adapter update.
                    case MSG_COUPON:
                        try {
                            JSONObject object = ((ApiResult) message.getData().getSerializable("result")).getJson();
                            coupons.clear();
                            if (!object.isNull("datas")) {
                                JSONArray jsonArray = object.getJSONArray("datas");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    coupons.add(new CouponReceive(jsonObject));
                                }
                            }
                            if (coupons.size() > 0) {
                                couponsScroll.setVisibility(View.VISIBLE);
                            } else {
                                couponsScroll.setVisibility(View.GONE);
                            }
                            couponsAdapter.setCoupons(coupons);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // A successful reply may still carry a non-empty "error" text, which is
                    // toasted; sync action 13 then runs and the coupon list is requested again,
                    // its reply arriving as MSG_COUPON. A failed reply toasts its error message
                    // when it has one.
                    case MSG_COUPON_RECEIVE:
                        try {
                            ApiResult result = (ApiResult) message.getData().getSerializable("result");
                            if (result.isSuccess()) {
                                JSONObject object = result.getJson();
                                if (!object.isNull("error") && !StringUtils2.isEmptyOrNull(object.getString("error"))) {
                                    Toast.makeText(context, object.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                XunXinApplication.runSyncAction(getStoreId(), 13);
                                new CouponHttpInterface2(context, MainStoreFragment.this.handler, MSG_COUPON, getStoreId())
                                        .requestCoupons();
                                break;
                            }
                            if (!StringUtils2.isEmptyOrNull(result.getErrorMessage())) {
                                Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Rebuilds themeLayout from the reply and saves datas.theme_gird in StoreInfo
                    // for showCachedThemes. When theme_gird is null the saved grid is cleared and
                    // the layout is left empty.
                    case MSG_THEME_GRID: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        if (result.isSuccess()) {
                            themeLayout.removeAllViews();
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            JSONObject object = result.getJson();
                            try {
                                JSONObject jsonObject = object.getJSONObject("datas");
                                // The break below leaves the case before the line that clears the
                                // saved grid, so that line runs only when theme_gird is absent.
                                if (!jsonObject.isNull("theme_gird")) {
                                    StoreInfo.getInstance(getStoreId()).setThemeGrid(jsonObject.getString("theme_gird"));
                                    JSONArray jsonArray = jsonObject.getJSONArray("theme_gird");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject gridJson = jsonArray.getJSONObject(i);
                                        String gridModules = gridJson.getString("gird_modules");
                                        String gridName = gridJson.getString("gird_name");
                                        // gird_modules holds a JSON array encoded as a string, so
                                        // it is parsed a second time.
                                        JSONArray modules = new JSONArray(gridModules);
                                        for (int m = 0; m < modules.length(); m++) {
                                            JSONObject moduleJson = modules.getJSONObject(m);
                                            HomeModuleBean moduleBean = new HomeModuleBean(moduleJson);
                                            moduleBean.caption = gridName;
                                            View subView;
                                            // moduleType picks the layout and holder: 1 a theme
                                            // header, 2 to 4 rows of that many images, 5 a swiping
                                            // ad pager when it has more than one item and a single
                                            // image otherwise, 6 a single image; other types add
                                            // no view.
                                            switch (moduleBean.moduleType) {
                                                case 1:
                                                    subView = inflater.inflate(R.layout.mall_home_theme_item, null);
                                                    new ThemeHolder(subView).bind(moduleBean, m);
                                                    break;
                                                case 2:
                                                    subView = inflater.inflate(R.layout.mall_home_goodstwo_item, null);
                                                    new GoodsTwoHolder(subView).bind(moduleBean, m);
                                                    break;
                                                case 3:
                                                    subView = inflater.inflate(R.layout.mall_home_goodsthree_item, null);
                                                    new GoodsThreeHolder(subView).bind(moduleBean, m);
                                                    break;
                                                case 4:
                                                    subView = inflater.inflate(R.layout.mall_home_goodsfour_item, null);
                                                    new GoodsFourHolder(subView).bind(moduleBean, m);
                                                    break;
                                                case 5:
                                                    if (moduleBean.goods.size() > 1) {
                                                        subView = inflater.inflate(R.layout.mall_home_theme_ad_item, null);
                                                        new ThemeAdHolder(getContext(), subView).bind(moduleBean, m);
                                                        break;
                                                    }
                                                    subView = inflater.inflate(R.layout.mall_home_goodsone_item, null);
                                                    new GoodsOneHolder(subView).bind(moduleBean, m);
                                                    break;
                                                case 6:
                                                    subView = inflater.inflate(R.layout.mall_home_goodsone_item, null);
                                                    new GoodsOneHolder(subView).bind(moduleBean, m);
                                                    break;
                                                default:
                                                    subView = null;
                                                    break;
                                            }
                                            if (subView != null) {
                                                themeLayout.addView(subView);
                                            }
                                        }
                                    }
                                    break;
                                }
                                StoreInfo.getInstance(getStoreId()).setThemeGrid("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Each section of datas is parsed in its own try block, so a missing or
                    // malformed key skips that section alone. The store record is read first
                    // because its switch flag can hand over to another store and return before any
                    // section is drawn.
                    case MSG_HOME_DATA: {
                        ApiResult result = (ApiResult) message.getData().getSerializable("result");
                        if (result.isSuccess()) {
                            JSONObject object = result.getJson();
                            if (!object.isNull("datas")) {
                                try {
                                    object = object.getJSONObject("datas");
                                    JSONObject storeJson = object.getJSONObject("store_data");
                                    // Missing store flags are saved as defaults: "0" for the
                                    // agent-order and price-hide controls, "" for the price-hide
                                    // text and the shelf-life control, and "1" for the goods-tag
                                    // control.
                                    if (!storeJson.isNull("agent_order_ctrl")) {
                                        StoreInfo.getInstance(getStoreId())
                                                .setAgentOrderCtrl(storeJson.getString("agent_order_ctrl"));
                                    } else {
                                        StoreInfo.getInstance(getStoreId()).setAgentOrderCtrl("0");
                                    }
                                    StoreBean storeBean = new StoreBean(storeJson);
                                    // A switch flag of "1" moves to the store in the reply: its
                                    // record is saved, the chat and store databases are closed and
                                    // enterStore opens it; the handler returns without reading any
                                    // other section.
                                    if (storeBean.switchFlag.equalsIgnoreCase("1")) {
                                        AccountManager2.getInstance().saveStoreInfo(storeBean);
                                        DatabaseHelper.closeInstance();
                                        DbManager.getInstance().closeAll();
                                        enterStore("" + storeBean.storeId);
                                        return;
                                    }
                                    if (!storeJson.isNull("price_hide_link_ctrl")) {
                                        StoreInfo.getInstance(getStoreId())
                                                .setPriceHideLinkCtrl(storeJson.getString("price_hide_link_ctrl"));
                                    } else {
                                        StoreInfo.getInstance(getStoreId()).setPriceHideLinkCtrl("0");
                                    }
                                    if (!storeJson.isNull("price_hide_link_string")) {
                                        StoreInfo.getInstance(getStoreId())
                                                .setPriceHideLinkString(storeJson.getString("price_hide_link_string"));
                                    } else {
                                        StoreInfo.getInstance(getStoreId()).setPriceHideLinkString("");
                                    }
                                    if (!storeJson.isNull("goods_shelf_life_ctrl")) {
                                        StoreInfo.getInstance(getStoreId())
                                                .setGoodsShelfLifeCtrl(storeJson.getString("goods_shelf_life_ctrl"));
                                    } else {
                                        StoreInfo.getInstance(getStoreId()).setGoodsShelfLifeCtrl("");
                                    }
                                    if (!storeJson.isNull("cnt_goods_tag_ctrl")) {
                                        StoreInfo.getInstance(getStoreId())
                                                .setCntGoodsTagCtrl(storeJson.getString("cnt_goods_tag_ctrl"));
                                    } else {
                                        StoreInfo.getInstance(getStoreId()).setCntGoodsTagCtrl("1");
                                    }
                                    // Main stores keep the "datas" string read from this object in
                                    // prefs file "mainstoreinfo", key "mainstore", and commit()
                                    // writes on the main thread. A missing key throws and skips
                                    // the rest of this block.
                                    if (storeBean.mainStore == 1) {
                                        context.getSharedPreferences("mainstoreinfo", Context.MODE_PRIVATE).edit()
                                                .putString("mainstore", object.getString("datas")).commit();
                                    }
                                    // The record is saved and the goods cache reloaded only when
                                    // the reply is for the current store; a shield value of 1 is
                                    // then broadcast with the member.shield action for this store.
                                    if (storeBean.storeId == AccountManager2.getInstance().getStoreId()) {
                                        AccountManager2.getInstance().saveStoreInfo(storeBean);
                                        GoodsCenterManager.reload();
                                        if (!storeJson.isNull("shield") && storeJson.getInt("shield") == 1) {
                                            StoreBroadcaster.getInstance()
                                                    .sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield",
                                                    getStoreId());
                                        }
                                    }
                                    // Same VIP rule as in MSG_ORDER_ARRIVE: the saved VIP info is
                                    // cleared unless the reply and the saved store both report VIP
                                    // 1.
                                    int memberVip = !storeJson.isNull("member_vip") ? storeJson.getInt("member_vip") : 0;
                                    StoreBean grade = AccountManager2.getInstance().getStoreInfo();
                                    if (memberVip != 1 || grade.mvip != 1 || context == null) {
                                        AccountManager2.getInstance().setStoreVipInfo("");
                                    }
                                    // Runs after the record is saved, so the header and the
                                    // reloaded ad banner read the new values.
                                    showStoreInfo();
                                    new HomeLoadTask(1).execute(new String[]{""});
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Only the first grade entry is used; saving it is followed by
                                    // a member.left broadcast for this store.
                                    JSONArray jsonArray = object.getJSONArray("store_grade_data");
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        app.bean.StoreSetting grade = new app.bean.StoreSetting(jsonObject);
                                        AccountManager2.getInstance().saveStoreLevelConfig(grade);
                                        StoreBroadcaster.getInstance()
                                                .sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left", getStoreId());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Saved before showNavItems, which reads the nav slots back
                                    // from StoreInfo.
                                    JSONArray jsonArray = object.getJSONArray("store_nav_data");
                                    StoreInfo.getInstance(getStoreId()).saveNavData(jsonArray);
                                    showNavItems();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    JSONObject jsonObject = object.getJSONObject("store_item_data");
                                    StoreInfo.getInstance(getStoreId()).saveItemData(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // groupBuyList is replaced here, and the auto-scroll task in
                                    // initViews and the tick case both read this field. A
                                    // non-empty list shows the section, starts the one-second tick
                                    // for the group countdowns and wires the "more" link, whose
                                    // more_link_url is read only when it is tapped.
                                    final JSONObject groupData = object.getJSONObject("group_data");
                                    groupBuyList = new ArrayList<>();
                                    JSONArray jsonArray = groupData.getJSONArray("list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        GroupBuyBean groupBuy = new GroupBuyBean(jsonArray.getJSONObject(i));
                                        groupBuyList.add(groupBuy);
                                    }
                                    if (groupBuyList != null && groupBuyList.size() != 0) {
                                        groupLayout.setVisibility(View.VISIBLE);
                                        groupMoreLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    openWeb(groupData.getString("more_link_url"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        MainStoreFragment.this.handler.removeMessages(MSG_TICK);
                                        MainStoreFragment.this.handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                                    } else {
                                        groupLayout.setVisibility(View.GONE);
                                    }
                                    groupAdapter.setItems(groupBuyList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Same parse and visibility rule as in the MSG_UNION_STORES
                                    // case.
                                    JSONArray jsonArray = object.getJSONArray("union_store_data");
                                    unionStores = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        StoreBean storeBean = new StoreBean(jsonObject);
                                        double latitude = UserSession.getInstance().getLatitude();
                                        double longitude = UserSession.getInstance().getLongitude();
                                        storeBean.distance = (int) CommonUtil.calculateDistance(storeBean.longitude,
                                                storeBean.latitude, longitude, latitude);
                                        unionStores.add(storeBean);
                                    }
                                    if (unionStores != null && unionStores.size() != 0) {
                                        unionBreakView.setVisibility(View.VISIBLE);
                                        unionListView.setVisibility(View.VISIBLE);
                                    } else {
                                        unionBreakView.setVisibility(View.GONE);
                                        unionListView.setVisibility(View.GONE);
                                    }
                                    unionAdapter.setStores(unionStores);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Unlike the MSG_THEME_GRID case, a missing gird_name becomes
                                    // "" and a grid without gird_modules is skipped. The whole
                                    // array is saved in its string form for showCachedThemes, and
                                    // a null theme_gird_data clears the saved copy.
                                    themeLayout.removeAllViews();
                                    LayoutInflater inflater = LayoutInflater.from(getContext());
                                    if (!object.isNull("theme_gird_data")) {
                                        JSONArray jsonArray = object.getJSONArray("theme_gird_data");
                                        StoreInfo.getInstance(getStoreId()).setThemeGrid(jsonArray.toString());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject gridJson = jsonArray.getJSONObject(i);
                                            String gridName;
                                            if (!gridJson.isNull("gird_name")) {
                                                gridName = gridJson.getString("gird_name");
                                            } else {
                                                gridName = "";
                                            }
                                            if (!gridJson.isNull("gird_modules")) {
                                                String gridModules = gridJson.getString("gird_modules");
                                                JSONArray modules = new JSONArray(gridModules);
                                                for (int m = 0; m < modules.length(); m++) {
                                                    JSONObject moduleJson = modules.getJSONObject(m);
                                                    HomeModuleBean moduleBean = new HomeModuleBean(moduleJson);
                                                    moduleBean.caption = gridName;
                                                    View subView;
                                                    switch (moduleBean.moduleType) {
                                                        case 1:
                                                            subView = inflater.inflate(R.layout.mall_home_theme_item, null);
                                                            new ThemeHolder(subView).bind(moduleBean, m);
                                                            break;
                                                        case 2:
                                                            subView = inflater.inflate(R.layout.mall_home_goodstwo_item, null);
                                                            new GoodsTwoHolder(subView).bind(moduleBean, m);
                                                            break;
                                                        case 3:
                                                            subView = inflater.inflate(R.layout.mall_home_goodsthree_item, null);
                                                            new GoodsThreeHolder(subView).bind(moduleBean, m);
                                                            break;
                                                        case 4:
                                                            subView = inflater.inflate(R.layout.mall_home_goodsfour_item, null);
                                                            new GoodsFourHolder(subView).bind(moduleBean, m);
                                                            break;
                                                        case 5:
                                                            if (moduleBean.goods.size() > 1) {
                                                                subView = inflater.inflate(R.layout.mall_home_theme_ad_item, null);
                                                                new ThemeAdHolder(getContext(), subView).bind(moduleBean, m);
                                                                break;
                                                            }
                                                            subView = inflater.inflate(R.layout.mall_home_goodsone_item, null);
                                                            new GoodsOneHolder(subView).bind(moduleBean, m);
                                                            break;
                                                        case 6:
                                                            subView = inflater.inflate(R.layout.mall_home_goodsone_item, null);
                                                            new GoodsOneHolder(subView).bind(moduleBean, m);
                                                            break;
                                                        default:
                                                            subView = null;
                                                            break;
                                                    }
                                                    if (subView != null) {
                                                        themeLayout.addView(subView);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        StoreInfo.getInstance(getStoreId()).setThemeGrid("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Same parse as in the MSG_RUSH_GOODS case; when a key is
                                    // absent, the existing rush or new goods stay on screen.
                                    JSONObject jsonObject = object.getJSONObject("rush_goods_data");
                                    if (!jsonObject.isNull("citems")) {
                                        rushGoods = new ArrayList<>();
                                        JSONArray jsonArray = jsonObject.getJSONArray("citems");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject itemJson = jsonArray.getJSONObject(i);
                                            GoodsBean2 goods = new GoodsBean2(itemJson);
                                            if (AccountManager2.getInstance().getStoreId() == goods.storeId) {
                                                if (!itemJson.isNull("newprice")) {
                                                    goods.priceInfo = new SalesBean();
                                                    goods.priceInfo.newPrice = itemJson.getDouble("newprice");
                                                    goods.priceInfo.startTime = itemJson.getInt("start_time");
                                                    goods.priceInfo.endTime = itemJson.getInt("end_time");
                                                    goods.state = 1;
                                                }
                                                rushGoods.add(goods);
                                            }
                                        }
                                        showRushGoods();
                                    }
                                    if (!jsonObject.isNull("ditems")) {
                                        newGoods = new ArrayList<>();
                                        JSONArray jsonArray = jsonObject.getJSONArray("ditems");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject itemJson = jsonArray.getJSONObject(i);
                                            GoodsBean2 goods = new GoodsBean2(itemJson);
                                            if (AccountManager2.getInstance().getStoreId() == goods.storeId) {
                                                if (goods.specOpen == 1) {
                                                    long now = System.currentTimeMillis() / 1000L;
                                                    if (goods.isPromote == 1 || goods.isQianggou == 1) {
                                                        goods.state = 1;
                                                        goods.priceInfo.newPrice = goods.price;
                                                        if (goods.isQianggou == 1) {
                                                            goods.priceInfo.longTime = 0;
                                                            goods.priceInfo.startTime = goods.qianggouStartTime;
                                                            goods.priceInfo.endTime = goods.qianggouEndTime;
                                                            if (goods.priceInfo.endTime <= now && goods.priceInfo.longTime != 1
                                                                    || goods.priceInfo.startTime > now) {
                                                                goods.state = -1;
                                                            }
                                                        } else {
                                                            goods.priceInfo.longTime = 1;
                                                        }
                                                    }
                                                }
                                                newGoods.add(goods);
                                            }
                                        }
                                        if (newGoods.size() > 0) {
                                            hasNewGoods = true;
                                        }
                                        showNewGoods();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Cleared before parsing, so a reply without coupons_data
                                    // hides the strip.
                                    coupons.clear();
                                    if (!object.isNull("coupons_data")) {
                                        JSONArray jsonArray = object.getJSONArray("coupons_data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            coupons.add(new CouponReceive(jsonObject));
                                        }
                                    }
                                    if (coupons.size() > 0) {
                                        couponsScroll.setVisibility(View.VISIBLE);
                                    } else {
                                        couponsScroll.setVisibility(View.GONE);
                                    }
                                    couponsAdapter.setCoupons(coupons);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Banner clicks. A position at or past adList.size() is ignored. Ads with an adId are
        // near-ad slots filled by loadAds, and they are reported through reportAdFlow. Others
        // follow their linkJson.
        adClickListener = new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View view) {
                AdvertiseBean ad;
                // Locked on adList because loadAds fills it on a HomeLoadTask thread. A position
                // past the end is ignored, and the ad is read under the lock, while the report and
                // any navigation run after the lock is released.
                synchronized (adList) {
                    if (position >= adList.size()) {
                        return;
                    }
                    ad = adList.get(position);
                }
                // extraWord holds the ad case id that loadAds wrote into near-ad slots; such taps
                // report the ad with action type 0 instead of following a link.
                if (!StringUtils2.isEmptyOrNull(ad.extraWord)) {
                    reportAdFlow(ad.extraWord, 0);
                    return;
                }
                if (!StringUtils2.isEmptyOrNull(ad.advertiseLink)) {
                    int type = 0;
                    String action = "";
                    String word = "";
                    String url = "";
                    try {
                        // advertiseLink is a JSON object; missing keys default to type 0 and empty
                        // strings, and a parse failure keeps all the defaults, for which
                        // handleLink matches no action.
                        JSONObject object = new JSONObject(ad.advertiseLink);
                        if (!object.isNull("type")) {
                            type = object.getInt("type");
                        }
                        action = !object.isNull("action") ? object.getString("action") : "";
                        word = !object.isNull("word") ? object.getString("word") : "";
                        if (!object.isNull("murl")) {
                            url = object.getString("murl");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handleLink(type, action, word, url);
                    // Link taps are also recorded as event 7 with the ad, store and user ids;
                    // context is an Activity since onCreate sets it from getActivity().
                    DataCollection.getInstance()
                            .eventCollect(7, "" + ad.advertiseId, "" + userManager.getStoreId(),
                            "" + chatManager.getMobile(), (Activity) context);
                }
            }

            @Override
            public void displayImage(String imageUrl, ImageView view) {}
        };
        hasNewGoods = false;
        // Turns each sync broadcast into the matching reload: the business list runs HomeLoadTask
        // 5, advertise 1, area 3, a sales or goods refresh 2, notices 6, and near ads run
        // NearAdTask. A sign-success broadcast is received but starts nothing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // context is the host activity from onCreate; without it the broadcast is ignored.
                if (context != null) {
                    String action = intent.getAction();
                    if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist")) {
                        new HomeLoadTask(5).execute(new String[]{""});
                    } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")) {
                        new HomeLoadTask(1).execute(new String[]{""});
                    } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover")) {
                        new HomeLoadTask(3).execute(new String[]{""});
                    } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive")) {
                        // Expects a store_id extra; only order states 2 and 5 for this store
                        // trigger the VIP check, whose reply arrives as MSG_ORDER_ARRIVE.
                        String storeId = intent.getStringExtra("store_id");
                        int orderState = intent.getIntExtra("order_state", 0);
                        if (storeId.equals(getStoreId()) && (orderState == 5 || orderState == 2)) {
                            new StoreRequestHandler(context, handler, MSG_ORDER_ARRIVE, getStoreId()).getStoreVip();
                        }
                    } else if (!action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownSalesData")
                            && !action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods")) {
                        if (!action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess")) {
                            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData")) {
                                new HomeLoadTask(6).execute(new String[]{""});
                            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad")) {
                                new NearAdTask().execute(new String[]{""});
                            }
                        }
                    } else {
                        new HomeLoadTask(2).execute(new String[]{""});
                    }
                }
            }
        };
    }

    /**
     * Store type 2 with a non-zero channel opens the service center instead; other stores open
     * DirectPayActivity with the saved StoreBean under the "StoreBean" extra.
     */
    private void openDirectPay() {
        if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() != 0) {
            startActivity(createStoreIntentFor(context, StoreServiceActivity.class));
        } else {
            Intent intent = createStoreIntentFor(context, DirectPayActivity.class);
            intent.putExtra("StoreBean", AccountManager2.getInstance().getStoreInfo());
            startActivity(intent);
        }
    }

    private void openShake() {
        startActivity(createStoreIntentFor(context, StoreSharkActivity.class));
    }

    /**
     * Three outcomes by store: type 2 with a non-zero channel opens the notice list, type 3 the
     * service center, and any other store the union store list.
     */
    private void openNoticeOrUnion() {
        if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() != 0) {
            Intent intent = createStoreIntentFor(context, StoreNoticeListActivity.class);
            context.startActivity(intent);
        } else if (AccountManager2.getInstance().getStoreType() == 3) {
            startActivity(createStoreIntentFor(context, StoreServiceActivity.class));
        } else {
            startActivity(createStoreIntentFor(context, UnionStoreListActivity.class));
        }
    }

    /**
     * Runs after onCreateView, so rootView and storeDetailMask already exist. It builds the title
     * bar content from storeright_top_view: the logo and the search button open
     * StoreSearchActivity, tapping the title toggles the store detail panel, and the switch-store
     * link calls MainActivity.enterStore.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TitleBar titleBar = getTitleBar();
        titleBarView = LayoutInflater.from(context).inflate(R.layout.storeright_top_view, null);
        titleView = titleBarView.findViewById(R.id.title_view);
        searchBtn = (ImageView) titleBarView.findViewById(R.id.right_btn_search);
        scanBtn = (ImageView) titleBarView.findViewById(R.id.right_btn_saosao);
        gotoStoreLayout = (LinearLayout) titleBarView.findViewById(R.id.goto_store_ll);
        topLogo = (ImageView) titleBarView.findViewById(R.id.top_logo);
        leftServiceLayout = (RelativeLayout) titleBarView.findViewById(R.id.rl_left_service);
        topLogo.setVisibility(View.VISIBLE);
        topLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createStoreIntent();
                intent.setClass(context, StoreSearchActivity.class);
                context.startActivity(intent);
            }
        });
        appNameTv = (TextView) titleBarView.findViewById(R.id.title_appname);
        appNameTv.setVisibility(View.VISIBLE);
        titleImg = (ImageView) titleBarView.findViewById(R.id.title_img);
        titleImg.setVisibility(View.VISIBLE);
        RelativeLayout mtitleView = (RelativeLayout) titleBarView.findViewById(R.id.mtitle_view);
        mtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask's visibility is the open state: visible means the detail panel is
                // showing.
                if (storeDetailMask.getVisibility() == View.VISIBLE) {
                    hideStoreDetail();
                } else {
                    showStoreDetail();
                }
            }
        });
        storeDetailMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStoreDetail();
            }
        });
        titleBar.hideLeftView();
        gotoStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().enterStore();
                }
            }
        });
        scanBtn.setVisibility(View.GONE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createStoreIntentFor(context, StoreSearchActivity.class);
                startActivity(intent);
            }
        });
        String name = AccountManager2.getInstance().getStoreName();
        appNameTv.setText(name);
        titleBar.addCenterView(titleBarView);
        titleBar.setTitleVisibility(View.VISIBLE);
        goStoreTv = (TextView) rootView.findViewById(R.id.gostore_tv);
        goStoreTv.setText(R.string.qiehuan);
        // For comeType 2 the switch label names where the user came from: comeMode 1 and 2 choose
        // different strings, and other modes keep R.string.qiehuan.
        if (UserSession.getInstance().getInt("comeType", 0) == 2) {
            MainActivity.getInstance();
            if (MainActivity.comeMode == 1) {
                goStoreTv.setText(context.getResources().getString(R.string.shangcheng));
            } else {
                MainActivity.getInstance();
                if (MainActivity.comeMode == 2) {
                    goStoreTv.setText(context.getResources().getString(R.string.liansuo));
                }
            }
        }
        // A channel_type meta-data value of "3" hides the switch-store entry.
        if (SystemUtil.getMetaData(context, "channel_type").equals("3")) {
            gotoStoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id for the views registered with "this" in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ViewFlipper1:
                // Opens the notice the flipper shows. showNotices puts at most three notices in
                // the flipper, so a fourth page, index 3, can only be the shake-reward page and is
                // skipped; noticeId > 0 also skips an entry without an id.
                if (noticeIndex < noticeList.size()) {
                    int nextIndex = noticeIndex;
                    if (nextIndex != 3) {
                        Notice nbean = noticeList.get(nextIndex);
                        if (nbean.noticeId > 0) {
                            Intent intent = createStoreIntentFor(context, LooknoticeActivity.class);
                            intent.putExtra("noticeBean", nbean);
                            startActivity(intent);
                        }
                    }
                }
                break;
            // Hot item taps check the list size first, so a tap with fewer hot goods than the slot
            // number does nothing.
            case R.id.hot_item1:
                if (hotGoods.size() >= 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", hotGoods.get(0));
                    Intent intent = createStoreIntent();
                    intent.putExtras(bundle);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.hot_item2:
                if (hotGoods.size() >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", hotGoods.get(1));
                    Intent intent = createStoreIntent();
                    intent.putExtras(bundle);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
                break;
            // Each of the five nav tiles opens the link of the nav item with the same number.
            case R.id.item_rl1:
                openPlatformEntry(1);
                break;
            case R.id.item_rl2:
                openPlatformEntry(2);
                break;
            case R.id.item_rl3:
                openPlatformEntry(3);
                break;
            case R.id.item_rl4:
                openPlatformEntry(4);
                break;
            case R.id.item_rl5:
                openPlatformEntry(5);
                break;
            case R.id.mhot_rl:
                if (hotGoods.size() > 0) {
                    Intent intent = createStoreIntent();
                    intent.setClass(context, SalesHotActivity.class);
                    context.startActivity(intent);
                }
                break;
            // With notices turned off for the store, the tap switches MainActivity to its service
            // tab. Otherwise the store's current notice version is recorded before the notice list
            // opens.
            case R.id.more_notice: {
                if (AccountManager2.getInstance().getStoreInfo().notice == 0) {
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().switchToServiceTab();
                    }
                    break;
                }
                AccountManager2.getInstance().setNoticeVersion(VersionDao.getInstance().findVersion(getStoreId(), "notice"));
                Intent intent = createStoreIntentFor(context, StoreNoticeListActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.mrush_rl1: {
                Intent intent = createStoreIntent();
                intent.setClass(context, SalesRobActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.msale_rl:
                if (saleGoods.size() > 0) {
                    Intent intent = createStoreIntent();
                    intent.setClass(context, SalesTimeActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.mstore_name:
            case R.id.store_headicon: {
                Intent intent = createStoreIntentFor(context, StoreServiceActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.mstoremap:
            case R.id.store_address:
                startActivity(createStoreIntentFor(context, StoreMapActivity.class));
                break;
            case R.id.rush_normal:
                Toast.makeText(context, R.string.qghdzwksdjqqdg, Toast.LENGTH_LONG).show();
                break;
            case R.id.store_detail_rl:
                hideStoreDetail();
                break;
            case R.id.store_sign: {
                if (StringUtils2.isEmptyOrNull("WECHAT_APP_ID")) {
                    shareContent(context.getResources().getString(R.string.fenxiang),
                            AccountManager2.getInstance().getStoreName(), shareMessage, null);
                    break;
                }
                // The share image is the store head image, or the store image when that is empty;
                // the share URL adds the user's mobile, fixed flags, the language and the platform
                // tag to the download link.
                String logoUrl = AccountManager2.getInstance().getStoreHeadImg();
                String imageUrl = StringUtils2.isEmptyOrNull(logoUrl) ? AccountManager2.getInstance().getStoreImg() : logoUrl;
                String shareUrl = AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getMobile()
                        + "&cl=0&pt=2&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
                ShareUtil.ShareInit(context, shareUrl, storeName, shareMessage, imageUrl);
                ShareUtil.UMShareOpen(context);
                break;
            }
            case R.id.totop:
                // FOCUS_UP scrolls the main scroll view to its top; onScrollChanged then hides the
                // button.
                mainScrollView.fullScroll(ScrollView.FOCUS_UP);
                break;
            case R.id.tv_more_new_goods_recommed: {
                Intent intent = createStoreIntent();
                intent.setClass(context, SalesNewGoodsActivity.class);
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Captures context first, since the receiver and the later setup read it. The receiver is
     * registered here for nine sync actions and unregistered in onDestroy, so it lives as long as
     * the fragment rather than its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        screenWidth = SystemUtil.getScreenWidth(context);
        storeName = AccountManager2.getInstance().getStoreName();
        storeAccount = AccountManager2.getInstance().getStoreOwner();
        headOptions = XunXinApplication.getDetailMemberOptions();
        goodsOptions = XunXinApplication.getDelayedGoodsOptions();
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
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and filled once per fragment instance. Later calls return the same
        // rootView after detaching it from its old parent, because a view can have only one
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_home_page, container, false);
            handler.sendEmptyMessageDelayed(MSG_THEME_LOAD, 1000L);
            initTabs();
            initViews();
            initShareAndLoad();
            // After every layout pass the floating tab bar is placed again for the current scroll
            // offset, since the manual layout() in onScrollChanged does not survive the parent's
            // next layout.
            rootView.findViewById(R.id.id_stickynavlayout_topview).getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onScrollChanged(mainScrollView.getScrollY());
                }
            });
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Stops the banner cycle and the group banner timer and drops pending ticks and notice flips.
     * It unregisters the receiver from onCreate, clears the goods, ad and area lists, and frees the
     * image memory cache, all before super.
     */
    @Override
    public void onDestroy() {
        if (adCycleView != null) {
            adCycleView.stopImageCycle();
        }
        handler.removeCallbacksAndMessages(null);
        if (groupScroller != null) {
            groupScroller.shutdownNow();
        }
        context.unregisterReceiver(receiver);
        allGoods.clear();
        adList.clear();
        areaList.clear();
        hotGoods.clear();
        saleGoods.clear();
        rushGoods.clear();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * The banner cycle runs only while the fragment is resumed; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        adCycleView.stopImageCycle();
    }

    /**
     * With a network and no refresh in progress, it resets the near-ad load counters and starts
     * the sign request, sync action 0, the index request and DataSync.refresh(); the spinner stops
     * when the next HomeLoadTask draws. Without a network the spinner stops at once.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkConnected(context)) {
            if (!isRefreshing) {
                bannerLoadCount = 0;
                areaLoadCount = 0;
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(true);
                }
                new SignService(context, handler, MSG_REFRESH_STORE).loadSign(getStoreId());
                XunXinApplication.runSyncAction(getStoreId(), 0);
                new StoreRequestHandler(context, handler, MSG_HOME_DATA, getStoreId()).getIndexData();
                DataSync.refresh();
            }
        } else {
            isRefreshing = false;
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(isRefreshing);
            }
        }
    }

    /**
     * Restarts the banner cycle and closes the store detail panel without animation, resetting the
     * title image to its closed state.
     */
    @Override
    public void onResume() {
        super.onResume();
        adCycleView.startImageCycle();
        storeDetailMask.setVisibility(View.GONE);
        titleImg.setImageResource(R.drawable.maintitle_img1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Locked on adList since loadAds may be filling it on a background thread. With ads, the
     * banner gets a height of half the screen width, e.g. 540 px on a 1080 px screen, and the
     * store description is hidden; without ads the banner wraps its content and the description
     * shows.
     */
    private void showAds() {
        synchronized (adList) {
            if (adLayout != null) {
                if (context != null) {
                    boolean isOneSide = false;
                    if (adList.size() > 0) {
                        ViewGroup.LayoutParams lp = adLayout.getLayoutParams();
                        lp.height = SystemUtil.getScreenSize(context).x / 2;
                        adLayout.setLayoutParams(lp);
                        storeDescLayout.setVisibility(View.GONE);
                        ArrayList<String> imageUrlList = new ArrayList<>();
                        for (int i = 0; i < adList.size(); i++) {
                            imageUrlList.add(adList.get(i).imageUrl);
                        }
                        // with exactly two images the list is doubled so the cycle view can loop
                        if (imageUrlList.size() == 2) {
                            // Example: [A, B] becomes [A, B, A, B]; a click reports the ad's own
                            // index (0 or 1).
                            imageUrlList.add(imageUrlList.get(0));
                            imageUrlList.add(imageUrlList.get(1));
                            isOneSide = true;
                        }
                        adCycleView.setImageResources(isOneSide, imageUrlList, adClickListener);
                    } else {
                        ViewGroup.LayoutParams lp = adLayout.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adLayout.setLayoutParams(lp);
                        storeDescLayout.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
        }
    }

    /**
     * Sizes the tab content frame to the visible window height minus 157 dp and sets up three
     * SaleGoodsFragment tabs with types 2, 3 and 1, selecting the first. The layout listener
     * resizes the frame again when the root view's real height differs from the reported screen
     * height.
     */
    private void initTabs() {
        try {
            final RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.id_stickynavlayout_topview);
            topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int rootHeight = topView.getRootView().getHeight();
                    // The real root height replaces SystemUtil.screenHeight and the frame is
                    // resized to it minus the same 157 dp.
                    if (rootHeight != CntUtils.getScreenHeight(context)) {
                        SystemUtil.screenHeight = rootHeight;
                        FrameLayout fragmentLayout = (FrameLayout) rootView.findViewById(R.id.fragment_container);
                        ViewGroup.LayoutParams lp = fragmentLayout.getLayoutParams();
                        lp.height = rootHeight - SystemUtil.dpToPx(context, 157.0F);
                        fragmentLayout.setLayoutParams(lp);
                    }
                }
            });
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            FrameLayout fragment = (FrameLayout) rootView.findViewById(R.id.fragment_container);
            ViewGroup.LayoutParams lp = fragment.getLayoutParams();
            int h = rect.height();
            // A visible frame under 100 px is taken as not yet measured and replaced by the screen
            // height; a frame taller than the reported screen height is saved as the new screen
            // height.
            if (h < 100) {
                h = CntUtils.getScreenHeight(context);
            } else if (h > CntUtils.getScreenHeight(context)) {
                SystemUtil.screenHeight = h;
            }
            lp.height = h - SystemUtil.dpToPx(context, 157.0F);
            fragment.setLayoutParams(lp);
            tabSwitchTool = new FragmentSwitchTool(getChildFragmentManager(), R.id.fragment_container);
            Bundle bSale = new Bundle();
            bSale.putInt("type", 2);
            Bundle bNew = new Bundle();
            bNew.putInt("type", 3);
            Bundle bHot = new Bundle();
            bHot.putInt("type", 1);
            tabContainer = (LinearLayout) rootView.findViewById(R.id.tab_container);
            topTabContainer = (LinearLayout) rootView.findViewById(R.id.top_tab_container);
            tabTitle1 = (TextView) rootView.findViewById(R.id.bottom_title1_top);
            tabTitle2 = (TextView) rootView.findViewById(R.id.bottom_title2_top);
            tabTitle3 = (TextView) rootView.findViewById(R.id.bottom_title3_top);
            tabLayout1 = (RelativeLayout) rootView.findViewById(R.id.ll_home_top);
            tabLayout2 = (RelativeLayout) rootView.findViewById(R.id.ll_home1_top);
            tabLayout3 = (RelativeLayout) rootView.findViewById(R.id.ll_home2_top);
            tabSwitchTool.setClickableViews(tabLayout1, tabLayout2, tabLayout3);
            tabSwitchTool.addSelectedViews(tabTitle1).addSelectedViews(tabTitle2).addSelectedViews(tabTitle3);
            tabSwitchTool.setFragments(SaleGoodsFragment.class, SaleGoodsFragment.class, SaleGoodsFragment.class);
            tabSwitchTool.setBundles(bSale, bNew, bHot);
            tabSwitchTool.changeTag(tabLayout1);
        } catch (Exception e) {
            MobclickAgent.reportError(getContext(), e);
        }
    }

    /**
     * Locked on businessList, which loadBusiness replaces on a background thread. One row per
     * business shows its name and description, with the divider hidden on the last row; the row's
     * index is kept as its tag so a tap opens a chat about that business through openChat.
     */
    private void showBusinessList() {
        synchronized (businessList) {
            try {
                businessLayout.removeAllViews();
                if (businessList.size() > 0) {
                    businessLayout.setVisibility(View.VISIBLE);
                    businessBottom.setVisibility(View.VISIBLE);
                } else {
                    businessLayout.setVisibility(View.GONE);
                    businessBottom.setVisibility(View.GONE);
                }
                for (int i = 0; i < businessList.size(); i++) {
                    ShopBean2 shopBean = businessList.get(i);
                    View view = LayoutInflater.from(context).inflate(R.layout.business_item, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.business_img);
                    TextView shopName = (TextView) view.findViewById(R.id.business_name);
                    TextView shopDesc = (TextView) view.findViewById(R.id.business_desc);
                    TextView shopServe = (TextView) view.findViewById(R.id.business_serve);
                    View brakView = view.findViewById(R.id.mbrakview);
                    if (i == businessList.size() - 1) {
                        brakView.setVisibility(View.GONE);
                    }
                    shopName.setText(shopBean.shopName);
                    shopDesc.setText(shopBean.detail);
                    imageView.setVisibility(View.GONE);
                    int orientation = i % 3;
                    view.setTag(Integer.valueOf(i));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = (Integer) view.getTag();
                            ShopBean2 businessBean = businessList.get(index);
                            openChat(businessBean);
                        }
                    });
                    businessLayout.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the fixed labels and icons of nav tiles 1, 2 and 5; tile 2 shows sale goods or the
     * shake prize depending on the store's shake flag. The second if-chain runs after the first
     * and sets tile 5 again, so its result is the one that stays.
     */
    private void initPlatformItems() {
        itemImg1.setImageResource(R.drawable.score_mall);
        itemTv1.setText(context.getResources().getString(R.string.exchangepreanet));
        if (AccountManager2.getInstance().getStoreInfo().shake == 0) {
            itemImg2.setImageResource(R.drawable.store_sale);
            if (context != null) {
                itemTv2.setText(context.getResources().getString(R.string.goods_sale));
            }
        } else {
            itemImg2.setImageResource(R.drawable.rock);
            if (context != null) {
                itemTv2.setText(context.getResources().getString(R.string.sharkprize));
            }
        }
        if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() != 0) {
            itemImg5.setImageResource(R.drawable.store_notice);
            itemTv5.setText(context.getResources().getString(R.string.huodonggonggao));
        } else if (AccountManager2.getInstance().getStoreType() == 3) {
            itemImg5.setImageResource(R.drawable.home_service);
            itemTv5.setText(context.getResources().getString(R.string.fuwuzhongxin));
        }
        if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() != 0) {
            itemImg5.setImageResource(R.drawable.home_service);
            itemTv5.setText(context.getResources().getString(R.string.servercenter));
        } else if (AccountManager2.getInstance().getPartnerManagePms() == 1) {
            itemImg5.setImageResource(R.drawable.home_service);
            itemTv5.setText(R.string.shenqingdaili);
        } else {
            itemImg5.setImageResource(R.drawable.direct_pay);
            itemTv5.setText(context.getResources().getString(R.string.directpay));
        }
    }

    /**
     * At most three notices become flipper pages. When the store has order-shake rewards, a
     * placeholder Notice is appended to noticeList and an extra page shows the reward text built
     * from amount, count and currency. The section shows only when notices exist and are enabled,
     * and flipping starts after 3 s when there is more than one entry.
     */
    private void showNotices() {
        noticeFlipper.removeAllViews();
        for (int i = 0; i < noticeList.size() && i < 3; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.mallstore_noticeview, null);
            ((ImageView) view.findViewById(R.id.recommend_img)).setImageResource(R.drawable.new_notice);
            TextView recommendTv = (TextView) view.findViewById(R.id.recommend_tv);
            Notice nbean = noticeList.get(i);
            if (!StringUtils2.isEmptyOrNull(nbean.title)) {
                recommendTv.setText(nbean.title);
            } else {
                recommendTv.setText(context.getResources().getString(R.string.gonggao));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            noticeFlipper.addView(view, lp);
        }
        StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
        if (storeBean.orderSharkNum > 0) {
            noticeList.add(new Notice());
            View view = LayoutInflater.from(context).inflate(R.layout.mallstore_noticeview, null);
            ((ImageView) view.findViewById(R.id.recommend_img)).setImageResource(R.drawable.new_action);
            ((TextView) view.findViewById(R.id.recommend_tv))
                    .setText(MessageFormat.format(context.getResources().getString(R.string.ddm_yds_cyjjh),
                    Double.valueOf(storeBean.orderSharkMoney), Integer.valueOf(storeBean.orderSharkNum),
                    AccountManager2.getInstance().getCurrencyUnit()));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            noticeFlipper.addView(view, lp);
        }
        if (noticeList.size() > 0 && AccountManager2.getInstance().getStoreInfo().notice == 1) {
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
        if (noticeList.size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3000L);
        }
    }

    /**
     * Drops any pending tick and posts a new one in both branches, restarting the one-second loop;
     * rushState 1 with goods and 0 without tells updateRushTime whether to draw the clock or
     * re-filter.
     */
    private void showRushGoods() {
        synchronized (rushGoods) {
            if (context != null) {
                handler.removeMessages(MSG_TICK);
                try {
                    tickCount = 0;
                    if (rushGoods.size() > 0) {
                        rushAdapter.setItems(rushGoods);
                        rushAdapter.notifyDataSetChanged();
                        rushTitleLayout.setVisibility(View.VISIBLE);
                        rushLayout.setVisibility(View.VISIBLE);
                        rushState = 1;
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                    } else {
                        rushState = 0;
                        rushTitleLayout.setVisibility(View.GONE);
                        rushLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * Same body as showRushGoods; called by filterRushGoods after it rebuilds the list.
     */
    private void refreshRushGoods() {
        synchronized (rushGoods) {
            if (context != null) {
                handler.removeMessages(MSG_TICK);
                try {
                    tickCount = 0;
                    if (rushGoods.size() > 0) {
                        rushAdapter.setItems(rushGoods);
                        rushAdapter.notifyDataSetChanged();
                        rushTitleLayout.setVisibility(View.VISIBLE);
                        rushLayout.setVisibility(View.VISIBLE);
                        rushState = 1;
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                    } else {
                        rushState = 0;
                        rushTitleLayout.setVisibility(View.GONE);
                        rushLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * Draws the theme grid from the string saved by the last theme reply, so the section has
     * content before MSG_HOME_DATA arrives. A parse error ends the loop at the failing grid and
     * keeps the views already added.
     */
    private void showCachedThemes() {
        themeLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        String gridInfo = StoreInfo.getInstance(getStoreId()).getThemeGrid();
        if (!StringUtils2.isEmptyOrNull(gridInfo)) {
            try {
                JSONArray jsonArray = new JSONArray(gridInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String gridModules = object.getString("gird_modules");
                    String gridName = object.getString("gird_name");
                    JSONArray modules = new JSONArray(gridModules);
                    for (int m = 0; m < modules.length(); m++) {
                        JSONObject moduleJson = modules.getJSONObject(m);
                        HomeModuleBean moduleBean = new HomeModuleBean(moduleJson);
                        moduleBean.caption = gridName;
                        View subView = null;
                        switch (moduleBean.moduleType) {
                            case 1:
                                subView = inflater.inflate(R.layout.mall_home_theme_item, null);
                                new ThemeHolder(subView).bind(moduleBean, m);
                                break;
                            case 2:
                                subView = inflater.inflate(R.layout.mall_home_goodstwo_item, null);
                                new GoodsTwoHolder(subView).bind(moduleBean, m);
                                break;
                            case 3:
                                subView = inflater.inflate(R.layout.mall_home_goodsthree_item, null);
                                new GoodsThreeHolder(subView).bind(moduleBean, m);
                                break;
                            case 4:
                                subView = inflater.inflate(R.layout.mall_home_goodsfour_item, null);
                                new GoodsFourHolder(subView).bind(moduleBean, m);
                                break;
                            case 5:
                                if (moduleBean.goods.size() > 1) {
                                    subView = inflater.inflate(R.layout.mall_home_theme_ad_item, null);
                                    new ThemeAdHolder(context, subView).bind(moduleBean, m);
                                    break;
                                }
                                subView = inflater.inflate(R.layout.mall_home_goodsone_item, null);
                                new GoodsOneHolder(subView).bind(moduleBean, m);
                                break;
                            case 6:
                                subView = inflater.inflate(R.layout.mall_home_goodsone_item, null);
                                new GoodsOneHolder(subView).bind(moduleBean, m);
                                break;
                            default:
                                break;
                        }
                        if (subView != null) {
                            themeLayout.addView(subView);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds and wires the views of the home layout, sets up the group banner and its scheduler,
     * draws the locally cached header, nav, business and theme data, and finally sends the index
     * request whose reply comes back as MSG_HOME_DATA.
     */
    private void initViews() {
        couponsScroll = (CustomHorizontalScrollView) rootView.findViewById(R.id.coupons_sv);
        couponsAdapter = new CouponsAdapter(getActivity(), null);
        couponsScroll.setAdapter(couponsAdapter);
        couponsScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guarded because coupons is refilled by replies; the take request's reply arrives
                // as MSG_COUPON_RECEIVE.
                if (coupons.size() > position) {
                    new CouponHttpInterface2(context, handler, MSG_COUPON_RECEIVE, getStoreId())
                            .takeCoupon(coupons.get(position).couponsId);
                }
            }
        });
        themeLayout = (LinearLayout) rootView.findViewById(R.id.theme_ll);
        newGoodsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_goods_recommend);
        moreNoticeTv = (TextView) rootView.findViewById(R.id.more_notice);
        moreNoticeTv.setOnClickListener(this);
        adsLayout = (LinearLayout) rootView.findViewById(R.id.ll_ad2);
        adsListView = (ListViewForScrollView) rootView.findViewById(R.id.lv_ads);
        adsAdapter = new AdsAdapter(context);
        adsListView.setAdapter(adsAdapter);
        adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's link comes from listAds at the same position: its action type,
                // action, word and image URL are passed as handleLink's type, action, word and
                // value.
                handleLink(listAds.get(position).actionType, listAds.get(position).action,
                        listAds.get(position).word, listAds.get(position).mobileImageUrl);
            }
        });
        unionBreakView = (ImageView) rootView.findViewById(R.id.mbreakview);
        groupLayout = (RelativeLayout) rootView.findViewById(R.id.group_rl);
        groupMoreLayout = (RelativeLayout) rootView.findViewById(R.id.group_more_rl);
        groupAdapter = new GroupBannerAdapter(getContext());
        final RecyclerView groupView = (RecyclerView) rootView.findViewById(R.id.group_rv);
        // Horizontal (orientation 0) and not reversed; the PagerSnapHelper attached below settles
        // on one item at a time.
        final SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(getContext(), 0, false);
        groupView.setLayoutManager(layoutManager);
        groupView.setHasFixedSize(true);
        groupView.setAdapter(groupAdapter);
        groupView.scrollToPosition(groupBuyList.size() * 10);
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(groupView);
        groupView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    int lp = layoutManager.findFirstVisibleItemPosition() % groupBuyList.size();
                }
            }
        });
        try {
            // Advances the group banner every 4 s, first after 4 s. A pool thread keeps the time
            // and the scroll itself runs on the main thread, while the banner is on the screen.
            // It moves only when there is more than one group buy.
            groupScroller = Executors.newScheduledThreadPool(1);
            // First run after 4 s, then every 4 s at a fixed rate on the pool thread.
            groupScroller.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!groupView.isAttachedToWindow()) {
                        return;
                    }
                    groupView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (groupBuyList.size() > 1) {
                                // Runs on the main thread through post, the thread where
                                // MSG_HOME_DATA replaces groupBuyList, and moves one item past the
                                // first visible one.
                                groupView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                            }
                        }
                    });
                }
            }, 4000L, 4000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {}
        rushScroll = (CustomHorizontalScrollView) rootView.findViewById(R.id.hlv_rush_goods);
        rushAdapter = new StoreRushAdapter(getActivity(), rushGoods);
        rushScroll.setAdapter(rushAdapter);
        rushScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // A tap past the end of rushGoods reloads goods through HomeLoadTask 2 instead of
                // opening a detail page.
                if (rushGoods.size() > position) {
                    bundle.putSerializable("goodsBean", (Serializable) rushGoods.get(position));
                    Intent intent = createStoreIntent();
                    intent.putExtras(bundle);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                } else {
                    new HomeLoadTask(2).execute(new String[]{""});
                }
            }
        });
        moreNewGoodsTv = (TextView) rootView.findViewById(R.id.tv_more_new_goods_recommed);
        moreNewGoodsTv.setOnClickListener(this);
        newGoodsItem = (RelativeLayout) rootView.findViewById(R.id.new_goods_item_ll);
        newGoodsIcon = (ImageView) rootView.findViewById(R.id.iv_new_goods_recommend_icon);
        newGoodsIconSmall = (ImageView) rootView.findViewById(R.id.iv_new_goods_recommend_icon_s);
        newGoodsName = (TextView) rootView.findViewById(R.id.tv_new_goods_recommend_name);
        newGoodsPrice = (TextView) rootView.findViewById(R.id.tv_new_goods_recommend_price);
        newGoodsItem2 = (RelativeLayout) rootView.findViewById(R.id.new_goods_item_ll1);
        newGoodsIcon2 = (ImageView) rootView.findViewById(R.id.iv_new_goods_recommend_icon1);
        newGoodsIconSmall2 = (ImageView) rootView.findViewById(R.id.iv_new_goods_recommend_icon_s1);
        newGoodsName2 = (TextView) rootView.findViewById(R.id.tv_new_goods_recommend_name1);
        newGoodsPrice2 = (TextView) rootView.findViewById(R.id.tv_new_goods_recommend_price1);
        swipeLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
        mainScrollView = (MyScrollViewTop) rootView.findViewById(R.id.msc);
        mainScrollView.setOnScrollListener(this);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.advertise_rl);
        adCycleView = (ImageCycleView) rootView.findViewById(R.id.ad_view);
        storeDescLayout = (RelativeLayout) rootView.findViewById(R.id.store_desc_rl);
        // The description block gets the same height as the ad banner in showAds, half the screen
        // width, so showing one or the other keeps the header height.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream is = getResources().openRawResource(R.drawable.storead_bg);
            Bitmap b = BitmapFactory.decodeStream(is, null, options);
            is.close();
            ViewGroup.LayoutParams lp = storeDescLayout.getLayoutParams();
            lp.height = SystemUtil.getScreenSize(context).x / 2;
            storeDescLayout.setLayoutParams(lp);
            // setBackground needs API 16; older releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                storeDescLayout.setBackground(new BitmapDrawable(context.getResources(), b));
            } else {
                storeDescLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), b));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        storeTitleTv = (TextView) rootView.findViewById(R.id.store_name);
        startPriceTv = (TextView) rootView.findViewById(R.id.store_price);
        deliveryTimeTv = (TextView) rootView.findViewById(R.id.store_time);
        storeTipTv = (TextView) rootView.findViewById(R.id.store_tishi);
        storeDetailMask = (RelativeLayout) rootView.findViewById(R.id.store_detail_rl);
        storeDetailMask.setOnClickListener(this);
        storeDetailLayout = (RelativeLayout) rootView.findViewById(R.id.store_detail);
        storeHeadIcon = (ImageView) rootView.findViewById(R.id.store_headicon);
        storeHeadIcon.setOnClickListener(this);
        pickupLayout = (LinearLayout) rootView.findViewById(R.id.pickup_name_ll);
        pickupNameTv = (TextView) rootView.findViewById(R.id.pickup_name_tv);
        // The pickup row, shown for store type 5 by showStoreDetail, opens the pickup list.
        pickupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createStoreIntent();
                intent.setClass(getContext(), PickupListActivity.class);
                startActivity(intent);
            }
        });
        merchantNoTv = (TextView) rootView.findViewById(R.id.shanghuhao_tv);
        storeNameTv = (TextView) rootView.findViewById(R.id.mstore_name);
        storeNameTv.setOnClickListener(this);
        unionListView = (ListView) rootView.findViewById(R.id.lv_store_unions);
        unionAdapter = new UnionStoreAdapter(getActivity());
        unionListView.setAdapter(unionAdapter);
        unionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches to the tapped union store: addStoreMember is sent with reply code 0,
                // handled as MSG_UNION_STORES; the store is saved as current, the chat session
                // cleared, comeType 2 and the current channel recorded, and MainActivity started
                // for the new store id after finishActivitiesExcept is called.
                StoreBean storeBean = unionStores.get(position);
                new StoreMemberApi(context, handler, 0, String.valueOf(storeBean.storeId)).addStoreMember();
                userManager.saveStoreInfo(storeBean);
                chatManager.setStoreId(String.valueOf(storeBean.storeId));
                chatManager.commit();
                chatManager.clearSession();
                UserSession.getInstance().save("comeType", 2);
                UserSession.getInstance().save("comeChannelId", AccountManager2.getInstance().getChannelId());
                Intent intent = createStoreIntentOf(String.valueOf(storeBean.storeId));
                intent.setClass(context, MainActivity.class);
                XunXinApplication.getInstance().finishActivitiesExcept(getClass());
                startActivity(intent);
            }
        });
        addressTv = (TextView) rootView.findViewById(R.id.store_address);
        addressTv.setOnClickListener(this);
        itemImg1 = (ImageView) rootView.findViewById(R.id.item1_img);
        itemImg2 = (ImageView) rootView.findViewById(R.id.item2_img);
        itemImg3 = (ImageView) rootView.findViewById(R.id.item3_img);
        itemImg4 = (ImageView) rootView.findViewById(R.id.item4_img);
        itemImg5 = (ImageView) rootView.findViewById(R.id.item5_img);
        itemTv1 = (TextView) rootView.findViewById(R.id.item1_tv);
        itemTv2 = (TextView) rootView.findViewById(R.id.item2_tv);
        itemTv3 = (TextView) rootView.findViewById(R.id.item3_tv);
        itemTv4 = (TextView) rootView.findViewById(R.id.item4_tv);
        itemTv5 = (TextView) rootView.findViewById(R.id.item5_tv);
        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.notice_rl);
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
        rushLayout = (LinearLayout) rootView.findViewById(R.id.mrush_ll);
        rushMoreLayout = (RelativeLayout) rootView.findViewById(R.id.mrush_rl1);
        rushMoreLayout.setOnClickListener(this);
        rushDayTv = (TextView) rootView.findViewById(R.id.rush_time);
        rushHourTv = (TextView) rootView.findViewById(R.id.rush_time1);
        rushMinTv = (TextView) rootView.findViewById(R.id.rush_time2);
        rushSecTv = (TextView) rootView.findViewById(R.id.rush_time3);
        rushTitleLayout = (RelativeLayout) rootView.findViewById(R.id.mrush_rl);
        businessLayout = (LinearLayout) rootView.findViewById(R.id.business_ll);
        businessBottom = rootView.findViewById(R.id.business_bottom);
        toTopBtn = (ImageView) rootView.findViewById(R.id.totop);
        toTopBtn.setOnClickListener(this);
        signBtn = (ImageView) rootView.findViewById(R.id.store_sign);
        signBtn.setOnClickListener(this);
        storeTelTv = (TextView) rootView.findViewById(R.id.storetel);
        String storetel = AccountManager2.getInstance().getStoreTel();
        // The tel row is clickable only when the store has a number; the number is kept as the
        // tag, so the listener reads it from the clicked view.
        if (!StringUtils2.isEmptyOrNull(storetel)) {
            storeTelTv.setText(storetel);
            storeTelTv.setTag(storetel);
            storeTelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tel = (String) v.getTag();
                    showCallDialog(tel);
                }
            });
        }
        // These draw from locally saved data before the index request goes out, so the page has
        // content while MSG_HOME_DATA is pending.
        showStoreInfo();
        showNavItems();
        showBusinessList();
        showCachedThemes();
        new StoreRequestHandler(context, handler, MSG_HOME_DATA, getStoreId()).getIndexData();
    }

    /**
     * Takes one second off the countdown, then re-filters rush goods once it has reached rushState
     * 0, or otherwise writes the four padded parts.
     */
    private void updateRushTime() {
        tickRushTime();
        if (rushState == 0) {
            filterRushGoods();
        } else {
            rushDayTv.setText(twoDigitFormat.format(rushDay));
            rushHourTv.setText(twoDigitFormat.format(rushHour));
            rushMinTv.setText(twoDigitFormat.format(rushMin));
            rushSecTv.setText(twoDigitFormat.format(rushSec));
        }
    }

    /**
     * Only the first five entries of the saved advertisement array are read, and of those only
     * position-1 ads are listed, e.g. positions 1, 2, 1, 1, 1, 1 give four rows. The ad list
     * section hides when none qualify.
     */
    private void showListAds() {
        listAds = new ArrayList<>();
        String adStr = AccountManager2.getInstance().getAdvertisement();
        if (!StringUtils2.isEmptyOrNull(adStr)) {
            try {
                JSONArray jsonArray = new JSONArray(adStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (i < 5) {
                        AdvertiseBean advertiseBean = new AdvertiseBean(object);
                        if (advertiseBean.position == 1) {
                            listAds.add(advertiseBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (listAds != null && listAds.size() > 0) {
            adsLayout.setVisibility(View.VISIBLE);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
        adsAdapter.setItems(listAds);
        adsAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the share text by the channel_id meta-data: most variants carry only the download
     * link, while a few also name the store and owner. Each variant's link gets the user's mobile
     * and fixed flags, and the language and platform tag are appended to the end of the whole
     * message.
     */
    private void initShareAndLoad() {
        if (context != null) {
            String linkSuffix = "&f=" + UserSession.getInstance().getMobile() + "&cl=0&pt=2";
            shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg),
                    AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(),
                    AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("6")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_jtjc),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("11")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_gjhz),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("20")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_zssj),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("31")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_xianzuo),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("33")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_zxb),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("44")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_moyin),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("27")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_xskjyx),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("1")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_qpyc),
                        AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("8")) {
                shareMessage = String.format(context.getResources().getString(R.string.share_cntmsg_xungou),
                        AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(),
                        AccountManager2.getInstance().getDownloadShareUrl() + linkSuffix);
            }
            shareMessage = shareMessage + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
            // AsyncTask.execute queues these on the default serial executor, so they run one after
            // another in this order: ads, notices, areas, business list, goods; each draws its
            // section when it finishes.
            new HomeLoadTask(1).execute(new String[]{""});
            new HomeLoadTask(6).execute(new String[]{""});
            new HomeLoadTask(3).execute(new String[]{""});
            new HomeLoadTask(5).execute(new String[]{""});
            new HomeLoadTask(2).execute(new String[]{""});
        }
    }

    /**
     * Slides the page window forward six items and appends that slice; e.g. with 14 goods the
     * first call shows [6, 12) and the second [12, 14).
     */
    private void loadMoreGoods() {
        synchronized (allGoods) {
            pageStart = pageEnd;
            pageEnd += 6;
            if (pageEnd > allGoods.size()) {
                pageEnd = allGoods.size();
            }
            appendGoodsItems();
            return;
        }
    }

    /**
     * Fills the header and the detail panel from the saved StoreBean; address and delivery time
     * fall back to default strings when empty. It returns early when detached because getString
     * needs a host.
     */
    private void showStoreInfo() {
        if (!isAdded()) {
            return;
        }
        StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
        storeTitleTv.setText(storeBean.storeName);
        storeNameTv.setText(storeBean.storeName);
        merchantNoTv.setText(MessageFormat.format("{0}{1}", getString(R.string.xx_haom), storeBean.memberName));
        ImageLoader.getInstance().displayImage(storeBean.storeImg, storeHeadIcon, headOptions);
        addressTv.setText(context.getResources().getString(R.string.wu));
        if (!StringUtils2.isEmptyOrNull(storeBean.storeAddress)) {
            addressTv.setText(storeBean.storeAddress);
        }
        deliveryTimeTv.setText(context.getResources().getString(R.string.pssjk24xs));
        if (!StringUtils2.isEmptyOrNull(storeBean.storeSendTime)) {
            deliveryTimeTv.setText(context.getResources().getString(R.string.peisongshijian) + ": " + storeBean.storeSendTime);
        }
        storeTelTv.setText(storeBean.storeTel);
        startPriceTv.setText(context.getResources().getString(R.string.qisongjia) + AccountManager2.getInstance().calculateDeliveryFee());
        storeTipTv.setText("");
    }

    private void showNavItems() {
        Banner2 nav1 = StoreInfo.getInstance(getStoreId()).getNavItem(1);
        if (!StringUtils2.isEmptyOrNull(nav1.imgUrl)) {
            ImageLoader.getInstance().displayImage(nav1.imgUrl, itemImg1, goodsOptions);
        } else {
            String uri = "drawable://" + SystemUtil.getDrawableId(context, nav1.action + "_zd");
            ImageLoader.getInstance().displayImage(uri.toString(), itemImg1, XunXinApplication.getHomeBackgroundOptions());
        }
        if (!StringUtils2.isEmptyOrNull(nav1.title)) {
            itemTv1.setText(nav1.title);
        }
        Banner2 nav2 = StoreInfo.getInstance(getStoreId()).getNavItem(2);
        if (!StringUtils2.isEmptyOrNull(nav2.imgUrl)) {
            ImageLoader.getInstance().displayImage(nav2.imgUrl, itemImg2, goodsOptions);
        } else {
            String uri = "drawable://" + SystemUtil.getDrawableId(context, nav2.action + "_zd");
            ImageLoader.getInstance().displayImage(uri.toString(), itemImg2, XunXinApplication.getHomeBackgroundOptions());
        }
        if (!StringUtils2.isEmptyOrNull(nav2.title)) {
            itemTv2.setText(nav2.title);
        }
        Banner2 nav3 = StoreInfo.getInstance(getStoreId()).getNavItem(3);
        if (!StringUtils2.isEmptyOrNull(nav3.imgUrl)) {
            ImageLoader.getInstance().displayImage(nav3.imgUrl, itemImg3, goodsOptions);
        } else {
            String uri = "drawable://" + SystemUtil.getDrawableId(context, nav3.action + "_zd");
            ImageLoader.getInstance().displayImage(uri.toString(), itemImg3, XunXinApplication.getHomeBackgroundOptions());
        }
        if (!StringUtils2.isEmptyOrNull(nav3.title)) {
            itemTv3.setText(nav3.title);
        }
        Banner2 nav4 = StoreInfo.getInstance(getStoreId()).getNavItem(4);
        if (!StringUtils2.isEmptyOrNull(nav4.imgUrl)) {
            ImageLoader.getInstance().displayImage(nav4.imgUrl, itemImg4, goodsOptions);
        } else {
            String uri = "drawable://" + SystemUtil.getDrawableId(context, nav4.action + "_zd");
            ImageLoader.getInstance().displayImage(uri.toString(), itemImg4, XunXinApplication.getHomeBackgroundOptions());
        }
        if (!StringUtils2.isEmptyOrNull(nav4.title)) {
            itemTv4.setText(nav4.title);
        }
        Banner2 nav5 = StoreInfo.getInstance(getStoreId()).getNavItem(5);
        if (!StringUtils2.isEmptyOrNull(nav5.imgUrl)) {
            ImageLoader.getInstance().displayImage(nav5.imgUrl, itemImg5, goodsOptions);
        } else {
            String uri = "drawable://" + SystemUtil.getDrawableId(context, nav5.action + "_zd");
            ImageLoader.getInstance().displayImage(uri.toString(), itemImg5, XunXinApplication.getHomeBackgroundOptions());
        }
        if (!StringUtils2.isEmptyOrNull(nav5.title)) {
            itemTv5.setText(nav5.title);
        }
    }

    /**
     * With no groups it only toasts. Otherwise the first name is preselected; choosing one
     * dismisses the dialog and sends addMemberToGroup, whose reply as MSG_AGENT_APPLY toasts
     * success or failure.
     */
    private void showAgentGroupDialog() {
        if (agentGroups.size() == 0) {
            Toast.makeText(context, R.string.sjzwszdlfz, Toast.LENGTH_LONG).show();
            return;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AppBaseTheme);
        new AlertDialog.Builder(wrapper).setSingleChoiceItems(agentGroupNames, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GroupDiscount group = agentGroups.get(which);
                new StoreMemberApi(context, handler, MSG_AGENT_APPLY, getStoreId())
                        .addMemberToGroup(group.groupId, group.groupName);
            }
        }).show();
    }

    /**
     * Pickup stores (type 5) show the pickup name row in place of the store name. The mask and
     * panel become visible before the slide-in starts, and the title image switches to its open
     * state.
     */
    private void showStoreDetail() {
        if (AccountManager2.getInstance().getStoreType() == 5) {
            pickupLayout.setVisibility(View.VISIBLE);
            storeNameTv.setVisibility(View.GONE);
            pickupNameTv.setText(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupName());
        } else {
            pickupLayout.setVisibility(View.GONE);
            storeNameTv.setVisibility(View.VISIBLE);
        }
        storeDetailMask.setVisibility(View.VISIBLE);
        storeDetailLayout.setVisibility(View.VISIBLE);
        titleImg.setImageResource(R.drawable.maintitle_img2);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.store_detail_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                storeDetailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                storeDetailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        storeDetailLayout.startAnimation(animation);
    }

    private void openGoodsCollect() {
        startActivity(createStoreIntentFor(context, GoodsCollectActivity.class));
    }

    private void openCreditStore() {
        startActivity(createStoreIntentFor(context, CreditstoreActivity.class));
    }

    /**
     * Decrements the countdown with borrowing: 1 d 00:00:00 becomes 0 d 23:59:59, and from 0 d
     * 00:00:00 the day drops to -1, which sets rushState 0 so updateRushTime re-filters. Does
     * nothing unless rushState is positive.
     */
    private void tickRushTime() {
        if (rushState > 0) {
            rushSec--;
            if (rushSec < 0) {
                rushMin--;
                rushSec = 59;
                if (rushMin < 0) {
                    rushMin = 59;
                    int hour = this.rushHour;
                    hour--;
                    if (hour < 0) {
                        hour = 23;
                        rushDay--;
                        if (rushDay < 0) {
                            rushState = 0;
                        }
                    }
                    this.rushHour = hour;
                }
            }
        }
    }

    /**
     * Runs on a HomeLoadTask thread; pending flips are removed and the index reset before the list
     * is replaced, so no queued flip advances into the new list. Handler.removeMessages may be
     * called from any thread.
     */
    private void loadNotices() {
        synchronized (noticeList) {
            handler.removeMessages(MSG_NOTICE_FLIP);
            noticeIndex = 0;
            noticeList = NoticeDao.getInstance().getNotices(getStoreId());
            return;
        }
    }

    /**
     * Inflates one choice_item for each index from pageStart up to pageEnd, bounded by
     * allGoods.size(); the image is made square at (screenWidth - 60) / 2 px, e.g. 510 px on a
     * 1080 px screen, the price carries the store's currency symbol, and PV shows only when the PV
     * control is 1.
     */
    private synchronized void appendGoodsItems() {
        for (int index = this.pageStart; index < pageEnd && index < allGoods.size(); index++) {
            GoodsBean2 goods = allGoods.get(index);
            View view = LayoutInflater.from(context).inflate(R.layout.choice_item, null);
            view.setTag(Integer.valueOf(index));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int intValue = (Integer) view.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", (Serializable) newGoods.get(intValue));
                    Intent intent = createStoreIntent();
                    intent.putExtras(bundle);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            ImageView choiceImg = (ImageView) view.findViewById(R.id.choice_img);
            TextView choiceName = (TextView) view.findViewById(R.id.choice_name);
            TextView choicePrice = (TextView) view.findViewById(R.id.choice_price);
            TextView choicePv = (TextView) view.findViewById(R.id.choice_pv);
            ViewGroup.LayoutParams layoutParams = choiceImg.getLayoutParams();
            layoutParams.width = (screenWidth - 60) / 2;
            layoutParams.height = layoutParams.width;
            choiceImg.setLayoutParams(layoutParams);
            try {
                // A goods item without images throws on get(0), which is caught, so the row is
                // built without an image.
                String imageUrl = goods.getImageUrls().get(0);
                if (!StringUtils2.isEmptyOrNull(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl, choiceImg, goodsOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            choicePrice.setText(AccountManager2.getInstance().getCurrencySymbol() + DecimalUtil.moneyToChinese(goods.getEffectivePrice()));
            if (AccountManager2.getInstance().getPvShowCtrlInt() == 1) {
                choicePv.setVisibility(View.VISIBLE);
                DecimalUtil.displeyPV(goods.getGoodsPv(), choicePv);
            }
            choiceName.setText(goods.goodsName);
        }
    }

    /**
     * Returns the near ad at the saved pointer modulo the list size and saves the pointer plus
     * one, so the rotation carries over between loads and sessions; e.g. pointer 7 with 3 ads
     * gives index 1 and saves 8. Returns null when the list is empty, before NearAdTask has set
     * adRoundCount to 0, or once adRoundCount reaches the list size.
     */
    private AdCase nextNearAd() {
        List<AdCase> ads = this.nearAdList;
        if (ads != null && ads.size() > 0) {
            adPointNext = context.getSharedPreferences("adpoint" + getStoreId(), 0).getInt("next_value", 0);
            int index = adPointNext % this.nearAdList.size();
            int round = this.adRoundCount;
            if (round != -1 && round < this.nearAdList.size() && adPointNext >= 0) {
                this.adRoundCount++;
                // commit() writes synchronously; this runs on the HomeLoadTask thread through
                // loadAds or loadAreas. Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences.Editor editor = context.getSharedPreferences("adpoint" + getStoreId(), 0).edit();
                editor.putInt("next_value", ++adPointNext);
                editor.commit();
                return this.nearAdList.get(index);
            }
        }
        return null;
    }

    /**
     * The mask and panel stay visible during the slide-out and are hidden when it ends; the title
     * image switches back at once.
     */
    private void hideStoreDetail() {
        titleImg.setImageResource(R.drawable.maintitle_img1);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.store_detail_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                storeDetailMask.setVisibility(View.GONE);
                storeDetailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        storeDetailLayout.startAnimation(animation);
    }

    /**
     * Debug helper that logs the window's visible frame.
     */
    protected void logVisibleFrame() {
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Log.e("main",
                "AreaApplication: width=" + rect.width() + " height=" + rect.height() + " top=" + rect.top + " bottom="
                + rect.bottom);
    }

    /**
     * Debug helper that logs the size of the content view's drawing rect.
     */
    protected void logContentRect() {
        Rect rect = new Rect();
        getActivity().getWindow().findViewById(android.R.id.content).getDrawingRect(rect);
        Log.e("main", "AreaView: width=" + rect.width() + " height=" + rect.height());
    }

    /**
     * Locked on newGoods. The section hides when the store's new-goods flag is "0" or the list is
     * empty. Otherwise the first item and, if present, the second become square cards of screen
     * width minus 22 dp with images 12 dp narrower, each tap opening that item's detail page.
     */
    public void showNewGoods() {
        synchronized (newGoods) {
            if (newGoodsLayout == null) {
                return;
            }
            if ((newGoods.size() <= 0 && !hasNewGoods) || AccountManager2.getInstance().getNewGoodsIndex().equalsIgnoreCase("0")) {
                newGoodsLayout.setVisibility(View.GONE);
            } else if (newGoods.size() > 0) {
                newGoodsLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = newGoodsItem.getLayoutParams();
                layoutParams.width = screenWidth - SystemUtil.dpToPx(context, 22.0F);
                layoutParams.height = layoutParams.width;
                newGoodsItem.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParamsImage = newGoodsIcon.getLayoutParams();
                layoutParamsImage.width = screenWidth - SystemUtil.dpToPx(context, 34.0F);
                layoutParamsImage.height = layoutParamsImage.width;
                newGoodsIcon.setLayoutParams(layoutParamsImage);
                newGoodsLayout.setVisibility(View.VISIBLE);
                GoodsBean2 gb1 = newGoods.get(0);
                Utils.loadImageOnScale(context, gb1.getImageUrls().get(0), newGoodsIcon,
                        XunXinApplication.getGoodsOptions(), 1.0, 0.6);
                Utils.loadImageOnScale(context, gb1.getImageUrls().get(0), newGoodsIconSmall,
                        XunXinApplication.getGoodsOptions(), 1.0, 0.3);
                newGoodsName.setText(gb1.goodsName);
                // Goods with specs or specOpen 1 use getPriceText; others show the lower of sale
                // and list price, e.g. sale 8.5 with list 10 shows 8.5, and sale 12 with list 10
                // shows 10.
                if (gb1.getSpecList().size() > 0 || gb1.specOpen == 1) {
                    newGoodsPrice.setText(gb1.getPriceText());
                } else {
                    if (gb1.priceInfo.newPrice < gb1.price) {
                        newGoodsPrice.setText(DecimalUtil.moneyToChinese(gb1.priceInfo.newPrice));
                    } else if (gb1.priceInfo.newPrice > gb1.price) {
                        newGoodsPrice.setText(DecimalUtil.moneyToChinese(gb1.price));
                    } else {
                        newGoodsPrice.setText(DecimalUtil.moneyToChinese(gb1.priceInfo.newPrice));
                    }
                }
                ((TextView) rootView.findViewById(R.id.tv_new_goods_recommend_price_left))
                        .setText(AccountManager2.getInstance().getCurrencySymbol());
                ((TextView) rootView.findViewById(R.id.tv_new_goods_recommend_price_left1))
                        .setText(AccountManager2.getInstance().getCurrencySymbol());
                newGoodsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SystemUtil.isShortIntervalPassed()) {
                            return;
                        }
                        if (newGoods.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goodsBean", (Serializable) newGoods.get(0));
                            Intent intent = createStoreIntent();
                            intent.putExtras(bundle);
                            intent.setClass(context, GoodsDetailActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                if (newGoods.size() > 1) {
                    ViewGroup.LayoutParams layoutParams1 = newGoodsItem2.getLayoutParams();
                    layoutParams1.width = screenWidth - SystemUtil.dpToPx(context, 22.0F);
                    layoutParams1.height = layoutParams1.width;
                    newGoodsItem2.setLayoutParams(layoutParams1);
                    ViewGroup.LayoutParams layoutParams1Image = newGoodsIcon2.getLayoutParams();
                    layoutParams1Image.width = screenWidth - SystemUtil.dpToPx(context, 34.0F);
                    layoutParams1Image.height = layoutParams1Image.width;
                    newGoodsIcon2.setLayoutParams(layoutParams1Image);
                    GoodsBean2 gb2 = newGoods.get(1);
                    Utils.loadImageOnScale(context, gb2.getImageUrls().get(0), newGoodsIcon2,
                            XunXinApplication.getGoodsOptions(), 1.0, 0.6);
                    Utils.loadImageOnScale(context, gb2.getImageUrls().get(0), newGoodsIconSmall2,
                            XunXinApplication.getGoodsOptions(), 1.0, 0.3);
                    newGoodsName2.setText(gb2.goodsName);
                    if (gb2.getSpecList().size() > 0 || gb2.specOpen == 1) {
                        newGoodsPrice2.setText(gb2.getPriceText());
                    } else {
                        if (gb2.priceInfo.newPrice < gb2.price) {
                            newGoodsPrice2.setText(DecimalUtil.moneyToChinese(gb2.priceInfo.newPrice));
                        } else if (gb2.priceInfo.newPrice > gb2.price) {
                            newGoodsPrice2.setText(DecimalUtil.moneyToChinese(gb2.price));
                        } else {
                            newGoodsPrice2.setText(DecimalUtil.moneyToChinese(gb2.priceInfo.newPrice));
                        }
                    }
                    newGoodsItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!SystemUtil.isShortIntervalPassed()) {
                                return;
                            }
                            if (newGoods.size() > 1) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("goodsBean", (Serializable) newGoods.get(1));
                                Intent intent = createStoreIntent();
                                intent.putExtras(bundle);
                                intent.setClass(context, GoodsDetailActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
                    newGoodsItem2.setVisibility(View.VISIBLE);
                } else {
                    newGoodsItem2.setVisibility(View.GONE);
                }
            } else {
                newGoodsLayout.setVisibility(View.GONE);
            }
            return;
        }
    }

    /**
     * Runs under the adList lock on a HomeLoadTask thread. hengfu_place lists banner indexes split
     * by "|"; e.g. "|0|3|" with two stored ads overwrites slot 0 with a near ad and, while the
     * list is below the store's ad cap, appends one for index 3. Nothing is placed on the first
     * call after a refresh, since bannerLoadCount must be above 1.
     */
    public void loadAds() {
        synchronized (adList) {
            adList.clear();
            adList.addAll(AdvertiseDao.getInstance().getAdvertises(getStoreId()));
            // The placement string lives in the preferences named "adpoint" plus the store id; its
            // default "|" means no placements.
            String placeStr = context.getSharedPreferences("adpoint" + getStoreId(), 0).getString("hengfu_place", "|");
            bannerLoadCount++;
            if (!placeStr.equalsIgnoreCase("|") && bannerLoadCount > 1) {
                String[] placeArray = placeStr.split("\\|");
                for (int i = 0; i < placeArray.length; i++) {
                    if (placeArray[i] != null && !placeArray[i].equalsIgnoreCase("") && !placeArray[i].equalsIgnoreCase("|")) {
                        int place = Integer.valueOf(placeArray[i]);
                        if (place < adList.size()) {
                            AdCase adCase = nextNearAd();
                            if (adCase != null) {
                                adList.get(place).extraWord = "" + adCase.adId;
                                adList.get(place).imageUrl = adCase.picture;
                            }
                        } else if (adList.size() < AccountManager2.getInstance().getAdvertiseNumCapped()) {
                            AdCase adCase = nextNearAd();
                            if (adCase != null) {
                                AdvertiseBean adb = new AdvertiseBean();
                                adb.extraWord = "" + adCase.adId;
                                adb.imageUrl = adCase.picture;
                                adList.add(adb);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * zhuanqu_place entries are read as two digits, area index then label slot; e.g. "12" writes a
     * near ad's id and description into slot 2 of area 1. The loop stops at the first area index
     * beyond the list, and nothing is placed on the first call or when there are no areas.
     */
    public void loadAreas() {
        synchronized (areaList) {
            areaList.clear();
            areaList = AreaDao.getInstance().listAreas(getStoreId());
            String placeStr = context.getSharedPreferences("adpoint" + getStoreId(), 0).getString("zhuanqu_place", "|");
            areaLoadCount++;
            if (!placeStr.equalsIgnoreCase("|") && areaLoadCount > 1 && areaList.size() > 0) {
                String[] placeArray = placeStr.split("\\|");
                for (int i = 0; i < placeArray.length; i++) {
                    if (placeArray[i] != null && !placeArray[i].equalsIgnoreCase("") && !placeArray[i].equalsIgnoreCase("|")) {
                        int place = Integer.valueOf("" + placeArray[i].charAt(0));
                        int placeSub = Integer.valueOf("" + placeArray[i].charAt(1));
                        if (place >= areaList.size()) {
                            break;
                        }
                        AdCase adCase = nextNearAd();
                        if (adCase != null) {
                            areaList.get(place).labelSlots[placeSub] = "" + adCase.adId;
                            areaList.get(place).extraSlots[placeSub] = "" + adCase.adDesc;
                        }
                    }
                }
            }
        }
    }

    /**
     * clear() empties the previous list before the field is pointed at the DAO's new list.
     */
    public void loadBusiness() {
        synchronized (businessList) {
            businessList.clear();
            businessList = BusinessDao.getInstance().getBusinesses(getStoreId());
            return;
        }
    }

    /**
     * Leaves the list empty when there is no store id.
     */
    public void reloadAreas() {
        synchronized (areaList) {
            areaList.clear();
            if (!StringUtils2.isEmptyOrNull(getStoreId())) {
                areaList = AreaDao.getInstance().listAreas(getStoreId());
            }
            return;
        }
    }

    /**
     * Snapshots the items in GoodsCenterManager.goodsById into allGoods and takes its new, top,
     * sale and timed-promo lists; the drawing happens afterwards in onPostExecute through
     * showRushGoods and showNewGoods.
     */
    public void loadGoods() {
        synchronized (allGoods) {
            List<GoodsBean2> goodList = new ArrayList<>();
            Enumeration<GoodsBean2> enumeration = GoodsCenterManager.getInstance().goodsById.elements();
            while (enumeration.hasMoreElements()) {
                goodList.add(enumeration.nextElement());
            }
            allGoods = goodList;
            newGoods = GoodsCenterManager.getInstance().getNewGoods();
            hotGoods = GoodsCenterManager.getInstance().getTopGoods();
            saleGoods = GoodsCenterManager.getInstance().getSaleGoods();
            rushGoods = GoodsCenterManager.getInstance().getTimedPromoGoods();
        }
    }

    /**
     * Rebuilds rushGoods from allGoods: items with longTime 0 whose window strictly contains now,
     * e.g. start 100 and end 200 qualify at now 150 but not at now 200. Sorting by end time puts
     * the soonest-ending item first, which is the one MSG_TICK counts down.
     */
    public void filterRushGoods() {
        synchronized (allGoods) {
            rushGoods.clear();
            int goodCount = allGoods.size();
            for (int i = 0; i < goodCount; i++) {
                GoodsBean2 goodsBean = allGoods.get(i);
                if (goodsBean.priceInfo.longTime == 0) {
                    int nowTime = (int) (System.currentTimeMillis() / 1000L);
                    if (goodsBean.priceInfo.endTime > nowTime && goodsBean.priceInfo.startTime < nowTime) {
                        rushGoods.add(goodsBean);
                    }
                }
            }
            Collections.sort(rushGoods, new GoodsEndTimeComparator());
            refreshRushGoods();
        }
    }

    /**
     * Store type 2 with channel 0 opens MainBaseStoreActivity; other stores open MainActivity
     * after marking comeType 2 and saving the session channel. FLAG_ACTIVITY_CLEAR_TOP closes
     * activities above an existing instance of the target.
     */
    private void enterStore(String storeId) {
        if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() == 0) {
            Intent intent = createStoreIntentOf(storeId);
            intent.setClass(context, MainBaseStoreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            UserSession.getInstance().save("comeType", 2);
            UserSession.getInstance().save("comeChannelId", UserSession.getInstance().channelId);
            Intent intent = createStoreIntentOf(storeId);
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Opens WebViewActivity on the given URL under the "weburl" extra.
     */
    private void openWeb(String url) {
        Intent intent = createStoreIntentFor(context, WebViewActivity.class);
        intent.putExtra("weburl", url);
        context.startActivity(intent);
    }

    /**
     * Asks before dialing, and tapping outside does not close the dialog. ACTION_VIEW with a tel:
     * URI opens the dialer with the number filled in.
     */
    private void showCallDialog(final String telNum) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AppBaseTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        View view = LayoutInflater.from(context).inflate(R.layout.dialogview, null);
        ((TextView) view.findViewById(R.id.dialog_context))
                .setText(context.getResources().getString(R.string.boda) + telNum + "?");
        builder.setView(view);
        builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:" + telNum);
                Intent intent = createStoreIntent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads the first entry of datas.store. A failed reply toasts its error and returns false, and
     * a reply without a store also returns false. On success the new id goes into the session, the
     * store record is saved, the chat and store databases are closed, and enterStore opens the
     * store.
     */
    public boolean handleJoinStore(ApiResult result) {
        if (result.isSuccess()) {
            JSONObject json = result.getJson();
            StoreBean storeBean = null;
            try {
                if (!json.isNull("datas")) {
                    JSONObject datasjson = json.getJSONObject("datas");
                    if (!datasjson.isNull("store")) {
                        JSONObject storeJson = (JSONObject) datasjson.getJSONArray("store").get(0);
                        storeBean = new StoreBean(storeJson);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (storeBean == null) {
                return false;
            }
            String storeId = String.valueOf(storeBean.storeId);
            UserSession userSession = UserSession.getInstance();
            userSession.setStoreId(storeId);
            userSession.commit();
            AccountManager2.getInstance().saveStoreInfo(storeBean);
            DatabaseHelper.closeInstance();
            DbManager.getInstance().closeAll();
            enterStore(storeId);
            return true;
        }
        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Works like handleJoinStore, but a store_yz of 1 opens StoreConfirmActivity with the store's
     * name and owner instead of switching, leaving the session and databases as they are.
     */
    public boolean handleOpenStore(ApiResult result) {
        int storeYz = 0;
        if (result.isSuccess()) {
            JSONObject json = result.getJson();
            StoreBean storeBean = null;
            try {
                if (!json.isNull("datas")) {
                    JSONObject datasjson = json.getJSONObject("datas");
                    if (!datasjson.isNull("store")) {
                        JSONObject storeJson = (JSONObject) datasjson.getJSONArray("store").get(0);
                        storeBean = new StoreBean(storeJson);
                        if (!storeJson.isNull("store_yz")) {
                            storeYz = storeJson.getInt("store_yz");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (storeBean == null) {
                return false;
            }
            if (storeYz == 1) {
                Intent intent = createStoreIntentOf(String.valueOf(storeBean.storeId));
                intent.putExtra("storeName", storeBean.storeName);
                intent.putExtra("storeower", storeBean.memberName);
                intent.setClass(context, StoreConfirmActivity.class);
                startActivity(intent);
                return true;
            }
            String storeId = String.valueOf(storeBean.storeId);
            UserSession userSession = UserSession.getInstance();
            userSession.setStoreId(storeId);
            userSession.commit();
            AccountManager2.getInstance().saveStoreInfo(storeBean);
            DatabaseHelper.closeInstance();
            DbManager.getInstance().closeAll();
            enterStore(storeId);
            return true;
        }
        Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Follows the link saved for the nav item with this index, numbered 1 to 5 in StoreInfo.
     */
    private void openPlatformEntry(int index) {
        Banner2 nav = StoreInfo.getInstance(getStoreId()).getNavItem(index);
        handleLink(nav.type, nav.action, nav.title, nav.webUrl);
    }

    /**
     * Alternates between two row layouts, zhuanqu_item1 for even positions and zhuanqu_item2 for
     * odd ones, and keeps its view holder as the tag; returns null when there is no context.
     */
    private View createAreaView(int position) {
        AreaViewHolder holder = new AreaViewHolder();
        Context ctx = context;
        View view = null;
        if (ctx != null) {
            view = position % 2 == 0 ? LayoutInflater.from(ctx).inflate(R.layout.zhuanqu_item1, null)
                    : LayoutInflater.from(ctx).inflate(R.layout.zhuanqu_item2, null);
            holder.titleLayout = (RelativeLayout) view.findViewById(R.id.area_title);
            holder.areaImg = (ImageView) view.findViewById(R.id.area_img);
            holder.areaName = (TextView) view.findViewById(R.id.area_name);
            holder.tag1 = (TextView) view.findViewById(R.id.tag1);
            holder.tag2 = (TextView) view.findViewById(R.id.tag2);
            holder.tag3 = (TextView) view.findViewById(R.id.tag3);
            holder.tag4 = (TextView) view.findViewById(R.id.tag4);
            holder.tag5 = (TextView) view.findViewById(R.id.tag5);
            holder.tag6 = (TextView) view.findViewById(R.id.tag6);
            holder.breakView = view.findViewById(R.id.breakview);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Writes the bitmap as a PNG into a fixed-name subfolder of the pictures directory, named
     * after the store name plus the owner account. An existing file of that name is returned
     * unchanged without writing. Returns null when external storage isn't mounted or the write
     * fails.
     */
    public String saveBitmap(Bitmap bitmap) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = SystemUtil.getPicturesDirectory() + File.separator + "\u56fe\u5e93" + File.separator;
            galleryDir = new File(dir);
            // mkdir creates only the last folder level.
            if (!galleryDir.exists() && !galleryDir.isDirectory()) {
                galleryDir.mkdir();
            }
            File file = new File(dir, storeName + storeAccount + ".png");
            if (file.exists()) {
                return file.toString();
            }
            try {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
                stream.close();
                if (file.exists()) {
                    return file.toString();
                }
                return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Shares the file as an image when filePath names an existing file, and as plain text when
     * filePath is null or empty; subject and text are added either way, and the chooser gets the
     * given title.
     */
    public void shareContent(String title, String subject, String message, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Picks the chat peer: the store's consult seller, else its first seller, else the store
     * owner's account; with none, it toasts and stops. Two messages are built: a buyer-side
     * business message saved locally and a seller-side message with the shop's auto-reply sent
     * through the IM service, both only when that service exists. The chat screen opens unless
     * sending throws.
     */
    private void openChat(ShopBean2 shopBean) {
        SellerBean sellerBean = SellerDao.getInstance().getConsultSeller(getStoreId());
        List<SellerBean> sellerBeans = SellerDao.getInstance().listAllSellers(getStoreId());
        String sellerName = AccountManager2.getInstance().getStoreOwner();
        if (sellerBean.sellerId == 0 && sellerBeans.size() > 0) {
            sellerBean = sellerBeans.get(0);
        }
        String jid;
        if (sellerBean.sellerId != 0 && !StringUtils2.isEmptyOrNull(sellerBean.memberName)) {
            jid = "" + sellerBean.memberName;
            sellerName = sellerBean.memberName;
            if (!StringUtils2.isEmptyOrNull(sellerBean.memberNickname)) {
                sellerName = sellerBean.memberNickname;
            }
            if (!StringUtils2.isEmptyOrNull(sellerBean.sellerName)) {
                // Shows the seller as sellerName, a dash, then the nickname or member name, e.g.
                // "Sales" with nickname "N1" becomes "Sales-N1".
                sellerName = sellerBean.sellerName + "-" + sellerName;
            }
        } else {
            if (StringUtils2.isEmptyOrNull(sellerName)) {
                Toast.makeText(context, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
                return;
            }
            jid = "" + sellerName;
        }
        String myName = AccountManager2.getInstance().getStoreName();
        ChatMessage firstMsg = new ChatMessage();
        firstMsg.setText(context.getResources().getString(R.string.zyewuz));
        firstMsg.setExternalData(shopBean.shopName);
        firstMsg.setType(18);
        firstMsg.setDirection(1);
        firstMsg.setTimestamp(System.currentTimeMillis());
        firstMsg.setStatus(1);
        firstMsg.setPacketId(CommonUtil.generateUuid());
        firstMsg.setTo(jid);
        firstMsg.setStoreId(getStoreId());
        String channel = UserSession.getInstance().getChannel();
        // An empty channel or the literal string "null" falls back to the session's default
        // channel.
        String myChannel = StringUtils2.isEmptyOrNull(channel) || channel.equals("null")
                ? UserSession.getInstance().getDefaultChannel() : channel;
        firstMsg.setStoreName(myName);
        firstMsg.setSenderName(myChannel);
        firstMsg.setSenderType(MsgExtension.SenderType.buyer);
        ChatMessage sellerInfoMsg = new ChatMessage();
        sellerInfoMsg.setExternalData(String.valueOf(shopBean.shopId));
        sellerInfoMsg.setType(0);
        sellerInfoMsg.setDirection(0);
        sellerInfoMsg.setTimestamp(System.currentTimeMillis());
        sellerInfoMsg.setStatus(4);
        sellerInfoMsg.setPacketId(CommonUtil.generateUuid());
        sellerInfoMsg.setText(shopBean.autoReply);
        sellerInfoMsg.setSenderType(MsgExtension.SenderType.seller);
        sellerInfoMsg.setStoreId(getStoreId());
        sellerInfoMsg.setSenderName(sellerName);
        sellerInfoMsg.setStoreName(myName);
        sellerInfoMsg.setTo(jid);
        try {
            if (XunXinApplication.getInstance().getImService() != null) {
                XunXinApplication.getInstance().sendMessage(sellerInfoMsg);
                com.obnovia.srv.cntim.dao.MessageDao.getInstance().insertChatMessage(firstMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.xxycqshcs, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = createStoreIntentWith(context, ChatDetailActivity.class, getStoreId());
        intent.putExtra("type", 1);
        intent.putExtra("jid", jid);
        intent.putExtra("title", sellerName);
        intent.putExtra("storename", myName);
        startActivity(intent);
    }

    /**
     * An ad case id of -1 from the DAO means no match, and nothing is sent. Otherwise the flow
     * report (actionType 0 from a banner tap, 1 from a type-8 link) goes out with reply code
     * MSG_AD_CLICK, and the ad's store id is kept in nearAdTarget for that reply; the store id
     * must parse as an Integer.
     */
    protected void reportAdFlow(String adId, int actionType) {
        AdCase adc = NearAdCaseDao.getInstance().getAdCase(getStoreId(), adId);
        if (adc.adId != -1) {
            new NearAdApi(context, handler, MSG_AD_CLICK, getStoreId())
                    .reportAdFlow(adc.adId, adc.storeId, adc.storeName, Integer.valueOf(getStoreId()).intValue(),
                    AccountManager2.getInstance().getStoreName(), UserSession.getInstance().getMemberId(),
                    UserSession.getInstance().getAccount(), actionType, 2, XunXinApplication.isEmulator);
            nearAdTarget = "" + adc.storeId;
        }
    }

    /**
     * Numeric link types: 1 a web page, 2 to 6 the fixed openers above, 7 the partner page, 8
     * sign-in, 9 and 10 a label search, 11 a goods detail, 12 joining a store, 13 a notice, 14 a
     * news page, and 15 to 17 service center, chat and notice list.
     */
    private void handleAreaAction(int type, String value, String title) {
        switch (type) {
            case 1:
                openWeb(value);
                break;
            case 2:
                openCreditStore();
                break;
            case 3:
                openShake();
                break;
            case 4:
                openGoodsCollect();
                break;
            case 5:
                openDirectPay();
                break;
            case 6:
                openNoticeOrUnion();
                break;
            case 7: {
                Intent intent = createStoreIntent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.sqhhr));
                intent.putExtra("weburl",
                        AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Partner&a=index&f=0&se="
                        + AccountManager2.getInstance().getStoreId() + "&mid=" + UserSession.getInstance().getMobile()
                        + "&sid=" + AccountManager2.getInstance().getStoreId() + "&comeapp=1&l="
                        + UserSession.getInstance().getLanguage());
                startActivity(intent);
                break;
            }
            case 8: {
                Intent intent = createStoreIntent();
                intent.putExtra("location", true);
                intent.setClass(context, SignActivity.class);
                startActivity(intent);
                break;
            }
            case 9: {
                Intent intent = createStoreIntentFor(context, ZhuanquDetailActivity.class);
                intent.putExtra("lable_name", value);
                intent.putExtra("area_name", "");
                intent.putExtra("gc_id", "");
                startActivity(intent);
                break;
            }
            case 10: {
                Intent intent = createStoreIntentFor(context, ZhuanquDetailActivity.class);
                intent.putExtra("lable_name", title);
                intent.putExtra("gc_id", value);
                startActivity(intent);
                break;
            }
            case 11:
                try {
                    // A non-numeric value throws and is caught, so the tap does nothing. A goods
                    // item not found locally is passed to the detail page by its id alone.
                    long goodsId = Long.valueOf(value);
                    GoodsBean2 goods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId);
                    Bundle bundle = new Bundle();
                    if (goods.notFound == 1) {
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
                break;
            case 12:
                new StoreMemberApi(context, handler, MSG_OPEN_STORE, getStoreId()).addSousouMember(value);
                break;
            case 13: {
                Notice notice = NoticeDao.getInstance().getNotice(getStoreId(), value);
                if (notice.noticeId != 0) {
                    Intent intent = createStoreIntentFor(context, LooknoticeActivity.class);
                    intent.putExtra("noticeBean", notice);
                    startActivity(intent);
                }
                break;
            }
            case 14: {
                String newsUrl = AccountManager2.getInstance().getStoreDomainUrl()
                        + "/index.php?m=Service&c=MallNews&a=newsdetail&device=android";
                Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
                intent.putExtra("weburl", newsUrl + "&newid=" + value);
                startActivity(intent);
                break;
            }
            case 15:
                startActivity(createStoreIntentFor(context, StoreServiceActivity.class));
                break;
            case 16:
                if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() == 0) {
                    startActivity(createStoreIntentFor(context, OtherChatActivity.class));
                    break;
                }
                startActivity(createStoreIntentFor(context, MainChatActivity.class));
                break;
            case 17:
                startActivity(createStoreIntentFor(context, StoreNoticeListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Ignored when SystemUtil.isShortIntervalPassed() is false. Actions are matched
     * case-insensitively in this order, and type 8 is checked only when no action matched, in
     * which case value is reported as an ad id. An empty action matches nothing.
     */
    public void handleLink(int type, String action, String word, String value) {
        if (!SystemUtil.isShortIntervalPassed()) {
            return;
        }
        // Notice links open only when the store has notices enabled and the id is found.
        if (action.equalsIgnoreCase("one_notice")) {
            if (AccountManager2.getInstance().getStoreInfo().notice == 1) {
                Notice notice = NoticeDao.getInstance().getNotice(getStoreId(), value);
                if (notice.noticeId != 0) {
                    Intent intent = createStoreIntentFor(context, LooknoticeActivity.class);
                    intent.putExtra("noticeBean", notice);
                    startActivity(intent);
                }
            }
        } else if (action.equalsIgnoreCase("one_union_store")) {
            new StoreMemberApi(context, handler, MSG_OPEN_STORE, getStoreId()).addSousouMember(value);
        } else if (action.equalsIgnoreCase("one_goods")) {
            try {
                long goodsId = Long.valueOf(value);
                GoodsBean2 goods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId);
                Bundle bundle = new Bundle();
                if (goods.notFound == 1) {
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
        } else if (action.equalsIgnoreCase("web_url")) {
            openWeb(value);
        } else if (action.equalsIgnoreCase("child_class_goods")) {
            Intent intent = createStoreIntentFor(context, ZhuanquDetailActivity.class);
            intent.putExtra("lable_name", word);
            intent.putExtra("gc_id", value);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("mall_class_goods")) {
            // value is a "|"-separated class path; the last id becomes pid and the depth becomes
            // level, e.g. "3|17|42" gives pid 42 and level 3.
            Intent intent = createStoreIntentFor(context, GoGoodsListActivity.class);
            String[] classIds = value.split("\\|");
            intent.putExtra("pid", classIds[classIds.length - 1]);
            intent.putExtra("fromclass", "fromclass");
            intent.putExtra("level", classIds.length);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("search_goods")) {
            if (!StringUtils2.isEmptyOrNull(value)) {
                Intent intent = createStoreIntentFor(context, ZhuanquDetailActivity.class);
                intent.putExtra("lable_name", value);
                intent.putExtra("area_name", "");
                intent.putExtra("gc_id", "");
                startActivity(intent);
            }
        } else if (action.equalsIgnoreCase("mall_search_goods")) {
            if (!StringUtils2.isEmptyOrNull(value)) {
                Intent intent = createStoreIntentFor(context, MallSearchActivity.class);
                intent.putExtra("goodsName", value);
                startActivity(intent);
            }
        } else if (action.equalsIgnoreCase("shake_prize")) {
            startActivity(createStoreIntentFor(context, StoreSharkActivity.class));
        } else if (action.equalsIgnoreCase("points_mall")) {
            startActivity(createStoreIntentFor(context, CreditstoreActivity.class));
        } else if (action.equalsIgnoreCase("my_prize_gift")) {
            startActivity(createStoreIntentFor(context, MyPresentActivity.class));
        } else if (action.equalsIgnoreCase("my_coupon")) {
            startActivity(createStoreIntentFor(context, MemberCouponsActivity.class));
        } else if (action.equalsIgnoreCase("service_center")) {
            startActivity(createStoreIntentFor(context, StoreServiceActivity.class));
        } else if (action.equalsIgnoreCase("mall_notice_list")) {
            startActivity(createStoreIntentFor(context, StoreNoticeListActivity.class));
        } else if (action.equalsIgnoreCase("store_notice_list")) {
            startActivity(createStoreIntentFor(context, StoreNoticeListActivity.class));
        } else if (action.equalsIgnoreCase("my_collection")) {
            startActivity(createStoreIntentFor(context, GoodsCollectActivity.class));
        } else if (action.equalsIgnoreCase("sign_in")) {
            Intent intent = createStoreIntent();
            intent.putExtra("location", true);
            intent.setClass(context, SignActivity.class);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("mall_map")) {
            startActivityForResult(createStoreIntentFor(context, MallStoreMapActivity.class), 0);
        } else if (action.equalsIgnoreCase("map")) {
            startActivity(createStoreIntentFor(context, StoreMapActivity.class));
        } else if (action.equalsIgnoreCase("direct_payment")) {
            startActivity(createStoreIntentFor(context, DirectPayActivity.class));
        } else if (action.equalsIgnoreCase("apply_for_agent")) {
            Intent intent = createStoreIntent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.sqhhr));
            intent.putExtra("weburl",
                    AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Partner&a=index&f=0&se="
                    + AccountManager2.getInstance().getStoreId() + "&mid=" + UserSession.getInstance().getMobile()
                    + "&sid=" + AccountManager2.getInstance().getStoreId() + "&comeapp=1&l="
                    + UserSession.getInstance().getLanguage());
            startActivity(intent);
        } else if (action.equalsIgnoreCase("one_news")) {
            String newsUrl = AccountManager2.getInstance().getStoreDomainUrl()
                    + "/index.php?m=Service&c=MallNews&a=newsdetail&device=android";
            // Unlike type 14 in handleAreaAction, this URL also carries the store id, mobile,
            // session token and language.
            String fullUrl = newsUrl + "&se=" + AccountManager2.getInstance().getStoreId() + "&f="
                    + UserSession.getInstance().getMobile() + "&token=" + UserSession.getInstance().getToken() + "&l="
                    + UserSession.getInstance().getLanguage();
            Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
            intent.putExtra("weburl", fullUrl + "&newid=" + value);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("communication")) {
            if (AccountManager2.getInstance().getStoreType() == 2 && AccountManager2.getInstance().getChannelId() == 0) {
                startActivity(createStoreIntentFor(context, OtherChatActivity.class));
            } else {
                startActivity(createStoreIntentFor(context, MainChatActivity.class));
            }
        } else if (action.equalsIgnoreCase("tag_goods")) {
            Intent intent = createStoreIntentFor(context, GoGoodsListActivity.class);
            intent.putExtra("tag_id", value);
            intent.putExtra("tag_title", word);
            startActivity(intent);
        } else if (action.equalsIgnoreCase("coupons_center")) {
            // Opens the coupon center page of the store's domain for this store.
            openWeb(AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Coupon&a=couponCenter&se=" + getStoreId());
        } else if (type == 8) {
            reportAdFlow(value, 1);
        }
    }

    /**
     * The alpha applies to the whole window, with FLAG_DIM_BEHIND set.
     */
    public void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * topBottom is the larger of the scroll offset and the in-page tab bar's top: the floating
     * copy sits on the in-page bar until that scrolls past, then follows the scroll offset. E.g.
     * with the bar at 800 px, scroll 300 places it at 800 and scroll 1200 at 1200.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        int topBottom = Math.max(scrollY, tabContainer.getTop());
        if (scrollY >= tabContainer.getTop()) {
            isTopVisible = true;
            toTopBtn.setVisibility(View.VISIBLE);
        } else {
            isTopVisible = false;
            toTopBtn.setVisibility(View.GONE);
        }
        // keeps the floating tab bar pinned once the in-page tabs scroll out of view
        LinearLayout layout = topTabContainer;
        layout.layout(0, topBottom, layout.getWidth(), topTabContainer.getHeight() + topBottom);
    }

    /**
     * Holder for a type-5 theme module with two or more images: a pager whose height is 225/750 of
     * the screen width and which advances every 3 s while attached. Each bound module gets its own
     * holder, handler and listeners.
     */
    public class ThemeAdHolder {
        protected static final int SWITCH_WHAT = 1;
        protected static final long SWITCH_DELAY_MS = 3000L;
        ImagePagerAdapter adapter;
        Handler autoScrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Clearing first leaves at most one pending switch, whatever sent this one.
                autoScrollHandler.removeCallbacksAndMessages(null);
                if (msg.what == SWITCH_WHAT) {
                    // A pager that is not attached ends the chain; attaching it starts a new one.
                    if (adapter.getCount() > 1 && pager.getWindowToken() != null) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        autoScrollHandler.sendEmptyMessageDelayed(SWITCH_WHAT, SWITCH_DELAY_MS);
                    } else {
                        autoScrollHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        };
        Context context;
        ViewPager pager;

        public ThemeAdHolder(Context context, View v) {
            this.context = context;
            if (v != null) {
                pager = (ViewPager) v.findViewById(R.id.viewpager_ad);
                pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        if (adapter != null && adapter.getCount() > 1) {
                            autoScrollHandler.sendEmptyMessageDelayed(SWITCH_WHAT, SWITCH_DELAY_MS);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        autoScrollHandler.removeCallbacksAndMessages(null);
                    }
                });
                ViewGroup.LayoutParams lp = pager.getLayoutParams();
                // E.g. a 1080 px wide screen gives 1080 * 225 / 750 = 324 px.
                lp.height = CntUtils.getScreenWidth(MainStoreFragment.this.context) * 225 / 750;
                pager.setLayoutParams(lp);
            }
        }

        /**
         * Does nothing for fewer than two images. The pager starts at index 1073741823, and a page
         * click passes pos to handleLink only when it is below the module's item count.
         */
        public void bind(final HomeModuleBean moduleData, int position) {
            List<String> imageUrlList = new ArrayList<>();
            for (int i = 0; i < moduleData.goods.size(); i++) {
                imageUrlList.add(moduleData.goods.get(i).imageUrl);
            }
            if (imageUrlList.size() > 1) {
                adapter = new ImagePagerAdapter(this.context, imageUrlList, position);
                pager.setAdapter(adapter);
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageScrolled(int pos, float offset, int offsetPixels) {}

                    @Override
                    public void onPageSelected(int pos) {}
                });
                pager.setCurrentItem(1073741823);
                if (imageUrlList.size() > 1) {
                    autoScrollHandler.sendEmptyMessageDelayed(SWITCH_WHAT, SWITCH_DELAY_MS);
                } else {
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
                adapter.setOnPageClickListener(new ImagePagerAdapter.PageClickListener() {
                    @Override
                    public void onPageClick(View v, int pos) {
                        if (moduleData.goods.size() > pos) {
                            BannerBean bannerBean = moduleData.goods.get(pos);
                            handleLink(bannerBean.type, bannerBean.action, bannerBean.title, bannerBean.webUrl);
                        }
                    }
                });
            }
        }
    }

    /**
     * Four images in a row whose height is 225/750 of the screen width, e.g. 324 px on 1080 px;
     * each image gets its picture and link only when the module has an item at that position.
     */
    public class GoodsFourHolder {
        private LinearLayout container;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;

        public GoodsFourHolder(View v) {
            if (v != null) {
                container = (LinearLayout) v.findViewById(R.id.mall_home_goodsfour);
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.height = CntUtils.getScreenWidth(context) * 225 / 750;
                container.setLayoutParams(lp);
                image1 = (ImageView) v.findViewById(R.id.img1);
                image2 = (ImageView) v.findViewById(R.id.img2);
                image3 = (ImageView) v.findViewById(R.id.img3);
                image4 = (ImageView) v.findViewById(R.id.img4);
            }
        }

        public void bind(HomeModuleBean moduleData, int module) {
            final List<BannerBean> itemData = moduleData.goods;
            if (itemData.size() > 0) {
                Utils.loadImageOnScale(context, itemData.get(0).imageUrl, image1,
                        XunXinApplication.getDelayedOptions(module), 0.0, 0.3);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(0).type, itemData.get(0).action, itemData.get(0).title,
                                itemData.get(0).webUrl);
                    }
                });
            }
            if (itemData.size() > 1) {
                Utils.loadImageOnScale(context, itemData.get(1).imageUrl, image2,
                        XunXinApplication.getDelayedOptions(module), 0.0, 0.3);
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(1).type, itemData.get(1).action, itemData.get(1).title,
                                itemData.get(1).webUrl);
                    }
                });
            }
            if (itemData.size() > 2) {
                Utils.loadImageOnScale(context, itemData.get(2).imageUrl, image3,
                        XunXinApplication.getDelayedOptions(module), 0.0, 0.3);
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(2).type, itemData.get(2).action, itemData.get(2).title,
                                itemData.get(2).webUrl);
                    }
                });
            }
            if (itemData.size() > 3) {
                Utils.loadImageOnScale(context, itemData.get(3).imageUrl, image4,
                        XunXinApplication.getDelayedOptions(module), 0.0, 0.3);
                image4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(3).type, itemData.get(3).action, itemData.get(3).title,
                                itemData.get(3).webUrl);
                    }
                });
            }
        }
    }

    /**
     * Three images in a row of the same 225/750 height; an image with no matching item is left
     * unbound.
     */
    public class GoodsThreeHolder {
        private LinearLayout container;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;

        public GoodsThreeHolder(View v) {
            if (v != null) {
                container = (LinearLayout) v.findViewById(R.id.mall_home_goodsthree);
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.height = CntUtils.getScreenWidth(context) * 225 / 750;
                container.setLayoutParams(lp);
                image1 = (ImageView) v.findViewById(R.id.img1);
                image2 = (ImageView) v.findViewById(R.id.img2);
                image3 = (ImageView) v.findViewById(R.id.img3);
            }
        }

        public void bind(HomeModuleBean moduleData, int module) {
            final List<BannerBean> itemData = moduleData.goods;
            if (itemData.size() > 0) {
                Utils.loadImageOnScale(context, itemData.get(0).imageUrl, image1,
                        XunXinApplication.getDelayedOptions(module), 1.0, 0.3);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(0).type, itemData.get(0).action, itemData.get(0).title,
                                itemData.get(0).webUrl);
                    }
                });
            }
            if (itemData.size() > 1) {
                Utils.loadImageOnScale(context, itemData.get(1).imageUrl, image2,
                        XunXinApplication.getDelayedOptions(module), 1.0, 0.3);
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(1).type, itemData.get(1).action, itemData.get(1).title,
                                itemData.get(1).webUrl);
                    }
                });
            }
            if (itemData.size() > 2) {
                Utils.loadImageOnScale(context, itemData.get(2).imageUrl, image3,
                        XunXinApplication.getDelayedOptions(module), 1.0, 0.3);
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(2).type, itemData.get(2).action, itemData.get(2).title,
                                itemData.get(2).webUrl);
                    }
                });
            }
        }
    }

    /**
     * Two images in a row whose height is 216/750 of the screen width, e.g. 311 px on 1080 px
     * after integer division.
     */
    public class GoodsTwoHolder {
        private LinearLayout container;
        public ImageView image1;
        public ImageView image2;

        public GoodsTwoHolder(View v) {
            if (v != null) {
                container = (LinearLayout) v.findViewById(R.id.mall_home_goodstwo);
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.height = CntUtils.getScreenWidth(context) * 216 / 750;
                container.setLayoutParams(lp);
                image1 = (ImageView) v.findViewById(R.id.img1);
                image2 = (ImageView) v.findViewById(R.id.img2);
            }
        }

        public void bind(HomeModuleBean moduleData, int module) {
            final List<BannerBean> itemData = moduleData.goods;
            if (itemData.size() > 0) {
                Utils.loadImageOnScale(context, itemData.get(0).imageUrl, image1,
                        XunXinApplication.getDelayedOptions(module), 1.0, 0.4);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(0).type, itemData.get(0).action, itemData.get(0).title,
                                itemData.get(0).webUrl);
                    }
                });
            }
            if (itemData.size() > 1) {
                Utils.loadImageOnScale(context, itemData.get(1).imageUrl, image2,
                        XunXinApplication.getDelayedOptions(module), 1.0, 0.4);
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(1).type, itemData.get(1).action, itemData.get(1).title,
                                itemData.get(1).webUrl);
                    }
                });
            }
        }
    }

    /**
     * One image in a row of 225/750 of the screen width, used for type 6 and for single-image type
     * 5 modules.
     */
    public class GoodsOneHolder {
        private LinearLayout container;
        public ImageView image1;

        public GoodsOneHolder(View v) {
            if (v != null) {
                container = (LinearLayout) v.findViewById(R.id.mall_home_goodsone);
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.height = CntUtils.getScreenWidth(context) * 225 / 750;
                container.setLayoutParams(lp);
                image1 = (ImageView) v.findViewById(R.id.img1);
            }
        }

        public void bind(HomeModuleBean moduleData, int module) {
            final List<BannerBean> itemData = moduleData.goods;
            if (itemData.size() > 0) {
                Utils.loadImageOnScale(context, itemData.get(0).imageUrl, image1,
                        XunXinApplication.getDelayedOptions(module), 3.0, 0.4);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLink(itemData.get(0).type, itemData.get(0).action, itemData.get(0).title,
                                itemData.get(0).webUrl);
                    }
                });
            }
        }
    }

    /**
     * Header row whose height is 3/25 of the screen width, e.g. 129 px on 1080 px after integer
     * division.
     */
    public class ThemeHolder {
        private RelativeLayout themeLayout;
        public ImageView bgImage;
        private TextView titleText;
        private LinearLayout moreLayout;

        public ThemeHolder(View v) {
            if (v != null) {
                themeLayout = (RelativeLayout) v.findViewById(R.id.mall_home_theme);
                ViewGroup.LayoutParams lp = themeLayout.getLayoutParams();
                lp.height = CntUtils.getScreenWidth(context) * 3 / 25;
                themeLayout.setLayoutParams(lp);
                bgImage = (ImageView) v.findViewById(R.id.theme_bg);
                titleText = (TextView) v.findViewById(R.id.title);
                moreLayout = (LinearLayout) v.findViewById(R.id.more_ll);
            }
        }

        /**
         * With an image for the first item, that image is the background and the title is blank;
         * without one, a bundled background shows with the grid's caption. The "more" link shows
         * when the first item's type is above 0 and opens that item's link.
         */
        public void bind(final HomeModuleBean moduleData, int position) {
            if (moduleData.goods.size() > 0) {
                if (!StringUtils2.isEmptyOrNull(moduleData.goods.get(0).imageUrl)) {
                    Utils.loadImageOnScale(context, moduleData.goods.get(0).imageUrl, bgImage,
                            XunXinApplication.getDelayedOptions(position), 8.0, 0.8);
                    titleText.setText("");
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2131100407", bgImage,
                            XunXinApplication.getHomeBackgroundOptions());
                    titleText.setText(moduleData.caption);
                }
                if (moduleData.goods.get(0).type > 0) {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleLink(moduleData.goods.get(0).type, moduleData.goods.get(0).action,
                                    moduleData.goods.get(0).title, moduleData.goods.get(0).webUrl);
                        }
                    });
                } else {
                    moreLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sorts by salesVol, highest first; a null on either side compares equal.
     */
    public class GoodsSalesComparator implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 first, GoodsBean2 second) {
            if (first != null && second != null) {
                return Float.compare(second.salesVol, first.salesVol);
            }
            return 0;
        }
    }

    /**
     * Type codes: 1 ads, 2 goods, 3 areas, 4 ads and areas, 5 businesses, 6 notices.
     * doInBackground only loads into fields; onPostExecute draws on the main thread when the host
     * activity is alive and the fragment added. Type 3 has no drawing step, and type 1 also
     * redraws the list ads.
     */
    public class HomeLoadTask extends AsyncTask<String, String, List<String>> {
        private int type = 0;

        public HomeLoadTask(int type) {
            this.type = type;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            if (type == 1) {
                loadAds();
            } else if (type == 2) {
                loadGoods();
            } else if (type == 3) {
                loadAreas();
            } else if (type == 4) {
                loadAds();
                loadAreas();
            } else if (type == 5) {
                loadBusiness();
            } else if (type == 6) {
                loadNotices();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // The fragment may have been detached while loading; without a host nothing is drawn
            // and the spinner is left as it is.
            if (getActivity() == null) {
                return;
            }
            if (!getActivity().isFinishing() && !getActivity().isDestroyed() && isAdded()) {
                if (type == 1) {
                    showAds();
                    showListAds();
                } else if (type == 2) {
                    showRushGoods();
                    showNewGoods();
                } else if (type != 3) {
                    if (type == 4) {
                        showAds();
                    } else if (type == 5) {
                        showBusinessList();
                    } else if (type == 6) {
                        showNotices();
                    }
                }
                // Any finished draw stops the refresh spinner and clears isRefreshing.
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                isRefreshing = false;
            }
        }
    }

    /**
     * Loads the store's near-ad cases, then sets adRoundCount to 0 so nextNearAd may hand them
     * out, and reruns ads and areas (type 4) to place them.
     */
    public class NearAdTask extends AsyncTask<String, String, List<AdCase>> {
        @Override
        protected List<AdCase> doInBackground(String... params) {
            nearAdList = NearAdCaseDao.getInstance().getAdCases(getStoreId());
            return nearAdList;
        }

        @Override
        protected void onPostExecute(List<AdCase> result) {
            super.onPostExecute(result);
            adRoundCount = 0;
            new HomeLoadTask(4).execute(new String[]{""});
        }
    }

    /**
     * Ascending end time by subtracting second timestamps, e.g. ends 200 and 150 give 50, which
     * puts 150 first.
     */
    public class GoodsEndTimeComparator implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 first, GoodsBean2 second) {
            return first.priceInfo.endTime - second.priceInfo.endTime;
        }
    }

    /**
     * Views of an area row, kept as the row's tag by createAreaView.
     */
    class AreaViewHolder {
        RelativeLayout titleLayout;
        ImageView areaImg;
        TextView areaName;
        TextView tag1;
        TextView tag2;
        TextView tag3;
        TextView tag4;
        TextView tag5;
        TextView tag6;
        View breakView;
    }
}
