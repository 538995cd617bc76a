// Stand-in for the AMap UiSettings (SDK not available): keeps the map's control switches.
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		// Only stored; unlike AMap, no my-location button appears.
		myLocationButtonEnabled = enabled;
	}
}
