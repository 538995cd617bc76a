// Stand-in for the com.mdx.mobile framework (not available): screen size in px, set by Frame.init.
package com.mdx.mobile.manage;

public class MWindows {
	public static int width, height;
}
