/*
 * Compound view that inflates dialog_view_layout and lets a caller fill in its title and message
 * and attach the button's click listener.
 */
package com.beltevik.mobile.lmkh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.R;

@SuppressLint("NewApi")
public class TipDialogView extends LinearLayout {

	private TextView title;
	private TextView content;
	private Button btn_submit;

	public TipDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TipDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TipDialogView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Resolves the title, content and button views, which addData needs to be present.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_layout, this);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}
	
	

	/**
	 * Each call overwrites the previous text and replaces the previous listener on the button.
	 */
	public void addData(String titleStr,String contentStr,View.OnClickListener onClickListener){
		title.setText(titleStr);
		content.setText(contentStr);
		btn_submit.setOnClickListener(onClickListener);
	}
}
