/*
 * Sends scan-to-pay and payment status requests to the store API for several payment routes, one
 * action per method. Each method builds a request on the shared data value, adds its parameters as
 * strings and starts it with this object as the callback. onResult forwards every response to the
 * handler with an empty Bundle, so callers read the ApiResult themselves. An error while building
 * or starting a request is only printed, and no result message reaches the handler for it.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

/**
 * 收银：扫码支付请求与查询
 */
public class PaymentHttpInterface extends HandlerTask implements ResultCallback {
	private long lastTime = 0;
	public PaymentHttpInterface(Context cx, Handler h, int messageKey, String data) {
		super(cx, h, messageKey,data);
	}

	/**
	 * 处理请求结果
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		
		try {
			result.isSuccess();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Success and failure responses both end here, and the Bundle carries nothing extra.
		sendResult(data, result);
	}
	
	/**
	 * 进行扫码支付，单笔交易支付（条、二维码支付）
	 * @param order_sn 订单编号
	 * @param payCode 付款码
	 * @param money 支付金额
	 */
	public void cashSelfScanPay(String order_sn, String payCode, String money) {
		try {
			// The order number is sent under the key order_id, which the matching query
			// cashSelfQueryScanPay also uses.
			StoreApiRequest request = new StoreApiRequest("act=CashSelfOrder&op=scanPay", this, null, getData());
			request.addParam("order_id", order_sn);
			request.addParam("payCode", payCode);
			request.addParam("money", money);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * CCB扫码支付
	 * @param CCBparam CCB参数
	 */
	public void ccbScanPay(String CCBparam) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=CCB&op=scanPay", this, null, getData());
			// The CCB parameter string is passed through as a single ccbParam value, with no order
			// number of its own.
			request.addParam("ccbParam", CCBparam);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进行扫码支付，单笔交易支付（条、二维码支付）
	 * @param orderIds 订单编号
	 * @param payCode 付款码
	 * @param money 支付金额
	 * @param success_ctrl 成功控制标志
	 */
	public void posScanPay(String orderIds, String payCode, String money, int success_ctrl) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=PosPay&op=scanPay", this, null, getData());
			request.addParam("order_id", orderIds);
			request.addParam("payCode", payCode);
			request.addParam("money", money);
			// The int flag becomes text by string concatenation; for example, 1 becomes "1".
			request.addParam("success_ctrl", "" + success_ctrl);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 进行扫码支付查询，单笔订单交易查询（条、二维码支付）
	 * @param order_id 订单编号
	 * @param payCode 付款码，不随请求发送
	 */
	public void posQueryScanPay(String order_id, String payCode) {
		try {
			// Only the order id is sent; the payCode argument is accepted but not added to the
			// request.
			StoreApiRequest request = new StoreApiRequest("act=PosPay&op=queryScanPay", this, null, getData());
			request.addParam("order_id", order_id);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 进行扫码支付查询，单笔订单交易查询（条、二维码支付）
	 * @param order_id 订单编号
	 */
	public void cashSelfQueryScanPay(String order_id) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=CashSelfOrder&op=queryScanPay", this, null, getData());
			request.addParam("order_id", order_id);//交易订单编号
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 储值卡支付，单笔储值卡交易支付
	 * @param pos_balance_sn 储值交易订单编号
	 * @param payCode 付款码
	 * @param money 支付金额
	 * @param memberid 会员标识
	 */
	public void posBalanceScanPay(String pos_balance_sn, String payCode, String money, String memberid) {
		try {
			// posQueryBalanceScanPay reuses the key names pos_balance_sn and memberid from this
			// request.
			StoreApiRequest request = new StoreApiRequest("act=PosPay&op=balanceScanPay", this, null, getData());
			request.addParam("pos_balance_sn", pos_balance_sn);
			request.addParam("payCode", payCode);
			request.addParam("money", money);
			request.addParam("memberid", memberid);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询二维码支付
	 * @param billNo 账单号
	 * @param order_sn 订单编号
	 */
	public void posQueryQrPay(String billNo, String order_sn) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=PosPay&op=queryQrPay", this, null, getData());
			request.addParam("billNo", billNo);
			request.addParam("order_sn", order_sn);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询CCB扫码支付
	 * @param order_sn 订单编号
	 * @param qrcodetype 二维码类型
	 * @param ccbparam CCB参数
	 */
	public void ccbQueryScanPay(String order_sn, String qrcodetype,String ccbparam) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=CCB&op=queryScanPay", this, null, getData());
			// The order number travels as order_id and the type as the upper-case QRCODETYPE key.
			request.addParam("order_id", order_sn);
			request.addParam("QRCODETYPE", qrcodetype);
			request.addParam("ccbParam", ccbparam);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询储值卡支付
	 * @param pos_balance_sn 储值交易订单编号
	 * @param mobile 会员标识
	 */
	public void posQueryBalanceScanPay(String pos_balance_sn, String mobile) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=PosPay&op=queryBalanceScanPay", this, null, getData());
			request.addParam("pos_balance_sn", pos_balance_sn);
			// The mobile argument is sent under the memberid key, the same key posBalanceScanPay
			// uses for the member.
			request.addParam("memberid", mobile);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询CCB二维码支付
	 * @param order_sn 订单编号
	 */
	public void ccbQueryQrPay(String order_sn) {
		try {
			// As in ccbQueryScanPay, the order number goes out under order_id.
			StoreApiRequest request = new StoreApiRequest("act=CCB&op=queryQRcodePay", this, null, getData());
			request.addParam("order_id", order_sn);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
