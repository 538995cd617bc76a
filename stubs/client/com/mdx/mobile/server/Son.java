// Stand-in for the com.mdx.mobile framework (not available): one reply (request id, error code and text, built data).
package com.mdx.mobile.server;

import java.io.Serializable;

public class Son implements Serializable {
	private static final long serialVersionUID = 1L;
	public String metod;
	public String mgetmethod;
	public Object build;
	public int type;
	public int error;
	public String msg;

	public Son() {
	}

	public Son(int error, String msg, String method) {
		this.error = error;
		this.msg = msg;
		metod = method;
		mgetmethod = method;
	}

	public int getError() {
		return error;
	}
}
