/*
 * Fetches the membership package list from the "getVipInfo" service. On the main thread it caches
 * the list's JSON text under chargeInfo in the "chargeConf" preferences, then binds it to the
 * ListView through VipLevelAdapter. A failed request yields an empty array, so the cache is still
 * written.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ListView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.adapter.VipLevelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取套餐的数据
 */
public class AsyncTaskVipLevel extends
		AsyncTask<Integer, Integer, JSONArray> {

	private Context context;
	private MActivity activity;
	private ListView listView;
	private WebService webService;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * 构造方法
	 * @param context 设备上下文
	 * @param listView 套餐列表存储器
	 * @param activity 装载activity
	 */
	public AsyncTaskVipLevel(Context context,ListView listView,MActivity activity) {
		this.context = context;
		this.activity = activity;
		this.listView = listView;
		this.webService = new WebService();
		sharedPreferences = context.getSharedPreferences("chargeConf", Context.MODE_PRIVATE);
		// One editor is created per task and used once in onPostExecute.
		editor = sharedPreferences.edit();
	}

	/**
	 * 请求结束处理
	 */
	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		// Each run replaces the previous cache. After a failed fetch the stored value becomes
		// "[]", because the empty array is written just the same.
		editor.putString("chargeInfo", result.toString());
		// commit writes synchronously, so the value is stored before the adapter is set.
		editor.commit();
		listView.setAdapter(new VipLevelAdapter(result, activity));
	}

	/**
	 * 请求开始处理
	 * @return 套餐数据
	 */
	@Override
	protected JSONArray doInBackground(Integer... arg0) {
		JSONArray retval = new JSONArray();
		try {
			JSONObject jsonObject = webService.requestService("getVipInfo", null);
			if(jsonObject.getBoolean("done")){
				// 数据
				retval = jsonObject.getJSONArray("retval");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}
}
