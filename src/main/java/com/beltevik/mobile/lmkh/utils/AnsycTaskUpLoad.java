/*
 * Uploads one file as a multipart POST in the background, reports percent progress and returns the
 * server's reply. doInBackground streams the file named by params' file_path under the part name
 * uploadedfile, with params' filename. Progress goes through publishProgress to
 * Result.onProgressUpdate on the UI thread. onPostExecute then calls Result.onPostExecute with the
 * reply, or Result.Exception on any failure.
 */
package com.beltevik.mobile.lmkh.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 上传文件 (multipart/form-data): params 的 filename 与 file_path; 结果 map 的 ok 为服务器的回复
 */
public class AnsycTaskUpLoad extends AsyncTask<Integer, Integer, HashMap<String, String>> {
	private String url;
	private HashMap<String, String> params;
	private Result result;

	public AnsycTaskUpLoad(String url, HashMap<String, String> params, Result result) {
		this.url = url;
		this.params = params;
		this.result = result;
	}

	@Override
	protected HashMap<String, String> doInBackground(Integer... arg0) {
		String end = "\r\n";
		String boundary = "*****";
		// Any exception, including a missing file_path or an unreadable file, makes the task
		// return null, which onPostExecute turns into Result.Exception.
		try {
			File file = new File(params.get("file_path"));
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes("--" + boundary + end);
			// The part header is written as UTF-8 bytes so a non-ASCII filename survives;
			// writeBytes would drop the high byte of each char.
			ds.write(("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
					+ params.get("filename") + "\"" + end).getBytes("UTF-8"));
			// This blank line ends the part headers before the file bytes.
			ds.writeBytes(end);
			FileInputStream in = new FileInputStream(file);
			long total = file.length(), sent = 0;
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
				sent += length;
				// Percent is bytes sent times 100 over the file size. A 20 000-byte file read in
				// 8192-byte chunks reports 40, 81, 100. The guard gives 100 when the size was
				// reported as 0 but bytes were still read.
				publishProgress((int) (total > 0 ? sent * 100 / total : 100));
			}
			in.close();
			// Writes the closing boundary and closes the request stream before the response is
			// read.
			ds.writeBytes(end + "--" + boundary + "--" + end);
			ds.close();
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			while ((length = is.read(buffer)) != -1) {
				bo.write(buffer, 0, length);
			}
			is.close();
			HashMap<String, String> reMap = new HashMap<String, String>();
			// The whole response body is decoded as UTF-8 and stored under ok.
			reMap.put("ok", bo.toString("UTF-8"));
			return reMap;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		result.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(HashMap<String, String> reMap) {
		if (reMap == null) {
			result.Exception();
		} else {
			result.onPostExecute(reMap);
		}
	}

	public interface Result {
		void onProgressUpdate(Integer... progresss);

		void onPostExecute(HashMap<String, String> reMap);

		void Exception();
	}
}
