/*
 * Holds static helpers for bitmap rendering, on-disk image output, downscaled recompression of
 * image files, path-list deletion, a coordinate distance formula and a location-permission prompt.
 * The three compress methods share one pipeline: read the image bounds only, pick an integer
 * inSampleSize, decode the pixels, encode JPEG into a memory buffer, then write it under the
 * pictures directory as "cps" plus the source file name. The two batch methods feed each path
 * through one of those pipelines and keep only non-empty results. The file writers build an output
 * path, open a stream, compress and close, and signal failure through an empty or null return.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.callabex.lib.view.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageUtils {

	/**
	 * Renders the drawable at its intrinsic size; a drawable that reports no intrinsic size (-1,
	 * as a plain color drawable does) gives createBitmap a non-positive size, and it throws.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// An opaque drawable needs no alpha channel, so it gets RGB_565 at 2 bytes per pixel;
		// anything translucent or transparent keeps ARGB_8888 so its alpha survives.
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// draw() paints only inside the drawable's bounds, so the bounds must match the bitmap
		// before drawing or the output can stay blank.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/***
	 * 保存地图截图
	 */
	@SuppressLint("SimpleDateFormat")
	public static String saveScreenshot(Bitmap mBitmap) {
		// The timestamp becomes the base name under "/map/screenshot" on external storage, and
		// getAvailableFileName adds ".png" plus any "_1" suffixes needed to avoid overwriting an
		// earlier shot.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_hhmmss");
		String filename = format.format(date);
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/map/screenshot/" + filename;
		String dir = Environment.getExternalStorageDirectory().toString()
				+ "/map/screenshot";
		File pathfile = new File(dir);
		if (!pathfile.exists()) {
			System.out.println("path 文件夹 不存在--开始创建");
			pathfile.mkdirs();
		}
		String newfilename = getAvailableFileName(path);
		System.out.println("获得的filename--" + newfilename);

		File file = new File(newfilename);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the written bytes.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			return newfilename;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening, flushing or closing the stream threw, so callers get ""
		// rather than null on failure.
		return "";
	}

	/**
	 * 保存视频缩略图
	 */
	public static String saveVideoThumbnail(String fileName){
        // Takes the platform's micro video thumbnail, then center-crops and scales it to 179x140;
        // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the intermediate bitmap.
        Bitmap viedo = ThumbnailUtils.createVideoThumbnail(fileName,MediaStore.Video.Thumbnails.MICRO_KIND);
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(viedo,179, 140,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// A null result ends here with null, and nothing is written to the cache.
		if (bitmap == null) {
			return null;
		}
		return saveBitmapToCache(bitmap);
	}
	
	/**
	 * Same 179x140 thumbnail as saveVideoThumbnail, returned in memory without saving it.
	 */
	public static Bitmap createVideoThumbnail(String fileName){
		 Bitmap viedo = ThumbnailUtils.createVideoThumbnail(fileName,MediaStore.Video.Thumbnails.MICRO_KIND);
	     Bitmap bitmap = ThumbnailUtils.extractThumbnail(viedo,179, 140,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	     return bitmap;
	}

    /**
     * Recurses with "_1" appended until a free ".png" name is found: if "shot.png" and
     * "shot_1.png" both exist, the result is "shot_1_1.png". The caller passes the name without an
     * extension.
     */
    public static String getAvailableFileName(String filename) {
        if (new File(filename + ".png").exists()) {
            filename = getAvailableFileName(filename + "_1");
        } else {
            filename = filename + ".png";
        }
        System.out.println("getfilename函数返回----" + filename);
        return filename;
    }

    /**
     * 圆角图片
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        // The output is always ARGB_8888, whatever the source config, because the cut-off corners
        // must be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        // Clears the new canvas to fully transparent, so areas outside the rounded rectangle stay
        // transparent after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Only the alpha of this paint matters: it is fully opaque, and it marks the area where
        // source pixels will be kept.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source bitmap's pixels only where the destination already has alpha, so
        // the rounded rectangle acts as a mask and the corners stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 把传递过来的图片路径压缩 并保存
     *
     * @return 保存的新图片路径
     */
    public static String resizeAndSaveImage(String path, Context context) {
        // Any failure, including a path that does not decode as an image (originImage is then null
        // and compress throws), is caught and turns into a null return.
        try {
            String compressDirectoryPath = SystemUtil.getPicturesDirectory()
                    + File.separator + "qqcg" + File.separator
                    + "compressimage" + File.separator;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight; the flag must be cleared again before the real decode below.
            BitmapFactory.decodeFile(path, opts);
            opts.inJustDecodeBounds = false;
            int originW = opts.outWidth;
            int originH = opts.outHeight;
            int roughScale = 1;
            // The scale is the larger ratio to 1280, truncated to an int. Example: 3000x2000 gives
            // 2.34 and 1.56, so 2. Anything under 2560 on its longer side truncates to 1 and is
            // decoded at full size.
            if ((originW > 1280) || originH > 1280) {
                float rateW = originW / 1280f;
                float rateH = originH / 1280f;
                if (rateW >= rateH) {
                    roughScale = (int) rateW;
                } else {
                    roughScale = (int) rateH;
                }
            }
            // The decoder rounds inSampleSize down to a power of two, so a scale of 3 decodes at
            // half width and half height.
            opts.inSampleSize = roughScale;// setting inSampleSize value allows
            // to load a scaled down version of the
            // original image
            FileInputStream fis = new FileInputStream(path);
            Bitmap originImage = BitmapFactory.decodeStream(
                    fis, null, opts);
            fis.close();
            String[] names = path.split("/");
            // For "/sdcard/DCIM/a.jpg" this gives "<pictures>/qqcg/compressimage/cpsa.jpg", so two
            // sources with the same file name share one output path and the later one replaces the
            // earlier.
            String savepath = compressDirectoryPath + "cps"
                    + names[names.length - 1];
            // 创建目录
            File compressdirectory = new File(compressDirectoryPath);
            if (!compressdirectory.exists()) {
                compressdirectory.mkdirs();
            }
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The bytes are always JPEG at quality 100, whatever the source's extension; any size
            // reduction comes only from the sampling above.
            originImage.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            File f = new File(savepath);
            FileOutputStream fos = new FileOutputStream(f);
            bao.writeTo(fos);
            fos.close();
            return savepath;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The JPEG is written at quality 100 to exactly the given path; failures to flush or close are
     * only printed and are not reported to the caller.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String _file) {
        File file = new File(_file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // If the stream could not be opened, the method returns before compress and flush.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes a JPEG at quality 100 to the file that CommonUtil creates and returns its absolute
     * path. It returns null only when the stream cannot be opened; later flush or close errors
     * still return the path.
     */
    public static String saveBitmapToCache(Bitmap bm) {
        File file = CommonUtil.createPictureFile("qqcg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * 计算两个经纬度之间的直行距离
     */
    public static double calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // Scales the longitude difference by the cosine of the first latitude, takes the Euclidean
        // length in degrees, then divides by 32.87 and multiplies by 3.6E06. Argument order is
        // longitude before latitude for each point.
        double cos = Math.cos(Math.PI * latitude1 / 180);
        double dLong = longitude1 - longitude2;
        double dLat = latitude2 - latitude1;
        // The signs of dLong and dLat do not matter because both are squared. Example: equal
        // longitudes and a 0.001 latitude difference give 0.001 / 32.87 * 3.6E06, about 109.5.
        return Math.sqrt(dLong * dLong * (cos * cos) + dLat * dLat) / 32.87 * 3.6E06;
    }


    /**
     * 删除文件组
     */
    public static Boolean deleteFiles(final List<String> filelist) {
        // A null list is a no-op. The result is always true, whether or not any file was removed.
        if (filelist != null) {
            for (int w = 0; w < filelist.size(); w++) {
                // Entries starting with h or H are left alone. This check runs outside the try, so
                // an empty or null entry throws out of the method.
                if (filelist.get(w).charAt(0) == 'h' || filelist.get(w).charAt(0) == 'H') {
                    // 以h或H开头的路径不删除
                } else {
                    try {
                        // The result of delete() and any exception from it are ignored, so one
                        // failing entry does not stop the loop.
                        File file = new File(filelist.get(w));
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return true;
    }


    /**
     * 批量压缩图片
     */
    public static List<String> compressImagesWithContext(List<String> filelist, Context context) {
        // Paths that fail to compress are dropped, so the result can be shorter than the input,
        // and its positions need not line up with it. A null list is caught and gives null.
        try {
            List<String> limitlist = new ArrayList<String>();
            for (int q = 0; q < filelist.size(); q++) {
                String compressimagepath = compressImageBySize(filelist.get(q), context);
                if (!TextUtils.isEmpty(compressimagepath)) {
                    limitlist.add(compressimagepath);
                }
            }
            return limitlist;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return null;
    }


    /**
     * 批量压缩图片  每张压缩到50kb左右
     */
    public static List<String> compressImages(List<String> filelist) {
        // Same batching as compressImagesWithContext, but each image goes through the roughly 50
        // KB size loop of compressImageToFitLimit.
        try {
            List<String> limitlist = new ArrayList<String>();
            for (int q = 0; q < filelist.size(); q++) {
                String compressimagepath = compressImageToFitLimit(filelist.get(q));
                if (!TextUtils.isEmpty(compressimagepath)) {
                    limitlist.add(compressimagepath);
                }
            }
            return limitlist;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return null;
    }


    /**
     * 删除单个文件
     *
     * @param sPath 要删除的文件路径
     * @return 总是返回true
     */
    public static Boolean deleteFile(String sPath) {
        // Null or empty paths and failed deletions all return true, so the result says nothing
        // about whether a file was removed.
        if (TextUtils.isEmpty(sPath)) {
            return true;
        }
        File file = new File(sPath);
        // 文件存在则删除
        if (file.exists()) {
            file.delete();
        }
        return true;
    }


    /**
     * 把传递过来的图片路径压缩 并保存
     *
     * @return 保存的新图片路径
     */
    public static String compressImageBySize(String path, Context context) {
        // Same pipeline as resizeAndSaveImage, but it samples against 800 on both sides and then
        // lowers the JPEG quality once when the first encode is too large.
        try {
            String compressDirectoryPath = SystemUtil.getPicturesDirectory()
                    + File.separator + "qqcg" + File.separator
                    + "compressimage" + File.separator;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inJustDecodeBounds = false;
            int originW = opts.outWidth;
            int originH = opts.outHeight;
            int roughScale = 1;
            if ((originW > 800) || originH > 800) {
                float rateW = originW / 800f;
                float rateH = originH / 800f;
                if (rateW >= rateH) {
                    roughScale = (int) rateW;
                } else {
                    roughScale = (int) rateH;
                }
            }
            opts.inSampleSize = roughScale;// setting inSampleSize value allows
            // to load a scaled down version of the
            // original image
            FileInputStream fis = new FileInputStream(path);
            Bitmap originImage = BitmapFactory.decodeStream(
                    fis, null, opts);
            fis.close();
            String[] names = path.split("/");
            String savepath = compressDirectoryPath + "cps"
                    + names[names.length - 1];
            // 创建目录
            File compressdirectory = new File(compressDirectoryPath);
            if (!compressdirectory.exists()) {
                compressdirectory.mkdirs();
            }

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            originImage.compress(Bitmap.CompressFormat.JPEG, 100, bao);

            //---------------------限制大小--------------------------//   大于350kb进行压缩
            int options = 100;
            // The quality is scaled so the output lands near 350,000 bytes. Example: a
            // 700,000-byte first encode gives 35000000 / 700000 = 50. Anything up to 350,000 bytes
            // is re-encoded at 100.
            if (350000 < bao.toByteArray().length) {
                options = (35000000 / bao.toByteArray().length);
            }
            // The buffer must be cleared before re-encoding, otherwise the second JPEG would be
            // appended after the first.
            bao.reset();
            originImage.compress(Bitmap.CompressFormat.JPEG, options, bao);

            //------------------------------------------------------//

            File f = new File(savepath);
            FileOutputStream fos = new FileOutputStream(f);
            bao.writeTo(fos);
            fos.close();
            return savepath;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 把传递过来的图片路径压缩50k 并保存
     *
     * @return 保存的新图片路径
     */
    public static String compressImageToFitLimit(String path) {
        try {
            String compressDirectoryPath = SystemUtil.getPicturesDirectory()
                    + File.separator + "qqcg" + File.separator
                    + "compressimage" + File.separator;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inJustDecodeBounds = false;
            int originW = opts.outWidth;
            int originH = opts.outHeight;
            int roughScale = 1;
            // The bound here is 720 wide by 1280 high, not a square. Example: 1440x1920 gives
            // ratios 2.0 and 1.5, so the scale is 2.
            if ((originW > 720) || originH > 1280) {
                float rateW = originW / 720f;
                float rateH = originH / 1280f;
                if (rateW >= rateH) {
                    roughScale = (int) rateW;
                } else {
                    roughScale = (int) rateH;
                }
            }
            opts.inSampleSize = roughScale;// setting inSampleSize value allows
            // to load a scaled down version of the
            // original image
            FileInputStream fis = new FileInputStream(path);
            Bitmap originImage = BitmapFactory.decodeStream(
                    fis, null, opts);
            fis.close();
            String[] names = path.split("/");
            String savepath = compressDirectoryPath + "cps"
                    + names[names.length - 1];
            // 创建目录
            File compressdirectory = new File(compressDirectoryPath);
            if (!compressdirectory.exists()) {
                compressdirectory.mkdirs();
            }
            int maxSize = 50;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            originImage.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            // 循环判断压缩后图片是否大于maxSize(50kb),大于继续压缩
            int quality = 100;
            // Integer division means the loop stops once the data is under 52,224 bytes (51 x
            // 1024). Its first pass re-encodes at 100, repeating the initial encode, before the
            // quality starts to drop.
            while (bao.toByteArray().length / 1024 > maxSize) {
                // 清空baos
                bao.reset();
                // 这里压缩quality%，把压缩后的数据存放到baos中
                originImage.compress(Bitmap.CompressFormat.JPEG, quality,
                        bao);
                quality -= 5;// 每次都减少5
                // Qualities tried are 100, 95, ... down to 10. After the pass at 10 the quality
                // becomes 5 and the loop exits, keeping the quality-10 output even if it is still
                // over the limit.
                if (quality < 10) {
                    break;
                }
            }
            File f = new File(savepath);
            FileOutputStream fos = new FileOutputStream(f);
            bao.writeTo(fos);
            fos.close();
            return savepath;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Asks the PackageManager whether this package holds ACCESS_FINE_LOCATION, and shows the
     * settings dialog only when it does not.
     */
    public static void checkLocationPermission(Context context) {
        boolean localable = false;
        PackageManager pm = context.getPackageManager();
        boolean permission_loaction = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        context.getPackageName()));
        if (permission_loaction) {
            localable = true;
        }
        if (localable == false) {
            // The cast requires the context to be an Activity; any other context throws
            // ClassCastException here, but only when the permission is missing.
            showLocationSettingsDialog((Activity) context);
        }
    }


    public static void showLocationSettingsDialog(final Activity activity) {
        // The dialog is built from the activity and its local class name; the positive button
        // opens system settings and the negative button has no listener, so it only closes the
        // dialog.
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getLocalClassName(), 1);
        dialog.setMessage("无法定位您当前位置，请去设置定位功能");
        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
                // Above API level 10 the general settings screen is opened; on older versions the
                // wireless settings screen is opened instead.
                if (Build.VERSION.SDK_INT > 10) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        }, "设置");
        dialog.setNegativeButton(null, "取消");
        dialog.show();
    }



}
