/*
 * Parses a friend-filter reply. done and msg come from the top level. A list of people (username,
 * image URL, family number) comes from the peoplelist array inside retval, which arrives as JSON
 * text.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Data_Friends_Filter extends JsonData {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;

	public ArrayList<PeopleData> peoplelist = new ArrayList<Data_Friends_Filter.PeopleData>();

	public static class PeopleData {

		public String username;
		public String imageurl;
		public String family_no;

		public PeopleData(JSONObject json) throws Exception {

			username = getJsonString(json, "username");
			imageurl = getJsonString(json, "imageurl");
			family_no = getJsonString(json, "family_no");
		}
	}

	@Override
	public void build(JSONObject json) throws Exception {
		MLog.D(json.toString());

		done = json.optString("done");
		msg = json.optString("msg");
		if (getJsonString(json, "retval") != null) {
			// retval is parsed from text; text that is not a JSON object throws from the
			// constructor and aborts build().
			JSONObject retval = new JSONObject(getJsonString(json, "retval"));
			getJsonArray(retval, "peoplelist", PeopleData.class, peoplelist);
		}
	}
}
