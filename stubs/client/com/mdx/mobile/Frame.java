// Stand-in for the com.mdx.mobile framework (not available): app context, API config, handler registry, device id, network check.
package com.mdx.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mdx.mobile.manage.MHandlers;
import com.mdx.mobile.manage.MWindows;

import java.io.InputStream;
import java.util.UUID;

public class Frame {
	public static final MHandlers HANDLES = new MHandlers();
	public static InitConfig INITCONFIG;
	public static Context CONTEXT;
	public static String[][] AUTOADDPARMS;

	/** Sets CONTEXT and MWindows and loads INITCONFIG (API ids, host, error dialog class) from assets/initconfig.properties. */
	public static void init(Context context) {
		CONTEXT = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DisplayMetrics dm = CONTEXT.getResources().getDisplayMetrics();
		MWindows.width = dm.widthPixels;
		MWindows.height = dm.heightPixels;
		try {
			InputStream in = CONTEXT.getAssets().open("initconfig.properties");
			try {
				INITCONFIG = new InitConfig(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("initconfig.properties", e);
		}
	}

	public static synchronized String getDeviceid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("mdx_frame", Context.MODE_PRIVATE);
			id = sp.getString("deviceid", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				sp.edit().putString("deviceid", id).commit();
			}
		}
		return id;
	}

	public static boolean checkNetWork(Context context) {
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
