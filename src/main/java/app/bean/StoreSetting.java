/*
 * Holds per-store grade limits and feature switches read from JSON, and is Serializable. Most
 * fields default to 0. storeGrade, goodsClass, goodsSale, goodsHot, mvip, gradeWxpay and
 * gradeAlipay default to 1, so a key missing from the JSON leaves those at 1.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置信息
 */
public class StoreSetting implements Serializable {
	/**
	 * Fixing the version keeps previously serialised settings readable after changes Java treats
	 * as compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int storeGrade = 1; // 店铺等级
	public int memberNum; // 会员数量
	public int goodsNum; // 商品数量
	public int shake; // 摇一摇活动功能
	public int notice; // 店铺公告功能
	public int advertiseNum; // 广告数量
	public int memberMap; // 会员地图功能
	public int sellerNum; // 店员数量
	public int zhuanquNum; // 专区数量
	public int goodsCodeNum; // 商品编码功能
	/**
	 * Read from the key "price" with getInt, so the JSON is expected to send an integer flag or
	 * count here.
	 */
	public int price; // 零售价功能
	public int goodsClass = 1;// 商品分类功能
	public int goodsSale = 1; // 商品销量功能
	public int goodsHot = 1;// 设置热点功能
	public int commission; // 佣金功能
	public int putAd = 0;// 商品公告功能
	public int mvip = 1;
	public int gradeWxpay = 1; // 等级-微信支付
	public int gradeAlipay = 1; // 等级-支付宝
	public int pvShowPerms = 0; // 订单展示权限
	public int memberShipPerms = 0; // 会员权权限
	public int levelThreePerms = 0; // 代理三级开关
	public int partnerManagePerms = 0; // 合伙人管理

	public int creditHide = 0;   // 显示或隐藏管理-隐藏会员积分模块
	public int presentCardCtrl = 0;   // 显示或隐藏管理-礼品卡模块
	public int groupBuyCtrl = 0;   // 显示或隐藏管理-拼团模块

	/**
	 * Repeats the field initializers exactly. A default changed in one place must also be changed
	 * in the other, or the two construction paths disagree.
	 */
	public StoreSetting() {
		super();
		storeGrade = 1;
		memberNum = 0;
		goodsNum = 0;
		shake = 0;
		notice = 0;
		advertiseNum = 0;
		memberMap = 0;
		sellerNum = 0;
		zhuanquNum = 0;
		goodsCodeNum = 0;
		price = 0;
		goodsClass = 1;
		goodsSale = 1;
		goodsHot = 1;
		commission = 0;
		putAd = 0;
		mvip = 1;
		gradeWxpay = 1;
		gradeAlipay = 1;
		pvShowPerms = 0;
		memberShipPerms = 0;
		levelThreePerms = 0;
		partnerManagePerms = 0;

		creditHide = 0;
		presentCardCtrl = 0;
		groupBuyCtrl = 0;
	}


	/**
	 * Several keys differ from the field names: "ghot", "gsale" and "gclass" fill goodsHot,
	 * goodsSale and goodsClass. "goodscode_num" fills goodsCodeNum, and the four "…Pms" keys fill
	 * the matching "…Perms" fields. Renaming a field does not change its key.
	 */
	public StoreSetting(JSONObject json) {
		super();
		try {
			if (!json.isNull("store_grade"))
				this.storeGrade = json.getInt("store_grade");
			if (!json.isNull("member_num"))
				this.memberNum = json.getInt("member_num");
			if (!json.isNull("goods_num"))
				this.goodsNum = json.getInt("goods_num");
			if (!json.isNull("shake"))
				this.shake = json.getInt("shake");
			if (!json.isNull("notice"))
				this.notice = json.getInt("notice");
			if (!json.isNull("advertise_num"))
				this.advertiseNum = json.getInt("advertise_num");
			if (!json.isNull("member_map"))
				this.memberMap = json.getInt("member_map");
			if (!json.isNull("seller_num"))
				this.sellerNum = json.getInt("seller_num");
			if (!json.isNull("zhuanqu_num"))
				this.zhuanquNum = json.getInt("zhuanqu_num");
			if (!json.isNull("goodscode_num"))
				this.goodsCodeNum = json.getInt("goodscode_num");
			if (!json.isNull("price"))
				this.price = json.getInt("price");
			// Reads happen in this order, not in field order. A failed getInt skips every key
			// after it, so credit_hide, present_card_ctrl and group_buy_ctrl, read last, are the
			// first to fall back to 0.
			if (!json.isNull("put_ad"))
				this.putAd = json.getInt("put_ad");
			if (!json.isNull("ghot"))
				this.goodsHot = json.getInt("ghot");
			if (!json.isNull("gsale"))
				this.goodsSale = json.getInt("gsale");
			if (!json.isNull("commission"))
				this.commission = json.getInt("commission");
			if (!json.isNull("gclass"))
				this.goodsClass = json.getInt("gclass");
			if (!json.isNull("mvip"))
				this.mvip = json.getInt("mvip");
			if (!json.isNull("grade_wxpay"))
				this.gradeWxpay = json.getInt("grade_wxpay");
			if (!json.isNull("grade_alipay"))
				this.gradeAlipay = json.getInt("grade_alipay");
			if (!json.isNull("pvShowPms"))
				this.pvShowPerms = json.getInt("pvShowPms");
			if (!json.isNull("memberShipPms"))
				this.memberShipPerms = json.getInt("memberShipPms");
			if (!json.isNull("levelThreePms"))
				this.levelThreePerms = json.getInt("levelThreePms");
			if (!json.isNull("partnerManagePms"))
				this.partnerManagePerms = json.getInt("partnerManagePms");
			if (!json.isNull("credit_hide"))      // 显示或隐藏管理-隐藏会员积分模块
				this.creditHide = json.getInt("credit_hide");
			if (!json.isNull("present_card_ctrl"))  // 显示或隐藏管理-礼品卡模块
				this.presentCardCtrl = json.getInt("present_card_ctrl");
			if (!json.isNull("group_buy_ctrl"))  // 显示或隐藏管理-拼团模块
				this.groupBuyCtrl = json.getInt("group_buy_ctrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
