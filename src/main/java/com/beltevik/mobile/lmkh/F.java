/*
 * Holds process-wide static state that screens share: server host, cached user, screen size, page
 * size, last known location and the crop output path, plus helpers for the user and the device id.
 */
package com.beltevik.mobile.lmkh;

import android.content.Context;
import android.content.Intent;

import com.mdx.mobile.Frame;
import com.beltevik.mobile.lmkh.service.UserInfo;

public class F {
	// 服务器地址 (host:port), 由 MyApplication 从 initconfig 的 host 读入
	public static String HOST = "127.0.0.1:18080";

	public static UserInfo user;
	public static String USERNAME, PASSWORD;
	public static int Fwidth, Fhight;
	public static int Per_Page = 100;
	public static String longitude = "0", latitude = "0";
	public static int Alarming_index;
	public static String sheariamgepath;

	/**
	 * Loads the user once and caches it in user; synchronized so two first calls at once don't
	 * both load. Later calls return the cached object.
	 */
	public static synchronized UserInfo getUserInfo(Context context) {
		if (user == null) {
			user = new UserInfo(context).getUser();
		}
		return user;
	}

	public static String getDeviceId(Context context) {
		return Frame.getDeviceid(context);
	}

	/**
	 * Sends the app to the background by starting the home screen. NEW_TASK lets this be started
	 * from a non-Activity context.
	 */
	public static void onBackground(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
	}
}
