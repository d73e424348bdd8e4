/*
 * Keeps one Android Context in a static field, which each newly constructed instance overwrites.
 */
package app.session;

import android.content.Context;

public class ApplicationContextHolder {
    public static Context context;

    public ApplicationContextHolder(Context context) {
        ApplicationContextHolder.context = context;
    }
}
