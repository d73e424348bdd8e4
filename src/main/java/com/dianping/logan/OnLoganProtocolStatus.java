package com.dianping.logan;

/**
 * Told the status of a log command: cmd names the command, code is its result (negative for a
 * failure).
 */
public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
