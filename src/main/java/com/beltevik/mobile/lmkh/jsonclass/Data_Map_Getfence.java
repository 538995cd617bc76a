/*
 * Parses a geofence reply: the monitor centre, radius and a point's lng/lat, all kept as strings.
 * These are read from the retval object text only when done is "true".
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import org.json.JSONObject;

/**
 * 获取围栏
 */
public class Data_Map_Getfence extends JsonData0Null {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;
	public String retval;
	public String monitor_center_lat;
	public String monitor_center_lng;
	public String monitor_radius;
	public String id;
	public String lng;
	public String lat;
	public String user_id;

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
		// On any other done value, the geofence fields stay null, so callers need to check done
		// first.
		if (done.equals("true")) {
			JSONObject retval = new JSONObject(getJsonString(json, "retval"));
			monitor_center_lng = retval.optString("monitor_center_lng");
			monitor_center_lat = retval.optString("monitor_center_lat");
			// The coordinates and the radius stay strings; callers convert them.
			monitor_radius = retval.optString("monitor_radius");
			lng = retval.optString("lng");
			lat = retval.optString("lat");
		}
	}
}
