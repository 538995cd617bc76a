// Stand-in for the Umeng push SDK (not available): a pushed message; built from the push payload {"display_type":"custom","body":{"custom":...}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public String custom;
	private final JSONObject raw;

	public UMessage(JSONObject json) throws JSONException {
		raw = json;
		custom = json.getJSONObject("body").optString("custom");
	}

	@Override
	public String toString() {
		return raw.toString();
	}
}
