package com.dianping.logan;

/**
 * Every call is forwarded to the delegate in mCurProtocol; while it is null, all calls except init and setting
 * the callback do nothing.
 */
class LoganProtocol implements LoganProtocolHandler {

    private static volatile LoganProtocol sLoganProtocol;

    private boolean mIsInit;
    private LoganProtocolHandler mCurProtocol;
    private OnLoganProtocolStatus mLoganProtocolStatus;

    private LoganProtocol() {
    }

    /**
     * Lazy singleton with double-checked locking; sLoganProtocol must stay volatile so no thread sees a partly
     * built instance.
     */
    static LoganProtocol newInstance() {
        if (sLoganProtocol == null) {
            synchronized(LoganProtocol.class) {
                if (sLoganProtocol == null) {
                    sLoganProtocol = new LoganProtocol();
                }
            }
        }
        return sLoganProtocol;
    }

    @Override
    public void logan_flush() {
        if (mCurProtocol!=null) mCurProtocol.logan_flush();
    }

    @Override
    public void logan_write(int flag, String content, long time, String name, long id, boolean state) {
        if (mCurProtocol!=null) mCurProtocol.logan_write(flag, content, time, name, id, state);
    }

    @Override
    public void logan_open(String content) {
        if (mCurProtocol!=null) mCurProtocol.logan_open(content);
    }

    @Override
    public void logan_init(final String cachePath, final String dirname, final int maxFile, final String key, final String iv) {
        // Init succeeds at most once, and an early return leaves mIsInit false so a later call can
        // retry.
        if (mIsInit) return;
        // Only delegate when the native protocol is available
        if (!CLoganProtocol.isCloganSuccess()) {
            mCurProtocol = null;
            return;
        }
        mCurProtocol = CLoganProtocol.newInstance();
        // The callback is handed over only here, so one set after a successful init is only stored
        // in mLoganProtocolStatus.
        mCurProtocol.setOnLoganProtocolStatus(mLoganProtocolStatus);
        mCurProtocol.logan_init(cachePath, dirname, maxFile, key, iv);
        mIsInit = true;
    }

    @Override
    public void logan_debug(boolean debug) {
        if (mCurProtocol!=null) mCurProtocol.logan_debug(debug);
    }

    @Override
    public void setOnLoganProtocolStatus(OnLoganProtocolStatus callback) {
        this.mLoganProtocolStatus = callback;
    }
}
