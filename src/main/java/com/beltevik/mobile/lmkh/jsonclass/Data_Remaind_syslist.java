/*
 * Parses a system reminder list reply, filling sysdatalist from retval only when done is "true".
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 系统提醒列表
 */
public class Data_Remaind_syslist extends JsonData0Null {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;

	public ArrayList<SysData> sysdatalist = new ArrayList<Data_Remaind_syslist.SysData>();

	/**
	 * One reminder: time and content are read with getJsonString, type with getJsonStringc.
	 */
	public static class SysData {
		public String msgtime;
		public String msgcontent;
		public String msgtype;

		public SysData(JSONObject json) throws Exception {
			msgtime = getJsonString(json, "msgtime");
			msgcontent = getJsonString(json, "msgcontent");
			// msgtype 不能为 null (Item_SysMsg 用 equals 比较)
			msgtype = getJsonStringc(json, "msgtype");
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
		// A reply without done, or with done false, leaves sysdatalist empty while msg still holds
		// the server's text.
		if (done.equals("true")) {
			getJsonArray(json, "retval", SysData.class, sysdatalist);
		}
	}
}
