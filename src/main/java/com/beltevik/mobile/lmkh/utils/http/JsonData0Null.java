/*
 * A JsonData whose build ignores its input, plus a helper that returns a string field or an empty
 * string when the key is absent.
 */
package com.beltevik.mobile.lmkh.utils.http;

import com.mdx.mobile.json.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData0Null extends JsonData{
	private static final long serialVersionUID = 6536297884251991792L;

	@Override
	public void build(JSONObject json)throws Exception {
	}

    public static String getJsonStringc(JSONObject json, String key) throws JSONException{
        if(json.has(key))return json.getString(key);
        return "";
    }
}
