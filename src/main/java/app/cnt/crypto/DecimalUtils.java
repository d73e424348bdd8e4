/*
 * String-based decimal arithmetic on BigDecimal and display formatting of prices. The arithmetic
 * methods parse both arguments, so a non-numeric string throws NumberFormatException. formatRange
 * and formatCount first check whether prices are hidden for the account, then shorten large
 * numbers by locale using resource strings.
 */
package app.cnt.crypto;

import android.text.TextUtils;

import app.util.CommonUtil;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import app.AppResources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DecimalUtils {
    /** BigDecimal的加法运算
     */
    public static String addDecimal(String v1, String v2){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        BigDecimal result = b1.add(b2);
        return result.toString();
    }

    /**BigDecimal的除法运算
     */
    public static String divideDecimal(String v1, String v2){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // With no scale, a quotient that does not terminate throws ArithmeticException, e.g. 1/3,
        // while 1/4 gives 0.25; a zero divisor also throws.
        BigDecimal result = b1.divide(b2);
        return result.toString();
    }

    /** BigDecimal的除法运算，不够的截掉小数位，不四舍五入
     */
    public static String divideRoundDown(String v1, String v2){
        return divideWithMode(v1, v2, RoundingMode.DOWN);
    }

    /**BigDecimal的乘法运算
     */
    public static String multiplyDecimal(String v1, String v2){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        BigDecimal result = b1.multiply(b2);
        return result.toString();
    }

    /**BigDecimal的减法运算
     */
    public static String subtractDecimal(String v1, String v2){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        BigDecimal result = b1.subtract(b2);
        return result.toString();
    }

    /** 设置BigDecimal乘法运算结果的小数位，不够的截掉小数位，不四舍五入
     * @param scale 小数位
     */
    public static String multiplyScaled(String v1, String v2, int scale){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // Truncates toward zero, e.g. 2.5 × 3.333 = 8.3325 gives 8.33 at scale 2, and -8.3325
        // gives -8.33.
        BigDecimal result = b1.multiply(b2).setScale(scale, RoundingMode.DOWN);
        return result.toString();
    }

    /** BigDecimal的除法运算，保留0位小数
     * @param roundingMode 未使用，始终按RoundingMode.DOWN截掉
     */
    public static String divideWithMode(String v1, String v2, RoundingMode roundingMode){
        // The result is a whole number cut toward zero, e.g. 7/2 gives 3 and -7/2 gives -3.
        return divideScaled(v1, v2, RoundingMode.DOWN, 0);
    }

    /**BigDecimal的除法运算，需设定小数位scale，可以选择roundingMode
     * @param roundingMode  RoundingMode.DOWN截掉
     */
    public static String divideScaled(String v1, String v2, RoundingMode roundingMode, int scale){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // E.g. 10/3 at scale 2 with DOWN gives 3.33; a zero divisor throws ArithmeticException.
        BigDecimal result = b1.divide(b2, scale, roundingMode);
        return result.toString();
    }

    /**显示价格区间样式.
     */
    public static String formatRange(String priceStr) {
        // When prices are hidden, the description replaces the whole range.
        if(AccountManager2.getInstance().getPriceIsHide()==1)
            return AccountManager2.getInstance().getPriceHideDesc();
        if (priceStr.contains("~")) {
            // Limit -1 keeps a trailing empty part, so "5~" yields price1 only and "~9" yields
            // price2 only; parts after a second ~ are ignored.
            String[] arr = priceStr.split("~", -1);
            String price1 = "";
            if (!TextUtils.isEmpty(arr[0]))
                price1 = formatCount(Double.parseDouble(arr[0]));
            String price2 = "";
            if (!TextUtils.isEmpty(arr[1]))
                price2 = formatCount(Double.parseDouble(arr[1]));
            if (!TextUtils.isEmpty(price1) && !TextUtils.isEmpty(price2))
                return price1 + "~" + price2;
            if (!TextUtils.isEmpty(price1))
                return price1;
            else
                return price2;
        } else {
            if (!TextUtils.isEmpty(priceStr))
                return formatCount(Double.parseDouble(priceStr));
        }
        return "";
    }
    /**
     * @param count 价格
     * @return 显示科学技术法数字 x千 x万格式.
     */
    public static String formatCount(double count) {

        if(AccountManager2.getInstance().getPriceIsHide()==1)
            return AccountManager2.getInstance().getPriceHideDesc();

        double temp = Math.pow(10, 8);

        // The English branch is chosen when the locale's string contains en, e.g. en_US.
        if (StoreBroadcaster.getInstance().getContext().getResources().getConfiguration().locale.toString().contains("en")) {
            // Steps by a thousand: 999 stays 999, 1500 becomes 1.50 then K, and 2,345,678 becomes
            // 2.35 then M.
            if (count < 1000.0) {
                return "" + fomat2Point(count);
            } else if (count < 1000000.0) {
                return fomat2Point(count / 1000.0) + "K";
            } else if (count < 1000000000.0) {
                return fomat2Point(count / 1000000.0) + "M";
            } else {
                return fomat2Point(count / 1000000000.0) + "B";
            }
        }else{
            // Other locales step by ten thousand and a hundred million: 9999 stays plain, and
            // 123456 becomes 12.35 followed by the wan resource string.
            if (count >= temp) {
                return fomat2Point(count / temp) + StoreBroadcaster.getInstance().getContext().getResources().getString(AppResources.DateFormatKeys.yi);
            } else if (count < 10000.0) {
                return fomat2Point(count) + "";
            } else{
                return fomat2Point(count / 10000.0) + StoreBroadcaster.getInstance().getContext().getResources().getString(AppResources.DateFormatKeys.wan);
            }
        }

    }

    private static String fomat2Point(double count) {
        // DecimalFormat with 0.00 rounds half-even to two places using the default locale's
        // decimal separator, e.g. 2.345678 gives 2.35; the text then goes through
        // CommonUtil.trimTrailingZeros.
        return CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(count));
    }
}
