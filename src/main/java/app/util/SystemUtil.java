package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 系统、设备与屏幕相关的工具
 */
public class SystemUtil {

	/** 页面测得的可用屏幕高度 */
	public static int screenHeight;

	/** 两次操作之间的最短间隔 */
	private static final long SHORT_INTERVAL = 500;
	private static long lastActionTime;

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 按名字取 drawable 资源的 id，没有则为 0 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** 读取 AndroidManifest 中 application 的 meta-data，没有则为空串 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 距上次通过的操作已过最短间隔时返回 true，并记下这次 */
	public static boolean isShortIntervalPassed() {
		long now = System.currentTimeMillis();
		if (now - lastActionTime < SHORT_INTERVAL) {
			return false;
		}
		lastActionTime = now;
		return true;
	}

	/** 清除间隔记录，下一次操作立即通过 */
	public static void resetThrottle() {
		lastActionTime = 0;
	}

	public static String getDeviceId2(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 本机作为收银端的编号：取设备编号 */
	public static String getCashierId(Context context) {
		return getDeviceId2(context);
	}

	@SuppressWarnings("deprecation")
	public static String getSerial() {
		return Build.SERIAL;
	}

	@SuppressWarnings("deprecation")
	public static String getMacAddress2(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public static String getBrandAndModel() {
		return Build.BRAND + " " + Build.MODEL;
	}

	public static String getUserAgent() {
		String agent = System.getProperty("http.agent");
		return agent == null ? "Android " + Build.VERSION.RELEASE : agent;
	}

	public static String getPicturesDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 复制文件；目标已存在且不覆盖时不做事；复制失败时删掉不完整的目标并返回 false */
	public static boolean copyFile(File source, File target, boolean overwrite) {
		if (target.exists() && !overwrite) {
			return true;
		}
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		boolean opened = false;
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			opened = true;
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (opened) {
				target.delete();
			}
			return false;
		}
		return true;
	}
}
