/*
 * Shows a loading page whose watch button advances the registered TipAct by calling its next().
 * regist() sets that target; until it is called, a tap does nothing.
 */
package com.beltevik.mobile.lmkh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.TipAct;

public class LoadingViewSecond extends LinearLayout {
	private Button btn_watch;
	/**
	 * Target of the button; null until regist() is called.
	 */
	private TipAct container;

	@SuppressLint("NewApi")
	public LoadingViewSecond(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingViewSecond(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingViewSecond(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.loading_second, this);
		btn_watch = (Button) findViewById(R.id.btn_watch);
		btn_watch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps made before regist() or after registering null.
				if (container != null) {
					container.next();
				}
			}
		});
	}

	public void regist(TipAct curAct) {
		container = curAct;
	}
}
