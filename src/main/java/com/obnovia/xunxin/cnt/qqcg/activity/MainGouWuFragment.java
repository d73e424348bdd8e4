/*
 * Shows the current store's shopping cart and runs checkout from it. Cart rows, sellers, coupons,
 * address and balance are read from local DAOs into a list with an address header and a checkout
 * footer. Two AsyncTasks recompute the list and totals whenever lifecycle calls or broadcasts ask
 * for it. Checkout checks the cart, picks a pay type, gets a location fix and submits the order.
 * Every server or pay-library reply reaches messageHandler, whose what codes chain submission to
 * cash, balance, WeChat, UnionPay or Alipay payment and to payment polling, ending in a success
 * dialog and chat messages to the sellers.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.AddressBean;
import app.bean.CouponInfo;
import app.bean.GoodsBean2;
import app.bean.Order;
import app.bean.SellerBean;
import app.store.dao.AddressDao;
import app.store.dao.GoodsDao;
import app.store.dao.MemberCouponsDao;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.store.dao.ShopDao;
import app.order.http.OrderHttpInterface4;
import app.order.http.PayHttpInterface;
import app.order.http.StoreRequestHandler;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.StringUtils2;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.statisticslib.DataCollection;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.SelectCouponsAdapter;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayConfig;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.view.DateTimePickerDialog;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the cart page's views and all checkout state. One instance keeps its views across view
 * re-creation because onCreateView reuses rootView.
 */
public class MainGouWuFragment extends StoreFragment {
    /**
     * Passed as the tag of the ConfirmDialog built in showDialog.
     */
    public static final String TAG = "MainMapFragment";

    /**
     * Message what codes for messageHandler. MSG_POLL_PAY is posted to the handler itself 5
     * seconds after a WeChat PayReq is sent, and its case only hides the loading layout.
     */
    private final int MSG_POLL_PAY = 22;

    /**
     * What code for the reply to PayHttpInterface.wxPay. Its case either launches a WeChat mini
     * program or fills and sends a PayReq.
     */
    private final int MSG_ORDER_CREATE = 10;

    /**
     * What code for PayHttpInterface.queryPay replies, which are requested after the WeChat or
     * Alipay library reports success. A failed reply is retried only within the first five seconds
     * after payStartTime.
     */
    private final int MSG_PAY_CHECK = 11;

    private final int MSG_TRADE_START = 12;

    /**
     * What code for the PayHttpInterface.aliPay reply. That reply carries either a link, a ready
     * pay string, or the partner and key fields that startAlipayPay signs with.
     */
    private final int MSG_ALIPAY = 13;

    /**
     * What code posted from the PayTask worker thread. msg.obj holds the raw string returned by
     * PayTask.pay, and no ApiResult is attached.
     */
    private final int MSG_ALIPAY_RESULT = 14;

    /**
     * What code for OrderHttpInterface4.requestCheckPayState replies. These come from
     * checkPayResult, which asks again after every unpaid reply for up to five minutes.
     */
    private final int MSG_QUERY_PAY = 15;

    /**
     * Set to the hosting activity the first time onCreateView runs and used for toasts,
     * broadcasts, dialogs and helper constructors. It is null before that.
     */
    public Context context;

    private TextView checkoutButton;

    private TextView totalPriceText;

    private TextView shopNumText;

    private ListView goodsListView;

    private LinearLayout emptyLayout;

    private LinearLayout addressLayout;

    private RelativeLayout addressDetailLayout;

    private TextView noAddressText;

    private TextView memberNameText;

    private TextView memberTelText;

    private TextView memberAddressText;

    private ImageView emptyImage;

    private ImageView scanButton;

    private TextView orderLinkText;

    private View topRightView;

    private View rootView;

    private RelativeLayout checkoutBottomLayout;

    private RelativeLayout messageLayout;

    private EditText messageEditText;

    private ListView couponListView;

    private RelativeLayout addressEmptyLayout;

    /**
     * Threshold amount taken from calculateDeliveryFee at view creation and again on the
     * cnt.action.refreshStore broadcast. When the coupon-adjusted price is below it, the checkout
     * button shows the difference and is made unclickable.
     */
    private Double cartTotal;

    /**
     * Formats prices with exactly two decimals, for example 12.5 as "12.50". totalPriceText holds
     * such text, and checkout and the pay requests parse it back with Double.valueOf.
     */
    private DecimalFormat priceFormat;

    private GoodsListAdapter goodsAdapter;

    private SelectCouponsAdapter couponAdapter;

    private AddressDao addressManager;

    /**
     * Addresses for the signed-in member, re-read on every refreshAddress.
     */
    private List<AddressBean> addressList;

    /**
     * Address shown in the list header and quoted in the pay choice dialog. refreshAddress resets
     * it to an empty AddressBean before matching the saved choice.
     */
    private AddressBean selectedAddress;

    /**
     * Sellers loaded by CartReloadTask in the background. createOrder sends the order message to
     * each seller in it whose allowOrder is 1.
     */
    private List<SellerBean> cartGoodsList;

    //可用的优惠券列表
    private List<CouponInfo> couponList;

    /**
     * Every coupon the DAO returns for this store, unfiltered. LoadCouponsTask and the
     * DeleteCoupons broadcast load it, and both reload tasks filter it into couponList.
     */
    private List<CouponInfo> allCoupons;

    /**
     * Coupon chosen in the coupon panel, or null. A reload task clears it when it drops out of the
     * usable list or its eligible goods price falls below limitMoney. It is passed to the order
     * submission.
     */
    private CouponInfo selectedCoupon;

    //购物车中的商品
    private List<GoodsBean2> cartItems;

    /**
     * Order number used for payment requests and polling. It is set from the order id for WeChat
     * and Alipay, then replaced by any out_trade_no the pay server returns. MSG_QUERY_PAY parses
     * it with Integer.valueOf, so it must be numeric by then.
     */
    private String outTradeNo;

    /**
     * Order parsed from the latest successful submission reply. Its payType chooses the payment
     * branch in the R.id.jiesuan_bt case.
     */
    private Order currentOrder;

    /**
     * Most recent pay helper. A new one is created for each request, bound to the what code under
     * which its reply should arrive.
     */
    private PayHttpInterface paymentHelper;

    /**
     * Account balance, platform plus store, applied to the order. The reload tasks set it to as
     * much of the coupon-adjusted price as the balance covers, and the balanceEdit watcher adjusts
     * it. It is sent with the order. A positive value with nothing left to pay makes checkout use
     * pay type 3.
     */
    private double discountAmount;

    private RelativeLayout trueNameLayout;

    private View trueNameView;

    private RelativeLayout idCardLayout;

    private View idCardView;

    private EditText idCardEdit;

    private EditText trueNameEdit;

    //身份证号
    private String idCard;

    //姓名
    private String trueName;

    private TextView couponsText;

    private RelativeLayout couponsLayout;

    private RelativeLayout couponInfoLayout;

    private TextView deliveryModeText;

    private TextView deliveryModeTip;

    private RelativeLayout deliveryModeLayout;

    private RelativeLayout balanceInfoLayout;

    private View balanceView;

    private TextView balanceText;

    /**
     * Editable amount of balance to use. Its TextWatcher in initFooterView keeps discountAmount
     * and totalPriceText in step with what is typed.
     */
    private EditText balanceEdit;

    private View bottomView;

    /**
     * Window decor view. It is measured on every layout pass to tell whether the soft keyboard
     * covers the window.
     */
    private View decorView;

    private IntentFilter receiverFilter;

    /**
     * Success dialog, kept in a field so its two buttons can dismiss it.
     */
    private AlertDialog orderDialog;

    /**
     * Non-null while the pay choice dialog is open. Its dismiss listener sets it back to null so
     * the next checkout builds a new dialog.
     */
    private AlertDialog payChoiceDialog;

    //微信支付接口
    private IWXAPI wxApi;

    /**
     * Created anew by each startPayment. It is stopped after a fix leads to a submitted order, or
     * in onDestroy.
     */
    private LocationClient locationClient = null;

    /**
     * Display name of the chosen pay type, sent with the order. It stays empty for type 0.
     */
    private String payMethodName = "";

    /**
     * Time a pay library reported success. MSG_PAY_CHECK and checkPayResult measure their retry
     * windows from it.
     */
    private long payStartTime = 0L;

    /**
     * Set to 1 when startPayment begins a location request and back to 0 when the R.id.jiesuan_bt
     * reply arrives. While it is 1, startPayment returns at once, so a second tap cannot submit a
     * second order.
     */
    int isLocating = 0;

    //送达时间（秒），0为尽快送达
    private int deliveryTime = 0;

    /**
     * Fragments need a public no-argument constructor so the platform can re-create them.
     */
    public MainGouWuFragment() {
    }

    /**
     * Inflates and initializes the view tree only on the first call. Later calls return the same
     * rootView, so views, adapters, listeners and loaded data survive the fragment's view being
     * destroyed and created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.maingouwu_activity, container, false);
            context = getActivity();
            wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, null); //实例化了微信接口的IWXAPI对象
            wxApi.registerApp("");
            priceFormat = new DecimalFormat("0.00"); //价格保留两位小数
            discountAmount = 0.00;
            initViews();
        }

        // A view can have only one parent. Reusing rootView means first removing it from the
        // container it was attached to last time, or attaching it again throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Sets up the title bar, registers the broadcast receiver and installs the keyboard watchers.
     * It runs after onCreateView, so footer views such as messageEditText already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topRightView = LayoutInflater.from(getActivity()).inflate(
                R.layout.top_right_view, null);
        // Queued ahead of any cart reload. AsyncTask.execute runs tasks one after another on the
        // default serial executor, so allCoupons is loaded before reload tasks queued later filter
        // it.
        new LoadCouponsTask().execute();
        TitleBar titleBar = getTitleBar();
        titleBar.setLogo(R.drawable.title_gouwu);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        titleBar.addCenterView(topRightView);
        scanButton = (ImageView) topRightView
                .findViewById(R.id.right_btn_saosao);
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks before reading the scanned
                // text.
                Intent intent = createStoreIntent();
                intent.putExtra("type", "shop_cart");
                intent.setClass(context, CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        orderLinkText = (TextView) topRightView.findViewById(R.id.myprize_tv);
        orderLinkText.setText(getString(R.string.dingdan));
        orderLinkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntent();
                intent.setClass(context, MemberOrderActivity.class);
                startActivity(intent);
            }
        });
        titleBar.hideRightLayout();
        titleBar.setTitleTextColor(getActivity().getString(R.string.gouwuche), Color.rgb(0, 0, 0));
        // Registered on the activity context here and unregistered in onDestroy. The
        // refreshShopList action is also sent by this fragment, so its own broadcasts come back
        // here and reload the address and cart.
        receiverFilter = new IntentFilter();
        receiverFilter
                .addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
        receiverFilter
                .addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
        receiverFilter.addAction("cnt.action.refreshStore");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DeleteCoupons");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess");
        receiverFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left");

        context.registerReceiver(actionReceiver, receiverFilter);
        messageEditText
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {

                                int heightDiff = messageEditText.getRootView()
                                        .getHeight() - messageEditText.getHeight();
                                if (heightDiff > 100) {
                                    Log.v("", "");
                                } else {
                                    Log.v("", "");
                                }
                            }
                        });

        // This listener fires on every layout pass of the whole window, not only for this
        // fragment's views.
        decorView = getActivity().getWindow().getDecorView();
        //拿到屏幕的根布局
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                // 获得可视区域的坐标
                                decorView
                                        .getWindowVisibleDisplayFrame(r);

                                // The visible frame excludes the area the keyboard covers. If the
                                // root is more than 100 pixels taller than the frame's bottom, the
                                // keyboard counts as open and the tabs are hidden. Example: root
                                // 1920, visible bottom 1100, difference 820, so the tabs are
                                // hidden.
                                int heightDiff = decorView.getRootView()
                                        .getHeight() - r.bottom;
                                // 高度差大于100视为软键盘弹出
                                if (heightDiff > 100) {
                                    MainActivity.getInstance().hideTabs();
                                } else {
                                    MainActivity.getInstance().showTabs();
                                }
                            }
                        });
    }

    /**
     * Handles the scanner started with request code 1. The scanned text is looked up as a goods id
     * in this store, and the goods is added with quantity 1 when it is new or is present with
     * quantity 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            String result = data.getStringExtra("result"); // 扫码得到的结果
            if (!StringUtils2.isEmptyOrNull(result)) {
                // 从本地数据表中取出扫到的商品
                // A code that is no goods id (a link, a text code) looks up id 0, which no goods has.
                GoodsBean2 bo = GoodsDao
                        .getInstance()
                        .fetchOneGoodsByStoreAndId(getStoreId(),
                                StringUtils2.isNumeric(result) ? Long.valueOf(result) : 0);
                // notFound is 1 when the DAO had no row for the looked-up id.
                if (bo.notFound == 1) {
                    Toast.makeText(context, R.string.myzdrhsp, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Matches on goodsId against the in-memory cart list. The loop runs to the end
                    // even after a match.
                    boolean isOldGoods = false;
                    for (int i = 0; i < cartItems.size(); i++) {
                        if (cartItems.get(i).goodsId == bo.goodsId) {
                            isOldGoods = true;
                        }
                    }
                    //已在购物车中
                    if (isOldGoods) {
                        Toast.makeText(context, R.string.gwcyygsp, Toast.LENGTH_SHORT).show();
                        // A goods already listed with gouNum 0 is added again with quantity 1,
                        // just like a new one. With a positive count only the toast appears.
                        if (bo.gouNum == 0) {   //如果购买数量为0
                            // When addLocal returns false, the list and views stay unchanged.
                            if (ShopCartManager.getInstance().addLocal(bo, 1,
                                    context)) {
                                cartItems.add(bo);
                                // The reload replaces cartItems with a fresh DAO read, so the
                                // in-memory add above matters only until the task finishes.
                                new CartReloadTask().execute();
                                Intent refreshIntent = createStoreIntent();
                                refreshIntent
                                        .setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
                                context.sendBroadcast(refreshIntent);
                            }
                        }
                    } else {       //购物车中还没有这个商品
                        if (ShopCartManager.getInstance().addLocal(bo, 1,
                                context)) {
                            cartItems.add(bo);
                            new CartReloadTask().execute();
                            Intent refreshIntent = createStoreIntent();
                            refreshIntent
                                    .setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
                            context.sendBroadcast(refreshIntent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Undoes onActivityCreated and startPayment. It unregisters the receiver, stops any location
     * client and drops handler messages still queued under the fragment's what codes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering through getActivity() matches the registration, which was made on the same
        // activity stored in context.
        getActivity().unregisterReceiver(actionReceiver);

        if (null != locationClient) {
            locationClient.stop();
            locationClient = null;
        }

        messageHandler.removeMessages(MSG_POLL_PAY);
        messageHandler.removeMessages(MSG_ORDER_CREATE);
        messageHandler.removeMessages(MSG_ALIPAY);
        messageHandler.removeMessages(MSG_ALIPAY_RESULT);
        messageHandler.removeMessages(MSG_QUERY_PAY);

        messageHandler.removeMessages(MSG_PAY_CHECK);
        // R.id.jiesuan_bt also serves as the what code of the order submission reply, so it is
        // removed like the others.
        messageHandler.removeMessages(R.id.jiesuan_bt);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the address and cart every time the fragment resumes, so choices made in other
     * activities, such as a new address, show up.
     */
    @Override
    public void onResume() {
        refreshAddress();
        // syncGoodsNum returns true when it changed a count. Only then is the adapter redrawn,
        // ahead of the full reload.
        if (ShopCartManager.getInstance().syncGoodsNum(cartItems)) {
            goodsAdapter.notifyDataSetChanged();
        }
        reloadCart(); //重新读取购物车并刷新
        super.onResume();
    }

    /**
     * Coupons are reloaded on every visibility change, whether the page is shown or hidden. The
     * cart is reloaded only when the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new LoadCouponsTask().execute();
        if (isVisibleToUser) {
            if (ShopCartManager.getInstance().syncGoodsNum(cartItems)) {
                goodsAdapter.notifyDataSetChanged();
            }
            reloadCart();
        }
    }

    /**
     * Finds the views, creates the cart adapter over cartItems, attaches the header and footers,
     * and wires the checkout, item and coupon listeners. Header and footer setup fill many fields
     * that the reload tasks use, so this must run before any reload finishes.
     */
    private void initViews() {
        TextView priceText02 = (TextView) rootView.findViewById(R.id.price_tag);
        priceText02.setText(AccountManager2.getInstance().getCurrencySymbol());
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_gouwu_iv);
        checkoutBottomLayout = (RelativeLayout) rootView.findViewById(R.id.jiesuan_bottom_rl_gouwu);
        // A click listener, even an empty one, makes the bar clickable, so taps on it are consumed
        // and do not reach views behind it.
        checkoutBottomLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );
        addressEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.coupons_bg_rl);
        checkoutButton = (TextView) rootView.findViewById(R.id.jiesuan_bt);
        totalPriceText = (TextView) rootView.findViewById(R.id.all_price);
        // First read of the threshold. Later reads happen only on the refreshStore broadcast.
        cartTotal = Double.valueOf(AccountManager2.getInstance().calculateDeliveryFee());
        cartItems = new ArrayList<GoodsBean2>();
        goodsListView = (ListView) rootView.findViewById(R.id.sales_list);
        shopNumText = (TextView) rootView.findViewById(R.id.shop_num);
        goodsAdapter = new GoodsListAdapter(getStoreId(), context, "shopcart");
        // The header goes in before the footers, and both before setAdapter below, so the list
        // wraps them around the goods rows.
        addListHeader(goodsListView);
        initFooterView();
        goodsListView.setAdapter(null);
        // A second footer from activity_empty, placed after the one added by initFooterView.
        goodsListView.addFooterView(LayoutInflater.from(context).inflate(R.layout.activity_empty, null));
        // The adapter and cartItems share one list object until a reload task replaces both.
        goodsAdapter.setGoodsList(cartItems);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setFocusable(false);
        bottomView = rootView.findViewById(R.id.jiesuan_bottom_view);

        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                int goodsIndex = position - 1; // 列表第一项是头部
                // Position 0 is the header and positions past the goods are footers. Both only
                // trigger a reload. Example: with 3 goods, position 4 is the first footer,
                // goodsIndex is 3, which is out of range.
                if (cartItems == null || goodsIndex < 0 || goodsIndex >= cartItems.size()) {
                    reloadCart();
                    return;
                }


                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsBean",
                        (Serializable) cartItems.get(goodsIndex));
                Intent intent = createStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context,
                        GoodsDetailActivity.class);
                startActivity(intent);
            }
        });


        checkoutButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A checkout event is recorded with the store and member ids before any
                        // check runs.
                        DataCollection.getInstance()
                                .eventCollect(
                                        1,
                                        null,
                                        "" + userManager.getStoreId(),
                                        ""
                                                + chatManager.getMemberId(),
                                        (Activity) context);
                        // Checks run in order: empty cart, missing address, then overseas id
                        // fields. The first that fails shows its toast and ends the click.
                        if (ShopCartManager.getInstance().getTotalNum() == 0) {
                            Toast.makeText(context, R.string.dqdgmslwlwfgm,
                                    Toast.LENGTH_SHORT).show();
                        } else if (noAddressText.getVisibility() == View.VISIBLE) {
                            Toast.makeText(context, R.string.qtjdz, Toast.LENGTH_SHORT).show();

                        } else {
                            List<String> imgList;//图片链接列表

                            boolean isAbroad = false;//是否含有海外商品
                            //遍历购物车，去掉数量为0的商品
                            for (int i = 0; i < cartItems.size(); i++) {
                                GoodsBean2 item = cartItems.get(i);
                                // Only overseas goods with a positive quantity make the id and
                                // name fields required.
                                if (item.isAbroad == 1 && item.gouNum > 0)
                                    isAbroad = true;
                                if (item.gouNum <= 0) {
                                    // After removing index i, the next item slides into slot i, so
                                    // i-- keeps it from being skipped. Items with quantity 0 or
                                    // less drop out of the list that startPayment submits.
                                    cartItems.remove(i);
                                    i--;
                                } else {
                                    // Image URLs are parsed from the item's stored JSON. A parse
                                    // failure is only logged, and the item stays in the cart.
                                    try {
                                        cartItems.get(i).imageUrls = cartItems
                                                .get(i)
                                                .parseImageUrls();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (cartItems.get(i).imageUrls.size() != 0)
                                        imgList = cartItems.get(i).imageUrls;
                                }
                            }
                            // Read on every checkout so startPayment sends the current field
                            // contents. They are required only when overseas goods are present.
                            idCard = idCardEdit.getText().toString().trim();
                            trueName = trueNameEdit.getText().toString().trim();
                            if (isAbroad == true) {
                                //含海外商品时，身份证号和姓名必须填写
                                if (StringUtils2.isEmptyOrNull(idCard) || StringUtils2.isEmptyOrNull(trueName)) {
                                    Toast.makeText(context, getString(R.string.hwgxx),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Payable amount after coupon and balance, read back from the
                            // displayed text and scaled to cents. For example, 12.30 becomes 1230
                            // and 0.00 becomes 0.
                            int price = (int) (Double.valueOf(totalPriceText
                                    .getText().toString()) * 100);//应付金额转换为分
                            // Nothing is left to pay, so no pay dialog is shown. With some balance
                            // applied the order is a balance payment, type 3; otherwise it is cash
                            // on delivery, type 0.
                            if (price == 0) { //无需在线支付
                                MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                                if (discountAmount > 0) {
                                    startPayment(3, ""); // 余额支付
                                } else {
                                    startPayment(0, "");
                                }
                                return;
                            }
                            // Any amount left to pay goes through the pay type chooser, whose rows
                            // call startPayment themselves.
                            showPayChoiceDialog();
                        }
                    }
                });

        couponsLayout = (RelativeLayout) rootView.findViewById(R.id.coupons_rl);
        allCoupons = new ArrayList<CouponInfo>();
        couponList = new ArrayList<CouponInfo>();
        selectedCoupon = null;
        couponListView = (ListView) rootView.findViewById(R.id.list_coupons);
        couponAdapter = new SelectCouponsAdapter(context, couponList);
        couponListView.setAdapter(couponAdapter);
        // Tapping the chosen coupon again clears the choice, and tapping another one selects it.
        // Coupon text, totals and the checkout button are then recomputed inline with the same
        // arithmetic the reload tasks use, and the panel slides away.
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                addressEmptyLayout.setVisibility(View.GONE);
                if (couponAdapter.selectedPosition == position) {
                    selectedCoupon = null;
                    couponAdapter.selectedPosition = -1;
                    couponAdapter.notifyDataSetChanged();
                } else {
                    selectedCoupon = couponList.get(position);
                    couponAdapter.selectedPosition = position;
                    couponAdapter.notifyDataSetChanged();
                }


                // Built as count/price and split again below: index 0 is the item count, index 1
                // the cart price.
                String cartSummary = ShopCartManager.getInstance()
                        .getTotalNum()
                        + "/"
                        + ShopCartManager.getInstance()
                        .getTotalPrice();

                double cartPrice = 0.0;

                if (!StringUtils2.isEmptyOrNull(cartSummary)) {
                    String[] cartInfo = cartSummary.split("/");
                    cartPrice = Double.valueOf(cartInfo[1]);

                    synchronized (getActivity()) {
                        if (selectedCoupon != null) { //选择了优惠券
                            couponInfoLayout.setVisibility(View.VISIBLE);
                            // A limitMoney above 0 picks the text that names a spending threshold;
                            // otherwise the text without one is used.
                            if (selectedCoupon.limitMoney > 0) {
                                couponsText.setText(MessageFormat.format(getActivity().getString(R.string.m_j_ydbhcx),
                                        selectedCoupon.limitMoney, selectedCoupon.couponsMoney, AccountManager2.getInstance().getCurrencyUnit()));
                            } else {
                                couponsText.setText(MessageFormat.format(getActivity().getString(R.string.lj_ydbhcx),
                                        selectedCoupon.couponsMoney, AccountManager2.getInstance().getCurrencyUnit()));
                            }
                            //最低消费金额小于优惠金额
                            if (selectedCoupon.limitMoney < selectedCoupon.couponsMoney) {
                                // When the coupon is worth more than its threshold, the deduction
                                // is capped by the price of goods in the coupon's classes.
                                // Example: cart 50, coupon worth 20 with limit 10, eligible goods
                                // 15. Since 15 is not above 20, 15 comes off and 35 remains. With
                                // eligible goods of 30, the full 20 comes off and 30 remains.
                                String goodsSummary = ShopDao.getInstance()
                                        .getCartSummary(getStoreId(), selectedCoupon.getLimitClasses());
                                Double goodsPrice = 0.0;
                                if (!StringUtils2
                                        .isEmptyOrNull(goodsSummary)) {
                                    String[] goodsInfo = goodsSummary
                                            .split("/");
                                    goodsPrice = Double
                                            .valueOf(goodsInfo[1]);
                                }

                                if (goodsPrice > selectedCoupon.couponsMoney) {
                                    if (cartPrice > selectedCoupon.couponsMoney) {
                                        cartPrice = cartPrice
                                                - selectedCoupon.couponsMoney;
                                    } else {
                                        cartPrice = 0.0;
                                    }
                                } else {
                                    cartPrice = cartPrice
                                            - goodsPrice;
                                    if (cartPrice < 0.0) {
                                        cartPrice = 0.0;
                                    }
                                }
                            } else {
                                // Otherwise the full coupon amount comes off, never below 0. Cart
                                // 50 with 20 off gives 30; cart 15 gives 0.
                                if (cartPrice > selectedCoupon.couponsMoney) {
                                    cartPrice = cartPrice
                                            - selectedCoupon.couponsMoney;
                                } else {
                                    cartPrice = 0.0;
                                }
                            }
                        } else {
                            // With no coupon chosen, the row shows a prompt only if some coupon is
                            // usable.
                            if (couponList.size() > 0) {
                                couponsText
                                        .setText(getString(R.string.kykyyhqk));
                            }

                        }
                    }

                    shopNumText.setText(cartInfo[0]);

                    double priceUFinal = cartPrice;
                    // Balance covers as much of the price as it can. With 40 available and a price
                    // of 35, discountAmount is 35 and 0 is left to pay. With 30 available,
                    // discountAmount is 30 and 5 is left.
                    if ((AccountManager2.getInstance().getPlatformBalance()
                            + AccountManager2.getInstance()
                            .getBalance()) > cartPrice) {
                        discountAmount = cartPrice; //余额足够时全部用余额抵扣
                        priceUFinal = priceUFinal - discountAmount;
                        // setText on balanceEdit runs its TextWatcher at once, while
                        // totalPriceText still holds the old amount. The watcher assigns
                        // discountAmount again before the lines below read it.
                        balanceEdit.setText(String.valueOf(priceFormat
                                .format(discountAmount)));
                        balanceText
                                .setText(String
                                        .valueOf(priceFormat
                                                .format(AccountManager2
                                                        .getInstance()
                                                        .getPlatformBalance()
                                                        + AccountManager2
                                                        .getInstance()
                                                        .getBalance())));
                    } else {
                        discountAmount = AccountManager2.getInstance()
                                .getPlatformBalance()
                                + AccountManager2.getInstance().getBalance();
                        priceUFinal = priceUFinal
                                - discountAmount;
                        balanceEdit.setText(String
                                .valueOf(priceFormat
                                        .format(discountAmount)));
                        balanceText
                                .setText(String
                                        .valueOf(priceFormat
                                                .format(AccountManager2
                                                        .getInstance()
                                                        .getPlatformBalance()
                                                        + AccountManager2
                                                        .getInstance()
                                                        .getBalance())));
                    }
                    // totalPriceText now holds the payable amount in 0.00 form. Checkout and the
                    // pay requests read it back as the price.
                    totalPriceText.setText(priceFormat
                            .format(priceUFinal));

                    // priceUFinal plus discountAmount is the coupon-adjusted price. If cartTotal
                    // is above it, the button shows the difference and cannot be clicked. Example:
                    // cartTotal 20 and price 12 give a shortfall of 8.00.
                    if (cartTotal > (priceUFinal + discountAmount)) {
                        checkoutButton
                                .setText(MessageFormat.format(
                                        getActivity()
                                                .getString(
                                                        R.string.hc_ykqs)
                                        ,
                                        priceFormat
                                                .format(cartTotal
                                                        - priceUFinal
                                                        - discountAmount), AccountManager2.getInstance().getCurrencyUnit()));
                        checkoutButton.setClickable(false);
                    } else {
                        checkoutButton.setClickable(true);
                        checkoutButton
                                .setText(getString(R.string.qujiesuan));
                    }
                } else {
                    shopNumText.setText("0");
                    totalPriceText.setText("0.0");

                    checkoutButton.setClickable(false);
                    if (cartTotal == 0.0) {
                        checkoutButton
                                .setText(getString(R.string.qujiesuan));
                    } else {
                        checkoutButton
                                .setText(MessageFormat.format(
                                        getActivity()
                                                .getString(
                                                        R.string.hc_ykqs)
                                        ,
                                        priceFormat
                                                .format(cartTotal), AccountManager2.getInstance().getCurrencyUnit()));

                    }
                }

                // The panel becomes GONE only when the slide-out animation ends, so it stays
                // visible while animating.
                Animation hideAnim = AnimationUtils
                        .loadAnimation(
                                getActivity(),
                                R.anim.catslist_hide);
                hideAnim
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(
                                    Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(
                                    Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(
                                    Animation animation) {
                                couponsLayout
                                        .setVisibility(View.GONE);
                            }
                        });
                couponsLayout.startAnimation(hideAnim);
            }
        });
        // Tapping the panel itself closes it the same way, without changing the chosen coupon.
        couponsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addressEmptyLayout.setVisibility(View.GONE);
                Animation hideAnim = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.catslist_hide);
                hideAnim
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(
                                    Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(
                                    Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(
                                    Animation animation) {
                                couponsLayout
                                        .setVisibility(View.GONE);
                            }
                        });
                couponsLayout.startAnimation(hideAnim);
            }
        });
    }


    /**
     * Full reload through CartReloadTask: sellers, cart rows, usable coupons and every cart
     * section.
     */
    protected void reloadCart() {
        new CartReloadTask().execute();
    }


    // 重新筛选可用优惠券
    protected void reloadCoupons() {
        // Lighter than reloadCart. CouponFilterTask refilters coupons and recomputes the totals,
        // without reloading sellers or handing a new list to the goods adapter.
        new CouponFilterTask().execute();
    }


    /**
     * Builds the address header and keeps its views in fields for refreshAddress. The adapter is
     * cleared first because older ListView versions refuse addHeaderView while a plain adapter is
     * set.
     */
    private void addListHeader(ListView listView) {
        listView.setAdapter(null);
        View addHeader = LayoutInflater.from(context).inflate(
                R.layout.activity_head, null);
        memberNameText = (TextView) addHeader.findViewById(R.id.member_name_tv);
        memberTelText = (TextView) addHeader.findViewById(R.id.member_tel_tv);
        memberAddressText = (TextView) addHeader
                .findViewById(R.id.member_address_tv);
        addressLayout = (LinearLayout) addHeader.findViewById(R.id.address_ll);
        addressManager = AddressDao.getInstance();
        noAddressText = (TextView) addHeader.findViewById(R.id.address_no_tv);
        addressDetailLayout = (RelativeLayout) addHeader
                .findViewById(R.id.address_detail_rl);
        listView.addHeaderView(addHeader);
    }

    /**
     * Shows the address whose addressId equals the saved choice for this user. A saved value of 0,
     * an empty list or no matching id shows the no-address text instead, which checkout treats as
     * missing. The header click opens PersonAdressActivity in every case.
     */
    private void refreshAddress() {
        selectedAddress = new AddressBean();
        addressList = new ArrayList<AddressBean>();
        addressList = addressManager.getAddresses(String.valueOf(UserSession.getInstance()
                .getMemberId()));
        // getAddressPos is compared with addressId below, so it holds an address id, and 0 stands
        // for no choice.
        if (AddressPreference
                .getInstance(UserSession.getInstance().getUserName())
                .getAddressPos() == 0) {
            noAddressText.setVisibility(View.VISIBLE);
            addressDetailLayout.setVisibility(View.GONE);
        } else {
            if (addressList == null || addressList.size() == 0) {
                noAddressText.setVisibility(View.VISIBLE);
                addressDetailLayout.setVisibility(View.GONE);
            } else {
                boolean hasAddress = false;
                for (int i = 0; i < addressList
                        .size(); i++) {
                    if (addressList.get(i).addressId == AddressPreference
                            .getInstance(
                                    UserSession.getInstance()
                                            .getUserName())
                            .getAddressPos()) {
                        selectedAddress = addressList
                                .get(i);
                        hasAddress = true;
                        break;
                    }
                }
                if (!hasAddress) {
                    noAddressText.setVisibility(View.VISIBLE);
                    addressDetailLayout.setVisibility(View.GONE);
                } else {
                    noAddressText.setVisibility(View.GONE);
                    addressDetailLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Second pass fills the header texts. With addresses present and no saved choice, the
        // first address is copied into the texts. The first pass, however, left the detail layout
        // hidden and the no-address text shown, so checkout still asks for an address.
        if (addressList.size() == 0) {
            addressLayout.setVisibility(View.VISIBLE);
            addressLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            intent = createStoreIntentFor(
                                    context,
                                    PersonAdressActivity.class);
                            intent.putExtra("come", 1);
                            startActivity(intent);
                        }
                    });
        } else {
            if (AddressPreference
                    .getInstance(UserSession.getInstance().getUserName())
                    .getAddressPos() == 0) {
                selectedAddress = addressList.get(0);
            } else {
                boolean hasAddress = false;
                for (int i = 0; i < addressList
                        .size(); i++) {
                    if (addressList.get(i).addressId == AddressPreference
                            .getInstance(
                                    UserSession.getInstance()
                                            .getUserName())
                            .getAddressPos()) {
                        selectedAddress = addressList
                                .get(i);
                        hasAddress = true;
                        break;
                    }
                }
                // A saved id that no longer matches any address shows the no-address text.
                // selectedAddress then stays the empty bean, and its fields go into the texts
                // below.
                if (!hasAddress) {
                    noAddressText
                            .setVisibility(View.VISIBLE);
                    addressDetailLayout
                            .setVisibility(View.GONE);
                }
            }
            addressLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            intent = createStoreIntentFor(
                                    context,
                                    PersonAdressActivity.class);
                            intent.putExtra("come", 1);
                            startActivity(intent);
                        }
                    });
            memberNameText.setText(selectedAddress.memberName);
            memberTelText.setText(selectedAddress.memberTel);
            memberAddressText
                    .setText(selectedAddress.address);
        }
    }

    //重新加载购物车并刷新结算信息
    public class CartReloadTask extends
            AsyncTask<String, String, List<GoodsBean2>> {
        // The usable coupons and the chosen one are worked out here, off the UI thread, and handed to the list in onPostExecute.
        private List<CouponInfo> couponList = new ArrayList<CouponInfo>();
        /**
         * Snapshot of the choice, taken when the task is created on the UI thread. The task works
         * on this copy and publishes it in onPostExecute, so a choice made while it runs is
         * overwritten.
         */
        private CouponInfo selectedCoupon = MainGouWuFragment.this.selectedCoupon;

        /**
         * Runs off the UI thread and touches only DAOs and managers. It reloads sellers and cart
         * rows, filters allCoupons into this task's couponList, and decides whether the snapshot
         * coupon survives.
         */
        @Override
        protected List<GoodsBean2> doInBackground(String... params) {
            // Written from the background thread. createOrder reads it later to address the
            // sellers.
            cartGoodsList = SellerDao.getInstance()
                    .listActiveSellers(getStoreId());  //卖家列表
            List<GoodsBean2> cartItems = ShopDao.getInstance().fetchShops(getStoreId());//购物车中的商品
            if (couponList != null)
                couponList.clear();
            boolean selCouponUnexpired = false;
            // For each coupon, the price of cart goods in its limit classes decides whether it is
            // usable.
            for (int i = 0; i < allCoupons.size(); i++) {
                CouponInfo couponItem = allCoupons.get(i);
                // 读取满足条件的优惠券
                double cartSummary = 0.0;
                String goodsSummary = ShopDao
                        .getInstance().getCartSummary(getStoreId(),
                                couponItem.getLimitClasses());
                if (!StringUtils2
                        .isEmptyOrNull(goodsSummary)) {
                    String[] goodsInfo = goodsSummary
                            .split("/");
                    cartSummary = Double
                            .valueOf(goodsInfo[1]);
                }
                // A coupon is usable when its state is 0, some eligible goods are in the cart, and
                // either its endTime is later than now in seconds or limitTime is 0 with
                // createTime equal to endTime. The eligible price must also reach limitMoney, so a
                // limit of 30 with 25 of eligible goods leaves the coupon out.
                if (couponItem.state == 0
                        && cartSummary > 0.0
                        && (couponItem.endTime > (System
                        .currentTimeMillis() / 1000) || (couponItem.limitTime == 0 && couponItem.createTime == couponItem.endTime))) {
                    if (cartSummary >= couponItem.limitMoney) {
                        couponList.add(couponItem);
                        if (selectedCoupon != null
                                && couponItem.couponsId == selectedCoupon.couponsId) {
                            selCouponUnexpired = true;
                        }
                    }
                }
            }

            // A chosen coupon that failed the filter is dropped here.
            if (!selCouponUnexpired) {
                if (selectedCoupon != null) {
                    selectedCoupon = null;
                }
            }

            // With a coupon still chosen, the price of its eligible goods is checked again against
            // limitMoney below.
            double cartSummary = 0.0;
            if (selectedCoupon != null) {
                String goodssummary = ShopDao.getInstance().getCartSummary(getStoreId(), selectedCoupon.getLimitClasses());
                if (!StringUtils2.isEmptyOrNull(goodssummary)) {
                    cartSummary = Double.valueOf(goodssummary.split("/")[1]);
                }

            } else {
                String goodsummary = ShopCartManager.getInstance().getTotalNum() + "/" + ShopCartManager.getInstance().getTotalPrice();
                if (!StringUtils2.isEmptyOrNull(goodsummary)) {
                    cartSummary = Double.valueOf(goodsummary.split("/")[1]);
                }
            }

            sortCoupons(couponList); //优惠券列表排序
            if (selectedCoupon != null
                    && cartSummary >= selectedCoupon.limitMoney) {
            } else {
                selectedCoupon = null;
            }

            return sortCartItems(cartItems); // 购物车商品按分类排序
        }

        /**
         * Back on the UI thread, this publishes cartItems, couponList and selectedCoupon, then
         * sets the visibility of every cart section and the totals. An empty read hides every
         * section and shows the empty image.
         */
        @Override
        protected void onPostExecute(List<GoodsBean2> result) {
            // cartItems now refers to the DAO's list, the same object handed to goodsAdapter
            // below, so removals at checkout change the adapter's data too.
            cartItems = result;
            MainGouWuFragment.this.couponList = couponList;
            MainGouWuFragment.this.selectedCoupon = selectedCoupon;
            // Clearing selectedPosition stops the coupon list from highlighting a coupon that is
            // no longer chosen.
            if (selectedCoupon == null)
                couponAdapter.selectedPosition = -1;
            couponAdapter.coupons = couponList;
            couponAdapter.notifyDataSetChanged();
            // The coupon row is hidden only when no coupon is chosen and none is usable.
            if (selectedCoupon == null && couponList.size() <= 0) {
                couponInfoLayout
                        .setVisibility(View.GONE);
            } else {
                couponInfoLayout
                        .setVisibility(View.VISIBLE);
            }

            if (result == null || result.size() <= 0) {
                goodsListView.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                balanceInfoLayout.setVisibility(View.GONE);
                deliveryModeLayout.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                checkoutBottomLayout
                        .setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                couponInfoLayout
                        .setVisibility(View.GONE);

            } else {
                boolean isAbroad = false;
                for (int i = 0; i < result.size(); i++) {
                    GoodsBean2 item = result.get(i);
                    // The overseas check runs before the off-shelf check, so an off-shelf overseas
                    // item still counts toward showing the id fields.
                    if (item.isAbroad == 1
                            && item.gouNum > 0)
                        isAbroad = true;
                    // Items with goodsState 0 are announced in a toast, saved back with quantity 0
                    // and dropped from the list. i-- keeps the next item from being skipped.
                    if (item.goodsState == 0) {
                        Toast.makeText(
                                context,
                                item.goodsName
                                        + " "
                                        + getString(R.string.yixiajia),
                                Toast.LENGTH_SHORT)
                                .show();
                        item.gouNum = 0;
                        ShopDao.getInstance().addGoods(
                                item);
                        result.remove(i);
                        i--;
                    }
                }
                if (isAbroad == true) {
                    idCardLayout
                            .setVisibility(View.VISIBLE);
                    idCardView
                            .setVisibility(View.VISIBLE);
                    trueNameLayout
                            .setVisibility(View.VISIBLE);
                    trueNameView
                            .setVisibility(View.VISIBLE);
                } else {
                    idCardLayout
                            .setVisibility(View.GONE);
                    idCardView
                            .setVisibility(View.GONE);
                    trueNameLayout
                            .setVisibility(View.GONE);
                    trueNameView
                            .setVisibility(View.GONE);
                }
                // Rechecked after removals, because the list empties when every item was off the
                // shelf.
                if (result.size() > 0) {
                    emptyImage.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    checkoutBottomLayout
                            .setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    goodsListView.setVisibility(View.VISIBLE);
                    goodsAdapter.setGoodsList(result);
                    goodsAdapter.notifyDataSetChanged();
                    messageLayout.setVisibility(View.VISIBLE);
                    balanceInfoLayout.setVisibility(View.VISIBLE);// 显示余额部分
                    deliveryModeLayout.setVisibility(View.VISIBLE);// 显示配送方式
                    balanceView.setVisibility(View.VISIBLE);
                    String cartSummary = ShopCartManager
                            .getInstance()
                            .getTotalNum()
                            + "/"
                            + ShopCartManager
                            .getInstance()
                            .getTotalPrice();

                    double cartPrice = 0.0;

                    if (!StringUtils2
                            .isEmptyOrNull(cartSummary)) {
                        String[] cartInfo = cartSummary
                                .split("/");
                        cartPrice = Double
                                .valueOf(cartInfo[1]);

                        synchronized (getActivity()) {
                            // Same coupon arithmetic as the coupon click handler: the deduction is
                            // capped by the eligible goods price when the coupon is worth more
                            // than its limit, and the price never goes below 0.
                            if (selectedCoupon != null) { // 如果选定了优惠券
                                couponInfoLayout
                                        .setVisibility(View.VISIBLE);
                                if (selectedCoupon.limitMoney > 0) {
                                    couponsText.setText(MessageFormat.format(getActivity().getString(R.string.m_j_ydbhcx),
                                            selectedCoupon.limitMoney, selectedCoupon.couponsMoney, AccountManager2.getInstance().getCurrencyUnit()));
                                } else {
                                    couponsText.setText(MessageFormat.format(getActivity().getString(R.string.lj_ydbhcx),
                                            selectedCoupon.couponsMoney, AccountManager2.getInstance().getCurrencyUnit()));
                                }

                                if (selectedCoupon.limitMoney < selectedCoupon.couponsMoney) {  //如果最小使用消费金额小于优惠金额
                                    String goodsSummary = ShopDao.getInstance().getCartSummary(getStoreId(), selectedCoupon.getLimitClasses());
                                    Double goodsPrice = 0.0;
                                    if (!StringUtils2.isEmptyOrNull(goodsSummary)) {
                                        String[] goodsInfo = goodsSummary
                                                .split("/");
                                        goodsPrice = Double
                                                .valueOf(goodsInfo[1]);
                                    }

                                    if (goodsPrice > selectedCoupon.couponsMoney) {
                                        if (cartPrice > selectedCoupon.couponsMoney) {
                                            cartPrice = cartPrice
                                                    - selectedCoupon.couponsMoney;
                                        } else {
                                            cartPrice = 0.0;
                                        }
                                    } else {
                                        cartPrice = cartPrice
                                                - goodsPrice;
                                        if (cartPrice < 0.0) {
                                            cartPrice = 0.0;
                                        }
                                    }
                                } else {
                                    if (cartPrice > selectedCoupon.couponsMoney) {
                                        cartPrice = cartPrice
                                                - selectedCoupon.couponsMoney;
                                    } else {
                                        cartPrice = 0.0;
                                    }
                                }

                            } else {
                                if (couponList.size() > 0) {
                                    couponsText
                                            .setText(getString(R.string.kykyyhqk));
                                }

                            }
                        }

                        shopNumText.setText(MessageFormat.format("", cartInfo[0]));

                        double priceUFinal = cartPrice;
                        // Balance covers as much of the adjusted price as it can, so priceUFinal
                        // becomes 0 or the part the balance cannot pay.
                        if ((AccountManager2.getInstance()
                                .getPlatformBalance()
                                + AccountManager2.getInstance()
                                .getBalance()) > cartPrice) {
                            discountAmount = cartPrice;
                            priceUFinal = priceUFinal
                                    - discountAmount;
                            // This setText runs the balanceEdit watcher at once, before
                            // totalPriceText is updated below.
                            balanceEdit
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(discountAmount)));
                            balanceText
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(AccountManager2
                                                            .getInstance()
                                                            .getPlatformBalance()
                                                            + AccountManager2
                                                            .getInstance()
                                                            .getBalance())));
                        } else {
                            discountAmount = AccountManager2
                                    .getInstance()
                                    .getPlatformBalance()
                                    + AccountManager2
                                    .getInstance()
                                    .getBalance();
                            priceUFinal = priceUFinal
                                    - discountAmount;
                            balanceEdit
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(discountAmount)));
                            balanceText
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(AccountManager2
                                                            .getInstance()
                                                            .getPlatformBalance()
                                                            + AccountManager2
                                                            .getInstance()
                                                            .getBalance())));

                        }
                        totalPriceText.setText(priceFormat
                                .format(priceUFinal));
                        // Coupon-adjusted price below cartTotal: the button shows the shortfall
                        // and is unclickable, as in the coupon click handler.
                        if (cartTotal > (priceUFinal + discountAmount)) {
                            checkoutButton
                                    .setText(MessageFormat
                                            .format(getActivity()
                                                            .getString(R.string.hc_ykqs)
                                                    ,
                                                    priceFormat
                                                            .format(cartTotal
                                                                    - priceUFinal
                                                                    - discountAmount), AccountManager2.getInstance().getCurrencyUnit()));
                            checkoutButton.setClickable(false);
                        } else {
                            checkoutButton.setClickable(true);
                            checkoutButton
                                    .setText(getString(R.string.qujiesuan));
                        }
                    } else {
                        shopNumText
                                .setText(MessageFormat
                                        .format("",
                                                0));
                        totalPriceText.setText("0.0");

                        checkoutButton.setClickable(false);
                        if (cartTotal == 0.0) {
                            checkoutButton
                                    .setText(context
                                            .getString(R.string.qujiesuan));
                        } else {
                            checkoutButton
                                    .setText(MessageFormat
                                            .format(getActivity()
                                                            .getString(R.string.hc_ykqs)
                                                    ,
                                                    priceFormat
                                                            .format(cartTotal), AccountManager2.getInstance().getCurrencyUnit()));

                        }
                    }
                } else {
                    // Every item was off the shelf, so the same empty layout as for an empty read
                    // is shown.
                    goodsListView
                            .setVisibility(View.GONE);
                    messageLayout
                            .setVisibility(View.GONE);
                    balanceInfoLayout
                            .setVisibility(View.GONE);
                    deliveryModeLayout
                            .setVisibility(View.GONE);
                    balanceView
                            .setVisibility(View.GONE);
                    emptyLayout
                            .setVisibility(View.GONE);
                    emptyImage
                            .setVisibility(View.VISIBLE);
                    checkoutBottomLayout
                            .setVisibility(View.GONE);
                    bottomView
                            .setVisibility(View.GONE);
                    couponInfoLayout
                            .setVisibility(View.GONE);
                }
            }
            super.onPostExecute(result);
        }

    }

    //重新筛选可用优惠券并刷新结算信息
    public class CouponFilterTask extends
            AsyncTask<String, String, List<GoodsBean2>> {
        // The usable coupons and the chosen one are worked out here, off the UI thread, and handed to the list in onPostExecute.
        private List<CouponInfo> couponList = new ArrayList<CouponInfo>();
        /**
         * Snapshot of the choice at creation time, published again in onPostExecute.
         */
        private CouponInfo selectedCoupon = MainGouWuFragment.this.selectedCoupon;

        /**
         * Same coupon filter as CartReloadTask, but sellers are not reloaded and the cart list
         * comes back in DAO order, not sorted by category.
         */
        @Override
        protected List<GoodsBean2> doInBackground(String... params) {
            List<GoodsBean2> cartItems = ShopDao.getInstance().fetchShops(getStoreId());
            if (couponList != null)
                couponList.clear();

            boolean selCouponUnexpired = false;
            // 检查优惠券的使用情况
            for (int i = 0; i < allCoupons.size(); i++) {
                CouponInfo couponItem = allCoupons.get(i);
                double cartSummary = 0.0;
                String goodsSummary = ShopDao
                        .getInstance().getCartSummary(getStoreId(),
                                couponItem.getLimitClasses());
                if (!StringUtils2
                        .isEmptyOrNull(goodsSummary)) {
                    String[] goodsInfo = goodsSummary
                            .split("/");
                    cartSummary = Double
                            .valueOf(goodsInfo[1]);
                }


                if (couponItem.state == 0
                        && cartSummary > 0.0
                        && (couponItem.endTime > (System
                        .currentTimeMillis() / 1000) || (couponItem.limitTime == 0 && couponItem.createTime == couponItem.endTime))) {
                    if (cartSummary >= couponItem.limitMoney) {
                        couponList.add(couponItem);

                        if (selectedCoupon != null
                                && couponItem.couponsId == selectedCoupon.couponsId) {
                            selCouponUnexpired = true;
                        }
                    }
                }
            }

            if (!selCouponUnexpired) { //选定的优惠券已不可用
                if (selectedCoupon != null) {
                    selectedCoupon = null;
                }
            }
            // 选定的优惠卷适用商品的总金额
            double cartSummary = 0.0;
            if (selectedCoupon != null) {
                String goodssummary = ShopDao.getInstance().getCartSummary(getStoreId(), selectedCoupon.getLimitClasses());
                if (!StringUtils2.isEmptyOrNull(goodssummary)) {
                    cartSummary = Double.valueOf(goodssummary.split("/")[1]);
                }
            }
            sortCoupons(couponList);
            if (selectedCoupon != null
                    && cartSummary >= selectedCoupon.limitMoney) {
            } else {
                selectedCoupon = null;
            }
            return cartItems;
        }

        /**
         * Updates the coupons, id fields and bottom bar. Unlike CartReloadTask, it neither hands
         * the list to goodsAdapter nor changes the goods list, message, balance or delivery
         * sections.
         */
        @Override
        protected void onPostExecute(List<GoodsBean2> result) {
            cartItems = result;
            MainGouWuFragment.this.couponList = couponList;
            MainGouWuFragment.this.selectedCoupon = selectedCoupon;
            if (selectedCoupon == null)
                couponAdapter.selectedPosition = -1;
            if (selectedCoupon == null && couponList.size() <= 0) {
                couponInfoLayout.setVisibility(View.GONE);
            } else {
                couponInfoLayout.setVisibility(View.VISIBLE);
            }
            couponAdapter.coupons = couponList;
            couponAdapter.notifyDataSetChanged();
            if (result != null && result.size() > 0) {
                boolean isAbroad = false;
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).isAbroad == 1
                            && result.get(i).gouNum > 0)
                        isAbroad = true;
                    if (result.get(i).goodsState == 0) {
                        Toast.makeText(
                                context,
                                result.get(i).goodsName
                                        + " "
                                        + getString(R.string.yixiajia),
                                Toast.LENGTH_SHORT)
                                .show();
                        result.get(i).gouNum = 0;
                        ShopDao.getInstance().addGoods(
                                result.get(i));
                        result.remove(i);
                        i--;
                    }
                }
                if (isAbroad == true) {
                    idCardLayout
                            .setVisibility(View.VISIBLE);
                    idCardView
                            .setVisibility(View.VISIBLE);
                    trueNameLayout
                            .setVisibility(View.VISIBLE);
                    trueNameView
                            .setVisibility(View.VISIBLE);
                } else {
                    idCardLayout
                            .setVisibility(View.GONE);
                    idCardView
                            .setVisibility(View.GONE);
                    trueNameLayout
                            .setVisibility(View.GONE);
                    trueNameView
                            .setVisibility(View.GONE);
                }
                if (result.size() > 0) {
                    checkoutBottomLayout
                            .setVisibility(View.VISIBLE);
                    bottomView
                            .setVisibility(View.VISIBLE);
                    String cartSummary = ShopCartManager
                            .getInstance()
                            .getTotalNum()
                            + "/"
                            + ShopCartManager
                            .getInstance()
                            .getTotalPrice();

                    double cartPrice = 0.0;

                    if (!StringUtils2
                            .isEmptyOrNull(cartSummary)) {
                        String[] cartInfo = cartSummary
                                .split("/");
                        cartPrice = Double
                                .valueOf(cartInfo[1]);

                        // Same coupon deduction and balance split as in the other two places these
                        // totals are computed.
                        if (selectedCoupon != null) {
                            couponInfoLayout.setVisibility(View.VISIBLE);
                            if (selectedCoupon.limitMoney > 0) {
                                couponsText.setText(MessageFormat.format(getActivity().getString(R.string.m_j_ydbhcx),
                                        selectedCoupon.limitMoney, selectedCoupon.couponsMoney, AccountManager2.getInstance().getCurrencyUnit()));
                            } else {
                                couponsText.setText(MessageFormat.format(getActivity().getString(R.string.lj_ydbhcx),
                                        selectedCoupon.couponsMoney, AccountManager2.getInstance().getCurrencyUnit()));
                            }
                            if (selectedCoupon.limitMoney < selectedCoupon.couponsMoney) {
                                String goodsSummary = ShopDao
                                        .getInstance().getCartSummary(
                                                getStoreId(),
                                                selectedCoupon.getLimitClasses()
                                        );
                                Double goodsPrice = 0.0;
                                if (!StringUtils2
                                        .isEmptyOrNull(goodsSummary)) {
                                    String[] goodsInfo = goodsSummary
                                            .split("/");
                                    goodsPrice = Double
                                            .valueOf(goodsInfo[1]);
                                }

                                if (goodsPrice > selectedCoupon.couponsMoney) {
                                    if (cartPrice > selectedCoupon.couponsMoney) {
                                        cartPrice = cartPrice
                                                - selectedCoupon.couponsMoney;
                                    } else {
                                        cartPrice = 0.0;
                                    }
                                } else {
                                    cartPrice = cartPrice
                                            - goodsPrice;
                                    if (cartPrice < 0.0) {
                                        cartPrice = 0.0;
                                    }
                                }
                            } else {
                                if (cartPrice > selectedCoupon.couponsMoney) {
                                    cartPrice = cartPrice
                                            - selectedCoupon.couponsMoney;
                                } else {
                                    cartPrice = 0.0;
                                }
                            }
                        } else {
                            if (couponList.size() > 0) {
                                couponsText
                                        .setText(getString(R.string.kykyyhqk));
                            }

                        }
                        shopNumText
                                .setText(MessageFormat
                                        .format(
                                                "",
                                                cartInfo[0]));
                        double priceUFinal = cartPrice;
                        if ((AccountManager2.getInstance()
                                .getPlatformBalance()
                                + AccountManager2.getInstance()
                                .getBalance()) > cartPrice) {
                            discountAmount = cartPrice;
                            priceUFinal = priceUFinal
                                    - discountAmount;
                            // As in the other tasks, this setText runs the balance watcher before
                            // totalPriceText gets its new value.
                            balanceEdit
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(discountAmount)));
                            balanceText
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(AccountManager2
                                                            .getInstance()
                                                            .getPlatformBalance()
                                                            + AccountManager2
                                                            .getInstance()
                                                            .getBalance())));
                        } else {
                            discountAmount = AccountManager2
                                    .getInstance()
                                    .getPlatformBalance()
                                    + AccountManager2
                                    .getInstance()
                                    .getBalance();
                            priceUFinal = priceUFinal
                                    - discountAmount;
                            balanceEdit
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(discountAmount)));
                            balanceText
                                    .setText(String
                                            .valueOf(priceFormat
                                                    .format(AccountManager2
                                                            .getInstance()
                                                            .getPlatformBalance()
                                                            + AccountManager2
                                                            .getInstance()
                                                            .getBalance())));
                        }

                        totalPriceText.setText(priceFormat
                                .format(priceUFinal));

                        if (cartTotal > (priceUFinal + discountAmount)) {
                            checkoutButton
                                    .setText(MessageFormat
                                            .format(getActivity()
                                                            .getString(R.string.hc_ykqs)
                                                    ,
                                                    priceFormat
                                                            .format(cartTotal
                                                                    - priceUFinal
                                                                    - discountAmount), AccountManager2.getInstance().getCurrencyUnit()));
                            checkoutButton.setClickable(false);
                        } else {
                            checkoutButton.setClickable(true);
                            checkoutButton
                                    .setText(getString(R.string.qujiesuan));
                        }
                    } else {
                        shopNumText
                                .setText(MessageFormat
                                        .format("", 0));
                        totalPriceText.setText("0.0");

                        checkoutButton.setClickable(false);
                        if (cartTotal == 0.0) {
                            checkoutButton
                                    .setText(getString(R.string.qujiesuan));
                        } else {
                            checkoutButton
                                    .setText(MessageFormat
                                            .format(getActivity()
                                                            .getString(R.string.hc_ykqs)
                                                    ,
                                                    priceFormat
                                                            .format(cartTotal), AccountManager2.getInstance().getCurrencyUnit()));

                        }
                    }
                } else {
                    // Every item was off the shelf: totals go to zero and the bottom bar is
                    // hidden, while the goods list is left as it was.
                    shopNumText.setText(MessageFormat
                            .format("", 0));
                    totalPriceText.setText("0.0");
                    checkoutBottomLayout
                            .setVisibility(View.GONE);
                    bottomView
                            .setVisibility(View.GONE);
                }
            } else {
                // The DAO returned no rows, or null: same zero totals and hidden bottom bar.
                shopNumText.setText(MessageFormat
                        .format("", 0));
                totalPriceText.setText("0.0");
                checkoutBottomLayout.setVisibility(View.GONE);
                bottomView
                        .setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Loads every coupon for the store into allCoupons in the background. Nothing is redrawn when
     * it finishes, so the next reload task applies the new list.
     */
    public class LoadCouponsTask extends
            AsyncTask<Integer, Integer, List<CouponInfo>> {
        @Override
        protected List<CouponInfo> doInBackground(Integer... params) {
            allCoupons = MemberCouponsDao.getInstance().getStoreCoupons(
                    getStoreId());
            return allCoupons;
        }

        @Override
        protected void onPostExecute(List<CouponInfo> result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Orders coupons by createTime ascending, oldest first. The int difference gives the sign
     * Comparator needs; for example, 100 against 250 gives -150.
     */
    public class SortOrderComparator implements Comparator<CouponInfo> {

        @Override
        public int compare(CouponInfo lhs, CouponInfo rhs) {
            return lhs.createTime - rhs.createTime;
        }

    }

    /**
     * Sorts in place. Both reload tasks call it on their own couponList before publishing it.
     */
    public void sortCoupons(List<CouponInfo> coupons) {

        Collections.sort(coupons, new SortOrderComparator());
    }

    /**
     * Orders goods by the natural order of categoryId, so items of one category sit together.
     * Collections.sort is stable, so items keep their DAO order within a category.
     */
    public class ItemNameComparator implements Comparator<GoodsBean2> {

        @Override
        public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
            return lhs.categoryId.compareTo(rhs.categoryId);
        }

    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public List<GoodsBean2> sortCartItems(List<GoodsBean2> cartItems) {
        Collections.sort(cartItems, new ItemNameComparator());
        return cartItems;
    }


    /**
     * Builds the footer with the message, id-card and name fields, delivery mode, balance and
     * coupon rows, and keeps those views in fields. Like the header, it must run before
     * setAdapter.
     */
    private void initFooterView() {
        goodsListView.setAdapter(null);
        View addFooter = LayoutInflater.from(context).inflate(R.layout.activity_foot, null);

        messageLayout = (RelativeLayout) addFooter.findViewById(R.id.mes_rl);
        messageEditText = (EditText) addFooter.findViewById(R.id.mes_et);
        idCardEdit = (EditText) addFooter.findViewById(R.id.idcard_et);
        trueNameEdit = (EditText) addFooter.findViewById(R.id.truename_et);

        idCardLayout = (RelativeLayout) addFooter.findViewById(R.id.idcard_rl);
        idCardView = addFooter.findViewById(R.id.idcard_view);
        trueNameLayout = (RelativeLayout) addFooter.findViewById(R.id.truename_rl);
        trueNameView = addFooter.findViewById(R.id.truename_view);

        couponsText = (TextView) addFooter.findViewById(R.id.coupons_tv);
        deliveryModeLayout = (RelativeLayout) addFooter.findViewById(R.id.delivery_mode_rl);
        deliveryModeText = (TextView) addFooter.findViewById(R.id.delivery_mode_tv);
        deliveryModeTip = (TextView) addFooter.findViewById(R.id.delivery_mode_tv_tip);

        // Offers two choices. Index 0 resets to seller delivery as soon as possible, with
        // deliveryTime 0. Index 1 opens a date-time picker that receives both delivery text views;
        // it is seeded with the current tip unless the tip shows the as-soon-as-possible text.
        // startPayment later parses the tip's text into deliveryTime.
        deliveryModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
                Map<String, String> map = new HashMap<String, String>();
                map.put("text", getActivity().getString(R.string.mjpskmrk));
                listitem.add(map);
                map = new HashMap<String, String>();
                map.put("text", getActivity().getString(R.string.daodianziti));
                listitem.add(map);


                new AlertDialog.Builder(context).setAdapter(new SimpleAdapter(context, listitem, R.layout.select_row, new String[]{"text"}, new int[]{R.id.tv_row}),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    deliveryModeText.setText(R.string.maijiapeisong);
                                    deliveryModeTip.setText(R.string.jinkuaisongda);
                                    deliveryTime = 0;

                                } else if (which == 1) {
                                    String preStr = deliveryModeTip.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.jinkuaisongda)) ? "" : deliveryModeTip.getText().toString();
                                    new DateTimePickerDialog((Activity) context, preStr)
                                            .showDateTimeDialogWithHints(deliveryModeTip, deliveryModeText);
                                    // Set right after the picker call returns, so the mode text
                                    // reads pick-up even before a time is chosen.
                                    deliveryModeText.setText(R.string.daodianziti);
                                }
                            }
                        }).show();
            }
        });

        balanceInfoLayout = (RelativeLayout) addFooter.findViewById(R.id.balance_info_rl);
        balanceView = addFooter.findViewById(R.id.balance_view_id);
        balanceText = (TextView) addFooter.findViewById(R.id.balance_tv);
        balanceEdit = (EditText) addFooter.findViewById(R.id.balance_et);
        // Shows platform plus store balance as the total available.
        balanceText.setText(String.valueOf(priceFormat.format(AccountManager2.getInstance().getPlatformBalance() + AccountManager2.getInstance().getBalance())));
        // Keeps the typed balance within both the amount due and the available balance; the amount
        // due is discountAmount plus the displayed payable. Example: due 40, available 100, typed
        // 15: 25 is left to pay and discountAmount becomes 15. Typing 50 writes 40.00 back into
        // the field, which runs this watcher again and leaves 0.00 to pay.
        balanceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double amount = 0.00;
                if (s.length() > 0) {
                    try {

                        amount = Double.valueOf(totalPriceText
                                .getText().toString());
                        double total = discountAmount + amount;
                        double balance = Double.parseDouble(s
                                .toString().trim());
                        if ((AccountManager2.getInstance()
                                .getPlatformBalance()
                                + AccountManager2.getInstance()
                                .getBalance()) > total) {
                            // Typed more than is due: the field is clamped to the due amount, and
                            // setText re-enters this method with the clamped value before the rest
                            // of this call runs.
                            if (balance > total) {
                                amount = total - total;
                                balanceEdit.setText(String.valueOf(priceFormat.format(total)));
                            } else {
                                amount = total - balance;
                                total = balance;
                            }
                        } else if (!((AccountManager2.getInstance()
                                .getPlatformBalance()
                                + AccountManager2.getInstance()
                                .getBalance()) >= balance)) {
                            // Typed more than the available balance: the field is clamped to the
                            // available total, which re-enters the watcher in the same way.
                            total = AccountManager2
                                    .getInstance()
                                    .getPlatformBalance()
                                    + AccountManager2.getInstance()
                                    .getBalance();
                            balanceEdit.setText(String
                                    .valueOf(priceFormat.format(total)));
                        } else {
                            // The typed amount is within both limits: that much balance is used
                            // and the rest stays payable.
                            amount = total - balance;
                            total = balance;
                        }
                        // Whichever branch ran, discountAmount ends as the balance now applied.
                        discountAmount = total;
                        balanceText
                                .setText(String.valueOf(priceFormat.format(AccountManager2.getInstance()
                                        .getPlatformBalance()
                                        + AccountManager2
                                        .getInstance().getBalance())));
                        totalPriceText.setText(priceFormat.format(amount));


                    } catch (NumberFormatException e) {
                        // Text that is not a number only shows a toast; discountAmount and the
                        // payable keep their values.
                        Toast.makeText(context, R.string.srjeyw,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Clearing the field returns the applied balance to the payable and sets it to
                    // 0. Payable 5 with 30 applied becomes 35.
                    amount = Double
                            .valueOf(totalPriceText.getText()
                                    .toString());
                    amount = amount + discountAmount;
                    discountAmount = 0.00;
                    balanceText
                            .setText(String.valueOf(priceFormat.format(AccountManager2.getInstance()
                                    .getPlatformBalance()
                                    + AccountManager2
                                    .getInstance().getBalance())));
                    totalPriceText.setText(priceFormat
                            .format(amount));
                }

            }
        });


        couponInfoLayout = (RelativeLayout) addFooter.findViewById(R.id.coupons_info_rl);
        // Opens the coupon panel with its backdrop. While the panel is already open, a tap only
        // shows the backdrop again.
        couponInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressEmptyLayout.setVisibility(View.VISIBLE);
                Animation addrAnim = null;
                if (couponsLayout.getVisibility() == View.GONE) {
                    couponsLayout.setVisibility(View.VISIBLE);
                    addrAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.catslist_show);
                    addrAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    couponsLayout.startAnimation(addrAnim);
                }
            }
        });
        goodsListView.addFooterView(addFooter);
    }


    /**
     * 检查支付状态，5分钟内继续查询
     */
    private void checkPayResult() {
        // Whole minutes since payStartTime. At 299000 ms this gives 4 and the query is sent again;
        // at 300000 ms it gives 5, and a failure toast ends the polling. Each unpaid reply calls
        // back here, with no delay between queries.
        int paidSeconds = (int) ((System.currentTimeMillis() - payStartTime) / 60000);
        if (paidSeconds < 5) {
            OrderHttpInterface4 tempHelper = new OrderHttpInterface4(context,
                    messageHandler, MSG_QUERY_PAY, getStoreId());
            tempHelper.requestCheckPayState(getStoreId(), outTradeNo);
        } else {
            Toast.makeText(context, R.string.zhifushibai, Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Shows the order success dialog. For a store with mvip 1 and stored VIP data, it first fills
     * the VIP section with the member's level, progress toward the next level and that level's
     * discount. An error while reading VIP data only shows a toast, and the dialog still opens.
     */
    private void showOrderSuccessDialog() {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
                context, R.style.AppBaseTheme);
        View orderSuccessView = LayoutInflater.from(context)
                .inflate(R.layout.ordersuccess_dialog, null);

        RelativeLayout vipContentLayout = (RelativeLayout) orderSuccessView
                .findViewById(R.id.vip_content);
        TextView myorderText = (TextView) orderSuccessView
                .findViewById(R.id.myorder);
        TextView keepGoingText = (TextView) orderSuccessView
                .findViewById(R.id.guangguang);
        TextView hydxfts = (TextView) orderSuccessView
                .findViewById(R.id.vip_text);
        TextView vipLevelText = (TextView) orderSuccessView
                .findViewById(R.id.vip_level);
        ProgressBar vipProgress = (ProgressBar) orderSuccessView
                .findViewById(R.id.vip_progressbar);
        TextView vipProgressText = (TextView) orderSuccessView
                .findViewById(R.id.vip_progress);
        vipContentLayout.setVisibility(View.GONE);
        try {
            String vipInfo = AccountManager2.getInstance().getStoreVipInfo();
            if (!StringUtils2.isEmptyOrNull(vipInfo)) {
                if (AccountManager2.getInstance().getStoreInfo().mvip == 1) {

                    int vipLevel = AccountManager2.getInstance().getLevel();
                    String storeDiscount = AccountManager2.getInstance().getDiscount();
                    JSONObject jsonObjectVipInfo = new JSONObject(vipInfo);
                    JSONArray levelJSONArray = null;
                    // The level list comes from store_vip_data when present, otherwise from datas.
                    if (!jsonObjectVipInfo.isNull("store_vip_data")) {
                        levelJSONArray = jsonObjectVipInfo
                                .getJSONArray("store_vip_data");
                    } else {
                        levelJSONArray = jsonObjectVipInfo
                                .getJSONArray("datas");
                    }

                    double basePrice = 0.0; // 基准值
                    double currentVipPrice = 0.0; // 当前等级价格
                    double nextVipPrice = 0.0; //下一等级价格
                    String levelDiscount = "";
                    boolean isValidVip = false;
                    // 遍历获得各等级价格
                    for (int i = 0; i < levelJSONArray.length(); i++) {
                        JSONObject levelJSONObject = levelJSONArray
                                .getJSONObject(i);
                        // vip_values of the first level entry is the base added to the member's
                        // total consumption.
                        if (i == 0) {
                            if (!levelJSONObject.isNull("vip_values")) {
                                basePrice = levelJSONObject
                                        .getDouble("vip_values");
                            }
                        }

                        int levelCode = 0;
                        if (!levelJSONObject.isNull("vip_level")) {
                            levelCode = levelJSONObject.getInt("vip_level");
                        }
                        // currentVipPrice is the price of the member's own level. For isValidVip
                        // to end true, the next level needs both vip_price and discount.
                        if (levelCode == vipLevel) {
                            if (!levelJSONObject.isNull("vip_price")) {
                                currentVipPrice = levelJSONObject
                                        .getDouble("vip_price"); //当前会员等级的价格
                            }
                        } else if (levelCode == vipLevel + 1) {
                            if (!levelJSONObject.isNull("vip_price")) {
                                nextVipPrice = levelJSONObject
                                        .getDouble("vip_price");
                                isValidVip = true;
                            } else {
                                isValidVip = false;
                            }
                            if (!levelJSONObject.isNull("discount")) {
                                levelDiscount = levelJSONObject
                                        .getString("discount");
                            } else {
                                isValidVip = false;
                            }
                        }
                    }

                    // Progress value: the base plus the total consumption stored for this store.
                    double todayVipValues = basePrice
                            + OrderDao2.getInstance().getTotalConsume(getStoreId());

                    vipContentLayout.setVisibility(View.GONE);
                    if (levelJSONArray.length() > 0) {
                        vipContentLayout.setVisibility(View.VISIBLE); //有等级数据时显示VIP区域
                    }


                    vipLevelText.setText("VIP");
                    if (vipLevel > 0) {
                        vipLevelText.setText("VIP" + vipLevel);
                    }

                    // Example: current price 100, next 500, consumption 150. maxProgress is 400,
                    // the text reads 150.00/400.00, the bar shows 37 from 37.5 truncated, and
                    // 250.00 more is named as needed for level vipLevel+1.
                    if (isValidVip) {
                        double maxProgress = nextVipPrice
                                - currentVipPrice;
                        if (maxProgress > 0 && maxProgress > todayVipValues) {
                            vipProgressText.setText(priceFormat
                                    .format(todayVipValues)
                                    + "/" + priceFormat.format(maxProgress));
                            vipProgress
                                    .setProgress((int) (todayVipValues
                                            / maxProgress * 100));
                            // Level 0 members get the text without a current discount; higher
                            // levels also see storeDiscount.
                            if (vipLevel == 0) {
                                hydxfts
                                        .setText(MessageFormat
                                                .format(getString(R.string.ccjycghdhxxf_y),
                                                        priceFormat
                                                                .format(maxProgress
                                                                        - todayVipValues),
                                                        vipLevel + 1,
                                                        levelDiscount,
                                                        AccountManager2.getInstance().getCurrencyUnit()));
                            } else {
                                hydxfts
                                        .setText(MessageFormat
                                                .format(getString(R.string.mqqdgwxs_zdccjy),
                                                        storeDiscount,
                                                        priceFormat
                                                                .format(maxProgress
                                                                        - todayVipValues),
                                                        vipLevel + 1,
                                                        levelDiscount,
                                                        AccountManager2.getInstance().getCurrencyUnit()));
                            }
                        } else {
                            // A gap that is not positive, or consumption at or past the gap, shows
                            // a full bar.
                            vipProgressText.setText(priceFormat
                                    .format(todayVipValues) + "/" + priceFormat.format(0.00));
                            vipProgress.setProgress(100);
                            hydxfts.setText(getString(R.string.sjxglhydjzkyhccjycgh));
                        }
                    } else {
                        vipProgressText.setText(priceFormat
                                .format(todayVipValues) + "/" + priceFormat.format(0.00));
                        // With no usable next level, the bar sits at half.
                        vipProgress.setProgress(50);
                        hydxfts.setText(MessageFormat.format(getString(R.string.mqqdgwxs_zdvip_zwkf),
                                storeDiscount, vipLevel + 1));
                    }

                }
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.hqhydjzksb), Toast.LENGTH_LONG).show();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(
                themeWrapper).setView(orderSuccessView);
        // The dialog is shown before its buttons are wired, and orderDialog is assigned here so
        // both buttons can dismiss it.
        orderDialog = builder.show();

        myorderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = createStoreIntent();
                intent.setClass(context, MemberOrderActivity.class);
                startActivity(intent);
                orderDialog.dismiss();
            }
        });

        keepGoingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.getInstance().switchToHomeTab();
                orderDialog.dismiss();
            }
        });
    }


    /**
     * Sets the list's height to the sum of its rows' measured heights, plus dividers between rows
     * and 5 extra pixels. measure(0, 0) asks each row for its unconstrained size. Example: 3 rows
     * of 100 px with a 2 px divider give 300 + 4 + 5 = 309.
     */
    public void setListHeightToContent(ListView lv) {
        GoodsListAdapter listAdapter = (GoodsListAdapter) lv.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totallen = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totallen += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();

        params.height = totallen
                + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
        params.height += 5;
        lv.setLayoutParams(params);
    }


    /**
     * Receives every reply for this fragment. HTTP helpers put an ApiResult under "result" in the
     * message data. The messages built here for Alipay results and the WeChat poll carry none, so
     * result is null for them, and their cases never read it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            ApiResult result = (ApiResult) bundle
                    .getSerializable("result");
            switch (msg.what) {
                case MSG_QUERY_PAY:
                    // paysuccess 1 marks the order paid locally with pay_id, messages the sellers
                    // and shows success. Anything else, including a failed request or a missing
                    // flag, asks again through checkPayResult.
                    if (result.isSuccess()) {
                        JSONObject object = result.getJsonObject();
                        try {
                            JSONObject datasObj = object
                                    .getJSONObject("datas");
                            int paySuccess = 0;
                            if (!datasObj.isNull("paysuccess")) {
                                paySuccess = datasObj.getInt("paysuccess");
                            }
                            String pay_id = "";
                            if (!datasObj.isNull("pay_id")) {
                                pay_id = datasObj.getString("pay_id");
                            }

                            if (paySuccess == 1) {
                                // outTradeNo is parsed as an int here, so this path needs the
                                // numeric id it was set to.
                                OrderDao2.getInstance().updateOrderPay(getStoreId(),
                                        Integer.valueOf(outTradeNo),
                                        0,
                                        pay_id);
                                createOrder(Integer.valueOf(outTradeNo));
                                showOrderSuccessDialog();

                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                                }
                            } else {
                                checkPayResult();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, R.string.jsonjxcw,
                                    Toast.LENGTH_SHORT).show();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                            }
                            e.printStackTrace();
                        }
                    } else {
                        checkPayResult();
                    }
                    break;
                case MSG_ALIPAY_RESULT:
                    String resultStr = (String) msg.obj;
                    AlipayResult alipayResult = new AlipayResult(resultStr);
                    String alipayResultStatus = alipayResult.getResultStatus();
                    // Status 9000 restarts payStartTime and asks the server to confirm under
                    // MSG_PAY_CHECK. Every other status hides loading, and 8000 shows a different
                    // dialog text from the rest.
                    if (TextUtils.equals(alipayResultStatus, "9000")) {
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                        }
                        payStartTime = System.currentTimeMillis();
                        paymentHelper = new PayHttpInterface(context, messageHandler, MSG_PAY_CHECK, getStoreId());
                        paymentHelper.queryPay(outTradeNo);
                    } else {
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                        }
                        if (TextUtils.equals(alipayResultStatus, "8000")) {
                            showDialog(getActivity().getString(R.string.zfjgqrz));
                        } else {
                            showDialog(getActivity().getString(R.string.zhifushibai));
                        }
                    }
                    break;
                case MSG_ALIPAY:
                    // The reply takes one of three shapes. pay_info_type 1 with payInfo opens that
                    // link in a viewer activity. Another pay_info_type with payInfo runs PayTask
                    // on it. Otherwise the partner and key fields go into AlipayConfig and
                    // startAlipayPay signs on the device.
                    if (result.isSuccess()) {
                        JSONObject object = result.getJsonObject();
                        try {
                            JSONObject datasObj = object
                                    .getJSONObject("datas");
                            if (!datasObj.isNull("out_trade_no")) {
                                // The server's trade number replaces the order id for the later
                                // result check.
                                outTradeNo = datasObj.getString("out_trade_no");
                            }

                            if (!datasObj.isNull("pay_info_type")) {
                                if (datasObj.getString("pay_info_type").equalsIgnoreCase("1")) { //跳转链接支付
                                    final String payInfo = datasObj.getString("payInfo");
                                    if (!TextUtils.isEmpty(payInfo)) {
                                        String url = payInfo;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(url);
                                        intent.setData(content_url);
                                        getActivity().startActivity(intent);
                                        XunXinApplication.pushReady = true;
                                        // Returning here skips the loading hide at the end of
                                        // handleMessage.
                                        return;
                                    }
                                } else {
                                    final String payInfo = datasObj.getString("payInfo");
                                    if (!TextUtils.isEmpty(payInfo)) {
                                        // PayTask.pay must not run on the main thread, so it runs
                                        // on a new thread and posts its result string back as
                                        // MSG_ALIPAY_RESULT.
                                        final Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(
                                                        getActivity());

                                                String result = alipay.pay(payInfo, true);

                                                Message msg = new Message();
                                                msg.what = MSG_ALIPAY_RESULT;
                                                msg.obj = result;
                                                messageHandler.sendMessage(msg);
                                            }
                                        };

                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                        return;
                                    }

                                }
                            }
                            // These static fields are filled before startAlipayPay, which builds
                            // and signs the order through AlipayConfig.
                            AlipayConfig.partner = datasObj.getString("partner");
                            AlipayConfig.sellerEmail = datasObj
                                    .getString("seller_email");
                            AlipayConfig.rsaPrivate = datasObj
                                    .getString("rsa_private");
                            AlipayConfig.alipayPublic = datasObj
                                    .getString("alipay_public");
                            String notify_url = datasObj.getString("notify_url");
                            startAlipayPay(notify_url, outTradeNo);
                        } catch (Exception e) {
                            // An exception whose text contains qr.alipay opens payInfo as a link
                            // instead of showing the error.
                            String err = e.toString();
                            if (err.contains("qr.alipay")) {
                                try {
                                    JSONObject datasObj = object
                                            .getJSONObject("datas");
                                    CommonUtil.openUrl(context,
                                            datasObj.getString("payInfo"));
                                    XunXinApplication.pushReady = true;

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                // Leaves the switch from inside the catch, so the error toast
                                // below is skipped.
                                break;
                            }
                            Toast.makeText(context,
                                    e.toString(), Toast.LENGTH_SHORT).show();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(context, result.message,
                                Toast.LENGTH_SHORT).show();
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Reply to submitOrderWithGoods. isLocating is cleared first so checkout can run
                // again. With isok 1 the order is stored, the cart cleared, other pages told to
                // refresh, and payment starts by payType: 0 and 3 finish at once, 1 asks for a
                // WeChat prepay, 2 opens UnionpayActivity and 4 asks for Alipay info.
                case R.id.jiesuan_bt:
                    isLocating = 0;
                    if (result.isSuccess()) {

                        JSONObject object = result.getJsonObject();
                        try {
                            JSONObject datasObj = object
                                    .getJSONObject("datas");
                            if (datasObj.getInt("isok") == 1) {
                                JSONObject orderObj = datasObj
                                        .getJSONObject("mylist");
                                currentOrder = new Order(orderObj);
                                // An order that used either balance triggers a store fetch that
                                // has no reply handler.
                                if (currentOrder.balance > 0
                                        || currentOrder.platformBalance > 0) {
                                    StoreRequestHandler storeRequestHandler = new StoreRequestHandler(context, null,
                                            0, getStoreId());
                                    storeRequestHandler.getStore();
                                }
                                // For gouType 1 orders that carry a coupon, the coupon is marked
                                // used in the local coupon table.
                                if (currentOrder.gouType == 1) {
                                    if (currentOrder.coupon != null) {
                                        MemberCouponsDao.getInstance()
                                                .markCouponUsed(getStoreId(),
                                                        String.valueOf(currentOrder.coupon.id));
                                    }
                                }
                                List<Order> orderList = new ArrayList<Order>();
                                orderList.add(currentOrder);
                                OrderDao2.getInstance().updateOrders(
                                        getStoreId(), orderList);
                                // The cart is cleared as soon as the server accepts the order,
                                // before any payment starts.
                                ShopCartManager.clearData();
                                messageEditText.setText("");
                                ShopCartManager.reset();
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().cartBadge.setBadgeCount(0.0F);
                                }

                                // Four broadcasts ask other pages to refresh. The refreshShopList
                                // one also reaches this fragment's receiver, which reloads the now
                                // empty cart.
                                Intent refreshIntent = createStoreIntent();
                                refreshIntent
                                        .setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
                                context.sendBroadcast(refreshIntent);
                                Intent refreshIntent2 = createStoreIntent();
                                refreshIntent2
                                        .setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales");
                                context.sendBroadcast(refreshIntent2);

                                Intent refreshIntent3 = createStoreIntent();
                                refreshIntent3
                                        .setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
                                context.sendBroadcast(refreshIntent3);

                                Intent downDataIntent = createStoreIntent();
                                downDataIntent
                                        .setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
                                context.sendBroadcast(downDataIntent);
                                goodsAdapter
                                        .setGoodsList(new ArrayList<GoodsBean2>());
                                goodsAdapter.notifyDataSetChanged();
                                // 0为货到付款，3为余额支付，无需在线支付
                                if (currentOrder.payType == 0
                                        || currentOrder.payType == 3) {
                                    // Orders with no online payment go straight to the seller
                                    // messages and the success dialog.
                                    createOrder(currentOrder.orderId);

                                    showOrderSuccessDialog();

                                    if (MainActivity.getInstance() != null) {
                                        MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (MainActivity.getInstance() != null) {
                                        MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (currentOrder.payType == 1) { //微信支付
                                        // The WeChat outcome is handled later in the receiver's
                                        // wechat_pay1 case.
                                        WXPayEntryActivity.payType = 1;
                                        outTradeNo = String
                                                .valueOf(currentOrder.orderId);
                                        String storeName = AccountManager2
                                                .getInstance().getStoreName();

                                        // The amount sent is the displayed payable text, such as
                                        // 12.30, not the cents value used in the checkout check.
                                        String price = totalPriceText.getText()
                                                .toString();
                                        paymentHelper = new PayHttpInterface(
                                                context, messageHandler,
                                                MSG_ORDER_CREATE, getStoreId());
                                        paymentHelper.wxPay(storeName, outTradeNo,
                                                price, getActivity()
                                                        .getString(
                                                                R.string.xxgouwu), outTradeNo, 0);
                                    } else if (currentOrder.payType == 2) { //银联支付
                                        String price = totalPriceText.getText()
                                                .toString();
                                        // Loading is hidden before UnionpayActivity opens with the
                                        // order number and amount.
                                        if (MainActivity.getInstance() != null) {
                                            MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                                        }
                                        Intent intent = createStoreIntent();
                                        intent.putExtra("out_trade_no",
                                                String.valueOf(currentOrder.orderId));
                                        intent.putExtra("product_name", "jingou");
                                        intent.putExtra("total_fee", price);
                                        intent.putExtra("comeTag", 1);
                                        intent.setClass(context,
                                                UnionpayActivity.class);
                                        startActivity(intent);
                                    }
                                    // The order content is parsed before the request, and the
                                    // order's PV goes with it.
                                    if (currentOrder.payType == 4) { //支付宝支付
                                        outTradeNo = String
                                                .valueOf(currentOrder.orderId);
                                        String storeName = AccountManager2
                                                .getInstance().getStoreName();

                                        String price = "";

                                        price = totalPriceText.getText()
                                                .toString();

                                        currentOrder.parseOrderContent(currentOrder.orderContent);
                                        paymentHelper = new PayHttpInterface(
                                                context, messageHandler, MSG_ALIPAY, getStoreId());
                                        paymentHelper.aliPay(storeName, outTradeNo,
                                                price, getActivity()
                                                        .getString(
                                                                R.string.xxgouwu), outTradeNo, 0,
                                                String.valueOf(currentOrder.orderPv));
                                    }
                                }
                            } else {
                                // Failure reply: each mylist entry adds its name and remaining
                                // stock, kucun, to one toast. A missing kucun counts as 0.
                                JSONArray jsonArray = datasObj
                                        .getJSONArray("mylist");
                                String errString = getActivity().getString(
                                        R.string.gmslcxm);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    int kc = 0;
                                    try {
                                        kc = obj.getInt("kucun");
                                    } catch (Exception e) {
                                    }
                                    String name = obj.getString("name");
                                    errString += " "
                                            + name
                                            + " "
                                            + getActivity().getString(
                                            R.string.kucunshengyum)
                                            + kc;
                                }
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                                }
                                Toast.makeText(getActivity(), errString, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(getActivity(), R.string.bdczsb,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // After any successful reply, the delivery choice goes back to seller
                        // delivery as soon as possible.
                        deliveryModeText.setText(R.string.maijiapeisong);
                        deliveryModeTip.setText(R.string.jinkuaisongda);
                        deliveryTime = 0;
                    } else {
                        // A failed submission reloads the store, runs sync action 6 for it and
                        // shows the server message.
                        StoreRequestHandler storeRequestHandler = new StoreRequestHandler(context, null,
                                0, getStoreId());
                        storeRequestHandler.getStore();
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                        }
                        XunXinApplication.runSyncAction(getStoreId(), 6);
                        Toast.makeText(getActivity(), result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_PAY_CHECK:
                    // Counts whole 5-second periods since payStartTime. A failed query is retried
                    // only while this is 0, that is, within the first 5 seconds; after that the
                    // server message is shown.
                    long paySeconds = (System.currentTimeMillis() - payStartTime) / 5000;
                    if (result.isSuccess()) {
                        JSONObject object = result.getJsonObject();
                        try {
                            JSONObject datasObj = object
                                    .getJSONObject("datas");
                            // A successful query without result_code SUCCESS only shows a toast.
                            // The cart is refreshed either way.
                            if (datasObj.isNull("result_code") ||
                                    !"SUCCESS".equalsIgnoreCase(datasObj.getString("result_code"))) {
                                Toast.makeText(context, "请确认是否支付成功", Toast.LENGTH_SHORT).show();
                            }

                            MainActivity.getInstance().refreshCart();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            MainActivity.getInstance().refreshCart();
                            Toast.makeText(context, R.string.jsonjxcw,
                                    Toast.LENGTH_SHORT).show();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if ((int) paySeconds < 1) {
                            paymentHelper = new PayHttpInterface(context,
                                    messageHandler, MSG_PAY_CHECK, getStoreId());
                            paymentHelper.queryPay(outTradeNo);
                        } else {
                            Toast.makeText(context, result.message,
                                    Toast.LENGTH_SHORT).show();
                            MainActivity.getInstance().refreshCart();
                        }
                    }

                    break;
                case MSG_ORDER_CREATE:
                    // WeChat prepay reply. is_navigate_to 1 launches a mini program with the
                    // returned appid, userName and path. Otherwise a PayReq is filled from the
                    // returned fields and sent, and MSG_POLL_PAY is scheduled to hide loading 5
                    // seconds later.
                    if (result.isSuccess()) {
                        JSONObject object = result.getJsonObject();
                        try {
                            JSONObject datasObj = object
                                    .getJSONObject("datas");

                            if (!datasObj.isNull("out_trade_no")) {
                                outTradeNo = datasObj
                                        .getString("out_trade_no");
                            }

                            if (!datasObj.isNull("is_navigate_to")  //小程序支付方式
                                    && datasObj.getString("is_navigate_to").equalsIgnoreCase("1")) {
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                // The returned appid is kept in XunXinApplication.cachedLanguage
                                // and used to create and register the API object for this request.
                                XunXinApplication.cachedLanguage = datasObj.getString("appid");
                                com.tencent.mm.opensdk.openapi.IWXAPI api = WXAPIFactory.createWXAPI(getContext(), XunXinApplication.cachedLanguage, false);
                                api.registerApp(XunXinApplication.cachedLanguage);
                                req.userName = datasObj.getString("userName"); // 小程序原始id
                                req.path = datasObj.getString("path");        // 拉起小程序页面的路径
                                // 0 is the library's release program type.
                                req.miniprogramType = 0;
                                api.sendReq(req);
                                return;
                            }
                            // Every PayReq field is copied from the reply; nothing is signed on
                            // the device for this path.
                            final PayReq req = new PayReq();
                            req.appId = datasObj.getString("appid");
                            req.partnerId = datasObj.getString("partnerid");
                            req.prepayId = datasObj.getString("prepayid");
                            req.nonceStr = datasObj.getString("noncestr");
                            req.timeStamp = datasObj.getString("timestamp");
                            req.packageValue = datasObj.getString("package");
                            req.sign = datasObj.getString("sign");
                            wxApi.sendReq(req);

                            messageHandler.sendEmptyMessageDelayed(
                                    MSG_POLL_PAY, 5000);
                        } catch (Exception e) {
                            Toast.makeText(context, R.string.jsonjxcw,
                                    Toast.LENGTH_SHORT).show();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(context, result.message,
                                Toast.LENGTH_SHORT).show();
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MSG_POLL_PAY:
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case that breaks. Cases that return skip it, and a loading layout
            // shown inside a breaking case is hidden again here.
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * One-button ConfirmDialog showing msg; the button only dismisses it.
     */
    protected void showDialog(String msg) {
        final ConfirmDialog dialog = new ConfirmDialog(context, TAG,
                1);
        dialog.setMessage(msg);
        dialog.setButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
                dialog.dismiss();
            }

        }, R.string.queding);

        dialog.show();
    }

    /**
     * 支付宝支付
     * @param notifyUrl
     * @param ordId
     */
    private void startAlipayPay(String notifyUrl, String ordId) {

        // Builds the order string from the store name, a fixed body text, the displayed payable
        // and the server's notify URL. It then signs it and appends the encoded signature and sign
        // type.
        String subject = AccountManager2.getInstance().getStoreName();
        String price = totalPriceText.getText().toString();

        String orderInfo = AlipayConfig.buildOrderInfo(ordId, subject,
                getActivity().getString(R.string.xxgouwu), price, notifyUrl);

        String sign = AlipayConfig.sign(orderInfo);
        try {
            // The signature is URL-encoded before it goes into the quoted sign parameter. UTF-8
            // support is guaranteed on the platform, so the catch only logs.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + AlipayConfig.getSignType();

        // PayTask.pay must not run on the main thread, so it runs on a new thread and its result
        // returns through messageHandler as MSG_ALIPAY_RESULT.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());

                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 定位后提交订单
     * @param payType 0货到付款，1微信，2银联，3余额，4支付宝
     * @param payCode
     */
    private void startPayment(final int payType, final String payCode) {
        // The pay type's display name is chosen first; types outside 1 to 4 leave it empty.
        payMethodName = "";
        if (payType > 0) {
            if (payType == 1) {
                payMethodName = getActivity().getString(R.string.weixinzhifu);
            } else if (payType == 2) {
                payMethodName = getActivity().getString(R.string.yinlianzhifu);
            } else if (payType == 3) {
                payMethodName = getActivity().getString(R.string.yuezhifu);
            } else if (payType == 4) {
                payMethodName = getActivity().getString(R.string.zfbzf);
            }
        }
        // Blocks a second submission while a location request or order reply is pending.
        if (isLocating == 1) {
            return;
        }
        isLocating = 1;
        // A new client is made on each call. The order is submitted only from the location
        // callback, so it carries the fix's longitude and latitude.
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix returns without stopping the client or clearing isLocating.
                if (location == null) {
                    return;
                }
                // A cart emptied in the meantime, for example by a reload, ends the attempt with a
                // toast.
                if (cartItems.size() <= 0) {
                    Toast.makeText(getActivity(), R.string.ddbnwk, Toast.LENGTH_SHORT).show();
                    MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                    return;
                }
                SimpleDateFormat format = new SimpleDateFormat(context.getResources()
                        .getString(R.string.yyyy_mm_dd_hh_mm));
                try {
                    // deliveryTime is 0 while the tip shows the as-soon-as-possible text.
                    // Otherwise the tip is parsed with the pattern from yyyy_mm_dd_hh_mm and
                    // converted from milliseconds to seconds. Text that does not parse also gives
                    // 0.
                    if (deliveryModeTip.getText().toString()
                            .equalsIgnoreCase(getActivity().getString(R.string.jinkuaisongda))) {
                        deliveryTime = 0;
                    } else {
                        Timestamp timestamp = new Timestamp(format.parse(deliveryModeTip.getText().toString())
                                .getTime());
                        deliveryTime = (int) (timestamp.getTime() / 1000);
                    }
                } catch (ParseException e) {
                    deliveryTime = 0;
                    e.printStackTrace();
                }
                // Every order input is read now from the header and footer views and fields. The
                // reply comes back to messageHandler under R.id.jiesuan_bt.
                new OrderService(context)
                        .submitOrderWithGoods(getStoreId(), cartItems,
                                memberNameText.getText().toString(), memberTelText.getText().toString(),
                                memberAddressText.getText().toString(), messageEditText.getText().toString(),
                                Double.valueOf(location.getLongitude()), Double.valueOf(location.getLatitude()),
                                payType, payCode, payMethodName, selectedCoupon, Double.valueOf(discountAmount),
                                deliveryTime, idCard, trueName, messageHandler, R.id.jiesuan_bt);
                // The client is stopped only after a non-null fix with a non-empty cart has led to
                // a submission.
                locationClient.stop();
            }
        });
        locationClient.start();
        locationClient.requestLocation();
    }


    /**
     * Maps each registered action to a refresh. refreshShopList reloads address and cart,
     * refreshShopNumAndPrice and member.left refilter coupons, and refreshStore rereads cartTotal
     * and then refilters. wechat_pay1 handles the WeChat outcome, DeleteCoupons reloads coupons
     * and cart, and unionpaySuccess shows the success dialog.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action
                    .equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList")) {
                refreshAddress();
                reloadCart();
            } else if (action
                    .equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice")
                    || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left")) {
                reloadCoupons();
            } else if (action.equals("cnt.action.refreshStore")) {
                cartTotal = Double.valueOf(AccountManager2.getInstance()
                        .calculateDeliveryFee());
                reloadCoupons();
            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1")) {
                // errCode -2 shows one dialog, and 0 restarts payStartTime and asks the server to
                // confirm under MSG_PAY_CHECK. Any other value, including -1 when the extra is
                // missing, shows the failure dialog.
                int errCode = intent.getIntExtra("errCode", -1);

                if (errCode == -2) {
                    showDialog(context.getString(R.string.nyqxzfdsjzwsdndddg));
                    MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                } else if (errCode == 0) {
                    MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                    payStartTime = System.currentTimeMillis();
                    // MainGouWuFragment.this.context is the fragment's field; inside this method
                    // the parameter named context hides it.
                    paymentHelper = new PayHttpInterface(MainGouWuFragment.this.context, messageHandler, MSG_PAY_CHECK, getStoreId());
                    paymentHelper.queryPay(outTradeNo);


                } else {
                    MainActivity.getInstance().loadingLayout.setVisibility(View.GONE);
                    showDialog(context.getString(R.string.zhifushibai));
                }
            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DeleteCoupons")) {
                // Coupons are read synchronously on the main thread, then reloadCart refilters
                // them against the cart.
                allCoupons = MemberCouponsDao.getInstance().getStoreCoupons(getStoreId());
                reloadCart();
            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess")) {
                try {
                    // onReceive runs on the main thread, so this half-second pause holds the UI
                    // before the success dialog appears.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                showOrderSuccessDialog();
            }
        }

    };

    /**
     * Builds the pay type chooser from four stored preferences. Each visible row dismisses the
     * dialog and calls startPayment with its own type.
     */
    private void showPayChoiceDialog() {

        ContextThemeWrapper itemview = null;
        int wxpay = 0;
        int cashpay = 0;
        int alipay = 0;
        int unionpay = 0;

        itemview = new ContextThemeWrapper(context, R.style.AppBaseTheme);

        wxpay = AccountManager2.getInstance().getIntPreference("wxpay");
        cashpay = AccountManager2.getInstance().getIntPreference("cashpay");
        unionpay = AccountManager2.getInstance().getIntPreference("unionpay");
        alipay = AccountManager2.getInstance().getIntPreference("alipay");// 支付宝支付

        Double.valueOf(totalPriceText.getText().toString()).doubleValue();

        View payView = LayoutInflater.from(context).inflate(
                R.layout.payitem, null);
        TextView tvAddr = (TextView) payView.findViewById(R.id.send_address);
        RelativeLayout Rl_unionpay = (RelativeLayout) payView.findViewById(R.id.unionpay);
        RelativeLayout Rl_cashpay = (RelativeLayout) payView.findViewById(R.id.cashpay);
        RelativeLayout Rl_alipay = (RelativeLayout) payView.findViewById(R.id.alipay);
        RelativeLayout Rl_wxpay = (RelativeLayout) payView.findViewById(R.id.wxpay);
        TextView tv_tishi = (TextView) payView.findViewById(R.id.tishi);

        // selectedAddress is the one refreshAddress matched. Checkout reaches this dialog only
        // while the no-address text is hidden.
        tvAddr.setText(getString(R.string.huoqudizhim)
                + selectedAddress.address);
        // The hint text is hidden when no online pay type is enabled.
        if (wxpay == 0 && unionpay == 0 && alipay == 0) {
            tv_tishi.setVisibility(View.GONE);
        }
        if (cashpay == 0) {
            Rl_cashpay.setVisibility(View.GONE);
        }
        if (alipay == 0) {
            Rl_alipay.setVisibility(View.GONE);
        }
        if (wxpay == 0) {
            Rl_wxpay.setVisibility(View.GONE);
        }
        if (unionpay == 0) {
            Rl_unionpay.setVisibility(View.GONE);
        }

        // Cash on delivery is shown again when it is off and no online type equals 1. Checked case
        // by case, this leaves at least one row visible whatever the four values are.
        if (cashpay == 0 && wxpay != 1 && unionpay != 1 && alipay != 1) {
            Rl_cashpay.setVisibility(View.VISIBLE);
        }

        // Only one chooser at a time: a dialog that is still open is kept, not replaced.
        if (payChoiceDialog == null) {
            payChoiceDialog = new AlertDialog.Builder(itemview).setView(
                    payView).show();
        }

        Rl_cashpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payChoiceDialog.dismiss();
                payChoiceDialog = null;
                MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                startPayment(0, "");
            }
        });


        Rl_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payChoiceDialog.dismiss();
                payChoiceDialog = null;
                MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                startPayment(4, "");
            }
        });

        Rl_wxpay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payChoiceDialog.dismiss();
                payChoiceDialog = null;
                // WeChat must be installed and support payment at the library's
                // PAY_SUPPORTED_SDK_INT level. Otherwise a toast explains and no order is
                // submitted.
                if (!wxApi.isWXAppInstalled()) {
                    // 微信没有安装
                    Toast.makeText(context,
                            R.string.nhmyazwxzbzcwxzfqlxsjhazwx,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                    // 微信版本过低，不支持支付
                    Toast.makeText(context,
                            R.string.nazdwxbbbzcqxzqtzflxhsjwx,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                    startPayment(1, "");
                }
            }
        });
        // 银联支付

        Rl_unionpay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payChoiceDialog.dismiss();
                payChoiceDialog = null;
                MainActivity.getInstance().loadingLayout.setVisibility(View.VISIBLE);
                startPayment(2, "");
            }
        });

        // Cleared on any dismissal, including the back key, so the next checkout can open a new
        // dialog.
        payChoiceDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        payChoiceDialog = null;
                    }
                });

    }

    /**
     * Checks one sent chat message after 5 seconds and sends it again when the IM service reports
     * a non-empty sent state for its packet id.
     */
    class OrderSendThread extends Thread {

        private ChatMessage chatMessage;

        OrderSendThread(ChatMessage msg) {
            chatMessage = msg;
        }

        @Override
        public void run() {
            try {
                if (XunXinApplication.getInstance().getImService() != null) {
                    // The 5-second wait runs on this thread, and only when the IM service exists.
                    Thread.sleep(5000);
                    String packetID = chatMessage.getPacketId();
                    String errCode = XunXinApplication.getInstance().getImService().getSentState(packetID);
                    // A non-empty state triggers sendStoredMessage and a fresh sendMessage; an
                    // empty one ends the thread.
                    if (!StringUtils2.isEmptyOrNull(errCode)) {
                        XunXinApplication.sendStoredMessage(packetID);
                        XunXinApplication.getInstance().sendMessage(chatMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    // 向可接单的卖家发送订单消息
    private void createOrder(final int orderId) {
        // Reads the stored order to copy its close reason and state into the chat extension. The
        // order must already be saved, by updateOrders or updateOrderPay, before this runs.
        Order order = OrderDao2.getInstance().getOrder(getStoreId(),
                orderId);
        ChatMessage chatMessage = new ChatMessage();

        // The title joins the current time in yyyy-MM-dd HH:mm form, a fixed text and the order
        // id.
        String orderTitle = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm") + getActivity().getString(R.string.mjytjxddddkqddlckdddhm) + orderId;

        com.obnovia.srv.cntim.extension.Order orderInfo = new com.obnovia.srv.cntim.extension.Order();
        orderInfo.setOrderDesc(orderTitle);
        orderInfo.setOrderId(orderId);
        orderInfo.setOrderReason(order.closeReason);
        orderInfo.setOrderState(order.orderState);

        // The fields set from here down to the loop are the same for every seller; only the
        // recipient, id and packet id change per seller.
        chatMessage.setExternalData(orderInfo
                .toString());
        String orderText = getActivity().getString(R.string.zdingdanz);
        chatMessage.setText(orderText);
        chatMessage.setType(6);
        chatMessage.setDirection(1);
        long timeStamp = System.currentTimeMillis();
        chatMessage.setTimestamp(timeStamp);
        chatMessage
                .setStatus(1);
        chatMessage.setStoreId(getStoreId());
        chatMessage.setStoreName(AccountManager2.getInstance()
                .getStoreName());
        String senderName = UserSession.getInstance()
                .getNickName();
        // The sender name falls back to the user name when the nickname is empty or is the literal
        // text null.
        chatMessage
                .setSenderName(StringUtils2.isEmptyOrNull(senderName)
                        || senderName.equals("null") ? UserSession
                        .getInstance().getUserName()
                        : senderName);
        chatMessage
                .setSenderType(MsgExtension.SenderType.buyer);

        try {

            if (XunXinApplication.getInstance().getImService() != null) {
                // One message per seller whose allowOrder is 1, each with a fresh UUID. A
                // non-empty packet id starts an OrderSendThread to check delivery.
                for (int i = 0; i < cartGoodsList.size(); i++) {
                    SellerBean seller = cartGoodsList.get(i);
                    if (seller.allowOrder == 1) {
                        chatMessage.setTo(""
                                + seller.memberName);
                        chatMessage.setId(CommonUtil
                                .generateUuid());
                        String packetID = XunXinApplication.getInstance().sendMessage(chatMessage);
                        if (!StringUtils2.isEmptyOrNull(packetID)) {
                            chatMessage.setPacketId(packetID);
                            new OrderSendThread(chatMessage)
                                    .start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while sending is only logged; the order is already stored by then.
            e.printStackTrace();
        }
    }
}
