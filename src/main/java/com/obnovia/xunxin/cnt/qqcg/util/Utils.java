package com.obnovia.xunxin.cnt.qqcg.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.Calendar;

import app.util.NetworkUtils;
import app.util.SystemUtil;

public class Utils {

	/** 装修配置里的颜色串，如 "#ffffff"；空或写错时为透明 */
	public static int diyColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return Color.TRANSPARENT;
		}
		try {
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			return Color.TRANSPARENT;
		}
	}

	public static int dp2px(Context context, float dp) {
		return SystemUtil.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return SystemUtil.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return SystemUtil.getScreenHeight(context);
	}

	public static boolean isNetworkAvailable(Activity activity) {
		return NetworkUtils.isNetworkAvailable(activity);
	}

	/** 当天零点的毫秒时间 */
	public static long getZeroClockTimestamp(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** 列表为空时显示空页面，否则隐藏 */
	public static void emptyShow(View noDataView, View emptyLayout, int size) {
		int visibility = size == 0 ? View.VISIBLE : View.GONE;
		noDataView.setVisibility(visibility);
		emptyLayout.setVisibility(visibility);
	}

	public static void emptyShow(Context context, View noDataView, View emptyLayout, int size) {
		emptyShow(noDataView, emptyLayout, size);
	}

	/** 按给定像素尺寸解码显示 */
	public static void loadImageOnWHpx(Context context, String url, ImageView imageView,
			DisplayImageOptions options, int widthPx, int heightPx) {
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
				new ImageSize(widthPx, heightPx), null, null);
	}

	/** 按给定 dp 尺寸解码显示 */
	public static void loadImageOnWHdp(Context context, String url, ImageView imageView,
			DisplayImageOptions options, int widthDp, int heightDp) {
		loadImageOnWHpx(context, url, imageView, options, dp2px(context, widthDp), dp2px(context, heightDp));
	}

	/** 高为 heightDp，宽按高宽比 ratio 算出 */
	public static void loadImageOnHdp(Context context, String url, ImageView imageView,
			DisplayImageOptions options, int heightDp, double ratio) {
		int height = dp2px(context, heightDp);
		loadImageOnWHpx(context, url, imageView, options, (int) (height / ratio), height);
	}

	/** 宽为屏宽的 1/parts，高按高宽比 ratio 算出 */
	public static void loadImageOnScale(Context context, String url, ImageView imageView,
			DisplayImageOptions options, double parts, double ratio) {
		int width = (int) (getScreenWidth(context) / parts);
		loadImageOnWHpx(context, url, imageView, options, width, (int) (width * ratio));
	}

	/** 按像素尺寸显示，圆角半径 cornerDp */
	public static void loadImage(String url, ImageView imageView, DisplayImageOptions options,
			int widthPx, int heightPx, int cornerDp) {
		DisplayImageOptions rounded = new DisplayImageOptions.Builder().cloneFrom(options)
				.displayer(new RoundedBitmapDisplayer(dp2px(imageView.getContext(), cornerDp))).build();
		loadImageOnWHpx(imageView.getContext(), url, imageView, rounded, widthPx, heightPx);
	}

	/** 模糊：水平、竖直各做 radius 半径的均值，三遍近似高斯 */
	public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source
				: source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] buffer = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, w, h, radius, true);
			boxBlur(buffer, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = in[horizontal ? line * w + k : k * w + line];
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/**
	 * 客服页面。所用的客服 SDK 未随项目提供，这里只提示客服的名称。
	 */
	public static void startQYServicePage(String title, Context context) {
		Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
	}
}
