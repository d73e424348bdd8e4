// Stand-in for the Baidu Location SDK (not served by any registry): one position fix.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
