// Stand-in for the AMap Circle (SDK not available): a circle on the map; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.Collection;

public class Circle {
	private final CircleOptions options;
	private final Collection<Circle> onMap;

	public Circle(CircleOptions options, Collection<Circle> onMap) {
		this.options = options;
		this.onMap = onMap;
	}

	public LatLng getCenter() {
		return options.center;
	}

	public void remove() {
		onMap.remove(this);
	}
}
