// Stand-in for the com.mdx.mobile framework (not available): one request; loadData calls getSon() off the UI thread.
package com.mdx.mobile.manage;

import com.mdx.mobile.server.Son;

public abstract class Updateone {
	protected long cacheTime;
	protected int errorType;

	public abstract Updateone setUserid(String str);

	public abstract Updateone setNamespace(String str);

	public abstract Updateone setId(String str);

	public abstract Updateone setPostdata(String[][] str);

	public abstract Updateone setType(int type);

	public abstract Son getSon();
}
