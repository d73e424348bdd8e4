/*
 * Shows one order to its buyer and offers the actions that fit its state: withdraw, delete, buy
 * again, pay, apply for a refund, confirm receipt and cancel an unpaid order. Each request helper
 * (OrderService, OrderHttpInterface4, PayHttpInterface) posts its answer to the single handler,
 * keyed by a MSG_ code, with an ApiResult under "result". Payment can go through a WeChat PayReq
 * or mini program, through Alipay (in-app PayTask, an alipays: URI or a web page), or through
 * UnionpayActivity. Afterwards the server is asked for the payment state, via the handler, the
 * receiver or onResume. orderBean, storeBean, outTradeNo, payStartTime and the static
 * XunXinApplication.pushReady flag are the state these paths share.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.GoodsBean2;
import app.bean.Order;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.order.http.OrderHttpInterface4;
import app.order.http.PayHttpInterface;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;
import callback.GoodsStockCallback;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.callabex.lib.view.ConfirmDialog;
import com.callabex.lib.view.ConfirmDialog.OnButtonClickListener;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension.SenderType;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.OrderGoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayConfig;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单物品明细
 *
 */
public class OrderDetailActivity extends BaseSearchActivity{
    /**
     * Read from the "order_id" extra, defaulting to 0. It is the key for reloading the order from
     * the local table when a store bean was passed in, and it is the id placed in the bulk-refund
     * web URL.
     */
    private int orderId;
    private OrderGoodsAdapter goodsAdapter;
    private ListView goodsListView;
    private LinearLayout loadingView;
    private View orderDetailView;
    /**
     * Almost every method dereferences this, so it must be non-null before initViews runs. It
     * comes from the "msg" extra and is replaced by the stored copy whenever a store bean is
     * supplied.
     */
    private Order orderBean;
    /**
     * Comes from the "storebean" extra or from the MSG_LOAD_STORE reply. While it is null,
     * showPayTypeDialog shows nothing, and buy-again for an order from another store only hides
     * the loading view.
     */
    private StoreBean storeBean;

    private TextView orderIdView;
    private TextView orderNameView;
    private TextView memberTelView;
    private TextView orderAddressView;
    private TextView orderMesView;
    private TextView orderNumView;
    private TextView allPriceView;
    private TextView postageView;
    private TextView discountUsedView;
    private TextView sellerScoreUsedView;
    private TextView plateScoreUsedView;
    private TextView plateCouponUsedView;
    private TextView thirdPartMoneyView;
    private TextView invoiceTypeView;
    private TextView invoiceView;
    private RelativeLayout invoiceLayout;
    /**
     * Two fixed decimals, so 12.5 is shown as "12.50" and 3 as "3.00".
     */
    private DecimalFormat priceFormat;

    protected static final int TYPE_DEFAULT = 1;
    /***支付查询*/
    private static final int MSG_PAY_QUERY = 11;
    /**创建订单*/
    private static final int MSG_CREATE_ORDER = 100;
    /**退单*/
    private static final int MSG_REFUND_ORDER = 101;
    /**
     * Every request helper reports to the one handler, so each what code in this block must stay
     * distinct or one reply would be read as another.
     */
    private static final int MSG_DELETE_ORDER =102;
    private static final int MSG_SUBMIT_ORDER = 103;
    private static final int MSG_PAY_PREPARE = 104;
    private final int MSG_APPLY_REFUND = 105;
    private final int MSG_LOAD_STORE = 106;
    private final int MSG_HIDE_LOADING = 107;
    private static final int MSG_LOAD_QRCODE = 201;
    /**
     * Posted by startCountdown to itself one second ahead, which makes the countdown redraw once a
     * second.
     */
    private static final int MSG_TIMER_TICK = 301;
    /**
     * Trade number passed to queryPay. A pay button sets it to the order id, and the prepare reply
     * may replace it with the server's out_trade_no. onResume and the WeChat receiver read it
     * later, so it must survive until the query runs.
     */
    public String outTradeNo;
    private static final int MSG_ALIPAY_PREPARE = 108;
    /**
     * Unlike the other codes, this one carries the raw PayTask result string in msg.obj and has no
     * ApiResult bundle.
     */
    private final int MSG_ALIPAY_RESULT = 109;
    private final int MSG_QUERY_PAY = 110;
    private final int MSG_CONFIRM_RECEIPT = 111;
    private static final int MSG_CANCEL_UNPAID = 112;
    private RelativeLayout messageLayout;
    private TextView realPayLabel;
    private TextView pickGoodsLabel;
    private TextView spendCouponsLabel;
    private TextView spendBalanceLabel;
    private TextView orderStateView;
    private TextView nextButtonView;
    private TextView refundView;
    private TextView payTypeView;
    private TextView createTimeView;
    private Context appContext;
    private RelativeLayout operationLayout;
    private LinearLayout deleteLayout;
    /**
     * Taken from the "cometag" extra. A value of 1 hides the detail block and the operation bar
     * after all state-based visibility has been applied.
     */
    private int comeTag;
    private RelativeLayout countdownLayout;
    private TextView countdownView;
    /**
     * Pads to two digits so the countdown reads "05:07" rather than "5:7".
     */
    private static DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
    private ImageView qrCodeView;
    /**
     * Kept in a field so that each pay button's listener can dismiss the dialog that contains it.
     */
    private AlertDialog payDialog;
    /**
     * Holds the most recent pay request helper, which is rebuilt for every prepare or query.
     */
    private PayHttpInterface orderRequest;
    /**
     * Created and registered in onCreate. The pay dialog uses it for the install and API-level
     * checks, and MSG_PAY_PREPARE uses it to send the PayReq.
     */
    private IWXAPI wxApi;
    private IntentFilter intentFilter;
    private TextView lookLogisticsView;
    /**
     * Created at the start of initViews. Every withdraw, delete, refund, cancel and pay-type
     * change goes through it.
     */
    private OrderService orderService = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // MSG_HIDE_LOADING, MSG_TIMER_TICK and MSG_ALIPAY_RESULT are posted without a "result"
            // bundle, so result is null for them. Those branches must never touch result.
            ApiResult result = (ApiResult)msg.getData().getSerializable("result");
            switch (msg.what){
                // Server confirmation of a payment. On success it clears pushReady so that
                // onResume stops querying, records the pay id locally, notifies sellers, refreshes
                // order lists, and shows the closing dialog.
                case MSG_PAY_QUERY:
                    if(result.isSuccess()){
                        XunXinApplication.pushReady = false;
                        JSONObject obj = result.getJsonObject();
                        try {
                            JSONObject datasJson = obj.getJSONObject("datas");
                            // The value is not kept, but a missing total_fee throws and lands in
                            // the catch, so this field must be present for the payment to be
                            // recorded.
                            datasJson.getString("total_fee");
                            String payid = datasJson.getString("transaction_id");

                            // The local row must be updated first, because sendOrderMessage
                            // reloads the order from the table and copies its state into the chat
                            // message.
                            OrderDao2.getInstance().updateOrderPay(getStoreId(), orderBean.orderId, 0, payid);
                            sendOrderMessage(orderBean.orderId, 1);
                            Intent intent1 = CntUtils.newStoreIntent(getStoreId());
                            // Screens listening for this action reload their order lists. The same
                            // action string is used by every branch that changes an order.
                            intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                            sendBroadcast(intent1);

                            // showResultDialog finishes this activity when its button is pressed,
                            // so this screen ends after each successful operation.
                            showResultDialog(getString(R.string.zfcgdddytj) + "！");
                            loadingView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Toast.makeText(OrderDetailActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
                            loadingView.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_LONG).show();
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                // The reply is acted on only when datas.isok equals 1. The returned order is
                // stored before the refresh broadcast, so listeners read the new row.
                case MSG_CREATE_ORDER:
                    if(result.isSuccess()){
                        JSONObject resultObj = result.getJsonObject();
                        try {
                            JSONObject datasJson = resultObj.getJSONObject("datas");
                            int state = datasJson.getInt("isok");
                            if(state == 1){
                                JSONObject minList = datasJson.getJSONObject("mylist");
                                Order _order = new Order(minList);
                                List<Order> _orderList = new ArrayList<>();
                                _orderList.add(_order);
                                //1、先更新表
                                OrderDao2.getInstance().updateOrders(getStoreId(), _orderList);
                                //2、再刷新界面
                                Intent intent = newStoreIntent();
                                intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                                sendBroadcast(intent);

                                sendOrderMessage(_order.orderId, 1);

                                showResultDialog(getString(R.string.zcgmcgg));
                                loadingView.setVisibility(View.GONE);
                                Toast.makeText(OrderDetailActivity.this, R.string.fsddcg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(OrderDetailActivity.this, R.string.crbdsjkyc, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(OrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_REFUND_ORDER:
                    if(result.isSuccess()){
                        // These are sentinel values kept when parsing fails. oid stays -1, so no
                        // seller message is sent, and payState -2 matches none of the dialog
                        // branches, leaving only the toast.
                        int payState = -2;
                        int oid = -1;
                        int payType = -1;
                        try {
                            JSONObject resultObj = result.getJsonObject().getJSONObject("datas");
                            oid = resultObj.getInt("order_id");
                            payState = resultObj.getInt("pay_isfinish");
                            payType = resultObj.getInt("pay_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            Intent intent1 = newStoreIntent();
                            intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                            sendBroadcast(intent1);
                            // Passing 2 as operType selects the second description text in
                            // sendOrderMessage.
                            if(oid > -1)
                                sendOrderMessage(oid, 2);
                            // Three cases get a dialog: payState 0; payState -1 with an online
                            // payType (above 0); and payState -1 with payType 0. Any other mix
                            // shows only the toast.
                            if(payState == 0){//已退款
                                showResultDialog(getString(R.string.gxntdcggttcgg));
                            }else if(payState == - 1 && payType > 0){
                                showResultDialog(getString(R.string.gxntdcggttsbdwlfmdqshcsj));
                            }else if(payState == -1 && payType == 0){//货到付款
                                showResultDialog(getString(R.string.gxntdcgg));
                            }

                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(OrderDetailActivity.this, R.string.tuidanchenggong, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(OrderDetailActivity.this, R.string.crbdsjkyc, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(OrderDetailActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Only the success flag matters here; the reply body is never read before the
                // refresh and dialog.
                case MSG_DELETE_ORDER:
                    if(result.isSuccess()){
                        JSONObject resultObj = result.getJsonObject();
                        try {
                            Intent intent1 = newStoreIntent();
                            intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                            sendBroadcast(intent1);

                            showResultDialog(getString(R.string.scddcgg));
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(OrderDetailActivity.this, R.string.scddcg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(OrderDetailActivity.this, R.string.crbdsjkyc, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(OrderDetailActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Reply to changePayType with pay type 0. It is sent from the cash button or
                // directly for an order whose total rounds to zero cents.
                case MSG_SUBMIT_ORDER:
                    if(result.isSuccess()){
                        JSONObject resultObj = result.getJsonObject();
                        try {
                            Intent intent1 = CntUtils.newStoreIntent(getStoreId());
                            intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                            sendBroadcast(intent1);

                            showResultDialog(getString(R.string.tjddcgg));
                            loadingView.setVisibility(View.GONE);

                            // This still runs after the dialog appears, because finish happens
                            // only when the user taps the dialog button.
                            sendOrderMessage(orderBean.orderId, 1);

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(OrderDetailActivity.this, R.string.bdczyc, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(OrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // WeChat prepare. If is_navigate_to is "1", a mini program named by the server's
                // appid, userName and path is launched, and pushReady makes onResume query on
                // return. Otherwise a PayReq is built from the signed fields, and the outcome
                // arrives later as the wechat_pay3 broadcast.
                case MSG_PAY_PREPARE:
                    if(result.isSuccess()){
                        JSONObject json = result.getJsonObject();
                        try {
                            JSONObject obj = json.getJSONObject("datas");
                            if(!obj.isNull("out_trade_no")) {
                                outTradeNo = obj.getString("out_trade_no");
                            }
                            
                            if (!obj.isNull("is_navigate_to")
                                    && obj.getString("is_navigate_to").equalsIgnoreCase("1")) {
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                // The server's appid is stored in a static on XunXinApplication,
                                // and a separate IWXAPI registered with it launches the mini
                                // program; wxApi is not used for this.
                                XunXinApplication.cachedLanguage = obj.getString("appid");
                                com.tencent.mm.opensdk.openapi.IWXAPI api = WXAPIFactory.createWXAPI(OrderDetailActivity.this, XunXinApplication.cachedLanguage, false);
                                api.registerApp(XunXinApplication.cachedLanguage);
                                req.userName = obj.getString("userName"); // 填小程序原始id
                                req.path = obj.getString("path");         //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                                api.sendReq(req);
                                XunXinApplication.pushReady = true;
                                // Returning skips the break and leaves the loading view visible
                                // until the query started by onResume answers.
                                return;
                            }
                            
                            PayReq payReq = new PayReq();
                            payReq.appId = obj.getString("appid");
                            payReq.partnerId = obj.getString("partnerid");
                            payReq.prepayId = obj.getString("prepayid");
                            payReq.nonceStr = obj.getString("noncestr");
                            payReq.timeStamp = obj.getString("timestamp");
                            payReq.packageValue = obj.getString("package");
                            payReq.sign = obj.getString("sign");

                            wxApi.sendReq(payReq);
                            // Hides the spinner after 5000 ms whether or not WeChat has replied.
                            // onDestroy removes this message if the screen closes first.
                            handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 5000);
                        } catch (Exception e) {
                            Toast.makeText(OrderDetailActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
                            loadingView.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                // The server's pay_isfinish is written into the local row. A parse failure is only
                // logged, and the refresh broadcast and dialog still run.
                case MSG_APPLY_REFUND:
                    if(result.isSuccess()){
                        JSONObject json = result.getJsonObject();
                        try {
                            JSONObject obj = json.getJSONObject("datas");
                            int payState = obj.getInt("pay_isfinish");
                            int orderIdTemp = obj.getInt("order_id");
                            OrderDao2.getInstance().updatePayIsFinish(getStoreId(), orderIdTemp, payState);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent1 = CntUtils.newStoreIntent(getStoreId());
                        intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                        sendBroadcast(intent1);

                        showResultDialog(getString(R.string.sqtkcgg));
                        loadingView.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                // Keeps the first object of the datas array. On a failed request or an empty
                // array, storeBean stays as it was, with no toast.
                case MSG_LOAD_STORE:
                    if(result.isSuccess()){
                        JSONObject json = result.getJsonObject();
                        try {
                            JSONArray obj = json.getJSONArray("datas");
                            storeBean = new StoreBean((JSONObject)obj.get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Delayed from the WeChat prepare path. The null check covers any tick that
                // arrives before initViews has assigned the view.
                case MSG_HIDE_LOADING:
                	if(loadingView != null)
                		loadingView.setVisibility(View.GONE);
                    break;
                // Answers both the first pickup-code request and the refresh request. The jump_url
                // is encoded as a QR bitmap 120 dp wide, converted to pixels, and replaces the
                // image in qrCodeView.
                case MSG_LOAD_QRCODE:
                    if(result.isSuccess()){
                        JSONObject json = result.getJsonObject();
                        try {
                            JSONObject obj = json.getJSONObject("datas");
                            String shortUrl = obj.getString("jump_url");
                            try {
                                Bitmap qrBitmap = QrCodeEncoder.createQrCode(shortUrl, Utils.dp2px(appContext, 120));
                                qrCodeView.setImageBitmap(qrBitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Each tick calls startCountdown, which posts the next tick. The chain stops once
                // the window is over, or when onDestroy clears the handler.
                case MSG_TIMER_TICK:
                    startCountdown();
                    break;
                // Alipay prepare takes one of three routes. If pay_info_type is "1", it opens an
                // alipays: URI and relies on pushReady. If another pay_info_type comes with a
                // payInfo, PayTask runs it on a worker thread. Otherwise the local SDK path signs
                // the order with keys from the reply.
                case MSG_ALIPAY_PREPARE:
                    if(result.isSuccess()){
                        try {
                            JSONObject json = result.getJsonObject();
                            JSONObject obj = json.getJSONObject("datas");
                            if(!obj.isNull("out_trade_no")) {
                                outTradeNo = obj.getString("out_trade_no");
                            }
                            if(!obj.isNull("pay_info_type")){
                                if(obj.getString("pay_info_type").equalsIgnoreCase("1")){
                                    String payInfo = obj.getString("payInfo");
                                    if(!TextUtils.isEmpty(payInfo)) {
                                        XunXinApplication.pushReady = true;

                                        // payInfo is appended unencoded after "qrcode=", and
                                        // Uri.parse takes the joined string as it is.
                                        String csmom = "alipays://platformapi/startapp?saId=10000007&qrcode=";

                                        String mo = csmom + payInfo;
                                        Intent intent0 = new Intent();
                                        intent0.setAction(Intent.ACTION_VIEW);
                                        intent0.setData(Uri.parse(mo));
                                        startActivity(intent0);
                                        return;
                                    }
                                } else {
                                    final String payInfo = obj.getString("payInfo");
                                    if (!TextUtils.isEmpty(payInfo)) {

                                        Runnable payRunnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                // PayTask.pay blocks until the Alipay flow ends, so
                                                // it runs on its own thread. Only the posted message
                                                // touches the UI.
                                                PayTask alipay = new PayTask(OrderDetailActivity.this);
                                                String result = alipay.pay(payInfo, true);

                                                Message msg = new Message();
                                                msg.what = MSG_ALIPAY_RESULT;
                                                msg.obj = result;
                                                handler.sendMessage(msg);
                                            }
                                        };

                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                        return;
                                    }
                                }
                            }
                            //采用支付宝客户端SDK方式
                            AlipayConfig.partner = obj.getString("partner");
                            AlipayConfig.sellerEmail = obj.getString("seller_email");
                            AlipayConfig.rsaPrivate = obj.getString("rsa_private");
                            AlipayConfig.alipayPublic = obj.getString("alipay_public");
                            String notifyUrl = obj.getString("notify_url");
                            // The static AlipayConfig fields set just above are read by
                            // buildOrderInfo and sign inside payWithAlipaySdk, so they must be
                            // assigned before this call.
                            payWithAlipaySdk(notifyUrl, outTradeNo);
                        } catch (Exception e) {
                            // In this branch the loading view stays visible, and pushReady makes
                            // the next onResume query the payment. Any other exception is shown
                            // raw in a toast.
                            if(e.toString().contains("qr.alipay")){//如果返回的是url，则直接打开网页
                                try {
                                    JSONObject obj = result.getJsonObject().getJSONObject("datas");
                                    String jumpUrl = obj.getString("payInfo");
                                    CommonUtil.openUrl(OrderDetailActivity.this, jumpUrl);

                                    XunXinApplication.pushReady = true;
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }else{
                                Toast.makeText(OrderDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                // A client-side 9000 does not mark the order as paid by itself. It starts a server
                // query through MSG_PAY_QUERY and stamps payStartTime; every other status hides
                // the spinner and shows a dialog.
                case MSG_ALIPAY_RESULT:
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        loadingView.setVisibility(View.VISIBLE);
                        payStartTime = System.currentTimeMillis();
                        orderRequest = new PayHttpInterface(OrderDetailActivity.this, handler, MSG_PAY_QUERY, getStoreId());
                        orderRequest.queryPay(outTradeNo);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        // 支付结果确认中
                        if (TextUtils.equals(resultInfo, "8000")) {
                            showErrorDialog(getString(R.string.zfjgqrzg));
                        } else {
                            // 其他值就可以判断为支付失败
                            showErrorDialog(getString(R.string.zhifushibai));
                        }
                    }
                    break;
                // Polling loop. A missing paysuccess counts as 0, and anything other than 1, or a
                // failed request, goes back to queryPayStatus. That sends another check at once
                // until five minutes have passed since payStartTime.
                case MSG_QUERY_PAY:
                    if(result.isSuccess()) {
                        JSONObject resultJo = result.getJsonObject();
                        try {
                            JSONObject obj = resultJo.getJSONObject("datas");
                            int paySuccess = 0;
                            if (!obj.isNull("paysuccess")) {
                                paySuccess = obj.getInt("paysuccess");
                            }

                            String payid = "";
                            if (!obj.isNull("pay_id")) {
                                payid = obj.getString("pay_id");
                            }

                            if (paySuccess == 1) {
                                // Same recording steps as MSG_PAY_QUERY, in the same order: local
                                // row, then seller message, then broadcast, then dialog.
                                OrderDao2.getInstance().updateOrderPay(getStoreId(), orderBean.orderId, 0, payid);
                                sendOrderMessage(orderBean.orderId, 1);

                                Intent intent1 = CntUtils.newStoreIntent(getStoreId());
                                intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                                sendBroadcast(intent1);

                                showResultDialog(getString(R.string.zfcgdddytj) + "！");
                                loadingView.setVisibility(View.GONE);
                            } else {
                                queryPayStatus();
                            }
                        } catch (Exception e) {
                            Toast.makeText(OrderDetailActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
                            loadingView.setVisibility(View.GONE);
                        }
                    } else {
                        queryPayStatus();
                    }
                    break;
                // Reply to requestReceiveOrder from the state-7 next button. The dialog is shown
                // before the broadcast, and the screen closes only when it is tapped.
                case MSG_CONFIRM_RECEIPT:
                    if(result.isSuccess()){
                        showResultDialog(getString(R.string.qrshczcg));
                        Intent intent1 = CntUtils.newStoreIntent(getStoreId());
                        intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                        sendBroadcast(intent1);
                        loadingView.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                // On success it also starts XunXinApplication.runSyncAction for the account's
                // current store with argument 1, but only while a network is connected.
                case MSG_CANCEL_UNPAID:
                    if(result.isSuccess()){
                        showResultDialog(getString(R.string.qxwzfddcg));
                        if (NetworkUtils.isNetworkConnected(OrderDetailActivity.this))
                            XunXinApplication.runSyncAction(String.valueOf(AccountManager2.getInstance().getStoreId()), 1);

                        Intent intent1 = CntUtils.newStoreIntent(getStoreId());
                        intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                        sendBroadcast(intent1);
                        loadingView.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(OrderDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Millisecond time at which the latest pay query began. It starts at 0, and if it is never
     * stamped, queryPayStatus sees far more than five minutes and stops at once.
     */
    private long payStartTime = 0;

    /**
     * The order is resolved first, because the store request and initViews both read orderBean.
     * The WeChat API and the pay receiver are set up after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        SecondTitleBar secondTitleBar = getTitleBar();
        secondTitleBar.setTitle(this.getString(R.string.dingdanxiangqing), Color.rgb(255, 255, 255));
        secondTitleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
		priceFormat = new DecimalFormat("0.00");
        orderBean = (Order) getIntent().getSerializableExtra("msg");
        storeBean = (StoreBean) getIntent().getSerializableExtra("storebean");
        orderId = getIntent().getIntExtra("order_id", 0);
        // With a store bean present, the order is reloaded from the local table by store id and
        // the "order_id" extra, replacing the serialized one from "msg".
        if(storeBean != null)
        	orderBean = OrderDao2.getInstance().getOrder(String.valueOf(storeBean.storeId), orderId);
        appContext = this;
        comeTag = getIntent().getIntExtra("cometag", 0);

        // Asynchronous: storeBean stays null until MSG_LOAD_STORE arrives, and opening the pay
        // dialog before then shows nothing.
        if(storeBean == null || storeBean.storeId == 0)
            new OrderHttpInterface4(this, handler, MSG_LOAD_STORE, String.valueOf(orderBean.storeId)).requestStore(String.valueOf(orderBean.storeId));

        initViews();

        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");

        // Listens for the WeChat pay result and the union-pay success action. The receiver is
        // registered here and unregistered in onDestroy, so the two calls must stay paired.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay3");
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess_detail");
        registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * pushReady is cleared so that a later screen's onResume does not start a query. Removing all
     * handler messages stops countdown ticks and delayed spinner hides from running after the
     * views are gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        XunXinApplication.pushReady = false;
        unregisterReceiver(payResultReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * pushReady is set when payment was handed to an outside app or page. Each resume while it is
     * set queries the server with outTradeNo, and only a successful MSG_PAY_QUERY or onDestroy
     * clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(XunXinApplication.pushReady){
            loadingView.setVisibility(View.VISIBLE);
            payStartTime = System.currentTimeMillis();
            orderRequest = new PayHttpInterface(this, handler, MSG_PAY_QUERY, getStoreId());
            orderRequest.queryPay(outTradeNo);
        }
    }

    /**
     * errCode follows the WeChat SDK response codes: 0 means success and goes to a server query,
     * and -2 means the user cancelled. Any other value, including the default -1 when the extra is
     * missing, is treated as a failure.
     */
    private BroadcastReceiver payResultReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay3")) {
                int errCode=intent.getIntExtra("errCode", -1);
                if(errCode==-2){
                    showErrorDialog(context.getString(R.string.nyqxzfdsjzwsdndddg));
                    // Hides contentLayout on the instance returned by
                    // MemberOrderActivity.getInstance(), which this line expects to exist.
                    MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
                }else if(errCode==0){
                    payStartTime = System.currentTimeMillis();
                    orderRequest = new PayHttpInterface(OrderDetailActivity.this, handler, MSG_PAY_QUERY, getStoreId());
                    orderRequest.queryPay(outTradeNo);
                }else{
                    MemberOrderActivity.getInstance().contentLayout.setVisibility(View.GONE);
                    showErrorDialog(context.getString(R.string.zhifushibai));
                }
            }else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess_detail")){
                // onReceive runs on the main thread, so this 500 ms sleep blocks the UI before the
                // dialog. No server query is made for this action.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                showResultDialog(context.getString(R.string.zfcgdddytj) + "！");
            }
        }
    };

    /**
     * Switches the app to another store: it finishes every other activity, closes the chat
     * database helper and the DbManager executor, and records comeType 2 and the channel id. It
     * then starts MainActivity with "gotoshop" set to "1" and finishes this screen.
     */
    private void gotoStoreMain(String storeId) {
        XunXinApplication.getInstance().finishActivitiesExcept(OrderDetailActivity.class);
        loadingView.setVisibility(View.GONE);

        DatabaseHelper.closeInstance();
        DbManager.getInstance().shutdownExecutor();
        UserSession.getInstance().putIntValue("comeType", 2);
        UserSession.getInstance().putIntValue("comeChannelId", AccountManager2.getInstance().getChannelId());
        Intent intent1 = CntUtils.newStoreIntent(storeId);
        intent1.putExtra("gotoshop", "1");
        intent1.setClass(this, MainActivity.class);
        startActivity(intent1);
        finish();
    }

    /**
     * Maps orderState to a label. States 3 are split by comparing closeReason with a fixed string,
     * state 5 and unknown states give "", and state 6 with cancelNopay 0 starts the countdown.
     * That side effect needs countdownLayout and countdownView assigned before this is called.
     */
    private String getOrderStatusText() {
        String orderStatus = "";
        if(orderBean.orderState == 0){
            orderStatus = getString(R.string.ddmjjd);
        }else if(orderBean.orderState == 1){
            orderStatus = getString(R.string.ddmjfh);
        }else if(orderBean.orderState == 2){
            orderStatus = getString(R.string.jiaoyichenggong);
        }else if(orderBean.orderState == 3 && orderBean.closeReason.equals(getString(R.string.zhengchangguanbi))){
            orderStatus = getString(R.string.jiaoyichenggong);
        }else if(orderBean.orderState == 3 && !orderBean.closeReason.equals(getString(R.string.zhengchangguanbi))){
            orderStatus = getString(R.string.jiaoyishibai);
        }else if (orderBean.orderState == 4) {
            orderStatus = getString(R.string.jiaoyishibai);
        }else if (orderBean.orderState == 6) {
            if(orderBean.cancelNopay == 0) {
                orderStatus = getString(R.string.daifukuan);
                startCountdown();
            } else if(orderBean.cancelNopay == 1) {
                orderStatus = orderBean.closeReason;
            }
        } else if (orderBean.orderState == 7) {//待收货
            orderStatus = getString(R.string.daishouhuo);
        }
        return orderStatus;
    }

    /**
     * Fills every field from orderBean and wires each button, so orderBean must already be set.
     * The order of steps matters: visibility rules for the delete and next buttons are applied
     * state by state, and the comeTag override is applied last.
     */
    private void initViews() {
    	orderService = new OrderService(this);
    	
        // The waiting view supplied by BaseSearchActivity. Every request shows it and every reply
        // branch hides it.
        loadingView = (LinearLayout)getXunxinWaiting();

        orderDetailView = this.findViewById(R.id.order_detail_view);
        messageLayout = (RelativeLayout) this.findViewById(R.id.mes_rl);
        countdownLayout = (RelativeLayout) this.findViewById(R.id.daojishi_rl);
        countdownView = (TextView) this.findViewById(R.id.daojishi_tv);
        orderStateView = (TextView) this.findViewById(R.id.dorder_state_tv);
        orderStateView.setText(getOrderStatusText());

        orderIdView = (TextView)this.findViewById(R.id.dorder_id_tv);
        orderIdView.setText(String.valueOf(orderBean.orderId));

        orderNameView = (TextView)this.findViewById(R.id.dorder_name_tv);
        orderNameView.setText(orderBean.orderMemberName);

        memberTelView = (TextView)this.findViewById(R.id.dmember_tel_tv);
        memberTelView.setText(orderBean.orderMemberTel);

        orderAddressView = (TextView)this.findViewById(R.id.dorder_address_tv);
        if(!StringUtils2.isEmptyOrNull(orderBean.address)){
            orderAddressView.setText(orderBean.address);
        }else{
            orderAddressView.setVisibility(View.GONE);
        }

        RelativeLayout pickupRl = (RelativeLayout)findViewById(R.id.pickup_detail_rl);
        // The pickup section, its card, the QR request and the save and share actions exist only
        // when pickupId is non-empty and not "0".
        if(!StringUtils2.isEmptyOrNull(orderBean.pickupId) && !orderBean.pickupId.equalsIgnoreCase("0")){
            pickupRl.setVisibility(View.VISIBLE);
            
            TextView pickupTimeTv = (TextView)findViewById(R.id.pickup_time_tv);
            // getToStore holds seconds. Multiplying by 1000L works in long, because any value
            // above 2147483 would overflow int. Zero means there is no pickup time.
            final long toStoreMs0 = orderBean.getToStore*1000L;
            if(toStoreMs0 == 0){//商家配送
                pickupTimeTv.setText("商家配送");
            }else{
                pickupTimeTv.setText(getString(R.string.yyztsjm) + DateUtil.formatSmartTime(appContext, toStoreMs0));
            }
            
            ((TextView)findViewById(R.id.pickup_store_name_tv)).setText(getString(R.string.zitidianm) + orderBean.pickupStoreName);
            ((TextView)findViewById(R.id.pickup_name_tv)).setText(getString(R.string.lianxirenm) + orderBean.pickupName);
            ((TextView)findViewById(R.id.pickup_tel_tv)).setText(orderBean.pickupTel);
            ((TextView)findViewById(R.id.pickup_address_tv)).setText(getString(R.string.ztdzm) + orderBean.pickupAddress);

            // Tapping the card overlay or the close icon hides the card, and tapping the pickup
            // summary shows it again.
            final RelativeLayout pickupCardLayout = (RelativeLayout)findViewById(R.id.pickup_card_rl);
            pickupCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickupCardLayout.setVisibility(View.GONE);
                }
            });

            LinearLayout pickupLl = (LinearLayout)findViewById(R.id.pickup_card_ll);
            pickupLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickupCardLayout.setVisibility(View.VISIBLE);
                }
            });

            final ImageView closePickupCardView = (ImageView)findViewById(R.id.close_pickup_card);
            closePickupCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickupCardLayout.setVisibility(View.GONE);
                }
            });

            ((TextView)findViewById(R.id.store_name_tv)).setText(orderBean.storeName);
            qrCodeView = (ImageView)findViewById(R.id.pickup_qrcode_iv);
            // qrCodeView is assigned just above because the MSG_LOAD_QRCODE reply draws into it.
            // confirmRefreshCode sends the same request with "1" as the last argument.
            new OrderHttpInterface4(appContext, handler, MSG_LOAD_QRCODE, getStoreId()).requestPickupCode(orderBean.orderId+"", orderBean.storeId+"", orderBean.buyerId+"", "0");
            
            // With two or more goods, up to the first four thumbnails fill the multi-goods row and
            // any further items are not shown. With one item, its image and name are shown; with
            // none, the one-goods row is shown empty.
            if(orderBean.goodsList.size() > 1){
            	((LinearLayout)findViewById(R.id.more_goods_ll)).setVisibility(View.VISIBLE);
            	
            	GoodsBean2 bean1 = orderBean.goodsList.get(0);
            	ImageView tempImageView1 = (ImageView)findViewById(R.id.more_goods_iv1);
                ImageLoader.getInstance().displayImage(bean1.getCustomTitle(), tempImageView1, XunXinApplication.getGoodsRoundOptions());

                GoodsBean2 bean2 = orderBean.goodsList.get(1);
            	ImageView tempImageView2 = (ImageView)findViewById(R.id.more_goods_iv2);
                ImageLoader.getInstance().displayImage(bean2.getCustomTitle(), tempImageView2, XunXinApplication.getGoodsRoundOptions());

                if(orderBean.goodsList.size() > 2){
            		GoodsBean2 bean3 = orderBean.goodsList.get(2);
                	ImageView tempImageView3 = (ImageView)findViewById(R.id.more_goods_iv3);
                    ImageLoader.getInstance().displayImage(bean3.getCustomTitle(), tempImageView3, XunXinApplication.getGoodsRoundOptions());
            	}
            	
            	if(orderBean.goodsList.size() > 3){
            		GoodsBean2 bean4 = orderBean.goodsList.get(3);
                	ImageView tempImageView4 = (ImageView)findViewById(R.id.more_goods_iv4);
                    ImageLoader.getInstance().displayImage(bean4.getCustomTitle(), tempImageView4, XunXinApplication.getGoodsRoundOptions());
            	}
            }else{
            	((LinearLayout)findViewById(R.id.one_goods_ll)).setVisibility(View.VISIBLE);
            	if(orderBean.goodsList.size() > 0){
                    GoodsBean2 bean1 = orderBean.goodsList.get(0);
                    ImageView tempImageView1 = (ImageView)findViewById(R.id.one_goods_img_iv);
                    ImageLoader.getInstance().displayImage(bean1.getCustomTitle(), tempImageView1, XunXinApplication.getGoodsRoundOptions());
                    ((TextView)findViewById(R.id.one_goods_name_tv)).setText(bean1.goodsName);
                }
            }
            
            final LinearLayout pickupCodeView = (LinearLayout) findViewById(R.id.card_pickup_card_ll);
            
            LinearLayout card_pickup_time_ll = (LinearLayout)findViewById(R.id.card_pickup_time_ll);
            TextView card_pickuptime_tv = (TextView)findViewById(R.id.card_pickup_time_tv);
            final long toStoreMs = orderBean.getToStore*1000L;
            // Only the row is hidden; the text is still set from the zero time.
            if(toStoreMs == 0){
            	card_pickup_time_ll.setVisibility(View.GONE);
            }
            card_pickuptime_tv.setText(DateUtil.formatSmartTime(appContext, toStoreMs));

            ((TextView)findViewById(R.id.card_pickup_store_name_tv)).setText(orderBean.pickupStoreName);
            ((TextView)findViewById(R.id.card_pickup_name_tv)).setText(orderBean.pickupName);
            ((TextView)findViewById(R.id.card_pickup_tel_tv)).setText(orderBean.pickupTel);
            ((TextView)findViewById(R.id.card_pickup_address_tv)).setText(orderBean.pickupAddress);


            RelativeLayout saveCardRl = (RelativeLayout)findViewById(R.id.save_card_rl);
            // The close icon is hidden while the card is captured so it is left out of the image,
            // then restored. The share action below works the same way.
            saveCardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePickupCardView.setVisibility(View.GONE);
                    Bitmap bitmap = captureViewBitmap(pickupCodeView);
                    String path = saveQrCodeImage(bitmap);
                    if(!StringUtils2.isEmptyOrNull(path))
                        Toast.makeText(appContext, "图片已保存至 " + path, Toast.LENGTH_SHORT).show();
                    closePickupCardView.setVisibility(View.VISIBLE);
                }
            });

            RelativeLayout shardCardRl = (RelativeLayout)findViewById(R.id.share_card_rl);
            shardCardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePickupCardView.setVisibility(View.GONE);
                    Bitmap bitmap = captureViewBitmap(pickupCodeView);
                    String path = saveQrCodeImage(bitmap);
                    if(!StringUtils2.isEmptyOrNull(path))
                        shareImage(getString(R.string.fenxiang), path);
                    closePickupCardView.setVisibility(View.VISIBLE);
                }
            });
            
            LinearLayout refresh_code_ll = (LinearLayout)findViewById(R.id.refresh_code_ll);
            refresh_code_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmRefreshCode();
				}
            });
        }
        
        orderMesView = (TextView)this.findViewById(R.id.dorder_mes_et);
        pickGoodsLabel = (TextView)this.findViewById(R.id.pickgoods_label);
        spendCouponsLabel = (TextView)this.findViewById(R.id.spendcoupons_label);
        spendBalanceLabel = (TextView)this.findViewById(R.id.spendbalance_label);
        realPayLabel = (TextView)this.findViewById(R.id.realpay_label);
        invoiceLayout = (RelativeLayout) this.findViewById(R.id.invoice_rl);
        invoiceTypeView = (TextView) this.findViewById(R.id.invoice_type_tv);
        invoiceView = (TextView) this.findViewById(R.id.invoice_tv);

        // The invoice row appears only when there is an invoice title. An invoiceType of "0" picks
        // the first label and any other value the second.
        if(!StringUtils2.isEmptyOrNull(orderBean.invoiceTitle)){
            invoiceLayout.setVisibility(View.VISIBLE);
            invoiceView.setText(orderBean.invoiceTitle);
            if(orderBean.invoiceType.equalsIgnoreCase("0")){
                invoiceTypeView.setText(getString(R.string.danwei));
            }else{
                invoiceTypeView.setText(getString(R.string.geren));
            }
        }else{
            invoiceLayout.setVisibility(View.GONE);
        }

		// Each discount row is hidden when its amount is exactly 0; otherwise it shows a minus
		// sign, the currency symbol and two decimals. For example, mjPrice 3.5 with symbol "$"
		// gives "-$3.50".
		RelativeLayout manjian_rl = (RelativeLayout) this.findViewById(R.id.manjiandiyong_rl);
		if (orderBean.mjPrice == 0) {
			manjian_rl.setVisibility(View.GONE);
		} else {
			discountUsedView = (TextView) this.findViewById(R.id.manjiandiyong_tv);
			discountUsedView.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.mjPrice));
		}

		RelativeLayout thirdpart_rl = (RelativeLayout) this.findViewById(R.id.thirdpart_momey_rl);
		if (orderBean.thirdpartMoney == 0) {
			thirdpart_rl.setVisibility(View.GONE);
		} else {
			thirdPartMoneyView = (TextView) this.findViewById(R.id.thirdpart_momey_tv);
			thirdPartMoneyView.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.thirdpartMoney));
		}

		RelativeLayout plateScoreLayout = (RelativeLayout) this.findViewById(R.id.plate_score_used_rl);
		if (orderBean.platformCreditsExmoney == 0) {
			plateScoreLayout.setVisibility(View.GONE);
		} else {
			plateScoreUsedView = (TextView) findViewById(R.id.plate_score_used);
			plateScoreUsedView.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.platformCreditsExmoney));
		}

		RelativeLayout plateCouponLayout = (RelativeLayout) findViewById(R.id.plate_coupon_used_rl);
		if (orderBean.platformCouponsMoney == 0) {
			plateCouponLayout.setVisibility(View.GONE);
		} else {
			plateCouponUsedView = (TextView) this.findViewById(R.id.plate_coupon_used);
			plateCouponUsedView.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.platformCouponsMoney));
		}

		RelativeLayout sellerScoreLayout = (RelativeLayout) this.findViewById(R.id.seller_score_user_rl);
		if (orderBean.creditsExmoney == 0) {
			sellerScoreLayout.setVisibility(View.GONE);
		} else {
			sellerScoreUsedView = (TextView) this.findViewById(R.id.seller_score_user);
			sellerScoreUsedView.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.creditsExmoney));
		}

		postageView = (TextView) this.findViewById(R.id.postage);
		postageView.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.postage));

        payTypeView = (TextView)this.findViewById(R.id.order_paytype_tv);
        int payType = orderBean.payType;

        // payType 0 takes priority in every state. In state 6, a positive payType shows the
        // awaiting-payment label; otherwise codes 1 to 4 map to fixed labels, and any other code
        // shows payName.
        if (payType == 0) {
            payTypeView.setText(getString(R.string.huodaofukuan));
        } else if (orderBean.orderState == 6) {
            if (payType > 0)
                payTypeView.setText(getString(R.string.daifukuan));
        } else {
        	if (payType == 1)
        		payTypeView.setText(getString(R.string.weixinzhifu));
        	else if (payType == 2)
        		payTypeView.setText(getString(R.string.yinlianzhifu));
        	else if (payType == 3)
        		payTypeView.setText(getString(R.string.yuezhifu));
        	else if (payType == 4)
        		payTypeView.setText(getString(R.string.zfbzf));
        	else
        		payTypeView.setText(orderBean.payName);
        }


        // The message row is hidden only when there is no buyer message and no pickup time. With a
        // time, the formatted time is appended after the message.
        if (StringUtils2.isEmptyOrNull(orderBean.orderMsg) && orderBean.getToStore == 0) {
            messageLayout.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);

            int toStore = orderBean.getToStore;
            if (toStore != 0) {
                long toStoreMs = toStore * 1000L;
                orderMesView.setText(orderBean.orderMsg + " " +getString(R.string.zwxzddztz) + DateUtil.formatSmartTime(appContext, toStoreMs));
            } else {
                orderMesView.setText(orderBean.orderMsg);
            }
        }

		orderNumView = (TextView) this.findViewById(R.id.dorder_num_tv);
		float gouNum = 0;
		double allPrice = 0;
		// Adds up quantities as floats and price times quantity, so 1.5 at 4.00 plus 2 at 3.00
		// gives 3.5 items and 12.00. The real-pay line below uses the server's totalPrice, not
		// this sum.
		for (int i = 0; i < orderBean.goodsList.size(); i++) {
			gouNum += orderBean.goodsList.get(i).gouNum;
			allPrice += orderBean.goodsList.get(i).price * orderBean.goodsList.get(i).gouNum;
		}
		orderNumView.setText(StringUtils2.formatFloatThreePlaces(gouNum));

		allPriceView = (TextView) this.findViewById(R.id.dorder_allprice_tv);
		allPriceView.setText(String.valueOf(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(allPrice)));

		realPayLabel.setText(String.valueOf(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.totalPrice)));

        int toStore = orderBean.getToStore;
        if (toStore != 0) {
            long toStoreMs = toStore * 1000L;
            pickGoodsLabel.setText(getString(R.string.zddztzddsjm) + DateUtil.formatSmartTime(appContext, toStoreMs));
        } else {
            pickGoodsLabel.setText(R.string.shangjiapeisong);
        }

        // Store balance and platform balance are shown together in one row, which is hidden when
        // their sum is 0.
        double balance = orderBean.balance + orderBean.platformBalance;
        RelativeLayout spend_balance_rl = (RelativeLayout)findViewById(R.id.spendbalance_label_rl);
        if(balance == 0){
        	spend_balance_rl.setVisibility(View.GONE);
        }else{
        	spendBalanceLabel.setText("-" + String.valueOf(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(balance)));
        }

        RelativeLayout spendCouponsLabel_rl = (RelativeLayout)findViewById(R.id.spendcoupons_label_rl);
        if (orderBean.couponsExmoney == 0) {
            spendCouponsLabel_rl.setVisibility(View.GONE);
        } else {
            spendCouponsLabel.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(orderBean.couponsExmoney));
        }

        createTimeView = (TextView)this.findViewById(R.id.dorder_create_tv);


		// createTime holds epoch seconds, the same unit startCountdown subtracts from the current
		// time.
		String createTimeStr = DateUtil.formatEpochSeconds(orderBean.createTime, "yyyy-MM-dd HH:mm");
		createTimeView.setText(getString(R.string.xiadanshijiankkk) + createTimeStr);

        deleteLayout = (LinearLayout) this.findViewById(R.id.orderdetail_delete_ll);
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOperationDialog(orderBean, getString(R.string.qdyscddwkschjwfhfk), 1);
            }
        });

        // Delete starts hidden for states 0 and 1, and for a state 5 order paid online and still
        // refundable. The state branches below override this for states 6 and 7.
        if ((orderBean.orderState == 5 && orderBean.payIsFinish == -1 && orderBean.payType > 0) ||
                orderBean.orderState == 0 || orderBean.orderState == 1) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
        }

        operationLayout = (RelativeLayout) this.findViewById(R.id.order_caozuo_rl);
        nextButtonView = (TextView) this.findViewById(R.id.dorder_next_tv);
        refundView = (TextView) findViewById(R.id.pltk_tv);

        // Opens the store's bulk-refund web page in WebViewActivity. It appends the orderId field
        // taken from the intent, not orderBean.orderId.
        refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final AccountManager2 storePrefs = AccountManager2.getInstance();
                Intent intent = new Intent(appContext, WebViewActivity.class);
                final String refundUrl =
                        storePrefs.getStoreDomainUrl() +
                                "/index.php?m=Wap&c=Order&a=bulkRefund";
                intent.putExtra("weburl", refundUrl + "&order_id=" + orderId);
                appContext.startActivity(intent);
            }
        });

        lookLogisticsView = (TextView)this.findViewById(R.id.look_logistics_tv);
        lookLogisticsView.setVisibility(View.VISIBLE);
        // In state 6 this button becomes a cancel-order action (dialog type 100) while the order
        // is unpaid, and it is hidden once cancelled. In every other state it opens a tracking
        // page for waybillNum, or shows a toast when the number is empty or "0".
        if (orderBean.orderState == 6) {
            if(orderBean.cancelNopay == 0) {
                lookLogisticsView.setText(getString(R.string.qxdd));
                lookLogisticsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOperationDialog(orderBean, getString(R.string.sfqrqxdd), 100);
                    }
                });
            } else{
                lookLogisticsView.setVisibility(View.INVISIBLE);
            }
        }else{
            lookLogisticsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderBean.waybillNum.equalsIgnoreCase("") || orderBean.waybillNum.equalsIgnoreCase("0")) {
                        Toast.makeText(OrderDetailActivity.this, R.string.zwwlxx, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String logisticsUrl = "http://m.kuaidi100.com/result.jsp?nu=" + orderBean.waybillNum;
                    CommonUtil.openUrl(OrderDetailActivity.this, logisticsUrl);
                }
            });
        }


        // Sets the next button per state; its click handler below reads the same states. State 1
        // shows the refund link and hides the detail block, the next button and logistics. The
        // state-5 online-paid refundable case and the cash case also reveal the operation bar.
        if (orderBean.orderState == 0) {
            nextButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setText(getString(R.string.woyaotuidan));
        } else if (orderBean.orderState == 1) {
            orderDetailView.setVisibility(View.GONE);
            refundView.setVisibility(View.VISIBLE);

            lookLogisticsView.setVisibility(View.GONE);
            nextButtonView.setVisibility(View.GONE);
        } else if (orderBean.orderState == 2) {
            nextButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setText(getString(R.string.zaicixiadan));
        } else if (orderBean.orderState == 7) {//待收货
            deleteLayout.setVisibility(View.GONE);
            nextButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setText(getString(R.string.querenshouhuo));
            
            refundView.setVisibility(View.VISIBLE);
        } else if (orderBean.orderState == 3 || orderBean.orderState == 4) {
            nextButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setText(getString(R.string.zaicixiadan));
        } else if (orderBean.orderState == 6 && orderBean.cancelNopay == 0) {
            deleteLayout.setVisibility(View.GONE);
            nextButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setText(getString(R.string.woyaozhifu));
        } else {
            if ((orderBean.orderState == 5 && orderBean.payIsFinish == -1 && orderBean.payType > 0)) {
                nextButtonView.setVisibility(View.VISIBLE);
                nextButtonView.setText(getString(R.string.shenqingtuikuan));
                operationLayout.setVisibility(View.VISIBLE);
            } else if ((orderBean.orderState == 5 && orderBean.payIsFinish == -1 && orderBean.payType == 0)) {
                nextButtonView.setVisibility(View.VISIBLE);
                nextButtonView.setText(getString(R.string.zaicixiadan));
                operationLayout.setVisibility(View.VISIBLE);
            } else if (orderBean.orderState == 6 && orderBean.cancelNopay == 1) {
                deleteLayout.setVisibility(View.VISIBLE);
                nextButtonView.setVisibility(View.INVISIBLE);
            }
        }

        // Applied after every state rule so that it always wins, for example hiding the operation
        // bar that state 5 has just shown.
        if (comeTag == 1) {
            orderDetailView.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
        }

        nextButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // States 1 to 5 open the refund dialog (type 22) only for an online-paid
                // refundable state-5 order; otherwise they open buy-again (type 23). State 0
                // withdraws the order, state 6 pays, and state 7 confirms receipt.
                if (orderBean.orderState == 5 || orderBean.orderState == 4 || orderBean.orderState == 3 || orderBean.orderState == 2 || orderBean.orderState == 1) {
                    if (orderBean.orderState == 5 && orderBean.payIsFinish == -1 && orderBean.payType > 0) {
                        showOperationDialog(orderBean, getString(R.string.qdsqtkw), 22);
                    } else {
                        showOperationDialog(orderBean, getString(R.string.qdzcgmw), 23);
                    }
                } else if (orderBean.orderState == 0) {
                    showOperationDialog(orderBean, getString(R.string.qdytdw), 0);
                } else if (orderBean.orderState == 6) {
                    // Compares whole cents after truncating: a total of 0.004 becomes 0 and is
                    // submitted as cash with no payment, while 0.01 becomes 1 and opens the pay
                    // dialog.
                    if ((int)(orderBean.totalPrice*100) == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        orderService.changePayType(getStoreId(), orderBean.orderId,
                                0, handler, MSG_SUBMIT_ORDER);
                    } else {
                        showPayTypeDialog(orderBean);
                    }
                } else if (orderBean.orderState == 7) {
                	loadingView.setVisibility(View.VISIBLE);
                	new OrderHttpInterface4(OrderDetailActivity.this, handler, MSG_CONFIRM_RECEIPT, String.valueOf(orderBean.storeId)).requestReceiveOrder(orderBean.orderId);
                }
            }
        });



        goodsListView = (ListView)this.findViewById(R.id.order_detail_listview);
        goodsAdapter = new OrderGoodsAdapter(this);
        goodsAdapter.setOrderId(orderBean.orderId);
        goodsAdapter.setOrderType(orderBean.orderState);

        goodsAdapter.setGoods(orderBean.goodsList);
        goodsListView.setAdapter(goodsAdapter);
        // Must run after setAdapter, since it measures each row through the adapter and sets the
        // list's height to their total.
        fitListViewHeight(goodsListView);

        // Opens the tapped item in GoodsDetailActivity, passing the bean as "goodsBean" and
        // pre_view set to 1.
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsBean",orderBean.goodsList.get(position));
                bundle.putInt("pre_view", 1);
                Intent intent = newStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(OrderDetailActivity.this, GoodsDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Counts down a 30-minute window from createTime. Created 125 s ago gives 1800 - 125 = 1675 s,
     * shown as 27:55. An age above 1800 s, or a negative age from a clock behind createTime, hides
     * the row and posts no further tick.
     */
    private void startCountdown() {
        long now = System.currentTimeMillis() / 1000L;
        int diff = (int)now - orderBean.createTime;

        if (diff > 30 * 60 || diff < 0) {
            countdownLayout.setVisibility(View.GONE);
            return;
        }

        diff = 30 * 60 - diff;

        int sec = diff % 60;
        int min = diff / 60;

        countdownLayout.setVisibility(View.VISIBLE);
        String countdownText = MessageFormat.format("{0}:{1}", TWO_DIGIT_FORMAT.format(min), TWO_DIGIT_FORMAT.format(sec));
        countdownView.setText(countdownText);
        handler.sendEmptyMessageDelayed(MSG_TIMER_TICK, 1000);
    }

    /**
     * Builds the order string from outTradeNo, the store name, a description, the order's total
     * and the notify URL, then signs it with the static AlipayConfig keys. Only the signature is
     * URL-encoded before the sign type is appended. If encoding fails, the raw signature is used.
     */
    private void payWithAlipaySdk(String notifyUrl, String outTradeNo) {
        String productName = orderBean.storeName;
        String productDesc = getString(R.string.xxgouwu);
        String price = String.valueOf(orderBean.totalPrice);

        String orderInfo = AlipayConfig.buildOrderInfo(outTradeNo, productName, productDesc, price, notifyUrl);

        // 对订单做RSA 签名
        String sign = AlipayConfig.sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + AlipayConfig.getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The time since payStartTime is truncated to whole minutes, so 4 min 59 s still gives 4 and
     * sends another check. Each reply schedules the next check with no delay between them, until
     * the 5-minute mark shows the failure toast.
     */
    private void queryPayStatus() {
        int minDiff = (int)((System.currentTimeMillis() - payStartTime) / 60000);
        if (minDiff < 5) {
            new OrderHttpInterface4(OrderDetailActivity.this, handler, MSG_QUERY_PAY, getStoreId()).requestCheckPayState(getStoreId(), String.valueOf(orderBean.orderId));
        } else {
            Toast.makeText(OrderDetailActivity.this, R.string.zhifushibai, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button dismisses it and finishes the activity,
     * so every success path ends this screen.
     */
    private void showResultDialog(String message) {
        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this, "", 1);
        dialog.setMessage(message);
        dialog.setTitle("");
        dialog.setButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                finish();
            }
        }, R.string.queding);
        dialog.setCancelable(false);
        dialog.show();
    }

	/**
	 * 确认刷新
	 */
    private void confirmRefreshCode() {
        // On confirm, requests a new pickup code with "1" as the last argument, and the
        // MSG_LOAD_QRCODE reply replaces the QR image. Cancel only closes the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(appContext, "OrderDetailActivity", 1);
        dialog.setMessage(getString(R.string.cxsqewmhdythksx));
        dialog.setButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
            	
            	new OrderHttpInterface4(appContext, handler, MSG_LOAD_QRCODE, getStoreId()).requestPickupCode(orderBean.orderId+"", orderBean.storeId+"", orderBean.buyerId+"", "1");

                dialog.dismiss();
            }
        }, R.string.queding);
        dialog.addButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
            }
        }, R.string.quxiao);
        dialog.show();
    }

    /**
     * Negative prices return "0" without decimals; otherwise two fixed decimals, so 7 becomes
     * "7.00".
     */
    public String formatPrice(double price) {
        if (price < 0) {
            return "0";
        }

        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }
    /**
     * 发送订单消息通知
     *
     */
    private void sendOrderMessage(int orderId, int operType) {
        // Reads the order from the local table, so callers must store any change first. It builds
        // one order chat message, with a description chosen by operType 1 or any other value, and
        // sends a copy to each active seller whose allowOrder is 1. Nothing is sent while the IM
        // service is null, and send errors are only logged.
        Order order = OrderDao2.getInstance().getOrder(getStoreId(), orderId);
        //获取当前订单所在店铺有效卖家
        List<SellerBean> allSellers = SellerDao.getInstance().listActiveSellers(String.valueOf(order.storeId));

        ChatMessage chatMsg = new ChatMessage();
        String date = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm");
        String desc = "";
        if (operType == 1) {
            desc = date + getString(R.string.mjytjxddddqkqddlck) + orderId;
        } else {
            desc = date + getString(R.string.mjyqtyyytddddhm) + orderId;
        }

        com.obnovia.srv.cntim.extension.Order orderExtension = new com.obnovia.srv.cntim.extension.Order();
        orderExtension.setOrderDesc(desc);
        orderExtension.setOrderId(orderId);
        orderExtension.setOrderReason(order.closeReason);
        orderExtension.setOrderState(order.orderState);

        chatMsg.setExternalData(orderExtension.toString());
        chatMsg.setText(getString(R.string.zdingdanz));
        chatMsg.setType(6);
        chatMsg.setDirection(1);
        chatMsg.setTimestamp(System.currentTimeMillis());
        chatMsg.setStatus(1);
        chatMsg.setStoreId(String.valueOf(order.storeId));
        String userName = UserSession.getInstance().getUserName();
        // Also catches the literal text "null" stored as the user name, falling back to the
        // nickname.
        if (StringUtils2.isEmptyOrNull(userName) || userName.equals("null")) {
            userName = UserSession.getInstance().getNickName();
        }
        chatMsg.setSenderName(userName);
        chatMsg.setSenderType(SenderType.buyer);
        chatMsg.setStoreName(order.storeName);
        try {
			if (XunXinApplication.getInstance().getImService() != null) {
			    for (int i = 0; i < allSellers.size(); i++) {
			        SellerBean seller = allSellers.get(i);
			        //如果设置了卖家允许接单
			        if (seller.allowOrder == 1) {
			            // The same ChatMessage object is reused for every seller, so each copy
			            // gets a new id and recipient before it is sent.
			            chatMsg.setId(CommonUtil.generateUuid());
			            chatMsg.setTo(seller.memberName + "");
			            XunXinApplication.getInstance().sendMessage(chatMsg);
			        }
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    // 按全部子项的高度撑开列表
    public static void fitListViewHeight(ListView listView) {
        // Measures each row with unspecified size and sums the heights, then adds one divider
        // between each pair. Three 80 px rows with a 1 px divider give 242 px.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, listView);
            itemView.measure(0, 0);
            totalHeight += itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * type selects the action on confirm: 22 applies for a refund, 23 buys again, 0 withdraws the
     * order, 1 deletes it, and 100 cancels an unpaid order. The loading view is shown before the
     * action is dispatched.
     */
    private void showOperationDialog(final Order order, String message, final int type) {
        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this, "", 1);
        dialog.setMessage(message);
        dialog.setTitle("");
        dialog.setButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                loadingView.setVisibility(View.VISIBLE);

                if (type == 22) {
                    orderService.refundOrder(getStoreId(), order.orderId, order.payId, order.totalPrice, handler, MSG_APPLY_REFUND);
                } else if (type == 23) {
                    ShopCartManager.getInstance().buyAgain("" + order.orderId, "" + order.storeId, new GoodsStockCallback(){
                        @Override
                        public void onResult(final String result, final int flag) {
                            // On "success", the store's shopcart version is set to "-1". For the
                            // current store, the cart is reset, MainActivity switches to its cart
                            // tab and this screen finishes. For another store, it switches stores
                            // through gotoStoreMain when storeBean is known. Every other outcome
                            // only hides the spinner.
                            if (result.equalsIgnoreCase("success")) {
                                VersionDao.getInstance().saveVersion("" + order.storeId, "shopcart", "-1");
                                if (order.storeId == AccountManager2.getInstance().getStoreId()) {
                                    ShopCartManager.getInstance().reset();
                                    if(MainActivity.getInstance() != null){
                                        MainActivity.getInstance().switchToCartTab();
                                    }
                                    loadingView.setVisibility(View.GONE);
                                    finish();
                                } else if (storeBean == null) {
                                    loadingView.setVisibility(View.GONE);
                                } else {
                                    AccountManager2.getInstance().saveStoreInfo(storeBean);
                                    UserSession.getInstance().setComeStoreId(String.valueOf(storeBean.storeId));
                                    UserSession.getInstance().commit();
                                    gotoStoreMain(String.valueOf(storeBean.storeId));
                                }
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else if (type == 0) {
                    orderService.closeOrder(getStoreId(),
                            order.orderId, getString(R.string.tuidan), handler, MSG_REFUND_ORDER);
                } else if (type == 1) {
                    orderService.deleteOrder(getStoreId(), order.orderId, handler, MSG_DELETE_ORDER);
                } else if (type == 100) {
                    orderService.cancelUnpaidOrder(getStoreId(), order.orderId, handler, MSG_CANCEL_UNPAID);
                }
            }
        }, R.string.queding);
        dialog.addButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
            }
        }, R.string.quxiao);
        dialog.show();
    }

    /**
     * Shows pay options from the store's flags, with a flag of 0 hiding its button. The layout is
     * inflated before the null check, and with no store bean nothing is shown. Each button
     * dismisses the dialog before starting its own flow.
     */
    private void showPayTypeDialog(final Order order) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AppBaseTheme);
        View layout = LayoutInflater.from(this).inflate(R.layout.payitem, null);
        if (this.storeBean == null) {
            return;
        }
        int wxPay = this.storeBean.wxPay;
        int cashPay = this.storeBean.cashPay;
        int unionPay = this.storeBean.unionPay;
        int alipay = this.storeBean.alipay;

        TextView sendAddressView = (TextView) layout.findViewById(R.id.send_address);
        RelativeLayout unionpayPayButton = (RelativeLayout) layout.findViewById(R.id.unionpay);
        RelativeLayout cashPayButton = (RelativeLayout) layout.findViewById(R.id.cashpay);
        RelativeLayout alipayButton = (RelativeLayout) layout.findViewById(R.id.alipay);
        RelativeLayout wxpayPayButton = (RelativeLayout) layout.findViewById(R.id.wxpay);
        TextView hintView = (TextView) layout.findViewById(R.id.tishi);
        sendAddressView.setText(getString(R.string.shouhuodizhi) + ":" + order.address);

        if (wxPay == 0 && unionPay == 0 && alipay == 0) {//若 无任一第三方支付开通
            hintView.setVisibility(View.GONE);
        }

        if (cashPay == 0) {
            cashPayButton.setVisibility(View.GONE);
        }

        if (alipay == 0) {
            alipayButton.setVisibility(View.GONE);
        }

        if (wxPay == 0) {
            wxpayPayButton.setVisibility(View.GONE);
        }

        if (unionPay == 0) {
            unionpayPayButton.setVisibility(View.GONE);
        }

        // Keeps at least one choice visible: with cash off and no online flag equal to 1, the cash
        // button is shown anyway. For example, all four flags set to 0 still leave cash visible.
        if(cashPay == 0
                && wxPay != 1
                && unionPay != 1
                && alipay != 1) {
            cashPayButton.setVisibility(View.VISIBLE);
        }

        payDialog = new AlertDialog
                .Builder(ctw)
                .setView(layout)
                .show();

        //货到付款
        cashPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                loadingView.setVisibility(View.VISIBLE);
                orderService.changePayType(getStoreId(), order.orderId, 0, handler, MSG_SUBMIT_ORDER);
            }
        });
        //支付宝支付
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                loadingView.setVisibility(View.VISIBLE);
                // Seeds outTradeNo with the order id. The MSG_ALIPAY_PREPARE reply may replace it
                // with the server's out_trade_no before any query runs.
                outTradeNo = String.valueOf(order.orderId);
                String productName = order.storeName;
                String productPrice = String.valueOf(order.totalPrice);

                orderRequest = new PayHttpInterface(OrderDetailActivity.this, handler, MSG_ALIPAY_PREPARE, getStoreId());
                orderRequest.aliPay(productName, outTradeNo, productPrice, getString(R.string.xxgouwu), outTradeNo, 0, String.valueOf(order.orderPv));
            }
        });
        //微信支付
        wxpayPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run before the dialog is dismissed, so after the toast the user can
                // still pick another method.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(OrderDetailActivity.this, R.string.nhmyazwxdzbzcwxzfdqxzqtzffs, Toast.LENGTH_SHORT).show();
                    return;
                } else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                    Toast.makeText(OrderDetailActivity.this, R.string.nazdwxbbbzcdqxzqtzffshsjwxg, Toast.LENGTH_SHORT).show();
                    return;
                }

                payDialog.dismiss();
                loadingView.setVisibility(View.VISIBLE);
                WXPayEntryActivity.payType = 3;

                outTradeNo = String.valueOf(order.orderId);
                String productName = order.storeName;
                String productPrice = String.valueOf(order.totalPrice);

                orderRequest = new PayHttpInterface(OrderDetailActivity.this, handler, MSG_PAY_PREPARE, getStoreId());
                orderRequest.wxPay(productName, outTradeNo, productPrice, getString(R.string.xxgouwu), outTradeNo, 0);
            }
        });
        //银联支付
        unionpayPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                Intent intent = newStoreIntent();
                intent.putExtra("out_trade_no", String.valueOf(order.orderId));
                intent.putExtra("product_name", order.storeName);
                intent.putExtra("comeTag", 2);
                intent.putExtra("storebean", storeBean);
                intent.putExtra("total_fee", String.valueOf(order.totalPrice));
                intent.setClass(OrderDetailActivity.this, UnionpayActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike showResultDialog, the single button only dismisses the dialog, so the screen stays
     * open after a failure or cancellation.
     */
    protected void showErrorDialog(String message) {
        final ConfirmDialog dialog = new ConfirmDialog(OrderDetailActivity.this, "OrderDetailActivity", 1);
        dialog.setMessage(message);
        dialog.addButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
            }
        }, R.string.queding);
        dialog.show();
    }

    /**
     * 保存图片
     */
    public String saveQrCodeImage(Bitmap bitmap) {
        // Needs mounted external storage. Creates one folder level under the pictures directory
        // and writes "<label><orderId>.png" there, overwriting any earlier card for the same
        // order. Returns the file path, or null after a toast or a logged exception.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = SystemUtil.getPicturesDirectory() + File.separator + "图库" + File.separator;
            File foder = new File(path);
            if (!foder.exists() && !foder.isDirectory()) {
                foder.mkdir();
            }

            File file = new File(path, getString(R.string.tihuoka) + orderBean.orderId + ".png");
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
                outStream.close();
                if (file.exists()) {
                    return file.toString();
                } else {
                    Toast.makeText(appContext, R.string.baocunshibai, Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(appContext, R.string.myzdsdk, Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * 对视图截屏
     */
    public Bitmap captureViewBitmap(View v) {
        // Both measure specs are UNSPECIFIED with size 0, so the view takes its natural size, is
        // laid out at the origin, and the view's drawing cache bitmap is returned.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = width;
        v.measure(width, height);

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();

        Bitmap bitmap = v.getDrawingCache();
        return bitmap;
    }

    /**
     * 分享图片
     */
    public void shareImage(String dialogTitle, String imagePath) {
        // The type and stream are set only for an existing file. With an empty path a toast is
        // shown, yet the chooser is still started.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (imagePath != null && !imagePath.equals("")) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile()) {
                shareIntent.setType("image/jpg");
                Uri u = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            }
        } else {
            Toast.makeText(appContext, R.string.fenxiangshibai, Toast.LENGTH_SHORT).show();
        }

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, dialogTitle));
    }
}
