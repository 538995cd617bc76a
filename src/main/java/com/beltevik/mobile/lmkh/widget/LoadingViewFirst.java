/*
 * Inflates the loading_first layout into this LinearLayout and wires its btn_sure button, so a
 * press asks the registered TipAct for nextView. Until regist is called, a press does nothing.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.TipAct;

/**
 * First guide page of TipAct; its button shows the second page.
 */
public class LoadingViewFirst extends LinearLayout {
	/**
	 * Set only by regist. It stays null when the view is used without a TipAct, and the click
	 * handler checks for that.
	 */
	private TipAct container;

	public LoadingViewFirst(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.loading_first, this);
		Button btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (container != null) {
					container.nextView();
				}
			}
		});
	}

	public void regist(TipAct curAct) {
		container = curAct;
	}
}
