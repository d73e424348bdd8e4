package com.obnovia.xunxin.cnt.qqcg.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Alipay merchant settings (sent by the server before each payment) and the order string signing.
 */
public class AlipayConfig {

	public static String partner = "";
	public static String sellerEmail = "";
	public static String rsaPrivate = "";
	public static String alipayPublic = "";

	/** The order string Alipay's mobile pay takes, all values quoted. */
	public static String buildOrderInfo(String outTradeNo, String subject, String body, String price, String notifyUrl) {
		return "partner=\"" + partner + "\""
				+ "&seller_id=\"" + sellerEmail + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/** RSA (SHA1withRSA) signature of content with rsaPrivate, Base64; "" if the key is unusable. */
	public static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
