// Stand-in for the AMap PolylineOptions (SDK not available): colour and points of a line to add.
package com.amap.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;

public class PolylineOptions {
	int color = Color.BLACK;
	ArrayList<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}
}
