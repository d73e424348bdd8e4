/*
 * Holds one store's settings and display data, filled from a JSON object on top of what the
 * StoreSetting superclass parses from the same object. The JSON constructor passes root to the
 * superclass first, then copies each key present with a non-null value into the matching field and
 * otherwise leaves the declared default. Defaults are not all zero: several ints start at -1,
 * browseNum at 200, privilege and auditState at 1, commentRate at 5.0 and rebate at "P". All reads
 * share one try block, so the first value that cannot be converted stops parsing and every later
 * field keeps its default.
 */
package app.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Serializable with a fixed serialVersionUID of 1, so a recompile that keeps the fields compatible
 * can still read earlier serialized instances.
 */
public class StoreBean extends StoreSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	public String beanName = "MemberBean";

	/**
	 * typeCode, remark, tagCode, scoreBase and rankLevel are never read from JSON here; they
	 * change only by direct assignment.
	 */
	public int typeCode = 0;

	public int storeId = 0;
	public String storeName = "";
	public String storeCompanyName = "";
	public String memberName = "";
	public String storeTel = "";
	public String storeLabel = "";
	public String remark = "";
	public String storeAddress = "";
	public String description = "";
	public String storeWorkingTime = "";
	public String storeSendTime = "";
	public String position = "";
	/**
	 * Read with getDouble. An absent key leaves 0.0, which cannot be told apart from a real zero
	 * coordinate.
	 */
	public double longitude = 0.0f;
	public double latitude = 0.0f;
	public String storeImg = "";

	public int tagCode = 0;

	public int sumScore = 0;

	/**
	 * balance is read late in the constructor, after all the item_img keys, so a bad value
	 * anywhere earlier leaves it at 0.
	 */
	public double balance = 0;
	
	public double platformBalance = 0;// 平台币余额
	public int presentNum = 0;

	public int orderNum = 0;

	public String exchangeRule = "";

	public int prizeNumTimes = 0;
	public int prizePeople = 0;

	/**
	 * Read with getInt, so a fractional JSON number is truncated: 12.8 becomes 12.
	 */
	public int distance = 0;

	public int scoreBase = 0;

	public int rankLevel = 0;
	// 商品列表
	public List<DistanceFee> goodsList;

	public int prizeSwitch = 0;

	public double sendMoney = 0;

	public int isShow = 0;

	/**
	 * sortIndex starts at -1 and is not read from JSON, so it stays -1 unless assigned directly.
	 */
	public int sortIndex = -1;

	/**
	 * orderSharkMoney is read as a double and orderSharkNum as an int, from order_sharkmoney and
	 * order_sharknum.
	 */
	public double orderSharkMoney = 0.0;
	public int orderSharkNum = 0;

	public int cashPay = 0;
	public int wxPay = 0;
	public int alipay = 0;
	public int unionPay = 0;
	public int balancePay = 0;
	public int storeYz = 0;

	public int level = 0;

	/**
	 * discount and memberDiscount have no initializer, so they stay null, not empty, when their
	 * keys are absent; check for null before using them as text.
	 */
	public String discount;
	public String memberDiscount;

	public int confirm = 0;

	/**
	 * storeType, channelType and channelId default to -1, so an absent key can be told apart from
	 * an explicit 0.
	 */
	public int storeType = -1;

	public int channelType = -1;
	public int channelId = -1;

	public int sort = 0;

	/**
	 * storeExtra is text. The extra_ counts beside it are ints read from their own keys and are
	 * not derived from storeExtra.
	 */
	public String storeExtra = "";
	public int extraMemberNum = 0;
	public int extraGoodsNum = 0;
	public int extraAdvertiseNum = 0;
	public int extraSellerNum = 0;
	public int extraGoodsCode = 0;

	public String adId = "";

	public int registerCoupons = 0;
	public int recommendCoupons = 0;
	public String registerCouponsInfo = "";
	public String recommendCouponsInfo = "";

	public String distanceInfo = "";
	public String signaInfo = "";

	public String fromName = "";
	public String mallName = "";

	public String promotionUrl = "";
	public String walletUrl = "";

	/**
	 * The cl_ pay flags come from their own cl_ keys, separately from cashPay, wxPay and the other
	 * pay flags above.
	 */
	public int clWxPay = 0;
	public int clCashPay = 0;
	public int clBalancePay = 0;
	public int clUnionPay = 0;
	public int clAlipay = 0;

	/**
	 * The eight image slots are separate fields, each filled independently from item_img1 through
	 * item_img8; a missing slot keeps an empty string.
	 */
	public String itemImg1 = "";
	public String itemImg2 = "";
	public String itemImg3 = "";
	public String itemImg4 = "";
	public String itemImg5 = "";
	public String itemImg6 = "";
	public String itemImg7 = "";
	public String itemImg8 = "";

	/**
	 * auditState, browseNum, privilege and commentRate have non-zero defaults that apply whenever
	 * their keys are absent.
	 */
	public int auditState = 1;

	public String storeHeadImg = "";
	public String storeDisplayImg = "";

	public int browseNum = 200;

	public int privilege = 1;

	public double commentRate = 5.0;

	public String fromImg = "";

	/**
	 * commissionRate is kept as text with default "0"; parse it before doing arithmetic with it.
	 */
	public String commissionRate = "0";

	public int rateSwitch = 0;

	/**
	 * rebate is filled from the key fanxian and defaults to "P".
	 */
	public String rebate = "P";

	public int sharkSwitch = 0;

	public int mainStore = 0;

	public int isPartner = 0;
	
	public String groupName = "";

	public String storeDomain = "";
	
	public String discountType = "";
	public String major = "";
	public String minor = "";
	public String uuid = "";

	/**
	 * flagStore, guideModule and albumModule are int flags read with getInt; the find module
	 * fields beside them are text.
	 */
	public int flagStore = 0;

	public int guideModule = 0;

	public int albumModule = 0;

	public String findModuleUrl = "";

	public String findModuleImg = "";

	public String findModuleName = "";

	public String mapType = "";

	/**
	 * advertisement is kept as raw text. Its default "[]" is the text of an empty JSON array, so
	 * parsing it when the key was absent gives no elements.
	 */
	public String advertisement = "[]";

	/**
	 * priceIsHide is an int read with getInt, unlike the many text flags further down that default
	 * to "0".
	 */
	public int priceIsHide = 0;
	// 隐藏后显示的提示消息
	public String priceHideDesc = "";

	/**
	 * The five sign_ day values and signShop are read as ints; any one that is absent stays 0.
	 */
	public int signOneDay = 0;

	public int signTwoDay = 0;

	public int signThreeDay = 0;

	public int signFourDay = 0;

	public int signFiveDay = 0;

	public int signShop = 0;
	// 货币单位与货币标识
	public String currencySymbol = "¥";
	public String currencyUnit = "元";

	public String storeGroupPriceId = "";

	/**
	 * These flags are strings, not ints, so they must be compared as text, for example
	 * "1".equals(newGoodsIndex).
	 */
	public String newGoodsIndex = "1";

	public String agentsPromotion = "0";
	
	public String pvShowCtrl = "0";
	
	public String showNumberType = "0";
	public String classifyTpl = "0";
	//收货人标签说明
	public String consigneeTag ="";
	public String consigneeHint ="";
	//收银员控制权限
	public String cashierReducePermiss;//收银员是否可以改价
	public String cashierDiscountPermiss;//收银员是否可以改折
	
	public String tradPassword;//是否需要交易密码
	public String refundPassword;//是否要退款密码

	public String agentSignCtrl ="";
	public String cashPayType ="0";//现金支付
	public String isDiy = "0";//是否为diy
	public String styleData = "";//模板内容
	
	
	public String downloadShareUrl = "";//app分享地址
	
	//是否显示原价
	public String isShowOriginalPrice = "0";
	
	public String priceConflictType = "0";
	
	//商品单位
	public String goodsUnitCtrl = "0";
	//自定义商品单位文字
	public String unitText = "";

	//是否开启门店自提
	public int isSelectPickup = 0;
	//全局自提点ID
	public int globalPickupId = 0;
	//全局自提点名称
	public String globalPickupName = "";
	//自提点名称
	public String diyPickupName = "";
	//"1": the server sends the member on to another store
	public String switchFlag = "0";
	
	
	/**
	 * Leaves every field at its declared default and implicitly calls the superclass's no-argument
	 * constructor.
	 */
	public StoreBean() {

	}

	public StoreBean(JSONObject root) {
		// super(root) must stay first. This class's field initializers run after it returns, so
		// every field declared here with an initializer holds its default when the try block
		// starts.
		super(root);
		// One try covers every read. For example, {"store_id":7,"longitude":"east"} sets storeId
		// to 7, then getDouble fails on east, so latitude and everything after it keep their
		// defaults.
		try {
			if (!root.isNull("store_id")) {
				this.storeId = root.getInt("store_id");
			}

			if (!root.isNull("store_name")) {
				this.storeName = root.getString("store_name");
			}

			if (!root.isNull("store_company_name")) {
				this.storeCompanyName = root.getString("store_company_name");
			}

			if (!root.isNull("store_address")) {
				this.storeAddress = root.getString("store_address");
			}

			if (!root.isNull("store_tel")) {
				this.storeTel = root.getString("store_tel");
			}

			if (!root.isNull("store_label")) {
				this.storeLabel = root.getString("store_label");
			}

			if (!root.isNull("description")) {
				this.description = root.getString("description");
			}

			if (!root.isNull("store_workingtime")) {
				this.storeWorkingTime = root.getString("store_workingtime");
			}

			if (!root.isNull("store_sendtime")) {
				this.storeSendTime = root.getString("store_sendtime");
			}

			if (!root.isNull("position")) {
				this.position = root.getString("position");
			}

			if (!root.isNull("longitude")) {
				this.longitude = root.getDouble("longitude");
			}

			if (!root.isNull("latitude")) {
				this.latitude = root.getDouble("latitude");
			}

			// storeGrade is not declared in this class; it is inherited, so this read sets a
			// superclass field after super(root) has run and replaces whatever that constructor
			// may have stored.
			if (!root.isNull("store_grade")) {
				this.storeGrade = root.getInt("store_grade");
			}

			if (!root.isNull("store_img")) {
				this.storeImg = root.getString("store_img");
			}

			if (!root.isNull("sum_score")) {
				this.sumScore = root.getInt("sum_score");
			}

			if (!root.isNull("present_num")) {
				this.presentNum = root.getInt("present_num");
			}

			if (!root.isNull("order_num")) {
				this.orderNum = root.getInt("order_num");
			}

			if (!root.isNull("prize_numtimes")) {
				this.prizeNumTimes = root.getInt("prize_numtimes");
			}

			if (!root.isNull("exchange_rule")) {
				this.exchangeRule = root.getString("exchange_rule");
			}

			if (!root.isNull("prize_people")) {
				this.prizePeople = root.getInt("prize_people");
			}

			if (!root.isNull("distance")) {
				this.distance = root.getInt("distance");
			}

			if (!root.isNull("sendmoney")) {
				this.sendMoney = root.getDouble("sendmoney");
			}

			if (!root.isNull("store_extra")) {
				this.storeExtra = root.getString("store_extra");
			}

			if (!root.isNull("extra_membernum")) {
				this.extraMemberNum = root.getInt("extra_membernum");
			}

			if (!root.isNull("extra_goodsnum")) {
				this.extraGoodsNum = root.getInt("extra_goodsnum");
			}

			if (!root.isNull("extra_advertisenum")) {
				this.extraAdvertiseNum = root.getInt("extra_advertisenum");
			}

			if (!root.isNull("extra_sellernum")) {
				this.extraSellerNum = root.getInt("extra_sellernum");
			}

			if (!root.isNull("extra_goodscode")) {
				this.extraGoodsCode = root.getInt("extra_goodscode");
			}

			if (!root.isNull("member_name")) {
				this.memberName = root.getString("member_name");
			}

			// Pay flags are ints read with getInt; a missing key leaves 0.
			if (!root.isNull("cashpay")) {
				this.cashPay = root.getInt("cashpay");
			}

			if (!root.isNull("wxpay")) {
				this.wxPay = root.getInt("wxpay");
			}

			if (!root.isNull("alipay")) {
				this.alipay = root.getInt("alipay");
			}

			if (!root.isNull("unionpay")) {
				this.unionPay = root.getInt("unionpay");
			}

			if (!root.isNull("level")) {
				this.level = root.getInt("level");
			}

			if (!root.isNull("discount")) {
				this.discount = root.getString("discount");
			}

			if (!root.isNull("member_discount")) {
				this.memberDiscount = root.getString("member_discount");
			}

			if (!root.isNull("store_yz")) {
				this.storeYz = root.getInt("store_yz");
			}

			if (!root.isNull("confirm")) {
				this.confirm = root.getInt("confirm");
			}

			// Only store_type, channel_type and channel_id replace the -1 defaults; a JSON value
			// of -1 looks the same as an absent key.
			if (!root.isNull("store_type")) {
				this.storeType = root.getInt("store_type");
			}

			if (!root.isNull("channel_type")) {
				this.channelType = root.getInt("channel_type");
			}

			if (!root.isNull("channel_id")) {
				this.channelId = root.getInt("channel_id");
			}

			// prizeSwitch is filled from the key prize_mswitch.
			if (!root.isNull("prize_mswitch")) {
				this.prizeSwitch = root.getInt("prize_mswitch");
			}

			if (!root.isNull("isshow")) {
				this.isShow = root.getInt("isshow");
			}

			if (!root.isNull("sort")) {
				this.sort = root.getInt("sort");
			}

			if (!root.isNull("order_sharkmoney")) {
				this.orderSharkMoney = root.getDouble("order_sharkmoney");
			}

			if (!root.isNull("order_sharknum")) {
				this.orderSharkNum = root.getInt("order_sharknum");
			}

			if (!root.isNull("ad_id")) {
				this.adId = root.getString("ad_id");
			}

			if (!root.isNull("register_coupons")) {
				this.registerCoupons = root.getInt("register_coupons");
			}

			if (!root.isNull("recommend_coupons")) {
				this.recommendCoupons = root.getInt("recommend_coupons");
			}

			if (!root.isNull("register_coupons_info")) {
				this.registerCouponsInfo = root.getString("register_coupons_info");
			}

			if (!root.isNull("recommend_coupons_info")) {
				this.recommendCouponsInfo = root.getString("recommend_coupons_info");
			}

			if (!root.isNull("distance_info")) {
				this.distanceInfo = root.getString("distance_info");
			}

			if (!root.isNull("signa_info")) {
				this.signaInfo = root.getString("signa_info");
			}

			if (!root.isNull("from_name")) {
				this.fromName = root.getString("from_name");
			}

			if (!root.isNull("mall_name")) {
				this.mallName = root.getString("mall_name");
			}

			if (!root.isNull("promotion_url")) {
				this.promotionUrl = root.getString("promotion_url");
			}

			if (!root.isNull("wallet_url")) {
				this.walletUrl = root.getString("wallet_url");
			}

			if (!root.isNull("cl_wxpay")) {
				this.clWxPay = root.getInt("cl_wxpay");
			}

			if (!root.isNull("cl_cashpay")) {
				this.clCashPay = root.getInt("cl_cashpay");
			}

			if (!root.isNull("cl_balancepay")) {
				this.clBalancePay = root.getInt("cl_balancepay");
			}

			if (!root.isNull("cl_unionpay")) {
				this.clUnionPay = root.getInt("cl_unionpay");
			}

			if (!root.isNull("cl_alipay")) {
				this.clAlipay = root.getInt("cl_alipay");
			}

			if (!root.isNull("item_img1")) {
				this.itemImg1 = root.getString("item_img1");
			}

			if (!root.isNull("item_img2")) {
				this.itemImg2 = root.getString("item_img2");
			}

			if (!root.isNull("item_img3")) {
				this.itemImg3 = root.getString("item_img3");
			}

			if (!root.isNull("item_img4")) {
				this.itemImg4 = root.getString("item_img4");
			}

			if (!root.isNull("item_img5")) {
				this.itemImg5 = root.getString("item_img5");
			}

			if (!root.isNull("item_img6")) {
				this.itemImg6 = root.getString("item_img6");
			}

			if (!root.isNull("item_img7")) {
				this.itemImg7 = root.getString("item_img7");
			}

			if (!root.isNull("item_img8")) {
				this.itemImg8 = root.getString("item_img8");
			}
			// balance and balancepay are different keys: the first is a double amount, the second
			// an int pay flag.
			if (!root.isNull("balance")) {
				this.balance = root.getDouble("balance");
			}
			if (!root.isNull("balancepay")) {
				this.balancePay = root.getInt("balancepay");
			}

			if (!root.isNull("storehead_img")) {
				this.storeHeadImg = root.getString("storehead_img");
			}

			if (!root.isNull("storedisplay_img")) {
				this.storeDisplayImg = root.getString("storedisplay_img");
			}

			// If browsenum is absent the field keeps 200, not 0.
			if (!root.isNull("browsenum")) {
				this.browseNum = root.getInt("browsenum");
			}

			if (!root.isNull("privilege")) {
				this.privilege = root.getInt("privilege");
			}
			if (!root.isNull("auditstate")) {
				this.auditState = root.getInt("auditstate");
			}

			if (!root.isNull("comment_rate")) {
				this.commentRate = root.getDouble("comment_rate");
			}

			if (!root.isNull("from_img")) {
				this.fromImg = root.getString("from_img");
			}

			if (!root.isNull("commission_rate")) {
				this.commissionRate = root.getString("commission_rate");
			}
			if (!root.isNull("rateswitch")) {
				this.rateSwitch = root.getInt("rateswitch");
			}
			if (!root.isNull("fanxian")) {
				this.rebate = root.getString("fanxian");
			}

			if (!root.isNull("main_store")) {
				this.mainStore = root.getInt("main_store");
			}
			if (!root.isNull("shopshark_switch")) {
				this.sharkSwitch = root.getInt("shopshark_switch");
			}
			if (!root.isNull("is_partner")) {
				this.isPartner = root.getInt("is_partner");
			}
			if (!root.isNull("group_name")) {
				this.groupName = root.getString("group_name");
			}

			if (!root.isNull("store_domain")) {
				this.storeDomain = root.getString("store_domain");
			}
			if (!root.isNull("discount_type")) {
				this.discountType = root.getString("discount_type");
			}
			if (!root.isNull("platform_balance")) {
				this.platformBalance = root.getDouble("platform_balance");
			}

			if (!root.isNull("major")) {
				this.major = root.getString("major");
			}

			if (!root.isNull("minor")) {
				this.minor = root.getString("minor");
			}

			if (!root.isNull("uuid")) {
				this.uuid = root.getString("uuid");
			}

			if (!root.isNull("flagstore")) {
				this.flagStore = root.getInt("flagstore");
			}

			if (!root.isNull("guide_module")) {
				this.guideModule = root.getInt("guide_module");
			}

			if (!root.isNull("album_module")) {
				this.albumModule = root.getInt("album_module");
			}

			if (!root.isNull("find_module_url")) {
				this.findModuleUrl = root.getString("find_module_url");
			}

			if (!root.isNull("find_module_img")) {
				this.findModuleImg = root.getString("find_module_img");
			}

			if (!root.isNull("find_module_name")) {
				this.findModuleName = root.getString("find_module_name");
			}

			if (!root.isNull("map_type")) {
				this.mapType = root.getString("map_type");
			}

			if (!root.isNull("advertisement")) {
				this.advertisement = root.getString("advertisement");
			}

			if (!root.isNull("price_is_hide")) {
				this.priceIsHide = root.getInt("price_is_hide");
			}

			if (!root.isNull("price_hide_desc")) {
				this.priceHideDesc = root.getString("price_hide_desc");
			}

			if (!root.isNull("sign_one_day")) {
				this.signOneDay = root.getInt("sign_one_day");
			}

			if (!root.isNull("sign_two_day")) {
				this.signTwoDay = root.getInt("sign_two_day");
			}

			if (!root.isNull("sign_three_day")) {
				this.signThreeDay = root.getInt("sign_three_day");
			}

			if (!root.isNull("sign_four_day")) {
				this.signFourDay = root.getInt("sign_four_day");
			}

			if (!root.isNull("sign_five_day")) {
				this.signFiveDay = root.getInt("sign_five_day");
			}

			if (!root.isNull("sign_shop")) {
				this.signShop = root.getInt("sign_shop");
			}
			
			// An absent currency key keeps the defaults ¥ and 元 rather than an empty string.
			if(!root.isNull("currency_symbol")) {
				this.currencySymbol = root.getString("currency_symbol");
			}
			
			if(!root.isNull("currency_unit")) {
				this.currencyUnit = root.getString("currency_unit");
			}

			if (!root.isNull("store_group_price_id")) {
				this.storeGroupPriceId = root.getString("store_group_price_id");
			}

			if (!root.isNull("new_goods_index")) {
				this.newGoodsIndex = root.getString("new_goods_index");
			}

			// agentsPromotion and showNumberType come from the keys isshow_agents_promotion and
			// is_show_number_type, whose names differ from the field names.
			if (!root.isNull("isshow_agents_promotion")) {
				this.agentsPromotion = root.getString("isshow_agents_promotion");
			}
			if (!root.isNull("pv_show_ctrl")) {
				this.pvShowCtrl = root.getString("pv_show_ctrl");
			}
			if (!root.isNull("is_show_number_type")) {
				this.showNumberType = root.getString("is_show_number_type");
			}
			if (!root.isNull("classify_tpl")) {
				this.classifyTpl = root.getString("classify_tpl");
			}
			// consignee_tag and consignee_hint default to empty text rather than null, unlike the
			// cashier fields read just after them.
			if (!root.isNull("consignee_tag")) {
				this.consigneeTag = root.getString("consignee_tag");
			}
			if (!root.isNull("consignee_hint")) {
				this.consigneeHint = root.getString("consignee_hint");
			}
			if (!root.isNull("cashier_reduce_permiss")) {
				this.cashierReducePermiss = root.getString("cashier_reduce_permiss");
			}
			if (!root.isNull("cashier_discount_permiss")) {
				this.cashierDiscountPermiss = root.getString("cashier_discount_permiss");
			}
			if (!root.isNull("tradpassword") ) {
				this.tradPassword = root.getString("tradpassword");
			}
			if (!root.isNull("refundpassword")) {
				this.refundPassword = root.getString("refundpassword");
			}
			if (!root.isNull("agent_sign_ctrl")) {
				this.agentSignCtrl = root.getString("agent_sign_ctrl");
			}
			if(!root.isNull("cash_pay_type")) {
				this.cashPayType = root.getString("cash_pay_type");
			}
			// is_diy and style_data are read as plain text; styleData is stored as received and
			// not parsed.
			if(!root.isNull("is_diy")) {
				this.isDiy = root.getString("is_diy");
			}
			if(!root.isNull("style_data")) {
				this.styleData = root.getString("style_data");
			}
			if(!root.isNull("download_share_url")) {
				this.downloadShareUrl = root.getString("download_share_url");
			} 
			if(!root.isNull("is_show_original_price")) {
				this.isShowOriginalPrice = root.getString("is_show_original_price");
			}
			if(!root.isNull("price_conflict_type")) {
				this.priceConflictType = root.getString("price_conflict_type");
			}
			// goodsUnitCtrl is read, but unitText has no key here and stays empty unless set
			// directly.
			if(!root.isNull("goods_unit_ctrl")) {
				this.goodsUnitCtrl = root.getString("goods_unit_ctrl");
			}
			// These are the last reads, so any earlier conversion failure leaves all the pickup
			// fields and switchFlag at their defaults.
			if(!root.isNull("is_select_pickup")) {
				this.isSelectPickup = root.getInt("is_select_pickup");
			}
			if(!root.isNull("global_pickup_id")) {
				this.globalPickupId = root.getInt("global_pickup_id");
			}
			if(!root.isNull("global_pickup_name")) {
				this.globalPickupName = root.getString("global_pickup_name");
			}
			if(!root.isNull("diy_pickup_name")) {
				this.diyPickupName = root.getString("diy_pickup_name");
			}
			if(!root.isNull("switch_flag")) {
				this.switchFlag = root.getString("switch_flag");
			}
		} catch (Exception ex) {
			// The exception is only printed and the constructor still returns normally, so the
			// caller gets an object filled only up to the failing key.
			ex.printStackTrace();
		}
	}
}
