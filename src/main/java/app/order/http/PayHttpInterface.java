/*
 * Sends the cashier's payment requests: it creates WeChat Pay and Alipay orders, queries a payment
 * by trade number, checks a face-payment status and binds a WeChat trade to an order. Each method
 * builds a StoreApiRequest with this object as the callback, adds form parameters and starts it.
 * onResult forwards every reply through sendResult with an empty Bundle and reads nothing. The two
 * order-creating methods read store and member details when they are called, from AccountManager2
 * and UserSession, plus channel_id from SystemUtil.getMetaData. getData() supplies store_id.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.util.SystemUtil;
import com.obnovia.srv.cntim.preference.UserSession;

public class PayHttpInterface extends HandlerTask implements ResultCallback {
    public PayHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        Bundle outData = new Bundle();

        sendResult(outData, apiResult);
    }
    /**
     * 查询支付订单
     */
    public void queryPay(String out_trade_no) {
        try {
            StoreApiRequest httpRequest = new StoreApiRequest(
                    "act=wxpay&op=questpay", this, null, getData(), false, null);
            httpRequest.addParam("out_trade_no", out_trade_no);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起微信支付(下单)
     */
    public void wxPay(String product_name,String out_trade_no, String total_fee ,String attach ,String order_id, int type) {
        try {
            StoreApiRequest httpRequest = new StoreApiRequest(
                    "act=wxpay&op=index", this, null, getData(), false, null);
            httpRequest.addParam("product_name", product_name);
            httpRequest.addParam("out_trade_no", out_trade_no);
            // total_fee is passed on as the caller's string; no conversion or check of its amount
            // happens here.
            httpRequest.addParam("total_fee", total_fee);
            httpRequest.addParam("attach", attach);

            // context is inherited from HandlerTask; whatever getMetaData returns for channel_id
            // is sent as is.
            String channel_id=SystemUtil.getMetaData(context,"channel_id");
            httpRequest.addParam("channel_id", channel_id);

            String store_name = AccountManager2.getInstance().getStoreName();
            // member_id and member_name come from UserSession and store_name from AccountManager2,
            // all read when the order is placed.
            int member_id = UserSession.getInstance().getUserId();
            String member_name = UserSession.getInstance().getSellerName();
            httpRequest.addParam("order_id", order_id);
            httpRequest.addParam("store_id", getData());
            httpRequest.addParam("store_name", store_name);
            httpRequest.addParam("member_id", member_id + "");
            httpRequest.addParam("member_name", member_name);

            httpRequest.addParam("type", type+"");

            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起支付宝支付(下单)
     */
    public void aliPay(String product_name,String out_trade_no, String total_fee ,String attach ,String order_id, int type,String order_pv) {
        try {
            StoreApiRequest httpRequest = new StoreApiRequest(
                    "act=alipay&op=index", this, null, getData(), false, null);
            // On top of the parameters wxPay sends, aliPay also sends from, mall_name and
            // order_pv.
            httpRequest.addParam("from", AccountManager2.getInstance().getFrom());
            httpRequest.addParam("mall_name", AccountManager2.getInstance().getMallName());
            httpRequest.addParam("order_pv", order_pv);
            httpRequest.addParam("product_name", product_name);
            httpRequest.addParam("out_trade_no", out_trade_no);
            httpRequest.addParam("total_fee", total_fee);
            httpRequest.addParam("attach", attach);

            String channel_id=SystemUtil.getMetaData(context,"channel_id");
            httpRequest.addParam("channel_id", channel_id);

            String store_name = AccountManager2.getInstance().getStoreName();
            int member_id = UserSession.getInstance().getUserId();
            String member_name = UserSession.getInstance().getSellerName();
            httpRequest.addParam("order_id", order_id);
            httpRequest.addParam("store_id", getData());
            httpRequest.addParam("store_name", store_name);
            httpRequest.addParam("member_id", member_id + "");
            httpRequest.addParam("member_name", member_name);

            httpRequest.addParam("type", type+"");

            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询刷脸支付状态
     */
    public void checkFacePay(String face_id) {
        try {
            StoreApiRequest httpRequest = new StoreApiRequest(
                    "act=facepay&op=checkstatus", this, null, getData(), false, null);
            httpRequest.addParam("face_id", face_id);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the order methods, this one takes the store name and member details as arguments
     * instead of reading the session, so the caller decides which member the trade is bound to.
     */
    public void bindWxTrade(String out_trade_no, int order_id, String store_name, int member_id, String member_name) {
        try {
            StoreApiRequest httpRequest = new StoreApiRequest(
                    "act=wxpay&op=bindtrade", this, null, getData(), false, null);
            httpRequest.addParam("out_trade_no", out_trade_no);
            httpRequest.addParam("order_id", order_id+"");
            httpRequest.addParam("store_id", getData());
            httpRequest.addParam("store_name", store_name);
            httpRequest.addParam("member_id", member_id + "");
            httpRequest.addParam("member_name", member_name);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
