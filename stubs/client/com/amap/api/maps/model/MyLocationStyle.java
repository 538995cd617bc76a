// Stand-in for the AMap MyLocationStyle (SDK not available): icon and accuracy-circle colours of the my-location layer.
package com.amap.api.maps.model;

public class MyLocationStyle {
	/**
	 * Never applied here; AMap draws its my-location point with these settings.
	 */
	private BitmapDescriptor icon;
	private int strokeColor, radiusFillColor;
	private float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
