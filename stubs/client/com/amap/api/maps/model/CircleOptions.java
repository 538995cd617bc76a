// Stand-in for the AMap CircleOptions (SDK not available): centre, radius in metres and colours of a circle to add.
package com.amap.api.maps.model;

import android.graphics.Color;

public class CircleOptions {
	LatLng center;
	double radius;
	int fillColor, strokeColor = Color.BLACK;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}
}
