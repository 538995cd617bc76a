// Stand-in for the AMap Marker (SDK not available): a marker on the map, made from MarkerOptions, that can be moved.
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions options;
	private LatLng position;

	public Marker(MarkerOptions options) {
		this.options = options;
		position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
