/*
 * Writes debug messages to the Android log under the fixed tag "lmkh".
 */
package com.beltevik.mobile.lmkh.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String msg) {
		Log.d("lmkh", msg);
	}
}
