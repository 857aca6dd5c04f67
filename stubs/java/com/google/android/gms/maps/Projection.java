// Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this
// project; not the real library. It draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	/** No screen is drawn: the region spans 360 / 2^zoom degrees around the camera target. */
	public VisibleRegion getVisibleRegion() {
		double half = 180 / Math.pow(2, camera.zoom);
		LatLng target = camera.target;
		return new VisibleRegion(new LatLngBounds(
				new LatLng(Math.max(-90, target.latitude - half), target.longitude - half),
				new LatLng(Math.min(90, target.latitude + half), target.longitude + half)));
	}
}
