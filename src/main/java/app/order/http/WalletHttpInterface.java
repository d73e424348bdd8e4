/*
 * Sends the signed-in member's wallet operations to the store API, each one as a StoreApiRequest
 * that carries member_name from UserSession plus its own parameters. Every method starts its
 * request and returns at once. The response arrives in onResult, which does no parsing and
 * forwards the ApiResult to the handler through sendResult with an empty Bundle. Callers therefore
 * decide success or failure from the ApiResult alone.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * 钱包验证相关接口
 *
 */
public class WalletHttpInterface extends HandlerTask implements ResultCallback {

	public WalletHttpInterface(Context context, Handler handleRef, int what,
			String data) {
		super(context, handleRef, what, data);
	}

	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		// The Bundle is always empty. Any response data must be read from result by the receiver.
		Bundle resultData = new Bundle();
		this.sendResult(resultData, result);
	}
	
	/**
	 * 获取钱包数据
	 */
	public void loadWalletData(int start){
		// Failures while building or starting the request are only printed, so the handler gets no
		// result for them. The same holds for the other methods below.
		try {
			StoreApiRequest request = new StoreApiRequest("act=wallet&op=getdata", this, null, this.getData());
			// The offset is sent as decimal text, for example 20 becomes "20".
			request.addParam("start", String.valueOf(start));
			request.addParam("member_name", UserSession.getInstance().getMemberName());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 钱包提现
	 */
	public void drawMoney(double drawmoney){
		try {
			StoreApiRequest request = new StoreApiRequest("act=wallet&op=draw", this, null, this.getData());
			// String.valueOf(double) always keeps a decimal point, so 50 is sent as "50.0". From
			// 10,000,000 upward it switches to exponent form, such as "1.0E7".
			request.addParam("drawmoney", String.valueOf(drawmoney));
			request.addParam("member_name", UserSession.getInstance().getMemberName());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 钱包绑定申请
	 */
	public void bindQuest(){
		try {
			StoreApiRequest request = new StoreApiRequest("act=wallet&op=questbind", this, null, this.getData());
			request.addParam("member_name", UserSession.getInstance().getMemberName());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 钱包认证
	 */
	public void bindWallet(String password,String code){
		try {
			// The code and password are passed through exactly as received, with no checks here.
			StoreApiRequest request = new StoreApiRequest("act=wallet&op=bind", this, null, this.getData());
			request.addParam("code", code);
			request.addParam("password", password);
			request.addParam("member_name", UserSession.getInstance().getMemberName());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 微信钱包认证
	 */
	public void bindWeChat(String password,String openid,String wx_nickname){
		try {
			// The openid and nickname are forwarded unchanged alongside the password.
			StoreApiRequest request = new StoreApiRequest("act=wallet&op=bindwx", this, null, this.getData());
			request.addParam("openid", openid);
			request.addParam("wx_nickname", wx_nickname);
			request.addParam("password", password);
			request.addParam("member_name", UserSession.getInstance().getMemberName());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
