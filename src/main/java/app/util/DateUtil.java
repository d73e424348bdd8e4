/*
 * Wraps SimpleDateFormat to convert between Date objects, millisecond or second timestamps and
 * pattern strings. It also computes day starts, day offsets and chat-style time labels. formatDate
 * and parseDate are the base: each builds a fresh formatter in the default locale and turns any
 * failure into "" or null. The conversion helpers chain parse then format, so bad input surfaces
 * as "" rather than an exception. Day boundaries use the device zone, except getTodayStartSeconds
 * and getTomorrowStartSeconds, which fix UTC+8.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.res.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式转换
 */
public class DateUtil {
	public final static String TIME_HMS = "HH:mm:ss";
	public final static String TIME_HM = "HH:mm";
	public final static String MONTH_DAY_CN = "MM月dd日";

	public final static String DATE_COMPACT = "yyyyMMdd";
	public final static String DATE_DASH = "yyyy-MM-dd";
	public final static String DATE_DOT = "yyyy.MM.dd";
	public final static String DATE_CN = "yyyy年MM月dd日";

	/** yyyy-MM-dd HH:mm */
	public final static String DATETIME_MINUTE_DASH = "yyyy-MM-dd HH:mm";
	/** 时间格式 yyyyMMddHHmmss */
	public final static String DATETIME_COMPACT = "yyyyMMddHHmmss";

	/**
	 * The same pattern as DATETIME_COMPACT.
	 */
	public final static String DATETIME_COMPACT_ALT = "yyyyMMddHHmmss";
	/** yyyyMMddHHmmssSSS */
	public final static String DATETIME_MILLIS_COMPACT = "yyyyMMddHHmmssSSS";

	public final static String DATETIME_SECONDS_DASH = "yyyy-MM-dd HH:mm:ss";
	public final static String DATETIME_MILLIS_DASH = "yyyy-MM-dd HH:mm:ss.SSS";
	public final static String DATETIME_MINUTE_CN = "yyyy-MM-dd HH时mm分";
	public final static String DATE_TIME_MINUTE_CN = "yyyy年MM月dd日 HH:mm";

	public static String formatDate(Date date, String type) {
		if (date == null) {
			return "";
		}
		// An invalid pattern throws from the SimpleDateFormat constructor; this is caught and
		// logged, and the caller gets "".
		try {
			return new SimpleDateFormat(type, Locale.getDefault()).format(date);
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
		}
		return "";
	}

	public static Date parseDate(String dateString, String type) {
		if (TextUtils.isEmpty(dateString)) {
			return null;
		}
		try {
			// The formatter is lenient by default, so out-of-range fields roll over (month 13
			// becomes January of the next year). Text after a matching prefix is ignored.
			SimpleDateFormat format = new SimpleDateFormat(type, Locale.getDefault());
			Date date = format.parse(dateString);
			return date;
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
		}

		return null;
	}

	/**
	 * 将指定格式的时间字符串转换为 yyyyMMddHHmmss 格式
	 */
	public static String toCompactDateTime(String dateString, String type) {
		Date date = parseDate(dateString, type);
		// Empty or unparseable input gives "", because parseDate's null reaches formatDate.
		return formatDate(date, DATETIME_COMPACT);
	}

	/**
	 * 当地当天零点时间，单位：毫秒
	 */
	public static long getLocalDayStartMillis() {
		// 本地当天零点时间
		long rawOffset = TimeZone.getDefault().getRawOffset();
		long currentDayTime = (System.currentTimeMillis() + rawOffset) / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24) - rawOffset;
		// Shifts by the raw zone offset, floors to midnight, then shifts back. In UTC+8 at 10:00 local
		// (02:00 UTC), this gives local midnight of the same day.
		return currentDayTime;
	}

	/** 明天零点时间（按东八区计算）, 单位:秒 */
	public static long getTomorrowStartSeconds() {
		// 计算第二天的时间戳：先计算当天的时间戳，在加上一天的时间戳
		Date date = new Date();
		// Start of the next UTC+8 day, in seconds, whatever the device zone. With now + 8 h
		// = 86,400,000·N + r ms, the result is 86,400·(N+1) − 28,800.
		long shifted = date.getTime() + 8 * 3600 * 1000;
		return (shifted - shifted % (3600 * 24 * 1000) + 3600 * 24 * 1000) / 1000 - 8 * 3600;
	}

    /**
     * 转换时间格式：将 yyyyMMddHHmmss 格式的时间转换为指定格式
     */
    public static String convertDateTimeFormat(String datetime, String type) {
        return reformatParsedDate(datetime, DATETIME_COMPACT, type);
    }

	/** 当前时间，格式 yyyyMMddHHmmss */
	public static String getCurrentDateTimeCompact() {
		return formatCurrentDate(DATETIME_COMPACT);
	}

	/** 当天零点时间（按东八区计算）  单位:秒 */
	public static long getTodayStartSeconds() {
		// 计算当天的时间戳
		Date date = new Date();
		long shifted = date.getTime() + 8 * 3600 * 1000;
		// The same arithmetic as getTomorrowStartSeconds without the added day: 86,400·N − 28,800
		// seconds, the start of the current UTC+8 day.
		return (shifted - shifted % (3600 * 24 * 1000)) / 1000 - 8 * 3600;
	}

	/**
	 * 根据制定日期格式得到指定天数前的时间截取
	 **/
	public static String getDayOffsetCompact(int spec) {
		Calendar calendar = Calendar.getInstance();// 日历对象
		int pastDay = calendar.get(Calendar.DAY_OF_YEAR);// 获取今年的第几天
		// Calendar is lenient, so a day-of-year below 1 rolls into the previous year. On day 3
		// with spec 5 the field becomes −2, two days before that year's last day. A positive spec
		// moves back and a negative one moves forward.
		calendar.set(Calendar.DAY_OF_YEAR, pastDay - spec);
		Date d = calendar.getTime();
		SimpleDateFormat sf = new SimpleDateFormat(DATE_COMPACT, Locale.getDefault());
		String beforeD = sf.format(d);
		Log.e(null, beforeD);
		return beforeD;
	}

	/**
	 * 根据所提供的时间格式，获得当前时间的相应表示法
	 *
	 * @param format
	 *            yyyyMMddHHmmss之类的
	 */
	public static String formatCurrentDate(String format) {
		return formatDate(new Date(), format);
	}

	/**
	 * 根据所提供的时间格式，获得昨天时间的相应表示法
	 *
	 * @param format
	 *            yyyyMMddHHmmss之类的
	 */
	public static String formatYesterday(String format) {
		Date currentDate = new Date();
		// Subtracts exactly 24 hours from now rather than one calendar day.
		Date yesterdayDate = new Date(currentDate.getTime() - 1000 * 60 * 60 * 24);

		return formatDate(yesterdayDate, format);
	}

	/**
	 * 按输入格式解析时间字符串，再按输出格式输出
	 */
	public static String reformatParsedDate(String inDateString, String inFormat, String outFormat) {
		Date parsedDate = parseDate(inDateString, inFormat);

		return formatDate(parsedDate, outFormat);
	}

	/**
	 * 计算两个日期相差的天数（与先后顺序无关）
	 */
	public static int countDaysBetween(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Swapping first makes the result non-negative whatever the argument order.
		if (c1.after(c2)) {
			Calendar swap = c1;
			c1 = c2;
			c2 = swap;
		}
		// Only day-of-year and year are used, so times of day are ignored. Day 364 of a 365-day
		// year to day 2 of the next gives 2 − 364 = −362, and the loop then adds 365 for a result
		// of 3.
		int days = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
		int y2 = c2.get(Calendar.YEAR);
		if (c1.get(Calendar.YEAR) != y2) {
			c1 = (Calendar) c1.clone();
			do {
				days += c1.getActualMaximum(Calendar.DAY_OF_YEAR);// 得到当年的实际天数
				c1.add(Calendar.YEAR, 1);
			} while (c1.get(Calendar.YEAR) != y2);
		}
		return days;
	}

	public static String getDayOffsetDash(int spec) {
		Calendar calendar = Calendar.getInstance();// 日历对象
		int pastDay = calendar.get(Calendar.DAY_OF_YEAR);// 获取今年的第几天
		calendar.set(Calendar.DAY_OF_YEAR, pastDay - spec);
		Date d = calendar.getTime();
		SimpleDateFormat sf = new SimpleDateFormat(DATE_DASH, Locale.getDefault());
		String beforeD = sf.format(d);
		Log.e(null, beforeD);
		return beforeD;
	}

	/**
	 * 计算两个秒级时间戳相差几天。
	 */
	public static int countDaysBetweenSeconds(int startDate, int endDate) {
		// Multiplying by the long 1000L keeps the product from overflowing int, since second
		// timestamps times 1000 exceed the int range.
		Date dataStart = new Date(startDate * 1000L);
		Date dataEnd = new Date(endDate * 1000L);

		return countDaysBetween(dataStart, dataEnd);
	}

	/**
	 * 计算时间差，两日期相差的分钟数。
	 */
	public static int countMinutesBetween(long startRemoteDate, long endRemoteDate) {
		// 1分钟、60000ms
		int startminutes = (int) (startRemoteDate / (60 * 1000));
		// Each value is floored to whole minutes before subtracting. So 59,999 ms and 60,000 ms
		// are one minute apart, while 0 and 59,999 ms are zero apart.
		int endminutes = (int) (endRemoteDate / (60 * 1000));

		return endminutes - startminutes;
	}

	/**
	 * 从秒数中构造日期
	 */
	public static String formatEpochSeconds(long date, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date * 1000);

		return formatDate(calendar.getTime(), format);
	}

	/**
	 * 格式化显示时间，聊天时间显示策略。
	 * <ol>
	 * <li>当天消息，显示"今天＋时分"</li>
	 * <li>昨天的消息，显示"昨天＋时分"</li>
	 * <li>今年内更早的消息，显示"月+日+时分"</li>
	 * <li>非今年的，显示"年+月+日+时分"</li>
	 * </ol>
	 *
	 * @param context
	 *            context可以为空
	 * @param ts 毫秒时间戳
	 *
	 * @return 格式化后显示给UI的时间字符串
	 */
	public static String formatSmartTime(Context context, long ts) {
		long nowTime = System.currentTimeMillis();

		SimpleDateFormat format = new SimpleDateFormat(DATE_COMPACT, Locale.getDefault());
		String nowDay = format.format(new Date());
		// Days are compared as yyyyMMdd text in the default zone, so "today" means the same
		// calendar date, not within 24 hours.
		String tsDay = format.format(new Date(ts));
		// 当天消息
		if (tsDay.equals(nowDay)) {
			// With a null context, the hard-coded Chinese patterns stand in for the string
			// resources.
			return context != null ? formatMillis(context.getString(R.string.jintian_hhmm), ts) : formatMillis("今天 HH:mm", ts);
		}

		// 昨天的消息
		String yesterdayDay = format.format(new Date(nowTime - 1000 * 60 * 60 * 24));
		if (tsDay.equals(yesterdayDay)) {
			return context != null ? formatMillis(context.getString(R.string.zuotian_hhmm), ts) : formatMillis("昨天 HH:mm", ts);
		}

		// 今年内更早的消息，显示“月+日+时分”
		String nowYear = nowDay.substring(0, 4) + "0101";
		// This value is kept only if parsing "yyyy0101" fails; normally it is replaced by the
		// start of the current year in the default zone.
		long nowYearLong = 1546272000000L;
		try {
			nowYearLong = format.parse(nowYear).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Any ts after the year start that is not today or yesterday, future days included, gets
		// the month-day pattern.
		if (ts > nowYearLong) {
			return context != null ? formatMillis(context.getString(R.string.mmyueddri_hhmm), ts) : formatMillis("MM月dd日 HH:mm", ts);
		}

		// 非今年的，显示：“年+月+日+时分”
		return context != null ? formatMillis(context.getString(R.string.nian_yue_ri_shi_fen), ts) : formatMillis(DATETIME_MINUTE_DASH, ts);
	}

	/**
	 * 按指定格式输出毫秒时间，格式为空时使用 yyyy-MM-dd HH:mm:ss
	 */

	public static String formatMillis(String time_format, long time) {
		if (TextUtils.isEmpty(time_format)) {
			// An empty or null pattern falls back to yyyy-MM-dd HH:mm:ss.
			time_format = DATETIME_SECONDS_DASH;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(time_format, Locale.getDefault());
		return formatter.format(new Date(time));
	}

	/**
	 * 获取n天后的日期
	 */
	public static String getDateAfterDays(int days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date dates = new Date();
		Calendar calendar = Calendar.getInstance();
		// Setting DATE past the month's length rolls over leniently: day 30 of a 31-day month plus
		// 5 gives day 4 of the next month. Negative days move back.
		calendar.setTime(dates);
		// 把日期向后增加n天.整数往后推,负数往前移动
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
		// 这个时间就是n天后的时间
		Date beforeDates = null;
		try {
			beforeDates = sdf.parse(sdf.format(calendar.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(beforeDates);
	}

	/**
	 * 获取n天后的日期
	 */
	public static String getDateAfterDaysFormatted(int days, String format) {
		// Same as getDateAfterDays, but formatted with the caller's pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		Date dates = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dates);
		// 把日期向后增加n天.整数往后推,负数往前移动
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
		// 这个时间就是n天后的时间
		Date beforeDates = null;
		try {
			beforeDates = sdf.parse(sdf.format(calendar.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(beforeDates);
	}
}
