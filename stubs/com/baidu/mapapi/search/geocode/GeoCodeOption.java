// Stand-in for the Baidu Map search SDK (not served by any registry): what to geocode.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String address;

	/** The known places all lie in one city. */
	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
