// Stand-in for the com.mdx.mobile framework (not available): base of the reply classes, with JSON read helpers.
package com.mdx.mobile.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.List;

public abstract class JsonData implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void build(JSONObject json) throws Exception;

	/** The value as text (objects and arrays as JSON text), or null when missing or JSON null. */
	public static String getJsonString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/** Appends cls(JSONObject) for each element of the array (or array text) at key. */
	public static <T> void getJsonArray(JSONObject json, String key, Class<T> cls, List<T> out) throws Exception {
		if (json.isNull(key)) return;
		Object v = json.get(key);
		JSONArray arr = v instanceof JSONArray ? (JSONArray) v : new JSONArray(v.toString());
		Constructor<T> c = cls.getConstructor(JSONObject.class);
		for (int i = 0; i < arr.length(); i++) {
			out.add(c.newInstance(arr.getJSONObject(i)));
		}
	}
}
