// Stand-in for the Baidu Map SDK (not served by any registry): a marker icon, kept but never drawn.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Lets the icon go; the bitmap it was made from stays its caller's. */
	public void recycle() {
		bitmap = null;
	}
}
