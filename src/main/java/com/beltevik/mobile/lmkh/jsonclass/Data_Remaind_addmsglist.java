/*
 * Parses the list of requests the user has sent. Each entry carries an image URL, id, name, family
 * number, state and type as strings. The retval array is read into addmsglist only when done is
 * "true", and its raw text is also kept in retval.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我发起的请求列表
 */

@SuppressWarnings("unused")
public class Data_Remaind_addmsglist extends JsonData0Null {

	private static final long serialVersionUID = 1L;
	public String rimageurl;
	public String rid;
	public String rname;
	public String rfamilyno;
	public String rstate;
	public String rtype;
	public String done;
	public String msg;
	public String retval;

	public ArrayList<addMsgData> addmsglist = new ArrayList<Data_Remaind_addmsglist.addMsgData>();

	public static class addMsgData {
		public String rimageurl;
		public String rid;
		public String rname;
		public String rfamilyno;
		public String rstate;
		public String rtype;

		public addMsgData(JSONObject json) throws Exception {

			rimageurl = getJsonString(json, "rimageurl");
			rid = getJsonString(json, "rid");
			rname = getJsonString(json, "rname");
			rfamilyno = getJsonString(json, "rfamilyno");
			rstate = getJsonString(json, "rstate");
			rtype = getJsonString(json, "rtype");

		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());

		done = json.optString("done");
		// Raw text of retval, kept alongside the parsed list.
		retval = json.optString("retval");
		msg = json.optString("msg");
		if (done.equals("true")) {
			// The same retval key is read again, this time as an array of entries.
			getJsonArray(json, "retval", addMsgData.class, addmsglist);

		}
	}

}
