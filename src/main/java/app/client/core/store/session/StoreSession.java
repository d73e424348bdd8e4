package app.client.core.store.session;

import app.session.AccountManager2;
import app.session.StoreInfo;

/**
 * The session's view of the store in use.
 */
public class StoreSession {

    /** Points the shared StoreInfo at the store AccountManager2 now holds. */
    public static void reload() {
        StoreInfo.getInstance(String.valueOf(AccountManager2.getInstance().getStoreId()));
    }
}
