// Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this
// project; not the real library.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The host's part: the icon the marker was given (null for the default one). */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
