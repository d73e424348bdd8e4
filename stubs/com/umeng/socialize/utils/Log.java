// Stand-in for the Umeng share SDK's log helper, which no registry serves: records nothing.
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) {
    }
}
