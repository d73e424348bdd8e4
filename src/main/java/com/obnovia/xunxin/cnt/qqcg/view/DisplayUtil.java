package com.obnovia.xunxin.cnt.qqcg.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DisplayUtil {

	private static final Random RANDOM = new Random();

	/** 支付用的商户订单号：前缀 + 到毫秒的时间 + 4 位随机数，如 "pb202401311530451234567" */
	public static String createOrderNo(String prefix) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return prefix + time + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
	}
}
