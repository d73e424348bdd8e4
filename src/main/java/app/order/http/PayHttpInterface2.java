/*
 * Starts three kinds of payment request: a QR-code payment through the store API, a bank gateway
 * payment signed with a MAC, and a plain request to a given pay URL. Every reply is handed to the
 * Handler through sendResult with an empty Bundle. requestCcbPay reads its merchant, POS, branch,
 * seller and public-key values from UserSession at call time.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.cnt.crypto.SignUtil;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.util.Md5Util;
import com.obnovia.srv.cntim.preference.UserSession;

public class PayHttpInterface2 extends HandlerTask implements ResultCallback {

    private long lastSyncTime = 0;

    public PayHttpInterface2(Context ctx, Handler handler, int what,
                             String data) {
        super(ctx, handler, what, data);
    }

    @Override
    public void onResult(String method, Object extra, ApiResult result) {
        Bundle bundle = new Bundle();

        try {
            if (result.isSuccess()) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendResult(bundle, result);
    }

    /**
     * 二维码支付
     *
     * @param orderId
     * @param money
     */
    public void requestQrPay(String orderId, String money) {
        StoreApiRequest req = null;
        try {
            req = new StoreApiRequest("act=PosPay&op=getQRcodePay", this,
                    null, getData());
            req.addParam("order_id", orderId);
            req.addParam("money", money);
            // The seller name comes from the session, not from the arguments.
            req.addParam("sellName",UserSession.getInstance().getSellerName());
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 银行支付
     *
     * @param orderId
     * @param money
     */
    public void requestCcbPay(String orderId, String money) {
        ActionRequest req = null;
        try {
            String MERCHANTID = UserSession.getInstance().getMerchantId();
            String POSID = UserSession.getInstance().getPosId();
            String BRANCHID = UserSession.getInstance().getBranchId();
            String REMARK1 = "10---" + UserSession.getInstance().getSellerName();
            // REMARK2 becomes the first 10 characters of Md5Util.md5 applied to the order id plus
            // a fixed suffix, so the same order id always yields the same REMARK2.
            String REMARK2 = orderId + "SALT_PLACEHOLDER";
            //加密
            String pass = Md5Util.md5(REMARK2);
            REMARK2 = pass.substring(0, 10);
            String PUB = UserSession.getInstance().pubKey;
            // The signed string lists the fields in a fixed order, and it includes PUB, which is
            // never sent as a parameter. Changing the order or any value here changes the MAC.
            StringBuffer sb = new StringBuffer();
            sb.append("MERCHANTID=").append(MERCHANTID);
            sb.append("&POSID=").append(POSID);
            sb.append("&BRANCHID=").append(BRANCHID);
            sb.append("&ORDERID=").append(orderId);
            sb.append("&PAYMENT=").append(money);//多少钱消费
            sb.append("&CURCODE=").append("01");//货币类型
            sb.append("&TXCODE=").append("530550");//交易类型
            sb.append("&REMARK1=").append(REMARK1);
            sb.append("&REMARK2=").append(REMARK2);
            sb.append("&RETURNTYPE=").append("3");//页面提示
            sb.append("&TIMEOUT=").append("");
            sb.append("&PUB=").append(PUB);

           //获取网络接口对象
            req = new ActionRequest(
                    "https://ibsbjstar.ccb.com.cn/CCBIS/ccbMain",
                    this,
                    null,
                    getData());
            // CCB_IBSVersion is sent but is not part of the signed string. Every other value added
            // here must match the string built above, or the MAC will not correspond to the
            // request.
            req.addParam("CCB_IBSVersion","V6");
            req.addParam("MERCHANTID",MERCHANTID);
            req.addParam("BRANCHID",BRANCHID);
            req.addParam("POSID",POSID);
            req.addParam("ORDERID",orderId);
            req.addParam("PAYMENT",money);
            req.addParam("CURCODE","01");
            req.addParam("TXCODE","530550");
            req.addParam("REMARK1",REMARK1);
            req.addParam("REMARK2",REMARK2);
            req.addParam("RETURNTYPE","3");
            req.addParam("TIMEOUT","");
            //获取mac修正数据
            String vPostdata = sb.toString();
            // The MAC is computed by SignUtil.sign over the assembled string and is added last,
            // after all other parameters.
            String MAC = SignUtil.sign(vPostdata);
            req.addParam("MAC",MAC);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPayUrl(String  payUrl){
        ActionRequest req = null;
        try{
            // payUrl is used as the full request address, and no parameters are added.
            req = new ActionRequest(payUrl,this,null,getData());
            req.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
