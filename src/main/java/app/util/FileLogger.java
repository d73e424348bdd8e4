package app.util;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;

public class FileLogger {

	public static final String TAG = "LogUtil";
	public static final boolean ENABLED = true;

	public static FileHandler logHandler;

	// 表示 SD 卡是否可读写
	static boolean sdCardWritable;
	static boolean sdCardReadable;
	/**
	 * Read once when the class loads, so later mount or unmount changes are not seen by
	 * writeToFile.
	 */
	static String storageState = Environment.getExternalStorageState();

	/**
	 * 创建文件夹和日志文件，并写入相应日志
	 */
	public static void writeToFile(String title, String content) {
		Log.e("3", title + content);
		// An empty title becomes "Log". The month and day in MM月dd日 form are appended with no
		// separator.
		String filename = (TextUtils.isEmpty(title) ? "Log" : title);
		long currentDay = DateUtil.getLocalDayStartMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
		filename = filename + sdf.format(currentDay);
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			sdCardWritable = true;
			sdCardReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			sdCardReadable = true;
			sdCardWritable = false;
		} else {
			sdCardWritable = false;
			sdCardReadable = false;
		}
		// The directory path is fixed and does not come from Environment.
		File mFile = new File("/sdcard/日志");
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			// 判断是否有SD卡
			if (!mFile.exists()) {// 判断文件夹是否存在，不存在则新建
				android.util.Log.d("Dir created ", "Dir created ");
				mFile.mkdirs();
			}
			File myFile = new File("/sdcard/日志/" + filename + ".txt");// 新建文件
			if (!myFile.exists()) {// 判断文件是否存在
				try {
					android.util.Log.d("File created ", "File created ");
					myFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 往文件中追加内容
			BufferedWriter output = null;
			try {
				// Opens in append mode. IO failures are printed and otherwise ignored.
				output = new BufferedWriter(new FileWriter(myFile, true));
				// Each entry gets "\n" plus newLine(), so entries are separated by a blank line.
				output.write(content + "\n");
				output.newLine();
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static int debug(String msg) {
		return android.util.Log.d(TAG, msg);
	}
	
	/**
	 * An empty tag logs under TAG as "tag:msg"; otherwise the given tag is used directly.
	 */
	public static int logTagged(String tag, String msg) {
		if (TextUtils.isEmpty(tag)) {
			return log(tag, msg, (false));
		} else {
			return log(tag, msg, (true));
		}
	}

	public static int info(String msg) {
		return android.util.Log.i(TAG, msg);
	}

	public static int warn(String msg) {
		return android.util.Log.w(TAG, msg);
	}

	public static int debugWithTag(String tag, String msg) {
		return android.util.Log.d(TAG, tag + ":" + msg);
	}

	public static int errorWithTag(String tag, String msg) {
		return android.util.Log.e(TAG, tag + ":" + msg);
	}

	public static int e(String tag, String msg) {
		return errorWithTag(tag, msg);
	}

	public static void errorAndWriteFile(String tag, String msg) {
		android.util.Log.e(tag, msg);
		logWithLevel(tag + " " + msg, 4);
	}

	public static int error(String msg) {

		return android.util.Log.e(TAG, msg);
	}

	public static int verbose(String msg) {
		return android.util.Log.d(TAG, msg);
	}

	public static int log(String tag, String msg, boolean override) {
		return override ? android.util.Log.d(tag, msg) : android.util.Log.d(TAG, tag + ":" + msg);
	}

	/**
	 * The level is used only as the tag text of the imported Log, e.g. 4 gives "4".
	 */
	public static void logWithLevel(String msg, int level) {
		Log.e("" + level, msg);
	}

	public static int errorThrowable(Throwable tr) {
		return android.util.Log.e(TAG, "", tr);
	}

	public static int errorWithThrowable(String msg, Throwable tr) {
		return android.util.Log.e(TAG, msg, tr);
	}
}
