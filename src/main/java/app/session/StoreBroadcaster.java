/*
 * Sends app broadcasts through a static Context, adding a store id extra when one is given. The
 * context field is static, so setContext on the singleton sets it for every caller.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

import app.util.StringUtils2;

/**
 * 发送广播，可附带store_id
 */
public class StoreBroadcaster {
    private static StoreBroadcaster instance;
    private static Context context;

    public static StoreBroadcaster getInstance() {
        if (instance == null) {
            instance = new StoreBroadcaster();
        }
        return instance;
    }

    public void setContext(Context context) {
        StoreBroadcaster.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void sendStoreBroadcast(String action, String storeId) {
        // Until setContext supplies a context, the call does nothing and raises no error.
        if (context != null) {
            Intent intent = new Intent(action);
            // A null or empty id is left out, so receivers find no "store_id" extra rather than an
            // empty one.
            if (!StringUtils2.isEmptyOrNull(storeId)) {
                intent.putExtra("store_id", storeId);
            }
            context.sendBroadcast(intent);
        }
    }

}
