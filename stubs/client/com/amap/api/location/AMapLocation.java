// Stand-in for the AMap location fix (SDK not available): an android.location.Location handed on by LocationManagerProxy.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	AMapLocation(Location l) {
		super(l);
	}
}
