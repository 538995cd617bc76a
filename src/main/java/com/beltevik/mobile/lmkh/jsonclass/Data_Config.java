/*
 * Parses a configuration reply into two flags, remindout and unlocated, each true only when the
 * JSON holds the integer 1.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Data_Config extends JsonData {
	private static final long serialVersionUID = 1L;
	public boolean remindout;
	public boolean unlocated;
	public String done;
	public String msg;

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		// optInt returns 0 for a missing or non-numeric key, so a missing key reads as false; a
		// value of 2 is also false.
		this.remindout = (1 == json.optInt("remindout"));
		this.unlocated = (1 == json.optInt("unlocated"));
	}

}
