/*
 * Fetches one help article by id and shows its text in the helpContent TextView of the hosting
 * screen. The request carries articleId plus a signature "sn", which Secret.encode computes from
 * the articleId bytes with a fixed key. On success the content string from retval is stored under
 * "content". The context must be an Activity, because onPostExecute casts it to find the view.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 获取帮助数据
 */
public class AsyncTaskHelpContent extends
		AsyncTask<Integer, Integer, HashMap<String, String>> {

	private Context context;
	private WebService webService;
	private String articleId;

	public AsyncTaskHelpContent(Context context,String articleId) {
		this.context = context;
		this.articleId = articleId;
		webService = new WebService();
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
		String retval = result.get("content");
		// The view is looked up only after the task ends, so the Activity must already have set a
		// layout containing helpContent.
		TextView textView = (TextView)((Activity)context).findViewById(R.id.helpContent);
		textView.setText(retval);
	}

	@Override
	protected HashMap<String, String> doInBackground(Integer... params) {

		HashMap<String, String> result = new HashMap<String, String>();
		try {
			// 参数
			LinkedHashMap<String,String> parments = new LinkedHashMap<String, String>();
			parments.put("articleId", articleId);
			String sn = Secret.encode("SIGN_KEY_PLACEHOLDER",articleId.getBytes());
			parments.put("sn", sn);
			JSONObject jsonObject = webService.requestService("system_help_content", parments);
			// When done is false or any step throws, the map stays empty and get("content")
			// returns null.
			if(jsonObject.getBoolean("done")){
				JSONObject retvalObject = jsonObject.getJSONObject("retval");
				// 数据
				result.put("content", retvalObject.getString("content"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
