/*
 * Stores a Context statically; each new instance overwrites the shared value.
 */
package app.session;

import android.content.Context;

public class ContextHolder {
    public static Context context;

    public ContextHolder(Context context) {
        ContextHolder.context = context;
    }
}
