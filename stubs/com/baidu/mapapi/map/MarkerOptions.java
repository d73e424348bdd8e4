// Stand-in for the Baidu Map SDK (not served by any registry): what a marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Nothing is drawn, so where the icon hangs from its point does not matter. */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		return marker;
	}
}
