/*
 * A centered small progress spinner with loading text beside it, padded 10 dp on every side.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * "Loading more" footer of a PageListView.
 */
public class FootLoadingShow extends LinearLayout {

	public FootLoadingShow(Context context) {
		super(context);
		// 10 dp in pixels, e.g. 30 px at density 3.0; the same gap separates the text from the
		// spinner.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		setPadding(pad, pad, pad, pad);
		addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView tv_loading = new TextView(context);
		tv_loading.setText("正在加载...");
		tv_loading.setPadding(pad, 0, 0, 0);
		addView(tv_loading);
	}
}
