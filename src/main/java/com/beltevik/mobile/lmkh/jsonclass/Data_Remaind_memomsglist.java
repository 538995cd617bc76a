/*
 * Parses a memo list reply. done and msg are always read, and the retval array goes into
 * addmsglist only when done is "true".
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 备忘列表 / 备忘提醒列表
 */
public class Data_Remaind_memomsglist extends JsonData0Null {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;

	public ArrayList<momeMsgData> addmsglist = new ArrayList<Data_Remaind_memomsglist.momeMsgData>();

	/**
	 * One memo entry; every field is read with getJsonString from the key of the same name.
	 */
	public static class momeMsgData {
		public String id;
		public String tname;
		public String tcontent;
		public String timageurl;
		public String add_time;

		public momeMsgData(JSONObject json) throws Exception {
			id = getJsonString(json, "id");
			tname = getJsonString(json, "tname");
			tcontent = getJsonString(json, "tcontent");
			timageurl = getJsonString(json, "timageurl");
			add_time = getJsonString(json, "add_time");
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
		// done comes from optString, so a missing key gives "" and no entries are parsed. A JSON
		// boolean true also reads as "true".
		if (done.equals("true")) {
			getJsonArray(json, "retval", momeMsgData.class, addmsglist);
		}
	}
}
