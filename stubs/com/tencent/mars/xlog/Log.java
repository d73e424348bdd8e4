// Stand-in for Tencent mars xlog, which no registry serves: there is no native log file, so a
// line goes to the Android log only while console output is open, and is otherwise dropped.
package com.tencent.mars.xlog;

public class Log {
    public interface LogImp {
    }

    private static boolean consoleLogOpen = true;

    public static void setLogImp(LogImp imp) {
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
    }

    public static void e(String tag, String msg) {
        if (consoleLogOpen) {
            android.util.Log.e(tag, msg);
        }
    }
}
