/*
 * Robolectric shadow for Activity whose getParent reads the private mParent field by reflection,
 * so activities embedded in another activity see that activity as their parent in tests.
 */
package com.beltevik.mobile.lmkh;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

/** Host configuration: getParent() answers the parent that Activity.attach was given, as on a device. */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
