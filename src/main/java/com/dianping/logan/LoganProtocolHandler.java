package com.dianping.logan;

/**
 * A log writer: init, open a log file, write lines to it, flush, debug output and the status
 * callback.
 */
interface LoganProtocolHandler {
    void logan_flush();

    void logan_write(int flag, String content, long time, String name, long id, boolean state);

    void logan_open(String content);

    void logan_init(String cachePath, String dirname, int maxFile, String key, String iv);

    void logan_debug(boolean debug);

    void setOnLoganProtocolStatus(OnLoganProtocolStatus callback);
}
