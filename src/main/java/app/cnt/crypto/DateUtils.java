/*
 * Date helpers working in the device's default time zone: midnight today, a date some days from
 * today, epoch-second formatting through DateUtil, and string parsing. Also holds the int codes
 * for payment types.
 */
package app.cnt.crypto;

import android.util.Log;

import app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Static but not final, so they can be reassigned at runtime; the codes 1 to 6 are distinct.
     */
    public static int payTypeCash = 1;
    public static int payTypeBankCard = 2;
    public static int payTypeAlipay = 3;
    public static int payTypeWechat = 4;
    public static int payTypeFreeOrder = 5;
    public static int payTypePaySource = 6;


    /**获取今天零点的毫秒数
     */
    public static long getTodayMillis() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Date date2 = null;

        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, e.g. 14:30 becomes
            // 00:00 of the same local date; on failure the current instant is returned.
            date2 = format.parse(format.format(cal.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            return cal.getTime().getTime();
        }
        return date2.getTime();
    }

    /** 时间戳按"yyyy-MM-dd HH:mm"格式返回String
     * @param second 秒级时间戳
     * @return 返回按"yyyy-MM-dd HH:mm"格式的时间String
     */
    public static String formatMinute(int second) {
        return DateUtil.formatEpochSeconds(second, "yyyy-MM-dd HH:mm");
    }

    /**
     * 获取天后的时间
     */
    public static String daysAfterToday(int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so going past the year's end rolls over, e.g. day 360
        // plus 10 lands in early January of the next year; daysBeforeToday rolls back the same
        // way.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + day);
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String defaultStartDate = format.format(date);
        // Logs the date at error level with a null tag before returning it.
        Log.e(null, defaultStartDate);
        return defaultStartDate;
    }

    /**
     * 获取天前的时间
     */
    public static String daysBeforeToday(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - day);
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String defaultStartDate = format.format(date);
        Log.e(null, defaultStartDate);
        return defaultStartDate;
    }

    /**时间戳按"yyyy-MM-dd"格式返回String
     * @param seconds 秒级时间戳
     * @return 返回按"yyyy-MM-dd"格式的时间String
     */
    public static String formatDate(int seconds) {
        return DateUtil.formatEpochSeconds(seconds, "yyyy-MM-dd");
    }

    /**转换指定格式的时间
     */
    public static long parseDate(String time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

        Date date = new Date();

        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When the text does not match the pattern, the exception is printed and the current time
        // is returned instead.
        return date.getTime();
    }
}
