// Stand-in for the com.mdx.mobile framework (not available): container in which an MActivityGroup shows its current child screen.
package com.mdx.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMLayout extends FrameLayout {
	public AMLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
