/*
 * Parses the relationship between two users: done and msg, plus the friend and family_relation
 * values from the object carried as text in retval.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import org.json.JSONObject;

/**
 * 获取两个User之间的关系
 */
public class Data_GetRelation extends JsonData0Null {

	private static final long serialVersionUID = 1L;
	public String done;
	public String retval;
	public String friend;
	public String msg;
	public String family_relation;

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		// Keeps the raw retval text. The local variable of the same name below is the parsed
		// object and does not replace this field.
		retval = json.optString("retval");
		msg = json.optString("msg");

		if (getJsonString(json, "retval") != null) {
			JSONObject retval = new JSONObject(getJsonString(json, "retval"));
			friend = retval.optString("friend");
			family_relation = retval.optString("family_relation");
		}
	}
}
