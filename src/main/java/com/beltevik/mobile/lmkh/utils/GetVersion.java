/*
 * Reports the installed app's version name and asks the server for the latest one.
 */
package com.beltevik.mobile.lmkh.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.beltevik.mobile.api.WebService;

import org.json.JSONObject;

public class GetVersion {
	private Context context;

	public GetVersion(Context context) {
		this.context = context;
	}

	// 当前安装的版本名
	public String getCurrentVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 服务器上的最新版本
	public String getRemoteVersion() throws Exception {
		// Goes through the login check before getVersion, so it throws MException when validation
		// fails. A reply without version makes getString throw.
		JSONObject json = new WebService().requestService("getVersion", null);
		return json.getString("version");
	}
}
