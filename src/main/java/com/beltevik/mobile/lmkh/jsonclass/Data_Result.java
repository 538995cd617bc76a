/*
 * Reads only the done and msg fields of a server reply after logging the raw JSON; missing keys
 * become empty strings.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import org.json.JSONObject;

public class Data_Result extends JsonData0Null {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
	}
}
