package com.obnovia.xunxin.cnt.qqcg.util;

/**
 * 聊天搜索时跳过屏蔽了本会员的店铺。店铺屏蔽（店铺资料里的 "shield"）只以
 * member.shield 广播通知，程序里不留屏蔽店铺的记录，所以这里没有店铺算作已屏蔽。
 */
public class BlockChecker {

	public static boolean isBlocked(String storeId) {
		return false;
	}
}
