/*
 * Parses a people-list reply where retval is an array of users with distance, portrait, family
 * number, id, nickname and online state. The list is filled only when done is "true"; otherwise it
 * stays empty.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Data_PeopleList extends JsonData {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;

	public ArrayList<PeopleData> peoplelist = new ArrayList<Data_PeopleList.PeopleData>();

	public static class PeopleData {

		/**
		 * Named after the upper-case DISTANCE key it is read from.
		 */
		public String DISTANCE;
		public String portrait;
		public String family_no;
		public String user_id;
		public String nick_name;
		public String is_online;

		public PeopleData(JSONObject json) throws Exception {
			DISTANCE = getJsonString(json, "DISTANCE");
			portrait = getJsonString(json, "portrait");
			family_no = getJsonString(json, "family_no");
			user_id = getJsonString(json, "user_id");
			nick_name = getJsonString(json, "nick_name");
			is_online = getJsonString(json, "is_online");
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
		// optString never returns null, so this comparison cannot throw even when done is missing.
		if (done.equals("true")) {
			getJsonArray(json, "retval", PeopleData.class, peoplelist);
		}
	}

}
