/*
 * Runs a caller-supplied Action off the UI thread and passes its map to done on the UI thread.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

/**
 * 通用网络服务异步处理 (结果为 HashMap); 失败时返回空的 map
 */
public class AnsycTaskCommonHashMap extends AsyncTask<Integer, String, HashMap<String, String>> {

	private Action action;

	public AnsycTaskCommonHashMap(Action action) {
		this.action = action;
	}

	/**
	 * Any exception from the action is logged and swallowed. A failure or a null result both yield
	 * an empty map, so done never receives null.
	 */
	@Override
	protected HashMap<String, String> doInBackground(Integer... params) {
		HashMap<String, String> map = null;
		try {
			map = action.doInBackground();
		} catch (Exception e) {
			Log.i("devlog", String.valueOf(e.getMessage()));
		}
		return map == null ? new HashMap<String, String>() : map;
	}

	/**
	 * Exceptions thrown by done are printed rather than propagated.
	 */
	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		try {
			action.done(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static interface Action {

		HashMap<String, String> doInBackground() throws Exception;

		void done(HashMap<String, String> result) throws Exception;
	}
}
