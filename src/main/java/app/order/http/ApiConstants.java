/*
 * Holds the fixed values that request code reads: the key name COMMAND_KEY, twenty-five integer
 * codes, a version-check address template, one absolute https address, two host-relative paths,
 * one dotted action name and a long list of command fragments of the form
 * act=<module>&op=<operation>. The class has no methods and no state of its own, and callers read
 * its static fields directly. For example, TransitionAdManager passes TRANSITION_AD_GET_INFO to
 * StoreApiRequest and then checks for the same constant in its callback. Only CHECK_VERSION_URL
 * runs code, calling AppConfig.getUpdateServerUrl once when the class is initialized.
 * CHECK_VERSION_URL and MEMBERS_UPDATE_MEMBER_LEGACY are the only fields that are not final.
 */
package app.order.http;

import app.config.AppConfig;

/**
 * 接口命令与地址常量
 */
public class ApiConstants {

    /**
     * A static final String set from a literal is a compile-time constant. Callers in other
     * classes get this text copied in when they are compiled, and reading it does not initialize
     * this class.
     */
    public static final String COMMAND_KEY = "command";

    /**
     * CODE_0 to CODE_24 each equal the number in their own name, 0 through 24, with no gaps. As
     * compile-time int constants they are inlined into each caller, so a changed value reaches a
     * caller only after that caller is recompiled.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;

    /**
     * Built once during class initialization by appending the path and query to
     * AppConfig.getUpdateServerUrl(), so a server address that changes later is not picked up
     * unless this field is reassigned. The positional placeholders take the version first and the
     * channel id second; for example, String.format(CHECK_VERSION_URL, "2.0", "5") ends in
     * version=2.0&channelid=5. The field is neither final nor a constant expression, so callers
     * read its current value at run time rather than an inlined copy.
     */
    public static String CHECK_VERSION_URL = AppConfig.getUpdateServerUrl() + "/update/checkversion.php?app=xunxincnt_qqcg&version=%1$s&channelid=%2$s";
    /**
     * The only complete address in the class, with scheme and host, so it needs no base address in
     * front of it.
     */
    public static final String CCB_MAIN_URL = "https://ibsbjstar.ccb.com.cn/CCBIS/ccbMain";
    /**
     * This notify value and the next are paths that begin with "/" and have no scheme or host, so
     * they form a full address only once a host is placed before them.
     */
    public static final String UNIONPAY_NOTIFY_URL = "/xxapi/api/payment/unionpay/notify_url.php";
    public static final String UNIONPAY_FACE_NOTIFY_URL = "/xxapi/api/payment/unionpay/face_notify_url.php";

    /**
     * Each command below is a query fragment act=<module>&op=<operation>, with no leading ? or &,
     * and no host; joining it to a base address and to other parameters is left to the code that
     * sends it. Callers receive exactly these characters, including mixed case such as Members
     * beside members. String literals are interned, so a caller that is handed the constant itself
     * can match it by reference, as TransitionAdManager does with ==.
     */
    public static final String GOODS_COLLECT_UPDATE = "act=goods_collect&op=update";            // 收藏修改
    public static final String GOODS_COLLECT_ALL = "act=goods_collect&op=getall";            // 获取所有收藏
    /**
     * Commands that share an act are not kept together in this list: the related act=active_case
     * commands appear at ACTIVE_CASE_GET_COLLECT, ACTIVE_CASE_SYNC_ACTIVE, ACTIVE_CASE_SYNC_GOODS
     * and ACTIVE_CASE_SEARCH_GOODS.
     */
    public static final String ACTIVE_RULE_SYNC = "act=active_rule&op=sync_activerule";            // 同步营销规则
    public static final String ACTIVE_RULE_UPDATE = "act=active_rule&op=update_activerule";            // 修改营销规则
    public static final String ACTIVE_RULE_FIND = "act=active_rule&op=find_activerule";            // 查找营销规则
    public static final String GOODS_SPEC_GET = "act=goods_spec&op=getGoodsSpec";            // 获取规格
    public static final String ACTIVE_CASE_GET_COLLECT = "act=active_case&op=get_collect";            // 获取收藏活动
    public static final String GOODS_SPEC_INFO = "act=goods_spec&op=getGoodsSpecInfo";    // 获取规格信息
    public static final String REPORT_DAILY_META = "act=Report&op=dailyReportMeta";        // 日报信息
    public static final String GOODS_CLASS_UPDATE = "act=goods_class&op=update";            // 修改商品类别
    public static final String ACTIVE_CASE_SYNC_ACTIVE = "act=active_case&op=sync_active";            // 同步营销活动
    public static final String ACTIVE_CASE_SYNC_GOODS = "act=active_case&op=sync_goods";            // 同步营销活动商品
    public static final String GOODS_CLASS_CNT_ALL = "act=goods_class&op=getCntAll";            // 获取所有商品类别
    public static final String ACTIVE_CASE_SEARCH_GOODS = "act=active_case&op=search_goods";            // 营销活动搜索商品
    /**
     * Carries only an act and no op, as REGISTER and CNT_LOGIN also do, so the fragment names a
     * module alone.
     */
    public static final String LOGIN = "act=login";            // 登录
    public static final String INVOICE_DELETE = "act=Invoice&op=delInvoice";            // 发票删除
    public static final String CART_INDEX = "act=Cart&op=index";            // 购物车主页
    public static final String INVOICE_SAVE = "act=Invoice&op=saveInvoiceInfo";            // 保存发票信息
    public static final String NEWS_DATA = "act=news&op=Getdata";            // 新闻数据
    public static final String INVOICE_LIST = "act=Invoice&op=getInvoiceList";            // 用户发票列表
    public static final String DECORATION_DATA = "act=Decoration&op=getDecorationData";    // 装修数据
    /**
     * The five COMMON_ORDER_* commands share act=CommonOrder. The ops confirmOrderData,
     * changeCoupons, changeMoney and createOrder recur under act=CashOrder, and confirmOrderData
     * and createOrder recur again under act=CashSelfOrder, so in those cases only the act part
     * tells the requests apart.
     */
    public static final String 	COMMON_ORDER_EXTRA = "act=CommonOrder&op=getOrderExtra";
    public static final String AREA_PROVINCE_LIST = "act=Area&op=getProvinceList";            // 省份列表
    public static final String 	COMMON_ORDER_CREATE = "act=CommonOrder&op=createOrder";
    public static final String 	COMMON_ORDER_CHANGE_COUPONS = "act=CommonOrder&op=changeCoupons";
    public static final String 	COMMON_ORDER_CHANGE_MONEY = "act=CommonOrder&op=changeMoney";
    public static final String 	COMMON_ORDER_CONFIRM_DATA = "act=CommonOrder&op=confirmOrderData";
    public static final String 	COMMON_ORDER_PICKUP_CODE = "act=CommonOrder&op=getPickupCode";
    public static final String COUPONS_CENTER_INDEX_LIST = "act=CouponsCenter&op=getIndexCouponsList";            // 优惠券中心主页优惠券列表
    public static final String COUPONS_CENTER_TAKE = "act=CouponsCenter&op=takeCenterCoupon";            // 领取优惠券
    public static final String EXCHANGE_DATA = "act=Exchange&op=getExchangeData";
    public static final String MEMBERS_MEMBER_DATA = "act=Members&op=getMemberData";
    /**
     * MEMBERS_UNREGISTER and MEMBERS_MEMBER_DATA use act=Members, while MEMBERS_UPDATE_MEMBER on
     * the next line uses act=members; the case differs within one constant family and is kept as
     * written.
     */
    public static final String MEMBERS_UNREGISTER = "act=Members&op=unregister";        // 注销
    /**
     * Its text is identical to MEMBERS_UPDATE_MEMBER_LEGACY. While that field keeps its initial
     * value, both refer to the same interned string, and neither equals() nor == can tell which
     * constant a caller used.
     */
    public static final String MEMBERS_UPDATE_MEMBER = "act=members&op=update_member";        // 更新会员信息
    /**
     * act=GoodsPrice also serves GOODS_PRICE_QUERY_PICKUP and GOODS_PRICE_MODIFY_PICKUP further
     * down.
     */
    public static final String GOODS_PRICE_QUERY_CART = "act=GoodsPrice&op=queryCart";
    public static final String SEARCH_HOT_TAGS = "act=search_about&op=hot_tags";            // 搜索热点
    public static final String STORE_INDEX_DATA = "act=store&op=getIndexData";        // 首页数据
    public static final String TIME_NOW = "act=time&op=getnowtime";            // 当前时间
    public static final String GOODS_COLLECT_IS_COLLECTED = "act=goods_collect&op=isCollected";            // 是否已经收藏
    /**
     * The THEME_GIRD_* constants keep the spelling gird in both their names and their values.
     */
    public static final String THEME_GIRD_THEME = "act=theme_gird&op=getThemeGird";
    public static final String THEME_GIRD_STORE_NAV_ITEM = "act=theme_gird&op=getStoreNavItem";
    public static final String REGISTER = "act=register";
    public static final String PUSH_INDEX = "act=push&op=index";
    /**
     * Uses act=sms_verification, the same act as SMS_GET and SMS_APPROVE. SMS_VERIFICATION_APPROVE
     * on the next line also uses op=appover_sms, but under act=SmsVerification, so the two approve
     * constants carry different text.
     */
    public static final String SMS_CHANGE_PASSWORD = "act=sms_verification&op=change_mm";            // 找回密码
    public static final String SMS_VERIFICATION_APPROVE = "act=SmsVerification&op=appover_sms";            // 验证短信是否有效
    public static final String SEARCH_UPLOAD_KEYWORDS = "act=search_about&op=upload_keywords";            // 记录搜索关键词
    public static final String PRESENT_ADD = "act=present&op=addpresent";            // 赠送积分新增
    public static final String PRESENT_GET = "act=present&op=getpresent";            // 获取赠送积分
    public static final String PRESENT_UPDATE = "act=present&op=update";            // 赠送积分修改
    public static final String PRESENT_DELETE = "act=present&op=delete";            // 删除赠送积分
    public static final String PRESENT_SYNC = "act=present&op=syncdata";            // 同步赠送积分
    /**
     * act=CashierBind groups five more commands below, from CASHIER_BIND_ACTIVATION to
     * CASHIER_BIND_VERSION_LIST.
     */
    public static final String CASHIER_BIND_ADD_AI_RECORD = "act=CashierBind&op=addCashierAiRecord";    // AI 使用记录上传
    /**
     * Only the value matters to the request, so the op stays addreord even though the constant's
     * name reads VISIT_RECORD_ADD.
     */
    public static final String VISIT_RECORD_ADD = "act=visitrecord&op=addreord";        // 添加浏览记录
    public static final String FEEDBACK_ADD = "act=yijian&op=addyijian";        // 添加意见
    /**
     * act=CashMember appears in five commands: this QR-code login, CASH_MEMBER_NAME_LOGIN,
     * CASH_MEMBER_PAY_PSW, CASH_MEMBER_PHONE_LOGIN and CASH_MEMBER_LOGIN_QRCODE.
     */
    public static final String CASH_MEMBER_QRCODE_LOGIN = "act=CashMember&op=cashQrcodeMemberLogin";
    public static final String ADVERTISE_SYNC = "act=advertise&op=syncdata";            // 同步广告
    public static final String ADVERTISE_UPDATE = "act=advertise&op=update";            // 修改广告
    public static final String CASHIER_BIND_ACTIVATION = "act=CashierBind&op=activation";            // 激活bind
    public static final String CASHIER_BIND_ALL = "act=CashierBind&op=getAll";            // 获取绑定表所有行
    public static final String CASHIER_BIND_IS_ACTIVATION = "act=CashierBind&op=isActivation";        // 获取激活状态
    public static final String CASHIER_BIND_UPDATE = "act=CashierBind&op=updateBind";        // 修改bind
    public static final String CASHIER_BIND_VERSION_LIST = "act=CashierBind&op=queryVersionList";
    public static final String CASHIER_PEND_DATAS = "act=CashierPend&op=getPendDatas";
    public static final String CASHIER_PRINT_DEVICES = "act=CashierPrint&op=getPrintDevices";
    public static final String SMS_GET = "act=sms_verification&op=get_sms";            // 获取短信
    public static final String SMS_APPROVE = "act=sms_verification&op=appover_sms";        // 验证短信
    /**
     * The CashOrder commands run from here to CASH_ORDER_CHANGE_MONEY, interleaved with other
     * modules; CASH_ORDER_SYNC and CASH_ORDER_SYNC_CASHIER differ only in their op.
     */
    public static final String CASH_ORDER_ADD_TEMP = "act=CashOrder&op=addTempOrder";
    public static final String CASH_MEMBER_NAME_LOGIN = "act=CashMember&op=cashMemberNameLogin";
    public static final String CASH_ORDER_CONFIRM_DATA = "act=CashOrder&op=confirmOrderData";
    public static final String CASH_MEMBER_PAY_PSW = "act=CashMember&op=cashierMemberPayPsw";
    public static final String CASH_ORDER_CREATE = "act=CashOrder&op=createOrder";
    public static final String CASH_ORDER_CREATE_SERVER = "act=CashOrder&op=createServerCashOrder";
    public static final String CASH_ORDER_SYNC = "act=CashOrder&op=syncdata";
    public static final String CASH_ORDER_SYNC_CASHIER = "act=CashOrder&op=syncCashierTradedata";
    /**
     * op=phoneLogin also appears under act=cntlogin in CNT_LOGIN_PHONE, so only the act separates
     * the two.
     */
    public static final String CASH_MEMBER_PHONE_LOGIN = "act=CashMember&op=phoneLogin";
    public static final String CASH_SELF_ORDER_CREATE = "act=CashSelfOrder&op=createOrder";
    public static final String CASH_MEMBER_LOGIN_QRCODE = "act=CashMember&op=getCashLoginQrcode";
    public static final String CASH_SELF_ORDER_SCAN = "act=CashSelfOrder&op=scanPay";
    public static final String CASH_SELF_ORDER_CONFIRM_DATA = "act=CashSelfOrder&op=confirmOrderData";
    public static final String CASH_SELF_ORDER_QUERY_SCAN = "act=CashSelfOrder&op=queryScanPay";
    /**
     * act=FaceDetect has four commands, here and at FACE_DETECT_PARAMS and
     * FACE_DETECT_IDENTIFY_GET_MEMBER; the facepay commands near the end use a separate act.
     */
    public static final String FACE_DETECT_ADD_URL = "act=FaceDetect&op=addFaceUrl";    // 添加人脸地址
    public static final String FACE_DETECT_IDENTIFY = "act=FaceDetect&op=faceIdentify";    // 人脸识别
    /**
     * These three refund-related ops sit under act=CashOrder, while the goods refund commands near
     * the end use act=RefundCashgoods and act=Refundgoods.
     */
    public static final String CASH_ORDER_QUERY_REFUND_RECORD = "act=CashOrder&op=queryRefundRecord";
    public static final String CASH_ORDER_REFUND = "act=CashOrder&op=cashRefund";
    public static final String CASH_ORDER_PREPARE_REFUND_RECORD = "act=CashOrder&op=prepareBuildRefundRecord";
    public static final String CASH_ORDER_CHANGE_COUPONS = "act=CashOrder&op=changeCoupons";
    public static final String CASH_ORDER_CHANGE_MONEY = "act=CashOrder&op=changeMoney";
    public static final String FACE_DETECT_PARAMS = "act=FaceDetect&op=getParams";    // 查询人脸识别参数
    public static final String FACE_DETECT_IDENTIFY_GET_MEMBER = "act=FaceDetect&op=faceIdentifyGetMember";    // 人脸识别获取会员
    /**
     * Every command from MEMBERS_CHECK_MB through MEMBERS_UPDATE_STORE_MEMBER uses lowercase
     * act=members.
     */
    public static final String MEMBERS_CHECK_MB = "act=members&op=check_membermb";
    public static final String MEMBERS_SYNC_CHANGE = "act=members&op=syn_changemember";
    public static final String MEMBERS_UPDATE_CHANGE = "act=members&op=update_changemember";
    public static final String MEMBERS_ADD_STORE_MEMBER = "act=members&op=add_storemember";
    public static final String MEMBERS_BIND_TEL = "act=members&op=bindtel";
    public static final String MEMBERS_DELETE_STORE_MEMBER = "act=members&op=delete_storemember";
    public static final String MEMBERS_SCAN_ADD_STORE_MEMBER = "act=members&op=scan_add_storemember";
    public static final String MEMBERS_ADD_XX_STORE_MEMBER = "act=members&op=add_xxstoremember";
    public static final String MEMBERS_SOUSOU_ADD_STORE_MEMBER = "act=members&op=sousou_add_storemember";
    /**
     * The only non-final command. Any code may reassign it at run time, and because it is not a
     * compile-time constant, each read fetches the field's current value. Until it is reassigned,
     * it holds the same text as MEMBERS_UPDATE_MEMBER.
     */
    public static String MEMBERS_UPDATE_MEMBER_LEGACY = "act=members&op=update_member";
    public static final String MEMBERS_UPDATE_MEMBERMB = "act=members&op=update_membermb";
    public static final String MEMBERS_UPDATE_SMEMBER = "act=members&op=update_smember";
    public static final String MEMBERS_SYNC = "act=members&op=syn_member";
    public static final String MEMBERS_SYNC_STORE = "act=members&op=syn_storemember";
    public static final String MEMBERS_CASH_UPDATE_STORE_MEMBER = "act=members&op=cash_update_storemember";
    public static final String MEMBERS_UPDATE_STORE_MEMBER = "act=members&op=update_storemember";
    /**
     * credits and creditstype are separate acts; CREDITS_TYPE_SYNC is the one that sends
     * act=creditstype.
     */
    public static final String CREDITS_ADD = "act=credits&op=addcredits";        // 积分明细添加
    public static final String CREDITS_DELETE = "act=credits&op=delete";        // 积分删除
    public static final String CREDITS_TYPE_SYNC = "act=creditstype&op=syncdata";        // 积分类型同步
    public static final String CREDITS_SYNC = "act=credits&op=syncdata";        // 积分同步
    /**
     * The three list queries use act=Area with a capital A, while AREA_SYNC to AREA_DELETE below
     * use act=area; both spellings are kept.
     */
    public static final String AREA_COUNTRY_LIST = "act=Area&op=getCountryList";        // 查询国家列表
    public static final String AREA_CITY_LIST = "act=Area&op=getCityList";        // 查询城市列表
    public static final String AREA_LIST = "act=Area&op=getAreaList";        // 查询地区列表
    public static final String AREA_SYNC = "act=area&op=sync";        // 同步地址
    public static final String AREA_CREATE = "act=area&op=create";            // 创建
    public static final String AREA_CHANGE = "act=area&op=change";            // 修改地址
    public static final String AREA_DELETE = "act=area&op=delete";            // 删除地址
    /**
     * The first three balance commands use act=balance, and the three recharge commands after them
     * use act=Balance.
     */
    public static final String BALANCE_SYNC = "act=balance&op=syncdata";        // 会员资金同步
    public static final String BALANCE_STORE = "act=balance&op=balanceStore";        // 资金结算
    public static final String BALANCE_OPERATION = "act=balance&op=operationBalance";        // 资金操作
    public static final String BALANCE_RECHARGE_ADD = "act=Balance&op=rechargeAdd";        // 充值操作
    public static final String BALANCE_RECHARGE_REFUND = "act=Balance&op=rechargeRefund";        // 充值退款
    public static final String BALANCE_RECHARGE_CARD_QUERY = "act=Balance&op=rechargeCardQuery";    // 充值卡查询
    public static final String BRAND_SYNC = "act=brand&op=syncdata";            // 品牌同步
    public static final String CNT_ADDRESS_SYNC = "act=cntaddress&op=syncdata";            // 地址同步
    public static final String CNT_ADDRESS_ADD = "act=cntaddress&op=addaddress";            // 新增地址
    public static final String CNT_ADDRESS_UPDATE = "act=cntaddress&op=update";            // 修改地址
    public static final String CNT_ADDRESS_DELETE = "act=cntaddress&op=delete";            // 删除地址
    /**
     * The cntlogin family runs from here to CNT_LOGIN_YZM. CNTS_LOGIN_INDEX differs by one letter
     * in its act (cntslogin), and CNT_LOGIN names the act with no op.
     */
    public static final String CNT_LOGIN_PHONE = "act=cntlogin&op=phoneLogin";
    public static final String CNT_LOGIN_REGISTER = "act=cntlogin&op=register";
    public static final String CNT_LOGIN_REGISTER_JUDGE = "act=cntlogin&op=registerjudge";
    public static final String CNT_LOGIN_SET_MIBAO = "act=cntlogin&op=setmibao";
    public static final String CNT_LOGIN_TEL_FORGET_PS = "act=cntlogin&op=tel_forgetps";
    public static final String CNT_LOGIN_TEL_REGISTER_NEW = "act=cntlogin&op=telregisternew";
    public static final String CNT_LOGIN_TEL_REGISTER_WEB = "act=cntlogin&op=telregisterWeb";
    public static final String CNT_LOGIN_GUANG = "act=cntlogin&op=getGuangGuang";
    public static final String CNT_LOGIN_RS_BIND_TEL = "act=cntlogin&op=rsbindtel";
    public static final String CNT_LOGIN_GET_STORE = "act=cntlogin&op=getstore";
    public static final String CNT_LOGIN_YZM = "act=cntlogin&op=yzm";
    public static final String CNTS_LOGIN_INDEX = "act=cntslogin&op=index";
    public static final String CNT_LOGIN = "act=cntlogin";
    /**
     * The comment commands differ only in op: addcomment, getdata and getrate.
     */
    public static final String COMMENT_ADD = "act=comment&op=addcomment";
    public static final String COMMENT_DATA = "act=comment&op=getdata";
    public static final String COMMENT_RATE = "act=comment&op=getrate";
    public static final String MEMBER_GROUP_ADD = "act=membergroup&op=addgroup";
    public static final String STORE_GROUP_DATA = "act=storegroup&op=getdata";
    public static final String STORE_ERROR_ADD = "act=storeerror&op=adderror";
    public static final String STORE_ERROR_UPDATE = "act=storeerror&op=update_error";
    public static final String GOODS_PRICE_QUERY_PICKUP = "act=GoodsPrice&op=queryPickup";
    public static final String GOODS_PRICE_MODIFY_PICKUP = "act=GoodsPrice&op=modifyPickup";
    /**
     * act=storeinfo is used here and again from STORE_INFO_GET_DATA to STORE_INFO_GET_AD near the
     * end, while the other STORE_* constants use act=Store or act=store.
     */
    public static final String STORE_INFO_GET_AD_STORE = "act=storeinfo&op=getadstore";
    /**
     * These five use act=Store with a capital S; the block after them uses lowercase store.
     */
    public static final String STORE_CASH_AD = "act=Store&op=getCashAd";
    public static final String STORE_PEND_DATA = "act=Store&op=getPendData";
    public static final String STORE_USER_INDEX_DATA = "act=Store&op=getUserIndexData";
    public static final String STORE_PICKUP_ADDRESS = "act=Store&op=getPickupAndAddress";
    public static final String STORE_CHANGE_PICKUP = "act=Store&op=changePickup";
    /**
     * Lowercase act=store, except STORE_VIP_GET, which sends act=storevip.
     */
    public static final String STORE_MY_STORES = "act=store&op=getMyStoresNew";
    public static final String STORE_GET = "act=store&op=get_store";
    public static final String STORE_UPDATE = "act=store&op=update_store";
    public static final String STORE_GET_NAME = "act=store&op=get_storename";
    public static final String STORE_GET_MAIN = "act=store&op=get_mainstore";
    public static final String STORE_CHAIN_CHILD = "act=store&op=getChainChildStore";
    public static final String STORE_VIP_GET = "act=storevip&op=get_storevip";
    public static final String STORE_GRADE_GET = "act=store&op=get_storegrade";
    public static final String STORE_INTRODUCTION = "act=store&op=get_store_introduction";
    /**
     * act=order commands. ORDER_REFUND keeps op=tuikuan, and NEW_ORDER_ADD shares op=addorder with
     * this constant but under act=neworder.
     */
    public static final String ORDER_ADD = "act=order&op=addorder";
    public static final String ORDER_CANCEL_NO_PAY = "act=order&op=CancelNoPay";
    public static final String ORDER_CHECK_PAY_STATE = "act=order&op=checkOrderPayState";
    public static final String ORDER_CLOSE = "act=order&op=close";
    public static final String ORDER_CONFIRM = "act=order&op=confirm";
    public static final String ORDER_DELETE = "act=order&op=delete";
    public static final String ORDER_EXCHANGE_PAY_STATE = "act=order&op=exchangeOrderPayState";
    public static final String ORDER_EXCHANGE_PAY_TYPE_STATE = "act=order&op=exchangeOrderPayTypeState";
    public static final String ORDER_DELIVERY_NEW = "act=order&op=deliverynew";
    public static final String ORDER_REFUND = "act=order&op=tuikuan";
    public static final String ORDER_RECEIVE = "act=order&op=receive";
    public static final String ORDER_SYNC = "act=order&op=syncdata";
    public static final String MALL_BRAND_SYNC = "act=mallbrand&op=syncdata";
    public static final String MALL_CLASS_SYNC = "act=mallclass&op=syncdata";
    /**
     * Despite their MEMBERS_ prefix, the first two send act=checkmember and the third sends
     * act=Members, so the prefix of a name does not predict its act.
     */
    public static final String MEMBERS_CHECK = "act=checkmember&op=check_member";
    public static final String MEMBERS_CHECK_UPDATE = "act=checkmember&op=update_member";
    public static final String MEMBERS_CHANGE_RECOMMEND = "act=Members&op=changeRecommend";
    public static final String NEW_ORDER_ADD = "act=neworder&op=addorder";
    public static final String NEW_ORDER_SHOP_DATA = "act=neworder&op=shopdata";
    public static final String NOTICE_UPDATE = "act=notice&op=update";
    public static final String NOTICE_ADD = "act=notice&op=addnotice";
    public static final String NOTICE_SYNC = "act=notice&op=syncdata";
    public static final String NOTICE_GET = "act=notice&op=getNotice";
    public static final String NOTICE_DELETE = "act=notice&op=delete";
    public static final String OPEN_ACCOUNT_SYNC_COMMON_TYPE = "act=open_account&op=sync_commontype";
    public static final String OPEN_ACCOUNT_SYNC_COMMON_CHILD_TYPE = "act=open_account&op=sync_commonchildtype";
    public static final String ROCK_SYNC = "act=rock&op=synrock";
    public static final String ROCK_YAOYAO = "act=rock&op=yaoyao";
    /**
     * SALES_SYNC_WITH_GID differs from SALES_SYNC only in its op, sync_data_with_gid.
     */
    public static final String SALES_DELETE = "act=sales&op=delete";
    public static final String SALES_SYNC = "act=sales&op=syncdata";
    public static final String SALES_SYNC_WITH_GID = "act=sales&op=sync_data_with_gid";
    public static final String SALES_UPDATE = "act=sales&op=update";
    public static final String SALES_ADD = "act=sales&op=addsales";
    /**
     * Sends act=Exchange with op=updateExchange, while EXCHANGE_UPDATE below sends act=exchange
     * with op=update_exchange; the two carry different text.
     */
    public static final String EXCHANGE_UPDATE_ALT = "act=Exchange&op=updateExchange";
    public static final String SUPPLIER_AGENT_GET = "act=supplier_agent&op=getSupplier";        // 获取供应商
    public static final String APPROVE_STORE_ADD = "act=approve_store&op=addapprove_store";
    public static final String UNION_STORE_SYNC = "act=unionstore&op=synCntUnionStore";
    /**
     * AgentSign and sign are separate acts, each with an add command: AGENT_SIGN_ADD sends op=add
     * and SIGN_ADD sends op=add_sign.
     */
    public static final String AGENT_SIGN_ADD = "act=AgentSign&op=add";            // 签到
    public static final String AGENT_SIGN_QUERY = "act=AgentSign&op=query";            // 查询签到
    public static final String AGENT_SIGN_QUERY_CHILD_LIST = "act=AgentSign&op=queryChildList";        // 查询下级列表
    public static final String CUSTOMER_QUERY_CATEGORY_LIST = "act=Customer&op=queryCategoryList";
    public static final String CUSTOMER_ADD = "act=Customer&op=add";
    public static final String SIGN_ADD = "act=sign&op=add_sign";            // 签到
    public static final String SIGN_DELETE = "act=sign&op=del_sign";            // 删除签到
    public static final String SIGN_QUERY = "act=sign&op=quest_sign";
    public static final String SIGN_SYNC = "act=sign&op=syn_sign";
    public static final String SYNC_STORE_GROUP_PRICE = "act=Sync&op=syncStoreGroupPriceData";
    /**
     * The three TakeOrder commands differ only in op: add, modify and query.
     */
    public static final String TAKE_ORDER_ADD = "act=TakeOrder&op=add";
    public static final String TAKE_ORDER_MODIFY = "act=TakeOrder&op=modify";
    public static final String TAKE_ORDER_QUERY = "act=TakeOrder&op=query";
    /**
     * TransitionAdManager passes this to StoreApiRequest and also compares by reference against it
     * in onResult to recognize the reply.
     */
    public static final String TRANSITION_AD_GET_INFO = "act=transition_ad&op=get_info";
    /**
     * Every seller command uses the act=seller module.
     */
    public static final String SELLER_ADD = "act=seller&op=add_seller";
    public static final String SELLER_DELETE = "act=seller&op=del_seller";
    public static final String SELLER_SYNC = "act=seller&op=syn_seller";
    public static final String SELLER_UPDATE = "act=seller&op=update_seller";
    public static final String SELLER_UPDATE_MEMBER = "act=seller&op=update_sellermember";
    /**
     * More act=store commands, apart from the earlier store block.
     */
    public static final String STORE_ALL_CHAIN = "act=store&op=getAllStoreChain";
    public static final String STORE_ALL_MALL = "act=store&op=getAllStoreMall";
    public static final String STORE_BRAND = "act=store&op=brandstore";
    public static final String STORE_OTHER = "act=store&op=otherstore";
    public static final String STORE_OFTEN_CHANNEL = "act=store&op=oftenchannelstore";
    public static final String STORE_SOUSOU_STORES = "act=store&op=getSouSouStores";
    public static final String STORE_TYPE_MALL = "act=store&op=getStoreTypeMall";
    /**
     * Has the form of a dotted name, without act= or op=, unlike the fragments around it.
     */
    public static final String ACTION_REFRESH_STORE = "cnt.action.refreshStore";
    /**
     * Lowercase act=exchange, unlike EXCHANGE_DATA and EXCHANGE_UPDATE_ALT, which use
     * act=Exchange.
     */
    public static final String EXCHANGE_ADD = "act=exchange&op=add_exchange";
    public static final String EXCHANGE_ADD_COUPONS = "act=exchange&op=add_coupons";
    public static final String EXCHANGE_DELETE = "act=exchange&op=del_exchange";
    public static final String EXCHANGE_SYNC = "act=exchange&op=syn_exchange";
    public static final String EXCHANGE_UPDATE = "act=exchange&op=update_exchange";
    /**
     * act=search_about is also used by SEARCH_HOT_TAGS and SEARCH_UPLOAD_KEYWORDS earlier in the
     * list.
     */
    public static final String SEARCH_ASSOCIATIVE = "act=search_about&op=associative";        // 联想词
    public static final String SEARCH_DEFAULT_TAGS = "act=search_about&op=default_tags";        // 默认热点词
    public static final String LANGUAGE_GET = "act=language&op=get_lang";
    public static final String DISTRIBUTION_DATA = "act=distribution&op=getdata";
    /**
     * The five wallet commands differ only in op.
     */
    public static final String WALLET_BIND = "act=wallet&op=bind";
    public static final String WALLET_BIND_WX = "act=wallet&op=bindwx";
    public static final String WALLET_DRAW = "act=wallet&op=draw";
    public static final String WALLET_DATA = "act=wallet&op=getdata";
    public static final String WALLET_QUEST_BIND = "act=wallet&op=questbind";
    /**
     * act=goods, except GOODS_CLASS_SYNC (act=goods_class, op=syncgoods), GOODS_LIBRARY_GET
     * (act=goods_library) and the two goods_house commands. GOODS_CHECK_STORAGE keeps
     * op=chack_storage.
     */
    public static final String GOODS_SHELF_LIFE_DATA = "act=goods&op=getGoodsShelfLifeData";
    public static final String GOODS_CHANGE = "act=goods&op=change";
    public static final String GOODS_CHANGE_EXP = "act=goods&op=changeexp";
    public static final String GOODS_CHECK_STORAGE = "act=goods&op=chack_storage";
    public static final String GOODS_CLASS_SYNC = "act=goods_class&op=syncgoods";
    public static final String GOODS_CREATE = "act=goods&op=create";
    public static final String GOODS_DELETE = "act=goods&op=delete";
    public static final String GOODS_DELETE_LIST = "act=goods&op=deletelist";
    public static final String GOODS_INFO = "act=goods&op=getGoodsInfo";
    public static final String GOODS_LIBRARY_GET = "act=goods_library&op=get_goods";
    public static final String GOODS_TAG_GOODS = "act=goods&op=getTagGoods";
    public static final String GOODS_TAG_NEW = "act=goods&op=getGoodsTagNew";
    public static final String GOODS_HOUSE_CREATE_TO_HOUSE = "act=goods_house&op=create_to_house";
    public static final String GOODS_INDEX_RUSH = "act=goods&op=get_index_rush_goods";
    public static final String GOODS_HOUSE_SEARCH = "act=goods_house&op=search";
    public static final String GOODS_SYNC_CLASS_BRAND = "act=goods&op=sync_class_brand_goods";
    public static final String GOODS_SYNC_EXP = "act=goods&op=syncexp";
    public static final String GOODS_SYNC_SPEC_PRICE = "act=goods&op=sync_spec_price";
    public static final String GOODS_SYNC_WITH_IDS = "act=goods&op=sync_goods_with_ids";
    /**
     * The four member_coupons commands differ only in op.
     */
    public static final String MEMBER_COUPONS_SYNC = "act=member_coupons&op=syncdata";
    public static final String MEMBER_COUPONS_QUERY = "act=member_coupons&op=queryMemberCoupons";
    public static final String MEMBER_COUPONS_DELETE = "act=member_coupons&op=delete";
    public static final String MEMBER_COUPONS_RED_PACKET = "act=member_coupons&op=redPacket";
    public static final String EXPAND_GET_MEMBER = "act=expand&op=getmember";
    /**
     * act=facepay, separate from act=FaceDetect.
     */
    public static final String FACEPAY_ADD = "act=facepay&op=addfacepay"; // 人脸支付
    public static final String FACEPAY_SYN_DATA = "act=facepay&op=synfacepaydata"; // 同步人脸支付数据
    public static final String FACEPAY_CHECK_STATUS = "act=facepay&op=checkstatus";    // 检查状态



    /**
     * Shares act=RefundCashgoods with REFUND_CASH_GOODS_ORDER. REFUND_GOODS_ORDER sends the same
     * op=refund_order_goods under act=Refundgoods, so only the act separates those two.
     */
    public static final String REFUND_CASH_NO_ORDER = "act=RefundCashgoods&op=noOrderRefund";        // 无订单退货
    /**
     * ad_flow and ad_case are separate acts; AD_FLOW_CREATE is the only ad_flow command.
     */
    public static final String AD_FLOW_CREATE = "act=ad_flow&op=create";
    public static final String AD_CASE_GET_AROUND_AD = "act=ad_case&op=getaroundad";
    public static final String AD_CASE_GET_POINT = "act=ad_case&op=getadpoint";
    public static final String AD_CASE_GET_NEAR_AD = "act=ad_case&op=getnearad";
    public static final String CCB_QUERY_SCAN_PAY = "act=CCB&op=queryScanPay";
    public static final String CCB_QUERY_QRCODE_PAY = "act=CCB&op=queryQRcodePay";
    /**
     * act=PosPay groups six commands, from POS_PAY_SCAN to POS_PAY_QRCODE.
     */
    public static final String POS_PAY_SCAN = "act=PosPay&op=scanPay";
    public static final String POS_PAY_QUERY_SCAN = "act=PosPay&op=queryScanPay";
    public static final String POS_PAY_QUERY_QR = "act=PosPay&op=queryQrPay";
    public static final String POS_PAY_BALANCE_SCAN = "act=PosPay&op=balanceScanPay";
    public static final String POS_PAY_QUERY_BALANCE_SCAN = "act=PosPay&op=queryBalanceScanPay";
    public static final String POS_PAY_QRCODE = "act=PosPay&op=getQRcodePay";
    public static final String REFUND_GOODS_ORDER = "act=Refundgoods&op=refund_order_goods";
    public static final String REFUND_CASH_GOODS_ORDER = "act=RefundCashgoods&op=refund_order_goods";
    public static final String CCB_SCAN_PAY = "act=CCB&op=scanPay";
    public static final String ALIPAY_INDEX = "act=alipay&op=index";
    public static final String WXPAY_INDEX = "act=wxpay&op=index";
    public static final String WXPAY_RETURN = "act=wxpay&op=return";
    public static final String WXPAY_COMPANY_PAY = "act=wxpay&op=companypay";
    public static final String WXPAY_QUEST_PAY = "act=wxpay&op=questpay";
    public static final String WXPAY_BIND_TRADE = "act=wxpay&op=bindtrade";
    /**
     * act=Common, with a capital C.
     */
    public static final String COMMON_GLOBAL_DATA = "act=Common&op=getGlobalData";        // 获取全局变量
    public static final String BUSINESS_EXP_SYNC = "act=business_exp&op=sync";        // 业务表同步
    public static final String PICKUP_GOODS_DATA = "act=Pickup&op=getPickupGoodsData";        // 提货数据
    /**
     * act=storeinfo again, joining STORE_INFO_GET_AD_STORE from the store section.
     */
    public static final String STORE_INFO_GET_DATA = "act=storeinfo&op=getdata";
    public static final String STORE_INFO_ADD_BROWSE = "act=storeinfo&op=addbrowse";
    public static final String STORE_INFO_GET = "act=storeinfo&op=getinfo";
    public static final String STORE_INFO_GET_AD = "act=storeinfo&op=getad";
    /**
     * The four phrase commands differ only in op: syn_phrase, add_phrase, del_phrase and
     * update_phrase.
     */
    public static final String PHRASE_SYNC = "act=phrase&op=syn_phrase";
    public static final String PHRASE_ADD = "act=phrase&op=add_phrase";
    public static final String PHRASE_DELETE = "act=phrase&op=del_phrase";
    public static final String PHRASE_UPDATE = "act=phrase&op=update_phrase";
}
