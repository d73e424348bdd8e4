/*
 * Static Android helpers: creating timestamp-named picture and video files, launching viewer,
 * browser and dialer intents, reading image orientation from MediaStore or EXIF, classifying the
 * active network, and formatting phone numbers, durations, decimals and relative times. Several
 * methods build on each other. checkStorageAvailable combines isSdCardMounted with
 * getAvailableSdSpace, the MediaStore orientation lookups fall back to getImageRotation,
 * formatDuration relies on padTwoDigits, and date parsing and formatting are delegated to
 * DateUtil. The only mutable shared state is lastClickTime, which isRapidClick both reads and
 * writes.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * UI 交互工具类
 */
public class CommonUtil {
	/**
	 * 7 × 24 × 60 × 60 = 604,800; compareTimestamps uses it as the cut-off between its results 0
	 * and 2.
	 */
	public final static long ONE_WEEK_SECONDS = 7 * 24 * 60 * 60;// 一周

	/**
	 * 根据经纬度计算距离（单位：米）
	 */
	public static double calculateDistance(double lng1, double lat1, double lng2, double lat2) {
		// Scales the longitude difference by the cosine of the first point's latitude, takes the
		// plain Euclidean length in degrees, then divides by 32.87 and multiplies by 3,600,000.
		// This is a flat formula with no great-circle term. Two points 0.001° apart in latitude
		// only give 0.001 / 32.87 × 3,600,000 ≈ 109.5 metres.
		double cos = Math.cos(lat1 * Math.PI / 180);
		double x = (lng1 - lng2);
		double y = (lat1 - lat2);
		return Math.sqrt(x * x * (cos * cos) + y * y) / 32.87 * 3600000;
	}

	/**
	 * The UUID text has hyphens at indexes 8, 13, 18 and 23. Joining the five slices around them
	 * drops all four hyphens and leaves 32 hex characters.
	 */
	public static String generateUuid() {
		String uuid = UUID.randomUUID().toString();
		return uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(24);
	}

	/**
	 * Epoch milliseconds of the last click that isRapidClick accepted. It starts at 0, so the
	 * first call is never rapid.
	 */
	private static long lastClickTime;

	/** 新建图片文件 */
	public static File createPictureFile(String folder) {
		try {
			// The path is the pictures directory, then the caller's folder, then "picture"; any
			// missing levels are created.
			File fileFolder = new File(SystemUtil.getPicturesDirectory() + File.separator + folder + File.separator + "picture");
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			// The name is the current time to the second. Two calls within the same second get the
			// same path, and the exists check then returns that file rather than creating a new
			// one.
			File photoFile = new File(fileFolder, DateUtil.formatCurrentDate(DateUtil.DATETIME_COMPACT) + ".jpg");
			if (!photoFile.exists()) {
				photoFile.createNewFile();
			}
			return photoFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when createNewFile throws IOException, so callers must handle null.
		return null;
	}

	/** sd卡是否存在 */
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED gives true; read-only mounts and every other state give false.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	/** 新建视频文件 */
	public static File createVideoFile(String folder) {
		try {
			// Same layout as createPictureFile, but in a "vedio" subfolder with a .3gp name. It
			// has the same same-second reuse and returns null on IOException.
			File fileFolder = new File(SystemUtil.getPicturesDirectory() + File.separator + folder + File.separator + "vedio");
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}

			File videoFile = new File(fileFolder, DateUtil.formatCurrentDate(DateUtil.DATETIME_COMPACT) + ".3gp");
			if (!videoFile.exists()) {
				videoFile.createNewFile();
			}
			return videoFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * 判断文本是否带有html标记。
	 */
	public static boolean isHtml(String value) {
		// A case-insensitive substring test for the opening tag only. A null value throws
		// NullPointerException.
		return value.toLowerCase().contains("<html>");
	}

	/**
	 * 格式化手机号 1，去除 -。2，去除+86开头
	 */
	public static String formatPhoneNumber(String phonenum) {
		if (TextUtils.isEmpty(phonenum)) return "";

		// Dashes and spaces are removed first, so the length check sees the bare number. "+86
		// 123-4567-8901" becomes "+8612345678901" (14 characters) and is returned as
		// "12345678901". A "+86" number of any other length keeps its prefix.
		phonenum = phonenum.replace("-", "");
		phonenum = phonenum.replace(" ", "");

		if (phonenum.startsWith("+86") && phonenum.length() == 14) {
			return phonenum.substring(3);
		}

		return phonenum;
	}

	/**
	 * 打开本地视频文件
	 *
	 * @param context
	 * @param filePath
	 *            视频文件路径, 包括 3gp,mp4,mov,wmv,avi,mpeg,mpg
	 */
	public static void openVideo(Context context, String filePath) {
		Uri uri;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The subtype defaults to "3gpp" when no extension matches, and only the pre-Android 7
		// branch uses it.
		String type = "3gpp";
		if (filePath.toLowerCase().endsWith(".mp4") || filePath.toLowerCase().endsWith(".mpg4")) {
			type = "mp4";
		} else if (filePath.toLowerCase().endsWith(".3gp")) {
			type = "3gpp";
		} else if (filePath.toLowerCase().endsWith(".mov")) {
			type = "quicktime";
		} else if (filePath.toLowerCase().endsWith(".wmv")) {
			type = "wmv";
		} else if (filePath.toLowerCase().endsWith(".avi")) {
			type = "x-msvideo";
		} else if (filePath.toLowerCase().endsWith(".mpe") || filePath.toLowerCase().endsWith(".mpeg") || filePath.toLowerCase().endsWith(".mpg")) {
			type = "mpeg";
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
			// setFlags replaces all flags, so it must run before the addFlags call below or
			// FLAG_ACTIVITY_NEW_TASK would be lost.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, "video/*");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/" + type);
		}
		// Lets a non-Activity context start the viewer, which otherwise fails without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "找不到相关应用，打开文件失败", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * 打开本地音频
	 *
	 * @param context
	 * @param filePath
	 *            sound/mid,sound/mp2,sound/mp3,sound/ogg,sound/wav,sound/wma,
	 *            sound/wmv,video/mp4
	 */
	public static void openAudio(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Defaults to "3gpp" as openVideo does, but unlike openVideo both branches send the
		// specific "audio/" type.
		String type = "3gpp";
		if (filePath.toLowerCase().endsWith(".mp2")) {
			type = "mp2";
		} else if (filePath.toLowerCase().endsWith(".mp3")) {
			type = "mp3";
		} else if (filePath.toLowerCase().endsWith(".ogg")) {
			type = "ogg";
		} else if (filePath.toLowerCase().endsWith(".wav")) {
			type = "wav";
		} else if (filePath.toLowerCase().endsWith(".wma")) {
			type = "wma";
		} else if (filePath.toLowerCase().endsWith(".wmv")) {
			type = "wmv";
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)), "audio/" + type);
			// The read grant lets the chosen player open the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/" + type);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "找不到相关应用，打开文件失败", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * 扫描文件到媒体库
	 */

	public static void scanMediaFile(Context context, String filePath) {
		FileLogger.verbose("CommonUtil scanFileAsync,Intent.ACTION_MEDIA_SCANNER_SCAN_FILE发送广播:" + filePath);
		// Asks the media scanner to index the file so that MediaStore queries can find it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(filePath)));
		context.sendBroadcast(intent);
	}

	/**
	 * 获取SD卡可用空间大小
	 *
	 * @return SD卡空可用间大小 MB
	 *
	 */
	public static long getAvailableSdSpace() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Bytes are blocks × block size, integer-divided twice by 1024, so the result is whole MB
		// rounded down. For example, 5,000 blocks of 4,096 bytes are 20,480,000 bytes, which gives
		// 19.
		long availableSpare = blocks * blockSize / 1024 / 1024;
		FileLogger.verbose("当前sd卡可用空间为：" + availableSpare + "M");
		return availableSpare;
	}

	/** 通过图片路径判断图片角度 */
	public static int getImageRotation(String filePath) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			// 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees; normal, flipped, transposed or missing
			// tags leave 0. Any failure reading the file is logged and also yields 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (Exception e) {
			FileLogger.errorThrowable(e);
		}

		return degree;
	}

	/** 补零函数 */
	public static String padTwoDigits(int src) {
		// Only 0 to 9 gain a leading zero: 7 gives "07", 12 gives "12", and -3 stays "-3".
		return (src >= 0 && src < 10) ? "0" + Integer.toString(src) : "" + src;
	}

	/**
	 * 网络类型
	 * <p/>
	 * 0:没有网络 1:wifi网络 2:"2G" 3:"3G" 4:"4G"
	 */

	public static int getNetworkType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns 0 when there is no active network or the active one is not available.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return netType;
		}

		// Types other than Wi-Fi and mobile, and mobile subtypes not listed below, keep the
		// initial 0.
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			int nSubType = networkInfo.getSubtype();
			if (nSubType == TelephonyManager.NETWORK_TYPE_CDMA || nSubType == TelephonyManager.NETWORK_TYPE_GPRS || nSubType == TelephonyManager.NETWORK_TYPE_EDGE || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
				netType = 2;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B || nSubType == TelephonyManager.NETWORK_TYPE_HSPA || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
				netType = 3;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
				netType = 4;
			}
		}

		return netType;
	}

	/**
	 * 格式化相对时间，用于列表显示
	 */
	public static String formatRelativeTime(String dateString, String type) {
		if (TextUtils.isEmpty(dateString)) {
			return "";
		}

		// Returns "" if the text does not parse with the given pattern.
		Date messageDate = DateUtil.parseDate(dateString, type);

		if (messageDate == null) {
			return "";
		}
		// substring(11,16) is "HH:mm" and substring(5,16) is "MM-dd HH:mm".
		String strMessage = DateUtil.formatDate(messageDate, DateUtil.DATETIME_MINUTE_DASH);
		Calendar calendarMessage = Calendar.getInstance();
		calendarMessage.setTime(messageDate);

		Calendar calendarNow = Calendar.getInstance();
		// A message dated after now shows only its HH:mm.
		if (calendarNow.before(calendarMessage)) {
			return strMessage.substring(11, 16);
		}
		// countDaysBetween compares calendar days, not 24-hour spans. A message at 23:50 with now
		// at 00:10 the next day counts as 1 and shows "昨天" with the time.
		int days = DateUtil.countDaysBetween(calendarMessage.getTime(), calendarNow.getTime());
		if (days == 0) {
			return strMessage.substring(11, 16);
		} else if (days == 1) {
			return "昨天 " + strMessage.substring(11, 16);
		} else {
			// 是否在今年
			if (calendarMessage.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)) {
				// Two or more days back in the same year drops the year. Older years fall through
				// to the full yyyy-MM-dd HH:mm text.
				return strMessage.substring(5, 16);
			}
		}

		return strMessage;
	}

	/**
	 * 生成图片文件名
	 */
	public static String generateImageFileName() {
		// The name is built from epoch milliseconds, so two calls in the same millisecond produce
		// the same name.
		long currentTime = System.currentTimeMillis();
		return "IMG_" + currentTime + ".jpg";
	}

	/**
	 * 检测SD卡是否可用
	 */
	public static boolean checkStorageAvailable(Context context, boolean toast) {
		// 判断是否插入外部存储卡，并且可读写
		if (CommonUtil.isSdCardMounted()) {
			// 判断存储空间是否足够
			if (CommonUtil.getAvailableSdSpace() > 20) {
				// Requires more than 20 whole MB as reported by getAvailableSdSpace; exactly 20
				// fails.
				return true;
			} else {
				// The toast flag only controls the message; the result is false either way.
				if (toast) Toast.makeText(context, "存储空间不足，请及时清理", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (toast) Toast.makeText(context, "SD卡暂不可用，请检查SD卡", Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	/**
	 * Debounces taps by returning true when less than 600 ms have passed since the last accepted
	 * call. A rejected call does not update lastClickTime, so the window keeps counting from the
	 * last accepted tap. A clock that moved backwards gives a non-positive gap, which counts as
	 * not rapid and resets the time.
	 */
	public static boolean isRapidClick() {
		long currentTime = System.currentTimeMillis();
		// 防止重点次数过快
		long timeRange = 600;

		if (0 < currentTime - lastClickTime && currentTime - lastClickTime < timeRange) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	/**
	 * 隐藏软键盘。
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The window token comes from the focused view; with nothing focused the keyboard is
			// left as it is.
			View v = activity.getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 从用户账号中提取name。
	 */
	public static String extractAccountName(String account) {
		final String splitter = "@";
		if (TextUtils.isEmpty(account)) return null;

		if (account.contains(splitter)) {
			// Returns the part before the first "@", so "user@host" gives "user". Text without "@"
			// comes back whole, and null or empty input gives null.
			return account.split(splitter)[0];
		}

		return account;
	}

	/**
	 * 选择优先显示的名字。
	 * 
	 * @param choose
	 *            优先显示的名字
	 * @param def
	 *            认选的名字
	 */
	public static String choosePreferredName(String choose, String def) {
		// With an empty choose, the fallback is def's part before "@", which is null when def is
		// empty as well.
		if (TextUtils.isEmpty(choose)) return extractAccountName(def);
		return choose;
	}

	/**
	 * 获得相册中照片的旋转角度
	 */
	public static int getImageOrientationByPath(Context context, String imgPath) {
		if (TextUtils.isEmpty(imgPath)) return 0;

		int rotation = 0;
		Cursor cursor = null;
		try {
			// Matches the MediaStore row whose DATA column equals the path exactly.
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, MediaStore.Images.Media.DATA + " = ?", new String[] { imgPath + "" }, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				rotation = cursor.getInt(0);
			} else {
				// When no row exists for the path, the EXIF tag of the file itself is used.
				rotation = getImageRotation(imgPath);// 若获取不到，使用旋转角度计算类取得
			}
		} catch (Exception e) {
			// An exception is logged and rotation keeps its last value (0 unless already read).
			// The cursor is closed in finally on every path.
			FileLogger.errorThrowable(e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return rotation;
	}

	/**
	 * 打开相应链接，由系统统一打开
	 */
	public static void openUrl(Context context, String uri) {
		if (uri.indexOf("http") != 0) {
			uri = "http://" + uri;
		}
		Uri mUri = Uri.parse(uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
		context.startActivity(intent);
	}

	/**
	 * 获取图片的旋转角度。
	 * 
	 * @return 失败时返回0
	 */
	public static int getImageOrientationById(Context context, int imageId) {
		int orientation = 0;
		Cursor cursor = null;

		// A negative id skips the query and returns 0. Unlike getImageOrientationByPath, there is
		// no EXIF fallback.
		if (imageId >= 0) {
			try {
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, MediaStore.Images.Media._ID + " = ?", new String[] { imageId + "" }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					orientation = cursor.getInt(0);
				}
			} catch (Exception e) {
				FileLogger.errorThrowable(e);
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		return orientation;
	}

	/**
	 * 格式化显示秒数为分钟、小时等
	 */
	public static String formatDuration(int duration) {
		// Zero or negative seconds give "00:00".
		String result = "00:00";
		if (duration <= 0) {
			return result;
		}

		int minute = 0;
		int second = 0;
		int hour = 0;

		// Below one hour (under 3,600 s) the result is mm:ss, so 125 gives "02:05".
		if (duration / 60 < 60) {
			minute = duration / 60;
			second = duration % 60;
			result = padTwoDigits(minute) + ":" + padTwoDigits(second);
		} else {
			// From one hour up, 3,725 gives hour 1, minute (3,725 − 3,600) / 60 = 2 and second 5,
			// so "01:02:05". 100 hours or more are clamped to "99:59:59".
			hour = duration / 3600;
			if (hour > 99) {
				result = "99:59:59";
			} else {
				minute = (duration - hour * 3600) / 60;
				second = duration - hour * 3600 - minute * 60;
				result = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
			}
		}
		return result;
	}

	/**
	 * 比较两个时间的差距
	 * 
	 * @param timemillis1
	 *            时间参数1.
	 * @param timemillis2
	 *            时间参数2.
	 * @return 0: 第1个时间不早于第二个且相差在一周以内; 1:第一个时间比第二个早或有参数为空; 2:第1个时间比第二个晚超过一周
	 */
	public static int compareTimestamps(String timemillis1, String timemillis2) {
		// Either string null or empty gives 1 before any parsing. Non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		if (TextUtils.isEmpty(timemillis1) || TextUtils.isEmpty(timemillis2)) return 1;

		// value is second minus first, and the threshold is 604,800 in whatever unit the strings
		// carry. First 1,000,000 and second 500,000 give −500,000, within the week, so 0. First
		// 2,000,000 and second 500,000 give 2. Equal values give 0, and a first value smaller than
		// the second gives 1.
		long value = Long.parseLong(timemillis2) - Long.parseLong(timemillis1);
		if (value <= 0) {
			if (Math.abs(value) <= ONE_WEEK_SECONDS) return 0;

			// 提前超过了一周
			return 2;
		}

		return 1;
	}

	/**
	 * 判断文本是否安全。<div>当文本包含引号、反斜杠、换行、"&amp;"、"&lt;"、"&gt;"、"/"、"%"中的任何字符时返回false，否则返回true。</div>
	 */
	public static boolean isSafeText(String text) {
		// The set holds the double quote, apostrophe, backslash, newline, carriage return, &, <,
		// >, /, % and the typographic quotes “ ‘ ”.
		final String danger = "\"'\\" + "\n\r&<>/%“‘”";

		// Whitespace-only text skips the scan and returns true. A null text throws
		// NullPointerException at trim.
		if (!TextUtils.isEmpty(text.trim())) {
			for (char v : text.toCharArray()) {
				if (danger.indexOf(v) != -1) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Builds the camera intent but does not start it. From Android 7 the file must lie under a
	 * root configured for the ".fileprovider" provider, or getUriForFile throws
	 * IllegalArgumentException.
	 */
	public static Intent createCaptureIntent(Context context, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// A file Uri throws FileUriExposedException from Android 7; the camera app writes
			// through the provider's content Uri instead.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		return intent;
	}

	/**
	 * 查询媒体文件id及orientation<br/>
	 *
	 * @param fileType
	 *            值为 video 时查询视频库，否则查询图片库
	 */

	public static int[] queryMediaIdAndOrientation(Context context, String filePath, String fileType) {
		// Result slots are {MediaStore _ID, orientation}. -1 and 0 remain when nothing is found or
		// an exception is logged.
		int[] media = new int[] { -1, 0 };
		Cursor cursor = null;
		try {
			if ("video".equals(fileType)) {
				// Video rows are queried for _ID only, so slot 1 stays 0 for videos.
				cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " = ? ", new String[] { filePath }, null);
			} else {
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION }, MediaStore.Images.Media.DATA + " = ? ", new String[] { filePath }, null);
			}

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				media[0] = cursor.getInt(0);
				if (!"video".equals(fileType)) media[1] = cursor.getInt(1);
			} else {
				// An image missing from MediaStore keeps id -1 but still gets its rotation from
				// EXIF.
				if (!"video".equals(fileType)) media[1] = getImageRotation(filePath);
			}
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return media;
	}


	/** 按应用里选的语言（language 设置的 lang，未选时 def_lang，默认 zh_CN）配置 Context */
	public static Context applyAppLocale(Context base) {
		android.content.SharedPreferences prefs = base.getSharedPreferences("language", Context.MODE_PRIVATE);
		// A saved "lang" wins. If it is empty, "def_lang" is used, and "zh_CN" if that is absent
		// too.
		String lang = prefs.getString("lang", "");
		if (StringUtils2.isEmptyOrNull(lang)) {
			lang = prefs.getString("def_lang", "zh_CN");
		}
		// Works on a copy so the base context's configuration is left unchanged; only the returned
		// context carries the new locale.
		android.content.res.Configuration config = new android.content.res.Configuration(base.getResources().getConfiguration());
		// Locale.forLanguageTag expects hyphens, so "zh_CN" is turned into "zh-CN" first.
		config.setLocale(java.util.Locale.forLanguageTag(lang.replace('_', '-')));
		return base.createConfigurationContext(config);
	}

	/** 复制一份 JSONObject */
	public static org.json.JSONObject copyJson(org.json.JSONObject json) {
		try {
			// Serialising and reparsing gives a copy that shares no nested objects with the
			// source. On JSONException the same instance is returned, not a copy.
			return new org.json.JSONObject(json.toString());
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return json;
		}
	}

	/** 保留两位小数，去掉末尾的 0 */
	public static String formatDecimal(double value) {
		// DecimalFormat rounds HALF_EVEN by default, and trailing zeros are then trimmed: 2.5
		// gives "2.5" and 3.0 gives "3". It uses default-locale symbols, so where the decimal
		// separator is not '.', trimTrailingZeros finds none and returns the text unchanged.
		return trimTrailingZeros(new java.text.DecimalFormat("0.00").format(value));
	}

	/** 保留三位小数，去掉末尾的 0 */
	public static String formatThreeDecimals(double value) {
		// Same as formatDecimal with three places: 1.2 gives "1.2" and 4.0 gives "4".
		return trimTrailingZeros(new java.text.DecimalFormat("0.000").format(value));
	}

	/** 去掉小数部分末尾的 0，小数部分全为 0 时连小数点一起去掉 */
	public static String trimTrailingZeros(String number) {
		// Text without '.' is returned as is, so the zeros in an integer such as "100" are never
		// stripped.
		if (number == null || number.indexOf('.') < 0) {
			return number;
		}
		// "12.300" becomes "12.3", and "5.000" becomes "5." and then "5".
		return number.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	public static int getStatusBarHeight(Context context) {
		// Looks the framework dimension up by name and returns 0 when the platform defines none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getNavigationBarHeight(Context context) {
		// Same lookup as getStatusBarHeight, but for the navigation bar dimension.
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 打开拨号界面 */
	public static void dial(Context context, String tel) {
		// ACTION_DIAL only fills the dialer with the number; the user still places the call.
		// NEW_TASK lets a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 用系统中能打开该类型文件的应用打开文件 */
	public static void openFile(Context context, String filePath) {
		File file = new File(filePath);
		String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Unlike openVideo there is no API-level branch: the FileProvider Uri is always used. A
		// missing handler is only printed, with no toast.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
				type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
