package com.dianping.logan;

/**
 * Every call is forwarded to the delegate in a; while a is null, all calls except init and setting
 * the callback do nothing.
 */
class g_2 implements h {

    private static volatile g_2 d;

    private boolean b;
    private h a;
    private j c;

    private g_2() {
    }

    /**
     * Lazy singleton with double-checked locking; d must stay volatile so no thread sees a partly
     * built instance.
     */
    static g_2 b() {
        if (d == null) {
            synchronized(g_2.class) {
                if (d == null) {
                    d = new g_2();
                }
            }
        }
        return d;
    }

    @Override
    public void a() {
        if (a!=null) a.a();
    }

    @Override
    public void a(int flag, String content, long time, String name, long id, boolean state) {
        if (a!=null) a.a(flag, content, time, name, id, state);
    }

    @Override
    public void a(String content) {
        if (a!=null) a.a(content);
    }

    @Override
    public void a(final String cachePath, final String dirname, final int maxFile, final String key, final String iv) {
        // Init succeeds at most once, and an early return leaves b false so a later call can
        // retry.
        if (b) return;
        // Only delegate when the native protocol is available
        if (!CLoganProtocol.b()) {
            a = null;
            return;
        }
        a = CLoganProtocol.c();
        // The callback is handed over only here, so one set after a successful init is only stored
        // in c.
        a.a(c);
        a.a(cachePath, dirname, maxFile, key, iv);
        b = true;
    }

    @Override
    public void a(boolean debug) {
        if (a!=null) a.a(debug);
    }

    @Override
    public void a(j callback) {
        this.c = callback;
    }
}
