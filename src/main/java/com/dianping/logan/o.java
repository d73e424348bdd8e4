package com.dianping.logan;

import java.io.File;

/**
 * Sends one log file somewhere; a() is called when sending is done.
 */
public abstract class o {
    public abstract void a(File logFile);

    /** Nothing waits for a send to end here, so finishing needs no further step. */
    public void a() {
    }
}
