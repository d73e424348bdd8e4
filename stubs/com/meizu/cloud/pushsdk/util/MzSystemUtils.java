// Stand-in for the Meizu push SDK, which no registry serves: tells whether the device is made by
// Meizu.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class MzSystemUtils {
    public static boolean isBrandMeizu(Context context) {
        return Build.BRAND.toLowerCase(Locale.ENGLISH).contains("meizu")
                || Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("meizu");
    }
}
