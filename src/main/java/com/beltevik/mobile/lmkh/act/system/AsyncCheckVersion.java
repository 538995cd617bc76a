/*
 * Checks for a newer app version. The worker thread compares the installed version string with the
 * remote one and records the outcome as the string "true" or "false" under hasNewVersion. On the
 * main thread, "true" shows a dialog whose confirm button opens the server's download page, and
 * "false" shows a toast with the latest version. If either lookup throws, the map is returned
 * empty, and neither branch fires.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.mdx.mobile.InitConfig;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.utils.GetVersion;

import java.util.HashMap;

/**
 * 检测版本
 */
public class AsyncCheckVersion extends
		AsyncTask<Integer, Integer, HashMap<String, String>> {

	private Context context;
	private SharedPreferences sharedPreferences;
	public AsyncCheckVersion(Context context) {
		this.context = context;
		sharedPreferences=context.getSharedPreferences("version", Context.MODE_PRIVATE);
	}

	@Override
	protected HashMap<String, String> doInBackground(Integer... params) {
		HashMap<String, String> version = new HashMap<String, String>();
		try {
			GetVersion getVersion = new GetVersion(context);
			String currentVersion = getVersion.getCurrentVersion();
			String lastestVersion = getVersion.getRemoteVersion();
			version.put("lastestVersion", lastestVersion);
			version.put("currentVersion", currentVersion);
			// Any difference counts as a new version, not only a higher remote number. For
			// example, current "1.2" against remote "1.1" still gives "true".
			if (!currentVersion.equals(lastestVersion)) {
				version.put("hasNewVersion", "true");
			} else {
				version.put("hasNewVersion", "false");
			}
		} catch (Exception e) {
			// The puts come after both lookups, so a failure in either lookup leaves the map
			// without hasNewVersion.
			e.printStackTrace();
		}
		return version;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);

		if ("true".equals(result.get("hasNewVersion"))) {
			final ErrorDialogForRegister errorDialog = new ErrorDialogForRegister(context);
			errorDialog.create();
			InitConfig.ErrMsg msg = new InitConfig.ErrMsg();
			// The dialog uses type 1, and its confirm button is wired to openUrl.
			msg.type = 1;
			msg.msg = context.getResources().getString(R.string.download);
			errorDialog.setMsg(msg);
			errorDialog.setSureBt(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl();
				}
			});
			errorDialog.show();
		} else if ("false".equals(result.get("hasNewVersion"))) {
			Toast.makeText(context, "该版本已经是最新版" + result.get("lastestVersion"),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the download page at F.HOST through a VIEW intent, so whichever app handles http links
	 * shows it.
	 */
	private void openUrl() {
		Intent intent =   new   Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url   =  Uri.parse("http://" + F.HOST + "/index.php?app=download");
		intent.setData(content_url);
		context.startActivity(intent);
	}
}
