/*
 * Activity the WeChat SDK opens with payment results, shown under a title bar through
 * BaseSearchActivity. onCreate builds the title bar after setContentView, then creates an IWXAPI
 * and lets handleIntent dispatch the launching intent to this handler. When the activity is
 * reused, onNewIntent stores the new intent and dispatches it again. For a pay response, onResp
 * broadcasts errCode inside the app on the action picked by the static payType and finishes. Other
 * responses leave the screen open.
 */
package com.obnovia.xunxin.cnt.qqcg.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.Log;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

public class WXPayEntryActivity extends BaseSearchActivity implements IWXAPIEventHandler {

	private static final String logTag = "WXPayEntryActivity";

	private IWXAPI wxApi;
	/**
	 * Separate from WXEntryActivity.payType; 1 to 4 pick the action in onResp, and other values
	 * send nothing, though the activity still finishes.
	 */
	public static int payType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxpayentry_activity);
		// Called after setContentView because the title bar wraps the first child of the inflated
		// layout.
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.wxzfjg), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the one in getStoreId, see the new
		// intent, not the first one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(logTag, "onPayFinish, errCode = " + resp.errCode);

		// 判断resp的 Type是否是微信支付响应
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// For example, payType 3 with errCode 0 sends the "wechat_pay3" action carrying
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
			// Only pay responses close the screen; any other response type leaves it showing the
			// result title bar.
			finish();
		}
	}
}
