// Stand-in for the com.mdx.mobile framework (not available): one request; loadData calls getSon() off the UI thread.
package com.mdx.mobile.manage;

import com.mdx.mobile.server.Son;

public abstract class Updateone {
	protected long cacheTime;
	protected int errorType;

	public abstract Updateone setUserid(String userid);

	public abstract Updateone setNamespace(String namespace);

	public abstract Updateone setId(String id);

	public abstract Updateone setPostdata(String[][] postdata);

	public abstract Updateone setType(int type);

	public abstract Son getSon();
}
