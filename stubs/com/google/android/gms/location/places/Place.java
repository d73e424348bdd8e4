// Stand-in for Google Play services places (play-services-places is not served by any registry): a picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
	CharSequence getAddress();

	LatLng getLatLng();
}
