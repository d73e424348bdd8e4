/*
 * Sends the cashier's member requests: member login by IC card, name, scanned code, QR code or
 * phone plus SMS code, SMS verification, cashier binding, cash-screen ads and pending data. Each
 * method builds a MemberHttpRequest for one action string, registers this object as its callback
 * and starts it. onResult does not parse any reply and forwards each one through sendResult with
 * an empty Bundle. The result goes to the Handler and message id given to the constructor.
 * getData() returns the constructor's data string; every request is built with it, and several
 * methods also send it as store_id. A failure while building or starting a request is only
 * printed, not reported to the caller.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.util.Md5Util;
import com.obnovia.srv.cntim.preference.CashPreferences;
import com.obnovia.srv.cntim.preference.UserSession;

public class CashMemberHttpInterface extends HandlerTask implements ResultCallback {
    public CashMemberHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    /**
     * Forwards every response, whatever its action, without reading it.
     */
    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        Bundle outData = new Bundle();

        sendResult(outData, apiResult);
    }
    public void loginByIcCard(String ic_card){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=cashMemberNameLogin", this, null, getData(), 20000);
            String icParam;
            // Parsing through Long strips leading zeros and a plus sign, so "00012345" is sent as
            // "12345". A value that is not a whole number in long range, such as "A1B2", an empty
            // string or null, throws NumberFormatException and is sent as given.
            try {
                icParam = "" + Long.valueOf(ic_card);
            } catch (NumberFormatException e) {
                icParam = ic_card;
            }
            httpRequest.addParam("ic_card", icParam);
            // The three login methods above share the cashMemberNameLogin action and differ only
            // in the parameter they send; only the card login adds is_ic=1.
            httpRequest.addParam("is_ic", "1");
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginByMemberName(String member_name){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=cashMemberNameLogin", this, null, getData(), 20000);
            httpRequest.addParam("member_name", member_name);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginByCode(String code){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=cashMemberNameLogin", this, null, getData(), 20000);
            httpRequest.addParam("code_body", code);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendVerifySms(String tel){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=SmsVerification&op=appover_sms", this, null, getData(), 20000);
            httpRequest.addParam("tel", tel);
            // Seconds since the epoch, as text: a currentTimeMillis of 1234567890123 gives
            // "1234567890". The same string is hashed after the fixed prefix to make verify_token
            // and is also sent as verify_time, so both must come from this one value.
            String time = System.currentTimeMillis()/1000L + "";
            httpRequest.addParam("verify_token", Md5Util.md5("YOUR_VERIFY_SALT" + time));
            httpRequest.addParam("verify_time", time);
            // channel_id is always "0" here, while getCashLoginQrcode takes it from its caller.
            httpRequest.addParam("channel_id", "0");
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCashAd(){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=Store&op=getCashAd", this, null, getData(), 20000);
            // store_id is the constructor's data string, the same value the request is built with.
            httpRequest.addParam("store_id", getData());
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCashierBinds(){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashierBind&op=getAll", this, null, getData(), 20000);
            httpRequest.addParam("store_id", getData());
            // member_id is the current UserSession user id, turned into text by concatenation.
            httpRequest.addParam("member_id", UserSession.getInstance().getUserId()+"");
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getPendData(){
        try {
            // Adds no parameters of its own.
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=Store&op=getPendData", this, null, getData(), 20000);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCashierBind(int cashier_store_id,String cashier_id){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashierBind&op=updateBind", this, null, getData(), 20000);
            // cashier_store_id is the int argument as text. seller_name is read from UserSession
            // when this method is called.
            httpRequest.addParam("cashier_store_id", cashier_store_id+"");
            httpRequest.addParam("cashier_id", cashier_id);
            httpRequest.addParam("seller_name", UserSession.getInstance().getSellerName());
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginByQrcode(String member_login_sn,String sellerName){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=cashQrcodeMemberLogin", this, null, getData(), 20000);
            httpRequest.addParam("member_login_sn", member_login_sn);
            // create_time is sent with the same value as member_login_sn.
            httpRequest.addParam("create_time", member_login_sn);
            httpRequest.addParam("seller_name",sellerName);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void getCashLoginQrcode(String storeId,int channel_id,String member_login_sn,String qr_tag){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=getCashLoginQrcode", this, null, getData(), 20000);
            httpRequest.addParam("store_id", storeId);
            httpRequest.addParam("channel_id", String.valueOf(channel_id));
            httpRequest.addParam("member_login_sn", member_login_sn);
            // The QR request uses the store id passed in as an argument, not getData(), together
            // with the session's seller name.
            httpRequest.addParam("seller_name", UserSession.getInstance().getSellerName());
            httpRequest.addParam("qr_tag", qr_tag);

            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void cashierPayPassword(String pay_password){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=cashierMemberPayPsw", this, null, getData(), 20000);
            // member_id is read from CashPreferences, unlike getCashierBinds, which reads
            // UserSession.
            httpRequest.addParam("member_id", CashPreferences.getInstance().getUserId()+"");
            httpRequest.addParam("pay_password", pay_password);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void loginByPhone(String tel,String sms_code){
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashMember&op=phoneLogin", this, null, getData(), 20000);
            // tel and sms_code go together to the phoneLogin action. Nothing here checks either
            // one for null or empty.
            httpRequest.addParam("sms_code", sms_code);
            httpRequest.addParam("tel", tel);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
