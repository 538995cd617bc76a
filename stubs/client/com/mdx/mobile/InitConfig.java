// Stand-in for the com.mdx.mobile framework (not available): the app's shipped config (host, error dialog class, API id -> url, type, cache time, JsonData class).
package com.mdx.mobile;

import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class InitConfig {
	private final Properties props = new Properties();

	InitConfig(InputStream in) throws java.io.IOException {
		props.load(new InputStreamReader(in, "UTF-8"));
	}

	public String get(String key) {
		return props.getProperty(key);
	}

	/** Line format: api.<id>=<url or /path on host>,<type>,<cacheTime ms>,<JsonData class or empty> */
	public InitUrl getUrl(String id) {
		String line = props.getProperty("api." + id);
		if (line == null) return null;
		String[] f = line.split(",", -1);
		InitUrl u = new InitUrl();
		u.url = f[0].trim().startsWith("/") ? "http://" + get("host") + f[0].trim() : f[0].trim();
		u.type = Integer.parseInt(f[1].trim());
		u.cacheTime = Long.parseLong(f[2].trim());
		u.json = f[3].trim();
		return u;
	}

	public JsonData getJsonRequest(InitUrl u) {
		if (u.json == null || u.json.length() == 0) return null;
		try {
			return (JsonData) Class.forName(u.json).newInstance();
		} catch (Exception e) {
			MLog.p(e);
			return null;
		}
	}

	public static class InitUrl {
		public String url;
		public int type;
		public long cacheTime;
		String json;
	}

	public static class ErrMsg {
		public int type;
		public String msg;
		public int errorCode;
	}
}
