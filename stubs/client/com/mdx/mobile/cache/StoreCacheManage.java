// Stand-in for the com.mdx.mobile framework (not available): reply cache, one file per key in the app's cache dir, aged by its write time.
package com.mdx.mobile.cache;

import com.mdx.mobile.Frame;
import com.mdx.mobile.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StoreCacheManage {
	private static File file(String key) {
		return new File(Frame.CONTEXT.getCacheDir(), "mdx_" + key);
	}

	public static synchronized void save(String key, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(data);
			out.close();
		} catch (Exception e) {
			MLog.p(e);
		}
	}

	public static synchronized byte[] readByte(String key, long maxAge) {
		File f = file(key);
		if (!f.exists() || System.currentTimeMillis() - f.lastModified() > maxAge) return null;
		try {
			InputStream in = new FileInputStream(f);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				bo.write(b, 0, n);
			}
			in.close();
			return bo.toByteArray();
		} catch (Exception e) {
			MLog.p(e);
			return null;
		}
	}
}
