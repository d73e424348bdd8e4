// Stand-in for the Baidu Location SDK (not served by any registry): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** The stand-in has no GPS of its own: the position always comes from its setting. */
	public void setOpenGps(boolean openGps) {
	}

	/** The set position is reported as given, whatever the coordinate type. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 the client gives one fix per start or request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
	}
}
