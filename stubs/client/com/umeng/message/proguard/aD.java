// Stand-in for the Umeng push SDK (not available): holder of the SDK's checked exception aD.e that alias calls declare.
package com.umeng.message.proguard;

public class aD {
	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
