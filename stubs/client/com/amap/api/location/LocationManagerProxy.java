// Stand-in for the AMap location device (SDK not available): hands location requests on to Android's LocationManager ("lbs" = the network and GPS providers that exist) and sends geo-fence PendingIntents (int extra "status": 1 entered, 0 left) when a fix crosses a fence.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final HashMap<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();
	private final ArrayList<Fence> fences = new ArrayList<Fence>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Relay relay = new Relay(listener);
		relays.put(listener, relay);
		List<String> existing = manager.getAllProviders();
		String[] wanted = "lbs".equals(provider)
				? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { provider };
		for (String p : wanted) {
			if (existing.contains(p)) {
				manager.requestLocationUpdates(p, minTime, minDistance, relay, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Relay relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	public void destroy() {
		for (Relay relay : relays.values()) {
			manager.removeUpdates(relay);
		}
		relays.clear();
		fences.clear();
	}

	/** expiration in ms, -1 = never. */
	public void addGeoFenceAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
		fences.add(new Fence(latitude, longitude, radius,
				expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration, intent));
	}

	public void removeGeoFenceAlert(PendingIntent intent) {
		Iterator<Fence> it = fences.iterator();
		while (it.hasNext()) {
			if (it.next().intent.equals(intent)) {
				it.remove();
			}
		}
	}

	private void checkFences(Location l) {
		long now = SystemClock.elapsedRealtime();
		float[] d = new float[1];
		Iterator<Fence> it = fences.iterator();
		while (it.hasNext()) {
			Fence f = it.next();
			if (now > f.expires) {
				it.remove();
				continue;
			}
			Location.distanceBetween(f.latitude, f.longitude, l.getLatitude(), l.getLongitude(), d);
			boolean inside = d[0] <= f.radius;
			if (inside != f.inside) {
				f.inside = inside;
				try {
					f.intent.send(context, 0, new Intent().putExtra("status", inside ? 1 : 0));
				} catch (PendingIntent.CanceledException e) {
					it.remove();
				}
			}
		}
	}

	private static class Fence {
		final double latitude, longitude;
		final float radius;
		final long expires;
		final PendingIntent intent;
		boolean inside;

		Fence(double latitude, double longitude, float radius, long expires, PendingIntent intent) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.expires = expires;
			this.intent = intent;
		}
	}

	private class Relay implements LocationListener {
		private final AMapLocationListener listener;

		Relay(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			checkFences(location);
			listener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}
	}
}
