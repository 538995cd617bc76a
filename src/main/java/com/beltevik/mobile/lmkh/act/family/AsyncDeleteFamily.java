/*
 * Deletes one family link on the server in the background and reports the outcome to a
 * caller-supplied CallBack on the UI thread. doInBackground builds a signed deletecare request
 * from the logged-in user's credentials and the target number, and onPostExecute hands the
 * resulting map straight to CallBack.updateView.
 */
package com.beltevik.mobile.lmkh.act.family;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.F;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AsyncDeleteFamily extends AsyncTask<Integer, Integer, HashMap<String, String>> {
	private WebService webService;
	private Context context;
	private CallBack callBack;
	private String familyNo;
	
	public AsyncDeleteFamily(Context c, String fn, CallBack cb) {
		context = c;
		familyNo = fn;
		webService = new WebService();
		callBack = cb;
	}

	@Override
	protected HashMap<String, String> doInBackground(Integer... params) {
		LinkedHashMap<String, String> parments=new LinkedHashMap<String, String>();
		String username = F.getUserInfo(context).getFamily_no();
		String password = F.getUserInfo(context).getPassword();
		String type="0";
		String sn ="";
		try {
			// The sign is Secret.encode over username, password, familyNo and type concatenated in
			// that order; if encoding throws, sn stays empty and the request is still sent.
			sn = Secret.encode("SIGN_KEY",(username + password + familyNo + type).getBytes());
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		parments.put("user_name", username);
		parments.put("password", password);
		parments.put("fuid", familyNo);
		parments.put("type",type);
		parments.put("sign",sn);
		HashMap<String, String> returnData = new HashMap<String, String>();
		// If requestService or getBoolean throws, nothing is put, so the callback gets an empty
		// map with no "done" key.
		try {
			if(webService.requestService("deletecare", parments).getBoolean("done")){
				returnData.put("done", "true");
			}else{
				Log.i("delete_family","删除失败");
				returnData.put("done", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return returnData;
	}
	
	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
		callBack.updateView(result);
	}
	
	public interface CallBack{
		void updateView(HashMap<String, String> callBackData);
	}

}
