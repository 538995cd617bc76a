/*
 * Background service that keeps requesting location fixes while it runs and writes each one as
 * text into F.latitude and F.longitude. ServerRun is true from onCreate to onDestroy, so other
 * code can check whether the service is running.
 */
package com.beltevik.mobile.lmkh.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.beltevik.mobile.lmkh.F;

/**
 * 定位服务: 运行期间不断定位, 最新位置存入 F.longitude / F.latitude (首页请求带上 lng/lat 上报).
 */
public class LocationService extends Service implements AMapLocationListener {
	public static boolean ServerRun = false;
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ServerRun = true;
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests fixes from provider "lbs" at a 60 000 ms interval, delivered to this service as
		// the listener.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 10, this);
	}

	@Override
	public void onDestroy() {
		// Updates are removed before the proxy is destroyed, and only then is the flag cleared.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
		ServerRun = false;
		super.onDestroy();
	}

	/**
	 * Only this callback stores a fix; the plain Location callback and the provider callbacks do
	 * nothing. The fields keep the last fix, or "0" before the first one.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		F.latitude = String.valueOf(location.getLatitude());
		F.longitude = String.valueOf(location.getLongitude());
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
