/*
 * Parses a user-profile reply. The profile fields are read from the object carried as text in
 * retval, and a display relation label is derived from friend_relation_to.
 */
package com.beltevik.mobile.lmkh.jsonclass;

import com.mdx.mobile.log.MLog;
import com.beltevik.mobile.lmkh.utils.http.JsonData0Null;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Data_GetUserInfoByFamilyNo extends JsonData0Null {
	private static final long serialVersionUID = 1L;
	public String done;
	public String msg;
	public String nick_name;
	public String user_id;
	public String distance;
	public String portrait;
	public String person_sign;
	public String is_online;
	public String background_image;
	public String last_update_time;
	public int gender;
	public String age;
	public String relation;

	@Override
	public void build(JSONObject json) throws Exception {

		MLog.D(json.toString());
		done = json.optString("done");
		msg = json.optString("msg");
		if (getJsonString(json, "retval") != null) {
			JSONObject retval = new JSONObject(getJsonString(json, "retval"));

			nick_name = retval.optString("nick_name");
			user_id = retval.optString("user_id");
			distance = retval.optString("distance");
			portrait = retval.optString("portrait");
			person_sign = retval.optString("person_sign");
			is_online = retval.optString("is_online");
			last_update_time = retval.optString("last_update_time");
			// age holds the raw birthday value; no age is computed here.
			age = retval.optString("birthday");

			background_image = retval.optString("background_image");
			// optInt gives 0 when gender is missing.
			gender = retval.optInt("gender");
			// Example: "0", "-1" or "false" give 陌生人. "1" gives 家人, and so does a missing key,
			// because optString then returns the empty string.
			if (retval.optString("friend_relation_to").equals("false")
					|| retval.optString("friend_relation_to").equals("0")
					|| retval.optString("friend_relation_to").equals("-1")) {
				relation = "陌生人";
			} else {
				relation = "家人";
			}
		}
	}
}
