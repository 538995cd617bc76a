/*
 * Small checks for non-empty text, network connectivity and phone number format.
 */
package com.beltevik.mobile.lmkh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DateValidate {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * No connectivity service, or no active network, counts as not connected.
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Accepts 11 digits starting with 1 and then 3, 5, 7 or 8: "13812345678" passes, while
	 * "12812345678" and "1381234567" fail.
	 */
	public static boolean is_phone(String phone) {
		return phone != null && phone.matches("[1][3578]\\d{9}");
	}
}
