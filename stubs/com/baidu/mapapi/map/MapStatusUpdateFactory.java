// Stand-in for the Baidu Map SDK (not served by any registry): makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	static final float MIN_ZOOM = 4f;
	static final float MAX_ZOOM = 21f;

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, Float.NaN, 0f);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, 0f);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, Float.NaN, 1f);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, Float.NaN, -1f);
	}
}
