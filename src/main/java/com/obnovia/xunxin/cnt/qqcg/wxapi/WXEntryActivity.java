/*
 * Activity the WeChat SDK opens to return results, built on the Umeng WXCallbackActivity. onCreate
 * creates an IWXAPI and passes the launching intent to handleIntent, which calls onReq or onResp
 * on this handler. For a pay response, onResp broadcasts errCode inside the app on an action
 * picked by the static payType, then passes the response to the Umeng parent and finishes with no
 * animation. onResume finishes as well, so the screen closes as soon as it resumes.
 */
package com.obnovia.xunxin.cnt.qqcg.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.obnovia.xunxin.cnt.qqcg.R;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

	private static final String logTag = "WXEntryActivity";

	private IWXAPI wxApi;
	/**
	 * Static, so the value outlives single instances; 1 to 4 pick the broadcast action in onResp,
	 * and any other value sends none. It is separate from WXPayEntryActivity.payType.
	 */
	public static int payType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxpayentry_activity);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
		// Tapping the waiting view closes the activity.
		findViewById(R.id.xunxin_waiting).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {finish();}
		});
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests go straight to the Umeng parent.
		super.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(logTag, "onPayFinish, errCode = " + resp.errCode);

		// 判断resp的 Type是否是微信支付响应
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// For example, payType 2 with errCode 0 sends the "wechat_pay2" action carrying
			// errCode 0.
			if(payType==1){
				Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(getPackageName());
				intent.putExtra("errCode", resp.errCode);
				sendBroadcast(intent);
			}else if(payType==2){
				Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay2");
				intent.setPackage(getPackageName());
				intent.putExtra("errCode", resp.errCode);
				sendBroadcast(intent);
			}
			else if(payType==3){
				Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay3");
				intent.setPackage(getPackageName());
				intent.putExtra("errCode", resp.errCode);
				sendBroadcast(intent);
			}
			else if(payType==4){
				Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay4");
				intent.setPackage(getPackageName());
				intent.putExtra("errCode", resp.errCode);
				sendBroadcast(intent);
			}
		}
		// Every response reaches the parent, pay or not, and only after any broadcast has been
		// sent.
		super.onResp(resp);

		this.finish();
		overridePendingTransition(0, 0);

		
	}

	@Override
	protected void onResume() {
		super.onResume();
      // Finishes on every resume, including the first one after onCreate, whether or not a
      // response has arrived.
      finish();
      overridePendingTransition(0, 0);
		Log.d(logTag, "onPayFinish onResume, errCode = ");
		
	}
}
