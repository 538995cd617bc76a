// Stand-in for the AMap CameraPosition (SDK not available): the point the map camera looks at.
package com.amap.api.maps.model;

public class CameraPosition {
	/**
	 * Only the target here; AMap's CameraPosition also carries zoom, tilt and bearing.
	 */
	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
