/*
 * The constructor ignores its context and the class has no other members.
 */
package com.beltevik.mobile.lmkh.utils;

import android.content.Context;

public class PhoneStatueCheck {

	public PhoneStatueCheck(Context context) {
	}
}
