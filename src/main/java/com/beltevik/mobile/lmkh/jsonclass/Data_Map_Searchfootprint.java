/*
 * Parses a footprint query. retval is read as an array of points, each with id, user id, lng, lat
 * and add_time, kept as strings in pointlist.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查询足迹信息
 */

public class Data_Map_Searchfootprint extends JsonData {

	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;
	public ArrayList<PointData> pointlist = new ArrayList<PointData>();

	public static class PointData {
		public String id;
		public String user_id;
		public String lng;
		public String lat;
		public String add_time;

		public PointData(JSONObject json) throws Exception {

			id = getJsonString(json, "id");
			user_id = getJsonString(json, "user_id");
			lng = getJsonString(json, "lng");
			lat = getJsonString(json, "lat");
			add_time = getJsonString(json, "add_time");
		}

	}

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
		// Unlike the object-based replies, retval here is the array itself, and it is read without
		// checking done.
		getJsonArray(json, "retval", PointData.class, pointlist);
	}

}
