// Stand-in for the Baidu Map SDK (not served by any registry): nothing to initialise, maps draw nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
