package app.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Server addresses and SDK ids, read from Java system properties (xunxin.*). The defaults point at
 * this machine, where the backend stand-in and the XMPP server run.
 */
public class AppConfig {

    private static final String TAG = "AppConfig";

    private static Context appContext;

    /**
     * Set by the cashier login when the user name matches an entry of the private server list;
     * while non-empty it replaces the API base address.
     */
    public static String privateCntServer = "";

    public static final int tencentSdkAppId = Integer.getInteger("xunxin.tencent.sdkappid", 0);
    public static final String pushAppId = System.getProperty("xunxin.push.appid", "");
    public static final String xiaomiPushAppId = System.getProperty("xunxin.xiaomi.appid", "");
    public static final String xiaomiPushAppKey = System.getProperty("xunxin.xiaomi.appkey", "");
    public static final String meizuPushAppId = System.getProperty("xunxin.meizu.appid", "");
    public static final String meizuPushAppKey = System.getProperty("xunxin.meizu.appkey", "");
    public static final long huaweiPushBusinessId = Long.getLong("xunxin.push.busid.huawei", 0L);
    public static final long imServiceNotifyId = Long.getLong("xunxin.push.busid.oppo", 0L);
    public static final long honorPushBusinessId = Long.getLong("xunxin.push.busid.honor", 0L);

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /** API base address, e.g. http://127.0.0.1:8765; requests append /xxapi/index.php?... */
    public static String getCntMapiUrl() {
        if (privateCntServer != null && privateCntServer.length() > 0) {
            return privateCntServer;
        }
        return System.getProperty("xunxin.api.url", "http://" + System.getProperty("xunxin.api.host", "127.0.0.1")
                + ":" + Integer.getInteger("xunxin.api.port", 8765));
    }

    /** Upload and image host (upload.php). */
    public static String getMediaServerUrl() {
        return System.getProperty("xunxin.media.url", getCntMapiUrl());
    }

    /** Version check host (/update/checkversion.php). */
    public static String getUpdateServerUrl() {
        return System.getProperty("xunxin.update.url", getCntMapiUrl());
    }

    /** Log upload host (logan.php, received.php). */
    public static String getLogServerUrl() {
        return System.getProperty("xunxin.log.url", getCntMapiUrl());
    }

    /** Web pages of the app: agreements and help. */
    public static String getWebsiteAppUrl() {
        return System.getProperty("xunxin.web.app.url", getCntMapiUrl());
    }

    /** Web pages of the shop: goods details. */
    public static String getWebsiteShopUrl() {
        return System.getProperty("xunxin.web.shop.url", getCntMapiUrl());
    }

    /** The UnionPay pay page; UnionpayActivity appends its "&name=value" pairs. */
    public static String getUnionpayUrl() {
        return System.getProperty("xunxin.unionpay.url", getCntMapiUrl() + "/xxapi/api/payment/unionpay/pay.php?");
    }

    /** Shop domain used when a store has none of its own. */
    public static String getGlobalShopDomain() {
        return System.getProperty("xunxin.shop.domain", getCntMapiUrl());
    }

    /** JSON object: user-name prefix to {"server_cnt_mapi": address}; empty when there is none. */
    public static String getPrivateServers() {
        return System.getProperty("xunxin.private.servers", "");
    }

    public static String getXmppHost() {
        return System.getProperty("xunxin.xmpp.host", "127.0.0.1");
    }

    public static int getXmppPort() {
        return Integer.getInteger("xunxin.xmpp.port", 5222);
    }

    public static String getXmppDomain() {
        return System.getProperty("xunxin.xmpp.domain", "localhost");
    }

    /** Writes the app version and the servers in use to the log. */
    public static void reportVersion() {
        String version = "";
        if (appContext != null) {
            try {
                version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "version " + version + ", api " + getCntMapiUrl() + ", media " + getMediaServerUrl()
                + ", xmpp " + getXmppHost() + ":" + getXmppPort());
    }
}
