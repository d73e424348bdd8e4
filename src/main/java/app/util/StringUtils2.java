/*
 * Static helpers for string checks, safe parsing and number formatting. Most number formatters go
 * through formatBigDecimal, which builds a DecimalFormat pattern with optional fraction digits.
 * The two- and three-place variants then turn non-positive results into "0" and trim trailing
 * zeros. The safe parsers treat null, empty and the text "null" alike through isEmptyOrNull.
 */
package app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {
	
	/**
	 * Example: 1.23456 formats as 1.235. Both 0.0004, which formats as 0, and -1.5 return "0",
	 * because only positive results are kept.
	 */
	public static String formatDoubleThreePlaces(Double d) {
		if (null == d)
			return "";
		BigDecimal bd = new BigDecimal(d);
		String formatted = formatBigDecimal(bd, 3);
		double v = Double.valueOf(formatted);
		if (v > 0) {
			if (formatted.contains(".")) {
				// Zeros are stripped only when a dot is present, so a whole number such as 100
				// keeps them.
				formatted = stripTrailingZeros(formatted);
			}
			return formatted;
		} else {
			return "0";
		}
	}
	
	
	public static String formatDoubleTwoPlaces(Double d) {
		if (null == d)
			return "";

		BigDecimal bd = new BigDecimal(d);
		String formatted = formatBigDecimal(bd, 2);
		double v = Double.valueOf(formatted);
		if (v > 0) {
			if (formatted.contains(".")) {
				formatted = stripTrailingZeros(formatted);
			}
			return formatted;
		} else {
			return "0";
		}
	}
	
	/**
	 * Bytes are counted in GBK, where a Chinese character takes two bytes, so "ab中" has four
	 * bytes. Null and empty strings are never above the limit.
	 */
	public static boolean isByteLengthAbove(String string, int length) {
		if (string == null || string.length() == 0)
			return false;
		try {
			return string.getBytes("GBK").length > length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 解析Integer，不抛异常
	 * 
	 * @param str
	 * 
	 * @return
	 */
	public static int parseIntSafe(String str) {
		// Null, empty and any case of "null" give 0 without logging; only text that fails to parse
		// is logged.
		if (isEmptyOrNull(str))
			return 0;
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			FileLogger.errorThrowable(e);
			return 0;
		}
	}
	
	
	/**
	 * 转义sql单引号变成两个单引号
	 * 
	 * @param str
	 *            sql语句
	 * @return 转义后的字符串
	 */
	public static String escapeSingleQuotes(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		// For example, it's becomes it''s.
		return str.replaceAll("'", "''");
	}
	
	/**
	 * 判断字符串是否为空字符串，包括null和空白字符在内的都叫做空字符串
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			for (int idx = 0; idx < str.length(); idx++) {
				char ch = str.charAt(idx);
				// Only space, tab, CR and LF count as blank, so a full-width space makes the
				// string non-blank.
				if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
					return false;
				}
			}
			return true;
		}
	}
	
	
	/**
	 * 用正则表达式判断邮箱的合法性
	 * 
	 * @param value
	 *            邮箱
	 * @return boolean 若合法返回true，否则返回false
	 */
	public static boolean isEmail(String value) {
		if (!TextUtils.isEmpty(value)) {
			String regex = "^[a-zA-Z0-9][a-zA-Z0-9_-]*(\\.)?[a-zA-Z0-9]+@[a-z0-9_-]+(\\.[a-z0-9_-]+)+$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(value);
			if (matcher.matches()) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}
	
	/**
	 * 是否为空或者是空的Object对象
	 * 
	 * @param object
	 * @return
	 */
	public static boolean isNullOrEmptyObject(Object object) {
		return object == null || "".equals(object.toString());
	}
	
	
	/**
	 * 是否为空白字符串，包括null、空字符串和"null"
	 * 
	 * @param str
	 * 
	 * @return true，如果是空或者null
	 */
	public static boolean isEmptyOrNull(String str) {
		return str == null || "".equals(str) || "null".equalsIgnoreCase(str);
	}
	
	
	/**
	 * Splits on the literal separator, not a regex, and keeps empty pieces: "a,,b," with "," gives
	 * a, "", b, "". A string without the separator gives one element.
	 */
	@SuppressWarnings("unused")
	public static String[] splitString(String original, String seperator) {
		Vector<String> nodes = new Vector<String>();
		int index = original.indexOf(seperator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring((index + seperator.length()));
			index = original.indexOf(seperator);
		}
		// Get the last node
		nodes.addElement(original);

		// Create splitted string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				result[loop] = nodes.elementAt(loop);
			}
		}
		return result;
	}
	
	/**
	 * 判断字符串是否全为数字
	 * @param str
	 * @return true 全为数字，false 否
	 */
	public static boolean isDigitsOnly(String str){
		// Zero digits also match, so the empty string returns true, unlike isNumeric.
		return str.matches("\\d*")?true:false;
	}
	
	
	/**
	 * 用正则表达式判断手机号码的合法性
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @return 合法返回true，不合法返回false
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (isEmptyOrNull(phoneNumber)) {
			return false;
		}

		// Accepts exactly eleven ASCII digits beginning with 1.
		Pattern pattern = Pattern.compile("^(1)[0-9]{10}$");
		Matcher matcher = pattern.matcher(phoneNumber);

		if (!matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}

	
	/***
	 * 对百分比，金额等相关完整数值字符串精度位数处理
	 * @param value
	 * @return
	 */
	public static String formatNumericString(String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				// Null, empty and unparseable input are returned unchanged. Parseable input goes
				// through formatDoubleThreePlaces, so "-2" becomes "0".
				Double numDouble = Double.parseDouble(value);
				value = formatDoubleThreePlaces(numDouble);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	
	
	/**
	 * 解析字符串为BigDecimal，不抛异常
	 * 
	 * @param str
	 * 
	 * @return
	 */
	public static BigDecimal parseBigDecimalSafe(String str) {
		if (isEmptyOrNull(str))
			return BigDecimal.valueOf(0);
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			FileLogger.errorThrowable(e);
			return BigDecimal.valueOf(0);
		}
	}
	
	
	public static String formatFloatThreePlaces(Float f) {
		if (null == f)
			return "";

		// The float is widened exactly, so 0.1f becomes 0.100000001490116…, which rounds to 0.1 at
		// three places.
		BigDecimal bd = new BigDecimal(f);
		String formatted = formatBigDecimal(bd, 3);
		double v = Double.valueOf(formatted);
		if (v > 0) {
			if(formatted.contains(".")){
				formatted = stripTrailingZeros(formatted);
			}
			return formatted;
		}
		return "0";
	}
	
	

	// 去掉首尾的空白及全角空格
    public static String trimFullWidthSpaces(String title){
    	if (isEmptyOrNull(title)){
    		return "";
    	}

		title = title.trim();
		// String.trim does not remove the ideographic space U+3000, so it is peeled off here,
		// trimming again after each removal to catch mixed runs.
		while(title.startsWith("\u3000")){
			title = title.substring(1, title.length()).trim();
		}
		while(title.endsWith("\u3000")){
			title = title.substring(0, title.length()-1).trim();
		}
		return title;
    }
	
	
	/**
	 * 解析int。为空的时候会给出默认值
	 * 
	 * @param defaultValue
	 * @param value
	 * @return
	 */
	public static Integer parseIntOrDefault(int defaultValue, String value) {
		if (isEmptyOrNull(value)) {
			return defaultValue;
		}
		// Only the empty cases fall back to defaultValue; other non-numeric text still throws
		// NumberFormatException.
		return Integer.parseInt(value);
	}
	
	public static String formatDecimalString(String decimalStr,int digitNum){
		if (TextUtils.isEmpty(decimalStr))
			return "";
		BigDecimal bd = new BigDecimal(decimalStr);
		String formatted = formatBigDecimal(bd, digitNum);
		return formatted;
	}
	
	public static String formatBigDecimal(BigDecimal bd,int digitNum){
		if(bd==null)
			return "";
		String formatString = "";
		// When digitNum is 2 the pattern is ##0.##, so 3.14159 prints as 3.14 and 3.10 as 3.1.
		// Zero or negative digitNum gives ##0. DecimalFormat rounds half-even, so 2.5 with no
		// digits prints 2.
		if(digitNum>0){
			formatString += ".";
			for(int i = 0;i < digitNum;i++){
				formatString+="#";
			}
		}
		DecimalFormat formatter = new DecimalFormat("##0"+formatString);
		return formatter.format(bd);
	}
	
	/**
	 * 格式化数字，带逗号分隔的形式
	 * @param number
	 * @param digitNum 小数点后精度
	 * @return
	 */
	public static String formatGroupedDecimal(String number,int digitNum) {
		if (number == null || number.length() < 1) {
			return "";
		}
		DecimalFormat formatter = null;
		// Unlike formatBigDecimal, the fraction digits are fixed zeros: 1234567.891 with 2 gives
		// 1,234,567.89, and 5 with 2 gives 5.00.
		if (digitNum == 0) {
			formatter = new DecimalFormat("###,##0");
		} else {
			StringBuffer formatBuffer = new StringBuffer();
			formatBuffer.append("###,##0.");
			for (int i = 0; i < digitNum; i++) {
				formatBuffer.append("0");
				formatter = new DecimalFormat(formatBuffer.toString());
			}
		}
		BigDecimal bd = new BigDecimal(number);
		return formatter.format(bd);
	}

	/**
	 * 用指定字符连接列表中的字符串
	 * @param list
	 * @param separator
	 * @return
	 */
	public static String joinList(ArrayList<String> list, char separator) {
		if (list == null || list.size() == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		int last = list.size() - 1;
		// A separator follows each element except the last, so [a,b,c] with ',' gives a,b,c. A
		// null element appears as the text null.
		for (int i = 0; i < last; i++) {
			buffer.append(list.get(i));
			buffer.append(separator);
		}
		return buffer.append(list.get(last)).toString();
	}

	/**
	 * 用指定字符连接数组中的字符串
	 * @param values
	 * @param separator
	 * @return
	 */
	public static String joinArray(String[] values, char separator) {
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		int last = values.length - 1;
		for (int i = 0; i < last; i++) {
			buffer.append(values[i]);
			buffer.append(separator);
		}
		return buffer.append(values[last]).toString();
	}

	/**
	 * 格式化双精度浮点数，精度保留位数指定
	 * @param value
	 * @param digitNum 保留位数
	 * @return
	 */
	public static String formatDouble(Double value,int digitNum) {
		if (null == value)
			return "";
		// Negative values are kept here, unlike in the place-specific helpers: -1.25 with one
		// digit prints -1.2.
		BigDecimal bd = new BigDecimal(value);
		return formatBigDecimal(bd, digitNum);
	}
	
	public static Map<String,String> parseQueryParams(String url){
		Map<String,String> params = new HashMap<String,String>();
		String queryStr = extractQuery(url);
		if(queryStr == null){
			return params;
		}
		
		// A piece without = maps to an empty value, a=1=2 keeps only 1, and empty pieces from &&
		// are skipped. A repeated name keeps its last value, and nothing is URL-decoded. For
		// example, a=1&b=&c gives a→1, b→"", c→"".
		String values[] = queryStr.split("[&]");
		for(String v : values){
			String nv[] = v.split("[=]");
			if(nv.length > 1){
				params.put(nv[0], nv[1]);
			}else{
				if(!"".equals(nv[0])){
					params.put(nv[0], "");
				}
			}
		}
		return params;
	}
	
	private static String extractQuery(String url){
		url = url.trim();
		String values[] = url.split("[?]");
		if((url.length()>1)&&(values.length>1) && values[1]!=null){
			return values[1];
		}
		return null;
	}

	public static String stripLeadingZeros(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		String ans = value;
		// For example, 007 becomes 7, 0.5 becomes .5 and 000 becomes empty.
		while (ans.startsWith("0")) {
			if (ans.length() <= 1) {
				ans = "";
				break;
			}
			else {
				ans = ans.substring(1);
			}
		}
		return ans;
	}
	
	public static String stripTrailingZeros(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		String ans = value;
		// Zeros are removed whether or not a dot is present: 1.500 gives 1.5, 100 gives 1 and 0
		// gives an empty string.
		while (ans.endsWith("0")) {
			if (ans.length() <= 1) {
				ans = "";
				break;
			} else {
				ans = ans.substring(0, ans.length() - 1);
			}
		}
		return ans;
	}


	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 非空且全是数字 */
	public static boolean isNumeric(String str) {
		// Needs at least one ASCII digit and nothing else, so signs, dots and spaces fail.
		return !isEmpty(str) && str.matches("[0-9]+");
	}

}
