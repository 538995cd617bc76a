// Stand-in for the com.mdx.mobile framework (not available): checked request error with a code.
package com.mdx.mobile.commons;

public class MException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int code;

	public MException(int code) {
		this(code, null);
	}

	public MException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
