package com.dianping.logan;

import java.io.File;

/**
 * Sends one log file somewhere; finish() is called when sending is done.
 */
public abstract class SendLogRunnable {
    public abstract void sendLog(File logFile);

    /** Nothing waits for a send to end here, so finishing needs no further step. */
    public void finish() {
    }
}
