// Stand-in for the AMap map controller (SDK not available): keeps the markers, circles, polylines and camera the screens set, pans on touch and runs the my-location layer from a LocationSource.
package com.amap.api.maps;

import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final ArrayList<Circle> circles = new ArrayList<Circle>();
	private final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(39.90923, 116.397428);
	private float zoom = 10;
	private OnMapTouchListener touchListener;
	private OnCameraChangeListener cameraListener;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private int myLocationType;
	private boolean myLocationEnabled;
	private Marker myLocationMarker;
	private float lastX, lastY;

	AMap() {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3, Math.min(20, update.zoom));
		}
		if (cameraListener != null) {
			cameraListener.onCameraChange(getCameraPosition());
			cameraListener.onCameraChangeFinish(getCameraPosition());
		}
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options, circles);
		circles.add(c);
		return c;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
		myLocationMarker = null;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** With a LocationSource, true activates it and shows its fixes on the map; false deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		boolean was = myLocationEnabled;
		myLocationEnabled = enabled;
		if (locationSource == null || was == enabled) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					showMyLocation(location);
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	/** 1 = locate mode: the camera follows the first fix. */
	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	private void showMyLocation(Location location) {
		if (!myLocationEnabled) {
			return;
		}
		LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
		if (myLocationMarker == null) {
			// The stored MyLocationStyle and rotate angle never reach this marker, whereas AMap
			// draws the my-location point with the style's icon, accuracy circle and rotation.
			myLocationMarker = addMarker(new MarkerOptions().position(here).anchor(0.5f, 0.5f));
			if (myLocationType == 1) {
				moveCamera(CameraUpdateFactory.changeLatLng(here));
			}
		} else {
			myLocationMarker.setPosition(here);
		}
	}

	/** A drag moves the camera target with the finger (256 px tiles), then the touch listener sees the event. */
	void touch(MotionEvent event) {
		// Only one-finger panning is handled here, while AMap's own view also zooms by pinch and
		// double tap.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			double degPerPx = 360.0 / (256 * Math.pow(2, zoom));
			double lat = target.latitude + (event.getY() - lastY) * degPerPx * Math.cos(Math.toRadians(target.latitude));
			double lng = target.longitude - (event.getX() - lastX) * degPerPx;
			target = new LatLng(Math.max(-85, Math.min(85, lat)), lng);
			lastX = event.getX();
			lastY = event.getY();
			if (cameraListener != null) {
				cameraListener.onCameraChange(getCameraPosition());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (cameraListener != null) {
				cameraListener.onCameraChangeFinish(getCameraPosition());
			}
			break;
		default:
			break;
		}
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	void saveCamera(Bundle out) {
		out.putDouble("amap.lat", target.latitude);
		out.putDouble("amap.lng", target.longitude);
		out.putFloat("amap.zoom", zoom);
	}

	void restoreCamera(Bundle in) {
		if (in.containsKey("amap.lat")) {
			target = new LatLng(in.getDouble("amap.lat"), in.getDouble("amap.lng"));
			zoom = in.getFloat("amap.zoom");
		}
	}
}
