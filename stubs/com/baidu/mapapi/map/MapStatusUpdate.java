// Stand-in for the Baidu Map SDK (not served by any registry): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	/** target null keeps the centre; zoom NaN keeps the zoom, then zoomBy is added. */
	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		float newZoom = (Float.isNaN(zoom) ? status.zoom : zoom) + zoomBy;
		newZoom = Math.max(MapStatusUpdateFactory.MIN_ZOOM, Math.min(MapStatusUpdateFactory.MAX_ZOOM, newZoom));
		return new MapStatus(target != null ? target : status.target, newZoom);
	}
}
