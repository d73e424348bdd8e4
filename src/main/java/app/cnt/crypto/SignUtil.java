package app.cnt.crypto;

import app.util.Md5Util;

/**
 * 建行网关支付的 MAC：对按接口顺序拼好的参数串（含 PUB）取 MD5，32 位小写十六进制。
 */
public class SignUtil {

    public static String sign(String data) {
        return Md5Util.md5(data);
    }
}
