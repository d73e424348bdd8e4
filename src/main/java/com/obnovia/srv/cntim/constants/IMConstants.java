/*
 * Holds shared constants for the IM service: intent action strings that act as broadcast keys
 * between components, a shared-preferences file name and its keys, message type codes, delay
 * values and two media paths. A broadcast only arrives when sender and receiver use the same
 * action string, so these values are a contract across the app. Reading a literal constant does
 * not initialize the class, but the first read of picturesDir or uploadUrl does, and that runs the
 * SystemUtil and AppConfig calls.
 */
package com.obnovia.srv.cntim.constants;

import app.config.AppConfig;
import app.util.SystemUtil;

public class IMConstants {
    /**
     * This action has a biz segment where the others below have cnt, so receivers registered for
     * the cnt actions never match it.
     */
    public final static String ACTION_BIZ_SIG_EXPIRED 	= "com.obnovia.xunxin.biz.qqcg.intent.broadcastsigexpired";
    
    /**
     * Same string as ACTION_CASHIER_UNBIND_CNT, so a receiver filtering on either constant also
     * gets broadcasts sent with the other.
     */
    public final static String ACTION_CASHIER_UNBIND    = "com.obnovia.xunxin.cnt.qqcg.intent.action.cashier.unbind";          // 解绑
    public final static String ACTION_NOTICE_READ       = "com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read";          // 公告已读广播
    public final static String ACTION_NOTICE_LOOK       = "com.obnovia.xunxin.cnt.qqcg.intent.action.notice.look";          // 公告已查看广播
    public final static String ACTION_NOTICE_ARRIVE     = "com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive";          // 新公告到来广播
    public final static String ACTION_ORDER_ARRIVE      = "com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive";          // 新订单到来广播
    public final static String ACTION_COUPONS_ARRIVE    = "com.obnovia.xunxin.cnt.qqcg.intent.action.coupons.arrive";          // 新优惠券到来广播
    public final static String ACTION_MSG_REFRESH       = "com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh";          // 消息刷新
    public final static String ACTION_MSG_REFRESH_SELF  = "com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh.self";          // 消息刷新(商家自身)
    public final static String ACTION_BALANCE_ARRIVE   = "com.obnovia.xunxin.cnt.qqcg.intent.action.balance.arrive";          // 余额充值到账
    public final static String ACTION_CODE_PAY_REFRESH  = "com.obnovia.xunxin.cnt.qqcg.intent.action.code.pay.refresh";          // 被扫码支付结果推送
    public final static String ACTION_CODE_MEMBER_REFRESH    = "com.obnovia.xunxin.cnt.qqcg.intent.action.code.member.refresh";          // 扫会员码结果返回推送

    public final static String ACTION_CASHIER_UNBIND_CNT    = "com.obnovia.xunxin.cnt.qqcg.intent.action.cashier.unbind";          // 解绑
    public static final String ACTION_CASHIER_WXLOGIN_REFRESH = "com.obnovia.xunxin.cnt.qqcg.intent.action.cashier.wxlogin.refresh";   // 微信登录结果刷新
    public static final String ACTION_PRINT_RECONNECTION = "com.obnovia.xunxin.cnt.qqcg.intent.action.print.reconnection";   // 打印机重新连接

    public static final String ACTION_GOODS_REFRESH      = "com.obnovia.xunxin.cnt.qqcg.intent.action.goods.refresh";   // 商品信息刷新
    public static final String ACTION_GOODS_REFRESH_JM   = "com.obnovia.xunxin.cnt.qqcg.intent.action.goods.refresh.jm";   // 商品信息刷新
    /**
     * Intent action matching is exact and case-sensitive, so the camel-case last segment must be
     * copied exactly rather than written like the dotted notice actions.
     */
    public static final String ACTION_REFRESH_NOTICE     = "com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNotice";

    public final static String EMPTY = "";
    public final static String BROADCAST_PREFIX = "@broadcast.";
    public final static String CONFERENCE_PREFIX = "conference.";
    /**
     * ACTION_IM_BROADCAST below is a different string, not an extension of this one, so the two
     * actions match separate filters.
     */
    public final static String ACTION_IM = "com.obnovia.xunxin.cnt.qqcg.intent.action.im";


    // shared_prefs name
    public static final String LOGIN_SET_PREF = "login_set";

    // sharedpreferences key value
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_AUTO_LOGIN = "isAutoLogin";
    public static final String KEY_NO_VISIBLE = "isNovisible";
    public static final String KEY_REMEMBER = "isRemember";
    public static final String KEY_FIRST_START = "isFirstStart";
    /**
     * Uses snake case while the other keys use camel case, and a preference is only found when it
     * is read back under the exact key it was written with.
     */
    public static final String KEY_IS_ONLINE = "is_online";
    public static final boolean DEFAULT_ON = true;
    public static final boolean DEFAULT_OFF = false;

    public enum MediaType {voice, vedio, pic}

    /* xmpp message type */
    public static final int TYPE_TEXT           = 0;    //文本
    /**
     * The codes are not declared in numeric order and no constant here uses 1; messages are
     * matched by value, so 5 means system wherever it is declared.
     */
    public static final int TYPE_SYSTEM         = 5;     //系统消息
    public static final int TYPE_IMAGE          = 2;    //图片
    public static final int TYPE_VIDEO          = 3;    //视频
    public static final int TYPE_VOICE          = 4;    //语音

    /* message delay time */
    public static final float DELAY_SHORT = 1000F;
    /**
     * The three delays step up by 1000, from 1000 to 3000; they are float, so passing them to an
     * int parameter needs a cast.
     */
    public static final float DELAY_MEDIUM = 2000F;
    public static final float DELAY_LONG = 3000F;

    public static final String ACTION_IM_BROADCAST                  = "com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast";
    public static final String ACTION_LOGOUT                        = "com.obnovia.xunxin.cnt.qqcg.intent.action.logout";

    /**
     * Set once at class load from the pictures directory path.
     */
    public final static String picturesDir = SystemUtil.getPicturesDirectory();
    /**
     * Not final and built by plain concatenation once at class initialization: a media server URL
     * X becomes X/upload.php, and a later config change is not picked up unless this field is
     * reassigned.
     */
    public static String uploadUrl = AppConfig.getMediaServerUrl() + "/upload.php";
}
