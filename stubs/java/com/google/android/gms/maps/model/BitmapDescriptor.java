// Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this
// project; not the real library. A marker icon: it keeps the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The host's part: the drawable resource of this icon. */
	public int getResourceId() {
		return resourceId;
	}
}
