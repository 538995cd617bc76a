/*
 * Base for request readers: subclasses implement read for a SOAP method name, an HTTP response or
 * an open HttpURLConnection, and get and getH choose between them. The volatile stop flag makes a
 * stop() call from another thread visible to isStop().
 */
package com.beltevik.mobile.lmkh.utils.http;

import com.mdx.mobile.commons.MException;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;

public abstract class HttpCRead<T> {
	private volatile boolean stop;

	public abstract T read(HttpResponse response, String url, String[][] parts) throws MException;

	public abstract T read(String method, String url, String[][] parts) throws MException;

	public abstract T read(HttpURLConnection connection, String url, String[][] parts) throws MException;

	public boolean isStop() {
		return stop;
	}

	public void stop() {
		stop = true;
	}

	// SOAP: 第一个参数 methodId 即方法名
	public T get(String url, String[][] parts) throws MException {
		// The method name is the value of the first pair, e.g. parts {{"methodId","getList"}, ...}
		// calls read("getList", url, parts); with no parts the name is null.
		return read(parts.length > 0 ? parts[0][1] : null, url, parts);
	}

	// HTTP POST (表单)
	public T getH(String url, String[][] parts) throws MException {
		try {
			StringBuilder sb = new StringBuilder();
			// Keys and values are URL-encoded and null values are sent empty, e.g. {{"a","x
			// y"},{"b",null}} becomes "a=x+y&b=".
			for (String[] p : parts) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return read(connection, url, parts);
		} catch (MException e) {
			throw e;
		} catch (Exception e) {
			throw new MException(98, e.toString());
		}
	}
}
