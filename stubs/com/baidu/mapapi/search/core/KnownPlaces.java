// Stand-in for the Baidu Map search SDK (not served by any registry): the few places the stand-in
// geocoder and place search know, around the default location of the location stand-in.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class KnownPlaces {
	private static final Object[][] PLACES = {
			{"市民中心", "广东省深圳市福田区福中三路2012号", 22.5431, 114.0579},
			{"会展中心", "广东省深圳市福田区福华三路111号", 22.5370, 114.0590},
			{"莲花山公园", "广东省深圳市福田区红荔路6030号", 22.5560, 114.0620},
			{"深圳图书馆", "广东省深圳市福田区福中一路2001号", 22.5475, 114.0640},
			{"华强北商业街", "广东省深圳市福田区华强北路", 22.5460, 114.0880},
			{"深圳北站", "广东省深圳市龙华区致远中路", 22.6100, 114.0300},
			{"深圳湾公园", "广东省深圳市南山区滨海大道", 22.5160, 113.9520},
	};

	private KnownPlaces() {
	}

	private static PoiInfo place(Object[] row) {
		PoiInfo info = new PoiInfo();
		info.name = (String) row[0];
		info.address = (String) row[1];
		info.location = new LatLng((Double) row[2], (Double) row[3]);
		return info;
	}

	/** The places whose name or address contains the keyword, or whose address the keyword contains. */
	public static ArrayList<PoiInfo> search(String keyword) {
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		if (keyword == null || keyword.isEmpty()) {
			return found;
		}
		for (Object[] row : PLACES) {
			String name = (String) row[0];
			String address = (String) row[1];
			if (name.contains(keyword) || address.contains(keyword) || keyword.contains(address)) {
				found.add(place(row));
			}
		}
		return found;
	}

	/** The known places, nearest to the point first. */
	public static List<PoiInfo> nearest(LatLng point) {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		for (Object[] row : PLACES) {
			places.add(place(row));
		}
		places.sort((a, b) -> Double.compare(distance(point, a.location), distance(point, b.location)));
		return places;
	}

	private static double distance(LatLng a, LatLng b) {
		double dLat = a.latitude - b.latitude;
		double dLng = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude));
		return dLat * dLat + dLng * dLng;
	}
}
