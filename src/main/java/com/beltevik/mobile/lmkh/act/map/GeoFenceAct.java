/*
 * Lets the user place and size a circular fence on an AMap map and send it to the server for one
 * carerid. On create it asks the server for the stored fence (dataLoad type 1). disposeMessage
 * then draws that circle, registers a proximity alert and centres the camera, or, when no centre
 * is stored, centres on the device position in the reply. Touching the map redraws the circle at
 * the camera target, and the bigger and smaller buttons resize it in radiusStep metres. The close
 * view sends the current centre and radius (type 0). fenceRadius, mCircle and mlatLng are shared
 * by all these paths: the map keeps a single drawn circle, and mlatLng is the centre that gets
 * saved.
 */
package com.beltevik.mobile.lmkh.act.map;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_Map_Getfence;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

/**
 * Screen for setting the care fence around the map centre. The fence is drawn as one circle whose
 * radius is fenceRadius metres, and it is saved through the server by carerid.
 */
public class GeoFenceAct extends MActivity implements AMapLocationListener,
        AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener {
	/**
	 * The PendingIntent and the receiver's filter both use this action, so alerts raised through
	 * mPendingIntent reach mGeoFenceReceiver.
	 */
	public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
	private AMap mAMap;
	private MapView mMapView;
	
	private Marker mGPSMarker;
	private LocationManagerProxy mLocationManagerProxy;
	private PendingIntent mPendingIntent;
	private Button bigger;
	private Button smaller;
	/**
	 * Both values are in metres, but the server holds whole kilometres: dataLoad divides
	 * fenceRadius by 1000, and map_getfence multiplies the stored value by 1000. For example, 3000
	 * is sent as "3".
	 */
	private int radiusStep = 1000;
	private int fenceRadius = 3000;
	private  Circle mCircle;
	String carerid;
	RelativeLayout close;
	/**
	 * Fence centre that a save sends. It is set by drawCircle or by the device position from the
	 * server. A save before either has run has no centre to send and is ignored.
	 */
	LatLng mlatLng;
	/**
	 * Set once a stored centre arrives, so the device position in the same reply then moves only
	 * the marker and does not replace the stored centre.
	 */
	boolean hasSavedCenter = false;
	@Override
	protected void create(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_geofence);
		HeadLayout headLeyer = (HeadLayout) findViewById(R.id.headLayout);
		headLeyer.setBackBtnVisable();
		headLeyer.setBackTitle("看护范围设置");
		close = (RelativeLayout) findViewById(R.id.close);
		init(savedInstanceState);
		// Read before the fetch below, because that request sends carerid.
		carerid=getIntent().getStringExtra("carerid");
		dataLoad(new int[]{1});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// save the current fence
				dataLoad(new int[]{0});
			}
		});
		bigger = (Button) findViewById(R.id.bigger);
		bigger.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeCircle(0);
			}
		});
		smaller = (Button) findViewById(R.id.smaller);
		smaller.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeCircle(1);
			}
		});
	}
	/**
	 * 
	 * @param type  0:放大 1:缩小
	 */
	private void changeCircle(int type){
		// Before any circle exists, the buttons do nothing and the radius stays unchanged.
		if(mCircle != null){
			switch (type) {
			case 0:
				// For example, 3000 becomes 4000; shrinking from 2000 gives 1000, which then
				// stays.
				fenceRadius += radiusStep;
				break;
			case 1:
				// The radius never shrinks below one step.
				if (fenceRadius > radiusStep)
					fenceRadius -= radiusStep;
				break;

			default:
				break;
			}
			// The centre is read before the old circle is removed, so a resize keeps the same
			// centre and mlatLng does not need to change.
			LatLng latLng_org = mCircle.getCenter();
			mCircle.remove();
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(latLng_org)
					.radius(fenceRadius).fillColor(Color.argb(180, 224, 171, 10))
					.strokeColor(Color.RED);
			mCircle = mAMap.addCircle(circleOptions);
			
		}
	}
	/**
	 * 初始化AMap对象
	 */
	private void init(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate before getMap. Its lifecycle is also forwarded in
		// onResume, onPause and onDestroy.
		mMapView.onCreate(savedInstanceState);// 必须要写
		mAMap = mMapView.getMap();
		mAMap.setOnMapTouchListener(this);
		mAMap.setOnCameraChangeListener(this);
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(13));

		IntentFilter fliter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GEOFENCE_BROADCAST_ACTION);
		// The filter takes connectivity changes as well as fence broadcasts. onReceive acts only
		// on the fence action.
		registerReceiver(mGeoFenceReceiver, fliter);

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
        // This one PendingIntent is passed to every add and remove of the alert, so a removal
        // matches the alert that was added.
        mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, intent, 0);
		// Updates with interval 2000 and distance 15 are delivered to
		// onLocationChanged(AMapLocation), which leaves them unhandled here.
		mLocationManagerProxy.requestLocationData(
				"lbs", 2000, 15, this);
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.location_marker)))
				.anchor(0.5f, 0.5f);
		// The marker is added without a position. It is placed when a map_getfence reply carries
		// the device lat and lng.
		mGPSMarker = mAMap.addMarker(markOptions);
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

	@Override
	public void onLocationChanged(AMapLocation location) {
	}

	private void updateLocation(double latitude, double longtitude) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and the proxy are set up once in create, so they are released here. The
		// fence alert and updates are removed before the proxy is destroyed, because they are
		// registered through it.
		mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
		unregisterReceiver(mGeoFenceReceiver);
		mMapView.onDestroy();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Only one alert is kept, so the old one is removed before the new one is added. The alert
		// radius here is fixed at 3000 m, while the drawn circle uses fenceRadius.
		mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
		if(mCircle != null){
			mCircle.remove();
		}
		// The second-to-last argument is passed through unchanged, with the same value the stored
		// fence uses.
		mLocationManagerProxy.addGeoFenceAlert(latLng.latitude,
		latLng.longitude, 3000, 118719488, mPendingIntent);
		drawCircle(latLng, true);
	}
	
	private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts also arrive here and fall through without any action.
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                int status = bundle.getInt("status");
                
            }
        }
    };
	@Override
	public void disposeMessage(Son son) throws Exception {
		// Each reply is routed by son.metod. A reply matches at most one of the three method
		// names.
		if (son.metod.equals("map_modifyfence")) {
			Data_Result sondata = (Data_Result) son.build;
			Toast.makeText(this,sondata.msg, Toast.LENGTH_SHORT).show();
		}
		// A successful or failed delete both clear the local alert and circle. The server message
		// is shown either way.
		if (son.metod.equals("map_deletefence")) {
			Data_Result sondata = (Data_Result) son.build;
			Toast.makeText(this,sondata.msg, Toast.LENGTH_SHORT).show();
			mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
			if(mCircle != null){
				mCircle.remove();
			}
		}
		if (son.metod.equals("map_getfence")) {
			// The old alert and circle are cleared first, so only the stored fence remains after
			// the reply is applied.
			mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
			if(mCircle != null){
				mCircle.remove();
			}
			Data_Map_Getfence sondata = (Data_Map_Getfence) son.build;
			// An empty centre latitude means no fence is stored. In that case the circle is drawn
			// at the device position below.
			if(!sondata.monitor_center_lat.equals("")){
				// monitor_radius is in kilometres. For example, "2" gives an alert radius of 2000
				// m, and fenceRadius becomes 2000.
				mLocationManagerProxy.addGeoFenceAlert(Double.parseDouble(sondata.monitor_center_lat), Double.parseDouble(sondata.monitor_center_lng), 1000*Float.parseFloat(sondata.monitor_radius), 
						118719488, mPendingIntent);
				LatLng latLng = new LatLng(Double.parseDouble(sondata.monitor_center_lat), Double.parseDouble(sondata.monitor_center_lng));
				fenceRadius = Integer.parseInt(sondata.monitor_radius)*1000;
				drawCircle(latLng, false);
				// Set after drawCircle, which has already made the stored centre mlatLng.
				hasSavedCenter = true;
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
			
			// The device marker moves whenever a position is present. The camera and circle follow
			// it only when no stored centre was applied above.
			if(sondata.lat!=null){
			LatLng position = new LatLng(Double.parseDouble(sondata.lat),Double.parseDouble(sondata.lng));
			mGPSMarker.setPosition(position);
			if(!hasSavedCenter){
				mlatLng = position;
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
				LatLng latLng = new LatLng(Double.parseDouble(sondata.lat), Double.parseDouble(sondata.lng));
				drawCircle(latLng, false);
			}
			}
		}
	}
	@Override
	public void dataLoad(int[] types) {
		// Types: 0 saves the fence, 1 fetches it, 2 deletes it. A save before a centre is known
		// is ignored.
		if (types[0] == 0 && mlatLng != null) {
			// Coordinates are sent as decimal strings. The radius is sent in kilometres by integer
			// division, so a fenceRadius of 4000 is sent as "4".
			loadData(new Updateone[]{new Updateone2jsonc("map_modifyfence",
					new String[][] {{"methodId", "map_modifyfence"}, 
							{"user_name",F.getUserInfo(this).getFamily_no()},
							{"password",F.getUserInfo(this).getPassword()},
							{"carerid",carerid},
							{"lng",mlatLng.longitude+""},
							{"lat",mlatLng.latitude+""},
							{"radius",Integer.toString(fenceRadius/1000)},
							})});
		}
		if (types[0] == 1) {
			loadData(new Updateone[]{new Updateone2jsonc("map_getfence",
					new String[][] {{"methodId", "map_getfence"}, 
							{"user_name",F.getUserInfo(this).getFamily_no()},
							{"password",F.getUserInfo(this).getPassword()},
							{"carerid",carerid},
							})});
		}
		if (types[0] == 2) {
			loadData(new Updateone[]{new Updateone2jsonc("map_deletefence",
					new String[][] {{"methodId", "map_deletefence"}, 
							{"user_name",F.getUserInfo(this).getFamily_no()},
							{"password",F.getUserInfo(this).getPassword()},
							{"carerid",carerid},
							})});
		}
		
	}
	@Override
	public void onCameraChange(CameraPosition position) {
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		
	}
	@Override
	public void onTouch(MotionEvent event) {
		 // Any touch on the map redraws the circle at the current camera target, so the fence
		 // follows the map centre as the user drags. That target also becomes the centre to save.
		 LatLng latLng = mAMap.getCameraPosition().target;
		 drawCircle(latLng, true);
	}
	/**
	 * Replaces the single fence circle with one of radius fenceRadius at latLng, and records latLng
	 * as the centre to save. A null latLng leaves everything unchanged.
	 */
	private void drawCircle(LatLng latLng,boolean needUpdate){
		if(latLng != null){
			if(mCircle != null){
				mCircle.remove();
			}
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(latLng)
					.radius(fenceRadius).fillColor(Color.argb(180, 224, 171, 10))
					.strokeColor(Color.RED);
			mCircle = mAMap.addCircle(circleOptions);
			mlatLng = latLng;
			
		}
	}
	
}
