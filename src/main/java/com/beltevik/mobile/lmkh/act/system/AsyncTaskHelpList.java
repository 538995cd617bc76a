/*
 * Loads the list of help topics from the "system_help" service on a worker thread. It then binds
 * the list to the given ListView through HelpListViewAdapter on the main thread. A failed call, or
 * a response whose done is false, yields an empty JSONArray, so the list shows no rows instead of
 * receiving null.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.adapter.HelpListViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取帮助数据
 */
public class AsyncTaskHelpList extends
		AsyncTask<Integer, Integer, JSONArray> {

	private Context context;
	private MActivity activity;
	private ListView listView;
	private WebService webService;
	String[] titles={
			"标题1",
			"标题2",
			"标题3",
			"标题4"
	};
	int[] resIds={R.drawable.arrow_bw_right,
			R.drawable.arrow_bw_right,
			R.drawable.arrow_bw_right,
			R.drawable.arrow_bw_right

	};
	public AsyncTaskHelpList(Context context,ListView listView,MActivity activity) {
		this.context = context;
		this.activity = activity;
		this.listView = listView;
		webService = new WebService();
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);

		// A new adapter is set on every run and replaces any earlier list contents.
		listView.setAdapter(new HelpListViewAdapter(result, activity));

	}

	@Override
	protected JSONArray doInBackground(Integer... params) {
		// Starting from an empty array means the adapter never receives null, even when the
		// request throws.
		JSONArray retval = new JSONArray();
		try {
			JSONObject jsonObject = webService.requestService("system_help", null);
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
