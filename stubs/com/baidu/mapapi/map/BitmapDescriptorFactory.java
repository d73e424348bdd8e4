// Stand-in for the Baidu Map SDK (not served by any registry): makes marker icons.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/** An icon from a drawable resource: nothing is drawn, so the image is not loaded. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null);
	}
}
