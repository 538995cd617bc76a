// Stand-in for the com.mdx.mobile framework (not available): debug log and stack trace log.
package com.mdx.mobile.log;

import android.util.Log;

import java.util.Arrays;

public class MLog {
	public static void D(Object... args) {
		Log.d("mdx", Arrays.deepToString(args));
	}

	public static void p(Throwable e) {
		Log.e("mdx", Log.getStackTraceString(e));
	}
}
