// Stand-in for the Baidu Map SDK (not served by any registry): a marker kept in memory, never drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
}
