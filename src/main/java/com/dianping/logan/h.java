package com.dianping.logan;

/**
 * A log writer: init, open a log file, write lines to it, flush, debug output and the status
 * callback.
 */
interface h {
    void a();

    void a(int flag, String content, long time, String name, long id, boolean state);

    void a(String content);

    void a(String cachePath, String dirname, int maxFile, String key, String iv);

    void a(boolean debug);

    void a(j callback);
}
