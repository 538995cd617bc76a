/*
 * Parses a reply whose retval field holds a JSON object as text. The advertisement list is filled
 * from its adlist array and the people list from its users array. done and msg come from the top
 * level.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Data_Family extends JsonData {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;

	/**
	 * Created at declaration, so callers get an empty list rather than null when retval is absent.
	 */
	public ArrayList<AdData> adlist = new ArrayList<Data_Family.AdData>();

	public static class AdData {

		public String title;
		public String adid;
		public String imageurl;
		public String url;

		public AdData(JSONObject json) throws Exception {
			title = getJsonString(json, "title");
			adid = getJsonString(json, "adid");
			imageurl = getJsonString(json, "imageurl");
			url = getJsonString(json, "url");

		}

	}

	public ArrayList<PeopleData> peoplelist = new ArrayList<Data_Family.PeopleData>();

	public static class PeopleData {

		public String user_id;
		public String portrait;
		public String distance;
		public String family_no;
		public String nick_name;
		public String is_online;

		public PeopleData(JSONObject json) throws Exception {

			user_id = getJsonString(json, "user_id");
			portrait = getJsonString(json, "portrait");
			// JSON keys are case-sensitive, so distance is read from the upper-case DISTANCE key.
			distance = getJsonString(json, "DISTANCE");
			family_no = getJsonString(json, "family_no");
			nick_name = getJsonString(json, "nick_name");
			is_online = getJsonString(json, "is_online");
		}
	}
	
	@Override
	public void build(JSONObject json) throws Exception {

		MLog.D(json.toString());

		done = json.optString("done");
		msg = json.optString("msg");
		// retval is read as text and parsed again. When it is absent, both lists stay empty. Text
		// that is not a JSON object makes the JSONObject constructor throw out of build().
		if (getJsonString(json, "retval") != null) {
			JSONObject retval = new JSONObject(getJsonString(json, "retval"));

			getJsonArray(retval, "adlist", AdData.class, adlist);

			// The people array is named users in the reply but stored in peoplelist.
			getJsonArray(retval, "users", PeopleData.class, peoplelist);
		}

	}
}
