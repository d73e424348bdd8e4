/*
 * Gathers fixed names shared across the app: string constants shaped as intent action names, most
 * under one common prefix, and int request codes. A sender and a receiver must use the same
 * constant, because at runtime only the string value counts, never the field name. Some values
 * appear under two names, and a few use a short "action." prefix.
 */
package app.cnt.crypto;

/**
 * Only static finals, so no instance is needed; these compile-time constants are inlined into
 * callers, so a changed value needs those callers rebuilt.
 */
public class ActionConstants {

    /**
     * Most values share one prefix and differ only in the last segment.
     */
    public static final String refreshLocalGoods = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshLocalGoods";
    /**
     * Each request code holds the number in its name; 101 to 109 and 200 to 202 are all distinct.
     */
    public static final int requestCode109 = 109;
    /**
     * The value's last segment is spelled refreshGoodsFrist, unlike the field name; matching code
     * must use the value exactly.
     */
    public static final String refreshGoodsFirst = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsFrist";
    public static final int requestCode200 = 200;
    /**
     * Fail and FailTwo differ only by the trailing two in the value, so each needs its own match.
     */
    public static final String refreshGoodsFail = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail";
    public static final int requestCode201 = 201;
    public static final String refreshGoodsFailTwo = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo";
    public static final int requestCode202 = 202;
    public static final String refreshClassIdToBuyNum = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum";
    /**
     * Uses dotted segments after the prefix instead of one word, as do drawMoney, bindWeixin,
     * memberShield, memberLeft and addComment.
     */
    public static final String refreshClassBrand = "com.obnovia.xunxin.cnt.qqcg.intent.action.refresh.class.brand";
    public static final String directPaySuccess = "com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess";
    public static final String refreshCashOrder = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrder";
    public static final String rechargeSuccess = "com.obnovia.xunxin.cnt.qqcg.intent.action.rechargesuccess";
    public static final String refreshCashOrderNum = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrderNum";
    public static final String refreshShopList = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList";
    /**
     * jump_to_tdjl and jump_to_scdd use underscores and are kept exactly as written.
     */
    public static final String jumpToTdjl = "com.obnovia.xunxin.cnt.qqcg.intent.action.jump_to_tdjl";
    public static final String refreshShopNumAndPrice = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice";
    public static final String jumpToScdd = "com.obnovia.xunxin.cnt.qqcg.intent.action.jump_to_scdd";
    public static final String refreshMemberYhDetail = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMemberYHDetail";
    public static final String refreshCashOrderTrade = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrdertrade";
    public static final String refreshMember = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember";
    public static final String refreshCashMember = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashMember";
    public static final String refreshAddress = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress";
    /**
     * faceDetectError and faceDetectStop differ only in their last word.
     */
    public static final String faceDetectError = "com.obnovia.xunxin.cnt.qqcg.intent.action.faceDetectError";
    public static final String refreshOrders = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders";
    public static final String faceDetectStop = "com.obnovia.xunxin.cnt.qqcg.intent.action.faceDetectStop";
    /**
     * takeOrders, returnOrders and creditsRefresh use the short action. prefix instead of the long
     * one.
     */
    public static final String takeOrders = "action.takeOrders";
    public static final String refreshCashierList = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashierList";
    public static final String returnOrders = "action.returnOrders";
    public static final String refreshMemberIcon = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMemberIcon";
    public static final String creditsRefresh = "action.creditsrefresh";
    public static final String closePrint = "com.obnovia.xunxin.cnt.qqcg.intent.action.closePrint";
    public static final String syncSellerOver = "com.obnovia.xunxin.cnt.qqcg.intent.action.syncsellerover";
    public static final String connectPrint = "com.obnovia.xunxin.cnt.qqcg.intent.action.connectPrint";
    public static final String refreshExchange = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshexchange";
    public static final String refreshPrint = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshPrint";
    public static final String syncAdvertiseOver = "com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover";
    public static final String openChat = "com.obnovia.xunxin.cnt.qqcg.intent.action.openChat";
    public static final String syncAreaOver = "com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover";
    /**
     * syncPresnetOver and refreshPresnet spell presnet the same way in name and value.
     */
    public static final String syncPresnetOver = "com.obnovia.xunxin.cnt.qqcg.intent.action.syncpresnetover";
    public static final String refreshPresnet = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshpresnet";
    public static final String signSuccess = "com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess";
    public static final String downMemberCouponsData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberCouponsData";
    public static final String deleteCoupons = "com.obnovia.xunxin.cnt.qqcg.intent.action.DeleteCoupons";
    public static final String syncNearAd = "com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad";
    public static final String toStoreList = "com.obnovia.xunxin.cnt.qqcg.intent.action.toStoreList";
    public static final String syncBusinessList = "com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist";
    public static final String refreshNotice = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNotice";
    /**
     * The value for syncHData is all lower case: synchdata.
     */
    public static final String syncHData = "com.obnovia.xunxin.cnt.qqcg.intent.action.synchdata";
    public static final String downNoticeData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData";
    /**
     * wechatPay1 to wechatPay4 are interleaved with the download actions but form their own
     * numbered set of four values.
     */
    public static final String wechatPay1 = "com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1";
    public static final String downNoticeDataStart = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeDataStart";
    public static final String wechatPay2 = "com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay2";
    public static final String downSalesData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownSalesData";
    public static final String wechatPay3 = "com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay3";
    /**
     * Spelled upadte in both the field and the value.
     */
    public static final String upadteSalesEditorSuccess = "com.obnovia.xunxin.cnt.qqcg.intent.action.upadte_sales_editor_success";
    public static final String wechatPay4 = "com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay4";
    public static final String refreshArea = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshArea";
    public static final String unionpaySuccess = "com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess";
    public static final String downOrderData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData";
    /**
     * Adds _detail to the unionpaySuccess value, so an exact match on one never catches the other.
     */
    public static final String unionpaySuccessDetail = "com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess_detail";
    public static final String downPrintData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownPrintData";
    public static final String drawMoney = "com.obnovia.xunxin.cnt.qqcg.intent.action.draw.money";
    /**
     * Ends in Datastart with a lower-case s, unlike downNoticeDataStart; string comparison is
     * case-sensitive.
     */
    public static final String downOrderDataStart = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart";
    public static final String bindWeixin = "com.obnovia.xunxin.cnt.qqcg.intent.action.bind.weixin";
    public static final String downStoreData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownStoreData";
    public static final String downAllStore = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore";
    public static final String downMemberData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberData";
    public static final String downAllStoreLoad = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreLoad";
    public static final String refreshCashBalanceData = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashBalanceData";
    public static final String downAllStoreType = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType";
    public static final String refreshCollectGoods = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods";
    /**
     * Same value as downAllStoreType, so the two names cannot be told apart by value.
     */
    public static final String downAllStoreTypeAlt = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType";
    public static final String refreshHotGoods = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshHotGoods";
    public static final String downActive = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive";
    public static final String refreshSales = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales";
    public static final String memberShield = "com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield";
    public static final String downBrandData = "com.obnovia.xunxin.cnt.qqcg.intent.action.DownBrandData";
    public static final String memberLeft = "com.obnovia.xunxin.cnt.qqcg.intent.action.member.left";
    public static final String refreshExpand = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshExpand";
    public static final String addComment = "com.obnovia.xunxin.cnt.qqcg.intent.action.add.comment";
    public static final String refreshClass = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass";
    /**
     * Codes 101 to 108 sit between the refresh actions, but nothing ties a code to the string
     * beside it.
     */
    public static final int requestCode101 = 101;
    public static final String refreshBrand = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshBrand";
    public static final int requestCode102 = 102;
    /**
     * Same value as refreshBrand, so either field yields the identical string.
     */
    public static final String refreshBrandAlt = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshBrand";
    public static final int requestCode103 = 103;
    public static final String refreshGoods = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods";
    public static final int requestCode104 = 104;
    public static final String refreshGoodsPre = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsPre";
    public static final int requestCode105 = 105;
    /**
     * refreshGoods, refreshGoodsPre and refreshGoodsNoData share a stem but each has a distinct
     * final segment.
     */
    public static final String refreshGoodsNoData = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsNoData";
    public static final int requestCode106 = 106;
    /**
     * Ends in Goodslist with a lower-case l, while the field name says GoodsList.
     */
    public static final String refreshGoodsList = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist";
    public static final int requestCode107 = 107;
    public static final String refreshNowGoods = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods";
    /**
     * requestCode108 closes the 101 to 108 run; 109 is declared near the top of the class.
     */
    public static final int requestCode108 = 108;
}
