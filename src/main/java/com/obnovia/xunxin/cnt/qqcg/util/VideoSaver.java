/*
 * Downloads a list of video URLs one after another on a background thread and publishes each file
 * to the device gallery, reporting progress, per-item failures and a final summary through a
 * callback on the main thread. Each URL is fetched by downloadVideo into the external cache
 * directory. On API levels above 26 the file is then inserted through MediaStore and copied into
 * the returned content Uri; on 26 and below it is copied into a pictures subfolder and announced
 * with a media scan broadcast. The static executor and main-thread handler are shared by every
 * call, so separate batches can run at the same time.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import app.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoSaver {
    // 线程池（固定4线程）
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Callbacks are posted here so listener methods run on the UI thread, in the order they were
     * queued.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 回调接口
    public interface BatchSaveCallback {
        /**
         * Called before each URL is processed, with current counting from 1, so a three-item batch
         * reports 1/3, 2/3 and 3/3 even for items that later fail.
         */
        void onProgress(int current, int total, String url); // 进度回调
        void onSuccess(String message);                       // 全部完成
        /**
         * May be called once for each failing URL; reason is null when it comes from an exception
         * without a message.
         */
        void onFailed(String reason, String url);            // 单个错误
    }

    // 主入口方法（带批量进度）
    public static void saveVideosToGallery(Context context,
                                           List<String> urls,
                                           BatchSaveCallback callback) {
        // The whole batch runs as one task, so the URLs in a single call are handled strictly in
        // order.
        executor.execute(() -> {
            // An empty list skips the loop, and completion then reports full success because 0
            // equals 0.
            int total = urls.size();
            int index = 0;
            int successCount = 0;

            for (String url : urls) {
                index++;
                try {
                    // 进度通知（主线程）
                    notifyProgress(callback, index, total, url);

                    // 华为 Android 8.0 设备禁用 keep-alive
                    if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        // This sets a process-wide system property. It is set on every loop pass
                        // on matching API 26 devices and is never reset here.
                        System.setProperty("http.keepAlive", "false");
                    }

                    // Any exception from the download reaches the catch below, is reported through
                    // onFailed, and the loop moves on to the next URL.
                    File tempFile = downloadVideo(context, url);
                    Log.e("honglongji", "下载成功，文件大小: " + tempFile.length() + " bytes");
                    // API 27 and above take the MediaStore path; API 26 and below take the direct
                    // file copy branch.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                        boolean success = saveToMediaStore(context, tempFile);
                        if (!success) {
                            notifyError(callback, "保存失败", url);
                            // continue skips the success increment, so the item counts as failed
                            // without reaching the catch.
                            continue;
                        }
                    }else{
                        // "HH" is the 24-hour clock and "SSS" adds milliseconds, so names are
                        // distinct to the millisecond.
                        String formatTime = "yyyy-MM-dd-HH-mm-ss-SSS";
                        SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
                        Date now = new Date(System.currentTimeMillis());
                        String time = sdf.format(now);
                        String path = SystemUtil.getPicturesDirectory() + File.separator + "qqcg_video";
                        File imgfile = new File(path + File.separator + time + ".mp4");
                        Log.e("honglongji", "imgfile.getPath" + imgfile.getPath());
                        if (!SystemUtil.copyFile(tempFile, imgfile, true)) {
                            notifyError(callback, "保存失败", url);
                            continue;
                        }
                        // The broadcast asks the media scanner to index the new file so it shows
                        // up in the gallery.
                        Intent broadCast = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        broadCast.setData(Uri.fromFile(imgfile));
                        context.sendBroadcast(broadCast);
                    }

                    successCount++;
                }catch (Exception e) {
                    notifyError(callback, e.getMessage(), url);
                }
            }
            // Posted after every per-item callback of this batch, so the listener always sees the
            // summary last.
            notifyCompletion(callback, successCount, total);
        });
    }

    // 1. 验证文件有效性
    private static boolean validateVideoFile(File file) {
        // Rejects null, missing and empty files before any MediaStore row is created.
        if (file == null) {
            Log.e("VideoSaver", "文件为null");
            return false;
        }
        if (!file.exists()) {
            Log.e("VideoSaver", "文件不存在: " + file.getPath());
            return false;
        }
        if (file.length() == 0) {
            Log.e("VideoSaver", "文件大小为0: " + file.getPath());
            return false;
        }
        return true;
    }

    // 2. 构建ContentValues（元数据）
    private static ContentValues buildVideoContentValues(File file) {
        ContentValues values = new ContentValues();

        // 基础字段
        values.put(MediaStore.Video.Media.TITLE, "Saved Video");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(file));
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds. For example, a clock of
        // 5,000,123 ms stores 5,000 and 5,000,123.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

        // 路径处理（双版本适配）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the relative path places the file under Movies/qqcg, and the provider
            // chooses the absolute location.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/qqcg");
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "qqcg");
            dir.mkdirs();
            // On API 27 and 28 the folder is created first, and DATA supplies the absolute target
            // path.
            values.put(MediaStore.Video.Media.DATA, new File(dir, file.getName()).getAbsolutePath());
        }

        return values;
    }

    // 3. 获取Uri（带重试机制）
    private static Uri getMediaStoreUri(Context context, ContentValues values) {
        // Makes up to three insert attempts. A null result sleeps 300 ms before the next try; an
        // exception is logged and retried at once.
        int maxRetry = 3;

        while (maxRetry-- > 0) {
            try {
                Uri uri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values
                );
                if (uri != null) return uri;

                // 失败时等待300ms重试
                Thread.sleep(300);
            } catch (Exception e) {
                // maxRetry is decremented in the loop test, so the first failure logs (3 - 2) =
                // 1/3 and the last one logs 3/3.
                Log.e("VideoSaver", "获取Uri失败(尝试" + (3 - maxRetry) + "/3)", e);
            }
        }
        return null;
    }

    // 4. 文件复制（异常安全）
    private static boolean copyFileToUri(Context context, File src, Uri destUri) {
        // The channels are held outside the try-with-resources so the finally block can close them
        // separately from the streams.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try (OutputStream os = context.getContentResolver().openOutputStream(destUri);
             FileInputStream fis = new FileInputStream(src)) {
            if (os == null) {
                Log.e("VideoSaver", "输出流为null，尝试备用方案");
                return fallbackCopy(context, src, destUri);
            }
            inChannel = fis.getChannel();
            outChannel = ((FileOutputStream) os).getChannel();
            // A single transferTo copies the source's full size from offset 0. force(true) then
            // flushes data and metadata before the size check.
            long bytesCopied = inChannel.transferTo(0, inChannel.size(), outChannel);
            outChannel.force(true);

            // A short copy is turned into an exception, so the catch returns false and the caller
            // deletes the row.
            if (bytesCopied != src.length()) {
                Log.e("VideoSaver", "写入大小不匹配");
                throw new IOException("写入大小不匹配");
            }
            return true;
        } catch (Exception e) {
            Log.e("VideoSaver", "文件复制失败", e);
            return false;
        }finally {
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            } catch (IOException e) {
                Log.e("VideoSaver", "通道关闭失败", e);
            }

        }
    }

    // 主保存方法（保持简洁）
    private static boolean saveToMediaStore(Context context, File tempFile) {
        // 1. 文件校验
        if (!validateVideoFile(tempFile)) return false;

        // 2. 构建ContentValues
        ContentValues values = buildVideoContentValues(tempFile);

        // 3. 获取目标Uri
        Uri destUri = getMediaStoreUri(context, values);
        Log.e("VideoSaver uri = ",destUri.toString());

        // 4. 执行文件复制
        boolean copied = copyFileToUri(context, tempFile, destUri);
        // When the copy fails, the inserted row is deleted so the gallery keeps no empty entry.
        if (!copied) context.getContentResolver().delete(destUri, null, null);
        return copied;
    }

    private static String getMimeType(File file) {
        String path = file.getName();
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".ogg")) return "video/ogg";
        return "video/*";
    }

    /**
     * Returns a non-empty file in the external cache directory, named video_<millis> plus the
     * URL's extension. Nothing in this class deletes that file. Throws IOException when the
     * directory cannot be created, the status is not 200, or the content is empty.
     */
    public static File downloadVideo(Context context, String urlStr) throws IOException {
        File tempDir = new File(context.getExternalCacheDir(), "temp_downloads");
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            throw new IOException("无法创建临时目录");
        }

        // The body is written to a unique temporary file first, so a partial download never
        // carries the final name.
        File tempFile = File.createTempFile("dl_", ".tmp", tempDir);
        File finalFile = new File(
                context.getExternalCacheDir(),
                "video_" + System.currentTimeMillis() + getFileExtension(urlStr)
        );

        HttpURLConnection conn = null;
        FileChannel outChannel = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000); // 30秒连接超时
            conn.setReadTimeout(30000);    // 30秒读取超时
            // Identity encoding keeps the body uncompressed, so the bytes written match the served
            // file.
            conn.setRequestProperty("Accept-Encoding", "identity"); // 禁用压缩
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP错误码: " + conn.getResponseCode());
            }

            try (InputStream is = conn.getInputStream()) {
                outChannel = new FileOutputStream(tempFile).getChannel();
                byte[] buffer = new byte[8192];
                int bytesRead;
                // A read may return fewer than 8192 bytes, so only bytesRead bytes are wrapped and
                // written.
                while ((bytesRead = is.read(buffer)) != -1) {
                    outChannel.write(ByteBuffer.wrap(buffer, 0, bytesRead));
                }
                outChannel.force(true);
            }

            // 验证下载文件非空
            if (tempFile.length() == 0) {
                throw new IOException("下载文件为空");
            }

            // 移动到最终文件
            if (!tempFile.renameTo(finalFile)) {
                // 如果重命名失败，使用复制
                try (FileChannel src = new FileInputStream(tempFile).getChannel();
                     FileChannel dest = new FileOutputStream(finalFile).getChannel()) {
                    // Reached when the rename fails; the whole temporary file is copied and synced
                    // instead.
                    src.transferTo(0, src.size(), dest);
                    dest.force(true);
                }
            }

            // 最终验证
            if (!finalFile.exists() || finalFile.length() == 0) {
                throw new IOException("最终文件无效");
            }

            return finalFile;

        } finally {
            if (outChannel != null) outChannel.close();
            if (conn != null) conn.disconnect();
            // Runs on both success and failure. After a successful rename the temporary file no
            // longer exists, so the delete has no effect.
            tempFile.delete(); // 清理临时文件
        }
    }

    // 异常处理（失败时备用方案）
    private static boolean fallbackCopy(Context context, File src, Uri destUri) {
        // Copies the source into the Movies root under its own name only below API 29; Files.copy
        // throws if that name already exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                File outputFile = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MOVIES
                        ),
                        src.getName()
                );

                Files.copy(src.toPath(), outputFile.toPath());
                Log.w("VideoSaver", "使用备用路径保存: " + outputFile.getPath());
                return true;

            } catch (Exception e) {
                Log.e("VideoSaver", "备用方案失败", e);
            }
        }

        // 通知媒体库扫描文件（失败时补救）
        MediaScannerConnection.scanFile(
                context,
                new String[]{src.getAbsolutePath()},
                new String[]{"video/*"},
                (path, uri) -> Log.d("VideoSaver", "手动刷新结果: " + (uri != null))
        );

        // Reached when the direct copy was skipped or threw; the scan request is for the source's
        // cache path.
        return false;
    }

    // 辅助方法
    private static String getFileExtension(String url) {
        // The extension keeps the dot and everything after the last '.' in the last path segment.
        // For example, "v.mp4" gives ".mp4" and "v.mp4?x=1" also gives ".mp4". With no dot the
        // extension is empty.
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no path segments gives a null segment and so an empty extension.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    private static void notifyProgress(BatchSaveCallback callback, int current, int total, String url) {
        mainHandler.post(() -> callback.onProgress(current, total, url));
    }

    private static void notifyError(BatchSaveCallback callback, String error, String url) {
        mainHandler.post(() -> callback.onFailed(error, url));
    }

    private static void notifyCompletion(BatchSaveCallback callback, int successCount, int total) {
        mainHandler.post(() -> {
            // Both branches call onSuccess. For example, 2 of 3 saved produces the counted message
            // with 2 and 3.
            if (successCount == total) {
                callback.onSuccess("所有视频保存成功");
            } else {
                callback.onSuccess(String.format("成功保存 %d/%d 个视频", successCount, total));
            }
        });
    }
}
