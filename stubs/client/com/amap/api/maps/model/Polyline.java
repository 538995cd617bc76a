// Stand-in for the AMap Polyline (SDK not available): a line through the points of its PolylineOptions.
package com.amap.api.maps.model;

public class Polyline {
	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}
}
