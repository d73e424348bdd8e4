// Stand-in for Google Play services places (play-services-places is not served by any registry): the
// place picker needs Google Play services, which are missing here, so building its intent fails the
// way the real one does without them, and no place is ever picked.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {
	public static class IntentBuilder {
		public Intent build(Activity activity)
				throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
			throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
		}
	}

	/** null: no picker ran, so the intent holds no place. */
	public static Place getPlace(Intent intent, Context context) {
		return null;
	}
}
