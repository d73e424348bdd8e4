/*
 * Forwards every session getter and setter to the UserSession singleton, so callers reach session
 * state through one lazily created facade that holds no state of its own.
 */
package app.session;

import com.obnovia.srv.cntim.preference.UserSession;

public class CntimFacade {
    private static CntimFacade instance;

    public static CntimFacade getInstance() {
        // There is no locking, so two threads calling this for the first time could each create an
        // instance; the facade keeps no fields, so either one behaves the same.
        if (instance == null) {
            instance = new CntimFacade();
        }
        return instance;
    }
    /**
     * 设置当前sessionFlag
     *
     */
    public void setSessionFlag(int flag) {
        // StoreCache.getStoreInfo reads this value back through getSessionFlag as the store's
        // typeCode.
        UserSession.getInstance().setSessionFlag(flag);
    }

    /**
     * 获得当前sessionFlag
     *
     */
    public int getSessionFlag() {
        return UserSession.getInstance().getSessionFlag();
    }

    /**
     * 设置sessionToken
     */
    public void setSessionToken(String token) {
        UserSession.getInstance().setSessionToken(token);
    }

    /**
     * 获取sessionToken
     */
    public String getSessionToken() {
        return UserSession.getInstance().getSessionToken();
    }

    /**
     * 设置sessionCode
     */
    public void setSessionCode(String code) {
        UserSession.getInstance().setSessionCode(code);
    }

    /**
     * 获取sessionCode
     */
    public String getSessionCode() {
        return UserSession.getInstance().getSessionCode();
    }


    /**
     * There is no matching setter here, so the alias and the id below can only be read through
     * this facade.
     */
    public String getSessionAlias() {
        return UserSession.getInstance().getSessionAlias();
    }

    public String getSessionId() {
        return UserSession.getInstance().getSessionId();
    }

    public void setSessionKey(String key) {
        UserSession.getInstance().setSessionKey(key);
    }

    public String getSessionKey() {
        return UserSession.getInstance().getSessionKey();
    }
    /**
     * 设置当前session的名称
     * */
    public void setSessionName(String name) {
        UserSession.getInstance().setSessionName(name);
    }

    /**
     * 获得当前session的名称
     * */
    public String getSessionName() {
        return UserSession.getInstance().getSessionName();
    }

    /**
     * Write-only through the facade; no getter for the tag is offered here.
     */
    public void setSessionTag(String tag) {
        UserSession.getInstance().setSessionTag(tag);
    }


}
