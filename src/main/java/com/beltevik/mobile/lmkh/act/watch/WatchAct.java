/*
 * Shows where another user is and where they have been on an AMap map, for the user whose id comes
 * in the "carerid" extra. create wires the tabs, the header button and the fence button, and each
 * action calls dataLoad with a one-element code that sends one named request through loadData.
 * Replies come back to disposeMessage, which switches on son.metod to move the camera, place the
 * position marker, draw numbered footprint markers and a polyline, fill in the profile, or close
 * the screen. mapView must get every activity lifecycle call, and init must run before anything
 * touches aMap.
 */
package com.beltevik.mobile.lmkh.act.watch;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.mdx.mobile.InitConfig;
import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.map.GeoFenceAct;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.jsonclass.Data_GetUserInfoByFamilyNo;
import com.beltevik.mobile.lmkh.jsonclass.Data_Map_Getfence;
import com.beltevik.mobile.lmkh.jsonclass.Data_Map_Searchfootprint;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.DateValidate;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.ArrayList;

public class WatchAct extends MActivity implements LocationSource,
        AMapLocationListener {
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    private LocationManagerProxy mAMapLocationManager;
    private AMap aMap;
    private Marker marker;
    RelativeLayout setwatch;
    private MapView mapView;
    HeadLayout headview;
    /**
     * Id of the watched user, read from the intent in create and sent with every request in
     * dataLoad and passed to GeoFenceAct.
     */
    String carerid;
    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.frame_watch);
        watch_top=(RadioGroup) findViewById(R.id.watch_top);
        mapView = (MapView) findViewById(R.id.watch_map);
        setwatch=(RelativeLayout) findViewById(R.id.setwatch);
        iv_banner= (ImageView) findViewById(R.id.iv_banner);
        // The MapView needs onCreate before init calls getMap, and init must run before aMap is
        // used by the tab listener and the marker added below.
        mapView.onCreate(savedInstanceState);
        init();
        headview = (HeadLayout) findViewById(R.id.headLayout);
        headview.setBackBtnVisable();
        headview.setRightText("取消看护");
        // Opens a confirm dialog; only its confirm button sends request 3 (deletecare), whose
        // reply may finish the activity.
        headview.setRightOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ErrorDialogForRegister(
                        WatchAct.this);
                InitConfig.ErrMsg errMsg = new InitConfig.ErrMsg();
                dialog.create();
                errMsg.type = 1;
                errMsg.msg = "是否取消看护？";
                dialog.setMsg(errMsg);
                dialog.setSureBt("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataLoad(new int[]{3});
                    }
                });
                dialog.show();
            }
        });
        // Read before dataLoad(4) because that request and all later ones include carerid.
        carerid = getIntent().getStringExtra("carerid");
        dataLoad(new int[]{4});
        // Base icon for numbered footprint markers; addmarker copies it for each point, so it must
        // be loaded before a footprint reply arrives.
        bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.site_poi_blank_u);
        watch_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clear removes every marker and polyline, including mGPSMarker, so the
                // current-position branch adds a fresh marker before asking for request 2, whose
                // reply moves that marker.
                aMap.clear();
                if (checkedId == R.id.nowpostion) {// 当前位置
                    MarkerOptions markOptions=new MarkerOptions();
                    markOptions.icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(
                                    getResources(), R.drawable.location_marker)))
                            .anchor(0.5f, 0.5f);
                    mGPSMarker=aMap.addMarker(markOptions);
                    dataLoad(new int[]{2});
                } else if (checkedId == R.id.todayfootprint) {// 今日足迹
                    // new int[1] holds {0}, which dataLoad maps to today's footprint.
                    dataLoad(new int[1]);
                } else if(checkedId == R.id.yestdayfootprint){// 昨日足迹
                    dataLoad(new int[]{1});
                }
            }
        });
        setwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WatchAct.this, GeoFenceAct.class);
                intent.putExtra("carerid", carerid);
                startActivity(intent);
            }
        });
        // The screen opens on the current-position view: a marker is added here and request 2
        // below supplies its position.
        MarkerOptions markOptions=new MarkerOptions();
        Bitmap icon = BitmapFactory.decodeResource(
                getResources(), R.drawable.location_marker);
        markOptions.icon(BitmapDescriptorFactory
                .fromBitmap(icon)).anchor(0.5f, 0.5f);
        mGPSMarker=aMap.addMarker(markOptions);
        // Portrait and banner images from the user-info reply are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        dataLoad(new int[]{2});
    }
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private RadioGroup watch_top;
    private Bitmap bm;
    private Marker mGPSMarker;
    private Circle mCircle;
    private ImageView iv_banner;
    Canvas canvas = null;
    /**
     * 移动地图到指定坐标
     */
    private void moveToLocation(double lat, double lng) {
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng), 15);
        aMap.moveCamera(cu);
    }
    @Override
    public void disposeMessage(Son son) throws Exception {
        if (son.metod.equals("map_searchfootprint")) {
            Data_Map_Searchfootprint sondata = (Data_Map_Searchfootprint) son.build;
            // Only the first point moves the camera; with an empty list the camera stays put and
            // addmarker adds no markers.
            for (int i = 0; i < sondata.pointlist.size(); i++) {
                if (i == 0) {
                    moveToLocation(Double.parseDouble(sondata.pointlist.get(0).lat), Double.parseDouble(sondata.pointlist.get(0).lng));
                }
            }
            addmarker(sondata.pointlist);
            addPolyline(sondata.pointlist);
        }
        if (son.metod.equals("map_getfence")) {
            Data_Map_Getfence sondata = (Data_Map_Getfence) son.build;
            // A reply with a null lat leaves the camera and marker unchanged.
            if(null!=sondata.lat){
                LatLng position = new LatLng(Double.parseDouble(sondata.lat), Double.parseDouble(sondata.lng));
                // First recenters at the current zoom, then sets zoom 15, so the view ends
                // centered at level 15.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                mGPSMarker.setPosition(position);
            }
        }
        if (son.metod.equals("deletecare")) {
            Data_Result sondata = (Data_Result) son.build;
            // The toast below shows the server message whether or not the delete succeeded.
            if(sondata.done.equals("true")){
                finish();
            }
            Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
        }
        if (son.metod.equals("getUserInfoByFamilyNo")){//获取对方个人信息
            Data_GetUserInfoByFamilyNo sondata=(Data_GetUserInfoByFamilyNo) son.build;
            if(sondata.done.equals("true")){
                // For an offline user the last update time is shown, since the marker position may
                // be old.
                if(sondata.is_online.equals("离线")){
                    Toast.makeText(this, "对方离线 当前位置为"+ sondata.last_update_time+ "前" , Toast.LENGTH_LONG).show();
                }
                if (DateValidate.isNotEmpty(sondata.portrait)) {
                    imageLoader.displayImage(sondata.portrait, (ImageView) findViewById(R.id.portrait), options);
                }if (DateValidate.isNotEmpty(sondata.background_image)) {
                    imageLoader.displayImage(sondata.background_image, iv_banner, options);
                }
                // The other user's nickname becomes the header title.
                headview.setBackTitle(sondata.nick_name);
            }else{
                Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void dataLoad(int[] types) {
        if (types[0] == 0) {
            loadData(new Updateone[]{new Updateone2jsonc("map_searchfootprint",
                    new String[][]{{"methodId", "map_searchfootprint"}, {"user_name", F.getUserInfo(this).getFamily_no()},
                            {"password", F.getUserInfo(this).getPassword()}, {"carerid", carerid}, {"searchtype", "today"}})});
        }
        if (types[0] == 1) {
            loadData(new Updateone[]{new Updateone2jsonc("map_searchfootprint",
                    new String[][]{{"methodId", "map_searchfootprint"}, {"user_name", F.getUserInfo(this).getFamily_no()},
                            {"password", F.getUserInfo(this).getPassword()}, {"carerid", carerid}, {"searchtype", "yesterday"}})});
        }
        if (types[0] == 2) {
            loadData(new Updateone[]{new Updateone2jsonc("map_getfence",
                    new String[][]{{"methodId", "map_getfence"}, {"user_name", F.getUserInfo(this).getFamily_no()},
                            {"password", F.getUserInfo(this).getPassword()}, {"carerid", carerid}})});
        }
        if (types[0] == 3) {
            loadData(new Updateone[]{new Updateone2jsonc("deletecare",
                    new String[][]{{"methodId", "deletecare"}, {"userid", F.getUserInfo(this).getFamily_no()},
                            {"password", F.getUserInfo(this).getPassword()}, {"fuid", carerid}, {"type", "1"}})});
        }
        if (types[0] == 4) {
            loadData(new Updateone[]{new Updateone2jsonc("getUserInfoByFamilyNo",
                    new String[][]{{"methodId", "getUserInfoByFamilyNo"},{"phone_mob", ""},
                            {"family_no",carerid},{"search_family_no", F.getUserInfo(this).getFamily_no()}
                    })});
        }
    }
    private void init() {
        // getMap is called only once; later calls keep the first map.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }
    /**
     * Adds an animated marker that cycles the six point frames every 50 ms, styles the my-location
     * layer, and registers this activity as the location source so the map calls activate and
     * deactivate.
     */
    private void setUpMap() {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        marker = aMap
                .addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist)
                        .period(50));
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.setMyLocationType(1);// 设置定位的类型为定位模式
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }
    /**
     * 绘制足迹连线
     */
    private void addPolyline(ArrayList<Data_Map_Searchfootprint.PointData> list) {
        // ARGB color: fully opaque blue.
        PolylineOptions options = new PolylineOptions();
        options.color(0xff4bacff);
        // Points are joined in list order, so the line follows the order the server returns.
        for (Data_Map_Searchfootprint.PointData info : list) {
            options.add(new LatLng(Double
                    .parseDouble(info.lat), Double.parseDouble(info.lng)));
        }
        aMap.addPolyline(options);
    }
    /**
     * Index 0 gets the end icon, the last index the start icon, and every other point a bitmap
     * showing its index. With 3 points: 0 is end, 1 shows "1", 2 is start; with 1 point only the
     * end icon is used.
     */
    private void addmarker(ArrayList<Data_Map_Searchfootprint.PointData> pointlist) {
        // 添加点图标
        int len=pointlist.size();
        int i = 0;
        for (Data_Map_Searchfootprint.PointData info : pointlist) {
            MarkerOptions mo = new MarkerOptions();
            mo.position(new LatLng(Double
                    .parseDouble(info.lat), Double.parseDouble(info.lng)));
            mo.draggable(true);
            // Placeholder; one of the three branches below always replaces it.
            mo.icon(BitmapDescriptorFactory.defaultMarker());
            // bm is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw on a
            // mutable bitmap; a new copy per point keeps the numbers from piling up.
            numberedBm = bm.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(numberedBm);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(8);
            // Draws the index in white at size 8, one third across and halfway down the icon.
            canvas.drawText(i + "", canvas.getWidth() / 3,
                    canvas.getHeight() / 2, paint);
            if (i == 0) {
                mo.icon(BitmapDescriptorFactory.fromAsset("site_poi_end_s.png"));
            } else if(i==len-1){
                mo.icon(BitmapDescriptorFactory
                        .fromAsset("site_poi_start_s.png"));
            }  else {
                mo.icon(BitmapDescriptorFactory.fromBitmap(numberedBm));
            }
            aMap.addMarker(mo);
            i++;
        }
    }
    Bitmap numberedBm;
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and releases the location manager on pause; activate builds a new one because
        // deactivate leaves the field null.
        deactivate();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
    }
    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's listener and, if no manager exists, requests "lbs" updates every 60 *
        // 1000 = 60000 ms or after 10 m of movement, with this activity as receiver.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 每隔固定时间发起一次网络定位请求
            mAMapLocationManager.requestLocationData(
                    "lbs", 60 * 1000, 10, this);
        }
    }
    @Override
    public void deactivate() {
        // The manager is destroyed and then set to null so a later activate creates a new one
        // instead of reusing a destroyed instance.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }
    private LocationSource.OnLocationChangedListener mListener;
    private PendingIntent mPendingIntent;
    protected ErrorDialogForRegister dialog;
}
